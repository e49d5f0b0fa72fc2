/*
 * Shows one voice record: its audio plays through a single MediaPlayer, and its transcription
 * segments are loaded on a background task and joined into one styled, editable text. Playback
 * position, the seek bar and a highlighted segment are kept in step. Text edits are mapped back
 * onto the segment list through the TextWatcher callbacks, using each bean's length as its span in
 * the editor, and segments not flagged isEdit are guarded against removal and insertion. Leaving
 * the screen or opening the MD page first writes edited segments as JSON to the record's text file
 * and updates the database row. A more-menu runs share, delete, export and a chained prepare,
 * upload, merge, progress and result transcription whose output is saved and reloaded through
 * loadingTxt.
 */
package com.priletec.redvoice.ui

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.bumptech.glide.Glide
import com.priletec.redvoice.R
import com.priletec.redvoice.db.SoundRecordBean
import com.priletec.redvoice.db.SoundRecordDbManager
import com.priletec.redvoice.module.xfyun.XFyunHttpClient
import com.priletec.redvoice.module.xfyun.XFyunTranslationTxtBean
import com.priletec.redvoice.module.xfyun.utils.XFyunUtils
import com.priletec.redvoice.ui.base.RTTitleBarBaseActivity
import com.priletec.redvoice.ui.fragment.SoundRecordDetailMoreMenuDialogFragment
import com.priletec.redvoice.ui.fragment.SoundRecordPlaySpeedDialogFragment
import com.priletec.redvoice.utils.TimeUtils
import com.priletec.redvoice.utils.keyboard.IKeyboardVisibilityListener
import com.priletec.redvoice.utils.keyboard.SoftKeyboardStateWatcher
import com.priletec.rsbaselib.http.IHttpRespListener
import com.priletec.rsbaselib.ui.fragment.IDialogFragmentItemClickListener
import com.priletec.rsbaselib.utils.ActivityHelper
import com.priletec.rsbaselib.utils.EXTRA
import com.priletec.rsbaselib.utils.PublicUtils
import com.priletec.rsbaselib.view.dialog.IDialogClickListener
import com.dorlevik.http.error.RsHttpError
import com.dorlevik.log.RsLog
import com.dorlevik.rssdk.module.asynctask.AsyncTaskCallableImp
import com.dorlevik.rssdk.module.asynctask.AsyncTaskUtils
import com.dorlevik.rssdk.utils.FileUtils
import com.dorlevik.rssdk.utils.JsonUtils
import com.dorlevik.rssdk.utils.SpannableUtils

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream

import org.json.JSONArray
import org.json.JSONObject

/**
 * 语记详情
 */
class SoundRecordDetailActivity : RTTitleBarBaseActivity(), SeekBar.OnSeekBarChangeListener,
        TextWatcher, View.OnKeyListener, IKeyboardVisibilityListener,
        View.OnClickListener {
    /**
     * Created in onCreate; every read, update and delete of the record row in this activity goes
     * through this manager.
     */
    private var mSoundRecordDbManager: SoundRecordDbManager? = null;
    /**
     * Record looked up by the id in the EXTRA.DATA extra. Most methods below assume it is
     * non-null. onActivityResult replaces it with a fresh read after request 3001.
     */
    private var mSoundRecordBean: SoundRecordBean? = null;

    /** 语记音频文件名称 **/
    private var mViewFileNameEdit: EditText? = null

    /** 语记文本ScrollView **/
    private var mViewMainContentScrollView: NestedScrollView? = null

    /** 语记文本 **/
    private var mViewContentEdit: EditText? = null

    /** 全屏音频播放布局 **/
    private var mViewFullScreenPlayLayout: RelativeLayout? = null

    /** 全屏音频播放&控制音频进度 **/
    private var mViewPlaySeekBar: SeekBar? = null

    /** 全屏音频播放&播放按钮 **/
    private var mViewRecordPlayImg: ImageView? = null

    /** 全屏音频播放&当前播放时长 **/
    private var mViewRecordPlayTimeTv: TextView? = null

    /** 全屏音频播放&播放速度 **/
    private var mViewSoundPlaySpeedTv: TextView? = null

    /** 半屏音频播放布局 **/
    private var mViewHalfScreenPlayLayout: LinearLayout? = null

    /** 半屏音频播放&播放按钮 **/
    private var mViewHalfScreenPlayImg: ImageView? = null

    /** 半屏音频播放&左侧动画 **/
    private var mViewHalfScreenAnimationLeftImg: ImageView? = null

    /** 半屏音频播放&右侧动画 **/
    private var mViewHalfScreenAnimationRightImg: ImageView? = null

    /** 文本内容长度统计 **/
    private var mViewTextContentLengthTv: TextView? = null

    /** 启动MD文档 **/
    private var mViewLaunchMDImg: ImageView? = null


    /** 简要文本说明，根据文本内容生成 **/
    private var mTxtShortContent: String? = null

    /** 简要文本说明最大长度 **/
    private val mTxtShortContentLength = 80

    /**
     * Created once in onCreate and prepared asynchronously. It is paused in onStop and stopped and
     * released in onDestroy.
     */
    private var mMediaPlayer: MediaPlayer? = null
    /**
     * Audio length in milliseconds, set in onPrepared. It stays 0 until preparation finishes, so
     * the forward-skip clamp and the bg < mSoundDuration check in onViewContentEditClick work
     * against 0 until then.
     */
    private var mSoundDuration = 0;
    /**
     * Character count of the counted segments, that is every non-empty one except the grey sn == 1
     * header. builderContentEditSb recomputes it, and delText and onTextChanged adjust it by the
     * edit size. It feeds the "N字" label.
     */
    private var mTextContentLength = 0

    /**
     * Transcription segments in display order. loadingTxt swaps in a new list on a background
     * thread. After each edit, delText and onTextChanged set a bean's length to the length of its
     * new onebest, because offsets in the editor are found by summing these lengths.
     */
    private var mTranslationTxtDatas: ArrayList<XFyunTranslationTxtBean>? = ArrayList();

    /** 播放速度选项下标，默认1。播放速度 = (下标 + 1) * 0.5X **/
    private var mSoundPlaySpeed = 1

    /**
     * Not a real segment: it only holds the highlighted range, with sn used as the start offset
     * and length as the end offset in the editor text.
     */
    private var mSelectionTxtBean: XFyunTranslationTxtBean? = null
    /**
     * Playback threshold in milliseconds. During normal play the highlight is recomputed only once
     * progress passes it. It is set to the end time of the highlighted segment, to a skip target,
     * or to mSoundDuration after the last segment. It is reset to 0 on completion and on
     * tap-to-seek so the next progress value triggers a recompute.
     */
    private var mPlayingEndIndex = 0
    /**
     * Created on first use and reused for later speed changes.
     */
    private var mSoundRecordPlaySpeedDialogFragment: SoundRecordPlaySpeedDialogFragment? = null

    /**
     * Set by afterTextChanged on any change to the editor, and cleared after a load and after a
     * save. When false, going back or opening the MD page skips the save step.
     */
    private var mIsNeedSaved = false

    /**
     * Wires up the views and player and starts the text load. The player listeners are attached
     * after the data source is set; preparation is asynchronous, so onPrepared still runs after
     * they are in place.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sound_record_detail_activity)

        setTitlebarTitleText("")
        setTitlebarRightIconBackgroundResource(R.mipmap.sound_record_detail_titlebar_more_icon)
        setTitlebarRightOnClickListener(View.OnClickListener {
            showMoreMenuDialogFregment() //显示更多按钮对话框
        })

        mSoundRecordDbManager = SoundRecordDbManager();

        // A missing extra gives -1, which the lookup is expected not to match.
        val longExtra = intent.getLongExtra(EXTRA.DATA, -1)
        mSoundRecordBean = mSoundRecordDbManager!!.quertSoundRecordById(longExtra);

        mViewTextContentLengthTv = findViewById(R.id.sound_record_detail_text_lenght_tv)
        mViewMainContentScrollView = findViewById(R.id.sound_record_detail_main_content_scrollView)

        mViewFileNameEdit = findViewById(R.id.sound_record_detail_title_name_edit)
        mViewContentEdit = findViewById(R.id.sound_record_detail_content_edit)
        mViewContentEdit!!.requestFocus()

        mViewFullScreenPlayLayout = findViewById(R.id.sound_record_detail_full_screen_play_layout)
        mViewPlaySeekBar = findViewById(R.id.sound_record_detail_play_seekbar)
        mViewRecordPlayImg = findViewById(R.id.sound_record_detail_play_icon)
        mViewRecordPlayTimeTv = findViewById(R.id.sound_record_detail_play_time_tv)
        val recordDurationTimeTv = findViewById<TextView>(R.id.sound_record_detail_play_end_time_tv)
        mViewSoundPlaySpeedTv = findViewById(R.id.sound_record_detail_play_speed_tv)
        // The speed label is shown only from API 23 on, the first level where MediaPlayer offers
        // playback parameters; below that it keeps its layout visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mViewSoundPlaySpeedTv!!.visibility = View.VISIBLE
        }

        mViewHalfScreenPlayLayout = findViewById(R.id.sound_record_detail_half_screen_play_layout)
        mViewHalfScreenPlayImg = findViewById(R.id.sound_record_detail_half_screen_play_icon)
        mViewHalfScreenAnimationLeftImg = findViewById(R.id.sound_record_detail_half_screen_animation_left_img)
        mViewHalfScreenAnimationRightImg = findViewById(R.id.sound_record_detail_half_screen_animation_right_img)

        // The full-screen controls start visible. onKeyboardVisibilityChanged swaps them for the
        // half-screen strip while the keyboard is up.
        mViewFullScreenPlayLayout!!.visibility = View.VISIBLE
        mViewHalfScreenPlayLayout!!.visibility = View.GONE

        // The player is created even when no record was found. Without a data source it never
        // prepares, so onPrepared, which dereferences the record, does not run in that case.
        mMediaPlayer = MediaPlayer();
        if (mSoundRecordBean != null) {

            try {
                // If the path is missing or unreadable, setDataSource throws. The exception is
                // logged and the player stays unprepared.
                mMediaPlayer!!.setDataSource(mSoundRecordBean!!.sound_file_loc_path)
                mMediaPlayer!!.prepareAsync();
            } catch (e: Exception) {
                RsLog.w("mMediaPlayer is error.", e);
            }

            val soundTempName = mSoundRecordBean!!.sound_file_name;
            if (!TextUtils.isEmpty(soundTempName)) {
                // Drops the extension for editing, e.g. "memo.wav" becomes "memo"; a name without
                // a dot is shown whole.
                var indexOf = soundTempName!!.lastIndexOf(".")
                if (-1 == indexOf) {
                    indexOf = soundTempName.length;
                }
                mViewFileNameEdit!!.setText(soundTempName.substring(0, indexOf))
            }

            val dateTv = findViewById<TextView>(R.id.sound_record_detail_date_tv)
            dateTv.text = mSoundRecordBean?.c_date_str
            // Seeds the summary with the stored value. builderContentEditSb overwrites it, and
            // loadingTxt saves it only if it then differs.
            mTxtShortContent = mSoundRecordBean!!.text_short_content;
        }

        // The seek bar runs in milliseconds while the end label uses whole seconds. For example,
        // 125,400 ms sets the bar maximum to 125400, and the label gets 125 seconds through
        // getRecordDurationStr. A stored duration that differs in seconds is corrected in the row,
        // and RESULT_OK tells the caller the record changed.
        mMediaPlayer!!.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
            override fun onPrepared(mp: MediaPlayer?) {
                mSoundDuration = mp!!.duration
                RsLog.d("mp.getDuration() = ${mSoundDuration}")

                mViewPlaySeekBar!!.max = mSoundDuration
                recordDurationTimeTv.text = getRecordDurationStr(mp.duration / 1000)
                val duration = mSoundDuration / 1000
                if (duration != mSoundRecordBean!!.sound_record_duration) {
                    mSoundRecordBean!!.sound_record_duration = duration
                    mSoundRecordDbManager!!.updateSoundRecord(mSoundRecordBean!!)
                    setResult(Activity.RESULT_OK)
                }
            }
        })

        // Forces the bar to the end and resets the threshold, so the next playback highlights
        // again from the first segment.
        mMediaPlayer!!.setOnCompletionListener {
            RsLog.d("播放完毕....")
            mViewPlaySeekBar!!.progress = mMediaPlayer!!.duration
            mViewRecordPlayImg!!.isSelected = false
            mPlayingEndIndex = 0;
            updateViewsState();
        }

        // Returning true marks the error as handled; under MediaPlayer's contract a false return
        // would also invoke the completion listener.
        mMediaPlayer!!.setOnErrorListener { mp, what, extra ->
            showNotifyDialog("播放出错，请检查检查文件", true, null)
            true
        }

        mViewPlaySeekBar!!.setOnSeekBarChangeListener(this)

        mViewRecordPlayImg!!.setOnClickListener(this);

        mViewHalfScreenPlayLayout!!.setOnClickListener(this);
        mViewSoundPlaySpeedTv!!.setOnClickListener(this);

        mViewContentEdit!!.setOnKeyListener(this);
        // A tap in the text seeks the audio to the tapped segment through onViewContentEditClick.
        mViewContentEdit!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onViewContentEditClick()
            }
        })


        findViewById<View>(R.id.sound_record_detail_back_img).setOnClickListener(this)
        findViewById<View>(R.id.sound_record_detail_forward_img).setOnClickListener(this)
        findViewById<View>(R.id.sound_record_detail_half_screen_back_img).setOnClickListener(this)
        findViewById<View>(R.id.sound_record_detail_half_screen_forward_img).setOnClickListener(this)


        // Records where the press happened and returns false, so the EditText still places the
        // cursor and receives the click.
        mViewContentEdit!!.setOnTouchListener(object : View.OnTouchListener {

            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (event!!.action == MotionEvent.ACTION_DOWN) {
                    // Stores the raw screen Y plus a fixed 100. onKeyboardVisibilityChanged
                    // compares this value with the half-screen strip's window Y.
                    mContentEditOnTouchY = event.rawY.toInt() + 100
                    RsLog.d("mContentEditOnTouchY = ${mContentEditOnTouchY}")
                }
                return false;
            }
        })
        // Reports keyboard visibility changes of the content editor to
        // onKeyboardVisibilityChanged.
        SoftKeyboardStateWatcher(mViewContentEdit!!, this)

        mViewLaunchMDImg = findViewById(R.id.sound_record_detail_launch_md_img)
        mViewLaunchMDImg!!.setOnClickListener(this)

        // Starts the asynchronous text load. Edit tracking begins only when that load posts its
        // result.
        loadingTxt();

    }

    /**
     * One click handler for both player layouts: play or pause, 15-second skips, MD launch and the
     * speed picker. The play icon and the half-screen strip share the toggle branch, and
     * backOrForward and the seek-bar callbacks call this method with the play icon to reuse it.
     */
    override fun onClick(view: View) {
        if (R.id.sound_record_detail_play_icon == view.id
                || R.id.sound_record_detail_half_screen_play_layout == view.id) {

            if (null == mMediaPlayer) {
                return
            }

            // Toggles on the player's own state, then refreshes every play indicator to match.
            if (mMediaPlayer!!.isPlaying) {
                mMediaPlayer!!.pause()
            } else {
                startPlay()
            }
            updateViewsState()

        } else if (R.id.sound_record_detail_back_img == view.id
                || R.id.sound_record_detail_half_screen_back_img == view.id) {
            RsLog.d("后退15秒.")
            backOrForward(true)

        } else if (R.id.sound_record_detail_forward_img == view.id
                || R.id.sound_record_detail_half_screen_forward_img == view.id) {
            RsLog.d("快进15秒.")
            backOrForward(false)

        } else if (R.id.sound_record_detail_launch_md_img == view.id) {
            RsLog.d("跳转MD文档.")

            // The name field is persisted first, so a rename is kept even when the text needs no
            // save.
            updateSoundFileNameByFileNameEditText();// 更新录音音频文件名称

            // With no pending edits the MD page opens at once. Otherwise the save runs first and
            // the launch happens in its post-execute, after the loading dialog shown by
            // buildEditTextContentForSaving is dismissed.
            if (!mIsNeedSaved) {
                launchMDActivity()
                return
            }
            buildEditTextContentForSaving(object : AsyncTaskCallableImp<Boolean>() {
                override fun doInBackground(vararg p0: Any?): Boolean {
                    return true
                }

                override fun onPostExecute(result: Boolean) {
                    dissLoadingDialog()
                    launchMDActivity()
                }
            })
        } else if (R.id.sound_record_detail_play_speed_tv == view.id) {
            if (null == mSoundRecordPlaySpeedDialogFragment) {
                mSoundRecordPlaySpeedDialogFragment = SoundRecordPlaySpeedDialogFragment()
            }

            // The stored index preselects the current option in the dialog.
            mSoundRecordPlaySpeedDialogFragment!!.setSelectionPos(mSoundPlaySpeed);
            mSoundRecordPlaySpeedDialogFragment!!.setIDialogFragmentItemClickListener(object : IDialogFragmentItemClickListener {
                // Playback is paused before the new speed is applied.
                override fun onDialogFragmentItemClick(pos: Int) {
                    if (null == mMediaPlayer) {
                        return
                    }
                    try {
                        if (mMediaPlayer!!.isPlaying) {
                            mMediaPlayer!!.pause()
                            updateViewsState()
                        }

                        mSoundPlaySpeed = pos
                        // Index to speed: 0 gives 0.5X, 1 gives 1.0X and 3 gives 2.0X.
                        val speed = (0.5 * (pos + 1))
                        mViewSoundPlaySpeedTv!!.text = "${speed}X"

                        RsLog.d("播放速度 = ${speed}X")
                        val playbackParams = mMediaPlayer!!.playbackParams
                        playbackParams.speed = speed.toFloat()
                        mMediaPlayer!!.playbackParams = playbackParams
                        // Pauses again if applying the parameters left the player running, so a
                        // speed change always ends paused.
                        if (mMediaPlayer!!.isPlaying) {
                            mMediaPlayer!!.pause()
                        }
                    } catch (e: Exception) {
                        RsLog.d("设置播放速度异常.", e)
                    }

                }
            })
            mSoundRecordPlaySpeedDialogFragment!!.show(supportFragmentManager, "SoundRecordPlaySpeedDialogFragment");
        }

    }

    /**
     * 根据状态更新视图布局
     */
    private fun updateViewsState() {
        // Mirrors isPlaying onto all three selectable play views. While playing it runs both
        // animated GIFs through Glide; while paused it shows the static pause icon on both sides.
        if (null == mMediaPlayer) {
            return;
        }
        if (mMediaPlayer!!.isPlaying) {
            mViewRecordPlayImg!!.isSelected = true;
            mViewHalfScreenPlayLayout!!.isSelected = true;
            mViewHalfScreenPlayImg!!.isSelected = true;
            Glide.with(this).asGif().load(R.mipmap.sound_record_main_recording_animation_left)
                    .into(mViewHalfScreenAnimationLeftImg!!)
            Glide.with(this).asGif().load(R.mipmap.sound_record_main_recording_animation_right)
                    .into(mViewHalfScreenAnimationRightImg!!)
        } else {
            mViewRecordPlayImg!!.isSelected = false
            mViewHalfScreenPlayLayout!!.isSelected = false;
            mViewHalfScreenPlayImg!!.isSelected = false;
            Glide.with(this).load(R.mipmap.sound_record_main_recording_animation_pause_icon)
                    .into(mViewHalfScreenAnimationLeftImg!!)
            Glide.with(this).load(R.mipmap.sound_record_main_recording_animation_pause_icon)
                    .into(mViewHalfScreenAnimationRightImg!!)
        }

    }


    private fun loadingTxt() {
        // Empties the current list before the background load replaces the reference.
        mTranslationTxtDatas!!.clear();
        AsyncTaskUtils.async(object : AsyncTaskCallableImp<SpannableStringBuilder>() {
            override fun doInBackground(vararg p0: Any?): SpannableStringBuilder {
                // The path comes from the record. Both the segment list and the spannable are
                // built here, off the UI thread.
                mTranslationTxtDatas = XFyunUtils.loadTranslationTxtDatas(mSoundRecordBean!!.text_file_loc_path)
                return builderContentEditSb();
            }

            override fun onPostExecute(result: SpannableStringBuilder?) {
                mViewTextContentLengthTv!!.text = "${mTextContentLength}字"

                // A reload (after transcription) detaches the watcher first, so it stays attached once.
                mViewContentEdit!!.removeTextChangedListener(this@SoundRecordDetailActivity)
                mViewContentEdit!!.setText(result)

                // The cursor goes to offset 6 when the text is longer than 6 characters, otherwise
                // to 0. For example, a 4-character text puts it at 0.
                var setCurPos = 0
                if (result!!.length > 6) {
                    setCurPos = 6;
                }
                mViewContentEdit!!.setSelection(setCurPos);

                // Cleared after setText because the load itself is not a user edit. The watcher is
                // attached again only after this point.
                mIsNeedSaved = false
                RsLog.d("mIsNeedSaved = ${mIsNeedSaved}, result.length = ${result!!.length}")
                mViewContentEdit!!.addTextChangedListener(this@SoundRecordDetailActivity)

                // The summary built by builderContentEditSb is saved only when it is non-empty and
                // differs from the stored one. RESULT_OK then tells the caller to refresh.
                if (!TextUtils.isEmpty(mTxtShortContent) &&
                        mTxtShortContent != mSoundRecordBean!!.text_short_content) {// 简要文本说明有变化时更新
                    RsLog.d("插入简要文本说明内容. mTxtShortContent.length = ${mTxtShortContent!!.length}")
                    mSoundRecordBean!!.text_short_content = mTxtShortContent!!;
                    mSoundRecordDbManager!!.updateSoundRecord(mSoundRecordBean!!)
                    setResult(Activity.RESULT_OK)
                }

            }

        })
    }

    /**
     * Rebuilds the editor text from the segments and recomputes the count and the summary as side
     * effects; both callers run it on a background thread. Empty segments are skipped. A
     * non-editable sn == 1 segment is drawn at 0.8 size in grey and is not counted.
     */
    private fun builderContentEditSb(): SpannableStringBuilder {
        val sb = SpannableStringBuilder()
        mTextContentLength = 0
        mTxtShortContent = ""

        for (it in mTranslationTxtDatas!!) {
            if (it.onebest.isNullOrEmpty()) {
                continue;
            }
            if (1 == it.sn && !it.isEdit) {
                SpannableUtils.appendStyled(sb, it.onebest, RelativeSizeSpan(0.8f),
                        ForegroundColorSpan(getColor(R.color.default_gray_mid_bf)));

            } else {
                mTextContentLength += it.onebest!!.length;
                SpannableUtils.appendStyled(sb, it.onebest);

                // The summary grows while it is under 80 characters and takes whole segments, so
                // it can pass 80. For example, 70 characters plus a 30-character segment gives
                // 100.
                if (mTxtShortContent!!.length < mTxtShortContentLength) {// 拼接简要文本说明内容
                    mTxtShortContent += it.onebest;
                }


            }
        }
        return sb;
    }

    /**
     * Each start spawns a polling thread that writes the current position to the seek bar every
     * 100 ms. The thread ends once the player stops playing or the activity is finishing.
     */
    private fun startPlay() {
        if (null == mMediaPlayer) {
            return;
        }

        mMediaPlayer!!.start()

        object : Thread() {
            override fun run() {

                while (!isFinishing && mMediaPlayer != null && mMediaPlayer!!.isPlaying) {
                    try {

                        // An exception inside one iteration is caught there, and the loop goes on
                        // with its next check.
                        mViewPlaySeekBar!!.progress = mMediaPlayer!!.currentPosition
                        Thread.sleep(100)
                    } catch (e: Exception) {

                    }
                }
            }
        }.start()
    }

    /**
     * Moves 15,000 ms and clamps to the audio range. Going back from 10,000 gives 0, and from
     * 40,000 gives 25,000. Going forward from 120,000 with a duration of 125,400 gives 125,400.
     */
    private fun backOrForward(isBack: Boolean) {
        try {
            if (null == mMediaPlayer) {
                return;
            }

            val duration = mSoundDuration
            val currentPosition = mMediaPlayer!!.getCurrentPosition();
            val dValue = 15 * 1000;//毫秒
            var msec = 0;
            if (isBack) {// 后退
                msec = if (currentPosition <= dValue) 0 else currentPosition - dValue
            } else {
                msec = currentPosition + dValue
                if (msec >= duration) {
                    msec = duration
                }
            }
            RsLog.d("duration = ${duration}, cur = ${currentPosition}, msec = $msec")
            // Setting the threshold to the target means the highlight is recomputed once polled
            // progress passes the new position.
            mPlayingEndIndex = msec;
            mMediaPlayer!!.seekTo(msec)

            // A skip while paused also starts playback through the toggle in onClick.
            if (!mMediaPlayer!!.isPlaying) {
                onClick(mViewRecordPlayImg!!)
            }
        } catch (e: Exception) {
            RsLog.w("操作前进/后退异常.", e)
        }

    }


    /**
     * The time label follows every change. The highlight is recomputed only when the user drags or
     * progress passes the threshold, so normal play does the span work about once per segment
     * instead of on every 100 ms poll.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        mViewRecordPlayTimeTv!!.text = getRecordDurationStr(progress / 1000)
        if (progress > mPlayingEndIndex || fromUser) {
            RsLog.d("progress = ${progress}, fromUser = ${fromUser}")
            makeContentEditSelection(progress, fromUser);
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        RsLog.d("onStartTrackingTouch.")
        if (null == mMediaPlayer) {
            return;
        }
        // Pausing during the drag stops the polling thread from fighting the user's thumb
        // position.
        if (mMediaPlayer!!.isPlaying) {
            onClick(mViewRecordPlayImg!!)
        }
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        RsLog.d("onStopTrackingTouch. seekBar.getProgress() = ${seekBar!!.progress}")
        if (null == mMediaPlayer) {
            return;
        }
        // The seek target is clamped to the known duration.
        mMediaPlayer!!.seekTo(if (seekBar!!.progress <= mSoundDuration)
            seekBar!!.progress else mSoundDuration);

        // The toggle always resumes here, so releasing the thumb starts playback even if it was
        // paused before the drag.
        onClick(mViewRecordPlayImg!!)
    }

    /**
     * Finds the editable segment whose end time ed passes the progress, compared directly in
     * milliseconds, and colours its character range. Take a 3-character non-editable header,
     * "Hello" with ed 2000, and "World!" with ed 5000, at progress 3000. The header and "Hello"
     * add up to a start of 8, the match gives an end of 14, the range [8,14) turns blue, and the
     * threshold becomes 5000.
     */
    private fun makeContentEditSelection(progress: Int, fromUser: Boolean) {
        if (mTranslationTxtDatas!!.size <= 0) {
            return
        }

        val sb = (mViewContentEdit!!.text as SpannableStringBuilder)

        if (null != mSelectionTxtBean) {// 恢复之前选中段落的字体颜色
            RsLog.d("恢复之前选中段落的字体颜色.")
            // The old range is clamped to the current length because edits since then may have
            // shortened the text.
            sb.setSpan(ForegroundColorSpan(getColor(R.color.default_gray_mid)),
                    mSelectionTxtBean!!.sn.coerceAtMost(sb.length),
                    mSelectionTxtBean!!.length.coerceAtMost(sb.length),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        }
        mSelectionTxtBean = null;

        var totalLength = 0;
        var startIndex = 0;
        var endIndex = 0
        loop@ for ((pos, it) in mTranslationTxtDatas!!.withIndex()) {
            if (it.onebest.isNullOrEmpty()) {
                continue;
            }

            if (it.isEdit) {// 可编辑段落内容，带有时间信息

                val ed = if (it.ed.isNullOrEmpty()) 0 else Integer.parseInt(it.ed!!)
                if (ed > progress) {
                    mPlayingEndIndex = ed;
                    endIndex = totalLength + it.onebest!!.length

                    break@loop
                }
            }
            totalLength += it.onebest!!.length
        }

        // When no segment ends after the progress and the last one ends before it, the threshold
        // becomes the full duration. Later playback progress then stops triggering recomputes; a
        // user drag still triggers them.
        if (0 == endIndex) {// 未找到对应段落时，处理播放进度超过最后一段文本结束时间的情况
            val it = mTranslationTxtDatas!![mTranslationTxtDatas!!.size - 1]

            val itTimestamp = if (it.ed.isNullOrEmpty()) 0 else Integer.parseInt(it.ed!!)
            if (itTimestamp < progress) {//当前进度时间大于最后一段文本的应结束播放时长
                RsLog.d("当前播放进度已大于最后一段文本的结束时间。mPlayingEndIndex = ${mPlayingEndIndex}, mSoundDuration = $mSoundDuration")
                mPlayingEndIndex = mSoundDuration
            }
        }

        startIndex = totalLength
        RsLog.d("startIndex = ${startIndex}, endIndex = ${endIndex}")
        if (endIndex <= 0) {
            return;
        }
        if (mViewContentEdit!!.length() > 0) {

            var startPos = startIndex;
            var endPos = endIndex;

            // Offsets past the text length are pulled back into range before they are used for the
            // selection and the span.
            if (startIndex > mViewContentEdit!!.length()) {// 防崩
                startPos = 0;
                RsLog.d("文本起点下标非法，重置为0。startIndex = $startPos")
            }

            if (endIndex > mViewContentEdit!!.length()) {// 防崩
                endPos = mViewContentEdit!!.length();
                RsLog.d("文本终点下标非法，重置为文本长度。endIndex = $endPos")
            }

            val selectionStart = mViewContentEdit!!.selectionStart;

            // During playback the cursor is only moved forward to the highlight. A user drag
            // always moves it there.
            if (fromUser || selectionStart < startPos) {
                RsLog.d("selectionStart = ${selectionStart}, startIndex = $startPos")
                mViewContentEdit!!.setSelection(startPos)
            }

            mSelectionTxtBean = XFyunTranslationTxtBean()
            mSelectionTxtBean!!.sn = startPos
            mSelectionTxtBean!!.length = endPos
            // SPAN_EXCLUSIVE_INCLUSIVE lets text typed at the end of the range take the highlight
            // colour.
            sb.setSpan(ForegroundColorSpan(getColor(R.color.base_blue)),
                    mSelectionTxtBean!!.sn,
                    mSelectionTxtBean!!.length,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

        }

    }

    /**
     * On DEL key-down, finds the segment holding the cursor by summing lengths and returns true to
     * consume the key when that segment is not editable. The test is inclusive, so with a
     * 12-character header, cursor 12 is blocked and cursor 13 falls into the next segment. Other
     * keys return false and reach the EditText.
     */
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        RsLog.d("keyCode = $keyCode, event = ${event!!.action}, ACTION_DOWN = ${KeyEvent.ACTION_DOWN}, ACTION_UP = ${KeyEvent.ACTION_UP}")
        if (event.action == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_DEL == keyCode) {
            val selectionStart = mViewContentEdit!!.selectionStart
            RsLog.d("点击删除按钮.... selectionStart = $selectionStart")
            var totalLength: Int = 0;
            for ((pos, it) in mTranslationTxtDatas!!.withIndex()) {
                totalLength += it.length
                RsLog.d("pos = $pos, totalLength = $totalLength, it = $it")
                if (selectionStart <= totalLength) {
                    if (!it.isEdit) {
                        RsLog.d("当前段落内容不可编辑. it = ${it}")
                        return true;
                    }
                    break;
                }
            }

        }
        return false;
    }

    /**
     * Raw screen Y of the last press in the editor, plus the offset, read by
     * onKeyboardVisibilityChanged.
     */
    private var mContentEditOnTouchY = 0;
    private fun onViewContentEditClick() {

        // Clears the old highlight, then seeks the audio to the segment under the cursor. A cursor
        // in a non-editable segment moves on to the next editable one. For example, cursor 5
        // inside a 12-character header continues to the following editable segment, seeks to its
        // bg and moves the cursor to 12. If no editable segment follows, the cursor ends at the
        // total length.
        val sb = (mViewContentEdit!!.text as SpannableStringBuilder)
        if (null != mSelectionTxtBean) {// 恢复之前选中段落的字体颜色
            RsLog.d("恢复之前选中段落的字体颜色.")
            sb.setSpan(ForegroundColorSpan(getColor(R.color.default_gray_mid)),
                    mSelectionTxtBean!!.sn.coerceAtMost(sb.length),
                    mSelectionTxtBean!!.length.coerceAtMost(sb.length),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        }
        mSelectionTxtBean = null;

        val selectionStart = mViewContentEdit!!.selectionStart
        RsLog.d("原始点击光标位置 = ${selectionStart}")
        var totalLength: Int = 0;
        var sIndex = 0;
        var isSelectedNext = false;
        for ((pos, it) in mTranslationTxtDatas!!.withIndex()) {
            totalLength += it.length

            if (selectionStart <= totalLength) {
                RsLog.d("pos = $pos, totalLength = $totalLength, it = $it")
                if (it.isEdit) {
                    if (!it.bg.isNullOrEmpty()) {
                        // bg must be an integer string in milliseconds; it is parsed directly.
                        val bg = Integer.parseInt(it.bg!!);
                        if (bg < mSoundDuration) {
                            // Resetting the threshold and setting the bar makes onProgressChanged
                            // highlight the chosen segment straight away.
                            mPlayingEndIndex = 0;
                            mMediaPlayer!!.seekTo(bg)
                            mViewPlaySeekBar!!.progress = bg
                        }
                    }

                    break;
                }
                RsLog.d("当前段落不可编辑，往下取下一个锻炼.")
                isSelectedNext = true;
            }
            sIndex += it.length
        }
        RsLog.d("当前选中段落范围：sIndex = ${sIndex}, eIndex = ${totalLength}")
        if (isSelectedNext) {
            mViewContentEdit!!.setSelection(sIndex);
            RsLog.d("调整后的光标位置 = ${mViewContentEdit!!.selectionStart}")
        }
    }

    /**
     * 是否输入或删除了不可编辑的段落内容。true时在afterTextChanged中重新加载文本内容
     */
    private var isDelUneditTxt = false;
    /**
     * true时屏蔽输入/删除监听，文本内容重新加载后在afterTextChanged中重置为false
     */
    private var isReloadTranslationTxtFinish = false;

    /**
     * Runs before the editor changes. For a removal or replacement, count > 0 names the characters
     * about to go, and delText drops them from the segments. A removal containing a newline is
     * refused here instead: both flags are set, so the segment list stays untouched and
     * afterTextChanged rebuilds the text from it.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        if (isDelUneditTxt || isReloadTranslationTxtFinish) {//删除不可编辑的段落
            RsLog.d("屏蔽删除监听...")
            return;
        }

        val delStr = s!!.subSequence(start, start + count);
        RsLog.d("删除操作。s = ${s}, start = ${start}, count = ${count}, after = ${after}, delStr = ${delStr}")
        if (count > 0) {
            if (delStr.contains("\n")) {
                RsLog.d("不能删除不可编辑的段落内容...")
                isDelUneditTxt = true;
                isReloadTranslationTxtFinish = true;
                return
            }
            delText(start, count)
        }
    }

    /**
     * 删除内容
     */
    private fun delText(startPos: Int, count: Int) {
        // Walks the segments with start relative to the current segment. Take a non-editable
        // header of 4, "abcdef" and "ghij", deleting 4 characters at offset 8. The header reduces
        // start to 4. "abcdef" is cut to "abcd", leaving 2 to delete with start reset to 0. "ghij"
        // becomes "ij", and the count drops by the full 4.
        var start = startPos
        RsLog.d("start = ${start}, count = ${count}")

        var delCount = count;
        for ((pos, it) in mTranslationTxtDatas!!.withIndex()) {
            if (start < 0) {
                RsLog.d("删除内容起点不合法.")
                break
            }

            RsLog.d("bgIndex = ${start}, delCount = ${delCount}, it = ${it}")
            if (!it.isEdit) {//不可编辑段落内容
                // Stops when the deletion starts inside a non-editable segment, so that segment's
                // text is never changed here.
                if (start < it.length) {
                    RsLog.d("无法删除不可编辑的段落内容.")
                    break
                } else {//start>=it.length，机制处理阶段超出当前段范围
                    RsLog.d("当前段落内容不可编辑.")
                    start -= it.length;
                }
            } else if (start <= it.length) {//当前段落处理删除内容
                // A start equal to the segment length takes this branch with nothing to remove and
                // passes the whole deletion on to the next segment.
                if ((start + delCount) > it.length) {
                    val del = it.length - start;
                    delCount -= del;

                    RsLog.d("跨段落删除. delCount = ${delCount}, del = ${del}")

                    val onebest = it.onebest;
                    it.onebest = onebest!!.substring(0, start)
                    it.length = it.onebest!!.length;

                } else {//start+delCount<=it.length
                    val newSb = StringBuilder(it.onebest)
                    newSb.delete(start, start + delCount)

                    RsLog.d("删除前 = ${it.onebest}, 删除后 = $newSb")
                    it.onebest = newSb.toString();
                    it.length = newSb.length;

                    // The full count is subtracted only here, once the last affected segment is
                    // reached; the truncating branch above leaves the counter alone.
                    mTextContentLength -= count;
                    mViewTextContentLengthTv!!.text = "${mTextContentLength}字"
                    break
                }

                start = 0;
            } else {//start>it.length，机制处理阶段超出当前段范围
                RsLog.d("待删除内容不在当前段落.")
                start -= it.length;
            }

        }
    }

    /**
     * Maps inserted characters onto a segment at the offset relative to it. An insertion that
     * lands on a non-editable segment goes to the start of the next segment, or of the one after
     * if the next is also non-editable. With a 4-character header, typing at offset 4 goes to
     * index 0 of the following segment. If the non-editable segment is the last one, the text goes
     * into it.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (isDelUneditTxt || isReloadTranslationTxtFinish) {//新增不可编辑的段落
            RsLog.d("屏蔽输入监听...")
            return;
        }

        if (count > 0) {
            val inStr = s!!.subSequence(start, start + count);
            RsLog.d("新增输入。s = ${s}, start = ${start}, before = ${before}, count = ${count}, inStr = ${inStr}")
            // Inserted text containing a newline is kept out of the segments. The flags trigger a
            // rebuild that removes it from the editor.
            if (inStr.contains("\n")) {
                RsLog.d("不能新增不可编辑的段落内容...")
                isDelUneditTxt = true;
                isReloadTranslationTxtFinish = true;
                return
            }

            var totalLength = 0;

            for ((pos, it) in mTranslationTxtDatas!!.withIndex()) {
                totalLength += it.length;
                if (start <= totalLength) {
                    RsLog.d("pos = $pos, it = $it, totalLength = $totalLength")

                    var index = start - (totalLength - it.length);
                    var curIt = it;
                    if (!it.isEdit && (pos + 1) < mTranslationTxtDatas!!.size) {
                        curIt = mTranslationTxtDatas!![pos + 1];
                        index = 0;
                        RsLog.d("当前段落不可编辑，自动选择下一段落。it = $curIt")

                        if (!curIt.isEdit && (pos + 2) < mTranslationTxtDatas!!.size) {
                            curIt = mTranslationTxtDatas!![pos + 2];
                            RsLog.d("当前段落依然不可编辑，再自动选择下一段落。it = $curIt")
                        }
                    }
                    RsLog.d("index = $index")
                    val newSb = StringBuilder(curIt.onebest)
                    newSb.insert(index, inStr)

                    RsLog.d("新增前 = ${curIt.onebest}, 新增后 = $newSb")
                    curIt.onebest = newSb.toString()
                    curIt.length = newSb.length;

                    mTextContentLength += count;
                    mViewTextContentLengthTv!!.text = "${mTextContentLength}字"
                    break;
                }
            }
        }
    }

    /**
     * Any change marks the text unsaved. After a refused edit, the first pass clears
     * isDelUneditTxt and starts the rebuild. Its setText then fires callbacks that the still-set
     * isReloadTranslationTxtFinish blocks, and its own afterTextChanged clears that flag, which
     * turns edit tracking back on.
     */
    override fun afterTextChanged(s: Editable?) {
        mIsNeedSaved = true;

        RsLog.d("s = $s, isDelUneditTxt = ${isDelUneditTxt}, isReloadTranslationTxtFinish = ${isReloadTranslationTxtFinish}")
        if (isDelUneditTxt) {
            isDelUneditTxt = false
            RsLog.d("重新加载文本内容.")
            AsyncTaskUtils.async(object : AsyncTaskCallableImp<SpannableStringBuilder>() {
                override fun doInBackground(vararg p0: Any?): SpannableStringBuilder {
                    return builderContentEditSb()
                }

                override fun onPostExecute(result: SpannableStringBuilder?) {
                    mViewContentEdit!!.setText(result)
                }
            })

        } else if (isReloadTranslationTxtFinish) {
            isReloadTranslationTxtFinish = false
            RsLog.d("已加载文本内容，并恢复输入/删除监听.")
        }
    }


    /**
     * With the keyboard up, the half-screen strip replaces the full controls. After 50 ms, if the
     * recorded touch lies below the strip, the view scrolls by the difference. For example, a
     * touch value of 1400, a strip at 1100 and scrollY 300 give a scroll to 600. When the keyboard
     * hides, the last computed scroll is restored after 100 ms.
     */
    override fun onKeyboardVisibilityChanged(keyboardVisible: Boolean) {
        if (keyboardVisible) {

            // scrollY is read before the delay, so the sum uses the position from before the
            // layout change.
            val scrollY = mViewMainContentScrollView!!.scrollY;
            RsLog.d("scrollY = ${scrollY}")

            mViewFullScreenPlayLayout!!.visibility = View.GONE
            mViewHalfScreenPlayLayout!!.visibility = View.VISIBLE

            postDelay(object : Runnable {
                override fun run() {
                    // The strip's window Y is measured only once and cached; 0 means it has not
                    // been measured yet.
                    if (mHalfScreenPlayLayoutLocationY == 0) {
                        val location = IntArray(2);
                        mViewHalfScreenPlayLayout!!.getLocationInWindow(location);

                        mHalfScreenPlayLayoutLocationY = location[1];
                        RsLog.d("location.y = ${location[1]}, " +
                                "top = ${mViewHalfScreenPlayLayout!!.top}, " +
                                "bottom = ${mViewHalfScreenPlayLayout!!.bottom}, " +
                                "height = ${mViewHalfScreenPlayLayout!!.height}")
                    }

                    if (mContentEditOnTouchY > mHalfScreenPlayLayoutLocationY) {
                        val dis = mContentEditOnTouchY - mHalfScreenPlayLayoutLocationY
                        mMainContentLayoutScrollY = scrollY + dis;// 文本内容相对用户点击距离（dis）+ 键盘显示滚动距离（scrollY）
                        RsLog.d("dis = ${dis}, mViewMainContentScrollView.scrollY = ${mViewMainContentScrollView!!.scrollY}, scrollY = ${scrollY}, mMainContentLayoutScrollY = ${mMainContentLayoutScrollY}")
                        mViewMainContentScrollView!!.scrollTo(0, mMainContentLayoutScrollY);
                    }

                }
            }, 50)

        } else {
            mViewFullScreenPlayLayout!!.visibility = View.VISIBLE
            mViewHalfScreenPlayLayout!!.visibility = View.GONE

            postDelay(object : Runnable {
                override fun run() {
                    RsLog.d("mMainContentLayoutScrollY = ${mMainContentLayoutScrollY}")
                    mViewMainContentScrollView!!.scrollTo(0, mMainContentLayoutScrollY)
                }
            }, 100);
        }


    }

    /**
     * Cached window Y of the half-screen strip. It is shared by both keyboard branches together
     * with the scroll target below.
     */
    private var mHalfScreenPlayLayoutLocationY = 0;
    private var mMainContentLayoutScrollY = 0;

    override fun onBackPressed() {


        // Hides the keyboard and saves the name field before deciding whether the text must be
        // written.
        PublicUtils.hideKeyboard(this, mViewFileNameEdit!!)

        updateSoundFileNameByFileNameEditText();// 更新录音音频文件名称


        // Without edits, the activity returns straight away, reopening the list screen if it is
        // not running. With edits, it finishes only from the save's post-execute, after the
        // loading dialog closes.
        if (!mIsNeedSaved) {
            checkAndBackSoundListActivity();
            super.onBackPressed()
            return
        }


        buildEditTextContentForSaving(object : AsyncTaskCallableImp<Boolean>() {
            override fun doInBackground(vararg p0: Any?): Boolean {
                return true
            }

            override fun onPostExecute(result: Boolean) {
                dissLoadingDialog()
                checkAndBackSoundListActivity()
                finish();
            }
        })

    }

    /**
     * 语记音频文件是否需要重命名
     */
    private fun updateSoundFileNameByFileNameEditText() {
        // Compares the trimmed field with the stored name minus its extension. For example,
        // "memo.m4a" with field "memo" changes nothing, while field "notes" stores "notes.wav". An
        // empty field stores the prefix plus the audio file's name on disk, and it does so on
        // every call. Only the record's name changes; no file is renamed.
        var soundFileNameStr = ""
        if (mViewFileNameEdit!!.length() > 0) {
            var sound_file_name = mSoundRecordBean!!.sound_file_name;

            if (!TextUtils.isEmpty(sound_file_name)) {
                var indexOf = sound_file_name!!.lastIndexOf(".")
                if (-1 == indexOf) {
                    indexOf = sound_file_name.length;
                }
                sound_file_name = sound_file_name.substring(0, indexOf)
            }

            val curSoundFileNameStr = mViewFileNameEdit!!.text.trim().toString();
            if (curSoundFileNameStr != sound_file_name) {
                soundFileNameStr = curSoundFileNameStr + ".wav";//默认为wav音频格式
            }
        } else {//不能为空。用文件名填充
            val sound_file_loc_path = mSoundRecordBean!!.sound_file_loc_path;
            val curFile = File(sound_file_loc_path)
            soundFileNameStr = "语记文档_" + curFile.name
        }
        if (soundFileNameStr.isNotEmpty()) {
            RsLog.d("更新音频文件名称. soundFileNameStr = $soundFileNameStr")
            mSoundRecordBean!!.sound_file_name = soundFileNameStr;
            mSoundRecordDbManager!!.updateSoundRecord(mSoundRecordBean!!)
            setResult(Activity.RESULT_OK)
        }
    }


    /**
     * 跳转到MD文档页面
     */
    private fun launchMDActivity() {
        // Offers a rebuild only when both the MD file and the text file exist and the text file
        // was modified later. Every path opens H5WebViewActivity with the record id and request
        // code 3001, and onActivityResult reloads the record for that code.
        var needCover = false
        if (!TextUtils.isEmpty(mSoundRecordBean!!.md_file_loc_path)) {
            val mdCurFile = File(mSoundRecordBean!!.md_file_loc_path)
            if (mdCurFile.exists()) {
                val mdLastModified = mdCurFile.lastModified();
                RsLog.d("MD文档最后编辑时间 = ${TimeUtils.timestampToDateStr(mdLastModified, "yyyy-MM-dd HH:mm:ss")}")

                if (!TextUtils.isEmpty(mSoundRecordBean!!.text_file_loc_path)) {
                    val textCurFile = File(mSoundRecordBean!!.text_file_loc_path)
                    if (textCurFile.exists()) {
                        val textLastModified = textCurFile.lastModified();
                        RsLog.d("文本文档最后编辑时间 = ${TimeUtils.timestampToDateStr(textLastModified, "yyyy-MM-dd HH:mm:ss")}")
                        if (textLastModified > mdLastModified) {
                            needCover = true;
                        }
                    }
                }
            }
        }

        if (needCover) {
            showNotifyDialog("详情记录已更新，是否重新覆盖MD文档？\n（选择覆盖会删除原MD文档，并重新创建新的MD文档）",
                    "覆盖", "不覆盖", false, object : IDialogClickListener {
                // Overwriting deletes the MD file and clears the record's MD name, path and upload
                // flag before the page opens. Whatever reads that row then finds no MD document.
                override fun onConfirmBtnClickByDialog(dialog: Dialog?) {
                    RsLog.d("覆盖，重新生成MD文档.")
                    val curFile = File(mSoundRecordBean!!.md_file_loc_path)
                    curFile.delete();

                    mSoundRecordBean!!.md_file_name = ""
                    mSoundRecordBean!!.md_file_loc_path = ""
                    mSoundRecordBean!!.md_is_uploaded = 0
                    mSoundRecordDbManager!!.updateSoundRecord(mSoundRecordBean!!)

                    val intent = Intent(this@SoundRecordDetailActivity, H5WebViewActivity::class.java)
                    intent.putExtra(EXTRA.DATA, mSoundRecordBean!!._id)
                    intent.putExtra("extra_boolean", true)
                    intent.putExtra("extra_content", "语记详情");
                    startActivityForResult(intent, 3001)
                }

                override fun onCancelBtnClickByDialog(dialog: Dialog?) {
                    RsLog.d("不覆盖，加载旧MD文档.")
                    val intent = Intent(this@SoundRecordDetailActivity, H5WebViewActivity::class.java)
                    intent.putExtra(EXTRA.DATA, mSoundRecordBean!!._id)
                    intent.putExtra("extra_boolean", true)
                    intent.putExtra("extra_content", "语记详情");
                    startActivityForResult(intent, 3001)
                }
            })


        } else {
            val intent = Intent(this, H5WebViewActivity::class.java)
            intent.putExtra(EXTRA.DATA, mSoundRecordBean!!._id)
            intent.putExtra("extra_boolean", true)
            intent.putExtra("extra_content", "语记详情");
            startActivityForResult(intent, 3001)
        }
    }

    /**
     * Shows a loading dialog that the caller's onPostExecute must dismiss; both callers do. It
     * writes the text file on a background thread, then chains the callable's doInBackground (true
     * if there is none). The post-execute clears the unsaved flag, sets RESULT_OK and then hands
     * off to the callable.
     */
    private fun buildEditTextContentForSaving(callable: AsyncTaskCallableImp<Boolean>?) {

        showLoadingDialog("正在保存文本内容，请稍候...")
        RsLog.d("整理文本内容以便写入文件...")
        AsyncTaskUtils.async(object : AsyncTaskCallableImp<Boolean>() {
            override fun doInBackground(vararg p0: Any?): Boolean {
                val array = JSONArray()
                var newTxtShortContent = ""
                // Only editable, non-empty segments are written, as objects with bg, ed, onebest
                // and sn. Non-editable and empty segments are left out of the saved file.
                for (tBean in mTranslationTxtDatas!!) {
                    val jsonObject = JSONObject();
                    if (tBean.isEdit && !tBean.onebest.isNullOrEmpty()) {

                        JsonUtils.optPut(jsonObject, "bg", tBean.bg)
                        JsonUtils.optPut(jsonObject, "ed", tBean.ed)
                        JsonUtils.optPut(jsonObject, "onebest", tBean.onebest)
                        JsonUtils.optPut(jsonObject, "sn", tBean.sn)

                        array.put(jsonObject)//构建文本内容用于保存

                        // Same growth rule as builderContentEditSb: whole segments are added while
                        // the summary is under 80 characters.
                        if (newTxtShortContent.length < mTxtShortContentLength) {
                            newTxtShortContent += tBean.onebest;
                        }
                    }
                }

                // Only the record field changes here; saveContentStr2File's update writes it to
                // the database.
                if (newTxtShortContent != mTxtShortContent) {// 简要文本说明有变化时更新
                    RsLog.d("更新简要文本说明内容. newTxtShortContent.length = ${newTxtShortContent.length}")
                    mSoundRecordBean!!.text_short_content = newTxtShortContent;
                }

                val contentStr = array.toString();
                saveContentStr2File(contentStr);

                return callable?.doInBackground(p0) ?: true
            }

            override fun onPostExecute(result: Boolean) {
                mIsNeedSaved = false
                setResult(Activity.RESULT_OK)

                callable?.onPostExecute(result);

            }
        })
    }

    /**
     * Writes the given string as UTF-8 to the record's text file, overwriting it, then updates the
     * whole row. It is called from background threads.
     */
    private fun saveContentStr2File(contentStr: String?) {
        if (null == contentStr) {
            return
        }
        RsLog.d("将文本内容写入文件... contentStr.length = ${contentStr.length}")
        var txtFileLocPath = mSoundRecordBean!!.text_file_loc_path
        // Without a text path, a sibling .txt named after the audio file is used, e.g.
        // "/x/rec_01.wav" gives "/x/rec_01.txt". Its name and path are stored on the record.
        if (TextUtils.isEmpty(mSoundRecordBean!!.text_file_loc_path)) {// 没有文本文件时，在音频文件目录下创建同名txt文件
            val soundFile = File(mSoundRecordBean!!.sound_file_loc_path)
            val soundFileNameStr = soundFile.name
            val indexOf = soundFileNameStr.lastIndexOf(".")
            val txtFileNameStr = soundFileNameStr.substring(0, if (-1 == indexOf) soundFileNameStr.length else indexOf) + ".txt"
            val txtFile = File(soundFile.parent, txtFileNameStr)
            txtFileLocPath = txtFile.absolutePath
            mSoundRecordBean!!.text_file_name = txtFileNameStr
            mSoundRecordBean!!.text_file_loc_path = txtFileLocPath
        }
        val curFile = File(txtFileLocPath)
        val inputStream = BufferedInputStream(ByteArrayInputStream(contentStr.toByteArray(Charsets.UTF_8)))
        FileUtils.copyFileWithStream(BufferedOutputStream(FileOutputStream(curFile)), inputStream)

        // This update also persists any other record fields changed before the call, such as the
        // summary set by buildEditTextContentForSaving.
        mSoundRecordDbManager!!.updateSoundRecord(mSoundRecordBean!!)
    }


    override fun onStop() {
        super.onStop();
        // Pauses when the screen is no longer visible, which also ends the polling thread, and
        // refreshes the play icons.
        if (mMediaPlayer != null && mMediaPlayer!!.isPlaying) {
            mMediaPlayer!!.pause()

            updateViewsState()
        }
    }

    override fun onDestroy() {
        super.onDestroy();
        // Stops playback if needed and releases the player's resources.
        if (null != mMediaPlayer) {
            if (mMediaPlayer!!.isPlaying) {
                mMediaPlayer!!.stop()
            }
            mMediaPlayer!!.release()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Re-reads the record after the MD page so later reads of its fields see the current
        // database row.
        if (3001 == requestCode) {
            mSoundRecordBean = mSoundRecordDbManager!!.quertSoundRecordById(mSoundRecordBean!!._id);
        }
    }

    private var mMoreMenuDialogFragment: SoundRecordDetailMoreMenuDialogFragment? = null;
    /**
     * Creates the menu once. The item listener is set again on each show and ignores clicks when
     * no player exists.
     */
    private fun showMoreMenuDialogFregment() {
        if (null == mMoreMenuDialogFragment) {
            mMoreMenuDialogFragment = SoundRecordDetailMoreMenuDialogFragment()
        }
        mMoreMenuDialogFragment!!.setIDialogFragmentItemClickListener(object : IDialogFragmentItemClickListener {
            // Items are 0 share, 1 delete, 2 export and 3 speech-to-text.
            override fun onDialogFragmentItemClick(pos: Int) {
                if (null == mMediaPlayer) {
                    return
                }

                if (pos == 0) {
                    shareContentTxt();

                } else if (1 == pos) {
                    delSoundRecord();
                } else if (2 == pos) {
                    exportSoundRecord();
                } else if (3 == pos) {
                    requestSoundTextByAsr()
                }

            }
        })
        mMoreMenuDialogFragment!!.show(supportFragmentManager, "SoundRecordDetailMoreMenuDialogFragment");
    }


    private fun exportSoundRecord() {
        // The audio path is checked on the UI thread before the background export starts.
        val item = mSoundRecordBean!!;

        if (TextUtils.isEmpty(item.sound_file_loc_path)) {
            showToast("找不到录音文件");
            return
        }
        if (!File(item.sound_file_loc_path).exists()) {
            showToast("录音文件不存在");
            return
        }

        showLoadingDialog("正在导出")

        AsyncTaskUtils.async(object : AsyncTaskCallableImp<String>() {
            override fun doInBackground(vararg p0: Any?): String {

                // The export name is the trimmed name field, or the stored file name when the
                // field is empty. saveFile2Down returns the saved path, and a null or empty result
                // is reported as a failure.
                var def: String = mViewFileNameEdit!!.text.trim().toString();

                if (def.length == 0) {
                    if (!item.sound_file_name.isNullOrEmpty()) {
                        def = item.sound_file_name!!
                    }
                }
                return FileUtils.saveFile2Down(this@SoundRecordDetailActivity,
                        null, def, item.sound_file_loc_path)
            }

            override fun onPostExecute(resultStr: String?) {
                dissLoadingDialog()
                val msg = if (resultStr.isNullOrEmpty()) "录音导出失败." else "录音已成功导出，保存路径为 ${resultStr}"
                showNotifyDialog(msg, true, null)
            }
        })
    }


    private fun delSoundRecord() {
        // Deletes whichever audio, text and MD files exist, then the row. The result intent
        // carries extra_boolean true and the id so the caller can drop the entry. The list screen
        // is reopened if needed before finishing.
        val item = mSoundRecordBean!!;
        if (!TextUtils.isEmpty(item.sound_file_loc_path)) {
            val file = File(item.sound_file_loc_path)
            if (file.exists()) {
                file.delete()
            }
        }

        if (!TextUtils.isEmpty(item.text_file_loc_path)) {
            val file = File(item.text_file_loc_path)
            if (file.exists()) {
                file.delete()
            }
        }
        if (!TextUtils.isEmpty(item.md_file_loc_path)) {
            val file = File(item.md_file_loc_path)
            if (file.exists()) {
                file.delete()
            }
        }

        mSoundRecordDbManager!!.delSoundRecordById(item._id)

        val intent = Intent();
        intent.putExtra("extra_boolean", true)
        intent.putExtra(EXTRA.DATA, item._id);
        setResult(Activity.RESULT_OK, intent)

        checkAndBackSoundListActivity()
        finish()

    }

    private fun shareContentTxt() {
        // Passes only the record id; the share screen works from that id.
        val intent = Intent(this, ShareContentTxtActivity::class.java)
        intent.putExtra(EXTRA.DATA, mSoundRecordBean!!._id)
        startActivity(intent)
    }

    private fun getRecordDurationStr(seconds: Int): String {
        // Splits whole seconds into h:m:s, e.g. 3725 gives 1, 2 and 5. Hours do not wrap, so 90000
        // seconds gives 25 hours.
        val second = seconds % 60
        val minutes = (seconds / 60) % 60
        val hour = (seconds / 60) / 60
        return "${TimeUtils.fillZero(hour)}:${TimeUtils.fillZero(minutes)}:${TimeUtils.fillZero(second)}"
    }

    /**
     * 检查语记列表Activity是否运行，如果没有则重新打开。
     */
    private fun checkAndBackSoundListActivity() {
        // Checked before finishing, so the list screen is started only when it is not already
        // running.
        if (!ActivityHelper.getActivityHelper().isActivityRunning(SoundRecordListActivity::class.java)) {
            startActivity(Intent(this@SoundRecordDetailActivity, SoundRecordListActivity::class.java))
        }
    }

    /**
     * 调用讯飞语音转换接口进行语音转换
     * 准备-上传-合并-查询进度-查询结果
     */
    private fun requestSoundTextByAsr() {
        // Asks first only when the editor has text, because the result overwrites the text file. A
        // cancel does nothing.
        if (mViewContentEdit!!.length() > 0) {
            showNotifyDialog("继续执行语音转换将覆盖已转换的内容，是否继续？", "继续", "取消",
                    false, object : IDialogClickListener {
                override fun onConfirmBtnClickByDialog(dialog: Dialog?) {
                    webApiPrepare()
                }

                override fun onCancelBtnClickByDialog(dialog: Dialog?) {
                }
            })
        } else {
            webApiPrepare()
        }
    }

    private fun webApiPrepare() {
        // The loading dialog stays up through the whole request chain. It is dismissed on any
        // error or after the result has been saved.
        showLoadingDialog("正在转换文本，请稍候...")

        // A stored task id skips the prepare step. A new id is saved to the row before uploading,
        // so a retry can resume with the same task.
        if (!TextUtils.isEmpty(mSoundRecordBean!!.xfyun_task_id)) {
            webApiUpload(mSoundRecordBean!!.xfyun_task_id)
        } else {
            XFyunHttpClient.prepare(this, mSoundRecordBean!!.sound_file_loc_path, object : IHttpRespListener {
                override fun onSuccess(result: String) {
                    RsLog.d("taskId = ${result}")
                    mSoundRecordBean!!.xfyun_task_id = result
                    mSoundRecordDbManager!!.updateRecordXfyunTaskIdById(mSoundRecordBean!!._id, result)

                    webApiUpload(result)
                }

                override fun onError(error: RsHttpError) {
                    RsLog.d("error = ${error}")
                    dissLoadingDialog()
                    showNotifyDialog(error.toString(), true, null)
                }
            })
        }
    }

    private fun webApiUpload(taskId: String) {
        // An upload already marked done goes straight to merging. The record's task id used there
        // equals taskId on both paths into this method.
        if (1 == mSoundRecordBean!!.xfyun_is_uploaded) {
            webApiMerge(mSoundRecordBean!!.xfyun_task_id)
        } else {
            XFyunHttpClient.upload(this, taskId, mSoundRecordBean!!.sound_file_loc_path, object : IHttpRespListener {
                override fun onSuccess(result: String) {
                    RsLog.d("result = ${result}")
                    mSoundRecordBean!!.xfyun_is_uploaded = 1
                    mSoundRecordDbManager!!.updateSoundRecord(mSoundRecordBean!!);

                    webApiMerge(taskId)
                }

                override fun onError(error: RsHttpError) {
                    RsLog.d("error = ${error}")
                    dissLoadingDialog()
                    showNotifyDialog(error.toString(), true, null)
                }
            })
        }
    }

    private fun webApiMerge(taskId: String) {
        XFyunHttpClient.merge(this, taskId, object : IHttpRespListener {
            override fun onSuccess(result: String) {
                RsLog.d("result = ${result}")
                // A successful merge starts the progress polling chain.
                webApiTranslateProgressProgress(taskId)
            }

            override fun onError(error: RsHttpError) {
                RsLog.d("error = ${error}")
                dissLoadingDialog()
                showNotifyDialog(error.toString(), true, null)
            }
        })
    }

    /**
     * Polls the progress through TranslateProgressListener until the task is done, then fetches
     * the result. It stops early if the activity is finishing.
     */
    fun webApiTranslateProgressProgress(taskId: String) {
        // Returning here ends the chain of progress requests once the activity is finishing.
        if (this.isFinishing) {
            RsLog.d("Activity正在销毁，停止音频转换.")
            return;
        }

        XFyunHttpClient.getProgress(this, taskId, TranslateProgressListener(this, taskId))
    }

    fun webApiGetResult(taskId: String) {
        XFyunHttpClient.getResult(this, taskId, object : IHttpRespListener {
            override fun onSuccess(result: String) {
                RsLog.d("result = ${result}")
                // The response string is saved as-is as the record's text file.
                saveWebApiResultTxt(result)
            }

            override fun onError(error: RsHttpError) {
                RsLog.d("error = ${error}")
                dissLoadingDialog()
                showNotifyDialog(error.toString(), true, null)
            }
        })
    }

    private fun saveWebApiResultTxt(resultStr: String) {
        // The text file can hold either this raw result or the JSON array written by
        // buildEditTextContentForSaving; both are read back through loadTranslationTxtDatas when
        // loadingTxt reloads it.
        AsyncTaskUtils.async(object : AsyncTaskCallableImp<Boolean>() {
            override fun doInBackground(vararg p0: Any?): Boolean {
                saveContentStr2File(resultStr)
                return true;
            }

            override fun onPostExecute(result: Boolean) {
                dissLoadingDialog();
                loadingTxt()
            }

        })
    }


}
