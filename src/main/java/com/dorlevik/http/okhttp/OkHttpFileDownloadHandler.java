/*
 * Streams an OkHttp response body into a file on the calling thread and reports the outcome to a
 * listener on the main thread. writeResponseBodyToDisk copies the body in 4096-byte chunks through
 * a buffered file stream. After each chunk it posts a progress message when the body length is
 * known. At end of stream it posts success, and any exception posts failure. Every message goes to
 * ResponderHandler, which is bound to the main looper and calls back into handleMessage, so
 * listener callbacks run on the main thread in the order they were posted.
 */
package com.dorlevik.http.okhttp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorlevik.http.error.RsHttpError;
import com.dorlevik.http.impl.IHttpDownUploadListener;
import com.dorlevik.http.impl.RsNetworkResponse;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import okhttp3.ResponseBody;

/**
 * okHttp文件下载管理器
 */
public class OkHttpFileDownloadHandler {

    /**
     * Values for Message.what; each one fixes the layout of the Object[] carried in Message.obj.
     */
    private static final int SUCCESS_MESSAGE = 0;
    private static final int FAILURE_MESSAGE = 1;
    private static final int PROGRESS_MESSAGE = 2;

    private IHttpDownUploadListener mListener;
    private Handler mHandler;

    OkHttpFileDownloadHandler(IHttpDownUploadListener listener) {
        mListener = listener;

        // Binding to the main looper makes listener callbacks run on the UI thread whichever
        // thread calls writeResponseBodyToDisk.
        mHandler = new ResponderHandler(OkHttpFileDownloadHandler.this, Looper.getMainLooper());
    }

    /**
     * Payloads are {response} for success, {throwable} for failure and {current, total, percentage
     * text} for progress; success and failure both end with onFinish, progress does not.
     */
    private void handleMessage(Message msg) {
        Object[] response;
        switch (msg.what) {
            case SUCCESS_MESSAGE:
                response = (Object[]) msg.obj;
                mListener.onSuccess((RsNetworkResponse) response[0]);
                mListener.onFinish();
                break;
            case FAILURE_MESSAGE:
                response = (Object[]) msg.obj;
                mListener.onError(new RsHttpError((Throwable) response[0]));
                mListener.onFinish();
                break;
            case PROGRESS_MESSAGE:
                response = (Object[]) msg.obj;
                mListener.onProgress((Long) response[0], (Long) response[1], (String) response[2]);
                break;
        }
    }

    /**
     * Writes the data from a {@link ResponseBody} to a file
     */
    public void writeResponseBodyToDisk(ResponseBody body, String filePath) {
        File outfile = new File(filePath);
        InputStream is = null;
        OutputStream out = null;
        try {
            byte data[] = new byte[4096];
            int count;
            long current;
            // contentLength is -1 when the length is unknown; the copy still runs but no progress
            // messages are sent.
            long fileTotalLength = body.contentLength();
            current = 0;
            is = body.byteStream();
            out = new BufferedOutputStream(new FileOutputStream(outfile));

            while (true) {
                count = is.read(data);
                // finishes only at the end of the stream while the thread is not interrupted
                if (count == -1 && !Thread.currentThread().isInterrupted()) {
                    out.flush();

                    // The success response carries the path string encoded with the platform
                    // default charset, not the downloaded content.
                    byte[] fileBytes = filePath.getBytes();
                    sendSuccessMessage(new RsNetworkResponse(fileBytes));
                    break;
                }
                out.write(data, 0, count);
                if (fileTotalLength > 0) {
                    current += count;
                    // Example: after 2048 of 4096 bytes the text is "50.00%", with the decimal
                    // separator of the default locale.
                    sendProgressMessage(current, fileTotalLength, String.format(Locale.getDefault(), "%.2f%%", (current * 1.0 / fileTotalLength * 100)));
                }
            }

        } catch (Exception e) {
            // Errors opening the file, reading the body or writing all reach the listener as one
            // failure message.
            sendFailureMessage(e);
        } finally {
            // Each stream is closed in its own try so a failing close does not skip the other;
            // close errors are only printed.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Methods which emulate android's Handler and Message methods
    private void sendProgressMessage(long current, long total, String progress) {
        sendMessage(obtainMessage(PROGRESS_MESSAGE, new Object[]{current, total, progress}));
    }

    private void sendSuccessMessage(RsNetworkResponse response) {
        sendMessage(obtainMessage(SUCCESS_MESSAGE, new Object[]{response}));
    }

    private void sendFailureMessage(Throwable t) {
        sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[]{t}));
    }

    /**
     * While the calling thread is interrupted every message is dropped, so the listener then gets
     * no further progress, success, failure or onFinish.
     */
    private void sendMessage(Message msg) {
        if (!Thread.currentThread().isInterrupted()) {
            mHandler.sendMessage(msg);
        }
    }

    private Message obtainMessage(int responseMessage, Object response) {
        // Message.obtain takes a message from the pool and sets mHandler as its target.
        return Message.obtain(mHandler, responseMessage, response);
    }

    /**
     * Static nested class with an explicit reference, so the handler forwards every message to
     * handleMessage without an implicit outer reference.
     */
    private static class ResponderHandler extends Handler {

        private final OkHttpFileDownloadHandler mResponder;

        ResponderHandler(OkHttpFileDownloadHandler mResponder, Looper looper) {
            super(looper);
            this.mResponder = mResponder;
        }

        @Override
        public void handleMessage(Message msg) {
            mResponder.handleMessage(msg);
        }
    }
}
