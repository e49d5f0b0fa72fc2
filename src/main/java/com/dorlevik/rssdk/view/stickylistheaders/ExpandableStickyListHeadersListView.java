/*
 * Re-exposes the library's collapsible sticky-header list under this package so layouts and code
 * can name it here. Each constructor only forwards its arguments to the matching library
 * constructor.
 */
package com.dorlevik.rssdk.view.stickylistheaders;

import android.content.Context;
import android.util.AttributeSet;

/**
 * List with sticky section headers whose sections can be collapsed, from
 * se.emilsjolander:stickylistheaders.
 */
public class ExpandableStickyListHeadersListView extends se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView {

    public ExpandableStickyListHeadersListView(Context context) {
        super(context);
    }

    public ExpandableStickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableStickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
