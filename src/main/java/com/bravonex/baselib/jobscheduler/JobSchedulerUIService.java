/*
 * Same scheme as the non-UI job service, but uses message 819 and a different id table. Ids 10,
 * 40, 50, 60 and 70 run jobSchedulerPoster, 30 runs reportPGMainData, and any other id does
 * nothing. The handler is bound to the creating thread's looper. Each started job is finished
 * without rescheduling once its dispatch returns.
 */
package com.bravonex.baselib.jobscheduler;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Handler;
import android.os.Message;

import com.bravonex.baselib.cloud.AppInfoDelegate;

public class JobSchedulerUIService extends JobService {
    private Handler handler = new Handler(new Handler.Callback() {
        @Override // android.os.Handler.Callback
        public boolean handleMessage(Message message) {
            JobParameters jobParameters = (JobParameters) message.obj;
            int jobId = jobParameters.getJobId();
            if (message.what == 819) {
                if (jobId != 10) {
                    if (jobId != 30) {
                        // Ids 40, 50, 60 and 70 take the same action as id 10 above.
                        if (jobId == 40 || jobId == 50 || jobId == 60 || jobId == 70) {
                            AppInfoDelegate.INSTANCE.jobSchedulerPoster();
                        }
                    } else {
                        AppInfoDelegate.INSTANCE.reportPGMainData();
                    }
                } else {
                    AppInfoDelegate.INSTANCE.jobSchedulerPoster();
                }
            }
            // false means the job is not rescheduled, whatever the dispatched call did.
            JobSchedulerUIService.this.jobFinished(jobParameters, false);
            return true;
        }
    });

    @Override // android.app.job.JobService
    public boolean onStartJob(JobParameters jobParameters) {
        Handler handler = this.handler;
        handler.sendMessage(Message.obtain(handler, 819, jobParameters));
        return true;
    }

    @Override // android.app.job.JobService
    public boolean onStopJob(JobParameters jobParameters) {
        // Removes all pending 819 messages, including those of other jobs, and returns false so
        // the stopped job is not retried.
        this.handler.removeMessages(819);
        return false;
    }
}
