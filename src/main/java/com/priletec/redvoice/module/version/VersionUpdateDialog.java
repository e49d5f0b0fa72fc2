/*
 * Shows the new version name and scrollable release notes with confirm and cancel buttons, and
 * reports clicks to an IDialogClickListener. VersionUpdateManager creates it and calls
 * setVersionUpdateBean before show. While a download runs, the manager drives the confirm button
 * text and the cancel visibility, so the dialog serves as both prompt and progress display.
 */
package com.priletec.redvoice.module.version;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priletec.redvoice.R;
import com.priletec.rsbaselib.utils.PublicUtils;
import com.priletec.rsbaselib.view.dialog.IDialogClickListener;
import com.dorlevik.rssdk.view.RsAbsBaseDialog;

public class VersionUpdateDialog extends RsAbsBaseDialog implements View.OnClickListener {

    private Context mContext;
    private IDialogClickListener mListener;
    private VersionUpdateBean mVersionUpdateBean;

    public VersionUpdateDialog(Activity context, IDialogClickListener listener) {
        super(context);

        mContext = context.getApplicationContext();
        mListener = listener;

        // 设置宽度为屏幕宽度的70%，高度自适应
        int width = (int) (PublicUtils.getScreenInformation(context)[0] * 0.7);
        // The width comes from index 0 of the screen information array; e.g. 1080 × 0.7 = 756 px
        // after the int cast, with the height following the content.
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        getDialog().setContentView(getContentView(), layoutParams1);
    }

    @Override
    protected View onCreateContent(Context context, LayoutInflater inflater) {
        return inflater.inflate(R.layout.version_update_dialog, null);
    }

    @Override
    protected void onViewCreated(Context context, View contentView) {
        TextView contentTv = (TextView) contentView.findViewById(R.id.version_update_dialog_content_tv);
        TextView newVerTv = (TextView) contentView.findViewById(R.id.version_update_dialog_new_ver_tv);
        TextView confirmTv = (TextView) contentView.findViewById(R.id.version_update_dialog_confirm_tv);
        TextView cancelTv = (TextView) contentView.findViewById(R.id.version_update_dialog_cancel_tv);

        confirmTv.setOnClickListener(this);
        cancelTv.setOnClickListener(this);

        // Lets long release notes scroll inside the TextView.
        contentTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Dereferences mVersionUpdateBean, so setVersionUpdateBean must have supplied a non-null
        // bean first; e.g. a version name "2.3.1" displays as "V 2.3.1".
        newVerTv.setText("V " + mVersionUpdateBean.crrent_version_name);
        contentTv.setText(mVersionUpdateBean.update_content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Confirm does not dismiss, so the dialog stays open while the listener rewrites its
            // button with download progress; cancel dismisses first, then notifies.
            case R.id.version_update_dialog_confirm_tv: // 立即更新
                if (null != mListener) {
                    mListener.onConfirmBtnClickByDialog(getDialog());
                }
                break;
            case R.id.version_update_dialog_cancel_tv:  // 取消
                dismiss();
                if (null != mListener) {
                    mListener.onCancelBtnClickByDialog(getDialog());
                }
                break;
            default:
                break;
        }
    }

    /**
     * 设置升级版本信息.
     *
     * @param versionUpdateBean VersionUpdateBean versionUpdateBean
     */
    public void setVersionUpdateBean(VersionUpdateBean versionUpdateBean) {
        mVersionUpdateBean = versionUpdateBean;
    }

    /**
     * 修改底部按钮的文案.
     *
     * @param text string
     */
    public void updateConfirmText(String text) {
        updateConfirmText(text, null);
    }

    /**
     * 修改底部按钮的文案.
     *
     * @param text   string
     * @param append append
     */
    public void updateConfirmText(String text, String append) {
        // The button is looked up on every call. append is written after text with no separator,
        // e.g. "Downloading" plus "45%" reads "Downloading45%", and a null or empty append leaves
        // just text.
        final View contentView = getContentView();
        TextView confirmTv = (TextView) contentView.findViewById(R.id.version_update_dialog_confirm_tv);
        if (null != confirmTv) {
            confirmTv.setText(text);
            if (!TextUtils.isEmpty(append)) {
                confirmTv.append(append);
            }
        }
    }

    /**
     * 设置取消按钮及底部分割线的可见性.
     *
     * @param visibility {@link android.view.View#GONE} must not visible
     */
    public void setCancelBtnVisibility(int visibility) {
        // The cancel button and the bottom divider always get the same visibility. The manager
        // passes GONE during a download so it cannot be cancelled, and VISIBLE again after an
        // error.
        final View contentView = getContentView();
        TextView cancelTv = (TextView) contentView.findViewById(R.id.version_update_dialog_cancel_tv);
        if (null != cancelTv) {
            cancelTv.setVisibility(visibility);
        }
        View bottomLine = contentView.findViewById(R.id.version_update_dialog_bottom_line);
        if (null != bottomLine) {
            bottomLine.setVisibility(visibility);
        }
    }
}
