/*
 * Base fragment that adds a loading dialog, delayed UI-thread tasks, toasts, resource-id lookup,
 * permission checks and a manual-permission dialog, and notify dialogs. The loading dialog exists
 * only between onViewCreated and the next view creation, and it is dismissed in onDestroyView.
 * Every show and dismiss helper null-checks it, so calls made before the view exists do nothing.
 * Permission results are folded into one boolean and passed to resultForRequestPermissions, which
 * subclasses override. All showNotifyDialog overloads end in the six-argument String version,
 * which does nothing while the fragment is detached.
 */
package com.priletec.rsbaselib.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.priletec.rsbaselib.R;
import com.priletec.rsbaselib.utils.PublicUtils;
import com.priletec.rsbaselib.view.dialog.DefaultLoadingDialog;
import com.priletec.rsbaselib.view.dialog.IDialogClickListener;
import com.priletec.rsbaselib.view.dialog.NotifyDialog;
import com.dorlevik.rssdk.app.fragment.RsBaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>Title: EHRBaseFragment</p>
 * <p>Description: Fragment基类</p>
 */
public class EHRBaseFragment extends RsBaseFragment {
    //loding对话框
    private DefaultLoadingDialog mLoadingDialog = null;

    /**
     * ================================================================================
     * 生命周期
     * ================================================================================
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifeCycleLg("onCreate.");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        lifeCycleLg("onCreateView.");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lifeCycleLg("onViewCreated.");
        // Built from the host activity once the view exists, and built again on each view
        // recreation, replacing the earlier reference. Before the first view, mLoadingDialog is
        // null and every loading helper is a no-op.
        mLoadingDialog = new DefaultLoadingDialog(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lifeCycleLg("onActivityCreated.");
    }

    @Override
    public void onStart() {
        super.onStart();
        lifeCycleLg("onStart.");
    }

    @Override
    public void onResume() {
        super.onResume();
        lifeCycleLg("onResume.");
    }

    @Override
    public void onPause() {
        super.onPause();
        lifeCycleLg("onPause.");
    }

    @Override
    public void onStop() {
        super.onStop();
        lifeCycleLg("onStop.");
    }

    @Override
    public void onDestroyView() {
        // Dismissed before super so the dialog does not stay on screen after the fragment's view
        // is torn down.
        dissLoadingDialog();
        super.onDestroyView();
        lifeCycleLg("onDestroyView.");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        lifeCycleLg("onDestroy.");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        lifeCycleLg("onDetach.");
    }

    /**
     * ================================================================================
     * loading dialog
     * ================================================================================
     */
    protected void showLoadingDialog() {
        // Shows only when not already showing, so repeated calls during one load do not stack
        // dialogs.
        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    /**
     * 赋值弹框文案
     *
     * @param hintMsg ：提示文案
     */
    protected void showLoadingDialog(String hintMsg) {
        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            // If the dialog is already showing, the new hint text is ignored and the old text
            // stays.
            mLoadingDialog.show(hintMsg);
        }
    }

    protected void showLoadingDialog(int hintMsgResId) {
        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show(hintMsgResId);
        }
    }

    protected void dissLoadingDialog() {
        // Dismisses only a visible dialog, so calling this after every load, even one that showed
        // no dialog, is harmless.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * ================================================================================
     * 交互
     * ================================================================================
     */
    @Override
    public void postDelay(Runnable r, long delayMillis) {
        // Returns without scheduling when the host activity is gone or finishing, so r is silently
        // dropped.
        if (getActivity() == null || getActivity().isFinishing()) return;
        // Each call creates its own Timer. Cancelling it inside run ends that timer's thread after
        // its single execution.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                // 延时期间Fragment可能已脱离Activity
                Activity activity = getActivity();
                if (activity != null) {
                    // The TimerTask runs on the Timer's background thread, so r is posted to the
                    // UI thread, where views may be touched.
                    activity.runOnUiThread(r);
                }
            }
        }, delayMillis);
    }

    @Override
    protected void showToast(int resId) {
        Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 获取资源ID
     *
     * @param idStr :资源名称
     * @param type :资源类型
     * @return ID 资源ID
     */
    protected int getIdentifier(String idStr, String type) {
        // Looks the resource up by name and type in the host activity's package, and returns 0
        // when nothing matches. It needs an attached fragment, because getActivity() is
        // dereferenced.
        return getResources().getIdentifier(idStr, type, getActivity().getPackageName());
    }

    /**
     * 权限检测
     *
     * @param permissions 需要检测的权限
     * @return 是否已全部授权
     */
    protected boolean hasPermission(String[] permissions) {
        // Before API 23, permissions are granted at install time, so the method returns true
        // there. From API 23 on, it returns false if any listed permission is not granted. An
        // empty array gives true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> needPermissionList = new ArrayList<String>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                    needPermissionList.add(permission);
                }
            }
            if (needPermissionList.size() > 0) {
                String[] array = new String[needPermissionList.size()];
                for (int i = 0; i < needPermissionList.size(); i++) {
                    array[i] = needPermissionList.get(i);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * 手动授权提示框
     *
     * @param strResId 提示文案资源ID
     */
    protected void showManualPermissionDialog(int strResId) {
        showManualPermissionDialog(getString(strResId));
    }

    protected void showManualPermissionDialog(String tipsMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(tipsMsg);
        // The positive button sends the user to the app's permission settings through PublicUtils.
        // The negative button has no listener, so it only closes the dialog.
        builder.setPositiveButton(R.string.rs_manual_permission, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PublicUtils.goToPermissionSettings(getActivity());
            }
        });
        builder.setNegativeButton(R.string.rs_base_cancel, null);
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The mark starts as granted only if at least one result exists, so an empty grantResults
        // (an interrupted request) counts as denied. Example: {GRANTED, DENIED} sets mark to
        // DENIED at the second entry, stops the loop, and reports false.
        int mark = grantResults.length > 0 ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        for (int result : grantResults) {
            if (PackageManager.PERMISSION_DENIED == result) {
                mark = result;
                break;
            }
        }
        if (PackageManager.PERMISSION_DENIED == mark) {// 权限未通过
            resultForRequestPermissions(requestCode, false);
        } else {// 权限已全部通过
            resultForRequestPermissions(requestCode, true);
        }
    }

    /**
     * Hook for subclasses. It gets the request code as what, and result is true only when every
     * requested permission was granted. The default does nothing.
     */
    protected void resultForRequestPermissions(int what, boolean result) {
    }

    /**
     * 提示框
     *
     * @param msg 提示内容
     * @param isSingleBtn 是否只显示一个按钮
     */
    public void showNotifyDialog(String msg, boolean isSingleBtn, IDialogClickListener l) {
        // Defaults isCancel to true, so back and outside touches close the dialog.
        showNotifyDialog(msg, isSingleBtn, true, l);
    }

    protected void showNotifyDialog(String msg, boolean isSingleBtn, boolean isCancel, IDialogClickListener l) {
        // Passes null button texts to NotifyDialog, leaving the button labels to it.
        showNotifyDialog(msg, null, null, isSingleBtn, isCancel, l);
    }

    protected void showNotifyDialog(String msg, String confirmStr, String cancelStr, IDialogClickListener l) {
        // This overload passes true for isSingleBtn, even though both button texts are given.
        showNotifyDialog(msg, confirmStr, cancelStr, true, l);
    }

    public void showNotifyDialog(String msg, String confirmStr, String cancelStr, boolean isSingleBtn, IDialogClickListener l) {
        showNotifyDialog(msg, confirmStr, cancelStr, isSingleBtn, true, l);
    }

    protected void showNotifyDialog(int msgResId, boolean isSingleBtn, IDialogClickListener l) {
        showNotifyDialog(msgResId, isSingleBtn, true, l);
    }

    protected void showNotifyDialog(int msgResId, boolean isSingleBtn, boolean isCancel, IDialogClickListener l) {
        // getString reads the fragment's resources, so the int overloads need an attached fragment
        // and a valid resource id before the detached check runs.
        showNotifyDialog(getString(msgResId), null, null, isSingleBtn, isCancel, l);
    }

    protected void showNotifyDialog(int msgResId, int confirmStrResId, int cancelStrResId, boolean isSingleBtn, IDialogClickListener l) {
        showNotifyDialog(msgResId, confirmStrResId, cancelStrResId, isSingleBtn, true, l);
    }

    protected void showNotifyDialog(int msgResId, int confirmStrResId, int cancelStrResId, boolean isSingleBtn, boolean isCancel, IDialogClickListener l) {
        // All three resource ids must resolve, because each is turned into a String before the
        // dialog is built.
        showNotifyDialog(getString(msgResId), getString(confirmStrResId), getString(cancelStrResId), isSingleBtn, isCancel, l);
    }

    protected void showNotifyDialog(String msg, String confirmStr, String cancelStr, boolean isSingleBtn, boolean isCancel, IDialogClickListener l) {
        Activity curAty = getActivity();
        // While detached, no dialog is shown and the listener is never called.
        if (null == curAty) {
            return;
        }
        NotifyDialog dialog = new NotifyDialog(getActivity());
        dialog.setSingleBtn(isSingleBtn);
        dialog.setContentMsg(msg);
        dialog.setConfirmBtnStr(confirmStr);
        dialog.setCancelBtnStr(cancelStr);
        dialog.setOnViewClicklistener(l);
        dialog.getDialog().setCancelable(isCancel);// 是否可通过back键取消
        dialog.getDialog().setCanceledOnTouchOutside(isCancel);// 点击对话框外部是否关闭
        dialog.show();
    }

    private void lifeCycleLg(String s) {
    }
}
