/*
 * Shows the picture folders of one poste as an alphabetically sectioned, searchable list with a
 * pinned header and an index bar, and opens a gallery of a folder's pictures when its row is
 * tapped. onCreate, or onNewIntent, reads the poste id, folders and title color from the intent or
 * the saved state. displayPictures then builds one row per folder of the matching poste in the
 * app's data and hands the rows to the Populate task. Populate sorts the rows, inserts letter
 * section rows and installs the adapter back on the UI thread. The search box's watcher drives the
 * adapter's filter, and ListFilter, returned by getFilter, keeps rows whose title starts with the
 * text and reruns Populate on them.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ch.elrevio.sentierdubenou.common.Picture;
import ch.elrevio.sentierdubenou.common.PictureFolder;
import ch.elrevio.sentierdubenou.common.PosteItem;
import ch.elrevio.sentierdubenou.logic.LogicConstants;
import ch.elrevio.sentierdubenou.logic.LogicHelper;
import ch.elrevio.sentierdubenou.logic.NavigationItem;
import ch.elrevio.sentierdubenou.logic.SentierDuBenouApp;

import com.example.listviewfilter.IImageAssigner;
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

public class PicturesList extends Activity implements IImageAssigner, IMainActivity {
	public static final String TAG = "PicturesList";
	
	/**
	 * These keys are used both for the intent extras read in onCreate and onNewIntent and for the
	 * saved instance state.
	 */
	public static final String PARAMETER_POSTE_ID = "posteId";
	public static final String PARAMETER_IMAGES_FOLDERS = "imageFolders";
	public static final String PARAMETER_TITLE_COLOR = "titleColor";

	/**
	 * Stays -1 until it is set from the extras or the saved state; posteItem matches poste ids
	 * against it.
	 */
	private long posteId = -1;
	
	/**
	 * ARGB color used for the title bar, the index bar background and the adapter.
	 */
	private int titleColor;

	private PinnedHeaderAdapter mAdaptor;
	/**
	 * Positions in mListItems of the section rows, handed to both the adapter and the index bar.
	 */
	private ArrayList<Integer> mListSectionPos;
	private ProgressBar mLoadingView;
	private TextView mEmptyView;
	private EditText mSearchView;
	/**
	 * Folder rows without section rows; this is the unfiltered source that ListFilter searches.
	 */
	private ArrayList<RowContent> mItems;
	/**
	 * Displayed rows with section rows interleaved; each Populate run replaces this list with its
	 * own.
	 */
	private ArrayList<RowContent> mListItems;
	private PinnedHeaderListView mListView;
	private List<PictureFolder> imageFolders;
	/**
	 * Search text restored from the saved state and reapplied at the end of displayPictures.
	 */
	private String constraint;
	private ListFilter mFilter = new ListFilter();
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt(PARAMETER_TITLE_COLOR, titleColor);
		Gson gson = LogicHelper.gsonSingleton();
		savedInstanceState.putString(PARAMETER_IMAGES_FOLDERS, gson.toJson(imageFolders));
		if (mListItems != null && mListItems.size() > 0) {
			savedInstanceState.putString("mListItems", gson.toJson(mListItems));
		}
		if (mListSectionPos != null && mListSectionPos.size() > 0) {
			savedInstanceState.putIntegerArrayList("mListSectionPos", mListSectionPos);
		}
		// Only a non-empty search is stored, so a restore otherwise reads null and displayPictures
		// skips reapplying it.
		String constraint = mSearchView.getText().toString();
		if (constraint != null && constraint.length() > 0) {
			savedInstanceState.putString("constraint", constraint);
		}
		savedInstanceState.putLong(PARAMETER_POSTE_ID, posteId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without the app's data content there is no poste to look up, so the screen opens home
		// instead of building its views.
		SentierDuBenouApp app = App();
		if (app != null && app.dataContent != null) {
			// The window feature has to be requested before setContentView below.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
	
			Gson gson = LogicHelper.gsonSingleton();
			Type type = new TypeToken<ArrayList<PictureFolder>>() {
			}.getType();
	
			// The saved state is read first, so intent extras read just after override the
			// folders, poste id and color whenever extras exist.
			if (savedInstanceState != null) {
				imageFolders = gson.fromJson(savedInstanceState.getString(PARAMETER_IMAGES_FOLDERS), type);
				titleColor = savedInstanceState.getInt(PARAMETER_TITLE_COLOR);
				posteId = savedInstanceState.getLong(PARAMETER_POSTE_ID);
				Type listTypeRowContent = new TypeToken<ArrayList<RowContent>>() {
				}.getType();
				mListItems = gson.fromJson(savedInstanceState.getString("mListItems"), listTypeRowContent);
				mListSectionPos = savedInstanceState.getIntegerArrayList("mListSectionPos");
				constraint = savedInstanceState.getString("constraint");
			}
	
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				String imageFolder = extras.getString(PARAMETER_IMAGES_FOLDERS);
				imageFolders = gson.fromJson(imageFolder, type);
				posteId = extras.getLong(PARAMETER_POSTE_ID);
				titleColor = extras.getInt(PARAMETER_TITLE_COLOR);
			}
	
			setContentView(R.layout.pictures_list);
	
			View rootView = findViewById(android.R.id.content);
			UiUtilities.overrideFonts(this, rootView);
			UiUtilities.refreshNavigationTabs(getResources(), rootView, NavigationItem.POSTES);
			
			mSearchView = (EditText) findViewById(R.id.searchView);
			mLoadingView = (ProgressBar) findViewById(R.id.loading_view);
			mListView = (PinnedHeaderListView) findViewById(R.id.listView);
			mEmptyView = (TextView) findViewById(R.id.empty_view);
	
			// These fresh lists replace any lists restored above; the displayed lists are rebuilt
			// by Populate from mItems.
			mItems = new ArrayList<RowContent>();
			mListSectionPos = new ArrayList<Integer>();
			mListItems = new ArrayList<RowContent>();
			
			View returnView = findViewById(R.id.returnIcon);
			returnView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
	
			});
	
			View buttonTabHome = findViewById(R.id.homeTab);
			buttonTabHome.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UiUtilities.openHome(PicturesList.this);
				}
			});
	
			View buttonTabMap = findViewById(R.id.posteTab);
			buttonTabMap.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UiUtilities.openMap(PicturesList.this);
				}
			});
	
			View buttonTabInfo = findViewById(R.id.infoTab);
			buttonTabInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UiUtilities.openInfo(PicturesList.this);
				}
			});
	
			View buttonTabScan = findViewById(R.id.scanTab);
			buttonTabScan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UiUtilities.openScan(PicturesList.this);
				}
			});
	
			/**
			 * Setting listener for list items
			 */
			
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The position indexes mListItems, which includes section rows; those have
					// isItem false, so tapping a letter header does nothing.
					RowContent row = mListItems.get(position);
					if (row.isItem) {
						// The poste is looked up again from the app data by posteId, not taken
						// from imageFolders.
						PosteItem poste = posteItem();
						Intent intent = new Intent(PicturesList.this, PicturesGalleryNavigation.class);
						
						// collect the pictures of the selected folder
						List<Picture> pictures = new ArrayList<Picture>();
						for (PictureFolder pictureFolder : poste.pictureFolders) {
							// Pictures of every folder whose id equals the row id are gathered, so
							// duplicate folder ids would merge their pictures.
							if (pictureFolder.id == row.id) {
								pictures.addAll(pictureFolder.pictures);
							}
						}
						
						Gson gson = LogicHelper.gsonSingleton();
						String folders = gson.toJson(pictures);
						
						intent.putExtra(PicturesGalleryNavigation.PARAMETER_IMAGES, folders);
						intent.putExtra(PicturesGalleryNavigation.PARAMETER_POSTE_ID, poste.id);
						// The gallery's title color is built from the poste's r, g and b with the
						// fixed title transparency, not copied from titleColor.
						intent.putExtra(PicturesGalleryNavigation.PARAMETER_TITLE_COLOR, Color.argb(UiUtilities.TRANSPARENCY_TITLE, poste.r, poste.g, poste.b));
						UiUtilities.startActivityWithAnimation(PicturesList.this, intent);
					}
				}
			});
			
			displayPictures();
		} else {
			UiUtilities.openHome(this);
		}
	}
	
	/**
	 * Linear scan over all postes. A later duplicate id overrides an earlier one, and it returns
	 * null when no poste has posteId, which displayPictures would then dereference.
	 */
	private PosteItem posteItem() {
		PosteItem poste = null;
		for(PosteItem item : App().dataContent.data) {
			if (item.id == posteId) {
				poste = item;
			}
		}
		return poste;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// The watcher is added here, after onCreate, so the restored text set in displayPictures
		// does not start a filter pass. Without content onCreate went home and built no views.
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
			Gson gson = LogicHelper.gsonSingleton();
			Type type = new TypeToken<ArrayList<PictureFolder>>() {
			}.getType();
			String images = extras.getString(PARAMETER_IMAGES_FOLDERS);
			imageFolders = gson.fromJson(images, type);
			titleColor = extras.getInt(PARAMETER_TITLE_COLOR);
		}
		
		displayPictures();
	}
	
	/**
	 * Rebuilds the folder rows for the current poste and starts a Populate run. It is called from
	 * onCreate and again from onNewIntent.
	 */
	private void displayPictures() {
		// set poste title text
		TextView titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText(posteItem().title);

		View titleView = findViewById(R.id.title);
		titleView.setBackgroundColor(titleColor);
		// The old adapter is detached before mItems is cleared, so the list never shows rows while
		// their source is being rebuilt.
		if (mAdaptor != null) {
			mListView.setAdapter(null);
			mAdaptor = null;
		}
		mItems.clear();

		for (PictureFolder pictureFolder : posteItem().pictureFolders) {
			RowContent item = new RowContent();
			item.id = pictureFolder.id;
			item.isItem = true;
			// internalText supplies the letter that Populate uses to pick each row's section.
			item.internalText = UiUtilities.safeFirstLetterForIndex(pictureFolder.name);
			item.textTitle = pictureFolder.name;
			// Only the first picture gives the row its image; a folder without pictures leaves
			// imagePath unset.
			if (pictureFolder.pictures.size() > 0) {
				item.imagePath = LogicHelper.fileFullPathForOfflineMedia(this, LogicConstants.LOCAL_STORE_DATA_FOLDER_PICTURE, pictureFolder.pictures.get(0).pictureName).toURI().getPath();
			}
			mItems.add(item);
		}

		// Populate runs asynchronously and sorts mItems in place. A restored search below starts a
		// second Populate on the filter's result, and that run replaces the lists set by this one.
		new Populate().execute(mItems);
		// The search box does not filter yet at this point, so a restored search sets the index
		// bar and runs the filter here.
		if (constraint != null && constraint.length() > 0) {
			mSearchView.setText(constraint);
			setIndexBarViewVisibility(constraint);
			mFilter.filter(constraint);
		}
	}
	
	/**
	 * At this point mListItems is filled with data Need to initialise
	 * mAdaptor with new elements
	 */
	private void setListAdaptor() {
		// Section headers use black at the same transparency as titles.
		int sectionTitleColor = Color.argb(UiUtilities.TRANSPARENCY_TITLE, 0, 0, 0);

		/**
		 * Create pinned header view
		 */
		View mPinnedHeaderView = LayoutInflater.from(this).inflate(R.layout.section_row_view, mListView, false);
		mPinnedHeaderView.findViewById(R.id.row_title).setBackgroundColor(sectionTitleColor);
		UiUtilities.overrideFonts(this, mPinnedHeaderView);

		/**
		 * This is how you set Pinned Header View in List view
		 */
		mListView.setPinnedHeaderView(mPinnedHeaderView);

		/**
		 * Create Index bar view
		 */
		IndexBarView mIndexBarView = (IndexBarView) LayoutInflater.from(this).inflate(R.layout.index_bar_view, mListView, false);
		// The index bar reads the same lists as the adapter, so both must be the lists most
		// recently set by Populate.
		mIndexBarView.setData(
						mListView, 
						mListItems, 
						mListSectionPos,
						UiUtilities.getTypeface(this, (TextView) mPinnedHeaderView.findViewById(R.id.row_title)));
		mListView.setIndexBarView(mIndexBarView);
		UiUtilities.overrideFonts(this, mIndexBarView);

		/**
		 * Creating preview View
		 */
		View mPreviewTextView = LayoutInflater.from(this).inflate(R.layout.preview_view, mListView, false);
		mListView.setPreviewView(mPreviewTextView);
		UiUtilities.overrideFonts(this, mPreviewTextView);

		/**
		 * Setting adapter
		 */
		mAdaptor = new PinnedHeaderAdapter(
				this, 
				mListItems,
				mListSectionPos, 
				sectionTitleColor,
				titleColor,
				UiUtilities.getTypeface(this, (TextView) mPinnedHeaderView.findViewById(R.id.row_title)),
				R.layout.row_view_picture_text);
		mListView.setAdapter(mAdaptor);

		/**
		 * Set scroll listener to adapter
		 */
		mListView.setOnScrollListener(mAdaptor);
		
		// mutate gives this background its own drawable state, so recoloring it does not change
		// other views that share the same resource.
		GradientDrawable sd = (GradientDrawable) mIndexBarView.getBackground().mutate();
		sd.setColor(titleColor);
		sd.invalidateSelf();
	}
	

	/**
	 * Turns a list of folder rows into the displayed list of letter sections and rows, and shows
	 * the loading, content or empty view around the work.
	 */
	private class Populate extends AsyncTask<ArrayList<RowContent>, Void, Void> {
		// The task's own lists, shadowing the screen's: they are filled off the UI thread and
		// handed to the screen in onPostExecute, so the shown adapter and index bar keep reading
		// lists that no longer change.
		private ArrayList<RowContent> mListItems = new ArrayList<RowContent>();
		private ArrayList<Integer> mListSectionPos = new ArrayList<Integer>();

		private void showLoading(View contentView, View loadingView, View emptyView) {
			contentView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}

		private void showContent(View contentView, View loadingView, View emptyView) {
			contentView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
		}

		private void showEmptyText(View contentView, View loadingView, View emptyView) {
			contentView.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPreExecute() {
			// Before the background work, the list and the empty text are hidden and the progress
			// bar is shown.
			showLoading(mListView, mLoadingView, mEmptyView);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(ArrayList<RowContent>... params) {
			// The task's lists start empty, so a run with an empty input leaves no rows and the
			// empty text is shown.
			ArrayList<RowContent> mItems = params[0];
			// Example with sorted titles Bois and Chalet: B sorts after the head #, so empty
			// sections # and A are added first. Then B gets its own section followed by its row,
			// and C likewise. Finally D through Z are appended as empty sections, so all 27
			// letters appear.
			if (mItems.size() > 0) {

				// The input list is sorted in place by RowContent's own ordering.
				Collections.sort(mItems);

				String prev_section = "";

				List<String> allSections = new ArrayList<String>();
				for (char c : new String("#ABCDEFGHIJKLMNOPQRSTUVWXYZ")
						.toCharArray()) {
					allSections.add("" + c);
				}
				/**
				 * Create all sections as item and keep its location in user
				 * list using mListSectionPos list
				 */
				for (int i = 0; i < mItems.size(); i++) {
					RowContent current_item = mItems.get(i);
					String current_section = current_item.internalText
							.substring(0, 1).toUpperCase(Locale.getDefault());
					// String comparison against the next unused letter adds an empty section for
					// every letter skipped. A first letter that sorts after Z, such as an accented
					// capital, uses up every remaining letter before getting its own section.
					if (current_section.compareTo(allSections.get(0)) > 0) {
						while (current_section.compareTo(allSections.get(0)) > 0) {
							RowContent sectionRowContent = new RowContent();
							sectionRowContent.internalText = allSections.get(0);
							sectionRowContent.textTitle = allSections.get(0);
							sectionRowContent.isItem = false;
							mListItems.add(sectionRowContent);
							mListSectionPos.add(mListItems
									.indexOf(sectionRowContent));
							prev_section = allSections.get(0);
							allSections.remove(0);
						}

					}
					// A new section row is added only when the letter changes, so rows that share
					// a letter all go under one header.
					if (!prev_section.equals(current_section)) {
						RowContent sectionRowContent = new RowContent();
						sectionRowContent.internalText = current_section;
						sectionRowContent.textTitle = current_section;
						sectionRowContent.isItem = false;
						mListItems.add(sectionRowContent);
						mListItems.add(current_item);
						// This records where the section row just added sits in mListItems.
						mListSectionPos
								.add(mListItems.indexOf(sectionRowContent));
						prev_section = current_section;
						// A letter that was already emitted as a section is removed from the
						// pending list, so the tail loop below does not add it twice.
						if (allSections.size() > 0
								&& allSections.get(0).equals(current_section))
							allSections.remove(0);
					} else {
						mListItems.add(current_item);
					}

				}
				// Letters after the last row's letter are appended as empty sections without
				// internalText.
				while (allSections.size() > 0) {
					RowContent sectionRowContent = new RowContent();
					sectionRowContent.textTitle = allSections.get(0);
					sectionRowContent.isItem = false;
					mListItems.add(sectionRowContent);
					mListSectionPos.add(mListItems.indexOf(sectionRowContent));
					allSections.remove(0);
				}
			}
			return null;
		}

		/**
		 * After populating the data, create new adaptor and update the screen
		 */
		@Override
		protected void onPostExecute(Void result) {
			// A cancelled run leaves the screen's lists and views untouched.
			if (!isCancelled()) {
				// The finished lists are swapped in on the UI thread, replacing the previous run's
				// lists.
				PicturesList.this.mListItems = mListItems;
				PicturesList.this.mListSectionPos = mListSectionPos;
				// An empty result, either from no folders or from a search without matches, shows
				// the empty text instead of the list.
				if (mListItems.size() > 0) {
					setListAdaptor();
					showContent(mListView, mLoadingView, mEmptyView);
				} else {
					showEmptyText(mListView, mLoadingView, mEmptyView);
				}
			}

			super.onPostExecute(result);
		}

	}

	@Override
	public Filter getFilter() {
		return mFilter;
	}

	/**
	 * Filter list as per search box
	 */
	public class ListFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Create a FilterResults object
			FilterResults results = new FilterResults();
			// If the constraint (search string/pattern) is null
			// or its length is 0, i.e., its empty then
			// we just set the `values` property to the
			// original items list which contains all of them
			if (constraint != null && constraint.toString().length() > 0) {

				ArrayList<RowContent> filt = new ArrayList<RowContent>();
				ArrayList<RowContent> items;
				// The lock is the filter object itself.
				synchronized (this) {
					items = mItems;
					for (int i = 0, l = items.size(); i < l; i++) {
						RowContent m = items.get(i);

						if (m.textTitle.toLowerCase(Locale.getDefault())
								.startsWith(
										constraint.toString().toLowerCase(
												Locale.getDefault())))
							filt.add(m);
					}
					results.count = filt.size();
					results.values = filt;
				}
			} else {
				synchronized (this) {
					results.count = mItems.size();
					// An empty search returns mItems itself rather than a copy, so the next
					// Populate sorts and sections the full folder list.
					results.values = mItems;
				}
			}

			return results;
		}

		/**
		 * Notify about filtered list to ui
		 * 
		 * @param constraint
		 *            text
		 * @param results
		 *            filtered result
		 */
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {

			// publishResults runs on the UI thread, so it can touch the index bar and start a new
			// Populate task from here.
			ArrayList<RowContent> filtered = (ArrayList<RowContent>) results.values;

			// The index bar is hidden while a search is active and shown again when the search box
			// is empty.
			setIndexBarViewVisibility(constraint.toString());
			new Populate().execute(filtered);

		}
	}

	/**
	 * Text watcher to search entered data with list items string
	 */
	private TextWatcher filterTextWatcher = new TextWatcher() {

		// Edits are ignored until the first Populate run with rows has created the adapter.
		public void afterTextChanged(Editable s) {
			String text = s.toString();
			if (mAdaptor != null) {
				if (text != null)
					mAdaptor.getFilter().filter(text);
			}

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};

	@Override
	public void setImageUri(ImageView imageView, String imagePath) {
		// Loads the image at imagePath into imageView through UiUtilities.
		UiUtilities.displayPicture(this, imageView, imagePath);
	}

	/**
	 * A non-empty text hides the index bar, and a null or empty text shows it.
	 */
	private void setIndexBarViewVisibility(String charSequenceString) {
		if (charSequenceString != null && charSequenceString.length() > 0) {
			mListView.hideIndexBarView();
		} else {
			mListView.showIndexBarView();
		}
	}

	public SentierDuBenouApp App()
	{
		// The application object is cast, so it has to be a SentierDuBenouApp.
		return (SentierDuBenouApp)getApplication();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The pause animation runs after the framework's own pause handling.
		UiUtilities.pauseWithAnimation(this);
	}
}
