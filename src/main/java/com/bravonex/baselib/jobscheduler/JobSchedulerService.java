/*
 * Runs scheduled jobs by posting each started job as message 820 to a Handler bound to the looper
 * of the thread that creates the service. It dispatches by job id: 20 runs jobSchedulerPoster, 30
 * runs reportPGMainData, 100 runs reset, and any other id does nothing. The handler then reports
 * the job finished. onStartJob returns true because the work happens later in the handler;
 * onStopJob drops the pending messages.
 */
package com.bravonex.baselib.jobscheduler;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Handler;
import android.os.Message;

import com.bravonex.baselib.cloud.AppInfoDelegate;

public class JobSchedulerService extends JobService {
    private Handler handler = new Handler(new Handler.Callback() {
        @Override // android.os.Handler.Callback
        public boolean handleMessage(Message message) {
            JobParameters jobParameters = (JobParameters) message.obj;
            int jobId = jobParameters.getJobId();
            // Only message 820 dispatches work, and it is the only code this class posts. Any
            // message still reaches jobFinished below.
            if (message.what == 820) {
                if (jobId != 20) {
                    if (jobId != 30) {
                        if (jobId == 100) {
                            AppInfoDelegate.INSTANCE.reset();
                        }
                    } else {
                        AppInfoDelegate.INSTANCE.reportPGMainData();
                    }
                } else {
                    AppInfoDelegate.INSTANCE.jobSchedulerPoster();
                }
            }
            // Runs after the synchronous dispatch call. false tells the scheduler not to
            // reschedule, even if that call failed to do its work.
            JobSchedulerService.this.jobFinished(jobParameters, false);
            return true;
        }
    });

    @Override // android.app.job.JobService
    public boolean onStartJob(JobParameters jobParameters) {
        Handler handler = this.handler;
        handler.sendMessage(Message.obtain(handler, 820, jobParameters));
        return true;
    }

    @Override // android.app.job.JobService
    public boolean onStopJob(JobParameters jobParameters) {
        // Removes every pending 820 message, not only the stopped job's. Returning false asks the
        // scheduler not to retry.
        this.handler.removeMessages(820);
        return false;
    }
}
