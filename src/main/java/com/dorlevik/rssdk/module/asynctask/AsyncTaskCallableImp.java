/*
 * Fixes the progress type to Integer with empty onPreExecute and onProgressUpdate, so subclasses
 * write only doInBackground and onPostExecute.
 */
package com.dorlevik.rssdk.module.asynctask;

/**异步任务执行回调实现
 * 有些回调如果用不上，这里做了空方法，不需要重写整个类了
 * @param <Result> 必须和继承IAsyncTaskCallable时泛型Result一致
 */
public abstract class AsyncTaskCallableImp<Result> implements IAsyncTaskCallable<Integer,Result> {
    @Override
    public void onPreExecute() {}
    @Override
    public void onProgressUpdate(Integer... values) {}
}
