/*
 * Wraps whatever content view a subclass sets inside a root view built by RsBaseUIController, so
 * every screen gets a title bar. Each setContentView overload passes the layout or view to the
 * controller and installs the controller's root. It then copies the activity title into the title
 * bar and makes the left button call onBackPressed. Lifecycle events are forwarded to the
 * controller after the superclass runs, and each title-bar setter delegates to that same
 * controller instance.
 */
package com.priletec.rsbaselib.ui.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.priletec.rsbaselib.ui.base.core.IRsBaseUIInterface;
import com.priletec.rsbaselib.ui.base.core.RsBaseUIController;
import com.dorlevik.log.RsLog;

public class EHRTitleBarBaseActivity extends EHRBaseActivity implements IRsBaseUIInterface {

    /**
     * One controller per activity, created with the instance; it holds the title-bar views that
     * all setters below change.
     */
    private RsBaseUIController mRsBaseUIController = new RsBaseUIController();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A subclass that calls super.onCreate before setContentView, as the list activity does,
        // gets this controller set up before its layout is installed.
        mRsBaseUIController.onCreate(this, savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        RsLog.d("setContentView with layoutResID.");
        // The layout must be handed to the controller before getRootView, so the root installed
        // below already contains it.
        mRsBaseUIController.initContentView(layoutResID);

        super.setContentView(mRsBaseUIController.getRootView());
        setupTitlebarTitle();
    }

    @Override
    public void setContentView(View view) {
        // A bare view is sized to fill its parent in both directions.
        setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        RsLog.d("setContentView with view.");
        mRsBaseUIController.initContentView(view);
        super.setContentView(mRsBaseUIController.getRootView(), params);
        setupTitlebarTitle();
    }

    private void setupTitlebarTitle() {
        // Only a non-empty activity title is copied into the title bar.
        if (!TextUtils.isEmpty(getTitle())) {
            setTitlebarTitleText(getTitle());
        }
        // This runs on every setContentView, so a custom left listener set earlier is replaced;
        // set it after the content view.
        setTitlebarLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded after the superclass has resumed.
        mRsBaseUIController.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mRsBaseUIController.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The controller is torn down only after the superclass's onDestroy has run.
        mRsBaseUIController.onDestroy();
    }

    /**
     * Kept as aliases that set the same title-bar title as setTitlebarTitleText.
     */
    protected void setActionBarTitle(int strId) {
        setTitlebarTitleText(strId);
    }

    protected void setActionBarTitle(String title) {
        setTitlebarTitleText(title);
    }

    @Override
    public void requestTitlebarView(boolean isRequest) {
        // Title-bar setters from here on only pass their arguments to the controller.
        mRsBaseUIController.requestTitlebarView(isRequest);
    }

    @Override
    public void setTitlebarViewBackgroundColor(int colorId) {
        mRsBaseUIController.setTitlebarViewBackgroundColor(colorId);
    }

    @Override
    public void setTitlebarTitleText(int strId) {
        mRsBaseUIController.setTitlebarTitleText(strId);
    }

    @Override
    public void setTitlebarTitleText(CharSequence strText) {
        mRsBaseUIController.setTitlebarTitleText(strText);
    }

    @Override
    public void setTitlebarTitleTextColor(int colorId) {
        mRsBaseUIController.setTitlebarTitleTextColor(colorId);
    }

    @Override
    public void setTitlebarLeftOnClickListener(View.OnClickListener l) {
        mRsBaseUIController.setTitlebarLeftOnClickListener(l);
    }

    @Override
    public void setTitlebarRightOnClickListener(View.OnClickListener l) {
        mRsBaseUIController.setTitlebarRightOnClickListener(l);
    }

    @Override
    public void setTitlebarLeftIconBackgroundResource(int resId) {
        mRsBaseUIController.setTitlebarLeftIconBackgroundResource(resId);
    }

    @Override
    public void setTitlebarLeftViewVisibility(int visibility) {
        mRsBaseUIController.setTitlebarLeftViewVisibility(visibility);
    }

    @Override
    public void setTitlebarLeftIconVisibility(int visibility) {
        mRsBaseUIController.setTitlebarLeftIconVisibility(visibility);
    }

    @Override
    public void setTitlebarLeftTextColor(int colorId) {
        mRsBaseUIController.setTitlebarLeftTextColor(colorId);
    }

    @Override
    public void setTitlebarLeftText(int strId) {
        mRsBaseUIController.setTitlebarLeftText(strId);
    }

    @Override
    public void setTitlebarLeftText(CharSequence strText) {
        mRsBaseUIController.setTitlebarLeftText(strText);
    }

    @Override
    public void setTitlebarRightIconBackgroundResource(int resId) {
        mRsBaseUIController.setTitlebarRightIconBackgroundResource(resId);
    }

    @Override
    public void setTitlebarRightTextColor(int colorId) {
        mRsBaseUIController.setTitlebarRightTextColor(colorId);
    }

    @Override
    public void setTitlebarRightText(int strId) {
        mRsBaseUIController.setTitlebarRightText(strId);
    }

    @Override
    public void setTitlebarRightText(CharSequence strText) {
        mRsBaseUIController.setTitlebarRightText(strText);
    }
}
