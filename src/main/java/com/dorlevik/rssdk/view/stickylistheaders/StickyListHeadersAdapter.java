package com.dorlevik.rssdk.view.stickylistheaders;

/**
 * Adapter of a sticky-headers list: getHeaderView(position, convertView, parent) builds the header
 * of a row, and rows with the same getHeaderId(position) share one header. Served by
 * se.emilsjolander:stickylistheaders.
 */
public interface StickyListHeadersAdapter extends se.emilsjolander.stickylistheaders.StickyListHeadersAdapter {
}
