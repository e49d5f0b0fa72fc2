/*
 * Wraps five calls to the xfyun transcription HTTP API. Each call builds a request with
 * HttpRequest.Builder against LFASR_HOST plus a fixed path and sends it through MHttpClient.
 * prepare sends file metadata, upload sends the file as one slice with a task_id, and merge,
 * getProgress and getResult send only a task_id. The class holds no state, so the caller must
 * carry the taskId between calls and choose their order. Every method reports only through the
 * given listener, either with the raw JSON response string or with an RsHttpError.
 */
package com.priletec.redvoice.module.xfyun;

import android.content.Context;
import android.text.TextUtils;

import com.priletec.redvoice.http.MHttpClient;
import com.priletec.redvoice.module.xfyun.utils.SliceIdGenerator;
import com.priletec.rsbaselib.http.IHttpDownUploadRespListener;
import com.priletec.rsbaselib.http.IHttpRespListener;
import com.dorlevik.http.error.RsHttpError;
import com.dorlevik.http.impl.HttpRequest;
import com.dorlevik.log.RsLog;

import java.io.File;

/**
 * 讯飞api请求相关 Http
 */

public class XFyunHttpClient {

    /**
     * Read once when the class loads: if the system property redvoice.backend is set, its value
     * with "/api" appended replaces the default xfyun API base, and every endpoint below follows
     * it.
     */
    private static final String LFASR_HOST = System.getProperty("redvoice.backend") == null
            ? "https://raasr.xfyun.cn/api" : System.getProperty("redvoice.backend") + "/api";
    // 预处理
    private static final String PREPARE = "/prepare";
    // 上传
    private static final String UPLOAD = "/upload";
    // 合并文件
    private static final String MERGE = "/merge";
    // 获取进度
    private static final String GET_PROGRESS = "/getProgress";
    // 获取结果
    private static final String GET_RESULT = "/getResult";

    // 预处理
    public static void prepare(Context context, String filePath, final IHttpRespListener listener) {
        // If the file is missing or unreadable, no request is made and the listener gets an error.
        File file = new File(filePath);
        if (file.exists() && file.canRead()) {
            HttpRequest.Builder builder = new HttpRequest.Builder(LFASR_HOST + PREPARE);
            // The file is described as a single slice, which matches upload sending the whole file
            // in one request.
            builder.addParams("file_len", String.valueOf(file.length()));
            builder.addParams("file_name", file.getName());
            builder.addParams("slice_num", "1");
            // Both callbacks are forwarded unchanged, so the listener gets the server JSON
            // unparsed.
            MHttpClient.xfyunRequest(context, builder, new IHttpRespListener() {
                @Override
                public void onSuccess(String jsonStr) {
                    listener.onSuccess(jsonStr);
                }

                @Override
                public void onError(RsHttpError error) {
                    listener.onError(error);
                }
            });
        } else {
            listener.onError(new RsHttpError("文件不存在或不可读：" + filePath));
        }
    }

    // 上传切片
    public static void upload(Context context, String taskId, String filePath, final IHttpRespListener listener) {
        RsLog.d("filePath = " + filePath);
        // An empty taskId, or a missing or unreadable file, returns an error without a request.
        if (TextUtils.isEmpty(taskId)) {
            listener.onError(new RsHttpError("taskId 为空"));
            return;
        }
        File file = new File(filePath);
        if (file.exists() && file.canRead()) {
            // A new generator is made on each call, so the slice id sent is always its first
            // value, "aaaaaaaaaa".
            SliceIdGenerator generator = new SliceIdGenerator();
            String slice_id = generator.getNextSliceId();
            HttpRequest.Builder builder = new HttpRequest.Builder(LFASR_HOST + UPLOAD);
            builder.addParams("task_id", taskId);
            builder.addParams("slice_id", slice_id);
            // The whole file is attached under the field name content.
            builder.addFileParams("content", file);
            MHttpClient.xfyunUpload(context, builder, new IHttpDownUploadRespListener() {
                @Override
                public void onProgress(long totalByte, long progressByte, String tag) {

                }

                @Override
                public void onError(RsHttpError error) {
                    listener.onError(error);
                }

                @Override
                public void onSuccess(String jsonStr) {
                    listener.onSuccess(jsonStr);
                }
            });
        } else {
            listener.onError(new RsHttpError("文件不存在或不可读：" + filePath));
        }
    }

    // 合并文件
    public static void merge(Context context, String taskId, final IHttpRespListener listener) {
        HttpRequest.Builder builder = new HttpRequest.Builder(LFASR_HOST + MERGE);
        // Here taskId is sent as given, with no empty check as in upload.
        builder.addParams("task_id", taskId);
        MHttpClient.xfyunRequest(context, builder, new IHttpRespListener() {
            @Override
            public void onSuccess(String jsonStr) {
                listener.onSuccess(jsonStr);
            }

            @Override
            public void onError(RsHttpError error) {
                listener.onError(error);
            }
        });
    }

    // 获取进度
    public static void getProgress(Context context, String taskId, final IHttpRespListener listener) {
        HttpRequest.Builder builder = new HttpRequest.Builder(LFASR_HOST + GET_PROGRESS);
        builder.addParams("task_id", taskId);
        MHttpClient.xfyunRequest(context, builder, new IHttpRespListener() {
            @Override
            public void onSuccess(String jsonStr) {
                listener.onSuccess(jsonStr);
            }

            @Override
            public void onError(RsHttpError error) {
                listener.onError(error);
            }
        });
    }

    // 获取结果
    public static void getResult(Context context, String taskId, final IHttpRespListener listener) {
        HttpRequest.Builder builder = new HttpRequest.Builder(LFASR_HOST + GET_RESULT);
        builder.addParams("task_id", taskId);
        MHttpClient.xfyunRequest(context, builder, new IHttpRespListener() {
            @Override
            public void onSuccess(String jsonStr) {
                listener.onSuccess(jsonStr);
            }

            @Override
            public void onError(RsHttpError error) {
                listener.onError(error);
            }
        });
    }

}
