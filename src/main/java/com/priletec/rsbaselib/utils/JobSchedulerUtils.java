/*
 * Schedules a JobService component to run once after a given delay with any network connection, on
 * Android 5.0 and later; on older versions it does nothing.
 */
package com.priletec.rsbaselib.utils;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.dorlevik.log.RsLog;

/**
 * @desc: 任务调度
 */

public class JobSchedulerUtils {
    public static void schedule(Context context, long delay, int jobId, ComponentName componentName) {
        // 版本判断。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler == null) return;

            // Cancelling the same id first replaces any pending job, so two schedules are never
            // left side by side.
            jobScheduler.cancel(jobId);     // 取消任务
            JobInfo.Builder builder = new JobInfo.Builder(jobId, componentName); // 指定哪个JobService执行操作

            builder.setMinimumLatency(delay); // 执行的最小延迟时间
            // With the deadline equal to the latency, the job runs at the delay even if the
            // network condition is not yet met.
            builder.setOverrideDeadline(delay);   // 执行的最长延时时间
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY); // 需要任意网络连接
            int schedule = jobScheduler.schedule(builder.build());
            if (schedule <= 0) {
                RsLog.d("result is " + schedule + " Schedule failed");
            }
        }
    }
}
