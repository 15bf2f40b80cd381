/*
 * Shows the pictures of one poste as a swipeable strip of cropped, non-zoomable pages under a
 * title bar, with tab buttons for home, map, info and scan. It needs the application's loaded
 * dataContent; without it the screen opens home instead of building its layout. The picture list,
 * tint and poste id arrive as intent extras or from the saved bundle. posteItem looks the poste up
 * by id in dataContent to supply the title text and, on a tap, the colour. Tapping a page opens
 * PicturesGallery with the same list, starting at the tapped position.
 */
package ch.elrevio.sentierdubenou.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import ch.elrevio.sentierdubenou.common.Picture;
import ch.elrevio.sentierdubenou.common.PosteItem;
import ch.elrevio.sentierdubenou.logic.LogicHelper;
import ch.elrevio.sentierdubenou.logic.SentierDuBenouApp;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PicturesGalleryNavigation extends Activity {

	/**
	 * False makes every page centre-cropped and fixed in place instead of zoomable.
	 */
	private final Boolean ZOOMABLE = false;

	public static final String PARAMETER_TITLE_COLOR = "titleColor";
	public static final String PARAMETER_IMAGES = "images";
	/**
	 * Keys shared by the extras and the saved bundle; the poste id is stored as a long.
	 */
	public static final String PARAMETER_POSTE_ID = "posteId";
	
	private List<Picture> images;
	/**
	 * Identifies the PosteItem whose title and colour components this screen uses; the item is
	 * looked up again on each use rather than held.
	 */
	private long posteId;

	private int titleColor;
	
	/**
	 * Set by displayPictures; onNewIntent detaches the pager from it before a new list is shown.
	 */
	private SamplePagerAdapter adapter = null;

	/**
	 * Saves the list as JSON, with the tint and poste id, so the screen can be rebuilt; the
	 * current page is not saved.
	 */
	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		state.putInt(PARAMETER_TITLE_COLOR, this.titleColor);
		state.putLong(PARAMETER_POSTE_ID, this.posteId);
		Gson gson = LogicHelper.gsonSingleton();
		state.putString(PARAMETER_IMAGES, gson.toJson(this.images));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SentierDuBenouApp app = App();
		// Checked before any layout work: without loaded data the poste cannot be found, so the
		// user is sent home and no content view is set.
		if(app != null && app.dataContent != null) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
	
			Gson gson = LogicHelper.gsonSingleton();
			Type listType = new TypeToken<ArrayList<Picture>>() {
			}.getType();
			// The bundle is read first and the intent extras afterwards, overwriting it when
			// present; a missing poste id or colour reads as 0.
			if (savedInstanceState != null) {
				this.images = gson.fromJson(savedInstanceState.getString(PARAMETER_IMAGES), listType);
				this.titleColor = savedInstanceState.getInt(PARAMETER_TITLE_COLOR);
				this.posteId = savedInstanceState.getLong(PARAMETER_POSTE_ID);
			}
			
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				String imagesJson = extras.getString(PARAMETER_IMAGES);
				this.images = gson.fromJson(imagesJson, listType);
				this.titleColor = extras.getInt(PARAMETER_TITLE_COLOR);
				this.posteId = extras.getLong(PARAMETER_POSTE_ID);
			}
	
			setContentView(R.layout.pictures_gallery_navigation);
			UiUtilities.overrideFonts(this, this.findViewById(android.R.id.content));
			this.findViewById(R.id.returnIcon).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							PicturesGalleryNavigation.this.onBackPressed();
						}
					});
			// Each of the four tabs hands navigation to a UiUtilities helper.
			this.findViewById(R.id.homeTab).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							UiUtilities.openHome(PicturesGalleryNavigation.this);
						}
					});
			this.findViewById(R.id.posteTab).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							UiUtilities.openMap(PicturesGalleryNavigation.this);
						}
					});
			this.findViewById(R.id.infoTab).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							UiUtilities.openInfo(PicturesGalleryNavigation.this);
						}
					});
			this.findViewById(R.id.scanTab).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							UiUtilities.openScan(PicturesGalleryNavigation.this);
						}
					});
			this.findViewById(R.id.previousPicture).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							ViewPager photosPager = (ViewPager)PicturesGalleryNavigation.this.findViewById(R.id.viewPager);
							int currentIndex = photosPager.getCurrentItem();
							if(currentIndex > 0) {
								photosPager.setCurrentItem(currentIndex - 1);
							}
						}
					});
			this.findViewById(R.id.nextPicture).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							ViewPager photosPager = (ViewPager)PicturesGalleryNavigation.this.findViewById(R.id.viewPager);
							int currentIndex = photosPager.getCurrentItem();
							// Movement stops at the last index, size minus one;
							// displayPictureElements also hides this arrow there.
							if(currentIndex < PicturesGalleryNavigation.this.images.size() - 1) {
								photosPager.setCurrentItem(currentIndex + 1);
							}
						}
					});
			
			((ViewPager)findViewById(R.id.viewPager)).setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
	
				@Override
				public void onPageSelected(int position) {
					// The adapter holds this same list, so position indexes it directly.
					Picture selectedImage = PicturesGalleryNavigation.this.images.get(position);
					PicturesGalleryNavigation.this.displayPictureElements(selectedImage);
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
	
			this.displayPictures();
		} else {
			UiUtilities.openHome(this);
		}
	}
	
	/**
	 * Same rule as the full-screen gallery: an arrow shows only when the index of the first equal
	 * entry has a neighbour that way, so with one picture both arrows are hidden.
	 */
	private void displayPictureElements(Picture selectedImage) {
		((TextView)this.findViewById(R.id.titlePicture)).setText(selectedImage.title);
		((TextView)this.findViewById(R.id.legendPicture)).setText(selectedImage.legend);
		if(this.images.indexOf(selectedImage) > 0) {
			this.findViewById(R.id.previousPicture).setVisibility(View.VISIBLE);
		} else {
			this.findViewById(R.id.previousPicture).setVisibility(View.GONE);
		}
		if(this.images.indexOf(selectedImage) < this.images.size() - 1) {
			this.findViewById(R.id.nextPicture).setVisibility(View.VISIBLE);
		} else {
			this.findViewById(R.id.nextPicture).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Pictures, colour and poste come from the new intent, which is kept for a later recreation.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// Detaches and drops the old adapter so its pages are removed before the list changes.
		ViewPager photosPager = (HackyViewPager)findViewById(R.id.viewPager);
		if(this.adapter != null) {
			photosPager.setAdapter(null);
			this.adapter = null;
		}
		
		// Without extras, the previous list, colour and poste are shown again.
		Bundle extras = intent.getExtras();
		if (extras != null) {
			Gson gson = LogicHelper.gsonSingleton();
			Type listType = new TypeToken<ArrayList<Picture>>() {
			}.getType();
			String imagesJson = extras.getString(PARAMETER_IMAGES);
			this.images = gson.fromJson(imagesJson, listType);
			this.titleColor = extras.getInt(PARAMETER_TITLE_COLOR);
			this.posteId = extras.getLong(PARAMETER_POSTE_ID);
		}
		this.displayPictures();
	}

	/**
	 * Always starts the overlay on the first picture, since this screen takes no start position;
	 * the title text comes from posteItem, which returns null when no entry matches posteId.
	 */
	private void displayPictures() {
		ViewPager photosPager = (HackyViewPager)findViewById(R.id.viewPager);
		this.findViewById(R.id.title).setBackgroundColor(this.titleColor);
		((TextView)this.findViewById(R.id.titleText)).setText(posteItem().title);
		this.findViewById(R.id.titlePictureSection).setBackgroundColor(this.titleColor);
		this.findViewById(R.id.legendPictureSection).setBackgroundColor(this.titleColor);
		this.findViewById(R.id.previousPicture).setBackgroundColor(this.titleColor);
		this.findViewById(R.id.nextPicture).setBackgroundColor(this.titleColor);

		this.adapter = new SamplePagerAdapter(this.images);
		photosPager.setAdapter(adapter);
		if(this.images.size() > 0) {
			this.displayPictureElements(this.images.get(0));
		}
	}

	/**
	 * Scans the whole of dataContent.data with no early exit, so if several items share the id the
	 * last one wins; null when none matches.
	 */
	private PosteItem posteItem() {
		PosteItem foundItem = null;
		for (PosteItem item: this.App().dataContent.data) {
			if (item.id == this.posteId) {
				foundItem = item;
			}
		}
		return foundItem;
	}

	/**
	 * Casts the application object, which this activity expects to be a SentierDuBenouApp.
	 */
	public SentierDuBenouApp App() {
		return ((SentierDuBenouApp) this.getApplication());
	}

	@Override
	protected void onPause() {
		super.onPause();
		UiUtilities.pauseWithAnimation(this);
	}

	public class SamplePagerAdapter extends PagerAdapter {

		private List<Picture> images;

		public SamplePagerAdapter(List<Picture> images) {
			this.images = images;
		}

		@Override
		public int getCount() {
			return this.images.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			// Walks to the entry at position; a position beyond the list leaves the view without a
			// picture.
			int imageIndex = 0;
			for(Picture image : this.images) {
				if(imageIndex == position) {
					UiUtilities.displayPicture(PicturesGalleryNavigation.this, photoView,
							image);
					break;
				}
				imageIndex++;
			}
			// With ZOOMABLE false the picture is centre-cropped to fill the page and
			// setFixPosition holds it in place; the other branch sets a zoom range of 1x to 10x
			// with 5x as the medium step.
			if(!ZOOMABLE) {
				photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				photoView.setFixPosition(true);
			} else {
				photoView.setMaximumScale(10f);
				photoView.setMediumScale(5f);
				photoView.setMinimumScale(1f);
			}

			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			
			// The position is stored on the view so the tap listener can read it back from the
			// view it receives.
			photoView.setTag(Integer.valueOf(position));
			// Tapping a picture opens the full-screen gallery at that position
			photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				@Override
				public void onPhotoTap(View view, float x, float y) {
					PosteItem posteItem = PicturesGalleryNavigation.this.posteItem();
					Intent intent = new Intent(PicturesGalleryNavigation.this, PicturesGallery.class);
					
					Gson gson = LogicHelper.gsonSingleton();
					// The whole list is passed, not just the tapped picture, so the full-screen
					// gallery can page through all of them.
					String imagesJson = gson.toJson(SamplePagerAdapter.this.images);
					
					intent.putExtra(PicturesGallery.PARAMETER_IMAGES, imagesJson);
					// The tint is rebuilt from the poste's red, green and blue with alpha
					// UiUtilities.TRANSPARENCY_TITLE rather than taken from titleColor.
					intent.putExtra(PicturesGallery.PARAMETER_TITLE_COLOR, Color.argb(UiUtilities.TRANSPARENCY_TITLE, posteItem.r, posteItem.g, posteItem.b));
					// The Integer tag becomes the gallery's start position; for the third page it
					// is 2, so PicturesGallery opens on images.get(2).
					intent.putExtra(PicturesGallery.PARAMETER_CURRENT_IMAGE, (Integer)view.getTag());
					UiUtilities.startActivityWithAnimation(PicturesGalleryNavigation.this, intent);
				}
			});

			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/**
		 * Each page view is its own key object, so identity comparison matches a page to its view.
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
