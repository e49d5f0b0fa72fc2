// Stand-in for vivo push: a notification the user tapped.
package com.vivo.push.model;

public class UPSNotificationMessage {
    private final String mTitle;
    private final String mContent;

    public UPSNotificationMessage(String title, String content) {
        mTitle = title;
        mContent = content;
    }

    @Override
    public String toString() { return "UPSNotificationMessage{title='" + mTitle + "', content='" + mContent + "'}"; }
}
