// Stand-in for iFlytek MSC speech SDK: the process-wide set-up that recognizers need; the appid parameters are kept, not checked.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility sUtility;

    final Context context;
    final String params;

    private SpeechUtility(Context context, String params) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.params = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (sUtility == null) sUtility = new SpeechUtility(context, params);
        return sUtility;
    }

    static synchronized SpeechUtility getUtility() { return sUtility; }
}
