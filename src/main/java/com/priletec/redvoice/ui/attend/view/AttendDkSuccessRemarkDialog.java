/*
 * Dialog shown after a clock-in that takes a remark for the record id given to show. show(title,
 * isSuccess, kqId) stores the three values; onViewCreated uses mTitleStr and isSuccess for the
 * title text, its color and its icon. Confirm checks the text and sends it through a new
 * AttendDkRemarkController, with an anonymous IAttendDkRemarkView supplying the input and
 * receiving the result. The dialog closes only after a successful send or on cancel.
 */
package com.priletec.redvoice.ui.attend.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priletec.redvoice.R;
import com.priletec.redvoice.module.i18n.I18nUtils;
import com.priletec.redvoice.ui.attend.controller.AttendDkRemarkController;
import com.priletec.rsbaselib.utils.PublicUtils;
import com.dorlevik.rssdk.view.RsAbsBaseDialog;

/***
 * 考勤打卡成功后弹出备注信息Dialog
 */
public class AttendDkSuccessRemarkDialog extends RsAbsBaseDialog implements View.OnClickListener {
    private View mRootView = null;
    private String mTitleStr = null;
    /**
     * Picks the success or failure icon and title color.
     */
    private boolean isSuccess = true;

    private String mKqIdStr = null;

    public AttendDkSuccessRemarkDialog(Context context) {
        super(context);

        // The context must be an Activity, or this cast throws; the width is 80% of the display,
        // so 1080 px gives 864.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        int width = (int) (display.getWidth() * 0.8);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        getDialog().setContentView(getContentView(), p);
    }

    @Override
    protected View onCreateContent(Context context, LayoutInflater inflater) {
        return inflater.inflate(R.layout.attend_dk_success_remark_dialog_layout, null);
    }

    @Override
    protected void onViewCreated(Context context, View dialogView) {
        mRootView = dialogView;
        TextView titleTv = (TextView) dialogView.findViewById(R.id.attend_dialog_dk_success_remark_title_tv);
        dialogView.findViewById(R.id.attend_dialog_dk_success_remark_cancel_btn).setOnClickListener(this);
        dialogView.findViewById(R.id.attend_dialog_dk_success_remark_confirm_btn).setOnClickListener(this);
        final EditText mContentEdit = (EditText)
                mRootView.findViewById(R.id.attend_dialog_dk_success_remark_content_edit);
        final TextView illegalTv = (TextView) mRootView.findViewById(R.id.attend_dialog_dk_success_remark_illegal_tv);

        mContentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int count = editable.length();
                // Shows the warning from 201 characters on; it counts raw length, whereas
                // submitKqRemark checks the trimmed text.
                illegalTv.setVisibility((count > 200) ? View.VISIBLE : View.GONE);
            }
        });

        // Falls back to the default title when none was given.
        if (TextUtils.isEmpty(mTitleStr)) {
            mTitleStr = I18nUtils.getString(R.string.work_attend_main_dk_clock_in_succeeded);
        }

        titleTv.setText(mTitleStr);

        Drawable drawable;
        if (isSuccess) {
            drawable = context.getResources().getDrawable(R.mipmap.attend_dialog_dk_success_title_bg);
            titleTv.setTextColor(context.getResources().getColor(R.color.attend_dk_success_content_txt_color));
        } else {
            drawable = context.getResources().getDrawable(R.mipmap.attend_dialog_dk_failure_title_bg);
            titleTv.setTextColor(context.getResources().getColor(R.color.attend_dk_failure_content_txt_color));
        }
        // setCompoundDrawables draws using the drawable's bounds, so they are fixed here at 43 x
        // 48 px.
        drawable.setBounds(0, 0, 43, 48);

        titleTv.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * kqId is the record the remark is sent for; if it is empty, confirm does nothing.
     */
    public void show(String title, boolean isSuccess, String kqId) {
        this.mTitleStr = title;
        this.isSuccess = isSuccess;
        this.mKqIdStr = kqId;

        show();
    }

    @Override
    public void onClick(View view) {
        if (R.id.attend_dialog_dk_success_remark_confirm_btn == view.getId()) {
            submitKqRemark();
        } else if (R.id.attend_dialog_dk_success_remark_cancel_btn == view.getId()) {
            dismiss();
        }
    }

    private void submitKqRemark() {
        // Each guard returns silently, giving the user no message.
        if (null == mRootView)
            return;

        if (TextUtils.isEmpty(mKqIdStr))
            return;

        final EditText mContentEdit = (EditText)
                mRootView.findViewById(R.id.attend_dialog_dk_success_remark_content_edit);
        final String contentStr = mContentEdit.getText().toString().trim();
        // The limit is 200 characters after trimming, matching the warning threshold.
        if (contentStr.length() > 200)
            return;

        if (TextUtils.isEmpty(contentStr))
            return;

        PublicUtils.hideKeyboard(mRootView.getContext(), mContentEdit);

        // getKqDataId4AttendDkRemark returns the current mKqIdStr field when it is called, while
        // the content is the trimmed text captured above.
        IAttendDkRemarkView view = new IAttendDkRemarkView() {
            @Override
            public String getKqDataId4AttendDkRemark() {
                return mKqIdStr;
            }

            @Override
            public String getKqContent4AttendDkRemark() {
                return contentStr;
            }

            @Override
            public void onFinish4AttendDkRemark(boolean isSuccess) {
                // On failure the dialog stays open with the text kept, so the user can press
                // confirm again.
                if (!isSuccess) {
                    return;
                }
                dismiss();
            }
        };

        // Each confirm builds a new controller, so repeated taps start separate requests.
        AttendDkRemarkController controller = new AttendDkRemarkController(mRootView.getContext(), view);
        controller.startHttpRequest();
    }
}
