/*
 * Mirrors AsyncTask's four stages; AsyncTaskUtils.async forwards each, running doInBackground on a
 * worker thread and the others on the main thread.
 */
package com.dorlevik.rssdk.module.asynctask;

/**异步任务执行回调接口
 * 子线程执行完成后回调式执行结果
 */
public interface IAsyncTaskCallable<Progress,Result> {
    public void onPreExecute();

    public Result doInBackground(Object... params);

    //对应publishProgress
    public void onProgressUpdate(Progress... values);

    public void onPostExecute(Result result);
}
