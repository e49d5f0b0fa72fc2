// Stand-in for Tencent TPNS push: result of a push-manager call.
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);
    void onFail(Object data, int errCode, String msg);
}
