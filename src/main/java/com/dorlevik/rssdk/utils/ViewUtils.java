package com.dorlevik.rssdk.utils;

import android.app.Activity;
import android.view.View;

/**
 * findViewById helpers; the result type follows the caller's variable or cast.
 */
public class ViewUtils {

    private ViewUtils() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View parent, int id) {
        return (T) parent.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    /**
     * Finds the view and sets the click listener on it (when found).
     */
    public static <T extends View> T findViewAndClick(View parent, int id, View.OnClickListener listener) {
        T view = findView(parent, id);
        if (null != view) {
            view.setOnClickListener(listener);
        }
        return view;
    }

    public static <T extends View> T findViewAndClick(Activity activity, int id, View.OnClickListener listener) {
        T view = findView(activity, id);
        if (null != view) {
            view.setOnClickListener(listener);
        }
        return view;
    }
}
