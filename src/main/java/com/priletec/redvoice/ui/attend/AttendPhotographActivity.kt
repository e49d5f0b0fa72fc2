/*
 * An attendance check-in camera screen built on the legacy android.hardware.Camera API. It shows a
 * live preview on a SurfaceView under an overlay that holds the address passed in the intent and a
 * ticking name-and-time label. A capture is decoded, rotated and shown in an ImageView. Confirming
 * snapshots the whole root layout, saves it as a JPEG in the background, uploads it, and returns
 * the FileUploadBean with RESULT_OK. If the camera cannot be opened or configured, the screen
 * falls back to the system camera app (request 17). A one-second main-thread runnable drives the
 * clock label, the confirm countdown, periodic autofocus and a 25-second location timeout.
 */
package com.priletec.redvoice.ui.attend

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapRegionDecoder
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.Rect
import android.hardware.Camera
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.RelativeSizeSpan
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.priletec.redvoice.R
import com.priletec.redvoice.module.fileupload.FileUploadBean
import com.priletec.redvoice.module.fileupload.FileUploadHelper
import com.priletec.redvoice.module.i18n.I18nUtils
import com.priletec.redvoice.ui.base.RTTitleBarBaseActivity
import com.priletec.redvoice.utils.AppConfigClient
import com.priletec.redvoice.utils.IntentHelper
import com.priletec.redvoice.utils.TimeUtils
import com.priletec.rsbaselib.utils.EXTRA
import com.priletec.rsbaselib.utils.ImageUtils
import com.priletec.rsbaselib.view.dialog.IDialogClickListener
import com.priletec.rsbaselib.view.dialog.NotifyDialog
import com.dorlevik.log.RsLog
import com.dorlevik.rssdk.module.asynctask.AsyncTaskCallableImp
import com.dorlevik.rssdk.module.asynctask.AsyncTaskUtils
import com.dorlevik.rssdk.utils.FilePathUtils
import com.dorlevik.rssdk.utils.SpannableUtils
import com.umeng.analytics.MobclickAgent

import java.io.ByteArrayInputStream
import java.io.File
import java.io.InputStream
import java.io.Serializable
import java.util.Collections

class AttendPhotographActivity : RTTitleBarBaseActivity(), SurfaceHolder.Callback, View.OnClickListener {
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; initCamera attaches the preview
     * display and configures the camera only while this is true.
     */
    private var isHasSurface = false
    /**
     * True from the start of uploadPic until the upload fails; while set, the countdown stops and
     * the location-timeout dialog is suppressed. Only the failure path resets it.
     */
    private var isUploadingPhoto = false
    private var mCamera: Camera? = null
    /**
     * The photo shown for confirmation, set by takePhoto or onActivityResult;
     * comfirmPhotoAndUpload treats null or recycled as nothing to confirm.
     */
    private var mDkBitmap: Bitmap? = null
    /**
     * Target file for the system-camera fallback. Once non-empty, initCamera returns early and the
     * shutter button relaunches the system camera on this same file. It survives recreation
     * through the saved instance state.
     */
    private var mImageFromCamera: String? = null
    private var mLocationNotifyDialog: NotifyDialog? = null
    /**
     * Seconds added to the elapsed time in locationIsEffective; at 0 the timeout fires once more
     * than 25 s have passed since construction.
     */
    private var mLocationRefreshTime = 0
    /**
     * Recorded by surfaceChanged; while either dimension is still 0, initCamera leaves
     * configuration to surfaceChanged.
     */
    private var mSurfaceViewHeight = 0
    private var mSurfaceViewWidth = 0
    private var surfaceHolder: SurfaceHolder? = null
    /**
     * Index of the first camera whose facing matches mCameraFacingType; -1 makes initCamera call
     * Camera.open() without an index.
     */
    private var mCameraId = -1
    private var mCameraFacingType = Camera.CameraInfo.CAMERA_FACING_FRONT
    /**
     * True whenever no preview is running (before start, during and after capture, after release);
     * the countdown runnable refocuses only while it is false.
     */
    private var isStopPreview = true
    /**
     * Construction time in whole seconds since the epoch, assigned by the init block at the end of
     * the class.
     */
    private val mCreatedTimestamp: Long
    /**
     * Main-looper handler that re-posts mCountdownRunnable every second; onDestroy nulls it so the
     * runnable stops re-posting itself.
     */
    private var mHandler: Handler? = Handler(Looper.getMainLooper())
    /**
     * Seconds left before an unconfirmed photo is discarded; every new capture resets it to 10.
     */
    private var mPhotoConfirmCountDown = 10
    /**
     * Tick counter for refocusing. From 3 it counts 2, 1, 0; at 0 it resets to 3, calls autoFocus
     * and drops to 2, so focus runs on the 4th tick and then every 3rd tick.
     */
    private var mAutoFocus = 3
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.attend_photograph_activity)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.colorPrimaryDark)
        }
        // Address text to print on the photo overlay, read from the EXTRA.DATA extra.
        val dkAddress = intent.getStringExtra(EXTRA.DATA)
        val dkAddressTv = findViewById<TextView>(R.id.attendPhotographAddTv)
        dkAddressTv.setText(dkAddress)
        val surfaceView = findViewById<SurfaceView>(R.id.attendPhotographSurfaceView)
        surfaceHolder = surfaceView.holder
        surfaceHolder!!.addCallback(this)
        val dk_btn = findViewById<Button>(R.id.attendPhotographDkBtn)
        dk_btn.setOnClickListener(this)
        val cameraType = findViewById<ImageView>(R.id.attendPhotographCameraChangeImg)
        cameraType.setOnClickListener(this)
        findViewById<TextView>(R.id.attendPhotographCancelTv).setOnClickListener(this)
        findViewById<TextView>(R.id.attendPhotographConfirmTv).setOnClickListener(this)
        // Request code 1002 is matched in resultForRequestPermissions, which opens the camera once
        // permission is granted.
        requestPermission(arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), 1002)
        // Restored before initCameraId runs, so the camera id is looked up for the restored facing
        // and not the default front one.
        if (savedInstanceState != null) {
            mCameraFacingType = savedInstanceState.getInt("cameraType")
            mImageFromCamera = savedInstanceState.getString("imageFromCamera")
        }
        initCameraId()
    }

    /**
     * Scans every camera and keeps the first index whose facing matches mCameraFacingType. If none
     * matches, mCameraId keeps its previous value, which is -1 on first use.
     */
    private fun initCameraId() {
        val cameraCount = Camera.getNumberOfCameras()
        val cameraInfo = Camera.CameraInfo()
        for (cameraIndex in 0 until cameraCount) {
            Camera.getCameraInfo(cameraIndex, cameraInfo)
            if (mCameraFacingType == cameraInfo.facing) {
                mCameraId = cameraIndex
                break
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keeps the chosen facing and any fallback file path across recreation; onCreate reads
        // both back under the same keys.
        outState.putInt("cameraType", mCameraFacingType)
        outState.putString("imageFromCamera", mImageFromCamera)
    }

    override fun onClick(view: View) {
        // Each branch compares the clicked id with a freshly looked-up view of that id.
        if (view.id == findViewById<Button>(R.id.attendPhotographDkBtn).id) {
            // In fallback mode the shutter reopens the system camera on the same file instead of
            // using the in-app preview.
            if (!(mImageFromCamera == null || mImageFromCamera!!.isEmpty())) {
                IntentHelper.launchSysCamera(this,
                        File(mImageFromCamera), 17)
                return
            }
            if (!hasPermission(arrayOf(Manifest.permission.CAMERA))) {
                showManualPermissionDialog(R.string.rs_camera_permisssion_txt)
                return
            }
            // takePicture completes asynchronously, so the bottom bar switches to review mode
            // before the photo is ready.
            takePhoto()
            updateBottomViewByTakePhoto(true)
        } else if (view.id == findViewById<TextView>(R.id.attendPhotographCancelTv).id) {
            // The camera was released after capture, so cancelling reopens it and restarts the
            // preview before restoring capture mode. The bottom layout is made visible again
            // because comfirmPhotoAndUpload hides it.
            initCamera()
            updateBottomViewByTakePhoto(false)
            findViewById<ImageView>(R.id.attendPhotographPhotoImg).visibility = View.GONE
            findViewById<SurfaceView>(R.id.attendPhotographSurfaceView).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.attendPhotographButtomLayout).visibility = View.VISIBLE
        } else if (view.id == findViewById<TextView>(R.id.attendPhotographConfirmTv).id) {
            comfirmPhotoAndUpload()
        } else if (view.id == findViewById<ImageView>(R.id.attendPhotographCameraChangeImg).id) {
            // The open camera must be released before another can be opened, and the id must be
            // looked up again for the new facing before initCamera reopens it.
            releaseCamera()
            mCameraFacingType = if (Camera.CameraInfo.CAMERA_FACING_FRONT == mCameraFacingType) Camera.CameraInfo.CAMERA_FACING_BACK
            else Camera.CameraInfo.CAMERA_FACING_FRONT
            initCameraId()
            initCamera()
        }
    }

    private fun updateBottomViewByTakePhoto(isTakePhoto: Boolean) {
        // True means review mode: the shutter and switch icons are hidden, cancel and confirm are
        // shown, and the confirm label shows the countdown. mCountdownRunnable tells the two modes
        // apart by the shutter button's visibility.
        if (isTakePhoto) {
            (findViewById<TextView>(R.id.attendPhotographConfirmTv)).text = I18nUtils.getString(R.string.default_confirm_selection_txt, mPhotoConfirmCountDown)
            (findViewById<Button>(R.id.attendPhotographDkBtn)).visibility = View.GONE
            (findViewById<ImageView>(R.id.attendPhotographCameraChangeImg)).visibility = View.GONE
            (findViewById<TextView>(R.id.attendPhotographCancelTv)).visibility = View.VISIBLE
            (findViewById<TextView>(R.id.attendPhotographConfirmTv)).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.attendPhotographButtomLayout).setBackgroundColor(resources.getColor(R.color.rs_white))
        } else {
            (findViewById<Button>(R.id.attendPhotographDkBtn)).visibility = View.VISIBLE
            (findViewById<ImageView>(R.id.attendPhotographCameraChangeImg)).visibility = View.VISIBLE
            (findViewById<TextView>(R.id.attendPhotographCancelTv)).visibility = View.GONE
            (findViewById<TextView>(R.id.attendPhotographConfirmTv)).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.attendPhotographButtomLayout).setBackgroundColor(resources.getColor(R.color.rs_transparent))
        }
    }

    private fun initCamera() {
        RsLog.d("initCamera.")
        // A fallback file path means the system camera owns capture, so the in-app camera is never
        // opened.
        if (!mImageFromCamera.isNullOrEmpty()) {
            RsLog.d("mImageFromCamera = $mImageFromCamera")
            return
        }
        if (mCamera == null) {
            mCamera = try {
                // -1 means no camera matched the wanted facing. Camera.open() with no index opens
                // the first back-facing camera and returns null if there is none, which the null
                // check below covers.
                if (-1 == mCameraId) {
                    RsLog.d("无前置摄像头.")
                    Camera.open()
                } else {
                    Camera.open(mCameraId)
                }
            } catch (e: Exception) {
                // Any open failure is reported to analytics. A timestamped JPEG in the image
                // directory then becomes the fallback target, so later calls return early and
                // result 17 loads that file.
                MobclickAgent.reportError(this, e)
                val file = File(FilePathUtils.getImageDir(this),
                        System.currentTimeMillis().toString() + ".jpg")
                mImageFromCamera = file.absolutePath
                IntentHelper.launchSysCamera(this, file, 17)
                return
            }
            // Without a surface yet, surfaceCreated attaches the display once it exists.
            if (isHasSurface && mCamera != null) {
                mCamera!!.setPreviewDisplay(surfaceHolder)
            }
        }
        RsLog.d("isHasSurface = $isHasSurface")
        // Configuration needs the surface size; before the first surfaceChanged, that callback
        // configures the camera instead.
        if (isHasSurface && mSurfaceViewWidth > 0 && mSurfaceViewHeight > 0) {
            initFromCameraParameters(mCameraId, mSurfaceViewWidth, mSurfaceViewHeight)
        }
    }

    private fun initFromCameraParameters(cameraId: Int, width: Int, height: Int) {
        RsLog.d("cameraId = $cameraId, mCameraId = $mCameraId")
        val camera = mCamera
        if (camera == null) {
            RsLog.d("null == mCamera.")
            return
        }

        // stopPreview 可能抛出异常
        try {
            camera.stopPreview()// 停掉相机预览
        } catch (e: Exception) {
            RsLog.w("stopPreview is error.")
            MobclickAgent.reportError(this, "stopPreview is error. " + e.toString())
        }
        try {
            // Any exception from here on is treated as an unusable camera: the camera is released
            // and the system camera takes over.
            val parameters = mCamera!!.parameters
            val cameraInfo = Camera.CameraInfo()
            if (-1 == cameraId) {
                // Camera.open() gave the first back camera, index 0 when there is no front one.
                // takePhoto turns the picture by mCameraFacingType, so it follows that camera.
                Camera.getCameraInfo(0, cameraInfo)
                mCameraFacingType = cameraInfo.facing
            } else {
                Camera.getCameraInfo(cameraId, cameraInfo)
            }
            val displayOrientationDegrees: Int
            val matrixRotationDegrees: Int
            val wm = windowManager
            val disphlay = wm.defaultDisplay
            // Display rotation in degrees, plus its opposite, which is passed to setRotation for
            // the captured picture. For example, ROTATION_90 gives 90 and 270, and ROTATION_270
            // gives 270 and 90.
            when (disphlay.rotation) {
                Surface.ROTATION_0 -> {
                    displayOrientationDegrees = 0
                    matrixRotationDegrees = 0
                }
                Surface.ROTATION_90 -> {
                    displayOrientationDegrees = 90
                    matrixRotationDegrees = 270
                }
                Surface.ROTATION_180 -> {
                    displayOrientationDegrees = 180
                    matrixRotationDegrees = 180
                }
                Surface.ROTATION_270 -> {
                    displayOrientationDegrees = 270
                    matrixRotationDegrees = 90
                }
                else -> {
                    displayOrientationDegrees = 0
                    matrixRotationDegrees = 0
                }
            }
            RsLog.d("degrees = $displayOrientationDegrees")
            parameters.setRotation(matrixRotationDegrees)
            RsLog.d("width = " + width + ", height = " + height + ", ratio=" + width / height.toDouble())
            // True for display rotation 0 or 180; each camera size then has its width and height
            // swapped before it is compared with the surface dimensions.
            val isOrientation = matrixRotationDegrees == 180 || matrixRotationDegrees == 0

            // 根据长宽比和屏幕尺寸获取最佳预览尺寸大小
            val sizes = parameters.supportedPreviewSizes
            // If no supported size list is available, the camera's current preview size is kept.
            var previewPoint = findBestPreviewSizeValue(sizes, width, height, isOrientation)
            if (previewPoint == null) {
                val size = parameters.previewSize
                previewPoint = Point(size.width, size.height)
            }
            RsLog.d("previewPoint.x=" + previewPoint.x + ", previewPoint.y=" + previewPoint.y)
            parameters.setPreviewSize(previewPoint.x, previewPoint.y)
            val pictureSizes = parameters.supportedPictureSizes
            // Picture size is matched against the same surface target as the preview, so the
            // captured frame has about the same aspect ratio as what was shown.
            var picturePoint = findBestPreviewSizeValue(pictureSizes, width, height, isOrientation)
            if (picturePoint == null) {
                val size = parameters.pictureSize
                picturePoint = Point(size.width, size.height)
            }
            RsLog.d("picturePoint.x=" + picturePoint.x + ", picturePoint.y=" + picturePoint.y)
            parameters.setPictureSize(picturePoint.x, picturePoint.y)
            val focusModes = parameters.supportedFocusModes
            // Auto focus is set only when supported; the autoFocus calls below and in the
            // countdown depend on it.
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
            }
            mCamera!!.parameters = parameters

            //cameraInfo.orientation :当相机传感器与手机自然方向不一致时相应的旋转角度，一般是90度
            //degrees :是与手机自然方向相比转过的角度。
            //整个作用就是：让屏幕的显示的图像与相机传感器的图像是一样 一样的
            val result: Int
            // Worked values at display rotation 0: a front sensor with orientation 270 gives (360
            // - 270 % 360) % 360 = 90, and a back sensor with orientation 90 gives (90 - 0 + 360)
            // % 360 = 90.
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = (360 - (cameraInfo.orientation + displayOrientationDegrees) % 360) % 360 // compensate the mirror
            } else { // back-facing
                result = (cameraInfo.orientation - displayOrientationDegrees + 360) % 360
            }
            RsLog.d("result = $result")
            mCamera!!.setDisplayOrientation(result)
            mCamera!!.startPreview()
            // Cleared only after startPreview succeeds, so the countdown never refocuses a stopped
            // camera.
            isStopPreview = false
            mCamera!!.autoFocus(null)
        } catch (e: Exception) {
            // The camera is released first so that a failed camera is not left open while the
            // system camera runs.
            MobclickAgent.reportError(this, e)
            releaseCamera()
            val file = File(FilePathUtils.getImageDir(this),
                    System.currentTimeMillis().toString() + ".jpg")
            mImageFromCamera = file.absolutePath
            IntentHelper.launchSysCamera(this, file, 17)
        }
    }

    override fun resultForRequestPermissions(requestCode: Int, hasPermission: Boolean) {
        super.resultForRequestPermissions(requestCode, hasPermission)
        // 1002 matches the request in onCreate; denial shows a dialog asking for the permission to
        // be granted by hand.
        if (1002 == requestCode) {
            if (hasPermission) {
                initCamera()
            } else {
                showManualPermissionDialog(R.string.rs_camera_permisssion_txt)
            }
        }
    }

    override fun onResume() {
        RsLog.d("[onResume]")
        super.onResume()
        // The camera is reopened on every resume because onPause always releases it.
        if (hasPermission(arrayOf(Manifest.permission.CAMERA))) {
            initCamera()
        }
        // Checked at once so that returning after the 25 s window shows the dialog without waiting
        // for a countdown tick.
        locationIsEffective()
    }

    override fun onPause() {
        RsLog.d("[onPause]")
        super.onPause()
        val cancelTv = findViewById<TextView>(R.id.attendPhotographCancelTv)
        // A photo awaiting confirmation is discarded on pause. That cancel calls initCamera, and
        // the release just below closes the camera again.
        if (cancelTv.visibility == View.VISIBLE) {
            onClick(cancelTv)
        }
        releaseCamera()
    }

    /**
     * 释放相机资源
     */
    private fun releaseCamera() {
        // No-op when no camera is open; otherwise it stops the preview, marks it stopped, and
        // releases and clears the camera so the next initCamera opens a fresh one.
        if (mCamera != null) {
            mCamera!!.stopPreview()
            isStopPreview = true
            mCamera!!.release()
            mCamera = null
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        RsLog.d("[surfaceCreated]")
        // The flag lets initCamera attach and configure the preview once the camera opens; if it
        // is already open, the display is attached here.
        isHasSurface = true
        if (mCamera != null) {
            mCamera!!.setPreviewDisplay(surfaceHolder)
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        RsLog.d("[surfaceChanged] width = " + width + ", height = " + height)
        // The size is stored for initCamera's later configuration and used right away to
        // reconfigure an open camera.
        mSurfaceViewWidth = width
        mSurfaceViewHeight = height
        if (mCamera != null) {
            initFromCameraParameters(mCameraId, width, height)
        }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        RsLog.d("[surfaceDestroyed]")
        // Only the flag changes; the camera itself is released in onPause.
        isHasSurface = false
    }

    /**
     * 拍照上传
     */
    private fun comfirmPhotoAndUpload() {
        // Without a usable photo, confirm acts as cancel and returns to the live preview.
        if (mDkBitmap == null) {
            val cancelTv = findViewById<TextView>(R.id.attendPhotographCancelTv)
            onClick(cancelTv)
            return
        } else {
            if (mDkBitmap!!.isRecycled) {
                val cancelTv = findViewById<TextView>(R.id.attendPhotographCancelTv)
                onClick(cancelTv)
                return
            }
        }
        // The bottom bar is hidden so that it is absent from the snapshot of the root layout.
        findViewById<RelativeLayout>(R.id.attendPhotographButtomLayout).visibility = View.GONE
        // The snapshot runs in a posted runnable, giving the layout a chance to redraw without the
        // bottom bar.
        this.postDelay(Runnable {
            val rootViewLayout = findViewById<RelativeLayout>(R.id.attendPhotographRootView)
            rootViewLayout.isDrawingCacheEnabled = true
            rootViewLayout.buildDrawingCache()
            // Copies the drawing cache, which includes the photo with its name, time and address
            // overlay. The copy is what gets saved, so the cache can be disabled afterwards.
            val dkCacheBitmap = Bitmap.createBitmap(rootViewLayout.drawingCache)
            if (dkCacheBitmap != null) {
                val fileName = "${System.currentTimeMillis()}.jpg"
                val file = File(FilePathUtils.getImageDir(this), fileName)
                showLoadingDialog()
                AsyncTaskUtils.async(object : AsyncTaskCallableImp<Boolean>() {
                    override fun doInBackground(vararg event: Any): Boolean {
                        return try {
                            // Saved at JPEG quality 80 under a timestamped name in the image
                            // directory, off the main thread.
                            ImageUtils.saveBitmap(file.absolutePath, dkCacheBitmap, 80)
                            true
                        } catch (e: Exception) {
                            RsLog.w("考勤拍照-照片保存失败.", e)
                            false
                        }
                    }

                    override fun onPostExecute(result: Boolean) {
                        RsLog.d("onSuccess. result = $result")
                        // A successful save hands the file to uploadPic, which keeps the loading
                        // dialog up. A failed save dismisses the dialog, returns to the preview
                        // and shows an error.
                        if (result) {
                            val photo2UploadPath = file.absolutePath
                            uploadPic(photo2UploadPath)
                        } else {
                            dissLoadingDialog()
                            val cancelTv = findViewById<TextView>(R.id.attendPhotographCancelTv)
                            onClick(cancelTv)
                            showNotifyDialog(I18nUtils.getMsgString(R.string.work_attend_photo_take_pic_failed,
                                    "mob_msg_0033"), true, null)
                        }
                        // The cache copy is always recycled; the shown photo only when saving
                        // failed. A second confirm then hits the isRecycled check and falls back to cancel.
                        dkCacheBitmap.recycle()
                        if (!result) mDkBitmap?.recycle()
                        rootViewLayout.isDrawingCacheEnabled = false
                    }
                })
            } else {
                rootViewLayout.isDrawingCacheEnabled = false
            }
        }, 50)
    }

    /**
     * 照片上传
     */
    fun uploadPic(filePath: String) {
        // The listener routes success to saveDkBitmap2Camera and failure back to the live preview.
        val helper = FileUploadHelper(this, object : FileUploadHelper.OnFileUploadListener {
            override fun onFileUploadSuccess(fileUploadBean: FileUploadBean) {
                RsLog.d("bean = $fileUploadBean")
                //上传成功后保存到手机的相册
                saveDkBitmap2Camera(filePath, fileUploadBean)
            }

            override fun onFileUploadFailure(reasonCode: Int) {
                showNotifyDialog(R.string.rs_image_upload_failure, true, null)
                // The snapshot file is deleted on failure because the next confirm writes a new
                // one.
                File(filePath).delete()
                // Clearing the flag restarts the countdown and the location timeout.
                isUploadingPhoto = false
                // 照片上传失败
                dissLoadingDialog()
                val cancelTv = findViewById<TextView>(R.id.attendPhotographCancelTv)
                onClick(cancelTv)
            }
        })
        // Set before the upload starts so that no countdown tick can auto-cancel, and no timeout
        // can close the screen, mid-upload.
        isUploadingPhoto = true // 照片上传中
        showLoadingDialog()
        helper.uploadPic(filePath)
    }

    /**
     * 上传成功后保存到手机的相册
     *
     * @param filePath
     * @param fileUploadBean
     */
    private fun saveDkBitmap2Camera(filePath: String, fileUploadBean: FileUploadBean) {
        try {
            try {
                // When rootId equals this literal, no gallery copy is saved. Otherwise the
                // uploaded file is decoded, sampled to the root view's size, and saved to the
                // pictures folder at quality 100 under a timestamp name.
                if ("ahmh" != AppConfigClient.getAppConfigClient().rootId) {
                    // rootId 为 ahmh 时不保存照片到手机相册
                    val bm = ImageUtils.decodeSampleBitmapFromFile(filePath,
                            findViewById<RelativeLayout>(R.id.attendPhotographRootView).width,
                            findViewById<RelativeLayout>(R.id.attendPhotographRootView).height)
                    if (bm != null) {
                        val photoPath = ImageUtils.savePhoto2Pictures(applicationContext,
                                System.currentTimeMillis().toString() + "",
                                bm, 100)
                        RsLog.d("photoPath = $photoPath")
                    }
                }
                // The local upload file is removed after the gallery copy; an exception earlier in
                // the block skips this delete.
                val file2Upload = File(filePath)
                if (file2Upload.exists()) {
                    file2Upload.delete()
                }
            } catch (e: Exception) {
                RsLog.d("保存照片到相册出错.", e)
            }
        } finally {
            // Runs whether saving succeeded or threw, so a successful upload always returns its
            // result.
            dissLoadingDialog()
            val intent = Intent()
            // The upload result goes back in EXTRA.DATA with RESULT_OK before the screen is closed
            // through onBackPressed.
            intent.putExtra(EXTRA.DATA, fileUploadBean as Serializable?)
            setResult(Activity.RESULT_OK, intent)
            onBackPressed()
        }
    }


    /**
     * 拍照
     */
    private fun takePhoto() {
        // Without an open camera, the cancel path returns to capture mode.
        if (mCamera == null) {
            val cancelTv = findViewById<TextView>(R.id.attendPhotographCancelTv)
            onClick(cancelTv)
            return
        }
        // Marked stopped so the countdown does not autofocus during capture; the countdown is
        // reset for the photo about to be shown.
        isStopPreview = true
        mPhotoConfirmCountDown = 10
        showLoadingDialog()
        mCamera!!.takePicture(null, null,
                Camera.PictureCallback {
                    bytes, camera ->
                    val opts = BitmapFactory.Options()
                    // A bounds-only first pass reads the JPEG's width and height; the region
                    // decode below then decodes the full rectangle of that size.
                    opts.inJustDecodeBounds = true
                    BitmapFactory.decodeByteArray(bytes, 0, bytes.size, opts)
                    val picWidth = opts.outWidth
                    val picHeight = opts.outHeight
                    opts.inJustDecodeBounds = false
                    RsLog.d("[takePhoto] picWidth = $picWidth, picHeight = $picHeight")
                    val rect = Rect(0, 0, picWidth, picHeight)
                    val inputStream: InputStream = ByteArrayInputStream(bytes)
                    val bitmapRegionDecoder = BitmapRegionDecoder.newInstance(inputStream, false)
                    val bitmap = bitmapRegionDecoder.decodeRegion(rect, BitmapFactory.Options())
                    val matrix = Matrix()
                    // 横屏时额外旋转180度
                    var rotation = 0
                    val disphlay = this@AttendPhotographActivity.windowManager.defaultDisplay
                    when (disphlay.rotation) {
                        Surface.ROTATION_90, Surface.ROTATION_270 -> rotation = 180
                    }

                    // Front camera: 270 degrees, or 90 when the display is landscape at 90 or 270.
                    // Back camera: always 90. A quarter turn swaps the sides, so a 1280x720
                    // capture becomes a 720x1280 bitmap.
                    matrix.setRotate(
                            if (Camera.CameraInfo.CAMERA_FACING_FRONT == this@AttendPhotographActivity.mCameraFacingType) 270f - rotation else 90f,
                            picWidth.toFloat(),
                            picHeight.toFloat()
                    )
                    // The rotated copy is kept in mDkBitmap for comfirmPhotoAndUpload and is also
                    // the image shown.
                    mDkBitmap = Bitmap.createBitmap(bitmap, 0, 0, picWidth, picHeight, matrix, true)

                    // 将图片显示在ImageView上
                    this@AttendPhotographActivity.findViewById<ImageView>(R.id.attendPhotographPhotoImg).setImageBitmap(mDkBitmap)
                    this@AttendPhotographActivity.findViewById<SurfaceView>(R.id.attendPhotographSurfaceView).visibility = View.GONE
                    this@AttendPhotographActivity.findViewById<ImageView>(R.id.attendPhotographPhotoImg).visibility = View.VISIBLE
                    dissLoadingDialog()
                    // The camera is released once the photo is shown, so cancel must reopen it
                    // through initCamera.
                    releaseCamera()
                }
        )
    }

    /**
     * Find a the size that matches the screen ratio as much as possible.
     *
     * @param rawSupportedSizes
     * @param width         target width
     * @param height        target height
     * @param isOrientation whether the size's width and height are swapped before comparing
     * @return The Size of mCamera best suits
     */
    private fun findBestPreviewSizeValue(rawSupportedSizes: List<Camera.Size?>?, width: Int, height: Int, isOrientation: Boolean): Point? {
        if (rawSupportedSizes == null) {
            RsLog.d("Device returned no supported sizes; using default")
            return null
        }

        // Sort by size, descending
        val supportedPreviewSizes: MutableList<Camera.Size?> = ArrayList(rawSupportedSizes)
        // Sorts by pixel area, largest first, so the final fallback picks the largest surviving
        // size and tie-breaks favour later, smaller entries.
        Collections.sort(supportedPreviewSizes, object : Comparator<Camera.Size?> {
            override fun compare(a: Camera.Size?, b: Camera.Size?): Int {
                val aPixels = a!!.height * a.width
                val bPixels = b!!.height * b.width
                return (if (bPixels < aPixels) {
                    -1
                } else if (bPixels > aPixels) {
                    1
                } else {
                    0
                })
            }
        })

        //去掉长宽比与屏幕长宽比相差超过0.15的值
        val needRadio = width / height.toDouble()
        // Worked example: a 1080x1920 surface with isOrientation true gives a target of 0.5625.
        // Camera size 1920x1080 compares as 1080x1920 and returns at once. Size 1280x720 has a
        // ratio difference of 0 and a side-sum gap of 1000. Size 1440x1080 compares at 0.75 and is
        // dropped.
        var radioDiffer: Double
        var sameRatioSize: Camera.Size? = null
        var diffSize: Camera.Size? = null
        var differ = 1.0
        // 宽高差值的最小值
        var heightWidthDifferMin = 10000
        val it = supportedPreviewSizes.iterator()
        while (it.hasNext()) {
            val supportedPreviewSize = it.next()
            val thisW = supportedPreviewSize!!.width
            val thisH = supportedPreviewSize.height
            val currentW = if (isOrientation) thisH else thisW
            val currentH = if (isOrientation) thisW else thisH
            val radio = currentW / currentH.toDouble()
            radioDiffer = Math.abs(needRadio - radio)

            // 去掉长宽比相差超过0.15的值
            if (radioDiffer > 0.15) {
                // Candidates more than 0.15 away from the target ratio are removed, so only close
                // ratios reach the fallback list.
                it.remove()
                continue
            }
            // 找到一个完全匹配屏幕分辨率的值
            if (currentW == width && currentH == height) {
                // An exact match returns the unswapped camera size, which is the form
                // setPreviewSize expects.
                val exactPoint = Point(thisW, thisH)
                RsLog.d("Found the size exactly matching screen size: $exactPoint")
                return exactPoint
            }

            // 计算宽高差值
            val heightWidthDiffer = Math.abs(width + height - currentW - currentH)
            // 长宽比相同的，取宽高差值最小的
            if (0.0 == radioDiffer) {
                // Among identical ratios, the one with the smallest width-plus-height gap wins;
                // with <=, a later, smaller size wins a tie.
                if (heightWidthDiffer <= heightWidthDifferMin) {
                    heightWidthDifferMin = heightWidthDiffer
                    sameRatioSize = supportedPreviewSize
                }
                continue
            }
            // 先获取一个最小的长宽比差值
            if (radioDiffer <= differ) {
                // differ drops to radioDiffer in both branches, so later candidates must have an
                // equal or closer ratio. diffSize moves only when the side-sum gap is also no
                // worse than the best so far, a bound it shares with the identical-ratio branch.
                differ = if (heightWidthDiffer <= heightWidthDifferMin) {
                    heightWidthDifferMin = heightWidthDiffer
                    diffSize = supportedPreviewSize
                    // 找到一个宽高差最小的
                    radioDiffer
                } else {
                    radioDiffer
                }
            }
        }
        if (sameRatioSize != null) {
            RsLog.d("sameRatioSize = " + ("width = " + sameRatioSize.height + ", height = " + sameRatioSize.width + ", ratio=" + sameRatioSize.height.toDouble() / sameRatioSize.width + "\n"))
            val bestPoint = Point(sameRatioSize.width, sameRatioSize.height)
            RsLog.d("Using same ratio size: $bestPoint")
            return bestPoint
        } else if (diffSize != null) {
            val bestPoint = Point(diffSize.width, diffSize.height)
            RsLog.d("Using closest ratio size: $bestPoint")
            return bestPoint
        } else if (!supportedPreviewSizes.isEmpty()) {
            // Reached when sizes survived the ratio filter but none was picked above; the first,
            // largest survivor is used.
            var restSize: StringBuilder? = null
            for (supportedPreviewSize in supportedPreviewSizes) {
                if (restSize == null) restSize = StringBuilder()
                restSize.append("width = ")
                        .append(supportedPreviewSize!!.height)
                        .append(", height = ")
                        .append(supportedPreviewSize.width)
                        .append(", ratio=").append(supportedPreviewSize.height.toDouble() / supportedPreviewSize.width)
                        .append("\n")
            }
            RsLog.d("the rest size = $restSize")
            val supportedPreviewSize = supportedPreviewSizes[0]
            val bestPoint = Point(supportedPreviewSize!!.width, supportedPreviewSize.height)
            RsLog.d("Using largest suitable size: $bestPoint")
            return bestPoint
        } else {
            return null
        }
    }

    override fun onStart() {
        super.onStart()
        if (mHandler != null) {
            // The first tick runs one second after start, and ticks run only between onStart and
            // onStop.
            mHandler!!.postDelayed(mCountdownRunnable, 1000)
        }
    }

    override fun onStop() {
        super.onStop()
        if (mHandler != null) {
            // Stops the ticks while the screen is not visible, so the photo countdown does not run
            // in the background.
            mHandler!!.removeCallbacks(mCountdownRunnable)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A tick still queued sees the null handler and does not re-post itself.
        mHandler = null
    }

    private var mCountdownRunnable = object : Runnable {
        override fun run() {
            // In capture mode each tick refreshes the overlay label: the user name enlarged 1.8
            // times, then the current time to the second.
            if (findViewById<Button>(R.id.attendPhotographDkBtn).visibility == View.VISIBLE) {
                val spannableItem = SpannableStringBuilder()
                val userName = AppConfigClient.getAppConfigClient().oaUser.userName
                if (!TextUtils.isEmpty(userName)) {
                    SpannableUtils.appendStyled(spannableItem, userName, RelativeSizeSpan(1.8f))
                }
                SpannableUtils.appendStyled(spannableItem, "   " + TimeUtils.timestampToDateStr(System.currentTimeMillis(), "yyyy/MM/dd HH:mm:ss"))
                val nameTv = findViewById<TextView>(R.id.attendPhotographNameTv)
                nameTv.text = spannableItem
            }
            // In review mode each tick lowers the countdown. Starting from 10, the label shows 9
            // down to 0, and the next tick resets the counter and cancels, discarding the photo.
            if (findViewById<Button>(R.id.attendPhotographDkBtn).visibility == View.GONE && !isUploadingPhoto) {
                // 上传过程中不进行倒计时
                if (mPhotoConfirmCountDown > 0) {
                    mPhotoConfirmCountDown--
                    findViewById<TextView>(R.id.attendPhotographConfirmTv).text = getString(
                            R.string.default_confirm_selection_txt, mPhotoConfirmCountDown)
                } else {
                    mPhotoConfirmCountDown = 10
                    val cancelTv = findViewById<TextView>(R.id.attendPhotographCancelTv)
                    onClick(cancelTv)
                }
            }
            if (mCamera != null && !isStopPreview) {
                // Refocuses every third tick while a preview is running.
                if (mAutoFocus == 0) {
                    mAutoFocus = 3
                    mCamera!!.autoFocus(null)
                }
                mAutoFocus -= 1
            }
            locationIsEffective()
            if (mHandler != null) {
                mHandler!!.postDelayed(this, 1000)
            }
        }
    }

    /**
     * 页面停留超时后提示位置信息无效并退出
     */
    private fun locationIsEffective() {
        if (!isFinishing && !isUploadingPhoto) { // 上传过程中不提示
            // Whole seconds since construction plus mLocationRefreshTime. For example, created at
            // 1000 and checked at 1026 gives 26 > 25, so the dialog shows.
            if (System.currentTimeMillis() / 1000 - mCreatedTimestamp + mLocationRefreshTime > 25) { // 位置信息已经无效
                if (mLocationNotifyDialog == null) mLocationNotifyDialog = NotifyDialog(this)
                // The one dialog instance is reused, and it is not shown again while visible, so
                // repeated ticks do not stack dialogs.
                if (mLocationNotifyDialog!!.isShowing) return
                RsLog.d("location invalid.")
                // The single button stops the countdown and finishes the screen without returning
                // a result.
                mLocationNotifyDialog!!.setOnViewClicklistener(object : IDialogClickListener {
                    override fun onConfirmBtnClickByDialog(dialog: Dialog?) {
                        if (mHandler != null) {
                            mHandler!!.removeCallbacks(mCountdownRunnable)
                        }
                        finish()
                    }

                    override fun onCancelBtnClickByDialog(dialog: Dialog?) {}
                })
                mLocationNotifyDialog!!.setContentMsg(I18nUtils.getMsgString(R.string.attend_photo_loacation_invalid,
                        "mob_msg_0032"))
                mLocationNotifyDialog!!.setSingleBtn(true)
                mLocationNotifyDialog!!.show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Acts only on a successful system-camera result while a fallback file path is set; any
        // other result leaves the screen unchanged.
        if (Activity.RESULT_OK == resultCode && !TextUtils.isEmpty(mImageFromCamera)) {
            if (17 == requestCode) { // 图片
                // 1、压缩图片
                val newPath = ImageUtils.compressAndSaveImage(mImageFromCamera!!, mImageFromCamera!!, 720, 1280, 50)
                // The compressed path replaces the fallback path, and the photo is then shown in
                // review mode just as takePhoto would show it.
                if (newPath != null) {
                    mImageFromCamera = newPath.absolutePath
                    // 2、显示图片
                    isStopPreview = true
                    mPhotoConfirmCountDown = 10
                    // Decoded from the compressed file so that confirm snapshots the same image
                    // that is on screen.
                    mDkBitmap = BitmapFactory.decodeFile(mImageFromCamera)
                    updateBottomViewByTakePhoto(true)
                    (findViewById<ImageView>(R.id.attendPhotographPhotoImg)).setImageBitmap(mDkBitmap)
                    (findViewById<ImageView>(R.id.attendPhotographPhotoImg)).visibility = View.VISIBLE
                    (findViewById<SurfaceView>(R.id.attendPhotographSurfaceView)).visibility = View.GONE
                }
            }
        }
    }

    init {
        // The location timeout counts from construction, so time spent before onResume also counts
        // toward the 25 s.
        mCreatedTimestamp = System.currentTimeMillis() / 1000
    }
}
