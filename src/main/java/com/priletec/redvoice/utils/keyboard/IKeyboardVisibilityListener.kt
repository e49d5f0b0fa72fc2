/*
 * Callback through which a watcher reports soft keyboard visibility changes.
 */
package com.priletec.redvoice.utils.keyboard

interface IKeyboardVisibilityListener {
    /**
     * 键盘是否处于打开打开
     */
    fun onKeyboardVisibilityChanged(keyboardVisible: Boolean);
}
