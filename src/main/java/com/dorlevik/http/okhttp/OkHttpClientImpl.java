/*
 * Sends GET, JSON POST, form POST, multipart upload and file download requests through one shared
 * OkHttp client and reports results to listeners. Each entry point checks the URL with getHostUrl,
 * builds the request with joined headers, and derives a per-call client carrying the request's
 * timeout. It registers the Call under the request's tag, so a newer call with the same tag
 * cancels the older one, then enqueues it. Network results are posted to the main thread, with
 * failures and non-2xx responses turned into RsHttpError by RsHttpExceptionHandle. Download bodies
 * are handed to OkHttpFileDownloadClient to be written to disk on its own threads.
 */
package com.dorlevik.http.okhttp;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dorlevik.http.error.RsHttpError;
import com.dorlevik.http.error.RsHttpExceptionHandle;
import com.dorlevik.http.impl.HttpRequest;
import com.dorlevik.http.impl.IHttpClient;
import com.dorlevik.http.impl.IHttpDownUploadListener;
import com.dorlevik.http.impl.IHttpListener;
import com.dorlevik.http.impl.RsNetworkResponse;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: {@link OkHttpClient}实现的HTTP请求
 * 1）已处理302；
 * 支持：
 * 1）GET；
 * 2）POST；
 * 3）POST For JSON；
 * 4）Upload；
 * 5）Down；
 */
public class OkHttpClientImpl implements IHttpClient {

    /**
     * Maps a tag to its in-flight call, at most one per tag. It is also locked on itself so the
     * check-then-replace steps in save and remove cannot interleave.
     */
    private final Map<String, Call> mCallWithTagMap = new ConcurrentHashMap<>();

    /**
     * Replaced by setConnectionPoolMaxIdle. Per-call clients come from newBuilder and share its
     * dispatcher, which is how cancelAllRequest reaches them.
     */
    private OkHttpClient mOkHttpClient;
    private OkHttpFileDownloadClient mOkHttpFileDownloadClient;
    /**
     * Bound to the main looper; every network callback is posted through it.
     */
    private Handler mHandler;

    /**
     * Zero-length array used only as the lock for lazy creation of the singleton.
     */
    private static final int[] mLock = new int[0];
    /**
     * volatile so the double-checked read in getInstance never sees a partly built instance.
     */
    private static volatile OkHttpClientImpl mInstance;

    /**
     * Double-checked locking: the unlocked null test skips the lock once the instance exists, and
     * the second test inside the lock stops two threads from both constructing it.
     */
    public static OkHttpClientImpl getInstance() {
        if (mInstance == null) {
            synchronized (mLock) {
                if (mInstance == null) {
                    mInstance = new OkHttpClientImpl();
                }
            }
        }
        return mInstance;
    }

    /**
     * 默认连接超时时间
     */
    private static final long TIMEOUT_MS = 10 * 1000L;

    /**
     * Fallback timeout for upload and down when the requested timeout is under TIMEOUT_MS.
     */
    private static final long UP_DOWN_MINUTE_MS = 60 * 1000L;

    /**
     * All three timeouts default to TIMEOUT_MS; request, upload and down override them per call.
     */
    private OkHttpClientImpl() {
        mOkHttpClient = new OkHttpClient.Builder()
                .followRedirects(false) // 不进行拦截器内重定向
                .connectTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .readTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .writeTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .addInterceptor(new RedirectInterceptor()) // 自定义重定向拦截器
                .build();
        mHandler = new Handler(Looper.getMainLooper());
        mOkHttpFileDownloadClient = new OkHttpFileDownloadClient();
    }

    /**
     * 配置真正的连接池数据
     *
     * @param maxIdleConnections 最大空闲队列
     * @param keepAliveDuration  默认保留的时间（分钟）
     */
    public void setConnectionPoolMaxIdle(int maxIdleConnections, long keepAliveDuration) {
        // A non-positive count is ignored and the current pool is kept.
        if (maxIdleConnections <= 0) {
            return;
        }
        // newBuilder keeps the timeouts and interceptor and only swaps the pool; calls already
        // enqueued keep the client they were made with.
        mOkHttpClient = mOkHttpClient.newBuilder()
                .connectionPool(new ConnectionPool(maxIdleConnections, keepAliveDuration, TimeUnit.MINUTES))
                .build();
    }

    /**
     * Runs on the main thread: onError then onFinish. A null listener is skipped silently.
     */
    private void sendErrorCallback(final RsHttpError error, final IHttpListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(error);
                    listener.onFinish();
                }
            }
        });
    }

    /**
     * Same as sendErrorCallback but onSuccess then onFinish.
     */
    private void sendSuccessCallback(final RsNetworkResponse response, final IHttpListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSuccess(response);
                    listener.onFinish();
                }
            }
        });
    }

    /**
     * Error path for upload and down listeners; same ordering as sendErrorCallback.
     */
    private void sendDownUpErrorCallback(final RsHttpError error, final IHttpDownUploadListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(error);
                    listener.onFinish();
                }
            }
        });
    }

    /**
     * Success path for upload and down listeners; same ordering as sendSuccessCallback.
     */
    private void sendDownUpSuccessCallback(final RsNetworkResponse response, final IHttpDownUploadListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSuccess(response);
                    listener.onFinish();
                }
            }
        });
    }

    /**
     * getMethod selects the body: 0 sends GET with params in the query, 8 sends a JSON object, and
     * any other value sends a form POST.
     */
    @Override
    public void request(final HttpRequest request, final IHttpListener listener) {
        // URL errors are reported at once on the caller's thread, not posted. listener is
        // dereferenced here, so it must be non-null even though the posted callbacks tolerate
        // null.
        String hostUrl;
        try {
            hostUrl = getHostUrl(request.getUrl());
        } catch (RsHttpError error) {
            listener.onError(error);
            listener.onFinish();
            return;
        }
        if (TextUtils.isEmpty(hostUrl)) {
            listener.onError(new RsHttpError("Url is illegal."));
            listener.onFinish();
            return;
        }

        Request.Builder builder = new Request.Builder();
        String url = request.getUrl();

        if (request.getMethod() == 0) { // GET
            builder.url(splicUrl(url, request.getParams()));
        } else if (8 == request.getMethod()) { // POST JSON
            JSONObject jsonObject = new JSONObject();
            // Null or empty params give the body "{}". putOpt skips a key whose value is null.
            if (request.getParams() != null && request.getParams().size() > 0) {
                for (String key : request.getParams().keySet()) {
                    try {
                        jsonObject.putOpt(key, request.getParams().get(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // A caller-supplied media type string replaces the UTF-8 JSON default.
            MediaType mediaType = TextUtils.isEmpty(request.getMediaTypeStr())
                    ? MediaType.parse("application/json; charset=utf-8")
                    : MediaType.parse(request.getMediaTypeStr());
            RequestBody requestBody = RequestBody.create(mediaType, jsonObject.toString());
            builder.url(url)
                    .post(requestBody);
        } else {
            // Entries with null values are dropped; no params posts an empty form.
            FormBody.Builder bodyFormBuilder = new FormBody.Builder();
            if (request.getParams() != null && request.getParams().size() > 0) {
                for (String key : request.getParams().keySet()) {
                    String value = request.getParams().get(key);
                    if (value != null) {
                        bodyFormBuilder.add(key, value);
                    }
                }
            }
            FormBody body = bodyFormBuilder.build();
            builder.url(url)
                    .post(body);
        }

        // Multiple values for one header are joined into a single header with ';', e.g. ["a","b"]
        // becomes "a;b". Keys with a null or empty list are skipped. getHeaders must not return
        // null.
        Map<String, ArrayList<String>> headerMap = request.getHeaders();
        if (headerMap.size() > 0) {
            for (String key : headerMap.keySet()) {
                List<String> array = headerMap.get(key);
                if (array != null && array.size() != 0) {
                    // 按;对数据进行拼接
                    StringBuilder valueBuilder = new StringBuilder();
                    for (String value : array) {
                        valueBuilder.append(value);
                        valueBuilder.append(";");
                    }
                    // 最后；删除
                    builder.addHeader(key, valueBuilder.substring(0, valueBuilder.length() - 1));
                }
            }
        }

        // Anything under 2000 ms, including 0 or negative, falls back to TIMEOUT_MS: 1500 becomes
        // 10000, 3000 stays 3000. The same value is used for connect, read and write.
        long timeOutMs = request.getTimeOutMs();
        if (timeOutMs < 2000) {
            timeOutMs = TIMEOUT_MS;
        }
        OkHttpClient httpClient = mOkHttpClient.newBuilder()
                .connectTimeout(timeOutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeOutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeOutMs, TimeUnit.MILLISECONDS)
                .build();
        final Call call = httpClient.newCall(builder.build());
        final String tag = request.getTag();
        // Registered before enqueue so cancelByTag can reach it. Registering also cancels any
        // earlier call with the same tag.
        saveCallWithTag(tag, call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Removes only if this call is still the one mapped. A call cancelled by a newer
                // one with the same tag fails here and must not drop the newer entry.
                removeCallWithTag(tag, call);
                RsHttpError error = RsHttpExceptionHandle.handleException(e);
                error.setHttpRequest(request);
                sendErrorCallback(error, listener);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Removes whatever call the tag currently maps to, without the identity check.
                removeCallWithTag(tag);
                if (response.isSuccessful()) {
                    try {
                        // bytes() reads the whole body into memory and closes it. A read failure
                        // lands in the catch and is reported as an error.
                        RsNetworkResponse responseBean = new RsNetworkResponse(
                                response.code(),
                                response.body().bytes(),
                                response.headers().toMultimap());
                        responseBean.setHttpRequest(request);
                        sendSuccessCallback(responseBean, listener);
                    } catch (Exception e) {
                        RsHttpError error = RsHttpExceptionHandle.handleException(e);
                        error.setHttpRequest(request);
                        sendErrorCallback(error, listener);
                    }
                } else {
                    // Closing releases the connection, since the body is not read on this path.
                    response.close();
                    RsHttpError error = RsHttpExceptionHandle.handleException(response.message(), response.code());
                    error.setHttpRequest(request);
                    sendErrorCallback(error, listener);
                }
            }
        });
    }

    /**
     * Sends params and files as one multipart form POST, with the same URL checks and tag handling
     * as request.
     */
    @Override
    public void upload(final HttpRequest request, final IHttpDownUploadListener listener) {
        String hostUrl;
        try {
            hostUrl = getHostUrl(request.getUrl());
        } catch (RsHttpError error) {
            listener.onError(error);
            listener.onFinish();
            return;
        }
        if (TextUtils.isEmpty(hostUrl)) {
            listener.onError(new RsHttpError("Url is illegal."));
            listener.onFinish();
            return;
        }

        Request.Builder builder = new Request.Builder();
        final String url = request.getUrl();

        // FORM type gives multipart/form-data.
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        multipartBuilder.setType(MultipartBody.FORM);
        // 设置普通参数
        if (request.getParams() != null && request.getParams().size() > 0) {
            for (String key : request.getParams().keySet()) {
                String value = request.getParams().get(key);
                // Null-valued params are left out.
                if (value != null) {
                    multipartBuilder.addFormDataPart(key, value);
                }
            }
        }

        // 设置文件参数
        if (request.getFileList() != null && request.getFileList().size() > 0) {
            // Each file is its own octet-stream part: key is the field name and value the
            // filename.
            for (HttpRequest.FileParam fileParam : request.getFileList()) {
                RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), fileParam.file);
                multipartBuilder.addFormDataPart(fileParam.key, fileParam.value, body);
            }
        }

        // 添加header
        Map<String, ArrayList<String>> headerMap = request.getHeaders();
        if (headerMap.size() > 0) {
            for (String key : headerMap.keySet()) {
                List<String> array = headerMap.get(key);
                if (array != null && array.size() != 0) {
                    // 按;对数据进行拼接
                    StringBuilder valueBuilder = new StringBuilder();
                    for (String value : array) {
                        valueBuilder.append(value);
                        valueBuilder.append(";");
                    }
                    // 最后；删除
                    builder.addHeader(key, valueBuilder.substring(0, valueBuilder.length() - 1));
                }
            }
        }

        // Params are also appended to the URL by splicUrl, so each non-empty one is sent both as a
        // form part and in the query.
        builder.url(splicUrl(url, request.getParams()))
                .post(multipartBuilder.build()).build();

        long timeOutMs = request.getTimeOutMs();
        // The threshold is TIMEOUT_MS, not 2000: 5000 becomes 60000, while 20000 stays 20000.
        if (timeOutMs < TIMEOUT_MS) {
            timeOutMs = UP_DOWN_MINUTE_MS;
        }
        OkHttpClient httpClient = mOkHttpClient.newBuilder()
                .connectTimeout(timeOutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeOutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeOutMs, TimeUnit.MILLISECONDS)
                .build();
        final Call call = httpClient.newCall(builder.build());
        final String tag = request.getTag();
        saveCallWithTag(tag, call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Identity check, as in request, so a stale failure leaves a newer same-tag call
                // registered.
                removeCallWithTag(tag, call);
                RsHttpError error = RsHttpExceptionHandle.handleException(e);
                error.setHttpRequest(request);
                sendDownUpErrorCallback(error, listener);
            }

            @Override
            public void onResponse(Call call, Response response) {
                removeCallWithTag(tag);
                if (response.isSuccessful()) {
                    try {
                        // The server reply is buffered whole; upload progress is not reported
                        // here.
                        RsNetworkResponse responseBean = new RsNetworkResponse(
                                response.code(),
                                response.body().bytes(),
                                response.headers().toMultimap());
                        responseBean.setHttpRequest(request);
                        sendDownUpSuccessCallback(responseBean, listener);
                    } catch (Exception e) {
                        RsHttpError error = RsHttpExceptionHandle.handleException(e);
                        error.setHttpRequest(request);
                        sendDownUpErrorCallback(error, listener);
                    }
                } else {
                    response.close();
                    RsHttpError error = RsHttpExceptionHandle.handleException(response.message(), response.code());
                    error.setHttpRequest(request);
                    sendDownUpErrorCallback(error, listener);
                }
            }
        });
    }

    /**
     * Sends a GET to the URL without params and streams the body to savePath. The tag stays
     * registered until the disk write reports back.
     */
    @Override
    public void down(final HttpRequest request, final String savePath, final IHttpDownUploadListener listener) {
        String hostUrl;
        try {
            hostUrl = getHostUrl(request.getUrl());
        } catch (RsHttpError error) {
            listener.onError(error);
            listener.onFinish();
            return;
        }
        if (TextUtils.isEmpty(hostUrl)) {
            listener.onError(new RsHttpError("Url is illegal."));
            listener.onFinish();
            return;
        }

        // Checked synchronously, like the URL, before any network work.
        if (TextUtils.isEmpty(savePath)) {
            listener.onError(new RsHttpError("savePath is illegal."));
            listener.onFinish();
            return;
        }

        // No method is set, so Request.Builder sends GET.
        final String url = request.getUrl();
        Request.Builder builder = new Request.Builder()
                .url(url);

        // 添加header
        Map<String, ArrayList<String>> headerMap = request.getHeaders();
        if (headerMap.size() > 0) {
            for (String key : headerMap.keySet()) {
                List<String> array = headerMap.get(key);
                if (array != null && array.size() != 0) {
                    // 按;对数据进行拼接
                    StringBuilder valueBuilder = new StringBuilder();
                    for (String value : array) {
                        valueBuilder.append(value);
                        valueBuilder.append(";");
                    }
                    // 最后；删除
                    builder.addHeader(key, valueBuilder.substring(0, valueBuilder.length() - 1));
                }
            }
        }

        long timeOutMs = request.getTimeOutMs();
        // Same rule as upload: below 10000 ms the timeout becomes 60000 ms.
        if (timeOutMs < TIMEOUT_MS) {
            timeOutMs = UP_DOWN_MINUTE_MS;
        }
        OkHttpClient httpClient = mOkHttpClient.newBuilder()
                .connectTimeout(timeOutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeOutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeOutMs, TimeUnit.MILLISECONDS)
                .build();
        final Call call = httpClient.newCall(builder.build());
        final String tag = request.getTag();
        saveCallWithTag(tag, call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                removeCallWithTag(tag, call);
                RsHttpError error = RsHttpExceptionHandle.handleException(e);
                error.setHttpRequest(request);
                sendDownUpErrorCallback(error, listener);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // On failure the call is unregistered at once and the response closed. On success
                // it stays registered until the write below finishes.
                if (!response.isSuccessful()) {
                    response.close();
                    removeCallWithTag(tag);
                    RsHttpError error = RsHttpExceptionHandle.handleException(response.message(), response.code());
                    error.setHttpRequest(request);
                    sendDownUpErrorCallback(error, listener);
                    return;
                }

                // 保存路径为目录时，以URL最后一段作为文件名
                String localSavePath = savePath;
                File saveFile = new File(savePath);
                if (saveFile.isDirectory()) {
                    int idx = url.lastIndexOf("/");
                    String fileName = url.substring(idx + 1);
                    File file = new File(savePath, fileName);
                    localSavePath = file.getAbsolutePath();
                }

                // The write runs on the download executor, so onProgress reaches the outer
                // listener directly on that worker thread, not on the main thread. Success and
                // error are posted through the handler.
                mOkHttpFileDownloadClient.writeResponseBodyToDisk(response.body(), localSavePath, new IHttpDownUploadListener() {
                    @Override
                    public void onProgress(long total, long current, String localSavePath) {
                        listener.onProgress(total, current, localSavePath);
                    }

                    @Override
                    public void onSuccess(RsNetworkResponse res) {
                        removeCallWithTag(tag);
                        res.setHttpRequest(request);
                        sendDownUpSuccessCallback(res, listener);
                    }

                    @Override
                    public void onError(RsHttpError error) {
                        // Identity check, so a write failure does not unregister a newer call with
                        // the same tag.
                        removeCallWithTag(tag, call);
                        error.setHttpRequest(request);
                        sendDownUpErrorCallback(error, listener);
                    }

                    // Left empty because the posted success and error helpers already call the
                    // outer listener's onFinish.
                    @Override
                    public void onFinish() {
                    }
                });
            }
        });
    }

    /**
     * The cancelled call later reaches its onFailure, and its identity-checked removal is then a
     * no-op. The cast assumes String tags, matching how saveCallWithTag stores them.
     */
    @Override
    public void cancelByTag(Object tag) {
        Call call = mCallWithTagMap.get(tag);
        if (call != null) {
            call.cancel();
            removeCallWithTag((String) tag);
        }
    }

    /**
     * Cancels every queued and running call on the dispatcher that the per-call clients share. The
     * tag map is not cleared here.
     */
    @Override
    public void cancelAllRequest() {
        if (mOkHttpClient != null) {
            mOkHttpClient.dispatcher().cancelAll();
        }
    }

    /**
     * Calls with a null or empty tag are not tracked and cannot be cancelled by tag. The nested
     * cancelByTag re-enters this same lock, which Java monitors allow.
     */
    private void saveCallWithTag(String tag, Call call) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        synchronized (mCallWithTagMap) {
            // 取消老的
            cancelByTag(tag);
            // 放入新的
            mCallWithTagMap.put(tag, call);
        }
    }

    /**
     * Compares by identity so an old call's callback never removes a newer call registered under
     * the same tag.
     */
    private void removeCallWithTag(String tag, Call call) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        synchronized (mCallWithTagMap) {
            if (mCallWithTagMap.get(tag) == call) {
                mCallWithTagMap.remove(tag);
            }
        }
    }

    /**
     * Removes the entry regardless of which call it holds.
     */
    private void removeCallWithTag(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        synchronized (mCallWithTagMap) {
            mCallWithTagMap.remove(tag);
        }
    }

    private String getHostUrl(String url) throws RsHttpError {
        int pos = schemeDelimiterOffset(url, 0, url.length());
        if (-1 == pos) {
            throw new RsHttpError("Without an HTTP scheme");
        } else {
            if (url.regionMatches(true, 0, "https:", 0, 6)) {
                pos = 6;
            } else {
                if (!url.regionMatches(true, 0, "http:", 0, 5)) {
                    throw new RsHttpError("Not an HTTP scheme");
                }
                pos = 5;
            }
        }
        int rPos = pos + 2;
        boolean hasPath = false;
        // The scan starts three characters past the colon, skipping "//" and the first host
        // character.
        for (int i = rPos + 1; i < url.length(); i++) {
            if (url.charAt(i) == '/') {
                hasPath = true;
                pos = i;
                break;
            }
        }
        if (!hasPath) {
            pos = 0;
        }
        if (pos == 0 || pos > url.length()) {
            throw new RsHttpError("Url is illegal.");
        }
        return String.format("%s/", url.substring(0, pos));
    }

    private int schemeDelimiterOffset(String input, int pos, int limit) {
        if (limit - pos < 2) return -1;

        char char0 = input.charAt(pos);
        if ((char0 < 'a' || char0 > 'z') && (char0 < 'A' || char0 > 'Z')) {
            return -1; // Not a scheme start char.
        }

        for (int i = pos + 1; i < limit; i++) {
            char c = input.charAt(i);

            if ((c >= 'a' && c <= 'z')
                    || (c >= 'A' && c <= 'Z')
                    || (c >= '0' && c <= '9')
                    || c == '+'
                    || c == '-'
                    || c == '.') {
                continue; // Scheme character. Keep going.
            } else if (c == ':') {
                return i; // Scheme prefix!
            } else {
                return -1; // Scheme character was invalid.
            }
        }

        return -1; // No ':'; doesn't start with scheme.
    }

    private static String splicUrl(String url, Map<String, String> params) {
        if (params == null || params.size() == 0) {// 不拼请求参数了
            return url;
        }
        StringBuffer stringBuffer = new StringBuffer(url);
        if (stringBuffer.toString().contains("?")) {// 请求地址中已经包含问号
            stringBuffer.append("&");
        } else { //请求地址中无问号则加上
            stringBuffer.append("?");
        }

        try {
            for (String key : params.keySet()) {
                if (!TextUtils.isEmpty(params.get(key))) {
                    stringBuffer.append(URLEncoder.encode(key, "UTF-8")).append("=");
                    stringBuffer.append(URLEncoder.encode(params.get(key), "UTF-8"));
                    stringBuffer.append("&");
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String result = stringBuffer.toString();

        return result.substring(0, result.length() - 1);// 把最后一个&或?给去掉
    }
}
