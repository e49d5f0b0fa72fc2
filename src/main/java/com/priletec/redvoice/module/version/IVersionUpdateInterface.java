package com.priletec.redvoice.module.version;

/**
 * 版本更新的接口类.
 */

public interface IVersionUpdateInterface {

    /**
     * 版本检查更新完成后触发.
     * @param bean 检测是否有更新. 若 bean 为null说明无新版本.
     */
    void onFinish4VersionUpdate(VersionUpdateBean bean);
}
