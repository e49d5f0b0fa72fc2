/*
 * Shows a dialog over a tapped web image: it loads the picture from the URL handed to show, checks
 * it for a QR code, and offers to save the picture or act on the code. Callers must open it
 * through show(manager, tag, picUrl). Without a URL, onViewCreated stops early, and only Cancel
 * works. The load callback fills mBitmap and mScanResult and hides the progress bar. savingPic
 * reads that state to tell whether the load is still running. handleQrCode reads it to route the
 * decoded text to scan login, an in-app web page or an outside URL opener.
 */
package com.priletec.redvoice.ui.fragment

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.google.zxing.Result
import com.priletec.redvoice.R
import com.priletec.redvoice.ui.H5WebViewActivity
import com.priletec.redvoice.ui.login.ScanLoginActivity
import com.priletec.rsbaselib.ui.fragment.RsCommonDialogFragment
import com.priletec.rsbaselib.utils.EXTRA
import com.priletec.rsbaselib.utils.ImageUtils
import com.priletec.rsbaselib.utils.PublicUtils
import com.dorlevik.qrcode.utils.QRCodeUtils
import com.dorlevik.rssdk.utils.JsonUtils
import com.dorlevik.rssdk.utils.RsImageLoader

/**
 * <h5视图图片长按>
 *
 */
class H5WebImgLongClickFragment : RsCommonDialogFragment() {
    /**
     * Set only by show(). It is read in onViewCreated, so it must be set before the dialog's view
     * is created.
     */
    private var mPicUrl: String? = null
    private var mProgressBar: ProgressBar? = null
    private var mBitmap: Bitmap? = null
    /**
     * Stays null when no QR code was found, so the scan handler then does nothing.
     */
    private var mScanResult: Result? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.h5_web_img_longclick_fragment, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mProgressBar = view.findViewById(R.id.h5_web_img_progress_bar)

        val viewSavePageLayout = view.findViewById<RelativeLayout>(R.id.h5_web_img_save_pic_layout)
        val viewScanQrCodeTv = view.findViewById<TextView>(R.id.h5_web_img_scan_qrcode_tv)
        val viewLineTv = view.findViewById<View>(R.id.h5_web_img_line_view)
        val viewCancelTv = view.findViewById<TextView>(R.id.h5_web_img_cancel_tv)
        viewCancelTv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })

        // Returns before the save and scan listeners are set. Without a URL those rows stay inert.
        if (mPicUrl.isNullOrEmpty()) return
        // 1.加载图片
        RsImageLoader.loadImage(context, mPicUrl, object : RsImageLoader.ImageLoaderListener {
            override fun onLoadingComplete(bitmap: Bitmap): Boolean {
                // 图片加载proGress消失
                if (null != mProgressBar) {
                    mProgressBar!!.visibility = View.GONE
                }
                mBitmap = bitmap
                // 扫描图片是否有二维码,有则显示
                mScanResult = QRCodeUtils.scanningImage(bitmap)
                if (null != mScanResult) {
                    val text = mScanResult!!.text
                    if (!TextUtils.isEmpty(text)) {
                        viewScanQrCodeTv.visibility = View.VISIBLE
                        viewLineTv.visibility = View.VISIBLE
                    }
                }
                return false
            }

            override fun onLoadingFailed(e: Exception?): Boolean {
                // The progress bar is left visible on failure. Later save taps therefore keep
                // reporting that the image is still loading.
                showToast("图片加载异常.")
                return false
            }
        })

        viewSavePageLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                savingPic(mPicUrl)
            }
        })

        viewScanQrCodeTv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                handleQrCode()
            }
        })

    }

    private fun savingPic(picUrl: String?) {
        if (picUrl.isNullOrEmpty()) {
            return
        }

        // 1.判断加载条状态
        if (null == mProgressBar || mProgressBar!!.visibility == View.VISIBLE) {
            showToast("正在加载图片.")
            return
        }
        // 2.图片未加载
        if (null == mBitmap) {
            showToast("图片保存失败.")
            return
        }

        val subPos = picUrl.lastIndexOf("/") + 1
        val fileName = picUrl.substring(subPos)

        val savePicResult =
            ImageUtils.savePhoto2Pictures(activity, fileName, mBitmap!!)
        // The dialog closes only when a non-empty saved path comes back. Otherwise it stays open
        // with no message.
        if (!savePicResult.isNullOrEmpty()) {
            showToast("图片已保存至" + savePicResult)
            dismiss()
        }
    }

    private fun handleQrCode() {
        mScanResult?.let {
            val resultText = it.text
            // 处理扫描结果
            val jsonObj = JsonUtils.toJson(resultText)
            val redirectUri = jsonObj.optString("redirect_uri")
            val token = jsonObj.optString("token")
            // Text carrying both a non-empty redirect_uri and token is treated as a login code.
            // The whole raw text goes to ScanLoginActivity.
            if (redirectUri.isNotEmpty() && token.isNotEmpty()) {
                // 跳转至扫码登录页
                val intent = Intent(activity, ScanLoginActivity::class.java)
                intent.putExtra(EXTRA.DATA, resultText)
                startActivity(intent)
                dismiss()
                return
            }

            // Any other text opens in H5WebViewActivity if it is a vendor link. Otherwise it goes
            // to PublicUtils.openURL, and the dialog then closes.
            if (isVendorPage(resultText)) {
                val intent = Intent(activity, H5WebViewActivity::class.java)
                intent.putExtra(EXTRA.WEB_URL, resultText)
                intent.putExtra("extra_boolean", true)
                startActivity(intent)
            } else {
                PublicUtils.openURL(activity, resultText)
            }

            dismiss()
        }
    }

    private fun isVendorPage(text: String): Boolean {
        val uri = Uri.parse(text.trim())
        val scheme = uri.scheme ?: return false
        if (!scheme.equals("http", true) && !scheme.equals("https", true)) return false
        val host = uri.host?.lowercase() ?: return false
        return host == "vendor.example" || host.endsWith(".vendor.example")
    }

    fun show(manager: FragmentManager, tag: String, picUrl: String) {
        this.mPicUrl = picUrl
        super.show(manager, tag)
    }

    /**
     * The dialog window takes only the height its content needs.
     */
    override fun initDialogWindowHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }
}
