/*
 * Loads one sound record by the id in the intent and shows its file name without extension and its
 * date. It builds the transcript text in a background task, then captures the root layout as a
 * bitmap saved to the gallery and reports the outcome in a dialog. Control runs onCreate, then
 * loadingTxt, then requestScreenShot 200 ms after the text is set. Before Android Q a missing
 * storage permission detours through resultForRequestPermissions, which calls requestScreenShot
 * again. If no record matches the id, nothing is loaded and no screenshot is taken.
 */
package com.priletec.redvoice.ui

import android.Manifest.permission
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.widget.RelativeLayout
import android.widget.TextView

import com.priletec.redvoice.R
import com.priletec.redvoice.db.SoundRecordBean
import com.priletec.redvoice.db.SoundRecordDbManager
import com.priletec.redvoice.module.xfyun.XFyunTranslationTxtBean
import com.priletec.redvoice.module.xfyun.utils.XFyunUtils
import com.priletec.redvoice.ui.base.RTTitleBarBaseActivity
import com.priletec.redvoice.utils.TimeUtils
import com.priletec.rsbaselib.utils.EXTRA
import com.dorlevik.log.RsLog
import com.dorlevik.rssdk.module.asynctask.AsyncTaskCallableImp
import com.dorlevik.rssdk.module.asynctask.AsyncTaskUtils
import com.dorlevik.rssdk.utils.ImageUtils
import com.dorlevik.rssdk.utils.SpannableUtils

/**
 * @desc : 分享录音文本内容
 */
class ShareContentTxtActivity : RTTitleBarBaseActivity() {
    /**
     * Everything drawn into the screenshot comes from this view, and its size at capture time sets
     * the bitmap size.
     */
    private lateinit var mViewRootLayout: RelativeLayout
    private lateinit var mViewContentTv: TextView

    private var mSoundRecordBean: SoundRecordBean? = null
    private lateinit var mSoundRecordDbManager: SoundRecordDbManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.share_content_txt_activity)

        mSoundRecordDbManager = SoundRecordDbManager()
        // Becomes -1 when the extra is missing, and is passed to the query as is.
        val recordId = intent.getLongExtra(EXTRA.DATA, -1)

        mSoundRecordBean = mSoundRecordDbManager.quertSoundRecordById(recordId)

        mViewRootLayout = findViewById(R.id.share_content_txt_root_layout)
        mViewContentTv = findViewById(R.id.share_content_txt_content_tv)
        val viewFileNameTv = findViewById<TextView>(R.id.share_content_txt_file_name_tv)
        val viewDateTv = findViewById<TextView>(R.id.share_content_txt_date_tv)

        if (null != mSoundRecordBean) {
            val soundFileName = mSoundRecordBean?.sound_file_name
            if (!soundFileName.isNullOrEmpty()) {
                // Cuts at the last dot: "meeting.mp3" gives "meeting", "a.b.wav" gives "a.b", and
                // "notes" with no dot stays whole.
                val index = soundFileName.lastIndexOf(".")
                val fileTxt = soundFileName.substring(0, if (-1 == index) soundFileName.length else index)
                viewFileNameTv.text = fileTxt
            }
            viewDateTv.text = mSoundRecordBean?.c_date_str

            // Only started when a record was found, which the background step relies on.
            loadingTxt()
        }
    }

    private fun loadingTxt() {
        AsyncTaskUtils.async(object : AsyncTaskCallableImp<SpannableStringBuilder>() {
            override fun onPostExecute(result: SpannableStringBuilder) {
                // The text is set before the capture is scheduled, so the screenshot can include
                // it.
                mViewContentTv.text = result

                // The capture is delayed 200 ms rather than run at once, so the view can be laid
                // out with the new text first.
                postDelay(object : Runnable {
                    override fun run() {
                        requestScreenShot()
                    }
                }, 200)
            }

            override fun doInBackground(vararg params: Any?): SpannableStringBuilder? {
                // The record is non-null here because loadingTxt runs only after the null check in
                // onCreate.
                val voiceAiResultBeanList = XFyunUtils.loadTranslationTxtDatas(mSoundRecordBean!!.text_file_loc_path)

                val spannableStringBuilder = SpannableStringBuilder()

                for (voiceAiResultBean in voiceAiResultBeanList) {
                    // Segments with null or empty onebest are skipped.
                    val content = (voiceAiResultBean.onebest ?: "")
                    if (content.isNullOrEmpty()) {
                        continue
                    }
                    // An unedited segment with sn 1 is drawn at 85% size in default_gray; every
                    // other segment is appended plain.
                    if (1 == voiceAiResultBean.sn && !voiceAiResultBean.isEdit) {
                        SpannableUtils.appendStyled(
                            spannableStringBuilder,
                            content,
                            RelativeSizeSpan(0.85F),
                            ForegroundColorSpan(getColor(R.color.default_gray))
                        )
                    } else {
                        SpannableUtils.appendStyled(spannableStringBuilder, content)
                    }
                }

                return spannableStringBuilder
            }
        })
    }

    private fun getRecordDurationStr(voiceAiResultBean: XFyunTranslationTxtBean): String {
        var recordDuration = 0

        val bg = voiceAiResultBean.bg
        if (!bg.isNullOrEmpty()) {
            val ed = voiceAiResultBean.ed
            if (!ed.isNullOrEmpty()) {
                recordDuration = bg.toLong().div(1000).toInt()
            }
        }

        val durationStr = TimeUtils.getRecordDurationStr(recordDuration)

        return durationStr
    }

    override fun resultForRequestPermissions(requestCode: Int, hasPermission: Boolean) {
        super.resultForRequestPermissions(requestCode, hasPermission)
        // 3001 matches the request made in requestScreenShot; a denial leaves no screenshot and
        // shows no message from here.
        if (3001 == requestCode) {
            if (hasPermission) {
                requestScreenShot()
            }
        }
    }

    fun requestScreenShot() {
        // When the permission is not yet granted, this returns and the capture waits for
        // resultForRequestPermissions. From Android Q the picture goes through MediaStore without it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !requestPermission(
                arrayOf(permission.WRITE_EXTERNAL_STORAGE),
                3001
            )
        ) {
            return
        }
        // Any exception in the capture yields null, which onPostExecute reports as the failure
        // message.
        AsyncTaskUtils.async(object : AsyncTaskCallableImp<String>() {
            override fun onPostExecute(result: String?) {
                // 截图保存
                val notifyStr = if (result.isNullOrEmpty()) "生成语记文档截图失败" else "语记文档截图已保存到相册"
                showNotifyDialog(notifyStr, true, null)
            }

            override fun doInBackground(vararg params: Any?): String? {
                try {
                    // RGB_565 has no alpha and uses 2 bytes per pixel, so a 1080×3000 view takes
                    // about 6.5 MB. A width or height of 0 makes createBitmap throw, which the
                    // catch below turns into a failure.
                    val viewBitmap = Bitmap.createBitmap(
                        mViewRootLayout.width, mViewRootLayout.height,
                        Bitmap.Config.RGB_565
                    )
                    val canvas = Canvas(viewBitmap)
                    mViewRootLayout.draw(canvas)

                    // 保存成相册
                    val imageFileName = "语记文档截图_" + System.currentTimeMillis()
                    val imagePath = ImageUtils.savePhoto2DCIM(
                        this@ShareContentTxtActivity,
                        imageFileName,
                        viewBitmap
                    )
                    RsLog.d("语记文档截图路径 = $imagePath")
                    return imagePath
                } catch (e: java.lang.Exception) {
                    RsLog.d("生成语记文档截图失败", e)
                }
                return null
            }
        })
    }
}
