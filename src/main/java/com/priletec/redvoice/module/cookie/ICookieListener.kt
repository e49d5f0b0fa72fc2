package com.priletec.redvoice.module.cookie

/**
 * Same single result callback as ICookieListener2, but WebCookieManager only stores and calls this
 * type.
 */
interface ICookieListener {
    /**
     * 执行结果回调。
     *
     * @param result true-成功，false-失败
     */
    fun onFinish4SettingCookie(result: Boolean)
}
