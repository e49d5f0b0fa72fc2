/*
 * Hosts the recording list fragment and gives two ways in. The add button opens the recording
 * screen for a result, and the title bar's right text opens the file selector to transcribe an
 * existing file. Results come back to this activity, which hands them on to the fragment.
 */
package com.priletec.redvoice.ui

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView

import com.priletec.redvoice.R
import com.priletec.redvoice.ui.base.RTTitleBarBaseActivity
import com.priletec.redvoice.ui.fileselector.SoundFileSelectorActivity
import com.priletec.redvoice.ui.fragment.SoundRecordListFragment

class SoundRecordListActivity : RTTitleBarBaseActivity() {

    private lateinit var mFragmentSoundRecordListFragment: SoundRecordListFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sound_record_list_activity)

        mFragmentSoundRecordListFragment = SoundRecordListFragment()
        // Committed at once, so the fragment is attached before onCreate returns and the field is
        // ready for forwarded results.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.sound_record_list_main_fl, mFragmentSoundRecordListFragment)
            .commitNowAllowingStateLoss()

        val addRecordViewImg: ImageView = findViewById(R.id.sound_record_list_add_record_img)
        addRecordViewImg.setOnClickListener {
            // The fragment receives request code 1001 when the result is forwarded.
            startActivityForResult(
                Intent(this, SoundRecordActivity::class.java),
                1001
            )
        }

        // 选择已有录音转写文字
        setTitlebarRightText("音频转文字")
        setTitlebarRightOnClickListener { startActivity(Intent(this, SoundFileSelectorActivity::class.java)) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 将结果转交给列表 Fragment 处理
        mFragmentSoundRecordListFragment.onActivityResult(requestCode,resultCode,data)
    }
}
