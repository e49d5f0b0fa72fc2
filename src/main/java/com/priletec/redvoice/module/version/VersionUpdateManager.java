/*
 * Runs the in-app update flow: fetch version info, show VersionUpdateDialog, then on confirm
 * either open the download page in a browser or download the APK and launch the system installer.
 * checkForUpdate fetches through VersionUpdateController unless a cached bean with a non-empty
 * apk_size exists, and handleUpdate shows the dialog. onConfirmBtnClickByDialog checks the
 * download state, the failure flag and, from Android 8.0, install permission before downloadApk
 * and installApk run. The two boolean flags persist across clicks, and onDestroy drops the
 * activity, dialog and bean so late callbacks do little.
 */
package com.priletec.redvoice.module.version;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.priletec.redvoice.R;
import com.priletec.redvoice.http.MHttpClient;
import com.priletec.redvoice.module.i18n.I18nUtils;
import com.priletec.rsbaselib.http.IHttpDownUploadRespListener;
import com.priletec.rsbaselib.utils.PublicUtils;
import com.priletec.rsbaselib.utils.UrlSplicingUtils;
import com.priletec.rsbaselib.view.dialog.IDialogClickListener;
import com.dorlevik.http.error.RsHttpError;
import com.dorlevik.http.impl.HttpRequest;
import com.dorlevik.log.RsLog;
import com.dorlevik.rssdk.utils.FilePathUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 版本更新.
 */

public class VersionUpdateManager implements IDialogClickListener {

    private Activity mActivity;

    private int mRequestCode;

    private Context mContext;

    private VersionUpdateDialog mVersionUpdateDialog = null;

    private VersionUpdateBean mVersionUpdateBean = null;

    private IVersionUpdateInterface mIVersionUpdateInterface;

    /**
     * mIsDownloading blocks repeated confirm clicks during a transfer. mIsDownloadFaile, once set
     * by a failed download or install, makes every later confirm open the browser, and nothing in
     * this class clears it.
     */
    private boolean mIsDownloading = false;
    private boolean mIsDownloadFaile = false;

    public VersionUpdateManager(Activity activity, int requestCode) {
        mActivity = activity;
        mContext = mActivity.getApplicationContext();
        mRequestCode = requestCode;
    }

    public void setVersionUpdateInterface(IVersionUpdateInterface iVersionUpdateInterface) {
        mIVersionUpdateInterface = iVersionUpdateInterface;
    }

    /**
     * 立即检查更新.
     */
    public void checkForUpdate() {
        checkForUpdate(false);
    }

    /**
     * 立即检查更新.
     *
     * @param isForce 是否忽略本地的缓存数据
     */
    public void checkForUpdate(boolean isForce) {
        // An empty apk_size counts as no usable cache, while a null one does not, since
        // "".equals(null) is false. The bean is cleared before the request, so if no result comes
        // back there is nothing stale to show.
        if (isForce || null == mVersionUpdateBean || "".equals(mVersionUpdateBean.apk_size)) { // 若不强制弹框，则优先使用本地的
            // 清空上一次的值
            mVersionUpdateBean = null;
            // 请求网络数据
            VersionUpdateController controller = new VersionUpdateController(mActivity, new IVersionUpdateInterface() {
                @Override
                public void onFinish4VersionUpdate(VersionUpdateBean bean) {
                    // Drops results that arrive after the activity finishes or after onDestroy
                    // cleared mActivity, so no dialog is shown for a gone activity.
                    if (null == mActivity || mActivity.isFinishing()) {
                        return;
                    }
                    mVersionUpdateBean = bean;
                    if (null != mVersionUpdateBean && !"".equals(mVersionUpdateBean.apk_size)) {
                        handleUpdate();
                    }
                    // The outside listener is notified whether or not the dialog was shown, and
                    // receives the bean as stored, possibly null.
                    if (null != mIVersionUpdateInterface) {
                        mIVersionUpdateInterface.onFinish4VersionUpdate(mVersionUpdateBean);
                    }
                }
            });
            controller.startHttpRequest();
        } else {
            // 有本地的缓存数据，则直接弹出
            handleUpdate();
        }
    }

    private void handleUpdate() {
        // The dialog is created once and reused; only the bean is refreshed before each show.
        if (null == mVersionUpdateDialog) {
            mVersionUpdateDialog = new VersionUpdateDialog(mActivity, this);
        }
        mVersionUpdateDialog.setVersionUpdateBean(mVersionUpdateBean);
        mVersionUpdateDialog.show();
    }

    @Override
    public void onCancelBtnClickByDialog(Dialog dialog) {
    }

    @Override
    public void onConfirmBtnClickByDialog(Dialog dialog) {
        RsLog.d("mIsDownloading = " + mIsDownloading + ", mIsDownloadFaile = " + mIsDownloadFaile);
        // 若正在下载中，则直接返回
        if (mIsDownloading) {
            return;
        }
        // 之前下载或安装失败,直接打开下载地址
        if (mIsDownloadFaile) {
            // After any earlier download or install failure, the page opens in the browser instead
            // of the download being retried.
            PublicUtils.openURL(mContext, UrlSplicingUtils.splicingVWDownUrl(mVersionUpdateBean.download_url));
            return;
        }

        // 8.0需要权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean haveInstallPermission = mActivity.getPackageManager().canRequestPackageInstalls();
            RsLog.d("haveInstallPermission = " + haveInstallPermission);
            // Without install permission, the user is sent toward settings and the download does
            // not start; the next confirm click checks permission again.
            if (!haveInstallPermission) {
                showManualPermissionDialog();
                return;
            }
        }
        downloadApk(mVersionUpdateBean.download_url);
    }

    /**
     * 下载apk并安装.
     *
     * @param url String
     */
    private void downloadApk(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // 拼接完整地址
        final String vwDownUrl = UrlSplicingUtils.splicingVWDownUrl(url);
        RsLog.d("download url = " + vwDownUrl);

        if("2".equals(mVersionUpdateBean.upload_type)){
            PublicUtils.openURL(mContext, vwDownUrl);
            return;
        }
        // 获取下载文件名称
        final int index = vwDownUrl.lastIndexOf("/");
        if (-1 == index) {
            return;
        }
        // The substring keeps the leading slash, e.g. ".../app.apk" gives "/app.apk", which
        // File(parent, child) still places inside the download directory.
        final String fileName = vwDownUrl.substring(index);
        final File apkFile = new File(FilePathUtils.getDownloadDir(mContext).getAbsolutePath(), fileName);

        // 若本地已经存在,则直接提示安装
        if (apkFile.exists()) {
            // apk_size must parse as a decimal byte count. Only an exact size match is taken as a
            // complete earlier download; anything else is downloaded again to the same path.
            final long apkSize = Long.valueOf(mVersionUpdateBean.apk_size);
            RsLog.d("apkSize = " + apkSize);
            if (apkSize == apkFile.length()) {
                RsLog.d("apkFile.length() = " + apkFile.length());
                mVersionUpdateDialog.updateConfirmText(I18nUtils.getString(R.string.version_update_install_now_txt));
                installApk(vwDownUrl, apkFile.getAbsolutePath());
                return;
            }
        }

        // Setting the flag before the transfer starts keeps a second confirm click from launching
        // a parallel download.
        mIsDownloading = true;
        // 下载中，不可关闭
        mVersionUpdateDialog.setCancelBtnVisibility(View.GONE);
        mVersionUpdateDialog.updateConfirmText(I18nUtils.getMsgString(R.string.version_update_downloading_txt,"dynamic_msg_downloading"), "0%");
        // 开始下载
        HttpRequest.Builder builder = new HttpRequest.Builder(vwDownUrl);
        MHttpClient.download(mContext, builder, apkFile.getAbsolutePath(), new IHttpDownUploadRespListener() {
            @Override
            public void onProgress(long totalSize, long curSize, String transRate) {
                // Negative progress and a dialog cleared by onDestroy are ignored; transRate is
                // appended to the downloading text as it is.
                if (0 > curSize || null == mVersionUpdateDialog) {
                    return;
                }

                mVersionUpdateDialog.updateConfirmText(I18nUtils.getMsgString(R.string.version_update_downloading_txt,"dynamic_msg_downloading"), transRate);
            }

            @Override
            public void onSuccess(String response) {
                mIsDownloading = false;
                RsLog.d("response = " + response);
                if (null == mVersionUpdateDialog) {
                    return;
                }
                mVersionUpdateDialog.updateConfirmText(I18nUtils.getString(R.string.version_update_install_now_txt));
                // The response string is used as the path of the saved APK file.
                installApk(vwDownUrl, response);
            }

            @Override
            public void onError(RsHttpError errorMsg) {
                mIsDownloading = false;
                mIsDownloadFaile = true;
                RsLog.d("download is error.", errorMsg.getMsgStr());
                // 下载错误，刷新提示,重新设置立即安装的状态
                if (null != mVersionUpdateDialog) {
                    mVersionUpdateDialog.setCancelBtnVisibility(View.VISIBLE);
                    mVersionUpdateDialog.updateConfirmText(I18nUtils.getMsgString(R.string.version_update_download_faile_txt,"mob_msg_0039"));
                }

                // 删除报错的文件
                apkFile.delete();
                // The partial file is deleted so a later size check cannot take it for a complete
                // APK, and the page opens in the browser as a fallback.
                PublicUtils.openURL(mContext, vwDownUrl);
            }
        });
    }

    private void installApk(String url, String response) {
        final File apkFileNew = new File(response);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // From Android 7.0, the file is shared through FileProvider with a read grant.
            // setFlags replaces all flags, so that branch carries only the grant, while older
            // versions use a plain file URI with NEW_TASK.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 适用7.0以上版本
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri uriForFile = FileProvider.getUriForFile(mContext,
                        "com.priletec.redvoice.fileProvider",
                        apkFileNew);
                intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(apkFileNew), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mActivity.startActivity(intent);
        } catch (Exception e) {
            // An install failure switches the button back to update-now, reports to analytics,
            // deletes the file and falls back to the browser; later confirms go straight to the
            // browser too.
            mIsDownloadFaile = true;
            RsLog.d("installApk is error.", e);
            MobclickAgent.reportError(mContext, "installApk is error. " + e);
            mVersionUpdateDialog.updateConfirmText(I18nUtils.getString(R.string.version_update_update_now_txt));
            Toast.makeText(mContext, I18nUtils.getMsgString(R.string.version_update_installed_faile_txt,"mob_msg_0040"), Toast.LENGTH_SHORT).show();
            apkFileNew.delete();
            PublicUtils.openURL(mContext, url);
        }
    }

    private void showManualPermissionDialog() {
        // 手动开启
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        builder.setMessage(I18nUtils.getMsgString(R.string.vw_install_packages_permisssion_txt,"mob_msg_0010"));

        builder.setPositiveButton(I18nUtils.getString(R.string.rs_manual_permission), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the unknown-sources settings page for this package; the result returns to
                // the activity under mRequestCode.
                Uri uri = Uri.parse("package:" + mActivity.getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri);
                mActivity.startActivityForResult(intent, mRequestCode);
            }
        });
        builder.setNegativeButton(I18nUtils.getString(R.string.rs_base_cancel), null);
        builder.show();
    }

    /**
     * Call from the activity's teardown. Nulling mActivity and the dialog makes the pending check
     * callback return and the download callbacks skip dialog updates; mIsDownloadFaile is left
     * unchanged.
     */
    public void onDestroy() {
        mVersionUpdateBean = null;
        mVersionUpdateDialog = null;
        mIsDownloading = false;
        mActivity = null;
    }
}
