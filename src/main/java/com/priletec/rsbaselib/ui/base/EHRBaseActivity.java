/*
 * Base activity for the app's screens, adding a shared loading dialog, permission checks, confirm
 * dialogs, toasts and delayed UI work on top of RsBaseActivity. The loading dialog is created in
 * onCreate and dismissed in onDestroy, so the show methods do nothing before onCreate. On back
 * press it calls jump2HomeActivity when the home screen is not running. That hook and
 * resultForRequestPermissions are empty here for subclasses to fill. Every showNotifyDialog
 * overload resolves resource ids to strings and ends in the six-argument String version.
 */
package com.priletec.rsbaselib.ui.base;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.priletec.rsbaselib.R;
import com.priletec.rsbaselib.utils.ActivityHelper;
import com.priletec.rsbaselib.utils.PublicUtils;
import com.priletec.rsbaselib.view.dialog.DefaultLoadingDialog;
import com.priletec.rsbaselib.view.dialog.IDialogClickListener;
import com.priletec.rsbaselib.view.dialog.NotifyDialog;
import com.dorlevik.rssdk.app.RsBaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <p> 基础Activity <p/>
 */
public class EHRBaseActivity extends RsBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifeCycleLg("onCreate.");
        // Until this runs, mLoadingDialog is null and the show and dismiss guards simply skip.
        mLoadingDialog = new DefaultLoadingDialog(this);
    }

    /**
     * 设置沉浸式
     */
    private void setStatusBarFullTransparent(Activity activity) {
        // From Lollipop the window draws its own bar background, so the status bar can be fully
        // transparent. Older versions only get a translucent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0及以上
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        lifeCycleLg("onRestart.");
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifeCycleLg("onStart.");
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifeCycleLg("onResume.");
    }

    @Override
    protected void onPause() {
        super.onPause();
        lifeCycleLg("onPause.");
    }

    @Override
    protected void onStop() {
        super.onStop();
        lifeCycleLg("onStop.");
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so it is not left attached to a window
        // that is being torn down.
        dissLoadingDialog();
        super.onDestroy();
        lifeCycleLg("onDestroy.");
    }

    @Override
    public void onBackPressed() {
        // 如果首页没有运行，就回首页
        checkAndBackHome();
        // The home check runs before the default back handling, so the home screen can be started
        // while this activity finishes.
        super.onBackPressed();
    }

    /**
     * 首页没有运行时回到首页
     */
    private void checkAndBackHome() {
        if (ActivityHelper.Companion.getActivityHelper().isHomeRunning()) return;
        jump2HomeActivity();
    }

    /**
     * 启动主页
     */
    protected void jump2HomeActivity() {

    }

    /**
     * 是否已有全部权限。
     */
    protected boolean hasPermission(String[] permission) {
        // Returns false once the activity is finishing. Below Android M, permissions are granted
        // at install time, so it returns true. If any listed permission is not granted, the result
        // is false: with three permissions and one missing, it returns false.
        if (isFinishing()) return false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> reqPermission = new ArrayList<>();
            for (String p : permission) {
                int check = ContextCompat.checkSelfPermission(getApplicationContext(), p);
                if (check != PackageManager.PERMISSION_GRANTED) {
                    reqPermission.add(p);
                }
            }
            if (reqPermission.size() > 0) {
                String[] req = new String[reqPermission.size()];
                for (int i = 0; i < reqPermission.size(); i++) {
                    req[i] = reqPermission.get(i);
                }
                return false;
            }
        }
        return true;
    }

    protected void showManualPermissionDialog(int permissionText) {
        showManualPermissionDialog(getString(permissionText));
    }

    /**
     * 弹出手动授权权限提示框
     *
     * @param permissionText 权限提示
     */
    protected void showManualPermissionDialog(String permissionText) {
        // The positive button opens the app's permission settings; the negative button only closes
        // the dialog.
        new AlertDialog.Builder(this)
                .setMessage(permissionText)
                .setPositiveButton(R.string.rs_manual_permission, (dialogInterface, which) -> PublicUtils.goToPermissionSettings(getApplicationContext()))
                .setNegativeButton(R.string.rs_base_cancel, null)
                .show();
    }

    /**
     * 权限请求结果回调，由子类处理
     */
    protected void resultForRequestPermissions(int requestCode, boolean isAllSuc) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1、如果用户授权结果长度大于0
        // 2、判断每个权限的结果是不是都为PERMISSION_GRANTED
        // 一个没成功，都算没成功
        int resultInt = PackageManager.PERMISSION_GRANTED;
        if (grantResults.length > 0) {
            for (int permGrantResult : grantResults) {
                if (PackageManager.PERMISSION_DENIED == permGrantResult) {
                    resultInt = PackageManager.PERMISSION_DENIED;
                    break;
                }
            }
        } else {
            resultInt = PackageManager.PERMISSION_DENIED;
        }
        if (PackageManager.PERMISSION_DENIED == resultInt) {
            resultForRequestPermissions(requestCode, false);
        } else {
            resultForRequestPermissions(requestCode, true);
        }
    }

    public void showNotifyDialog(String content, boolean singleBtn, IDialogClickListener listener) {
        // Defaults isCancel to true, so back and outside taps can close the dialog.
        showNotifyDialog(content, singleBtn, true, listener);
    }

    /**
     * 通用提示 dialog
     *
     * @param msg      msg
     * @param listener 回调
     */
    protected void showNotifyDialog(String msg, boolean singleConfirmBtn, boolean isCancel, IDialogClickListener listener) {
        showNotifyDialog(msg, null, null, singleConfirmBtn, isCancel, listener);
    }

    protected void showNotifyDialog(String msg, String confirmBtn, String cancelBtn, IDialogClickListener listener) {
        // Passes true for both singleConfirmBtn and isCancel, even though a cancel label is
        // supplied.
        showNotifyDialog(msg, confirmBtn, cancelBtn, true, listener);
    }

    protected void showNotifyDialog(String msg, String confirmBtn, String cancelBtn, boolean singleConfirmBtn, IDialogClickListener listener) {
        showNotifyDialog(msg, confirmBtn, cancelBtn, singleConfirmBtn, true, listener);
    }

    /**
     * 通用提示 dialog
     *
     * @param msgRsId msgRsId
     * @param listener 回调
     */
    protected void showNotifyDialog(int msgRsId, boolean singleConfirmBtn, IDialogClickListener listener) {
        showNotifyDialog(msgRsId, singleConfirmBtn, true, listener);
    }

    /**
     * 通用提示 dialog
     *
     * @param msgRsId          msgRsId
     * @param listener         回调
     * @param singleConfirmBtn true 单个按钮； false 两个按钮
     */
    protected void showNotifyDialog(int msgRsId, boolean singleConfirmBtn, boolean isCancel, IDialogClickListener listener) {
        showNotifyDialog(getString(msgRsId), null, null, singleConfirmBtn, isCancel, listener);
    }

    protected void showNotifyDialog(int msgRsId, int confirmBtn, int cancelBtn, boolean singleConfirmBtn, IDialogClickListener listener) {
        showNotifyDialog(msgRsId, confirmBtn, cancelBtn, singleConfirmBtn, true, listener);
    }

    protected void showNotifyDialog(int msgRsId, int confirmBtn, int cancelBtn, boolean singleConfirmBtn, boolean isCancel, IDialogClickListener listener) {
        // Each id is read with getString, so all three must be valid string resources, or
        // Resources.NotFoundException is thrown.
        showNotifyDialog(getString(msgRsId), getString(confirmBtn), getString(cancelBtn), singleConfirmBtn, isCancel, listener);
    }

    /**
     * @param msg              msg
     * @param listener         回调
     * @param singleConfirmBtn true 单个按钮； false 两个按钮
     */
    protected void showNotifyDialog(String msg, String confirmBtn, String cancelBtn, boolean singleConfirmBtn, boolean isCancel, IDialogClickListener listener) {
        NotifyDialog dialog = new NotifyDialog(this);
        dialog.setSingleBtn(singleConfirmBtn);
        dialog.setContentMsg(msg);
        dialog.setConfirmBtnStr(confirmBtn);
        dialog.setCancelBtnStr(cancelBtn);
        dialog.setOnViewClicklistener(listener);
        // 设置点击空白处和返回键取消事件
        dialog.getDialog().setCancelable(isCancel);
        dialog.getDialog().setCanceledOnTouchOutside(isCancel);
        dialog.show();
    }


    // 全局 等待框
    private DefaultLoadingDialog mLoadingDialog = null;

    public void showLoadingDialog() {
        // Skips showing when the dialog is already visible, so repeated calls do not stack or
        // restart it.
        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    public void showLoadingDialog(String msg) {
        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show(msg);
        }
    }

    protected void showLoadingDialog(int contentRsId) {
        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show(contentRsId);
        }
    }

    public void dissLoadingDialog() {
        if (mLoadingDialog != null) {
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        }
    }

    @Override
    public void postDelay(final Runnable run, long delaySecond) {
        if (isFinishing()) return;
        // Each call creates its own Timer thread. delaySecond is passed to schedule as
        // milliseconds, so 500 waits half a second.
        Timer mTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Cancelling on the first run ends the timer's thread. isFinishing is checked
                // again because the activity may have finished during the delay. runOnUiThread
                // then moves the work onto the main thread.
                mTimer.cancel();
                if (isFinishing()) return;
                runOnUiThread(run);
            }
        };
        mTimer.schedule(timerTask, delaySecond);
    }

    @Override
    protected void showToast(int msgResId) {
        showToast(msgResId, Toast.LENGTH_SHORT);
    }

    @Override
    protected void showToast(String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    @Override
    protected void showToast(int msgResId, int length) {
        Toast.makeText(this, msgResId, length).show();
    }

    @Override
    protected void showToast(String msg, int length) {
        Toast.makeText(this, msg, length).show();
    }

    /**
     * 获取对应类型名字的rid,对应R.x.YYYY
     *
     * @param defType R.x
     */
    protected int getIdentifier(String resName, String defType) {
        // Returns 0 when this app's package has no resource with that name and type; for example,
        // ("ic_launcher", "mipmap") yields that icon's id.
        return getResources().getIdentifier(resName, defType, getPackageName());
    }

    /*--------------------------------------- 日志 ----------------------------------------*/
    private void lifeCycleLg(String msg) {
    }
}
