package com.example.listviewfilter;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView that draws a pinned section header, an index bar and a preview text over its rows.
 * None of the three is a child: the list measures, lays out and draws them itself. Touches on the
 * bar go to IndexBarView, which reports the picked section back through filterList.
 */
public class PinnedHeaderListView extends ListView implements IIndexBarFilter {
	private IPinnedHeader mAdapter;

	private View mHeaderView;
	private boolean mHeaderVisibility = false;
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;

	private IndexBarView mIndexBarView;
	private boolean mIndexBarVisibility = true;

	// root of the preview layout, a TextView
	private View mPreviewTextView;
	private boolean mPreviewVisibility = false;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View headerView) {
		mHeaderView = headerView;
		// the header replaces the top fading edge
		if (mHeaderView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	public void setIndexBarView(IndexBarView indexBarView) {
		mIndexBarView = indexBarView;
		requestLayout();
	}

	public void setPreviewView(View previewTextView) {
		mPreviewTextView = previewTextView;
		requestLayout();
	}

	public void showIndexBarView() {
		mIndexBarVisibility = true;
		invalidate();
	}

	public void hideIndexBarView() {
		mIndexBarVisibility = false;
		invalidate();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// The cast throws for an adapter without IPinnedHeader. A null adapter passes, and
		// configureHeaderView then returns at once.
		mAdapter = (IPinnedHeader) adapter;
	}

	/**
	 * Shows, hides or pushes up the header for the given first visible row. Pushed up, the header's
	 * bottom follows the bottom of the first row, the last one of its section.
	 */
	public void configureHeaderView(int position) {
		if (mHeaderView == null || mAdapter == null) {
			return;
		}

		switch (mAdapter.getPinnedHeaderState(position)) {
		case IPinnedHeader.PINNED_HEADER_GONE:
			mHeaderVisibility = false;
			break;
		case IPinnedHeader.PINNED_HEADER_VISIBLE:
			mAdapter.configurePinnedHeader(mHeaderView, position);
			// The header is laid out again only when it has moved away from the top, such as after
			// being pushed up.
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			}
			mHeaderVisibility = true;
			break;
		case IPinnedHeader.PINNED_HEADER_PUSHED_UP:
			View firstView = getChildAt(0);
			// With no rows laid out yet, the header keeps its previous visibility.
			if (firstView != null) {
				int bottom = firstView.getBottom();
				// Example: a header 40 px high and a first row ending at 25 gives y = -15, so 15
				// px of the header sit above the list. A row bottom of 40 or more keeps y at 0.
				int y = bottom < mHeaderViewHeight ? bottom - mHeaderViewHeight : 0;
				mAdapter.configurePinnedHeader(mHeaderView, position);
				if (mHeaderView.getTop() != y) {
					mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
				}
				mHeaderVisibility = true;
			}
			break;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (mHeaderView != null) {
			// The width and height are kept for the layout calls in configureHeaderView, which
			// always place the header at the left edge.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}

		// the bar takes its layout width and the list's height less its margin above and below
		if (mIndexBarView != null) {
			// The margin is cut to whole pixels, the same way in onLayout, so the measured and
			// placed heights agree.
			int margin = (int) mIndexBarView.mIndexbarMargin;
			mIndexBarView.measure(
					getChildMeasureSpec(widthMeasureSpec, 0, mIndexBarView.getLayoutParams().width),
					MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredHeight() - 2 * margin), MeasureSpec.EXACTLY));
		}

		if (mPreviewTextView != null) {
			measureChild(mPreviewTextView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		if (mHeaderView != null) {
			// The header goes back to the top first; configureHeaderView then moves it up if the
			// first row pushes it.
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			configureHeaderView(getFirstVisiblePosition());
		}

		// right side, inside the margin
		if (mIndexBarView != null) {
			int margin = (int) mIndexBarView.mIndexbarMargin;
			int right = getMeasuredWidth() - margin;
			mIndexBarView.layout(right - mIndexBarView.getMeasuredWidth(), margin, right,
					margin + mIndexBarView.getMeasuredHeight());
		}

		// centred
		if (mPreviewTextView != null) {
			// Example: a list 480 wide and a preview 120 wide gives left = 180.
			int left = (getMeasuredWidth() - mPreviewTextView.getMeasuredWidth()) / 2;
			int top = (getMeasuredHeight() - mPreviewTextView.getMeasuredHeight()) / 2;
			mPreviewTextView.layout(left, top, left + mPreviewTextView.getMeasuredWidth(),
					top + mPreviewTextView.getMeasuredHeight());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		if (mHeaderView != null && mHeaderVisibility) {
			// These are drawn after the rows so they sit over them. The preview comes last and
			// covers the bar and the header where they overlap.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
		if (mIndexBarView != null && mIndexBarVisibility) {
			drawChild(canvas, mIndexBarView, getDrawingTime());
		}
		if (mPreviewTextView != null && mPreviewVisibility) {
			drawChild(canvas, mPreviewTextView, getDrawingTime());
		}
	}

	/**
	 * While a gesture indexes on the bar, the list neither scrolls nor clicks; lifting the finger
	 * hides the preview.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mIndexBarView != null && mIndexBarVisibility) {
			// This is read before the bar handles the event, so the event that ends indexing is
			// still consumed here and never reaches the list as a click.
			boolean wasIndexing = mIndexBarView.isIndexing();
			if (mIndexBarView.onTouchEvent(ev) || wasIndexing) {
				if (!mIndexBarView.isIndexing()) {
					mPreviewVisibility = false;
					invalidate();
				}
				return true;
			}
		}
		// With the bar hidden, touches go to the list even over the bar's area.
		return super.onTouchEvent(ev);
	}

	/**
	 * Called by IndexBarView for the section under the finger: that section's row goes to the top
	 * and its text shows in the preview.
	 */
	public void filterList(float indexBarY, int position, String previewText) {
		if (mPreviewTextView != null) {
			((TextView) mPreviewTextView).setText(previewText);
			mPreviewVisibility = true;
		}
		// The list jumps to the row even when there is no preview view.
		setSelection(position);
		// the preview is measured and laid out again for its new text
		requestLayout();
		invalidate();
	}
}
