package com.priletec.rsbaselib.view.dialog;

import android.app.Dialog;

/**
 * @function 对话框里面的按钮点击监听，是集合了确认按钮和取消按钮的点击
 */
public interface IDialogClickListener {

    /**
     * @function 确认按钮的点击事件
     * @param dialog
     */
    void onConfirmBtnClickByDialog(Dialog dialog);
    /**
     * @function 取消按钮的点击事件
     * @param dialog
     */
    void onCancelBtnClickByDialog(Dialog dialog);
}
