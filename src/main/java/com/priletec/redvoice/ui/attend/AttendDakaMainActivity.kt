/*
 * Hosts a punch tab and a statistics tab as two fragments stacked in one container. It switches
 * between them by hiding one and showing the other rather than replacing them. onCreate either
 * restores the fragments by their tags after recreation or adds new ones, then wires the two tab
 * labels. The switch to statistics lives in launchKqCensus, so both the tab and the callback
 * interface can trigger it. List refreshes and activity results are passed on to one of the
 * fragments.
 */
package com.priletec.redvoice.ui.attend

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.priletec.redvoice.R
import com.priletec.redvoice.module.i18n.I18nUtils
import com.priletec.redvoice.ui.attend.fragment.AttendMainDkFragment
import com.priletec.redvoice.ui.attend.fragment.AttendMainKqCensusFragment
import com.priletec.redvoice.ui.attend.view.IAttendDakaMainActivityCallback
import com.priletec.redvoice.ui.base.RTBaseActivity

/**
 * 考勤打卡主功能入口Activity
 */
class AttendDakaMainActivity : RTBaseActivity(), IAttendDakaMainActivityCallback {

    private lateinit var mDkFragment: Fragment
    private lateinit var mKqCensusFragment: AttendMainKqCensusFragment

    private lateinit var mAttendDkTv: TextView
    private lateinit var mAttendKqTv: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.attend_daka_main_activity)

        // After recreation the fragment manager already holds both fragments, so they are looked
        // up by tag and only the missing ones are added, which avoids stacking duplicates in the
        // container.
        val restoredDk = supportFragmentManager.findFragmentByTag("daka")
        val restoredKq = supportFragmentManager.findFragmentByTag("kq") as? AttendMainKqCensusFragment
        mDkFragment = restoredDk ?: AttendMainDkFragment()
        mKqCensusFragment = restoredKq ?: AttendMainKqCensusFragment()

        val transaction = supportFragmentManager.beginTransaction()
        if (restoredDk == null) transaction.add(R.id.attend_dk_main_fragment, mDkFragment, "daka")
        if (restoredKq == null) transaction.add(R.id.attend_dk_main_fragment, mKqCensusFragment, "kq")
        // Whichever tab was visible before recreation, the punch tab is shown, which matches the
        // selected state set on its label below.
        transaction.hide(mKqCensusFragment)
        transaction.show(mDkFragment)
        transaction.commit()

        mAttendDkTv = findViewById(R.id.selector_attend_dk_main_dk_tv)
        mAttendKqTv = findViewById(R.id.selector_attend_dk_main_kq_tv)

        mAttendDkTv.isSelected = true

        mAttendDkTv.setOnClickListener {
            mAttendDkTv.isSelected = true
            mAttendKqTv.isSelected = false

            val transaction = supportFragmentManager.beginTransaction()
            transaction.hide(mKqCensusFragment)
            transaction.show(mDkFragment)
            // Allowing state loss keeps a tap that comes after the state is saved from throwing;
            // only this hide/show change can be lost.
            transaction.commitAllowingStateLoss()
        }
        mAttendKqTv.setOnClickListener {
            launchKqCensus()
        }

        mAttendDkTv.text = I18nUtils.getString("打卡")
        mAttendKqTv.text = I18nUtils.getString("统计")
    }

    override fun launchKqCensus() {
        mAttendKqTv.isSelected = true
        mAttendDkTv.isSelected = false

        val transaction = supportFragmentManager.beginTransaction()
        transaction.hide(mDkFragment)
        transaction.show(mKqCensusFragment)
        transaction.commitAllowingStateLoss()
    }

    override fun onRefreshKqListData() {
        mKqCensusFragment.onRefreshKqListData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the punch fragment receives activity results; the statistics fragment never sees
        // them.
        mDkFragment.onActivityResult(requestCode, resultCode, data)
    }
}
