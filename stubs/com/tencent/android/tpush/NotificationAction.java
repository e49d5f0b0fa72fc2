// Stand-in for Tencent TPNS push: what the user did with a notification.
package com.tencent.android.tpush;

public enum NotificationAction {
    clicked(0), delete(2);

    private final int mType;

    NotificationAction(int type) { mType = type; }

    public int getType() { return mType; }
}
