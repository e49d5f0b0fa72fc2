/*
 * Shows a floating icon that spins while attached and can be tapped or dragged. The base
 * constructor inflates the layout from onCreateRootView before this init runs, so the init can
 * find the icon and attach the animator and touch listener. Drags move the window through the
 * inherited layout params; a tap opens SoundRecordActivity, and a released drag snaps the window
 * to a side edge.
 */
package com.priletec.redvoice.view.floatwindow

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import com.priletec.redvoice.R
import com.priletec.redvoice.ui.SoundRecordActivity
import com.priletec.rsbaselib.utils.PublicUtils
import com.nineoldandroids.animation.ObjectAnimator
import com.dorlevik.log.RsLog
import kotlin.math.abs

class SoundRecordFloatWindow(context: Context) : AbsBaseFloatWindow(context), View.OnTouchListener {
    private var mRefreshAnimator: ObjectAnimator? = null;
    private var mLastX = 0f;
    private var mLastY = 0f;
    private var mDownX = 0f;
    private var mDownY = 0f;
    /**
     * Only index 0 is read, as the horizontal extent that both picks and computes the snap edge.
     */
    private val mScreenInfo = PublicUtils.getScreenInformation(mContext);
    private var isClick = false;

    override fun onCreateRootView(): Int {
        return R.layout.sound_record_float_window;
    }

    override fun onAddWindowFailed(e: Exception) {

    }

    init {
        val iv = mRootView!!.findViewById<ImageView>(R.id.sound_record_float_window_working_img);
        // Spins continuously from 0 to 360 degrees, restarting every 2000 ms, while the window is shown.
        mRefreshAnimator = ObjectAnimator.ofFloat(iv, "rotation", 0f, 360f);
        mRefreshAnimator!!.setInterpolator(LinearInterpolator());
        mRefreshAnimator!!.repeatCount = ObjectAnimator.INFINITE;
        mRefreshAnimator!!.repeatMode = ObjectAnimator.RESTART;
        mRefreshAnimator!!.setDuration(2000);
        // Starting and cancelling on attach and detach ties the spin to show adding the window and
        // remove removing it.
        mRootView!!.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(view: View) {
                mRefreshAnimator!!.start()
            }

            override fun onViewDetachedFromWindow(view: View) {
                mRefreshAnimator!!.cancel()
            }
        })

        mRootView!!.setOnTouchListener(this);

        isClick = true;
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val x = event.rawX
        val y = event.rawY
        if (MotionEvent.ACTION_DOWN == event.action) {
            isClick = true;
            mLastX = x;
            mLastY = y;
            mDownX = x;
            mDownY = y;
        } else if (MotionEvent.ACTION_MOVE == event.action) {
            // Deltas come from the previous event, so raw x going from 300 to 312 adds 12 to the
            // layout x.
            val moveX = (x - mLastX).toInt();
            val moveY = (y - mLastY).toInt();
            RsLog.d("x = $x, y = $y, mLastX = $mLastX, mLastY = $mLastY, moveX = $moveX, moveY = $moveY");
            // This threshold applies to total travel since touch-down.
            if (abs(x - mDownX) > 10 || abs(y - mDownY) > 10) {
                isClick = false;
            }
            mLayoutParams!!.x += moveX
            mLayoutParams!!.y += moveY
            RsLog.d("mLayoutParams.x = ${mLayoutParams!!.x}, mLayoutParams.y = ${mLayoutParams!!.y}");
            mWindowManager!!.updateViewLayout(mRootView, mLayoutParams)
            mLastX = x
            mLastY = y
        } else if (MotionEvent.ACTION_UP == event.action) {
            if (isClick) {
                RsLog.d("startActivity.");
                val intent = Intent(mContext, SoundRecordActivity::class.java);
                // The context is not guaranteed to be an activity, and starting an activity from a
                // non-activity context requires the new-task flag.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                mContext.startActivity(intent);
            } else {
                var moveX = 0f;
                // For example, with a first screen value of 1080 and a 120 px wide root view,
                // releasing at raw x 700 puts the window at x 960, while releasing at 400 puts it
                // at 0. The y value centres the touched view on the release point.
                if (x > mScreenInfo[0] / 2) { //移到右侧
                    moveX = mScreenInfo[0] - mRootView!!.width;
                }
                var moveY = y - v.height / 2;
                mLayoutParams!!.x = moveX.toInt();
                mLayoutParams!!.y = moveY.toInt();
                mWindowManager!!.updateViewLayout(mRootView, mLayoutParams)
                mLastX = moveX;
                mLastY = moveY;
            }
        }
        // Returning false leaves each event unconsumed, so the view's own touch handling still
        // runs.
        return false
    }
}
