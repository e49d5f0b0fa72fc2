// Stand-in for Aliyun mobile push: hands out the one push service.
package com.alibaba.sdk.android.push.noonesdk;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {
    private static final CloudPushService SERVICE = new CloudPushService();

    /** Nothing to set up here. */
    public static void init(android.content.Context context) { }
    public static CloudPushService getCloudPushService() { return SERVICE; }
}
