/*
 * Callback pair: a result string on success, a description on failure.
 */
package com.priletec.redvoice.module.timingtask

interface TaskCallback {

    /**
     * 成功回调
     */
    fun onSuccess(result: String?)

    /**
     * 请求失败回调
     */
    fun onError(desc: String?)

}
