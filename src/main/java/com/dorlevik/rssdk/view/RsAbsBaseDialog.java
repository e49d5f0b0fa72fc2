/*
 * Wraps an Android Dialog whose content view comes from a subclass, sized to 80% of the screen
 * width and wrapping its content in height. The dialog and its content are built in the
 * constructor through onCreateContent. onViewCreated runs on each call to show, just before the
 * dialog appears. Tag storage and the showing check delegate to the content view and the dialog.
 */
package com.dorlevik.rssdk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dorlevik.rssdk.R;

/**
 * 功能：定义Dialog的基本抽象类 Dialog风格 <br/>
 * 详细：
 * 
 * 
 * 
 */
public abstract class RsAbsBaseDialog {
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private Dialog mDialog = null;
	private View mContentView = null;

	public RsAbsBaseDialog(Context context) {
		mContext = context;
		// For a display 1080 pixels wide, this gives 864 pixels.
		int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
		initDialog(context, width, LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 返回当前Context
	 * 
	 * @return
	 */
	public Context getContext() {
		return mContext;
	}

	/**
	 * 返回当前LayoutInflater
	 * 
	 * @return
	 */
	public LayoutInflater getInflater() {
		return mInflater;
	}

	/**
	 * 返回当前Dialog内容视图
	 * 
	 * @return
	 */
	public View getContentView() {
		return mContentView;
	}

	protected void initDialog(Context context, int dialogWidth,
			int dialogHeight) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Neither the back key nor an outside touch can close the dialog; only dismiss does.
		mDialog = new Dialog(context, R.style.RSTransparentDialog);
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
		// This call is made from the base constructor, so a subclass's own field initializers have
		// not yet run while it builds its content.
		mContentView = onCreateContent(context, mInflater);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dialogWidth, dialogHeight);
		mDialog.setContentView(mContentView, params);
	}

	/**
	 * 返回Dialog对象
	 * 
	 * @return
	 */
	public Dialog getDialog() {
		return mDialog;
	}

	/**
	 * 显示Dialog
	 */
	public void show() {
		// Runs on every show, not only the first, so setup done here repeats each time the dialog
		// is shown.
		onViewCreated(mContext, mContentView);
		mDialog.show();
	}

	/**
	 * 关闭Dialog
	 */
	public void dismiss() {
		if (this.isShowing()) {
			mDialog.dismiss();
		}
	}

	/**
	 * 是否显示中
	 * 
	 * @return
	 */
	public boolean isShowing() {
		return mDialog != null && mDialog.isShowing();
	}

	/**
	 * 自定义Tag
	 * 
	 * @param tag
	 */
	public void setTag(Object tag) {
		if (null != mContentView) {
			mContentView.setTag(tag);
		}
	}

	/**
	 * 返回自定义getTag()
	 * 
	 * @return
	 */
	public Object getTag() {
		return null != mContentView ? mContentView.getTag() : null;
	}

	/**
	 * 抽象内容布局接口
	 * 
	 * @param context
	 * @param inflater
	 * @return
	 */
	protected abstract View onCreateContent(Context context,
			LayoutInflater inflater);

	/**
	 * 抽象控件创建完成后接口
	 * 
	 * @param context
	 * @param contentView
	 */
	protected abstract void onViewCreated(Context context, View contentView);
}
