// Stand-in for Aliyun mobile push: a pass-through message.
package com.alibaba.sdk.android.push.notification;

public class CPushMessage {
    private final String mMessageId;
    private final String mTitle;
    private final String mContent;

    public CPushMessage(String messageId, String title, String content) {
        mMessageId = messageId;
        mTitle = title;
        mContent = content;
    }

    public String getMessageId() { return mMessageId; }
    public String getTitle() { return mTitle; }
    public String getContent() { return mContent; }
}
