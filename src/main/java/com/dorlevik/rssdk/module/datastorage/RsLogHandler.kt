/*
 * Callback that receives storage log lines with their level and function name.
 */
package com.dorlevik.rssdk.module.datastorage

import com.dorlevik.log.RsLogLevel

interface RsLogHandler {
    fun rsLog(logLevel: RsLogLevel, function: String, message: String)
}
