package com.example.listviewfilter;

import android.view.View;

/**
 * Adapter side of PinnedHeaderListView: tells how the header shows for the first visible row and
 * fills it.
 */
public interface IPinnedHeader {
	int PINNED_HEADER_GONE = 0;
	int PINNED_HEADER_VISIBLE = 1;
	int PINNED_HEADER_PUSHED_UP = 2;

	/**
	 * Returns one of the PINNED_HEADER_* values; any other value leaves the header as it was.
	 */
	int getPinnedHeaderState(int position);

	void configurePinnedHeader(View header, int position);
}
