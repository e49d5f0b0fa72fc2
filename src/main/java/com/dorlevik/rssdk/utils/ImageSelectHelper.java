/*
 * Launches the RsImageSelector gallery picker from an Activity or Fragment and collects the chosen
 * RsImage list. show first checks READ_EXTERNAL_STORAGE and requests it with code 20 when it is
 * missing, so the host must forward onRequestPermissionsResult here for the picker to open after a
 * grant. The host must also forward onActivityResult to result, which parses the data through the
 * same selector instance. The max count, camera entry and preselected images are read from fields
 * when the picker starts, so set them before calling show.
 */
package com.dorlevik.rssdk.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dorlevik.log.RsLog;
import com.dorlevik.rssdk.R;
import com.dorlevik.rssdk.ui.imageselector.bean.RsImage;
import com.dorlevik.rssdk.ui.imageselector.utils.RsImageSelector;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载图片工具类
 */
public class ImageSelectHelper {

    /**
     * Deprecated aliases of EXTRA's request codes; REQ_IMAGE_GALLERY still launches the picker and
     * is the code matched in result.
     */
    @Deprecated
    public final static int REQ_IMAGE_CAMERA = EXTRA.ACTIVITY_REQ_IMAGE_CAMERA;
    @Deprecated
    public final static int REQ_IMAGE_GALLERY = EXTRA.ACTIVITY_REQ_IMAGE_GALLERY;

    private Context mContext = null;
    private Activity mActivity = null;
    private Fragment mFragment = null;
    private RsImageSelector mRsImageSelector = null;
    //选择上限
    private int mMaxCount = 9;
    //相机入口
    private boolean isShowCamera = true;
    //选中集合
    private ArrayList<RsImage> mResultList = new ArrayList<>();

    /**
     * 获取本类实例
     */
    public ImageSelectHelper(Activity activity) {
        mActivity = activity;
        init();
    }

    /**
     * The fragment must already be attached, because init takes the context from getActivity().
     */
    public ImageSelectHelper(Fragment fragment) {
        mFragment = fragment;
        init();
    }

    public void setMaxCount(int maxCount) {
        // Zero or negative counts are ignored, keeping the previous limit, which starts at 9.
        if(maxCount > 0) {
            mMaxCount = maxCount;
        }
    }

    public void setShowCamera(boolean showCamera) {
        isShowCamera = showCamera;
    }

    public void setSelectedList(ArrayList<RsImage> selectedList) {
        // Null or empty lists are ignored, so this cannot reset a non-empty selection; the list is
        // stored by reference and handed to the picker.
        if(selectedList != null && selectedList.size() > 0) {
            mResultList = selectedList;
        }
    }

    private void init() {
        // The Activity wins when it is set; a Fragment host supplies its attached activity.
        mContext = mActivity == null ? mFragment.getActivity() : mActivity;
        mRsImageSelector = RsImageSelector.Companion.create();
    }

    /**
     * 弹出多选窗口
     */
    private void startImageSelector() {
        if(mActivity != null) {
            mRsImageSelector.setMaxCount(mMaxCount)
                    .setSelectedList(mResultList)
                    .setShowCamera(isShowCamera)
                    .start(mActivity, REQ_IMAGE_GALLERY);
        } else {
            mRsImageSelector.setMaxCount(mMaxCount)
                    .setSelectedList(mResultList)
                    .setShowCamera(isShowCamera)
                    .start(mFragment, REQ_IMAGE_GALLERY);
        }
    }

    /**
     * 具备读取存储权限时弹出图片选择，否则先申请权限
     */
    public void show() {
        String[] permission = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // 20 is the code that onRequestPermissionsResult checks; when a request is sent, the
        // picker opens later from that callback.
        if (!hasPermission(permission, 20))
            return;
        startImageSelector();
    }

    /**
     * 处理执行结果
     * 单选、多选：多选、无数据、取消
     */
    public List<RsImage> result(int requestCode, int resultCode, Intent data) {
        List<RsImage> filePaths = new ArrayList<RsImage>();
        // 0 is Activity.RESULT_CANCELED, and the toast appears for any request code.
        if (resultCode == 0) {
            Toast.makeText(mContext, R.string.image_cancle, Toast.LENGTH_SHORT).show();
        }

        // Other request codes return an empty list, for example requestCode 17 with RESULT_OK.
        if (Activity.RESULT_OK == resultCode && requestCode == REQ_IMAGE_GALLERY) {
            if (data != null) {
                List<RsImage> rsImages = mRsImageSelector.result(requestCode, resultCode, data);
                if (rsImages.size() > 0) {
                    filePaths.addAll(rsImages);
                }
            } else {
                Toast.makeText(mContext, R.string.image_nodata, Toast.LENGTH_SHORT).show();
            }
        }
        logDebug("filePaths = " + filePaths.toString());
        return filePaths;
    }

    /**
     * 具备权限？<br/>
     */
    private boolean hasPermission(String[] permissions, int requestCode) {
        // Before API 23 permissions are granted at install, so this returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> hasPermissions = new ArrayList<>();
            for (String p : permissions) {
                if (PackageManager.PERMISSION_GRANTED != ContextCompat
                        .checkSelfPermission(mContext, p)) {
                    hasPermissions.add(p);
                }
            }
            if (hasPermissions.size() > 0) {
                String[] array = new String[hasPermissions.size()];
                for (int i = 0; i < hasPermissions.size(); i++) {
                    array[i] = hasPermissions.get(i);
                }
                // ActivityCompat delivers the answer to the activity's onRequestPermissionsResult,
                // so with a Fragment host the activity must forward it.
                Activity act = mActivity == null ? mFragment.getActivity() : mActivity;
                ActivityCompat.requestPermissions(act, array, requestCode);
                return false;
            }
        }
        return true;
    }

    /**
     * 用户选择权限后回调
     * 若用户允许应用使用此权限，正常使用
     * 若用户拒绝此权限，给予相应提示
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (20 == requestCode) {
            // Only the first result is checked, matching the single permission that show requests;
            // an empty array, as from a cancelled dialog, counts as a denial.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startImageSelector();
            } else {
                Toast.makeText(mContext, R.string.permission_rationale_gallery, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    private void logDebug(String msg) {
        RsLog.d(msg);
    }
}
