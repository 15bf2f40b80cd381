package com.example.listviewfilter;

/**
 * Receives the section picked on IndexBarView: the touch y, the row position of that section and
 * its text.
 */
public interface IIndexBarFilter {
	/**
	 * position goes to setSelection in PinnedHeaderListView, so it is a list row.
	 */
	void filterList(float indexBarY, int position, String previewText);
}
