package com.priletec.redvoice.ui.msg;

import static java.nio.charset.StandardCharsets.UTF_8;

import android.view.View;
import android.view.ViewGroup;

import com.priletec.redvoice.R;
import com.priletec.redvoice.host.AppTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Config;

import java.net.URL;

/**
 * Message tests: a screen tall enough for the whole list, the home tab after login, the red dots shown and the
 * server's unread counts. The app's singletons outlive a test, so a class logs in one user only.
 */
@Config(qualifiers = "w400dp-h1600dp")
public abstract class MsgTestBase extends AppTestBase {
    protected void home(String user) {
        login(user, "123456");
        app.tap("取消");   // version update
        app.tap("确定");   // IM notice
        app.settle(500);
    }

    protected int dots() {
        return count(app.current().getWindow().getDecorView());
    }

    private static int count(View v) {
        int n = v.getId() == R.id.msg_list_item_red_circle_img && v.isShown() ? 1 : 0;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) n += count(((ViewGroup) v).getChildAt(i));
        }
        return n;
    }

    protected static int unread(String userId, String type) throws Exception {
        URL url = new URL(server.baseUrl() + "/redapi/sp/tech/redteams/message/type/list.mob?user_id=" + userId);
        JSONArray types = new JSONObject(new String(url.openStream().readAllBytes(), UTF_8)).getJSONArray("data");
        for (int i = 0; i < types.length(); i++) {
            if (type.equals(types.getJSONObject(i).getString("code"))) return types.getJSONObject(i).getInt("no_read");
        }
        throw new AssertionError("no type " + type);
    }
}
