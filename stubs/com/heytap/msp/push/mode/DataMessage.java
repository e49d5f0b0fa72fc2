// Stand-in for OPPO/Heytap push: a pass-through message.
package com.heytap.msp.push.mode;

public class DataMessage {
    private final String mTitle;
    private final String mContent;

    public DataMessage(String title, String content) {
        mTitle = title;
        mContent = content;
    }

    @Override
    public String toString() { return "DataMessage{title='" + mTitle + "', content='" + mContent + "'}"; }
}
