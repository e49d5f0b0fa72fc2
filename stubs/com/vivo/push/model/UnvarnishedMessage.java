// Stand-in for vivo push: a pass-through message.
package com.vivo.push.model;

public class UnvarnishedMessage {
    private final String mMessage;

    public UnvarnishedMessage(String message) { mMessage = message; }
    public String getMessage() { return mMessage; }
}
