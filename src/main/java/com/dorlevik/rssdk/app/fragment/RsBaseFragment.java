package com.dorlevik.rssdk.app.fragment;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 所有Fragment的基类
 */
public class RsBaseFragment extends Fragment {

    /**
     * <p>延迟操作,延迟时间到达后在主线程中运行该runnable</p>
     * Nothing runs if the fragment has left its activity, or the activity is finishing, by then.
     *
     * @param runnable  操作runnable
     * @param delayTime 延迟时间(ms)
     */
    public void postDelay(final Runnable runnable, long delayTime) {
        Activity activity = getActivity();
        if (null == activity || activity.isFinishing()) {
            return;
        }
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                Activity current = getActivity();
                if (null != current && !current.isFinishing()) {
                    current.runOnUiThread(runnable);
                }
            }
        }, delayTime);
    }

    /**
     * <p>弹出系统Toast</p>
     *
     * @param resourceId 提示语资源ID
     */
    protected void showToast(int resourceId) {
        if (null != getContext()) {
            Toast.makeText(getContext(), resourceId, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * <p>弹出系统Toast</p>
     *
     * @param text 提示语
     */
    protected void showToast(String text) {
        if (null != getContext()) {
            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 检测权限申请。Missing permissions are requested through this fragment, so the answer arrives
     * in its onRequestPermissionsResult under request_code.
     *
     * @param permissions  需要的权限
     * @param request_code 请求码
     * @return 权限已全部授予时返回true; false while a request is pending or the fragment is detached
     */
    protected boolean requestPermission(String[] permissions, int request_code) {
        if (null == getContext()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> needApplys = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                    needApplys.add(permission);
                }
            }
            if (needApplys.size() > 0) {
                requestPermissions(needApplys.toArray(new String[0]), request_code);
                return false;
            }
        }
        return true;
    }
}
