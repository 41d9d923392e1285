/*
 * Drives the main-data report from each of its triggers: the boot broadcast, the collector's alarm
 * and notify actions, direct reportMainData calls and the scheduled jobs. Each test counts the
 * pending rows for the grid_main_data table in InfocReporter. Results are read as the difference
 * from a count taken at the start, plus the device_from value of the newest row. setUp clears the
 * collector singleton, the cached preference store and the launch flags, so no test sees state
 * another left behind. An upgrade is simulated by storing a Main_Version one above the build's
 * version code.
 */
package com.bravonex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.base.infoc.InfocReporter;
import com.bravonex.app.common.LaunchFlags;
import com.bravonex.baselib.common.FragmentUtils;
import com.bravonex.baselib.jobscheduler.JobSchedulerService;
import com.bravonex.baselib.jobscheduler.JobSchedulerUIService;
import com.bravonex.baselib.settings.AppPreferences;
import com.bravonex.baselib.user.FirstLaunchState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Boot receiver → main-data report: the flags the boot sets reach the report, the six-hour gate,
 * consent, the check files, the next run, the receiver's two actions and the scheduled jobs.
 */
@RunWith(RobolectricTestRunner.class)
public class BootMainDataReportTest {
    /**
     * 6 × 60 × 60 × 1000 = 21,600,000 ms.
     */
    private static final long SIX_HOURS = 6 * 60 * 60 * 1000L;

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The collector is a process-wide singleton holding the Application of its first use.
        Field instance = PhotoGridMainDataCollector.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // Clearing the static field makes the next getInstance build a collector on this test's
        // Application.
        instance.set(null, null);
        FirstLaunchState.getInstance().setFirstLaunch(false);
        LaunchFlags.isUpgradedUser = false;
        freshPreferences();
    }

    /** AppPreferences caches the SharedPreferences of the first test's Application; start fresh. */
    public static void freshPreferences() throws Exception {
        // Setting prefs to null makes the store load SharedPreferences again from the current
        // Application.
        java.lang.reflect.Field prefs = com.bravonex.baselib.settings.PreferenceStore.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(com.bravonex.baselib.settings.PreferenceStore.getInstance(), null);
    }

    /**
     * Returns device_from for each pending grid_main_data row in queue order, so the last element
     * belongs to the latest report. Rows for other tables are skipped.
     */
    private static List<String> mainDataRows() {
        List<String> rows = new ArrayList<>();
        for (InfocReporter.Row row : InfocReporter.getPendingRows()) {
            if ("grid_main_data".equals(row.table)) {
                rows.add(row.values.getAsString("device_from"));
            }
        }
        return rows;
    }

    private long lastReportTime() {
        // 0 means no report time has been stored yet.
        return PreferenceManager.getDefaultSharedPreferences(app).getLong("last_report_main_data_time", 0L);
    }

    private void awaitLastReportTime() throws InterruptedException {
        // Polls up to 100 × 20 ms, about two seconds, because the report stores its time on
        // another thread.
        for (int i = 0; i < 100 && lastReportTime() == 0L; i++) {
            Thread.sleep(20);
        }
    }

    private void broadcastAndIdle(Intent intent) {
        app.sendBroadcast(intent);
        // sendBroadcast only queues delivery; idling the main looper runs the receiver before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootOfUpgradedUserReportsUpgradeAndSchedulesNextRun() throws Exception {
        // The test expects a stored Main_Version above this build's version code to make the boot
        // report an upgrade.
        app.getSharedPreferences("MainPage", Context.MODE_PRIVATE).edit()
                .putInt("Main_Version", FragmentUtils.getVersionCode() + 1).commit();
        int before = mainDataRows().size();

        broadcastAndIdle(new Intent(Intent.ACTION_BOOT_COMPLETED));

        // An upgrade is not a first launch: the first-launch flag stays false while isUpgradedUser
        // turns true, and the new row's device_from is 2.
        assertFalse(FirstLaunchState.getInstance().isFirstLaunch());
        assertTrue(LaunchFlags.isUpgradedUser);
        List<String> rows = mainDataRows();
        assertEquals(before + 1, rows.size());
        assertEquals("2", rows.get(rows.size() - 1));

        awaitLastReportTime();
        assertTrue(lastReportTime() > 0L);
        // Besides the stored time, the report leaves a local_checking file in the app's files
        // directory.
        assertTrue(new File(app.getFilesDir(), "local_checking").exists());

        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // 30 is the job id that scheduledJobsRunTheMainDataReport also runs as the main-data
        // report.
        JobInfo next = scheduler.getPendingJob(30);
        assertNotNull("the next report was not scheduled", next);
        assertEquals(JobSchedulerService.class.getName(), next.getService().getClassName());
    }

    @Test
    public void bootOfNewUserReportsFirstLaunch() {
        // With no stored version and first launch set false in setUp, the boot marks a first
        // launch and reports device_from 1.
        int before = mainDataRows().size();
        broadcastAndIdle(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(FirstLaunchState.getInstance().isFirstLaunch());
        List<String> rows = mainDataRows();
        assertEquals(before + 1, rows.size());
        assertEquals("1", rows.get(rows.size() - 1));
    }

    @Test
    public void sixHourGateAndConsent() throws Exception {
        PhotoGridMainDataCollector collector = PhotoGridMainDataCollector.getInstance();
        int before = mainDataRows().size();
        long now = System.currentTimeMillis();

        // Reported 1 hour ago: a scheduled (not forced) run waits; a forced one goes.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("last_report_main_data_time", now - SIX_HOURS / 6).commit();
        // SIX_HOURS / 6 is one hour, so a time of now minus 3,600,000 ms falls inside the gate.
        collector.reportMainData(false);
        assertEquals(before, mainDataRows().size());
        collector.reportMainData(true);
        assertEquals(before + 1, mainDataRows().size());
        // The forced report stores its time on a background thread.
        for (int i = 0; i < 100 && lastReportTime() < now; i++) {
            Thread.sleep(20);
        }

        // More than six hours ago: the scheduled run reports.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("last_report_main_data_time", now - SIX_HOURS - 1000).commit();
        // Now minus six hours and one second is past the gate. The wait above stops the forced
        // report's own time write from landing after this edit and replacing it with a recent
        // time, which would make this run wait.
        collector.reportMainData(false);
        assertEquals(before + 2, mainDataRows().size());

        // Consent switched off in settings: nothing, not even a forced report.
        AppPreferences.getInstance().setGdprSettingsTogglerState(1);
        collector.reportMainData(true);
        assertEquals(before + 2, mainDataRows().size());
    }

    @Test
    public void receiverHandlesAlarmAndNotifyActions() {
        int before = mainDataRows().size();
        // setPackage limits delivery to this app's own receiver.
        broadcastAndIdle(new Intent(PhotoGridMainDataCollector.PhotoGridReportDataReceiver.ACTION_PG_MAIN_DATA)
                .setPackage(app.getPackageName()));
        assertEquals(before + 1, mainDataRows().size());

        // Stored before the notify action so that action reports an upgrade, with device_from 2.
        app.getSharedPreferences("MainPage", Context.MODE_PRIVATE).edit()
                .putInt("Main_Version", FragmentUtils.getVersionCode() + 1).commit();
        broadcastAndIdle(new Intent(PhotoGridMainDataCollector.PhotoGridReportDataReceiver.ACTION_PG_MAIN_DATA_NOTIFY)
                .setPackage(app.getPackageName()));
        assertTrue(LaunchFlags.isUpgradedUser);
        List<String> rows = mainDataRows();
        assertEquals(before + 2, rows.size());
        assertEquals("2", rows.get(rows.size() - 1));
    }

    /** JobParameters has no public constructor: the first int parameter is the job id. */
    private static JobParameters jobParameters(int jobId) throws Exception {
        // Tries each declared constructor, filling only int, boolean and long parameters; any
        // other parameter stays null.
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            Class<?>[] types = c.getParameterTypes();
            Object[] args = new Object[types.length];
            boolean idSet = false;
            for (int i = 0; i < types.length; i++) {
                if (types[i] == int.class) {
                    // The first int gets the job id and later ints get 0; for example, (int, int,
                    // boolean) becomes (jobId, 0, false).
                    args[i] = idSet ? 0 : jobId;
                    idSet = true;
                } else if (types[i] == boolean.class) {
                    args[i] = false;
                } else if (types[i] == long.class) {
                    args[i] = 0L;
                }
            }
            // A constructor whose first parameter is a Parcel is skipped, because it would read
            // from a Parcel rather than from the values built here.
            if (idSet && !types[0].equals(android.os.Parcel.class)) {
                c.setAccessible(true);
                return (JobParameters) c.newInstance(args);
            }
        }
        // Reached only when no constructor has an int parameter without also starting with a
        // Parcel.
        throw new AssertionError("no JobParameters constructor");
    }

    private void runJob(Class<? extends JobService> service, int jobId) throws Exception {
        // Builds and creates the service through Robolectric so it runs with a context.
        JobService job = Robolectric.buildService(service).create().get();
        JobParameters params = jobParameters(jobId);
        // Confirms the reflective constructor put the id where getJobId reads it.
        assertEquals(jobId, params.getJobId());
        // true from onStartJob means the work continues after the call returns. Idling the looper
        // lets it finish, which the shadow records.
        assertTrue(job.onStartJob(params));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(job).getIsJobFinished());
    }

    @Test
    public void scheduledJobsRunTheMainDataReport() throws Exception {
        int before = mainDataRows().size();
        runJob(JobSchedulerService.class, 30);
        assertEquals(before + 1, mainDataRows().size());
        runJob(JobSchedulerUIService.class, 30);
        assertEquals(before + 2, mainDataRows().size());
        // Poster and reset jobs finish without a report.
        runJob(JobSchedulerService.class, 20);
        runJob(JobSchedulerService.class, 100);
        runJob(JobSchedulerUIService.class, 40);
        assertEquals(before + 2, mainDataRows().size());
    }
}
