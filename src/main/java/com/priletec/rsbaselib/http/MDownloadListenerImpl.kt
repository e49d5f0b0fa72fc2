/*
 * Adapts HttpDownUploadImpl download callbacks to an IHttpDownUploadRespListener. Progress is
 * logged and forwarded. On success, a finished file is renamed to drop its ".temp" suffix before
 * its path is passed on. Errors are forwarded. Success and error are dropped when the context is
 * an Activity that is finishing, but progress is not checked.
 */
package com.priletec.rsbaselib.http

import android.app.Activity
import android.content.Context

import com.dorlevik.http.error.RsHttpError
import com.dorlevik.http.impl.HttpDownUploadImpl
import com.dorlevik.http.impl.RsNetworkResponse
import com.dorlevik.log.RsLog

import java.io.File

open class MDownloadListenerImpl(val mContext: Context, val mListener: IHttpDownUploadRespListener) : HttpDownUploadImpl() {

    override fun onFinish() {
    }

    override fun onProgress(bytesWritten: Long, totalSize: Long, progressStr: String) {
        super.onProgress(bytesWritten, totalSize, progressStr)
        RsLog.d("MHttp", "[download] bytesWritten = $bytesWritten, totalSize = $totalSize, progressStr = $progressStr")
        mListener.onProgress(bytesWritten, totalSize, progressStr)
    }

    override fun onSuccess(response: RsNetworkResponse) {
        RsLog.d("MHttp", "[download] response = $response")
        // When the owning Activity is finishing, the result is discarded and the listener is never
        // called.
        if (mContext is Activity && mContext.isFinishing) {
            return
        }

        var realFilePath = response.dataStr
        // A finished download still carries the ".temp" suffix; strip it by renaming the file
        val tempSuffixIndex = realFilePath.lastIndexOf(".")
        // The index must be above 0, so a dot at the very start is not treated as a suffix. For
        // example, "/d/a.apk.temp" yields the suffix ".temp" and the new path "/d/a.apk".
        if (tempSuffixIndex > 0) {
            val fileSuffix = realFilePath.substring(tempSuffixIndex)
            if (fileSuffix == ".temp") {
                val oldFilePath = realFilePath
                realFilePath = realFilePath.substring(0, tempSuffixIndex)
                val oldFile = File(oldFilePath)
                val newFile = File(realFilePath)
                val renameBool = oldFile.renameTo(newFile)
                RsLog.d("MHttp", "[download] file.rename = $renameBool")
                // If the rename fails, the listener receives the original ".temp" path instead.
                if (!renameBool) {
                    realFilePath = oldFilePath
                }
            }
        }
        RsLog.d("MHttp", "[download] realFilePath = $realFilePath")
        mListener.onSuccess(realFilePath)
    }

    override fun onError(error: RsHttpError) {
        RsLog.d("MHttp", "[download] onError = $error")
        if (mContext is Activity && mContext.isFinishing) {
            return
        }

        mListener.onError(error)
    }
}
