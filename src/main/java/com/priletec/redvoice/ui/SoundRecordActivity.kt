/*
 * Runs one voice-recording session screen. Tapping the record area starts or pauses capture
 * through AudioRecordManager, which writes the .wav file and hands each captured buffer back
 * through onAudioRecordDataRead into the speech recognizer mIat. Results reach onResult, which
 * keeps the current session's segments in mIatTempResults, replaces segments when a result carries
 * a replacement range, and renders all text with time headers. On each final result it appends
 * those segments as JSON to a .txt file and moves them into mIatResults. mStatus is the shared
 * state every path checks: a save requested while listening waits for the recognizer's last result
 * or error before handleTheLastSavingOperation writes the database row and opens the detail
 * screen.
 */
package com.priletec.redvoice.ui

import android.Manifest
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.baidu.location.BDLocation
import com.bumptech.glide.Glide
import com.priletec.redvoice.R
import com.priletec.redvoice.db.SoundRecordBean
import com.priletec.redvoice.db.SoundRecordDbManager
import com.priletec.redvoice.module.xfyun.XFyunTranslationTxtBean
import com.priletec.redvoice.service.SoundRecordForegroundService
import com.priletec.redvoice.ui.base.RTTitleBarBaseActivity
import com.priletec.redvoice.ui.fragment.SoundRecordSaveDialogFragment
import com.priletec.redvoice.utils.ActionStr
import com.priletec.redvoice.utils.AudioRecordManager
import com.priletec.redvoice.utils.AudioRecordStatus
import com.priletec.redvoice.utils.TimeUtils
import com.priletec.redvoice.view.floatwindow.FloatWindowParamManager
import com.priletec.rsbaselib.utils.PublicUtils
import com.priletec.rsbaselib.view.dialog.IDialogClickListener
import com.iflytek.cloud.InitListener
import com.iflytek.cloud.RecognizerListener
import com.iflytek.cloud.RecognizerResult
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.SpeechRecognizer
import com.dorlevik.baidu.lbs.RsLocationChangeListener
import com.dorlevik.baidu.lbs.RsLocationClient
import com.dorlevik.log.RsLog
import com.dorlevik.rssdk.utils.EXTRA
import com.dorlevik.rssdk.utils.FilePathUtils
import com.dorlevik.rssdk.utils.FileUtils
import com.dorlevik.rssdk.utils.JsonUtils
import com.dorlevik.rssdk.utils.SpannableUtils

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream

import org.json.JSONObject

/**
 * 录音页面.
 */
class SoundRecordActivity : RTTitleBarBaseActivity(), RsLocationChangeListener, RecognizerListener, InitListener, AudioRecordManager.AudioRecordDataCallback {
    /**
     * Built in onCreate but started only by startLocation once location permission is granted.
     * Stopped in onStop and destroyed in onDestroy.
     */
    private var mRsLocationClient: RsLocationClient? = null

    /**
     * Assigned in onCreate. appExitForeground starts this service while recording, and onStart
     * stops it again when the screen is visible.
     */
    private lateinit var mSoundRecordForegroundService: Intent

    private var mSoundRecordDbManager: SoundRecordDbManager? = null
    /**
     * Database row of the current session. It is set when a session starts from NO_READY or STOP,
     * and set back to null by a save or a cancel. Several methods return early when it is null.
     */
    private var mSoundRecordBean: SoundRecordBean? = null
    private var mAudioRecordManager: AudioRecordManager? = null

    /**
     * Path of the .wav passed to startRecord. It is reset to "" after a save or a cancel.
     */
    private var mCurRecordFilePath: String? = null
    /**
     * Created empty at session start. saveIatResult2File appends recognized segments to it.
     */
    private var mCurSoundTextFile: File? = null

    /**
     * Elapsed recording time in ms, advanced only by mCountdownRunnable ticks while recording. On
     * save it is stored in whole seconds, so 65400 ms becomes 65.
     */
    private var mSoundRecordDuraion: Long = 0

    /**
     * Because this is -1, initXfSpeechRecognizer always takes its external-audio branch.
     */
    private val XFY_AUDIO_SOURCE = -1                                                                   // 是否使用外部音频源。
    private var mIat: SpeechRecognizer? = null

    /**
     * Start offset in ms given as bg to the next new segment. After every non-empty result it is
     * moved up to the current duration, so the first segment starts at 1000 ms, which shows as
     * second 1.
     */
    private var mIatCurSoundRecordBeginDuraion: Long = 1000
    /**
     * Segments already flushed to the text file by saveIatResult2File. They are rendered before
     * the temporary ones.
     */
    private val mIatResults = ArrayList<XFyunTranslationTxtBean>()
    /**
     * Segments of the current recognizer session that can still be replaced. The list is emptied
     * after each final result or a final error.
     */
    private val mIatTempResults = ArrayList<XFyunTranslationTxtBean>()



    /**
     * Moves NO_READY → START (startRecording) ⇄ PAUSE (pauseRecording), and ends in STOP
     * (stopRecording or saveSoundRecord). Starting from NO_READY or STOP opens a new record.
     * Starting from PAUSE resumes the existing one.
     */
    private var mStatus: AudioRecordStatus = AudioRecordStatus.STATUS_NO_READY
    private var mLatitude = -1.0
    private var mLongitude = -1.0
    private var mLocationActualAddressStr: String? = null

    /**
     * 0 at first. It becomes -1 when a permission-request broadcast arrives, and 1 after the user
     * confirms the dialog. onStart shows the dialog only while it is -1.
     */
    private var mFloadWindowPermissionState = 0
    private var mBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            var action = intent.action
            if (!TextUtils.isEmpty(action) && action == ActionStr.REQ_FLOATWINDOW_PERMISSION) {
                // Only the first broadcast while the state is still 0 is acted on. Later
                // broadcasts are ignored.
                if (0 == mFloadWindowPermissionState) {
                    // 请求悬浮窗权限
                    RsLog.d("请求悬浮窗权限。action = " + action)
                    mFloadWindowPermissionState = -1
                }
            }
        }
    }

    private var mHandler = Handler(Looper.getMainLooper())
    /**
     * Re-posts itself every 200 ms on the main looper and shows whole seconds. After 7 ticks the
     * duration is 1400 ms and the label shows second 1. Removing its callbacks is the only way to
     * stop it.
     */
    private var mCountdownRunnable: Runnable = object : Runnable {
        override fun run() {
            mSoundRecordDuraion += 200

            var recordDuraionTv = findViewById<TextView>(R.id.soundRecordMainDuraionTv)
            recordDuraionTv.text = TimeUtils.getRecordDurationStr((mSoundRecordDuraion / 1000).toInt())

            mHandler.postDelayed(this, 200)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the screen stays on for the whole recording.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sound_record_activity)

        setTitlebarTitleText("")

        var mContentTv = findViewById<TextView>(R.id.soundRecordMainContentTv)
        // Lets onResult scroll the text to its latest line with scrollTo.
        mContentTv.movementMethod = ScrollingMovementMethod.getInstance()

        var builder = RsLocationClient.Builder(applicationContext)
        var defaultOption = builder.getDefaultOption(0)
        mRsLocationClient = builder.locationChangeListener(this)
                .locationClientOption(defaultOption)
                .build()

        mSoundRecordForegroundService = Intent(SoundRecordActivity@this, SoundRecordForegroundService::class.java)
        mSoundRecordDbManager = SoundRecordDbManager()
        // Must be assigned before initXfSpeechRecognizer, which registers this activity as the
        // data callback on it.
        mAudioRecordManager = AudioRecordManager.getInstance()

        // This activity is the InitListener, so onInit receives the creation code.
        mIat = SpeechRecognizer.createRecognizer(SoundRecordActivity@this, SoundRecordActivity@this)
        initXfSpeechRecognizer()

        var mMainRecordLayout = findViewById<RelativeLayout>(R.id.soundRecordMainRecordingLayout)
        mMainRecordLayout.isSelected = true
        var mMainStartIconImg = findViewById<ImageView>(R.id.soundRecordMainStartIconImg)
        mMainStartIconImg.isSelected = true

        // 开始录音
        findViewById<RelativeLayout>(R.id.soundRecordMainRecordingLayout).setOnClickListener {
            startRecording()
        }

        // 点击完成
        findViewById<ImageView>(R.id.soundRecordMainSaveImg).setOnClickListener {
            RsLog.d("mStatus = " + mStatus)
            var mMainSaveImg = findViewById<ImageView>(R.id.soundRecordMainSaveImg)
            // The save image is selected only after startRecording passes its permission check, so
            // tapping it before any recording does nothing.
            if (mMainSaveImg.isSelected) {
                RsLog.d("执行音频保存....")
                showSoundRecordSaveDialogFragment()
            }
        }

        var filter = IntentFilter()
        filter.addAction(ActionStr.REQ_FLOATWINDOW_PERMISSION)
        // On API 33 and above the receiver is registered as not exported, so broadcasts from other
        // apps do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(mBroadcastReceiver, filter)
        }

        // 1.5 s after creation, prompts the user when the float-window permission is missing.
        postDelay(Runnable {
            var isPermisson = FloatWindowParamManager.checkPermission(applicationContext)
            if (!isPermisson) {
                showFloatWindowDialog()
            }
        }, 1500)
    }

    /**
     * 初始化讯飞语音识别器（可以单独抽取到讯飞工具类中）
     * 使用SpeechRecognizer对象，可根据回调消息自定义界面；
     */
    private fun initXfSpeechRecognizer() {
        // 清空参数
        mIat!!.setParameter("params", null)
        //设置返回结果格式
        mIat!!.setParameter("result_type", "json")
        // 设置引擎类型
        mIat!!.setParameter("engine_type", "cloud")
        // 设置语言
        mIat!!.setParameter("language", "zh_cn")
        // 设置语言区域
        mIat!!.setParameter("accent", "mandarin")
        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIat!!.setParameter("vad_bos", "5000")

        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        mIat!!.setParameter("vad_eos", "5000")
        mIat!!.setParameter("asr_ptt", "1")
        mIat!!.setParameter("dwa", "wpgs");
        // Always true given the constant above. The recognizer then takes audio only from
        // writeAudio calls.
        if (-1 == XFY_AUDIO_SOURCE) {
            // 使用外部传入音频流时设置
            mIat!!.setParameter("audio_source", "-1")
            // This registration routes every captured buffer into mIat via onAudioRecordDataRead.
            mAudioRecordManager!!.setAudioRecordDataCallback(SoundRecordActivity@this)
        }
    }

    private fun startLocation() {
        // On refusal the method just returns. resultForRequestPermissions calls it again with code
        // 2001 once permission is granted.
        var reqPersiones = requestPermission(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), 2001)
        if (!reqPersiones) {
            return
        }

        mRsLocationClient?.start()
    }


    /**
     * Toggles between pause and start. Starting from NO_READY or STOP first creates the database
     * row and both files. Resuming from PAUSE keeps the same bean and paths.
     */
    private fun startRecording() {
        if (mStatus == AudioRecordStatus.STATUS_START) {
            pauseRecording()
            return
        }

        // Without the permission it returns here. A grant under code 2002 re-enters this method.
        var reqPermisson = requestPermission(arrayOf(Manifest.permission.RECORD_AUDIO), 2002)
        if (!reqPermisson) {
            return
        }

        var mMainSaveImg = findViewById<ImageView>(R.id.soundRecordMainSaveImg)
        mMainSaveImg.isSelected = true

        var mMainRecordLayout = findViewById<RelativeLayout>(R.id.soundRecordMainRecordingLayout)
        mMainRecordLayout.isSelected = true
        var mMainStartIconImg = findViewById<ImageView>(R.id.soundRecordMainStartIconImg)
        mMainStartIconImg.isSelected = true

        Glide.with(SoundRecordActivity@this).asGif().load(R.mipmap.sound_record_main_recording_animation_left).into(findViewById<ImageView>(R.id.soundRecordMainStartAnimationLeftImg));
        Glide.with(SoundRecordActivity@this).asGif().load(R.mipmap.sound_record_main_recording_animation_right).into(findViewById<ImageView>(R.id.soundRecordMainStartAnimationRightImg));

        if (mStatus == AudioRecordStatus.STATUS_NO_READY || mStatus == AudioRecordStatus.STATUS_STOP) {
            mSoundRecordBean = SoundRecordBean(null)
            // The row is inserted first to get _id, then updated below with the file paths derived
            // from its c_date.
            mSoundRecordBean!!._id = mSoundRecordDbManager!!.insertSoundRecord(mSoundRecordBean!!)

            val parentFile = FilePathUtils.createFolder(applicationContext, "SoundRecorder")
            val dateStrName = TimeUtils.timestampToDateStr(mSoundRecordBean!!.c_date, "yyyyMMddHHmmss")
            // The .wav and .txt share one base name formatted from c_date to the second. An
            // existing .txt of that name is deleted so the session's text file starts empty.
            mCurRecordFilePath = File(parentFile, "$dateStrName.wav").absolutePath
            mSoundRecordBean!!.sound_file_loc_path = mCurRecordFilePath!!
            mCurSoundTextFile = File(parentFile, "$dateStrName.txt")
            if (mCurSoundTextFile!!.exists()) {
                mCurSoundTextFile!!.delete()
            }
            mCurSoundTextFile!!.createNewFile()
            mSoundRecordBean!!.text_file_name = mCurSoundTextFile!!.name
            mSoundRecordBean!!.text_file_loc_path = mCurSoundTextFile!!.absolutePath
            mSoundRecordDbManager!!.updateSoundRecord(mSoundRecordBean!!)
            RsLog.d("创建新的音频记录 = " + mSoundRecordBean)
        }

        RsLog.d("开始录音.....")
        mStatus = AudioRecordStatus.STATUS_START

        // The timer starts with delay 0, then audio capture, then the recognizer, which consumes
        // the captured buffers.
        mHandler.postDelayed(mCountdownRunnable, 0)
        mAudioRecordManager?.startRecord(mCurRecordFilePath)

        RsLog.d("开始讯飞监听")
        startXfSpeechListening()

        // Location is requested only until onLocationChange supplies an address.
        if (TextUtils.isEmpty(mLocationActualAddressStr)) {
            startLocation()
        }
    }

    private fun startXfSpeechListening() {
        // A nonzero return is only reported. The recognizer then is not listening, so a later save
        // takes the immediate path in saveSoundRecord.
        var ret = mIat!!.startListening(SoundRecordActivity@this)
        if (ret != 0) {
            RsLog.d("识别失败，错误码：" + ret + "，请点击网址https://www.xfyun.cn/document/error-code查询解决方案")
            showToast("语音转换异常，错误码：$ret")
        }
    }

    /**
     * Halts the timer, recorder and recognizer but keeps the bean and files. When the recognizer's
     * final result arrives, onResult sees PAUSE, so it writes the text to file without restarting
     * or saving.
     */
    private fun pauseRecording() {
        RsLog.d("暂停录音...")

        var mMainRecordLayout = findViewById<RelativeLayout>(R.id.soundRecordMainRecordingLayout)
        mMainRecordLayout.isSelected = false

        var mMainStartIconImg = findViewById<ImageView>(R.id.soundRecordMainStartIconImg)
        mMainStartIconImg.isSelected = false

        Glide.with(SoundRecordActivity@this).load(R.mipmap.sound_record_main_recording_animation_pause_icon).into(findViewById<ImageView>(R.id.soundRecordMainStartAnimationLeftImg))
        Glide.with(SoundRecordActivity@this).load(R.mipmap.sound_record_main_recording_animation_pause_icon).into(findViewById<ImageView>(R.id.soundRecordMainStartAnimationRightImg))

        mStatus = AudioRecordStatus.STATUS_PAUSE
        mHandler.removeCallbacks(mCountdownRunnable)
        mAudioRecordManager?.pauseRecord()

        mIat!!.stopListening()
    }

    /**
     * Called only from saveSoundRecord while listening. It sets STOP before stopListening so the
     * recognizer's last onResult or onError runs the final save.
     */
    private fun stopRecording() {
        RsLog.d("停止录音...")

        var mMainRecordLayout = findViewById<RelativeLayout>(R.id.soundRecordMainRecordingLayout)
        mMainRecordLayout.isSelected = false

        var mMainStartIconImg = findViewById<ImageView>(R.id.soundRecordMainStartIconImg)
        mMainStartIconImg.isSelected = false

        Glide.with(SoundRecordActivity@this).load(R.mipmap.sound_record_main_recording_animation_pause_icon).into(findViewById<ImageView>(R.id.soundRecordMainStartAnimationLeftImg))
        Glide.with(SoundRecordActivity@this).load(R.mipmap.sound_record_main_recording_animation_pause_icon).into(findViewById<ImageView>(R.id.soundRecordMainStartAnimationRightImg))

        mStatus = AudioRecordStatus.STATUS_STOP
        mHandler.removeCallbacks(mCountdownRunnable)
        mAudioRecordManager?.stopRecord()

        mIat!!.stopListening()
    }

    /**
     * Asks for the record name: confirm saves the recording under that name, cancel discards it.
     */
    private fun showSoundRecordSaveDialogFragment() {
        if (null == mSoundRecordBean) {
            return
        }
        val titleEdit = findViewById<EditText>(R.id.soundRecordMainTitleEdit)
        val dialog = SoundRecordSaveDialogFragment()
        dialog.arguments = Bundle().apply {
            // The dialog gets the record's creation time and the current title text.
            putLong(EXTRA.DATA, mSoundRecordBean!!.c_date)
            putString("extra_data1", titleEdit.text.toString())
        }
        dialog.setDialogClickListener(object : IDialogClickListener {
            override fun onConfirmBtnClickByDialog(d: Dialog?) {
                // The chosen name goes into the title field, which handleTheLastSavingOperation
                // later reads as sound_file_name.
                titleEdit.setText(dialog.getRecordNameStr()?.trim())
                dialog.dismiss()
                saveSoundRecord()
            }

            override fun onCancelBtnClickByDialog(d: Dialog?) {
                dialog.dismiss()
                cancelSaveSoundRecords()
            }
        })
        dialog.show(supportFragmentManager, "SoundRecordSaveDialogFragment")
    }

    /**
     * If recording is running while the recognizer listens, it is only stopped, and the save waits
     * for the recognizer's final isLast result in onResult, or its error in onError. Duration is
     * stored in whole seconds.
     */
    private fun saveSoundRecord() {
        if (null == mSoundRecordBean) {
            return
        }
        // 开始保存录制音频
        mSoundRecordBean!!.sound_record_duration = (mSoundRecordDuraion / 1000).toInt()
        RsLog.d("开始保存音频... mIat.isListening = " + mIat!!.isListening)
        // When paused, or between sessions after an error, the recognizer is not listening, so the
        // save runs at once.
        if (mStatus == AudioRecordStatus.STATUS_START && mIat!!.isListening) {
            // 先停止录制音频
            stopRecording()
        } else {
            // 暂停状态，点击了完成按钮。停止录音和语音转码
            mStatus = AudioRecordStatus.STATUS_STOP
            // The recognizer is not listening here, so no final result will come. The save
            // therefore completes right away.
            mAudioRecordManager?.stopRecord()
            RsLog.d("执行最后的保存操作....")
            handleTheLastSavingOperation()
        }
    }

    /**
     * Discards the session: deletes the database row, the .wav and the .txt, clears the session
     * fields, and finishes with RESULT_CANCELED.
     */
    private fun cancelSaveSoundRecords() {
        RsLog.d("取消保存音频.....")
        mSoundRecordDbManager!!.delSoundRecordById(mSoundRecordBean!!._id)
        var soundRecprdFile = File(mCurRecordFilePath)
        if (soundRecprdFile.exists()) {
            soundRecprdFile.delete()
        }
        mCurRecordFilePath = ""
        if (null != mCurSoundTextFile && mCurSoundTextFile!!.exists()) {
            mCurSoundTextFile!!.delete()
        }
        mCurSoundTextFile = null
        mSoundRecordBean = null

        setResult(RESULT_CANCELED)
        finish()
    }

    /**
     * Reached from saveSoundRecord, from onResult's final result in STOP, or from onError in STOP.
     * A null bean is replaced by a blank row linked to the existing text file. Title, address (""
     * if none) and coordinates (-1.0 if no fix came) are then written, and the row is updated. The
     * screen finishes with RESULT_OK after opening the detail screen for that id.
     */
    private fun handleTheLastSavingOperation() {
        RsLog.d("执行最后的数据保存更新动作.")
        if (null == mSoundRecordBean) {
            // 语音文字都转换完成之后才开始保存数据
            mSoundRecordBean = SoundRecordBean(null)
            mSoundRecordBean!!._id = mSoundRecordDbManager!!.insertSoundRecord(mSoundRecordBean!!)
            RsLog.d("创建新的空白音频记录 = " + mSoundRecordBean)
            if (null != mCurSoundTextFile) {
                if (mCurSoundTextFile!!.exists()) {
                    mSoundRecordBean!!.text_file_name = mCurSoundTextFile!!.name
                    mSoundRecordBean!!.text_file_loc_path = mCurSoundTextFile!!.absolutePath
                }
            }
        }
        // 将最后一条数据最新的数据更新进去。
        var mTitleEt = findViewById<EditText>(R.id.soundRecordMainTitleEdit)
        mSoundRecordBean!!.sound_file_name = mTitleEt.text.toString().trim()
        mSoundRecordBean!!.loc_addrStr = if (mLocationActualAddressStr.isNullOrEmpty()) { "" } else {mLocationActualAddressStr!!}
        mSoundRecordBean!!.loc_latitude = mLatitude
        mSoundRecordBean!!.loc_longitude = mLongitude
        mSoundRecordDbManager!!.updateSoundRecord(mSoundRecordBean!!)
        RsLog.d("更新音频记录 = " + mSoundRecordBean)

        mCurRecordFilePath = ""

        val newId = mSoundRecordBean!!._id
        // With the bean now null, onError's STOP branch skips any later error, so the record is
        // not saved twice.
        mSoundRecordBean = null

        setResult(RESULT_OK)

        var intent = Intent(SoundRecordActivity@this, SoundRecordDetailActivity::class.java)
        intent.putExtra(EXTRA.DATA, newId)
        startActivity(intent)

        finish()
    }

    /**
     * Each update overwrites the stored values. Once the address is non-empty, startRecording
     * stops requesting location.
     */
    override fun onLocationChange(location: BDLocation) {
        mLatitude = location.latitude
        mLongitude = location.longitude
        mLocationActualAddressStr = location.addrStr
        RsLog.d("mLatitude = " + mLatitude + ", mLongitude = " + mLongitude + ", location.addrStr = " + location.addrStr)
    }


    // ############讯飞语音监听###################

    override fun onInit(code: Int) {
        RsLog.d("SpeechRecognizer init() code = $code")
        // A failed init is only logged. Later calls to mIat still go ahead.
        if (code != 0) {
            RsLog.d("初始化失败，错误码：$code，请点击网址https://www.xfyun.cn/document/error-code查询解决方案")
        }
    }

    override fun onVolumeChanged(volume: Int, data: ByteArray) {
    }

    override fun onBeginOfSpeech() {
    }

    override fun onEndOfSpeech() {
    }

    override fun onAudioRecordDataRead(audiodata: ByteArray) {
        // Passes the whole buffer, from offset 0 to its size, to the recognizer for each chunk the
        // recorder delivers.
        mIat!!.writeAudio(audiodata, 0, audiodata.size)
    }

    /**
     * Merges one recognizer result into the segment lists, re-renders all text, and on a final
     * result flushes to file and then restarts listening (START), saves (STOP) or does nothing
     * (PAUSE). A replacement result removes the segments its range names and reuses the first of
     * them, so the corrected text keeps that segment's original sn and bg.
     */
    override fun onResult(results: RecognizerResult, isLast: Boolean) {
        val resultString = results.resultString
        RsLog.d("听写结果：" + resultString + ", isLast = " + isLast)

        var bean: XFyunTranslationTxtBean? = null
        // {"sn":269,"ls":false,"bg":0,"ed":0,"ws":[{"bg":0,"cw":[{"sc":0.00,"w":"You"}]}]}
        // {"sn":4,"ls":true,"bg":0,"ed":0,"pgs":"rpl","rg":[2,3],"ws":[{"bg":0,"cw":[{"w":"兰"}]},{"bg":0,"cw":[{"w":"州","sc":0.00}]}]}
        var participle = JsonUtils.toJson(resultString)
        if ("rpl" == participle.optString("pgs")) {
            // 替换
            // [2,3]表示需要替换前面识别结果中sn为2 ,3的文本段。
            var replaceTxt = participle.optString("rg").replace("[", "").replace("]", "")
            var replaceTxtSnArr = replaceTxt.split(",")
            var replaceSnStart = replaceTxtSnArr[0].toInt()
            var replaceSnEnd = replaceTxtSnArr[1].toInt()
            val newList = ArrayList<XFyunTranslationTxtBean>()
            for (singleBean in mIatTempResults) {
                if (singleBean.sn >= replaceSnStart && singleBean.sn <= replaceSnEnd) {
                    if (bean == null) {
                        // 获取到第一条符合条件的数据信息
                        bean = singleBean
                    }
                } else {
                    newList.add(singleBean)
                }
            }
            mIatTempResults.clear()
            mIatTempResults.addAll(newList)
        }

        // 响应为第几段文本
        val sn = participle.optInt("sn")

        // 1 识别文本
        var onebest = ""
        // 取出  ws 数组
        var wsArr = participle.optJSONArray("ws")
        if (wsArr != null && wsArr.length() > 0) {
            for (i in 0 until wsArr.length()) {
                val tmpWordsJson = wsArr.optJSONObject(i)
                val tmpCwJsonArr = tmpWordsJson.optJSONArray("cw")
                if (tmpCwJsonArr != null && tmpCwJsonArr.length() > 0) {
                    for (j in 0 until tmpCwJsonArr.length()) {
                        val tmpCwJson = tmpCwJsonArr.optJSONObject(j)
                        onebest += tmpCwJson.optString("w")      // 拼接字符
                    }
                }
            }
        }

        // An empty text skips adding and rendering, but the final-result handling below still
        // runs.
        if (!TextUtils.isEmpty(onebest)) {
            RsLog.d("bg = " + mIatCurSoundRecordBeginDuraion + ", ed = " + mSoundRecordDuraion + ", onebest = " + onebest)
            if (bean == null) {
                bean = XFyunTranslationTxtBean()
                bean.sn = sn
                // bg is the start offset held since the previous non-empty result. ed is the
                // current duration, both in ms as strings.
                bean.bg = mIatCurSoundRecordBeginDuraion.toString()
            }
            bean!!.ed = mSoundRecordDuraion.toString()
            bean!!.onebest = onebest
            bean.isLast = isLast
            mIatTempResults.add(bean)
            RsLog.d("修正后：" + bean)

            var mContentStr = SpannableStringBuilder()
            var contentTextLenght = 0
            // A grey time header is drawn before each segment with sn 1. The loop below forces sn
            // 1 on the first temporary segment, and those beans later move here unchanged, so each
            // recognizer session gets one header.
            for (singleBean in mIatResults) {
                // 同一时间段的信息
                if (1 == singleBean.sn) {
                    var bgDuraion: Long = 0
                    try {
                        bgDuraion = singleBean.bg!!.toLong()
                    } catch (e: Exception) {
                    }

                    // bg is in ms, and an unparsable value falls back to 0. "12600" gives a header
                    // for second 12. Every header after the first is preceded by a blank line.
                    var bgDuraionStr = TimeUtils.getRecordDurationStr((bgDuraion / 1000).toInt())
                    if (mContentStr.isNotEmpty()) {
                        bgDuraionStr = "\n\n" + bgDuraionStr
                    }
                    SpannableUtils.appendStyledLn(mContentStr, bgDuraionStr, RelativeSizeSpan(0.8f), ForegroundColorSpan(getColor(R.color.default_gray_mid_bf)))
                }
                // 记录当前字数
                contentTextLenght = contentTextLenght + singleBean.onebest!!.length
                // 文本信息
                mContentStr.append(singleBean.onebest)
            }

            // 展示临时结果
            for ((key, singleBean) in mIatTempResults.withIndex()) {
                // Forces the first segment of the current session to be a header start, whatever
                // sn the recognizer sent.
                if (key == 0) {
                    singleBean.sn = 1
                }
                // 同一时间段的信息
                if (1 == singleBean.sn) {
                    var bgDuraion: Long = 0
                    try {
                        bgDuraion = singleBean.bg!!.toLong()
                    } catch (e: Exception) {
                    }

                    var bgDuraionStr = TimeUtils.getRecordDurationStr((bgDuraion / 1000).toInt())
                    if (mContentStr.isNotEmpty()) {
                        bgDuraionStr = "\n\n" + bgDuraionStr
                    }
                    SpannableUtils.appendStyledLn(mContentStr, bgDuraionStr, RelativeSizeSpan(0.8f), ForegroundColorSpan(getColor(R.color.default_gray_mid_bf)))
                }
                // 记录当前字数
                contentTextLenght = contentTextLenght + singleBean.onebest!!.length
                // 文本信息
                mContentStr.append(singleBean.onebest)
            }

            // 总共字数
            var mTextLengthTv = findViewById<TextView>(R.id.soundRecordMainTextLenghtTv)
            mTextLengthTv.text = contentTextLenght.toString() + "字"
            // 内容文本
            var mContentTv = findViewById<TextView>(R.id.soundRecordMainContentTv)
            mContentTv!!.text = mContentStr
            // 调整滚动
            val viewHeight = getTextViewHeight(findViewById(R.id.soundRecordMainContentTv))
            if (viewHeight > (findViewById<TextView>(R.id.soundRecordMainContentTv)).height) {
                findViewById<TextView>(R.id.soundRecordMainContentTv).scrollTo(0, (viewHeight - (findViewById<TextView>(R.id.soundRecordMainContentTv)).height))
            }

            // The next new segment starts where this result ended.
            mIatCurSoundRecordBeginDuraion = mSoundRecordDuraion
        }

        // After the flush, the temporary list is emptied, because its beans now sit in
        // mIatResults.
        if (isLast == true) {
            // 保存当条记录信息
            saveIatResult2File()
            mIatTempResults.clear()
            // 自动重新开启监听
            if (mStatus == AudioRecordStatus.STATUS_START) {
                // 录音是进行中状态
                RsLog.d("继续启动讯飞听写监听.....")
                startXfSpeechListening()
            } else if (mStatus == AudioRecordStatus.STATUS_STOP) {
                RsLog.d("停止录音，语音听写也结束。执行最后的保存操作....")
                handleTheLastSavingOperation()
            }
        }
    }

    /**
     * Writes each temporary segment as a JSON object and moves it into mIatResults. A comma
     * precedes every object except the very first in the file's life, because the check reads
     * mIatResults as it grows. The file therefore holds "{…},{…},…" with no brackets.
     */
    private fun saveIatResult2File() {
        val contentStringBuilder = StringBuffer()
        for (singleBean in mIatTempResults) {

            val contentJson = JSONObject()
            JsonUtils.optPut(contentJson, "onebest", singleBean.onebest)
            JsonUtils.optPut(contentJson, "bg", singleBean.bg)
            JsonUtils.optPut(contentJson, "ed", singleBean.ed)
            JsonUtils.optPut(contentJson, "sn", singleBean.sn)
            JsonUtils.optPut(contentJson, "isLast", singleBean.isLast)

            val jsonStr = contentJson.toString()

            if (!mIatResults.isEmpty()) {
                contentStringBuilder.append(",")
            }
            contentStringBuilder.append(jsonStr)
            mIatResults.add(singleBean)
        }

        val contentStr = contentStringBuilder.toString()
        RsLog.d("contentStr = " + contentStr)
        // Nothing is written when the temporary list was empty.
        if ("" == contentStr || contentStr.isEmpty()) {
            return
        }

        // Opens the file in append mode, so each flush adds to the end. If the file is missing,
        // only a log line results, though the segments were already moved into mIatResults.
        if (null != mCurSoundTextFile && mCurSoundTextFile!!.exists()) {
            // 输入流转换
            var byteArrayInputStream = ByteArrayInputStream(contentStr.toByteArray())
            var bufferedInputStream = BufferedInputStream(byteArrayInputStream)
            FileUtils.copyFileWithStream(BufferedOutputStream(FileOutputStream(mCurSoundTextFile!!, true)), bufferedInputStream)
            RsLog.d("实时保存音频文本.....")
        } else {
            RsLog.d("实时保存异常，文本文件不存在.")
        }
    }

    /**获取到当前TextView控件的高度px
     * @param textView
     * @return
     */
    private fun getTextViewHeight(textView: TextView): Int {
        val layout = textView.layout
        val desired = layout.getLineTop(textView.lineCount)
        val padding = textView.compoundPaddingTop + textView.compoundPaddingBottom
        return desired + padding
    }

    /**
     * In STOP with a live bean, the recognizer will send no final result, so this flushes the text
     * and saves at once. Otherwise it retries listening after 1.5 s, but only if recording is
     * still running, so a paused session stays idle.
     */
    override fun onError(error: SpeechError) {
        RsLog.w("听写异常.", error)
        showToast("语音转换异常，$error")

        if (mStatus == AudioRecordStatus.STATUS_STOP && null != mSoundRecordBean) {
            RsLog.d("停止录音，语音听写结束。执行最后的保存操作....")
            saveIatResult2File()
            mIatTempResults.clear()
            handleTheLastSavingOperation()
            return
        }

        postDelay(Runnable {
            if (mStatus == AudioRecordStatus.STATUS_START) {
                // 录音是进行中状态
                RsLog.d("重新启动讯飞听写监听.....")
                startXfSpeechListening()
            }
        }, 1500)

    }

    override fun onEvent(eventType: Int, arg1: Int, arg2: Int, obj: Bundle?) {
        RsLog.d("onEvent. eventType = " + eventType)
    }

    /**
     * Codes 2001 and 2002 match the requests in startLocation and startRecording. Each retries its
     * caller on grant, and a denial does nothing.
     */
    override fun resultForRequestPermissions(requestCode: Int, hasPermission: Boolean) {
        super.resultForRequestPermissions(requestCode, hasPermission)
        if (2001 == requestCode) {
            if (hasPermission) {
                startLocation()
            }
        } else if (2002 == requestCode) {
            // 检查录音权限
            if (hasPermission) {
                startRecording()
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        RsLog.d("onNewIntent.")
    }

    /**
     * On every visible start that is not already recording, recording starts 100 ms later. This
     * covers first launch and resuming a paused session after returning.
     */
    override fun onStart() {
        super.onStart()
        if (mStatus != AudioRecordStatus.STATUS_START) {
            postDelay(Runnable {
                startRecording()
            }, 100)
        }

        if (-1 == mFloadWindowPermissionState) {
            postDelay(Runnable {
                // 提示悬浮窗权限使用
                showFloatWindowDialog()
            }, 250)
        }

        // 关闭前台录音服务
        try {
            // The screen is visible again, so background recording through the service ends.
            stopService(mSoundRecordForegroundService)
        } catch (e: Exception) {
            RsLog.w("结束前台录音服务异常", e)
            showToast("结束前台录音服务异常. " + e)
        }
    }

    override fun onStop() {
        // Location pauses while the screen is hidden. startRecording requests it again only if no
        // address is known yet.
        super.onStop()
        // 退出界面，关闭定位
        mRsLocationClient?.stop()
    }


    /**
     * Public entry for when the app leaves the foreground. It starts the foreground service only
     * while recording, and uses startForegroundService on API 26 and above.
     */
    fun appExitForeground() {
        RsLog.d("appExitForeground.")
        if (mStatus == AudioRecordStatus.STATUS_START) {
            // 继续录音
            // 前台录制。
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(mSoundRecordForegroundService)
            } else {
                startService(mSoundRecordForegroundService);
            }
        }
    }

    override fun onDestroy() {
        // For a session in START or PAUSE, pauseRecording sets PAUSE first. saveSoundRecord then
        // takes its immediate path and saves before the recognizer is released.
        if (mStatus != AudioRecordStatus.STATUS_NO_READY && mStatus != AudioRecordStatus.STATUS_STOP) {
            pauseRecording()
            saveSoundRecord()
        }

        // 注销监听
        try {
            unregisterReceiver(mBroadcastReceiver)
        } catch (e: Exception) {
            RsLog.w("unregisterReceiver is error.", e)
        }

        // After this, the timer, location client and recognizer are released.
        super.onDestroy()
        mHandler.removeCallbacks(mCountdownRunnable)
        mRsLocationClient?.destroy()

        // 释放语音
        mIat?.cancel()
        mIat?.destroy()
    }

    override fun onBackPressed() {
        // 隐藏输入法
        PublicUtils.hideKeyboard(SoundRecordActivity@this, findViewById<EditText>(R.id.soundRecordMainTitleEdit))
        // 检查是否弹出保存弹窗
        if (mStatus != AudioRecordStatus.STATUS_NO_READY && mStatus != AudioRecordStatus.STATUS_STOP) {
            showSoundRecordSaveDialogFragment()
        } else {
            super.onBackPressed()
        }
    }

    private fun showFloatWindowDialog() {
        var appname = getString(R.string.app_name)
        // Confirm sets the state to 1, so onStart will not prompt again, then opens the permission
        // page. Cancel leaves the state unchanged.
        showNotifyDialog("你的手机没有授权获取悬浮窗权限，" + appname + "录音最小化将不能正常使用", "去开启", "取消", false, object : IDialogClickListener {
            override fun onConfirmBtnClickByDialog(dialog: Dialog?) {
                mFloadWindowPermissionState = 1
                // 跳转
                FloatWindowParamManager.tryJumpToPermissionPage(applicationContext)
            }
            override fun onCancelBtnClickByDialog(dialog: Dialog?) {}
        })
    }
}
