/*
 * Checks reporting through the reporter's queue of pending rows; count and last search that queue
 * by table name, one counting matches and the other returning the newest row's values. One test
 * sends a login event and reads its row. The other schedules the periodic report job, then starts
 * JobSchedulerService and two JobSchedulerUIService instances with hand-made JobParameters and
 * counts main-data rows before and after. Counts are compared against a starting value, because
 * nothing here clears the queue between tests.
 */
package com.bravonex.baselib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;

import com.base.infoc.InfocReporter;
import com.bravonex.baselib.analytics.event.LoginEvent;
import com.bravonex.baselib.jobscheduler.JobSchedulerService;
import com.bravonex.baselib.jobscheduler.JobSchedulerUIService;
import com.bravonex.baselib.jobscheduler.ReportJobScheduler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.List;

/** Events reaching the reporter, and the background report jobs. */
@RunWith(RobolectricTestRunner.class)
public class BaseReportsTest {

    private static int count(String table) {
        int n = 0;
        for (InfocReporter.Row row : InfocReporter.getPendingRows()) {
            if (table.equals(row.table)) {
                n++;
            }
        }
        return n;
    }

    private static ContentValues last(String table) {
        List<InfocReporter.Row> rows = InfocReporter.getPendingRows();
        // Walks from the end so the most recent row for the table wins; returns null when the
        // table has no row.
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (table.equals(rows.get(i).table)) {
                return rows.get(i).values;
            }
        }
        return null;
    }

    /** JobParameters has no public constructor: one is made bare and given its job id. */
    private static JobParameters paramsFor(int jobId) throws Exception {
        Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        // allocateInstance builds the object without running any constructor, so every field
        // starts at its default value.
        JobParameters params = (JobParameters) ((sun.misc.Unsafe) f.get(null)).allocateInstance(JobParameters.class);
        // Only the job id is filled in, set by field name; anything else the services read stays
        // at its default.
        ReflectionHelpers.setField(params, "jobId", jobId);
        return params;
    }

    @Test
    public void anEventReachesTheReporterWithItsFields() {
        new LoginEvent(LoginEvent.LoginAction.CLICK, LoginEvent.LoginSource.MY_PROFILE,
                LoginEvent.LoginType.MAIL, LoginEvent.RegisterState.DONT_CARE).report();
        ContentValues row = last("bizny_login");
        assertNotNull("the login event did not reach the reporter", row);
        // act and login_type are read back as the strings the event's CLICK action and MAIL type
        // produce.
        assertEquals("2", row.getAsString("act"));
        assertEquals("3", row.getAsString("login_type"));
        // The common fields are added at send time.
        assertEquals("0", row.getAsString("premium"));
        assertNotNull(row.getAsString("uptime"));
    }

    @Test
    public void reportJobIsScheduledAndTheServicesRunJobsById() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The first argument is 24 * 3600 * 1000 = 86,400,000 ms, one day, and the second is 1000
        // ms; schedule must return true.
        assertTrue(ReportJobScheduler.getInstance().schedule(24 * 3600 * 1000L, 1000L));
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(ReportJobScheduler.JOB_REPORT_MAIN_DATA);
        assertNotNull(job);
        assertEquals(JobSchedulerService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic());

        // Job 30 is the main-data report.
        JobSchedulerService service = Robolectric.buildService(JobSchedulerService.class).create().get();
        int before = count("grid_main_data");
        // onStartJob must return true. The report row only appears after the main looper is idled,
        // and the service is marked finished after that.
        assertTrue(service.onStartJob(paramsFor(30)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, count("grid_main_data"));
        assertTrue(shadowOf(service).getIsJobFinished());

        // The UI service runs the same report under id 30; an id without work only finishes.
        JobSchedulerUIService ui = Robolectric.buildService(JobSchedulerUIService.class).create().get();
        ui.onStartJob(paramsFor(30));
        shadowOf(Looper.getMainLooper()).idle();
        // The UI service adds one more row, bringing the count to before + 2.
        assertEquals(before + 2, count("grid_main_data"));
        JobSchedulerUIService idle = Robolectric.buildService(JobSchedulerUIService.class).create().get();
        // 999 is an id with no work, so the count stays at before + 2 while the service still
        // reports the job finished.
        idle.onStartJob(paramsFor(999));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 2, count("grid_main_data"));
        assertTrue(shadowOf(idle).getIsJobFinished());
    }
}
