/*
 * Decodes a chosen audio file and streams its audio into a cloud speech recognizer, showing the
 * recognized text as it arrives. onCreate sets up the recognizer and opens a listening session
 * before it starts the decoder, because each decoded chunk is pushed into that open session
 * through writeAudio. The decoder callbacks end the session: success stops listening so the last
 * result comes back, and failure cancels it. Each recognizer result is parsed from JSON and
 * appended to the content view with a running character count, and the view is scrolled so the
 * newest text stays visible.
 */
package com.priletec.redvoice.ui

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.widget.EditText
import android.widget.TextView

import com.priletec.redvoice.R
import com.priletec.redvoice.ui.base.RTTitleBarBaseActivity
import com.priletec.redvoice.ui.fileselector.FileItem
import com.priletec.redvoice.utils.AudioDecoderManager
import com.priletec.redvoice.utils.TimeUtils
import com.priletec.rsbaselib.utils.EXTRA
import com.iflytek.cloud.ErrorCode
import com.iflytek.cloud.InitListener
import com.iflytek.cloud.RecognizerListener
import com.iflytek.cloud.RecognizerResult
import com.iflytek.cloud.SpeechConstant
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.SpeechRecognizer
import com.dorlevik.log.RsLog
import com.dorlevik.rssdk.utils.JsonUtils
import com.dorlevik.rssdk.utils.SpannableUtils

import java.io.File

/**
 * 解码音频文件，并通过讯飞听写转换为文字
 */
class SoundDecordActivity : RTTitleBarBaseActivity(), InitListener, RecognizerListener,
    AudioDecoderManager.AudioDecordDataCallback {

    /**
     * Its callback is set to this activity in onCreate and cleared in onDestroy.
     */
    private lateinit var mAudioDecoderManager: AudioDecoderManager

    /**
     * Created in onCreate before any parameter is set, and the non-null assertions in the setup
     * and write paths rely on that order.
     */
    private var mIat: SpeechRecognizer? = null
    /**
     * True only when startListening returned success, and it decides whether decoding starts at
     * all.
     */
    private var mIatListening: Boolean = false
    /**
     * Milliseconds; onResult divides it by 1000, so 1000 gives a header of 1 second through
     * TimeUtils.
     */
    private var mIatCurSoundRecordBeginDuraion: Long = 1000

    private lateinit var mViewFileNameEdit: EditText
    private lateinit var mViewTextContentLengthTv: TextView
    /**
     * Running count of recognized characters across all results, not counting the duration
     * headers.
     */
    private var mTextContentLength: Int = 0
    private lateinit var mViewContentTv: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sound_decord_activity)

        mViewTextContentLengthTv = findViewById(R.id.sound_decord_text_lenght_tv)
        mViewFileNameEdit = findViewById(R.id.sound_decord_title_name_edit)
        mViewContentTv = findViewById(R.id.sound_decord_content_text_tv)

        mAudioDecoderManager = AudioDecoderManager()
        mAudioDecoderManager.setAudioDecordDataCallback(this)
        mIat = SpeechRecognizer.createRecognizer(this, this)
        initXfSpeechRecognizer()
        startXfSpeechListening()

        // The activity must be started with a FileItem under EXTRA.DATA, because a missing extra
        // makes this cast throw.
        val fileItem: FileItem = intent.getSerializableExtra(EXTRA.DATA) as FileItem
        val sourcePath: File = File(fileItem.path)
        // Decoded chunks go straight into the open session, so when listening failed to start the
        // file is never decoded.
        if (mIatListening) {
            mAudioDecoderManager.startDecord(sourcePath.absolutePath)
        }
    }

    // ==================================== 讯飞 ==================================== //

    private fun initXfSpeechRecognizer() {
        // Clears earlier parameters before the settings below are applied.
        mIat!!.setParameter(SpeechConstant.PARAMS, null);
        //设置结果返回格式
        mIat!!.setParameter(SpeechConstant.RESULT_TYPE, "json");
        //设置引擎类型为在线
        mIat!!.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
        //设置语言
        mIat!!.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
        //设置语言区域
        mIat!!.setParameter(SpeechConstant.ACCENT, "mandarin");

        // 设置语音前端点/后端点
        mIat!!.setParameter(SpeechConstant.VAD_BOS, "5000");
        mIat!!.setParameter(SpeechConstant.VAD_EOS, "5000");

        //启用听写的动态修正功能
        mIat!!.setParameter(SpeechConstant.ASR_PTT, "1")

        // 设置音频来源为外部写入，音频数据通过 writeAudio 传入
        mIat!!.setParameter(SpeechConstant.AUDIO_SOURCE, "-1")
    }

    private fun startXfSpeechListening() {
        //开始听写
        val ret = mIat!!.startListening(this)
        mIatListening = ret == ErrorCode.SUCCESS
        // A failure is logged and shown to the user, and decoding does not start.
        if (ret != ErrorCode.SUCCESS) {
            RsLog.d("识别失败，错误码：$ret，请点击网址https://www.xfyun.cn/document/error-code 查询解决方案");
            showToast("语音转换异常，错误码：$ret")
        }
    }

    // ==================================== 录音解码数据回调 ==================================== //

    /**
     * All audio has been written, so the recognizer is told the input ended and sends its last
     * result.
     */
    override fun onAudioDecordSuccess(pcmFileStr: String) {
        RsLog.d("解码完成. pcmFileStr = $pcmFileStr")
        mIat?.stopListening()
    }

    /**
     * The file could not be decoded, so the recognizer session is ended and the user is told.
     */
    override fun onAudioDecordError() {
        // cancel ends the session without waiting for a final result, unlike stopListening on the
        // success path.
        mIat?.cancel()
        showToast("语音转换异常，音频解码失败")
    }

    override fun onAudioDecordDataRead(audiodata: ByteArray) {
        // Each decoded chunk is written whole into the session, which is open because decoding
        // only starts after startListening succeeded.
        mIat!!.writeAudio(audiodata, 0, audiodata.size);
    }

    // ==================================== 讯飞语音听写回调 ==================================== //
    override fun onResult(results: RecognizerResult, isLast: Boolean) {
        val resultString = results.resultString
        RsLog.d("听写内容：${resultString}, isLast = $isLast")
        // The result JSON holds a sentence number sn and a ws array of words, and each word has a
        // cw array.
        val resultJson = JsonUtils.toJson(resultString)

        //语音识别句子序列号
        val sn = resultJson.optInt("sn")
        //语音分句识别结果
        val ws = resultJson.optJSONArray("ws")

        val resultTextBuff = StringBuilder()
        // Every w of every cw entry is joined in order, so ws [{cw:[{w:你}]},{cw:[{w:好}]}] gives
        // 你好, while a missing or empty array adds nothing.
        ws?.let {
            if (it.length() > 0) {
                val wsLength = it.length()
                for (index in 0 until wsLength) {
                    val wsObj = it.optJSONObject(index)
                    //识别结果中每个词的起始时间
                    val bg = wsObj.optLong("bg")
                    //识别结果中每一个字的相关信息
                    val cw = wsObj.optJSONArray("cw")

                    cw?.let {
                        if (it.length() > 0) {
                            val cwLength = it.length()
                            for (wIndex in 0 until cwLength) {
                                val cwObj = it.optJSONObject(wIndex)
                                //识别结果
                                val w = cwObj.optString("w")
                                resultTextBuff.append(w)
                            }
                        }
                    }
                }
            }
        }
        val onebest = resultTextBuff.toString()
        // A result with no text changes neither the view nor the count.
        if (onebest.isNotEmpty()) {
            val isEmptyContent = mViewContentTv.length() == 0
            // Only the result with sentence number 1 gets a header, a gray line at 0.8 size. When
            // the view already holds text, two newlines come before the header to set it apart.
            if (1 == sn) {
                val recordDurationStr =
                    TimeUtils.getRecordDurationStr((mIatCurSoundRecordBeginDuraion / 1000).toInt())
                val durationBuilder = SpannableStringBuilder()
                SpannableUtils.appendStyledLn(
                    durationBuilder,
                    if (isEmptyContent) recordDurationStr else "\n\n${recordDurationStr}",
                    RelativeSizeSpan(0.8f),
                    ForegroundColorSpan(getColor(R.color.default_gray_mid_bf))
                )
                mViewContentTv.append(durationBuilder)
            }

            // Adds the raw string length, so 你好 adds 2, and the label shows the total followed by
            // 字.
            mTextContentLength += onebest.length
            mViewTextContentLengthTv.text = "${mTextContentLength.toString()}字"
            mViewContentTv.append(onebest)

            RsLog.d("onebest = $onebest")

            // Scrolls so that the last line sits at the bottom edge: text 900 px tall in a 600 px
            // view scrolls to y = 300, and text that fits leaves the scroll alone.
            val textViewHeight = getTextViewHeight(mViewContentTv)
            if (textViewHeight > mViewContentTv.height) {
                mViewContentTv.scrollTo(0, textViewHeight - mViewContentTv.height)
            }
        }
    }

    override fun onVolumeChanged(volume: Int, data: ByteArray) {
    }

    override fun onBeginOfSpeech() {
    }

    override fun onEndOfSpeech() {
    }

    override fun onEvent(eventType: Int, arg1: Int, arg2: Int, data: Bundle?) {
        RsLog.d("onEvent. eventType = $eventType")
    }

    /**
     * Takes the top of the line after the last one as the height of all lines, then adds the
     * compound top and bottom padding. It reads the current Layout, so the view must already be
     * laid out.
     */
    private fun getTextViewHeight(textView: TextView): Int {
        val layout = textView.getLayout()
        val desired: Int = layout.getLineTop(textView.getLineCount())
        val padding: Int = textView.getCompoundPaddingTop() + textView.getCompoundPaddingBottom()
        return desired + padding
    }

    // ==================================== 讯飞 ==================================== //

    /**
     * 初始化生命周期回调
     */
    override fun onInit(code: Int) {
        RsLog.d("SpeechRecognizer init() code = $code")
        if (code != ErrorCode.SUCCESS) {
            RsLog.d("初始化失败，错误码：$code，请点击网址https://www.xfyun.cn/document/error-code查询解决方案")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The decoder callback is dropped before the recognizer is cancelled and destroyed.
        mAudioDecoderManager.setAudioDecordDataCallback(null)
        mIat?.cancel()
        mIat?.destroy()
    }

    /**
     * 语音识别交互结束
     */
    override fun onError(error: SpeechError) {
        RsLog.w("听写异常.", error)
        showToast("语音转换异常，${error}")
    }
}
