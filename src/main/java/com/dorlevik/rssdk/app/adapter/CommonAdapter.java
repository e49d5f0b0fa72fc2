/*
 * BaseAdapter that hands view creation, binding, extra item count and view types to an
 * IViewCreator.
 */
package com.dorlevik.rssdk.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * <p>通用Adapter(实现了常用函数)</p>
 * <br/>
 *
 * @param <T>
 */
@kotlin.Deprecated(message = "请使用 CommonAdapter2")
public class CommonAdapter<T> extends AbsBaseAdapter<T> {
    private IViewCreator<T> mIViewCreator = null;
    
    public CommonAdapter(LayoutInflater inflater, IViewCreator<T> creator) {
        super(inflater);
        mIViewCreator = creator;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T viewData = getItem(position);
        if (null == convertView) {
            // A view is created only when the list offers none to recycle; onUpdateView below runs
            // for new and recycled views alike, so it must set every field that varies.
            convertView = mIViewCreator.onCreateView(mInflater, position, viewData);
        }
        mIViewCreator.onUpdateView(convertView, position, viewData);
        return convertView;
    }
    
    @Override
    public int getCount() {
        int otherItemCount = null == mIViewCreator ? 0 : mIViewCreator.getOtherViewItemCount();
        // Extra items follow the data in the count: 5 data items and 2 extra give 7, and getItem
        // returns null for positions 5 and 6.
        return super.getCount() + otherItemCount;
    }
    
    @Override
    public int getViewTypeCount() {
        // 返回值不小于1时才使用mIViewCreator提供的种类数
        return (null == mIViewCreator || mIViewCreator.getViewTypeCount() < 1) ? super.getViewTypeCount() : mIViewCreator.getViewTypeCount();
    }
    
    @Override
    public int getItemViewType(int position) {
        // Once a creator is set, every type decision goes to it, so its types must stay below the
        // count that getViewTypeCount reports.
        return null == mIViewCreator ? super.getItemViewType(position) : mIViewCreator.getItemViewType(position);
    }
    
}
