// Stand-in for iFlytek MSC speech SDK: one dictation result in the SDK's JSON shape.
package com.iflytek.cloud;

public class RecognizerResult {
    private final String mJson;

    public RecognizerResult(String json) { mJson = json; }
    public String getResultString() { return mJson; }
}
