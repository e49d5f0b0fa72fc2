// Stand-in for Tencent TPNS push: a notification that was shown.
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
