package com.priletec.redvoice.ui.login

/**
 * 登录界面
 */
interface ILoginView {

    /**
     * 登录结束
     */
    fun onFinish4Login(statusCode: Int, result: String)
    /**
     * 获取用户名
     */
    fun getUserName4Login() : String
    /**
     * 获取密码
     */
    fun getPassword4Login() : String

}
