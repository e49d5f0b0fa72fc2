/*
 * Shows a cancelable loading dialog whose text comes from a string or a string resource. Both show
 * overloads store the text in mContentMsgStr and then call the base show(). onViewCreated copies
 * that text into the layout's text view only when it is non-empty.
 */
package com.priletec.rsbaselib.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.priletec.rsbaselib.R;
import com.dorlevik.log.RsLog;
import com.dorlevik.rssdk.view.RsAbsBaseDialog;

/**
 * @function 默认loading框
 */
public class DefaultLoadingDialog extends RsAbsBaseDialog {
    /**
     * Null or empty leaves the layout's default text in place.
     */
    private String mContentMsgStr;

    public DefaultLoadingDialog(Context context) {
        super(context);
        getDialog().setCancelable(true);
    }

    @Override
    protected View onCreateContent(Context mContext, LayoutInflater inflater) {
        return inflater.inflate(R.layout.dialog_base_waitting_layout, null);
    }

    @Override
    protected void onViewCreated(Context mContext, View dialogView) {
        TextView msgView = (TextView) dialogView.findViewById(R.id.base_dialog_content_text);
        if (!TextUtils.isEmpty(mContentMsgStr)) {
            msgView.setText(mContentMsgStr);
        }
    }

    public void show(String msg) {
        mContentMsgStr = msg;
        show();
    }

    public void show(int resId) {
        try {
            // If the resource lookup throws, the failure is logged, the previously stored text is
            // kept, and the dialog is still shown.
            mContentMsgStr = getContext().getString(resId);
        } catch (Exception e) {
            RsLog.w("show DefaultLoadingDialog is error", e);
        }
        show();
    }
}
