/*
 * Callback contract for uploads and downloads, reporting the result string, an error, or progress
 * counts.
 */
package com.priletec.rsbaselib.http

import com.dorlevik.http.error.RsHttpError

interface IHttpDownUploadRespListener {

    fun onSuccess(response: String)

    fun onError(error: RsHttpError)

    fun onProgress(bytesWritten: Long, totalSize: Long, progressStr: String)

}
