/*
 * Fetches the install referrer through the Install Referrer client until one has been stored in
 * preferences. On a successful response it saves the raw referrer, reports the decoded referrer
 * and its utm_source tail through DebugStats, and sets the tracking channel to the utm_source
 * value when the installer package is com.android.vending. Other response codes are reported,
 * failures are logged, and the connection is ended after every response.
 */
package com.bravonex.app.manager;

import android.os.RemoteException;
import android.text.TextUtils;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.bravonex.app.infoc.ChannelTracker;
import com.bravonex.baselib.analytics.vido.DebugStats;
import com.bravonex.baselib.common.TheApplication;
import com.bravonex.baselib.config.AppLogger;
import com.bravonex.baselib.settings.AppPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class InstallReferrerHelper {

    public static void fetchReferrer() {
        String referrer = AppPreferences.getInstance().getInstallReferrerClientReferrer();
        // Only a non-empty stored referrer skips the lookup; an empty referrer returned by the
        // service is stored but leads to another lookup on the next call.
        if (TextUtils.isEmpty(referrer)) {
            final InstallReferrerClient client = InstallReferrerClient.newBuilder(TheApplication.getAppContext()).build();
            try {
                // The result arrives asynchronously in the listener; exceptions thrown by
                // startConnection itself are logged by the outer catch.
                client.startConnection(new InstallReferrerStateListener() {
                    @Override public void onInstallReferrerSetupFinished(int responseCode) {
                        switch (responseCode) {
                            case InstallReferrerClient.InstallReferrerResponse.OK:
                                try {
                                    ReferrerDetails response = client.getInstallReferrer();
                                    String referrer = response.getInstallReferrer();
                                    long clickTime = response.getReferrerClickTimestampSeconds();
                                    long beginTime = response.getInstallBeginTimestampSeconds();
                                    String installer = TheApplication.getAppContext().getPackageManager()
                                            .getInstallerPackageName(TheApplication.getAppContext()
                                                    .getPackageName());
                                    // Saved before decoding, so a decoding failure below still
                                    // leaves the raw referrer stored.
                                    AppPreferences.getInstance().setInstallReferrerClientReferrer(referrer);
                                    System.out.println("[PG] install referrer : " + referrer + " , click : " + clickTime
                                            + " , begin : " + beginTime + " , installer : " + installer);
                                    try {
                                        // Example: "utm_source%3Dabc%26utm_medium%3Dcpc" decodes
                                        // to "utm_source=abc&utm_medium=cpc"; the report then
                                        // swaps each "&" for "+".
                                        String decodedReferrer = URLDecoder.decode(referrer, "UTF-8");
                                        if (!TextUtils.isEmpty(decodedReferrer)) {
                                            new DebugStats(DebugStats.InstallType.INSTALL_REFERRER.getValue(),
                                                    1,
                                                    0, decodedReferrer.replace("&", "+"), 0L).reportAsync();
                                            // Example: "utm_source=abc&utm_medium=cpc" splits into
                                            // "" and "abc&utm_medium=cpc"; a referrer without
                                            // "utm_source=", or one ending with it, gives fewer
                                            // than two elements and skips this branch.
                                            String[] utmArgs = decodedReferrer.split("utm_source=");
                                            if (utmArgs.length > 1) {
                                                new DebugStats(DebugStats.InstallType.INSTALL_REFERRER.getValue(),
                                                        2,
                                                        0, utmArgs[1].replace("&", "+"), 0L).reportAsync();
                                                // The first "&"-separated piece is the utm_source
                                                // value, "abc" in the example; a tail of just "&"
                                                // splits into no elements, hence the length check.
                                                String[] splitAndSource = utmArgs[1].split("&");
                                                if (splitAndSource.length > 0) {
                                                    String combine = splitAndSource[0];
                                                    // The channel is set only for installs whose
                                                    // installer package is com.android.vending.
                                                    if (!TextUtils.isEmpty(combine)
                                                            && "com.android.vending".equals(installer)) {
                                                        ChannelTracker.getInstance().setChannel(combine);
                                                    }
                                                }
                                            }
                                        }
                                    } catch (UnsupportedEncodingException e) {
                                        AppLogger.logError(e);
                                    }
                                } catch (RemoteException e) {
                                    AppLogger.logError(e);
                                } catch (IllegalStateException e) {
                                    AppLogger.logError(e);
                                } catch (Exception e) {
                                    AppLogger.logError(e);
                                }
                                break;
                            // Each non-OK code is reported with its own number and name; none is
                            // retried here.
                            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                                new DebugStats(DebugStats.InstallType.INSTALL_REFERRER.getValue(),
                                        5,
                                        0, "FEATURE_NOT_SUPPORTED", 0L).reportAsync();
                                break;
                            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                                new DebugStats(DebugStats.InstallType.INSTALL_REFERRER.getValue(),
                                        6,
                                        0, "SERVICE_UNAVAILABLE", 0L).reportAsync();
                                break;
                            default:
                                new DebugStats(DebugStats.InstallType.INSTALL_REFERRER.getValue(),
                                        7,
                                        0, "DEFAULT", 0L).reportAsync();
                                break;
                        }
                        // Runs after every response code; a failure to end the connection is
                        // logged and also reported.
                        try {
                            client.endConnection();
                        } catch (Exception e) {
                            AppLogger.logError(e);
                            new DebugStats(DebugStats.InstallType.INSTALL_REFERRER.getValue(),
                                            8,
                                                 0, String.valueOf(e.getMessage()), 0L).reportAsync();
                        }
                    }

                    // A disconnection is ignored, and no reconnect is attempted.
                    @Override
                    public void onInstallReferrerServiceDisconnected() {
                    }
                });
            } catch (Exception e) {
                AppLogger.logError(e);
            }
        }
    }
}
