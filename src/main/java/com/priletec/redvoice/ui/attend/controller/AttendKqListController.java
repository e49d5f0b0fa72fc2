/*
 * Fetches the recent list for a date range and hands it to an IAttendKqListView. startHttpRequest
 * reads startDate and endDate from the view, puts them in a JSON body and sends it to
 * getRecentKqList through BaseCommomModel. The model reports back through onSuccess or onError on
 * this controller, and both end in the view's onFinish4KqList. The mStopped flag ties
 * stopHttpRequest to those callbacks.
 */
package com.priletec.redvoice.ui.attend.controller;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.priletec.redvoice.module.mvc.BaseCommomModel;
import com.priletec.redvoice.module.mvc.ICommonControl;
import com.priletec.redvoice.ui.attend.bean.AttendMainKqCensusItemBean;
import com.priletec.redvoice.ui.attend.view.IAttendKqListView;
import com.dorlevik.http.error.RsHttpError;
import com.dorlevik.http.impl.HttpRequest;
import com.dorlevik.rssdk.bean.RsBaseListField;
import com.dorlevik.rssdk.utils.GsonUtils;
import com.dorlevik.rssdk.utils.JsonUtils;

import org.json.JSONObject;

public class AttendKqListController implements ICommonControl {
    private Context mContext = null;
    private IAttendKqListView mView = null;

    private BaseCommomModel mModel = null;

    private boolean mStopped = false;

    public AttendKqListController(Context context, IAttendKqListView view) {
        this.mContext = context;
        this.mView = view;
        // The model gets this controller as its listener, so responses come back to onSuccess and
        // onError.
        mModel = new BaseCommomModel(mContext, this);
    }

    /**
     * 请求http
     */
    @Override
    public void startHttpRequest() {
        // Clears the flag so that the response to this request is delivered even if an earlier one
        // was stopped.
        mStopped = false;

        JSONObject jsonObject = new JSONObject();
        // The dates are read when the request is sent, so the view must have them ready before
        // this call.
        JsonUtils.optPut(jsonObject, "startDate", mView.getStartDate4KqList());
        JsonUtils.optPut(jsonObject, "endDate", mView.getEndDate4KqList());

        HttpRequest.Builder requestBuilder = new HttpRequest.Builder(
                "/DorlevikPlatform/MobileInterface/ios.mb?method=getRecentKqList");
        requestBuilder.setJsonParams(jsonObject.toString());
        mModel.httpRequest(requestBuilder);
    }

    /**
     * 中断请求
     */
    @Override
    public void stopHttpRequest() {
        // Reports a null result to the view and cancels nothing in mModel; a later response is
        // ignored until the next startHttpRequest.
        mStopped = true;
        mView.onFinish4KqList(null);
    }

    @Override
    public void onSuccess(String json) {
        if (mStopped) {
            return;
        }
        // The anonymous TypeToken keeps the generic element type, so result holds
        // AttendMainKqCensusItemBean objects.
        RsBaseListField<AttendMainKqCensusItemBean> listField = GsonUtils.fromJson(json,
                new TypeToken<RsBaseListField<AttendMainKqCensusItemBean>>() {
                }.getType());

        // The view gets null when parsing yields no envelope, and otherwise result as it was
        // parsed, which may itself be null.
        mView.onFinish4KqList(listField==null?null:listField.result);
    }

    @Override
    public void onError(RsHttpError error) {
        if (mStopped) {
            return;
        }
        // Errors also report null, so the view cannot tell a failure apart from a stop.
        mView.onFinish4KqList(null);
    }
}
