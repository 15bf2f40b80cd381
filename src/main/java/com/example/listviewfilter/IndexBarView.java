/*
 * Draws a vertical bar of section letters and turns touches on it into a section choice that is
 * passed to the list. setData must run first, because it sets the rows, the positions of the
 * section headers, the filter target and the paint that both onDraw and filterListItem depend on.
 * Both methods slice the space the same way: the view height, minus twice the margin and the
 * font's top metric, is split evenly across the sections. A touch that starts on the bar turns
 * indexing on, moves keep picking sections, and lifting the finger turns it off.
 */
package com.example.listviewfilter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class IndexBarView extends View {
	// receives the section selected by touch
	IIndexBarFilter mIndexBarFilter;

	// current state for the View
	public Boolean isIndexing() {
		return mIsIndexing;
	}

	/**
	 * Read from the index_bar_view_margin dimension and subtracted twice from the height when the
	 * sections are sliced.
	 */
	float mIndexbarMargin;
	boolean mIsIndexing = false;
	/**
	 * Index into mListSections of the section under the finger, or -1 when none is selected.
	 */
	int mCurrentSectionPosition = -1;

	public IndexBarView(Context context) {
		super(context);
		mContext = context;
	}

	public IndexBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public IndexBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mContext = context;
	}

	public void setData(PinnedHeaderListView listView,
			ArrayList<RowContent> data, ArrayList<Integer> sectionPosition,
			Typeface typeface) {
		mListItems = data;
		mListSections = sectionPosition;
		this.typeface = typeface;
		
		// the list view acts as the index filter
		mIndexBarFilter = listView;

		// dim attr retrieval
		mIndexbarMargin = mContext.getResources().getDimension(
				R.dimen.index_bar_view_margin);

		mIndexPaint = new Paint();
		mIndexPaint.setColor(mContext.getResources().getColor(
				R.color.color_white));
		mIndexPaint.setAntiAlias(true);
		mIndexPaint.setTextSize(mContext.getResources().getDimension(
				R.dimen.index_bar_view_text_size));
		mIndexPaint.setTypeface(typeface);
	}

	@Override
	protected void onDraw(Canvas canvas) {
        if (mListSections != null && mListSections.size() > 0) 
        {
            // Example: a height of 520, a margin of 10 and a font top of -20 give (520 - 20 - 20)
            // / 24 = 20 pixels for each of 24 sections.
            float sectionHeight = (getMeasuredHeight() - 2 * mIndexbarMargin - Math
                    .abs(mIndexPaint.getFontMetrics().top))
                    / mListSections.size();
            for (int i = 0; i < mListSections.size(); i++) 
            {
                // x position for character in center of view
                float paddingLeft = (getMeasuredWidth() - mIndexPaint
                        .measureText(getSectionText(mListSections.get(i))
                                .textTitle)) / 2;
                // Each baseline sits one font-top height below the start of its slice, so the
                // first letter (baseline y=20 in the example) is not clipped at the top.
                canvas.drawText(getSectionText(mListSections.get(i)).textTitle,
                        paddingLeft, i * sectionHeight
                                + Math.abs(mIndexPaint.getFontMetrics().top),
                        mIndexPaint);
            }
        }
        super.onDraw(canvas);

	}

	Context mContext;
	Paint mIndexPaint;
	public ArrayList<Integer> mListSections;
	ArrayList<RowContent> mListItems;
	float msideIndexY;
	Typeface typeface;

	/**
	 * Returns the row at the given list position. Callers pass entries of mListSections, which are
	 * header positions.
	 */
	public RowContent getSectionText(int sec_position) {
		return mListItems.get(sec_position);
	}

	/**
	 * Horizontally only the left edge is checked, so any x at or past the view's left counts as
	 * inside.
	 */
	private boolean contains(float x, float y) {
		// Determine if the point is in index bar region, which includes the
		// right margin of the bar
		return (x >= this.getLeft() && y >= this.getTop() && y <= this.getTop()
				+ this.getMeasuredHeight());
	}

	private void filterListItem(float indexY) {

		msideIndexY = indexY;
		// Slice index from the touch y, with the section height onDraw spaces the letters by, so
		// the letter under the finger is the one picked.
		mCurrentSectionPosition = (int) ((msideIndexY - getTop()) / ((getMeasuredHeight() - 2 * mIndexbarMargin - Math
				.abs(mIndexPaint.getFontMetrics().top)) / mListSections.size()));
		// Example: with 20-pixel slices and getTop() at 0, a touch at y=65 gives (int) 3.25 = 3,
		// the fourth section. A touch past the last slice gives an index outside the range and is
		// ignored.
		if (mCurrentSectionPosition >= 0
				&& mCurrentSectionPosition < mListSections.size()) {
			int position = -1;
			
			position = mListSections.get(mCurrentSectionPosition);
	
			String preview_text=null;
			
			// The header position must also be a valid row index before its title is sent,
			// together with the touch y, as the preview text.
			if (position > -1 && position < mListItems.size()) {
				preview_text = mListItems.get(position).textTitle;
	
				mIndexBarFilter.filterList(msideIndexY, position, preview_text);
			}
			
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Returning true claims the gesture, so the later MOVE and UP events reach this view.
			// A DOWN outside the bar clears the selection and returns false.
			if (contains(event.getX(), event.getY())) {
				mIsIndexing = true;
				filterListItem(event.getY());

				return true;
			} else {
				mCurrentSectionPosition = -1;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mIsIndexing) {
				// doing the indexing
				// if moving is inside bar

				if (contains(event.getX(), event.getY())) {
					filterListItem(event.getY());
					return true;
				} else {
					mCurrentSectionPosition = -1;
				}
			}
			break;
		case MotionEvent.ACTION_UP:

			// Lifting the finger ends indexing and clears the selection. The UP event itself is
			// not consumed.
			if (mIsIndexing) {
				// doing the indexing
				mIsIndexing = false;
				mCurrentSectionPosition = -1;
			}

			break;
		}
		return false;
	}
}
