package com.priletec.redvoice.module.cookie

/**
 * <p>
 * Ps: cookie操作接口
 */
interface ICookieListener2 {
    /**
     * 执行结果回调。
     *
     * @param result true-成功，false-失败
     */
    fun onFinish4SettingCookie(result: Boolean)
}
