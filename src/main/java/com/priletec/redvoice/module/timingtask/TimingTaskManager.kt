/*
 * Holds one task instance per class and drives them with a main-looper heartbeat that, each tick,
 * calls execTask on every task whose isExecingTask is false. startTimingTask needs a user id and
 * does nothing while already running; stopTimingTask removes the pending post and clears the
 * running flag. The WebCookieTask is registered when the lazily created shared instance is built,
 * which lets WebCookieManager look it up by class.
 */
package com.priletec.redvoice.module.timingtask

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.priletec.redvoice.module.timingtask.imp.WebCookieTask
import com.priletec.redvoice.utils.AppConfigClient
import com.dorlevik.log.RsLog

class TimingTaskManager private constructor() {
    private var mHandler: Handler? = null
    private var mHeartbeatRunnable: Runnable? = null

    /**
     * 正在运行状态，运行开始，停止定时器时候更新该状态。
     */
    private var isWorking = false

    /**
     * 定时任务列表。
     */
    private val mTasks = arrayListOf<TimingTask>()

    /**
     * 插入定时任务.
     *
     * @param task 定时任务
     */
    fun insertTimingTask(task: TimingTask): TimingTask {
        log("insertTimingTask. 当前任务数：${mTasks.size}")
        log("请求添加任务 = ${task.javaClass}")

        var tempTask = task
        var find = false
        for (existing in mTasks) {
            // Deduplicated by exact runtime class: a second instance of a class is dropped and the
            // registered one returned, so callers should use the return value.
            if (task.javaClass == existing.javaClass) {
                find = true
                tempTask = existing
                log("已有任务. $tempTask")
                break
            }
        }
        if (!find) {
            mTasks.add(task)
            log("添加新任务 = $task")
            log("添加新任务后，任务数：${mTasks.size}")
        } else {
            log("已有任务，不重复添加.")
        }
        return tempTask
    }

    fun getTimingTask(act: Class<*>): TimingTask? {
        mTasks.forEach {
            log("it.javaClass = ${it.javaClass}")
            // Exact class equality; a subclass instance does not match its parent class.
            if (act == it.javaClass) {
                return it
            }
        }
        return null
    }

    fun removeTimingTask(task: TimingTask) {
        log("removeTimingTask.")
        mTasks.remove(task)
    }

    fun clearAll() {
        log("clearAll.")
        stopTimingTask()
        // Stops the heartbeat and resets each task, but keeps all tasks registered.
        mTasks.forEach { it.clear() }
    }

    /**
     * 开启定时器。
     */
    fun startTimingTask() {
        if (isWorking) {
            log("定时任务已经运行，无需重复启动.")
            return
        }
        // 判断是否有用户数据
        if (TextUtils.isEmpty(AppConfigClient.getAppConfigClient().oAUser.userId)) {
            log("没有用户数据，定时任务无法运行.")
            return
        }
        if (mHandler == null) {
            log("Handler初始化异常，重新初始化.")
            mHandler = Handler(Looper.getMainLooper())
        }
        // Clears any earlier runnable before a new one is posted, so only one loop is ever queued.
        stopTimingTask()

        log("startTimingTask.")
        isWorking = true
        mHeartbeatRunnable = object : Runnable {
            override fun run() {
                // Tasks run inline on the main thread, so a slow execTask delays the remaining
                // tasks and the next tick.
                mTasks.forEach {
                    if (!it.isExecingTask()) {
                        log("execTask. 执行任务：" + it.javaClass.toString())
                        it.execTask()
                    }
                }
                // 1秒后再次执行
                mHandler!!.postDelayed(this, 1000)
            }
        }
        mHandler!!.post(mHeartbeatRunnable!!)
    }

    /**
     * 关闭定时器。
     */
    fun stopTimingTask() {
        log("stopTimingTask.")
        if (mHandler != null && mHeartbeatRunnable != null) {
            // Removes the queued tick; since each tick re-posts itself only from inside run, this
            // ends the loop.
            mHandler!!.removeCallbacks(mHeartbeatRunnable!!)
        }
        mHeartbeatRunnable = null
        isWorking = false
    }

    private fun log(msgStr: String, upStackTrace: Int = 2) {
        RsLog.d("TimingTask manager", msgStr, null, upStackTrace)
    }

    init {
        log("TimingTaskManager init.")
        // Also set here so the heartbeat always posts to the main looper.
        mHandler = Handler(Looper.getMainLooper())
        // 添加任务
        insertTimingTask(WebCookieTask())
    }

    companion object {
        val instance: TimingTaskManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            TimingTaskManager()
        }
    }
}
