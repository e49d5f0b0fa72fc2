// Stand-in for Tencent TPNS push: a pass-through text message.
package com.tencent.android.tpush;

public class XGPushTextMessage {
    final String title;
    final String content;

    XGPushTextMessage(String title, String content) {
        this.title = title;
        this.content = content;
    }
}
