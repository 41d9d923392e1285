package com.bravonex.baselib.jobscheduler;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.bravonex.baselib.common.TheApplication;
import com.bravonex.baselib.config.AppLogger;

/**
 * Schedules the main-data report (job 30 of JobSchedulerService) with the system JobScheduler.
 * An interval of at least the system minimum makes it a periodic job; a shorter one runs once
 * after the delay. Scheduling again replaces the earlier job.
 */
public class ReportJobScheduler {
    public static final int JOB_REPORT_MAIN_DATA = 30;
    private static final long MIN_PERIOD_MS = 15 * 60 * 1000L;

    private static final ReportJobScheduler INSTANCE = new ReportJobScheduler();

    public static ReportJobScheduler getInstance() {
        return INSTANCE;
    }

    public boolean schedule(long intervalMs, long delayMs) {
        Context context = TheApplication.getAppContext();
        if (context == null) {
            return false;
        }
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null) {
            return false;
        }
        JobInfo.Builder builder = new JobInfo.Builder(JOB_REPORT_MAIN_DATA,
                new ComponentName(context, JobSchedulerService.class));
        if (intervalMs >= MIN_PERIOD_MS) {
            builder.setPeriodic(intervalMs);
        } else {
            builder.setMinimumLatency(Math.max(0, delayMs));
            builder.setOverrideDeadline(Math.max(0, delayMs) + Math.max(0, intervalMs));
        }
        try {
            return scheduler.schedule(builder.build()) == JobScheduler.RESULT_SUCCESS;
        } catch (RuntimeException e) {
            AppLogger.logException(e);
            return false;
        }
    }
}
