/*
 * Feeds a list whose rows mix section headers and items, and tells the pinned-header list what its
 * floating header should show. mListItems holds every row in display order, and mListSectionPos
 * holds the positions of its header rows. Each row's view type, its enabled state and the
 * pinned-header decisions all come from membership in that position list. A row's section is found
 * by matching the upper-cased first letter of its internalText to a header's title. The context
 * passed in must implement IImageAssigner for row images and IMainActivity for filtering, since
 * both are reached by casting it.
 */
package com.example.listviewfilter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class PinnedHeaderAdapter extends BaseAdapter implements
		OnScrollListener, IPinnedHeader, Filterable {

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SECTION = 1;
	/**
	 * Two view types, so the list only hands back recycled views that were built for the same kind
	 * of row.
	 */
	private static final int TYPE_MAX_COUNT = TYPE_SECTION + 1;

	private ArrayList<RowContent> mListItems;
	private ArrayList<Integer> mListSectionPos;
	private LayoutInflater li;
	private Context mContext;
	private int nextSectionPostion = 0;
	/**
	 * -1 for sectionColor and rowColor means the layout's own background is left in place.
	 */
	private int sectionColor = -1;
	private int rowColor = -1;
	/**
	 * -1 selects the default row_view layout for item rows.
	 */
	private int rowResource = -1;
	private Typeface typeface;

	public PinnedHeaderAdapter(Context context,
			ArrayList<RowContent> listItems,
			ArrayList<Integer> listSectionPos, int sectionBackgroundColor,
			int rowBackgroundColor, Typeface typeface, int rowResource) {
		mContext = context;
		mListItems = listItems;
		mListSectionPos = listSectionPos;
		this.rowResource = rowResource;
		li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.sectionColor = sectionBackgroundColor;
		this.rowColor = rowBackgroundColor;
		this.typeface = typeface;
	}

	public int getCount() {
		return mListItems.size();
	}

	public boolean areAllItemsEnabled() {
		return false;
	}

	public boolean isEnabled(int position) {
		// Header rows are disabled, so they cannot be tapped or selected.
		return !mListSectionPos.contains(position);
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		return mListSectionPos.contains(position) ? TYPE_SECTION : TYPE_ITEM;
	}

	public Object getItem(int position) {
		return mListItems.get(position);
	}

	public long getItemId(int position) {
		return mListItems.get(position).hashCode();
	}

	public static class ViewHolder {
		public TextView definitionView;
		public ImageView imageView;
		public TextView textView;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// A new view is inflated for its type and has its children looked up once. Any of the
		// three children may be missing from a given layout, which is why the later code checks
		// them for null.
		if (convertView == null) {
			holder = new ViewHolder();
			int type = getItemViewType(position);
			switch (type) {
			case TYPE_ITEM:
				if (rowResource == -1) {
					convertView = li.inflate(R.layout.row_view, null);
				} else {
					convertView = li.inflate(rowResource, null);
				}
				break;
			// A section_height dimension of zero swaps in the null_item layout for header rows.
			case TYPE_SECTION:

				// si je veux n'aucun affichage utiliser null_item.xml sinon
				// section_row_view.xml
				if (mContext.getResources().getDimension(R.dimen.section_height) == 0.0f)
					convertView = li.inflate(R.layout.null_item, null);
				else
					convertView = li.inflate(R.layout.section_row_view, null);
				break;
			}

			holder.textView = (TextView) convertView
					.findViewById(R.id.row_title);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.row_image);
			holder.definitionView = (TextView) convertView
					.findViewById(R.id.row_description);

			convertView.setTag(holder);
			// background of rows
			switch (type) {
			case TYPE_ITEM:
				if (rowColor != -1) {
					holder.textView.setBackgroundColor(rowColor);
					holder.textView.setTypeface(typeface);
					if (holder.definitionView != null) {
						holder.definitionView.setBackgroundColor(rowColor);
						holder.definitionView.setTypeface(typeface);
					}
					if (holder.imageView != null) {
						holder.imageView.setBackgroundColor(rowColor);
					}
				}
				break;
			case TYPE_SECTION:
				// row title
				if (holder.textView != null) {
					if (sectionColor != -1) {
						holder.textView.setBackgroundColor(sectionColor);
						holder.textView.setTypeface(typeface);

					}
					if (holder.imageView != null && holder.imageView != null) {
						holder.imageView.setBackgroundColor(sectionColor);

					}
				}
				break;
			}
		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		
			// Text and image are set on every call, including for recycled views, so null or empty
			// fields clear whatever the previous row left behind.
			RowContent rowContent = mListItems.get(position);

			if (holder.textView != null) {
				if(rowContent.textTitle != null)
					holder.textView.setText(rowContent.textTitle);
				else
					holder.textView.setText("");
			}
			// Image loading is handed to the context through IImageAssigner, and a missing path
			// clears the image.
			if (holder.imageView != null) {
				if (rowContent.imagePath != null
						&& rowContent.imagePath.length() > 0) {
					((IImageAssigner) mContext).setImageUri(holder.imageView,
							rowContent.imagePath);
				} else {
					holder.imageView.setImageBitmap(null);
				}
			}
			if (holder.definitionView != null) {
				if(rowContent.definitionText != null)
					holder.definitionView.setText(rowContent.definitionText);
				else
					holder.definitionView.setText("");
			}
		
		return convertView;
	}

	private int currentSectionPosition = 0;

	/**
	 * Returns gone for an empty list, a negative position or a header row at the top. Returns
	 * pushed up when the top row is the last one before the next header, and visible otherwise.
	 * Example: with headers at [0, 5, 9] and top row 4, the current section is 0 and the next is
	 * 5, and 4 == 5 - 1, so the header is pushed up.
	 */
	public int getPinnedHeaderState(int position) {
		if (getCount() == 0) {
			return PINNED_HEADER_GONE;
		}

		if (position < 0) {
			return PINNED_HEADER_GONE;
		}

		int section = mListSectionPos.indexOf(position);
		if (section != -1) {
			return PINNED_HEADER_GONE;
		}

		// The header should get pushed up if the top item shown
		// is the last item in a section for a particular letter.
		currentSectionPosition = getCurrentSectionPosition(position);
		nextSectionPostion = getNextSectionPosition(currentSectionPosition);

		if (nextSectionPostion != -1
				&& position == nextSectionPostion - 1) {
			return PINNED_HEADER_PUSHED_UP;
		}

		return PINNED_HEADER_VISIBLE;
	}

	public int getCurrentSectionPosition(int position) {
		// Needs a non-empty internalText. Example: "apple" becomes "A" and is matched against the
		// header titles; the method returns -1 when no header has that title.
		String list_char = mListItems.get(position).internalText.substring(0, 1)
				.toUpperCase(Locale.ENGLISH);

		for (int sectionPosition : mListSectionPos) {
			if (list_char.equals(mListItems.get(sectionPosition).textTitle))
				return sectionPosition;
		}
		return -1;
	}

	public int getNextSectionPosition(int curr_sectionPosition) {
		int pos;
		// For the last header it returns that header's own position. Rows of the last section lie
		// after it, so the header is never pushed up there.
		pos = mListSectionPos.indexOf(curr_sectionPosition);
		if (pos + 1 < mListSectionPos.size())
			return mListSectionPos.get(pos + 1);
		else
			return mListSectionPos.get(pos);
	}

	/**
	 * Sets the floating header's row_title to the title of the top row's section, or to empty text
	 * when no section matches.
	 */
	public void configurePinnedHeader(View pheaderView, int position) {
		TextView header = (TextView) pheaderView.findViewById(R.id.row_title);

		currentSectionPosition = getCurrentSectionPosition(position);

		if (currentSectionPosition > -1 && currentSectionPosition < mListItems.size())
			header.setText(mListItems.get(currentSectionPosition).textTitle);
		else
			header.setText("");

	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Each scroll passes the first visible row to the list, so it can reposition its pinned
	 * header.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	@Override
	public Filter getFilter() {
		// Filtering is handed to the context, which must implement IMainActivity.
		return ((IMainActivity) mContext).getFilter();
	}

}
