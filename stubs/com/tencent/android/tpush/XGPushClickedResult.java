// Stand-in for Tencent TPNS push: a notification the user clicked or cleared.
package com.tencent.android.tpush;

public class XGPushClickedResult {
    private final int mActionType;

    XGPushClickedResult(int actionType) { mActionType = actionType; }

    public int getActionType() { return mActionType; }
}
