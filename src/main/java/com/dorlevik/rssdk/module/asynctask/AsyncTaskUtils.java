/*
 * Wraps an IAsyncTaskCallable in an anonymous AsyncTask that forwards every stage to it, starts
 * the task at once and returns it so callers can cancel or query it.
 */
package com.dorlevik.rssdk.module.asynctask;

import android.os.AsyncTask;

/**异步任务调用工具类
 */
@SuppressWarnings("rawtypes")
public class AsyncTaskUtils {
    /**
     * 创建并立即执行异步任务，各阶段回调到 {@link IAsyncTaskCallable}
     *
     * @return {@link AsyncTask}
     */
    public static <Progress, Result> AsyncTask async(final
                                                     IAsyncTaskCallable<Progress, Result> callable) {
        AsyncTask<Object, Progress, Result> task = new AsyncTask<Object, Progress, Result>() {
            @Override
            protected void onPreExecute() {
                callable.onPreExecute();
            }

            @Override
            protected Result doInBackground(Object... params) {
                return callable.doInBackground(params);
            }

            @Override
            protected void onProgressUpdate(Progress... values) {
                callable.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Result result) {
                callable.onPostExecute(result);
            }
        };
        // Executed with no arguments, so doInBackground always receives an empty params array;
        // execute must be called on the main thread.
        task.execute();
        return task;
    }
}
