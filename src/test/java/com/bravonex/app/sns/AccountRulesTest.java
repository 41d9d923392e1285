/*
 * Checks two rules of the account screens against the local account server, reusing AccountTest's
 * await, context and loggedInAccount helpers. open builds each activity up to resumed and records
 * its controller, so closeScreens can tear every one down after the test. The @Before method
 * starts the server, resets AccountEndpoints and clears the stored login. count tallies recorded
 * requests by prefix, which the first test uses to show that one sign-in result makes one login
 * call and one delete call.
 */
package com.bravonex.app.sns;

import static com.bravonex.app.sns.AccountTest.await;
import static com.bravonex.app.sns.AccountTest.context;
import static com.bravonex.app.sns.AccountTest.loggedInAccount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.bravonex.app.R;
import com.bravonex.app.sns.deleteaccount.activity.DeleteAccountActivity;
import com.bravonex.app.sns.downloadaccount.activity.DownloadAccountDataActivity;
import com.bravonex.cloudlib.sns.SnsUtils;
import com.bravonex.cloudlib.sns.login.SnsLoginType;
import com.bravonex.server.AccountEndpoints;
import com.bravonex.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Rules the account screens rest on: one sign-in result runs one login, and the download screen
 * takes taps only when online.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    private final java.util.List<ActivityController<?>> opened = new java.util.ArrayList<>();

    private <T extends Activity> T open(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Closed screens stop listening for login broadcasts, as when the user leaves them. */
    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened) {
            // Driving each controller through pause, stop and destroy runs the activity's teardown
            // callbacks; the idle that follows lets their posted work finish before the next test.
            controller.pause().stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void localServer() throws Exception {
        LocalServer.start();
        AccountEndpoints.reset();
        SnsUtils.clearLoginInfo(context());
    }

    private static long count(String request) {
        // Matches by prefix so that only the method and path must agree, e.g. "POST
        // /v1/user/oauth/login" with anything after it.
        return AccountEndpoints.requests().stream().filter(r -> r.startsWith(request)).count();
    }

    @Test
    public void oneSdkSignInResultRunsOneLoginAndOneDelete() throws Exception {
        DeleteAccountActivity activity = open(DeleteAccountActivity.class);
        // A positive return means the login call went ahead and started a sign-in screen; that
        // start is captured next so a result can be fed back to it.
        assertTrue(SnsUtils.login(activity, "delete_account_login_again_page", SnsLoginType.Google.INSTANCE, 3, true) > 0);
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        Bundle signData = new Bundle();
        signData.putString("authCode", "google-auth-code");
        // The result carries the same page name as the login call, a serial id and a signData
        // bundle with an auth code.
        Intent result = new Intent().putExtra("page_name", "delete_account_login_again_page")
                .putExtra("login_event_serial_id", 7L)
                .putExtra("signData", signData);

        // Delivers the result once; the counts below show whether it set off more than one login
        // or delete.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, result);

        assertTrue(await(() -> activity.findViewById(R.id.delete_account_deleted_view).getVisibility() == View.VISIBLE));
        // Keeps the looper running for about 300 ms after the deleted view shows, so a second
        // login or delete set off by the same result has time to be recorded before the counts.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        assertEquals(1, count("POST /v1/user/oauth/login"));
        assertEquals(1, count("DELETE /v1/user/profile"));
    }

    @Test
    public void downloadTapIsDroppedOnlyWhenOffline() throws Exception {
        loggedInAccount();
        DownloadAccountDataActivity activity = open(DownloadAccountDataActivity.class);
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);

        // A null active network is the offline case: the tap must not open the SINGLE_LOGIN
        // fragment.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.findViewById(R.id.btn_download).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("SINGLE_LOGIN"));

        // With a connected Wi-Fi network set, the same tap now opens the fragment.
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
        activity.findViewById(R.id.btn_download).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("SINGLE_LOGIN"));
    }
}
