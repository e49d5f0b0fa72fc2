/*
 * Moves writes of response bodies to disk onto a private thread pool, off OkHttp's callback
 * threads. Each write gets a new OkHttpFileDownloadHandler bound to the caller's listener, which
 * receives progress, success and error.
 */
package com.dorlevik.http.okhttp;

import com.dorlevik.http.impl.IHttpDownUploadListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

public class OkHttpFileDownloadClient {

    private ExecutorService mExecutorService;

    OkHttpFileDownloadClient() {
        int cores = Runtime.getRuntime().availableProcessors();
        TimeUnit timeUnit = TimeUnit.SECONDS;
        LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();
        // The queue is unbounded, so work beyond the core threads waits in the queue and the pool
        // does not grow past the core size.
        mExecutorService = new ThreadPoolExecutor(
                cores,//核心线程数量大小
                cores * 2,//线程池最大容纳线程数
                1,//线程存活时间
                timeUnit,//时间单位
                workQueue//存放提交但未执行任务的队列
        );
    }

    public void writeResponseBodyToDisk(final ResponseBody body, final String savePath, IHttpDownUploadListener listener) {
        final OkHttpFileDownloadHandler responseHandler = new OkHttpFileDownloadHandler(listener);
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                responseHandler.writeResponseBodyToDisk(body, savePath);
            }
        });
    }
}
