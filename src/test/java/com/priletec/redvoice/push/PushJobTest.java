/*
 * Checks push handling from delivery to the screen. An Ali message posts a notification and a
 * badge broadcast, and tapping the notification opens the message list and resets the badge. A Mi
 * notification click starts the intent in its intent_uri only when that intent targets this app.
 */
package com.priletec.redvoice.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.priletec.redvoice.push.receiver.AliMessageReceiver;
import com.priletec.redvoice.push.receiver.MiPushMessageReceiver;
import com.priletec.redvoice.ui.H5WebViewActivity;
import com.priletec.redvoice.ui.HomeActivity;
import com.priletec.redvoice.ui.msg.MsgListActivity;
import com.priletec.redvoice.ui.msg.MsgTestBase;
import com.priletec.rsbaselib.utils.EXTRA;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

public class PushJobTest extends MsgTestBase {
    private final Application ctx = RuntimeEnvironment.getApplication();

    @Test
    public void aliPushShowsNotificationWhoseTapOpensTheListAndClearsTheBadge() throws Exception {
        home("zhangsan");
        // The content is JSON: its body becomes the notification text and its badge becomes the
        // broadcast count.
        MessageReceiver.deliverMessage(ctx, new AliMessageReceiver(), "p1", "审批提醒", "{\"body\":\"您有新的审批\",\"badge\":2}");
        List<Notification> posted = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("您有新的审批", shadowOf(posted.get(0)).getContentText());
        assertEquals(2, lastBadge());

        // Sending the content intent does what a tap on the notification does.
        posted.get(0).contentIntent.send();
        app.settle(2000);
        assertEquals(MsgListActivity.class, app.current().getClass());
        assertTrue(app.screen().contains("新的工单待处理"));
        assertEquals(0, lastBadge());
    }

    @Test
    public void miClickOpensTheMessagePageOnlyForThisApp() throws Exception {
        home("zhangsan");
        Intent page = new Intent().setClassName(ctx, PushNotificationClickedActivity.class.getName())
                .putExtra("type", "link").putExtra("url", "https://vw.portal.example/page/flow/leave.html");
        // URI_INTENT_SCHEME gives the intent: string form that the Mi receiver reads back from
        // intent_uri.
        click(page.toUri(Intent.URI_INTENT_SCHEME));
        assertEquals(H5WebViewActivity.class, app.current().getClass());
        assertEquals("https://vw.portal.example/page/flow/leave.html", app.current().getIntent().getStringExtra(EXTRA.WEB_URL));

        click(new Intent().setClassName("com.other.app", "com.other.app.Page").toUri(Intent.URI_INTENT_SCHEME));
        // An intent for another package must not start, so HomeActivity stays current.
        assertEquals(HomeActivity.class, app.current().getClass());
    }

    private void click(String intentUri) {
        PushMessageReceiver.deliverNotificationClicked(ctx, new MiPushMessageReceiver(), "审批提醒", "您有新的审批",
                Collections.singletonMap("intent_uri", intentUri));
        app.settle(2000);
    }

    /**
     * Scans every broadcast sent so far and keeps the badge_count of the last BADGE_COUNT_UPDATE;
     * -1 means none was sent or the last one had no count.
     */
    private int lastBadge() {
        int count = -1;
        for (Intent i : shadowOf(ctx).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())) count = i.getIntExtra("badge_count", -1);
        }
        return count;
    }
}
