/*
 * Shows a prompt dialog with a message, a confirm button and a cancel button. The texts and
 * single-button mode are stored by setters and applied in onViewCreated, where an empty text
 * leaves the layout's default in place. Single-button mode hides the cancel button and its divider
 * line. Each button click dismisses the dialog first and then, if a listener is set, reports the
 * click with the underlying Dialog.
 */
package com.priletec.rsbaselib.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.priletec.rsbaselib.R;
import com.dorlevik.rssdk.utils.ViewUtils;
import com.dorlevik.rssdk.view.RsAbsBaseDialog;

/**
 * @function 通用dialog提示框
 */
public class NotifyDialog extends RsAbsBaseDialog implements View.OnClickListener {

    private String mContentMsgStr;// 提示消息
    private String mCancelBtnStr; // 取消按钮name
    private String mConfirmBtnStr;// 确定按钮title

    /**
     * Optional: set by the second constructor or by setOnViewClicklistener, whichever runs last.
     * When it is null, a click only dismisses the dialog.
     */
    private IDialogClickListener mListener = null;

    // 是否单个按钮
    private boolean isSingleBtn = false;

    /**
     * 是否isCancelable
     * @param context
     */
    public NotifyDialog(Context context) {
        super(context);
        getDialog().setCancelable(true);
    }

    /**
     * @function
     * @param listener 事件处理
     */
    public NotifyDialog(Context context, IDialogClickListener listener) {
        super(context);
        getDialog().setCancelable(true);
        this.mListener = listener;
    }

    @Override
    protected View onCreateContent(Context mContext, LayoutInflater inflater) {
        View rsContentView = inflater.inflate(R.layout.dialog_notify_layout, null);
        return rsContentView;
    }

    @Override
    protected void onViewCreated(Context mContext, View dialogView) {
        TextView msgTextView = (TextView) ViewUtils.findView(dialogView, R.id.base_dialog_content_text);
        // Both buttons send their clicks to this dialog's onClick, which tells them apart by view
        // id.
        TextView cancelBtnView = (TextView) ViewUtils.findViewAndClick(dialogView, R.id.dialog_notify_cancel_tv, this);
        TextView confirmBtnView = (TextView) ViewUtils.findViewAndClick(dialogView, R.id.dialog_notify_confirm_tv, this);
        View btnLineView = ViewUtils.findView(dialogView, R.id.dialog_notify_btn_line_view);

        if(!TextUtils.isEmpty(mContentMsgStr)){
            msgTextView.setText(mContentMsgStr);
        }

        if(!TextUtils.isEmpty(mCancelBtnStr)){
            cancelBtnView.setText(mCancelBtnStr);
        }

        if(!TextUtils.isEmpty(mConfirmBtnStr)){
            confirmBtnView.setText(mConfirmBtnStr);
        }

        // Only the cancel button and the divider are hidden; the confirm button always stays
        // visible.
        cancelBtnView.setVisibility( isSingleBtn ? View.GONE : View.VISIBLE);
        btnLineView.setVisibility( isSingleBtn ? View.GONE : View.VISIBLE);
    }

    /**
     * @function 对话框提示内容
     */
    public void setContentMsg(String str){
        this.mContentMsgStr = str;
    }

    /**
     * @function 设置是否单按钮
     * @param isSingle
     */
    public void setSingleBtn(boolean isSingle){
        // Like the text setters, this only stores the value, which is read later in onViewCreated.
        this.isSingleBtn = isSingle;
    }

    /**
     * @function 设置cancel按钮标记
     */
    public void setCancelBtnStr(String str){
        this.mCancelBtnStr = str;
    }

    /**
     * @function 设置confirm按钮标记
     */
    public void setConfirmBtnStr(String str){
        this.mConfirmBtnStr = str;
    }

    public String getConfirmBtnStr(){
        return mConfirmBtnStr;
    }

    public void setOnViewClicklistener(IDialogClickListener l){
        this.mListener = l;
    }

    @Override
    public void onClick(View v) {
        // Clicks from views other than the two buttons fall through both branches and do nothing.
        if( v.getId() == R.id.dialog_notify_confirm_tv){
            // dismiss runs before the callback, so the listener receives getDialog() for a dialog
            // that is already dismissed.
            dismiss();

            if(mListener != null){
                mListener.onConfirmBtnClickByDialog(getDialog());
            }
        } else if (v.getId() == R.id.dialog_notify_cancel_tv){
            dismiss();

            if(mListener != null){
                mListener.onCancelBtnClickByDialog(getDialog());
            }
        }
    }
}
