/*
 * Base for periodic tasks: execTask records the start second and calls execingTask, and
 * isExecingTask reports busy while the working flag is set or for getIntervalDuration seconds
 * after the last start.
 */
package com.priletec.redvoice.module.timingtask

import com.dorlevik.log.RsLog
import kotlin.math.abs

abstract class BaseTimingTask : TimingTask {

    /**
     * 上次执行任务时间戳
     */
    private var mLastExecTimestamp: Long = 0

    /**
     * 正在执行中
     */
    private var isWorking: Boolean = false

    override fun isExecingTask(): Boolean {
        // 距上次执行未超过间隔时间时，也视为正在执行
        var execing = isWorking
        if (!execing) {
            val curTimestamp: Long = System.currentTimeMillis() / 1000
            // Example with 30 s: started at 1000 s, it reads busy at 1029 (29 < 30) and idle at
            // 1030.
            if (abs(mLastExecTimestamp - curTimestamp) < getIntervalDuration()) {
                execing = true
            }
        }
        return execing
    }

    override fun execTask() {
        // Only the working flag is checked here, so a direct call within the interval still runs.
        if (isWorking) {
            RsLog.d("TimingTask", "上一次任务还未结束，不再重复执行. " + javaClass.toString())
            return
        }
        mLastExecTimestamp = System.currentTimeMillis() / 1000
        execingTask()
    }

    /**
     * 更新任务执行状态
     */
    fun updateTaskExecingStatus(isExecuting: Boolean) {
        // Subclasses set true when work starts and false when it ends; a flag left true keeps the
        // task busy forever.
        isWorking = isExecuting
    }

    /**
     * 执行任务
     */
    protected abstract fun execingTask()

    /**
     * 获取轮询间隔时间，单位：秒
     */
    protected open fun getIntervalDuration() = 30

}
