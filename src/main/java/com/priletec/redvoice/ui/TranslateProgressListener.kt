/*
 * Handles one transcription progress reply for taskId. Status 9 fetches the result, and any other
 * status runs the query again after 3 seconds. An error closes the loading dialog and shows the
 * error, which ends the polling.
 */
package com.priletec.redvoice.ui

import com.priletec.rsbaselib.http.IHttpRespListener
import com.dorlevik.http.error.RsHttpError
import com.dorlevik.log.RsLog
import com.dorlevik.rssdk.utils.JsonUtils

class TranslateProgressListener(val activity: SoundRecordDetailActivity, val taskId: String) :
    IHttpRespListener {

    override fun onSuccess(result: String) {
        RsLog.d("result = $result")

        val resultJson = JsonUtils.toJson(result)
        // A missing status reads as 0, so it is treated as still running.
        val status = resultJson.optInt("status")
        if (9 == status) {
            activity.webApiGetResult(taskId)
        } else {
            // 其他状态，间隔3s重新查询转写进度
            activity.postDelay(TranslateProgressRunnable(this), 3 * 1000L)
        }
    }

    override fun onError(error: RsHttpError) {
        RsLog.d("error = $error")
        activity.dissLoadingDialog()
        activity.showNotifyDialog(error.toString(), true, null)
    }
}
