/*
 * Dialog that shows the current time, the located address with a spinning refresh icon, and a list
 * of nearby PoiInfo places. The caller pushes data in: onLocationChange sets the address and stops
 * the spinner, updateMorePlace replaces the list, and onTimeRefreshing updates the clock. User
 * actions go out through IAttendDKMainCallBack. A refresh tap starts the spinner, clears the
 * address and calls onRefreshLocation; a row tap returns the chosen place and dismisses the
 * dialog. A location that arrives before the view exists is stored and drawn later by
 * onViewCreated.
 */
package com.priletec.redvoice.ui.attend.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.priletec.redvoice.R;
import com.priletec.redvoice.utils.TimeUtils;
import com.priletec.rsbaselib.utils.PublicUtils;
import com.nineoldandroids.animation.ObjectAnimator;
import com.dorlevik.rssdk.app.adapter.CommonAdapter;
import com.dorlevik.rssdk.app.adapter.ViewBuilder;
import com.dorlevik.rssdk.utils.SpannableUtils;
import com.dorlevik.rssdk.utils.ViewUtils;
import com.dorlevik.rssdk.view.RsAbsBaseDialog;

import java.util.List;

/***
 * 更多位置Dialog
 */
public class AttendDakaMoreLocationAddDialog extends RsAbsBaseDialog implements AdapterView.OnItemClickListener {
    /**
     * Stays null until onViewCreated, and the update methods check it before touching any view.
     */
    private View mRootView = null;

    private ListView mPlaceListView = null;
    /**
     * Created in the constructor, so updateMorePlace and getMorePlaceCount do not depend on
     * mRootView.
     */
    private CommonAdapter<PoiInfo> mAdapter = null;

    /**
     * Created in onViewCreated, so onLocationChange checks it for null before cancelling.
     */
    private ObjectAnimator mRefreshAnimator = null;
    private IAttendDKMainCallBack mCallBack = null;

    private String mLocationDescribeStr = null;
    private String mLocationAddStr = null;

    public AttendDakaMoreLocationAddDialog(Context context) {
        super(context);

        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        mAdapter = new CommonAdapter<PoiInfo>(LayoutInflater.from(context), new ListItemBuilder());
    }

    @Override
    protected void initDialog(Context context, int pop_layout_width, int pop_layout_height) {
        // Takes index 0 as the width and index 1 as the height; for example 1080 x 1920 gives a
        // 972 x 1440 dialog, since the int casts truncate.
        float[] wAndH = PublicUtils.getScreenInformation(context);
        double width = wAndH[0] * 0.9;
        double height = wAndH[1] * 0.75;

        super.initDialog(context, (int) width, (int) height);
    }

    @Override
    protected View onCreateContent(Context context, LayoutInflater inflater) {
        return inflater.inflate(R.layout.attend_dialog_more_location_add_layout, null);
    }

    @Override
    protected void onViewCreated(Context context, View dialogView) {
        mRootView = dialogView;
        TextView timeTxtTxt = (TextView) dialogView.findViewById(R.id.attend_dialog_time_tv);
        // The clock is set once here and changes only when onTimeRefreshing is called.
        timeTxtTxt.setText(TimeUtils.timestampToDateStr(System.currentTimeMillis(), "HH:mm:ss"));

        final TextView addTv = (TextView) dialogView.findViewById(R.id.attend_dialog_location_add_tv);
        mPlaceListView = (ListView) dialogView.findViewById(R.id.attend_dialog_more_location_lv);
        mPlaceListView.setAdapter(mAdapter);
        mPlaceListView.setOnItemClickListener(this);
        mAdapter.notifyDataSetChanged();

        ImageView refreshImg = (ImageView) dialogView.findViewById(R.id.attend_dialog_location_refresh_img);
        // One full turn per 1000 ms, repeated without end (count -1) and restarting from 0, until
        // onLocationChange cancels it.
        mRefreshAnimator = ObjectAnimator.ofFloat(refreshImg, "rotation", 0f, 360f);
        mRefreshAnimator.setInterpolator(new LinearInterpolator());
        mRefreshAnimator.setRepeatCount(-1);
        mRefreshAnimator.setRepeatMode(ObjectAnimator.RESTART);
        mRefreshAnimator.setDuration(1000);

        // Draws a location that onLocationChange stored before the view was created.
        if (!TextUtils.isEmpty(mLocationAddStr)) {
            setAddInfo2AddTv(addTv);
        }

        refreshImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no callback set, the tap does nothing: no spin, and the text is not
                // cleared.
                if (mCallBack != null) {
                    mRefreshAnimator.start();
                    addTv.setText("");
                    mCallBack.onRefreshLocation();
                }
            }
        });
    }

    /**
     * Always stores both strings; the text and the spinner change only once the view exists.
     */
    public void onLocationChange(String describeAddress, String locationAdd) {
        mLocationDescribeStr = describeAddress;
        mLocationAddStr = locationAdd;
        if (mRootView != null) {
            TextView mAddTv = (TextView) mRootView.findViewById(R.id.attend_dialog_location_add_tv);
            setAddInfo2AddTv(mAddTv);
            if (null != mRefreshAnimator)
                mRefreshAnimator.cancel();
        }
    }

    private void setAddInfo2AddTv(TextView tv) {
        // With no description only the address is shown; otherwise the description is shown at
        // 1.1x size in dark gray, followed by the address in gray.
        if (TextUtils.isEmpty(mLocationDescribeStr)) {
            tv.setText(mLocationAddStr);
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            SpannableUtils.appendStyledLn(builder, mLocationDescribeStr,
                    new RelativeSizeSpan(1.1f), new ForegroundColorSpan(mRootView.getResources().getColor(R.color
                            .default_gray_dark)));
            SpannableUtils.appendStyled(builder, mLocationAddStr, new ForegroundColorSpan(mRootView.getResources()
                    .getColor(R.color.default_gray)));

            tv.setText(builder);
        }
    }

    /**
     * Replaces the rows and repaints the list.
     */
    public void updateMorePlace(List<PoiInfo> datas) {
        mAdapter.updateDatas(datas);
        mAdapter.notifyDataSetChanged();
    }

    public int getMorePlaceCount() {
        return mAdapter.getCount();
    }

    public void onTimeRefreshing() {
        if (null != mRootView) {
            TextView timeTxtTxt = (TextView) mRootView.findViewById(R.id.attend_dialog_time_tv);
            timeTxtTxt.setText(TimeUtils.timestampToDateStr(System.currentTimeMillis(), "HH:mm:ss"));
        }
    }

    public void setCallBack(IAttendDKMainCallBack callBack) {
        this.mCallBack = callBack;
    }


    /**
     * Each row shows the place name and address; the checkbox is always unchecked and hidden.
     */
    private class ListItemBuilder extends ViewBuilder<PoiInfo> {

        @Override
        public View onCreateView(LayoutInflater inflater, int position, PoiInfo poiInfo) {
            return inflater.inflate(R.layout.layout_customer_location_item, null);
        }

        @Override
        public void onUpdateView(View view, int position, PoiInfo poiInfo) {
            TextView nameTxt = (TextView) view.findViewById(R.id.rs_crm_customer_location_name_txt);
            TextView addrTxt = (TextView) view.findViewById(R.id.rs_crm_customer_location_add_txt);
            CheckBox statusCb = ViewUtils.findView(view, R.id.rs_crm_customer_location_status_cb);

            nameTxt.setText(poiInfo.name);
            addrTxt.setText(poiInfo.address);
            statusCb.setChecked(false);// 不选中
            statusCb.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Without a callback the click is ignored and the dialog stays open; with one it always
        // dismisses, but passes the place on only when it has a location.
        if (mCallBack != null) {
            PoiInfo info = mAdapter.getItem(i);
            if (info != null && info.location != null) {
                mCallBack.onLocationCallBack(info);
            }
            dismiss();
        }
    }
}
