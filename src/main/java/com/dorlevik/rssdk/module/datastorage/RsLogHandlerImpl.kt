/*
 * Adapts MMKV handler callbacks to an RsLogHandler: each MMKV log call has its level mapped to
 * RsLogLevel and is passed on with the function name and message, while the file and line are
 * dropped.
 */
package com.dorlevik.rssdk.module.datastorage

import com.dorlevik.log.RsLogLevel
import com.tencent.mmkv.MMKVHandler
import com.tencent.mmkv.MMKVLogLevel
import com.tencent.mmkv.MMKVRecoverStrategic

/**
 * 内部用来转换log的类,对外使用RsLogHandler
 */
class RsLogHandlerImpl(handler: RsLogHandler) : MMKVHandler {
    private val mRsLogHandler: RsLogHandler = handler
    override fun mmkvLog(level: MMKVLogLevel, file: String, line: Int, func: String, message: String) {
        // The when covers all five MMKV levels, so it needs no else branch.
        val level2: RsLogLevel = when (level) {
            MMKVLogLevel.LevelInfo -> RsLogLevel.INFO
            MMKVLogLevel.LevelDebug -> RsLogLevel.DEBUG
            MMKVLogLevel.LevelError -> RsLogLevel.ERROR
            MMKVLogLevel.LevelNone -> RsLogLevel.NONE
            MMKVLogLevel.LevelWarning -> RsLogLevel.WARN
        }
        mRsLogHandler.rsLog(level2, func, message)
    }

    override fun onMMKVCRCCheckFail(path: String): MMKVRecoverStrategic? {
        return null
    }

    override fun onMMKVFileLengthError(path: String): MMKVRecoverStrategic? {
        return null
    }

    /**
     * Returning true tells MMKV to send its logs to mmkvLog.
     */
    override fun wantLogRedirecting(): Boolean {
        return true
    }
}
