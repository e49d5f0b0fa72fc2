// Stand-in for Tencent TUIKit contacts: opening a chat sends an intent naming it (there is no chat screen here).
package com.tencent.qcloud.tuikit.tuicontact.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.qcloud.tuicore.TUILogin;

public class ContactUtils {
    public static final String ACTION_CHAT = "com.tencent.qcloud.tuikit.action.CHAT";

    /** chatType 1 is a one-to-one chat, 2 a group chat. */
    public static void startChatActivity(String chatId, int chatType, String chatName, String groupType) {
        Context context = TUILogin.getAppContext();
        if (context == null) {
            Log.w("ContactUtils", "TUILogin.init was not called; chat " + chatId + " not opened");
            return;
        }
        Intent intent = new Intent(ACTION_CHAT)
                .putExtra("chatId", chatId)
                .putExtra("chatType", chatType)
                .putExtra("chatName", chatName)
                .putExtra("groupType", groupType)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("ContactUtils", "no chat screen for " + chatId, e);
        }
    }
}
