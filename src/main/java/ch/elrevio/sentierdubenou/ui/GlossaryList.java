/*
 * Lists one poste's glossary alphabetically, with section headers, a pinned header, an index bar
 * and a search box. displayGlossary turns the poste's glossary entries into rows. The Populate
 * task then sorts them and inserts headers off the UI thread, before swapping the finished lists
 * in and building the adapter. Search text goes to the adapter's filter; the screen's own
 * ListFilter, returned by getFilter, does a prefix match and sends its matches back through
 * Populate, with the index bar hidden while text is present. The poste id and search text survive
 * recreation through saved state.
 */
package ch.elrevio.sentierdubenou.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ProgressBar;
import android.widget.TextView;

import ch.elrevio.sentierdubenou.common.Glossary;
import ch.elrevio.sentierdubenou.common.PosteItem;
import ch.elrevio.sentierdubenou.logic.LogicHelper;
import ch.elrevio.sentierdubenou.logic.NavigationItem;
import ch.elrevio.sentierdubenou.logic.SentierDuBenouApp;

import com.example.listviewfilter.IMainActivity;
import com.example.listviewfilter.IndexBarView;
import com.example.listviewfilter.PinnedHeaderAdapter;
import com.example.listviewfilter.PinnedHeaderListView;
import com.example.listviewfilter.RowContent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class GlossaryList extends Activity implements IMainActivity {
	public static final String PARAMETER_POSTE_ID = "posteId";
	public static final String TAG = "GlossaryList";

	/**
	 * Holds -1 until set from saved state or the intent; it picks the poste from the loaded data.
	 */
	private long posteId = -1;

	/**
	 * Search text restored from saved state; displayGlossary applies it again.
	 */
	private String constraint;

	private EditText mSearchView;
	private ProgressBar mLoadingView;
	private TextView mEmptyView;
	private PinnedHeaderAdapter mAdaptor;

	private PinnedHeaderListView mListView;
	/**
	 * mItems holds only entry rows and is the source for filtering. mListItems and mListSectionPos
	 * are the rows shown, with headers, and the header positions; each Populate run replaces them
	 * whole.
	 */
	private ArrayList<RowContent> mItems;
	private ArrayList<RowContent> mListItems;
	private ArrayList<Integer> mListSectionPos;
	private ListFilter mFilter = new ListFilter();

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		Gson gson = LogicHelper.gsonSingleton();

		// Each value is saved only when non-empty, so the restore code gets null for any key never
		// written.
		if (mListItems != null && mListItems.size() > 0) {
			savedInstanceState.putString("mListItems", gson.toJson(mListItems));
		}
		if (mListSectionPos != null && mListSectionPos.size() > 0) {
			savedInstanceState.putIntegerArrayList("mListSectionPos", mListSectionPos);
		}
		String searchText = mSearchView.getText().toString();
		if (searchText != null && searchText.length() > 0) {
			savedInstanceState.putString("constraint", searchText);
		}
		savedInstanceState.putLong(PARAMETER_POSTE_ID, posteId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SentierDuBenouApp app = App();
		if (app != null && app.dataContent != null) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			Gson gson = LogicHelper.gsonSingleton();

			if (savedInstanceState != null) {
				posteId = savedInstanceState.getLong(PARAMETER_POSTE_ID);

				Type listTypeRowContent = new TypeToken<ArrayList<RowContent>>() {
				}.getType();
				mListItems = gson.fromJson(savedInstanceState.getString("mListItems"), listTypeRowContent);
				mListSectionPos = savedInstanceState.getIntegerArrayList("mListSectionPos");
				constraint = savedInstanceState.getString("constraint");
			}

			// Read after the saved state, so the intent's id replaces the saved one.
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				posteId = extras.getLong(PARAMETER_POSTE_ID);
			}

			setContentView(R.layout.glossary_list);
			UiUtilities.overrideFonts(this, findViewById(android.R.id.content));
			UiUtilities.refreshNavigationTabs(this.getResources(), findViewById(android.R.id.content), NavigationItem.POSTES);

			mSearchView = (EditText) findViewById(R.id.searchView);
			mLoadingView = (ProgressBar) findViewById(R.id.loading_view);
			mListView = (PinnedHeaderListView) findViewById(R.id.listView);
			mEmptyView = (TextView) findViewById(R.id.empty_view);

			// Fresh lists for this instance. displayGlossary fills mItems, and Populate replaces
			// the other two.
			mItems = new ArrayList<RowContent>();
			mListSectionPos = new ArrayList<Integer>();
			mListItems = new ArrayList<RowContent>();

			findViewById(R.id.returnIcon).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GlossaryList.this.onBackPressed();
				}
			});
			findViewById(R.id.homeTab).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UiUtilities.openHome(GlossaryList.this);
				}
			});
			findViewById(R.id.posteTab).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UiUtilities.openMap(GlossaryList.this);
				}
			});
			findViewById(R.id.infoTab).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UiUtilities.openInfo(GlossaryList.this);
				}
			});
			findViewById(R.id.scanTab).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UiUtilities.openScan(GlossaryList.this);
				}
			});

			displayGlossary();
		} else {
			UiUtilities.openHome(this);
		}
	}

	private PosteItem posteItem() {
		PosteItem posteItem = null;
		// Scans every poste; the last id match wins, and null is returned when none matches.
		for (PosteItem item : App().dataContent.data) {
			if (item.id == posteId) {
				posteItem = item;
			}
		}
		return posteItem;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// mSearchView is null when onCreate went home for lack of data and never built the views.
		if (mSearchView != null)
			mSearchView.addTextChangedListener(filterTextWatcher);
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// kept, so a recreation reads this intent and not the one that started the screen
		setIntent(intent);

		Bundle extras = intent.getExtras();
		if (extras != null) {
			posteId = extras.getLong(PARAMETER_POSTE_ID);
		}

		displayGlossary();
	}

	/**
	 * Rebuilds the rows from the current posteId. The old adapter is detached first, so nothing
	 * stale is shown while the new lists are built.
	 */
	private void displayGlossary() {
		PosteItem posteItem = posteItem();

		TextView titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText(posteItem().title);
		findViewById(R.id.title).setBackgroundColor(Color.argb(UiUtilities.TRANSPARENCY_TITLE, posteItem.r, posteItem.g, posteItem.b));

		if (mAdaptor != null) {
			mListView.setAdapter(null);
			mAdaptor = null;
		}
		mItems.clear();
		// Each entry becomes an item row; internalText keeps the index letter that Populate uses
		// to pick the row's section.
		for (Glossary glossary : posteItem().glossary) {
			RowContent content = new RowContent();
			content.id = glossary.id;
			content.isItem = true;
			content.internalText = UiUtilities.safeFirstLetterForIndex(glossary.title);
			content.textTitle = glossary.title;
			content.definitionText = glossary.description;
			mItems.add(content);
		}
		// Runs off the UI thread; the views show the loading state until onPostExecute.
		new Populate().execute(mItems);

		// Restoring the search text disables the index bar and runs the filter here: the watcher
		// is not attached yet, and would find no adapter.
		if (constraint != null && constraint.length() > 0) {
			mSearchView.setText(constraint);
			setIndexBarViewVisibility(constraint);
			mFilter.filter(constraint);
		}
	}

	/**
	 * Builds the views for the lists that Populate has just swapped in. It must run after that
	 * swap, because the index bar and the adapter read mListItems and mListSectionPos. Section
	 * headers are translucent black, and titles take the poste colour.
	 */
	private void setListAdaptor() {

		PosteItem posteItem = posteItem();
		int sectionColor = Color.argb(UiUtilities.TRANSPARENCY_TITLE, 0, 0, 0);
		int titleColor = Color.argb(UiUtilities.TRANSPARENCY_TITLE, posteItem.r, posteItem.g, posteItem.b);

		View mPinnedHeaderView = LayoutInflater.from(this).inflate(R.layout.section_row_view, mListView, false);
		mPinnedHeaderView.findViewById(R.id.row_title).setBackgroundColor(sectionColor);
		UiUtilities.overrideFonts(this, mPinnedHeaderView);
		mListView.setPinnedHeaderView(mPinnedHeaderView);

		IndexBarView mIndexBarView = (IndexBarView) LayoutInflater.from(this).inflate(R.layout.index_bar_view, mListView, false);
		mIndexBarView.setData(mListView, mListItems, mListSectionPos,
				UiUtilities.getTypeface(this, (TextView) mPinnedHeaderView.findViewById(R.id.row_title)));
		mListView.setIndexBarView(mIndexBarView);
		UiUtilities.overrideFonts(this, mIndexBarView);

		View mPreviewTextView = LayoutInflater.from(this).inflate(R.layout.preview_view, mListView, false);
		mListView.setPreviewView(mPreviewTextView);
		UiUtilities.overrideFonts(this, mPreviewTextView);

		mAdaptor = new PinnedHeaderAdapter(this, mListItems, mListSectionPos, sectionColor, titleColor,
				UiUtilities.getTypeface(this, (TextView) mPinnedHeaderView.findViewById(R.id.row_title)),
				R.layout.row_view_title_description);
		mListView.setAdapter(mAdaptor);
		// The adapter also serves as the scroll listener.
		mListView.setOnScrollListener(mAdaptor);

		// mutate() gives this drawable its own state, so tinting it does not change other views
		// that load the same background resource.
		GradientDrawable sd = (GradientDrawable) mIndexBarView.getBackground().mutate();
		sd.setColor(titleColor);
		// refresh background
		sd.invalidateSelf();
	}

	@SuppressWarnings("unchecked")
	private class Populate extends AsyncTask<ArrayList<RowContent>, Void, Void> {
		// The task's own lists, shadowing the screen's: they are filled off the UI thread and
		// handed to the screen in onPostExecute, so the shown adapter and index bar keep reading
		// lists that no longer change.
		private ArrayList<RowContent> mListItems = new ArrayList<RowContent>();
		private ArrayList<Integer> mListSectionPos = new ArrayList<Integer>();

		private void showLoading(View content_view, View mLoadingView, View mEmptyView) {
			content_view.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.VISIBLE);
			mEmptyView.setVisibility(View.GONE);
		}

		private void showContent(View content_view, View mLoadingView, View mEmptyView) {
			content_view.setVisibility(View.VISIBLE);
			mLoadingView.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.GONE);
		}

		private void showEmptyText(View content_view, View mLoadingView, View mEmptyView) {
			content_view.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPreExecute() {
			showLoading(mListView, mLoadingView, mEmptyView);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(ArrayList<RowContent>... params) {
			// Writes this task's lists only; each run, such as one per keystroke, has its own.
			ArrayList<RowContent> mItems = params[0];
			// An empty input leaves both lists empty, so onPostExecute shows the empty text
			// instead of building an adapter.
			if (mItems.size() > 0) {
				RowContent current_item;
				RowContent sectionRowContent;
				String current_section;
				String prev_section = "";

				// Sorts the given list in place with RowContent's own ordering; on the first run
				// this is the screen's mItems.
				Collections.sort(mItems);

				List<String> allSections = new ArrayList<String>();
				// The sections not yet emitted, in order; each one is removed once its header is
				// out.
				for (char c : new String("#ABCDEFGHIJKLMNOPQRSTUVWXYZ").toCharArray()) {
					allSections.add("" + c);
				}

				for (int i = 0; i < mItems.size(); i++) {
					current_item = mItems.get(i);
					current_section = UiUtilities.indexableChar(current_item.internalText);

					// Emits headers for sections with no entries that come before the current one.
					// Example with entries Aigle and Cerf whose index characters are A and C:
					// before Aigle, '#' is emitted and dropped; before Cerf, B is emitted and
					// dropped. The result starts #, A, Aigle, B, C, Cerf.
					if (current_section.compareTo(allSections.get(0)) > 0) {
						while (current_section.compareTo(allSections.get(0)) > 0) {
							sectionRowContent = new RowContent();
							sectionRowContent.textTitle = allSections.get(0);
							sectionRowContent.isItem = false;
							mListItems.add(sectionRowContent);
							mListSectionPos.add(mListItems.indexOf(sectionRowContent));

							prev_section = allSections.get(0);
							allSections.remove(0);
						}
					}

					// A new section starts, so its header goes in before the item. Headers made
					// here carry internalText as well as the title, while the gap headers above
					// and below carry only the title. The section is taken off allSections only
					// when it is the next one expected.
					if (!prev_section.equals(current_section)) {
						sectionRowContent = new RowContent();
						sectionRowContent.internalText = current_section;
						sectionRowContent.textTitle = current_section;
						sectionRowContent.isItem = false;
						mListItems.add(sectionRowContent);
						mListItems.add(current_item);
						mListSectionPos.add(mListItems.indexOf(sectionRowContent));
						prev_section = current_section;

						if (allSections.size() > 0 && allSections.get(0).equals(current_section)) {
							allSections.remove(0);
						}
					} else {
						mListItems.add(current_item);
					}
				}
				// Sections after the last entry still get headers, so for non-empty input the list
				// has a header for each of the 27 sections.
				while (allSections.size() > 0) {
					sectionRowContent = new RowContent();
					sectionRowContent.textTitle = allSections.get(0);
					sectionRowContent.isItem = false;
					mListItems.add(sectionRowContent);
					mListSectionPos.add(mListItems.indexOf(sectionRowContent));

					allSections.remove(0);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A cancelled run leaves the screen untouched. The swap comes before setListAdaptor
			// because that method reads the screen's fields.
			if (!isCancelled()) {
				GlossaryList.this.mListItems = mListItems;
				GlossaryList.this.mListSectionPos = mListSectionPos;
				if (mListItems.size() <= 0) {
					showEmptyText(mListView, mLoadingView, mEmptyView);
				} else {
					setListAdaptor();
					showContent(mListView, mLoadingView, mEmptyView);
				}
			}
			super.onPostExecute(result);
		}
	}

	private void setIndexBarViewVisibility(String constraint) {
		if (constraint != null && constraint.length() > 0) {
			mListView.hideIndexBarView();
		} else {
			mListView.showIndexBarView();
		}
	}

	/**
	 * Hands each change to the adapter's filter. Before Populate's first result sets an adapter,
	 * typing filters nothing.
	 */
	private TextWatcher filterTextWatcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {
			String str = s.toString();
			if (mAdaptor != null && str != null) {
				mAdaptor.getFilter().filter(str);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// need to override, but we don't care about these two events
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// need to override, but we don't care about these two events
		}

	};

	@Override
	public Filter getFilter() {
		return mFilter;
	}

	public class ListFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults result = new FilterResults();
			if (constraint != null && constraint.toString().length() > 0) {
				ArrayList<RowContent> filt = new ArrayList<RowContent>();
				ArrayList<RowContent> items;
				synchronized (this) {
					items = mItems;
					for (int i = 0; i < items.size(); i++) {
						RowContent m = items.get(i);
						if (m.textTitle.toLowerCase(Locale.getDefault())
								.startsWith(constraint.toString().toLowerCase(Locale.getDefault()))) {
							filt.add(m);
						}
					}
					result.count = filt.size();
					result.values = filt;
				}
			} else {
				synchronized (this) {
					result.count = mItems.size();
					result.values = mItems;
				}
			}
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Runs on the UI thread. The index bar is hidden while text is present, and the
			// matches are rebuilt with headers by a new Populate run.
			ArrayList<RowContent> filtered = (ArrayList<RowContent>) results.values;
			setIndexBarViewVisibility(constraint.toString());
			new Populate().execute(filtered);
		}
	}

	public SentierDuBenouApp App() {
		return (SentierDuBenouApp) getApplication();
	}

	@Override
	protected void onPause() {
		super.onPause();
		UiUtilities.pauseWithAnimation(this);
	}
}
