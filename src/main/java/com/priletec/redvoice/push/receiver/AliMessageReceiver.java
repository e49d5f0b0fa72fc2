/*
 * Handles Alibaba Cloud push callbacks. A system notification sets the badge count from its
 * "badge" extra. A custom message's JSON content becomes a local notification, through
 * NotifyUtils.showNotify, that opens MsgListActivity carrying the type and url extras. A tap on a
 * notification with no preset action sends the type and url from its JSON extras to
 * NotifyUtils.onNotificationMessageClicked. The in-app, opened and removed callbacks only log.
 */
package com.priletec.redvoice.push.receiver;

import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.priletec.redvoice.ui.msg.MsgListActivity;
import com.priletec.redvoice.utils.NotifyUtils;
import com.dorlevik.log.RsLog;
import com.dorlevik.rssdk.utils.JsonUtils;

import java.util.Map;

import org.json.JSONObject;

public class AliMessageReceiver extends MessageReceiver {
    private static final String TAG = "alipush-receiver";

    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        RsLog.d(TAG, "收到一条推送通知, title: " + title + ", summary: " + summary);

        if (extraMap != null) {
            for (Map.Entry<String, String> entry : extraMap.entrySet()) {
                RsLog.d(TAG, "@Get diy param : Key=" + entry.getKey() + " , Value=" + entry.getValue());
            }
            // A missing or non-numeric badge makes Integer.parseInt throw (null gives
            // NumberFormatException), and the empty catch then skips the badge update without
            // logging anything.
            String badge = extraMap.get("badge");
            try {
                NotifyUtils.setNotificationBadgeNum(context, Integer.parseInt(badge));
            } catch (Exception e) {
            }
        } else {
            RsLog.d(TAG, "@收到通知 && 自定义消息为空");
        }
    }

    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        RsLog.d(TAG, "onNotificationReceivedInApp ：  " + ": " +  title + " : " + summary + "  " + extraMap + " : " + openType + " : " + openActivity + " : " + openUrl);
    }

    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        // The message is handed to the cloud push service's clickMessage before it is logged or
        // parsed.
        PushServiceFactory.getCloudPushService().clickMessage(cPushMessage);

        RsLog.d(TAG, "收到一条推送消息, messageId: " + cPushMessage.getMessageId() + ", title: " + cPushMessage.getTitle() + ", content:" + cPushMessage.getContent());
        Context packageContext = context;
        Intent intent = new Intent(packageContext, MsgListActivity.class);

        //  {"title":"测试标题","body":"测试标题","badge":3,"extras":{"type":"FRIEND","url":"http://www.baidu.com"}}
        JSONObject jsonObj = JsonUtils.toJson(cPushMessage.getContent());
        // The title comes from the message itself, not from the "title" key in the content. With
        // the sample content above, badge is 3; a missing key gives "" from optString and 0 from
        // optInt.
        String title = cPushMessage.getTitle();
        String body = jsonObj.optString("body");
        int badge = jsonObj.optInt("badge");

        JSONObject jsonExtras = jsonObj.optJSONObject("extras");
        // Without an "extras" object the intent carries no type or url extras.
        if (jsonExtras != null) {
            String type = jsonExtras.optString("type");
            String url = jsonExtras.optString("url");
            intent.putExtra("type", type);
            intent.putExtra("url", url);
        }

        // CLEAR_TOP finishes any activities above an existing MsgListActivity when it starts, and
        // NEW_TASK lets it start from outside an activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        NotifyUtils.showNotify(context, intent, title, body, badge);
    }

    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        RsLog.d(TAG, "onNotificationOpened ：  " + ": " +  title + " : " + summary + " : " + extraMap);
    }

    @Override
    public void onNotificationRemoved(Context context, String messageId) {
        RsLog.d(TAG, "onNotificationRemoved ： " + messageId);
    }

    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        RsLog.d(TAG, "onNotificationClickedWithNoAction ：  " + ": " +  title + " : " + summary + " : " + extraMap);

        // Here the extras arrive as a JSON string; absent type or url keys reach NotifyUtils as
        // empty strings.
        JSONObject jsonObj = JsonUtils.toJson(extraMap);
        NotifyUtils.onNotificationMessageClicked(TAG, context, jsonObj.optString("type"), jsonObj.optString("url"));
    }
}
