package com.priletec.redvoice.utils

/**
 * 设备信息
 */
class DeviceInfo {
    /**
     * 打卡时设备的网络及定位状态
     */
    enum class DeviceStatus {
        STATUS_OK,              // 正常
        NET_DISABLE,            // 网络不可用
        LOCATION_PROVIDER,      // 定位服务未开启
        NETWORK_PROVIDER,       // 未开启高精度定位
        LOCATION_PERMISSION,    // 没有定位权限
        LOCATION_ERROE          // 定位失败
    }
}
