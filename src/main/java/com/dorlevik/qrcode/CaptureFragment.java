/*
 * Runs a camera QR scan inside a fragment whose views are built in code. onResume makes a fresh
 * single-thread decode executor and opens the camera once the surface exists, either at once or
 * from surfaceCreated; onPause drops pending main-thread posts, releases the camera and shuts the
 * executor down. Frames are pulled one at a time: requestFrame sets a one-shot preview callback,
 * onPreviewFrame hands the bytes to the executor, and the result returns to onFrameDecoded on the
 * main thread, which asks for the next frame on a miss. Camera permission is requested until
 * refused, and both refusal and camera errors reach onDecodeFailed.
 */
package com.dorlevik.qrcode;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dorlevik.log.RsLog;
import com.dorlevik.qrcode.utils.QRCodeConfig;
import com.dorlevik.qrcode.utils.QRCodeUtils;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Camera scanning screen: a preview of the back camera, a finder frame and (argument
 * {@link QRCodeConfig#QR_BOTTOM_FUNC}, default true) a bottom bar with a gallery button. Preview
 * frames are decoded one at a time on a worker thread until a code is found; the text goes to
 * {@link QRCodeUtils.QRCodeDecodeCallback#onDecodeSuccess}. With {@link QRCodeConfig#QR_IS_REPEATED}
 * scanning goes on after a hit, {@link QRCodeConfig#QR_SCAN_INTERVAL} (ms, long) later.
 */
public class CaptureFragment extends Fragment implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Request code that onRequestPermissionsResult matches to recognise the answer to its own
     * camera request.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 0x61;
    /**
     * Default pause in ms before scanning resumes after a hit in repeated mode.
     */
    private static final long DEFAULT_SCAN_INTERVAL = 1000;

    private QRCodeUtils.QRCodeDecodeCallback mDecodeCallback;
    private QRCodeUtils.CaptureEventCallback mCaptureEventCallback;

    /**
     * Main-thread handler for frame requests and decoded results; onPause clears all its pending
     * posts.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private SurfaceView mSurfaceView;
    /**
     * True between surfaceCreated and surfaceDestroyed; decides whether onResume opens the camera
     * at once or waits for the surface callback.
     */
    private boolean mHasSurface = false;
    private Camera mCamera;
    private ExecutorService mDecodeExecutor;
    private boolean mRepeated = false;
    private long mScanInterval = DEFAULT_SCAN_INTERVAL;
    /**
     * Set once the user refuses the camera; stops openCamera from asking again while this instance
     * lives.
     */
    private boolean mPermissionDenied = false;

    public void setQRCodeDecodeCallback(QRCodeUtils.QRCodeDecodeCallback callback) {
        mDecodeCallback = callback;
    }

    public void setCaptureEventCallback(QRCodeUtils.CaptureEventCallback callback) {
        mCaptureEventCallback = callback;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Without arguments the bottom bar shows; with arguments it shows unless QR_BOTTOM_FUNC is
        // false.
        boolean showBottom = null == args || args.getBoolean(QRCodeConfig.QR_BOTTOM_FUNC, true);
        if (null != args) {
            mRepeated = args.getBoolean(QRCodeConfig.QR_IS_REPEATED, false);
            // Read with getLong, so the interval must be stored as a long; a value of another type
            // falls back to the default.
            mScanInterval = args.getLong(QRCodeConfig.QR_SCAN_INTERVAL, DEFAULT_SCAN_INTERVAL);
        }
        // Converts dp to px for the frame stroke and the 56 dp bottom bar; density 3 gives a 6 px
        // stroke and a 168 px bar.
        float density = getResources().getDisplayMetrics().density;

        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setBackgroundColor(Color.BLACK);
        mSurfaceView = new SurfaceView(inflater.getContext());
        root.addView(mSurfaceView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Finder frame: a square of 60% of the shorter screen side, in the middle.
        int side = (int) (Math.min(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels) * 0.6f);
        // Transparent fill with a green outline, so the preview shows through the finder.
        View finder = new View(inflater.getContext());
        GradientDrawable frame = new GradientDrawable();
        frame.setStroke((int) (2 * density), Color.GREEN);
        frame.setColor(Color.TRANSPARENT);
        finder.setBackground(frame);
        // Centred square; a 1080x1920 screen gives side 648 px.
        root.addView(finder, new FrameLayout.LayoutParams(side, side, Gravity.CENTER));

        if (showBottom) {
            TextView galleryTv = new TextView(inflater.getContext());
            galleryTv.setText("相册");
            galleryTv.setTextColor(Color.WHITE);
            galleryTv.setGravity(Gravity.CENTER);
            // Semi-transparent black keeps the label readable over the preview.
            galleryTv.setBackgroundColor(0x99000000);
            galleryTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mCaptureEventCallback) {
                        mCaptureEventCallback.onGallerySelection();
                    }
                }
            });
            root.addView(galleryTv, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) (56 * density), Gravity.BOTTOM));
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new executor on each resume, because onPause shut the previous one down and it can
        // take no more tasks.
        mDecodeExecutor = Executors.newSingleThreadExecutor();
        SurfaceHolder holder = mSurfaceView.getHolder();
        // A surface that outlived the pause can be used now; otherwise surfaceCreated opens the
        // camera when it arrives.
        if (mHasSurface) {
            openCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    public void onPause() {
        // Pending frame requests and result deliveries go first, so none run against a released
        // camera.
        mHandler.removeCallbacksAndMessages(null);
        closeCamera();
        if (null != mDecodeExecutor) {
            // A decode already running may still post its result; onFrameDecoded drops it because
            // mCamera is then null.
            mDecodeExecutor.shutdownNow();
            mDecodeExecutor = null;
        }
        // The callback is only registered while waiting for a surface; removing it here keeps the
        // next onResume from adding it twice.
        if (!mHasSurface) {
            mSurfaceView.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        // Opens only on the first creation; openCamera also returns early while a camera is held.
        if (!mHasSurface) {
            mHasSurface = true;
            openCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        // Only clears the flag; the camera itself is released in onPause.
        mHasSurface = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Answers to other request codes are left alone.
        if (REQUEST_CAMERA_PERMISSION != requestCode) {
            return;
        }
        if (grantResults.length > 0 && PackageManager.PERMISSION_GRANTED == grantResults[0]) {
            // Opens only with a ready surface and a resumed fragment; otherwise the next onResume
            // or surfaceCreated opens it, now with permission.
            if (mHasSurface && isResumed()) {
                openCamera(mSurfaceView.getHolder());
            }
        } else {
            // The refusal is recorded before reporting, so later resumes don't ask again.
            mPermissionDenied = true;
            notifyFailed();
        }
    }

    private void openCamera(SurfaceHolder holder) {
        // Already open: a repeated call from onResume, surfaceCreated or the permission result
        // does nothing.
        if (null != mCamera) {
            return;
        }
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // The answer comes back to onRequestPermissionsResult, which retries the open on a
            // grant.
            if (!mPermissionDenied) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            }
            return;
        }
        try {
            // Camera.open() opens the first back-facing camera and returns null when the device
            // has none.
            mCamera = Camera.open();
            if (null == mCamera) {
                throw new IllegalStateException("no back camera");
            }
            // frameBitmap turns the snapshot by the same angle, so the reported image matches the
            // preview.
            mCamera.setDisplayOrientation(QRCodeConfig.DISPLAY_ORIENTATION);
            Camera.Parameters parameters = mCamera.getParameters();
            // Continuous focus is set only where supported, since setParameters throws for an
            // unsupported mode.
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(parameters);
            }
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
            // First frame right away; each later frame is asked for only after the previous one
            // has been decoded.
            requestFrame(0);
        } catch (Exception e) {
            RsLog.w("CaptureFragment: camera unavailable.", e);
            // Releases a camera that opened but failed afterwards, so a later attempt starts
            // fresh.
            closeCamera();
            notifyFailed();
        }
    }

    private void closeCamera() {
        if (null != mCamera) {
            // Clears any pending one-shot callback before stopping the preview and releasing.
            mCamera.setOneShotPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            // Null marks the camera closed; requestFrame, onFrameDecoded and openCamera all test
            // it.
            mCamera = null;
        }
    }

    /**
     * A one-shot callback delivers one frame per request, so decodes never queue up on the
     * executor.
     */
    private void requestFrame(long delay) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The camera may have closed during the delay.
                if (null != mCamera) {
                    mCamera.setOneShotPreviewCallback(CaptureFragment.this);
                }
            }
        }, delay);
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        final ExecutorService executor = mDecodeExecutor;
        // Frames that arrive after onPause find no executor or a shut-down one and are dropped.
        if (null == data || null == executor || executor.isShutdown()) {
            return;
        }
        // Preview frames are NV21 by default, whose first width*height bytes are the grey plane
        // this source reads.
        Camera.Size size = camera.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Whole frame, not cropped to the finder, and not mirrored.
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                        0, 0, width, height, false);
                // tryHarder is off to keep each frame quick; a miss just asks for another frame.
                final Result result = QRCodeUtils.decode(source, false);
                // The snapshot is built only on a hit, still on the worker thread.
                final Bitmap bitmap = null == result ? null : frameBitmap(source);
                // Back to the main thread, where the camera and the callbacks are used.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onFrameDecoded(result, bitmap);
                    }
                });
            }
        });
    }

    private void onFrameDecoded(Result result, Bitmap bitmap) {
        // A result arriving after the camera closed or the fragment paused is dropped, and no
        // frame is requested.
        if (null == mCamera || !isResumed()) {
            return;
        }
        if (null == result) {
            // Miss: ask for the next frame at once.
            requestFrame(0);
            return;
        }
        if (null != mDecodeCallback) {
            mDecodeCallback.onDecodeSuccess(bitmap, result.getText());
        }
        // Without repeat mode no frame is requested, so scanning stops after the first hit until
        // the camera is reopened on a later resume.
        if (mRepeated) {
            requestFrame(mScanInterval);
        }
    }

    /**
     * A grey half-size copy of the frame, turned like the preview.
     */
    private static Bitmap frameBitmap(PlanarYUVLuminanceSource source) {
        // renderThumbnail gives grey ARGB pixels at half width and height, so a 1280x720 frame
        // yields 640x360.
        int[] pixels = source.renderThumbnail();
        int w = source.getThumbnailWidth();
        int h = source.getThumbnailHeight();
        Bitmap bitmap = Bitmap.createBitmap(pixels, 0, w, w, h, Bitmap.Config.ARGB_8888);
        Matrix matrix = new Matrix();
        // Same angle as the preview; at 90 degrees a 640x360 thumbnail becomes 360x640.
        matrix.postRotate(QRCodeConfig.DISPLAY_ORIENTATION);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }

    /**
     * Reports camera failure or permission refusal to the decode callback, if one is set.
     */
    private void notifyFailed() {
        if (null != mDecodeCallback) {
            mDecodeCallback.onDecodeFailed();
        }
    }
}
