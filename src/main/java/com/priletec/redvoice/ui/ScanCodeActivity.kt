/*
 * Runs QR scanning by embedding a CaptureFragment and receiving its decode and gallery callbacks.
 * Text decoded from the camera, or from one gallery image picked through RtImageSelectorActivity,
 * ends up in onDecodeSuccess. There it is routed: text starting with "http" opens in a browser,
 * and JSON with both redirect_uri and token opens ScanLoginActivity. Anything else goes back to
 * the caller as an activity result. Every success path finishes this activity, while a failed
 * decode only shows a dialog and keeps scanning.
 */
package com.priletec.redvoice.ui

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils

import com.priletec.redvoice.R
import com.priletec.redvoice.ui.login.ScanLoginActivity
import com.priletec.rsbaselib.ui.base.EHRTitleBarBaseActivity
import com.priletec.rsbaselib.utils.EXTRA
import com.priletec.rsbaselib.utils.PublicUtils
import com.dorlevik.log.RsLog
import com.dorlevik.qrcode.CaptureFragment
import com.dorlevik.qrcode.utils.QRCodeUtils
import com.dorlevik.rssdk.ui.imageselector.bean.RsImage
import com.dorlevik.rssdk.ui.imageselector.utils.RsImageSelector
import com.dorlevik.rssdk.utils.JsonUtils

import java.io.ByteArrayOutputStream

/**
 * 二维码扫一扫
 */
class ScanCodeActivity : EHRTitleBarBaseActivity(), QRCodeUtils.QRCodeDecodeCallback, QRCodeUtils.CaptureEventCallback {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.scan_code_activity)

        // A missing or empty qr_title falls back to the default capture title.
        var title = intent.getStringExtra("qr_title")
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.activity_title_capture)
        }
        setActionBarTitle(title)

        // Defaults to true when the caller omits it, and is forwarded under the same key to the
        // fragment.
        val isShowBottomFun = intent.getBooleanExtra("qr_bot_function", true)

        val bundle = Bundle()
        bundle.putBoolean("qr_bot_function", isShowBottomFun)
        val fragment: CaptureFragment = CaptureFragment()
        fragment.arguments = bundle
        // Both callbacks are set on the instance before the transaction is committed.
        fragment.setQRCodeDecodeCallback(this)
        fragment.setCaptureEventCallback(this)

        supportFragmentManager.beginTransaction().replace(R.id.scan_code_flayout, fragment).commit()
    }

    override fun onDecodeSuccess(bitmap: Bitmap?, result: String) {
        RsLog.d("result = $result")
        // 如果是http，则打开浏览器
        if (result.startsWith("http")) {
            PublicUtils.openURL(this, result)
            finish()
            return
        }

        // Built before the login check, but only the else branch returns it.
        val bundle = Bundle()
        bundle.putString("qr_content", result)

        if (null != bitmap) {
            val baos = ByteArrayOutputStream()
            // The bitmap travels as JPEG bytes at quality 80 rather than as a Bitmap object.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos)
            bundle.putByteArray("barcode_bitmap", baos.toByteArray())
        }

        // Only a code with both fields non-empty counts as a login code; one carrying only token
        // is returned to the caller like plain text.
        val json = JsonUtils.toJson(result)
        val redirectUri = json.optString("redirect_uri")
        val token = json.optString("token")
        // 判断扫描的登录二维码还是转发二维码

        if (!redirectUri.isNullOrEmpty() && !token.isNullOrEmpty()) {
            // redirectUri不为空且token不为空，代码这个是登录二维码
            val intent = Intent(this, ScanLoginActivity::class.java)
            // The raw scanned text is passed on, not the parsed fields.
            intent.putExtra(EXTRA.DATA, result)
            startActivity(intent)
            finish()
        } else {
            // The result holds qr_content and, only when a bitmap was given, barcode_bitmap.
            val intent = Intent()
            intent.putExtras(bundle)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    override fun onDecodeFailed() {
        showNotifyDialog(R.string.msg_qrcode_scanning_error, true, null)
    }

    override fun onGallerySelection() {
        // Requests one image with no camera entry; the extras become the selector fragment's
        // arguments.
        val intent = Intent(this, RtImageSelectorActivity::class.java)

        intent
            .putExtra(RsImageSelector.EXTRA_MAX_COUNT, 1)
            .putExtra(RsImageSelector.EXTRA_IS_SHOW_CAMERA, false)
            .putExtra("isScanQrCode", true)

        // 0x51 is the request code matched in onActivityResult.
        this.startActivityForResult(intent, 0x51)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Other request codes and cancelled picks are ignored without any message.
        if (0x51 == requestCode && RESULT_OK == resultCode) {
            if (null != data) {
                // 从相册获取图片
                val imagePathList: ArrayList<RsImage>? = data.getParcelableArrayListExtra(RsImageSelector.EXTRA_RESULT)
                // Only the first picked image is scanned; an empty list does nothing.
                if (null != imagePathList && imagePathList.size != 0) {
                    val path = imagePathList[0].path
                    val qrcodeResultBean = QRCodeUtils.scanningImage(path)

                    val scanResult = qrcodeResultBean?.scanResult
                    // A null bean, null result or empty text all go to onDecodeFailed, so a
                    // gallery failure shows the same dialog as a camera failure.
                    if (null == scanResult
                        || null == scanResult.text
                        || TextUtils.isEmpty(scanResult.text)
                    ) {
                        onDecodeFailed()
                        return
                    }

                    RsLog.d("qrCodeStr = " + scanResult.text)

                    // The bean is non-null here because scanResult came from it; the elvis only
                    // satisfies the type, since the text was already checked.
                    onDecodeSuccess(qrcodeResultBean!!.qrcodeBitmap, scanResult.text ?: "")
                }
            }
        }
    }
}
