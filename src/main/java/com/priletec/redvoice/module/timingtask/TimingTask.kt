package com.priletec.redvoice.module.timingtask

/**
 * <p>
 * 定时任务接口。
 */
interface TimingTask {

    /**
     * 清除状态
     */
    fun clear()

    /**
     * 是否正在执行任务
     */
    fun isExecingTask(): Boolean

    /**
     * 执行任务。
     */
    fun execTask()
}
