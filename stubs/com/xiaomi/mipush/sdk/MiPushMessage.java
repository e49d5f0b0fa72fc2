// Stand-in for Xiaomi MiPush: a notification or pass-through message with its extras.
package com.xiaomi.mipush.sdk;

import java.util.Map;

public class MiPushMessage {
    private final String mTitle;
    private final String mDescription;
    private final Map<String, String> mExtra;

    MiPushMessage(String title, String description, Map<String, String> extra) {
        mTitle = title;
        mDescription = description;
        mExtra = extra;
    }

    public Map<String, String> getExtra() { return mExtra; }

    @Override
    public String toString() { return "title={" + mTitle + "}, description={" + mDescription + "}, extra={" + mExtra + "}"; }
}
