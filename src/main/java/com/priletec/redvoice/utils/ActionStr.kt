package com.priletec.redvoice.utils

/**
 * 应用内广播的Action
 */
object ActionStr {
    /**
     * 录音前台服务缺少悬浮窗权限时发出，由录音页面提示用户授权
     */
    const val REQ_FLOATWINDOW_PERMISSION = "com.priletec.redvoice.action.REQ_FLOATWINDOW_PERMISSION"
}
