/*
 * Sends a periodic usage report and keeps itself rescheduled so the next one follows about six
 * hours later. reportMainData checks consent and a stored last-report time, builds three small
 * codes (login type, install origin, companion-app state) and sends them through two reporters. A
 * worker thread then refreshes two timestamp files and stores the report time. Finally it
 * schedules the next run through a job scheduler or an exact alarm. When the alarm fires, either
 * the listener or the nested receiver calls back into reportMainData with isForce set, which
 * closes the loop.
 */
package com.bravonex.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.bravonex.app.common.LaunchFlags;
import com.bravonex.app.common.task.BackgroundExecutor;
import com.bravonex.app.infoc.InfocManager;
import com.bravonex.app.infoc.gridplus.MainDataReport;
import com.bravonex.baselib.common.TheApplication;
import com.bravonex.baselib.io.FileHelper;
import com.bravonex.baselib.release.GdprCheckUtils;
import com.bravonex.baselib.config.AppLogger;
import com.bravonex.baselib.config.MainDataTracker;
import com.bravonex.baselib.config.RenderListener;
import com.bravonex.baselib.config.Logger;
import com.bravonex.baselib.user.FirstLaunchState;
import com.bravonex.cloudlib.sns.SnsUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class PhotoGridMainDataCollector {

    private static final String TAG = "PGMainDataCollector";
    /**
     * Used both as the minimum gap between unforced reports and as the delay before the next
     * scheduled run.
     */
    private static final long REPORT_DATA_INTERVAL = 1000 * 60 * 60 * 6;// 6 hours
    private static final long ONE_HOUR_MILLISECONDS = 1000 * 60 * 60;
    private static final long ONE_DAY_MILLISECONDS = 1000 * 60 * 60 * 24;
    private static final String LAST_REPORT_DATA_TIME = "last_report_main_data_time";
    private static final String LITE_PKG_NAME = "com.photogrid.lite";

    /**
     * Stays null if the application object was not ready at construction; reportMainData and
     * canReportNow then return without doing anything.
     */
    private Context mContext;

    private AlarmManager.OnAlarmListener mAlarmListener;

    private static PhotoGridMainDataCollector sInstance;

    /**
     * Lazily creates the single shared collector; synchronization keeps concurrent first callers
     * from building two instances with separate alarm listeners.
     */
    public synchronized static PhotoGridMainDataCollector getInstance(){

        if(sInstance == null){
            sInstance = new PhotoGridMainDataCollector();
        }

        return sInstance;
    }

    private PhotoGridMainDataCollector(){
        try {
            mContext = TheApplication.getApplication();
        } catch (Exception e) {
            Logger.error("[PhotoGridMainDataCollector] Application context is not ready");
        }
    }

    public void reportMainData(final boolean isForce) {
        reportMainData(isForce, false);
    }

    /**
     * Steps run in a fixed order: context and consent checks, the rate limit, building and sending
     * the report, persisting the time on a worker thread, then rescheduling from now.
     */
    public void reportMainData(final boolean isForce, final boolean needReport) {
        AppLogger.log("PhotoGridMainDataCollector, reportMainData isForce : " + isForce);
        if (mContext == null) {
            return;
        }

        if (!GdprCheckUtils.isConsentGiven()) {
            return;
        }

        final long now = System.currentTimeMillis();

        // A forced call, from the alarm or the receiver, skips the six-hour gate but still needs
        // consent.
        if (!isForce && !canReportNow(now)) {
            return;
        }

        int userLoginType = getUserLoginType();
        int deviceFrom;
        // Install-origin code: a first launch gives 1, an upgrade gives 2, any other start gives
        // 3; first launch wins even if the upgrade flag is also set.
        if (FirstLaunchState.getInstance().isFirstLaunch()) {
            deviceFrom = 1;
        } else if (LaunchFlags.isUpgradedUser) {
            deviceFrom = 2;
        } else {
            deviceFrom = 3;
        }

        int isLiteInstalled = isLiteInstalled();

        MainDataReport infoc = new MainDataReport(
                InfocManager.getInstance().getReportKey(), (byte) userLoginType, (byte) deviceFrom, (byte) isLiteInstalled);
        infoc.report();

        // The tracker receives !isForce, so it can tell a rate-limited call from an alarm- or
        // receiver-driven one.
        MainDataTracker.getInstance().reportMainData(InfocManager.getInstance().getReportKey(), userLoginType, deviceFrom, isLiteInstalled, !isForce, needReport);

        // File I/O and the synchronous commit stay off the caller's thread; the stored time is the
        // value canReportNow reads on the next unforced call.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                reportCheckingFileIfNeed(now);

                PreferenceManager.getDefaultSharedPreferences(mContext)
                        .edit()
                        .putLong(LAST_REPORT_DATA_TIME, now)
                        .commit();
            }
        });


        // Scheduling from now puts the next run six hours after this report, e.g. a report at
        // 10:00 leads to a run at 16:00.
        schedulePeriodTask(now);
    }

    private boolean canReportNow(long timeNow) {
        if (mContext == null) {
            return false;
        }

        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(mContext);
        if (preference != null) {
            long lastTime = 0L;
            try {
                lastTime = preference.getLong(LAST_REPORT_DATA_TIME, 0L);
            } catch (Exception e) {
                Logger.error("[canReportNow] failed to get last report time.", e);
            }

            // Allows a report when more than six hours have passed or when the stored time lies in
            // the future after a clock change; a missing value reads as 0 and so always passes.
            if (((timeNow - lastTime) > REPORT_DATA_INTERVAL)
                    || lastTime > timeNow) {
                return true;
            } else {
                // When reporting is too early, the next run is still scheduled from the last
                // report: last at 10:00 and now 13:00 gives false and a trigger at 16:00.
                schedulePeriodTask(lastTime);
            }
        }

        return false;
    }

    private void schedulePeriodTask(final long baseTime){
        // The job-scheduler path ignores baseTime and schedules using the six-hour interval alone.
        if (RenderListener.shouldUseJobScheduler()) {
            com.bravonex.baselib.jobscheduler.ReportJobScheduler.getInstance().schedule(REPORT_DATA_INTERVAL, 1000L);
        } else {
            resetAlarm(baseTime);
        }
    }

    /**
     * Creates one listener on first use and reuses it afterwards, so every alarm set through this
     * method points at the same listener object.
     */
    private synchronized AlarmManager.OnAlarmListener getAlarmListener() {
        if (mAlarmListener == null) {
            mAlarmListener = new AlarmManager.OnAlarmListener() {
                @Override
                public void onAlarm() {
                    reportMainData(true);
                    com.bravonex.baselib.report.AlarmReport.INSTANCE.report(1);
                }
            };
        }
        return mAlarmListener;
    }

    @SuppressWarnings("deprecation")
    private void resetAlarm(final long baseTime) {
        Intent intent = new Intent(mContext, PhotoGridReportDataReceiver.class);
        intent.setAction(PhotoGridReportDataReceiver.ACTION_PG_MAIN_DATA);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same pending broadcast on every call,
        // so each new alarm set with it replaces the earlier one instead of adding another.
        PendingIntent broadcast = PendingIntent.getBroadcast(mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // If baseTime plus six hours is already past, e.g. a base from yesterday, the trigger
        // moves to six hours from now so the alarm does not fire at once.
        long trigger = baseTime + REPORT_DATA_INTERVAL;
        if (trigger < System.currentTimeMillis()) {
            trigger = System.currentTimeMillis() + REPORT_DATA_INTERVAL;
        }
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        try {
            // The listener path is chosen first when the device helper asks for it; otherwise the
            // broadcast is set with the most exact call the API level offers. RTC does not wake a
            // sleeping device.
            if (com.bravonex.baselib.util.DeviceUtils.useAlarmListener()) {
                am.setExact(AlarmManager.RTC, trigger, "PhotoGridMainDataCollector.resetAlarm",
                        getAlarmListener(), null);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC, trigger, broadcast);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                am.setExact(AlarmManager.RTC, trigger, broadcast);
            } else {
                am.set(AlarmManager.RTC, trigger, broadcast);
            }
        } catch (SecurityException e) {
            Logger.error("[resetAlarm] failed to reset alarm.");

            // Makes a single retry with the same choice of call and trigger; a second
            // SecurityException is only logged.
            try {
                if (com.bravonex.baselib.util.DeviceUtils.useAlarmListener()) {
                    am.setExact(AlarmManager.RTC, trigger, "PhotoGridMainDataCollector.resetAlarm.SecurityException",
                            getAlarmListener(), null);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    am.setExactAndAllowWhileIdle(AlarmManager.RTC, trigger, broadcast);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    am.setExact(AlarmManager.RTC, trigger, broadcast);
                } else {
                    am.set(AlarmManager.RTC, trigger, broadcast);
                }
            } catch (SecurityException retryException) {
                Logger.error("[resetAlarm] failed to reset alarm.");
            }
        }
    }

    /**
     * Handles two actions: the scheduled report action forces a report, and the notify action
     * first recomputes the launch flags and then forces a report.
     */
    public static class PhotoGridReportDataReceiver extends BroadcastReceiver {
        public static final String ACTION_PG_MAIN_DATA = "com.gallevio.photogrid.MAIN_DATA";
        public static final String ACTION_PG_MAIN_DATA_NOTIFY = "com.gallevio.photogrid.NOTIFY_MAIN_DATA";

        public PhotoGridReportDataReceiver(){}

        @Override
        public void onReceive(final Context context, final Intent intent) {
            AppLogger.log("PhotoGridReportDataReceiver, onReceive, action : " + intent.getAction());

            if (ACTION_PG_MAIN_DATA.equals(intent.getAction())) {
                PhotoGridMainDataCollector.getInstance().reportMainData(true);
                com.bravonex.baselib.report.AlarmReport.INSTANCE.report(1);
            } else if (ACTION_PG_MAIN_DATA_NOTIFY.equals(intent.getAction())) {
                SharedPreferences pref = context.getSharedPreferences("MainPage", Context.MODE_PRIVATE);
                // A missing "Main_Version" key in the "MainPage" preferences marks the run as a
                // first launch.
                FirstLaunchState.getInstance().setFirstLaunch(!pref.contains("Main_Version"));
                int versionCode = com.bravonex.baselib.util.DeviceUtils.getVersionCode();
                int versionInPref = pref.getInt("Main_Version", 0);
                // Example: stored version 100, current 101 and not a first launch marks the user
                // as upgraded, so the report sends install-origin code 2.
                if (versionInPref != versionCode && !FirstLaunchState.getInstance().isFirstLaunch()) {
                    LaunchFlags.isUpgradedUser = true;
                }

                PhotoGridMainDataCollector.getInstance().reportMainData(true);
            }
        }
    }

    private int getUserLoginType(){
        // A logged-in user gets a code by login type (4 gives 2, 2 gives 3, 1 gives 4, 3 gives 5,
        // any other gives 1); a logged-out user with a nonzero stored type gets 6, and anyone else
        // gets 1.
        if (SnsUtils.isLoggedIn(mContext)) {
            switch (SnsUtils.getLoginType()) {
                case 4:
                    return 2;
                case 2:
                    return 3;
                case 1:
                    return 4;
                case 3:
                    return 5;
                default:
                    return 1;
            }
        } else {
            if (SnsUtils.getLoginType() != 0) {
                return 6;
            }
        }
        return 1;
    }

    // check local counter vs. sd card counter
    private static class CheckingRecord {
        /**
         * Both fields default to -1, which the comparisons in reportCheckingFileIfNeed treat as
         * "no record".
         */
        public long reportTime;
        public long version;

        public CheckingRecord(String record) {
            reportTime = -1L;
            version = -1L;

            if (!TextUtils.isEmpty(record)) {
                String[] ret = record.split("/");
                // Only input with exactly one separator is parsed; each half parses on its own, so
                // "123/abc" keeps reportTime 123 and version -1.
                if (ret.length == 2) {
                    try {
                        reportTime = Long.parseLong(ret[0]);
                    } catch (Exception e) {
                        Log.e(TAG, "[ReportData] failed to parse report time " + e.getMessage(), e);
                    }

                    try {
                        version = Long.parseLong(ret[1]);
                    } catch (Exception e) {
                        Log.e(TAG, "[ReportData] failed to parse version"
                                + e.getMessage(), e);
                    }
                }
            }
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof CheckingRecord)) {
                return false;
            }

            CheckingRecord record = (CheckingRecord) obj;
            // Two records are equal only when both time and version match, so two unreadable files
            // (both -1/-1) also count as equal.
            return (reportTime == record.reportTime) && (version == record.version);
        }

        @Override
        public String toString() {
            return reportTime + "/" + version;
        }
    }

    private final static String LOCAL_CHECKING_FILE = "local_checking";
    private final static String SDCARD_CHECKING_FILE = "sdcard_checking";
    private final static String VERSION_SPLIT = "/";
    private final static String CURRENT_VERSION = "77200001";

    /**
     * Returns the first line of the file, an empty string on I/O error, or null for an empty file;
     * CheckingRecord treats both of the last two as no record.
     */
    private String readCheckingFile(File file) {
        BufferedReader reader = null;
        FileInputStream is = null;

        try {
            is = new FileInputStream(file);
            reader = new BufferedReader(new InputStreamReader(is));

            return reader.readLine();
        } catch (IOException e) {
            return "";
        } finally {
            FileHelper.closeQuietly(reader);
            FileHelper.closeQuietly(is);
        }
    }

    private void updateCheckingFile(File file, String value) {
        OutputStreamWriter output = null;
        FileOutputStream os = null;
        try {
            // Opening with append set to false replaces the whole file, so it always holds just
            // the latest record.
            os = new FileOutputStream(file, false);
            output = new OutputStreamWriter(os);
            output.write(value);
            output.flush();
        } catch (IOException e) {
            // ignore exceptions
        } finally {
            FileHelper.closeQuietly(output);
            FileHelper.closeQuietly(os);
        }
    }

    /**
     * Reads the app-private and external records, compares them, then overwrites both with the
     * current time and version, so after a successful write the two files match.
     */
    private void reportCheckingFileIfNeed(long now) {
        File localFile = new File(TheApplication.getAppContext().getFilesDir(), LOCAL_CHECKING_FILE);
        boolean hasLocalFile = localFile.exists();
        File sdcardFile = new File(FileHelper.getExternalDir() , SDCARD_CHECKING_FILE);
        boolean hasSdcardFile = sdcardFile.exists();

        // current value to write back to both files
        String currentRecord = now + VERSION_SPLIT + CURRENT_VERSION;

        // get local and sdcard value
        CheckingRecord localReportRecord = new CheckingRecord("");
        CheckingRecord sdcardReportRecord = new CheckingRecord("");
        if (hasLocalFile) {
            localReportRecord = new CheckingRecord(readCheckingFile(localFile));
        }

        if (hasSdcardFile) {
            sdcardReportRecord = new CheckingRecord(readCheckingFile(sdcardFile));
        }

        // check local file; hours since the last report are computed but not used
        boolean isSame = localReportRecord.equals(sdcardReportRecord);
        // The private record is checked first; the external one is only looked at when the records
        // differ. Example: a private record 48 hours old gives 48 elapsed hours.
        if (localReportRecord.reportTime != -1L && now - localReportRecord.reportTime > ONE_DAY_MILLISECONDS) {
            long elapsedHours = (now - localReportRecord.reportTime) / ONE_HOUR_MILLISECONDS;
        } else if (!isSame && sdcardReportRecord.reportTime != -1L && now - sdcardReportRecord.reportTime > ONE_DAY_MILLISECONDS) {
            long elapsedHours = (now - sdcardReportRecord.reportTime) / ONE_HOUR_MILLISECONDS;
        }

        // update file
        updateCheckingFile(localFile, currentRecord);
        updateCheckingFile(sdcardFile, currentRecord);


    }

    private int isLiteInstalled() {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo info = null;

        try {
            info = pm.getPackageInfo(LITE_PKG_NAME, 0);
        } catch (PackageManager.NameNotFoundException e) {
            info = null;
        }

        if (info == null) {
            return 0;
        }

        // An absent package gives 0; otherwise the ten-thousands digit of versionCode decides:
        // 123456 gives 12, even, so 1; 133456 gives 13, odd, so 2.
        return (((info.versionCode / 10000) % 2) == 0) ? 1 : 2;
    }
}
