// Stand-in for iFlytek MSC speech SDK: a recognition error with its code.
package com.iflytek.cloud;

public class SpeechError extends Exception {
    private final int mCode;

    public SpeechError(int code, String description) {
        super(description);
        mCode = code;
    }

    public int getErrorCode() { return mCode; }
    public String getErrorDescription() { return getMessage(); }

    @Override
    public String toString() { return getMessage() + "(错误码:" + mCode + ")"; }
}
