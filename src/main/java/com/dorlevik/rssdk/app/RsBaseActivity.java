/*
 * Base activity adding three helpers: delayed work posted back to the UI thread, Toast shortcuts,
 * and a runtime-permission check that requests only the permissions still missing. postDelay and
 * requestPermission do nothing when the activity is already finishing.
 */
package com.dorlevik.rssdk.app;

import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 所有Activity的基类
 */
public class RsBaseActivity extends AppCompatActivity {
    
    /**
     * <p>延迟操作,延迟时间到达后在主线程中运行该runnable</p>
     * <br/>
     * 注意：延迟操作涉及UI操作请在onResume()之后使用，在onCreate()中延迟操作涉及到UI操作，在某些部不可控因素下会导致操作者看不到结果
     *
     * @param runnable  操作runnable
     * @param delayTime 延迟时间(ms)
     */
    protected void postDelay(final Runnable runnable, long delayTime) {
        if (this.isFinishing()) {
            return;
        }
        // Each call creates its own Timer, which owns a background thread; cancelling it inside
        // the task lets that thread end after the single run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            
            @Override
            public void run() {
                timer.cancel();
                // Checked again because the activity may have begun finishing during the delay;
                // runOnUiThread then moves the runnable from the timer thread to the main thread.
                if (!isFinishing()) {
                    runOnUiThread(runnable);
                }
            }
        }, delayTime);
    }
    
    /**
     * <p>弹出系统Toast</p>
     * <br/>
     * 注意：调用该方法务必在onResume()之后使用
     *
     * @param resourceId 提示语资源ID
     */
    protected void showToast(int resourceId) {
        showToast(resourceId, Toast.LENGTH_SHORT);
    }
    
    /**
     * <p>弹出系统Toast</p>
     * <br/>
     * 注意：调用该方法务必在onResume()之后使用
     *
     * @param resourceId 提示语
     */
    protected void showToast(String resourceId) {
        showToast(resourceId, Toast.LENGTH_SHORT);
    }
    
    /**
     * <p>弹出系统Toast</p>
     * <br/>
     * 注意：调用该方法务必在onResume()之后使用
     *
     * @param resourceId 提示语资源ID
     * @param duration   提示停留时间
     */
    protected void showToast(int resourceId, int duration) {
        Toast.makeText(this, resourceId, duration).show();
    }
    
    protected void showToast(String text, int duration) {
        Toast.makeText(this, text, duration).show();
    }
    
    /**
     * 检测权限申请
     *
     * @param permissions  需要的权限
     * @param request_code 请求码
     * @return 权限已全部授予时返回true
     */
    protected boolean requestPermission(String[] permissions, int request_code) {
        if (isFinishing()) {
            return false;
        }
        //先判断有没有权限
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Runtime checks only exist from API 23, so this branch is skipped on older devices.
            List<String> needApplys = new ArrayList<>();
            for (String permission : permissions) {
                int checkSelfPermission = ContextCompat.checkSelfPermission(getApplicationContext(), permission);
                if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                    needApplys.add(permission);
                }
            }
            // Only the missing permissions are requested: asking for CAMERA and RECORD_AUDIO with
            // CAMERA already granted requests RECORD_AUDIO alone. A false return means the answer
            // arrives later in onRequestPermissionsResult under request_code.
            if (needApplys.size() > 0) {
                String[] array = new String[needApplys.size()];
                for (int i = 0; i < needApplys.size(); i++) {
                    array[i] = needApplys.get(i);
                }
                ActivityCompat.requestPermissions(this, array, request_code);
                return false;
            }
        }
        // Reached below API 23, where permissions are granted at install time, or when every
        // permission is already granted, including an empty array.
        return true;
    }
}
