/*
 * Shows a list of pictures full screen in a ViewPager, one zoomable PhotoView per page, with a
 * title and legend overlay, previous and next arrows, and a tint colour. The list, tint and
 * starting page arrive as intent extras, with the list as Gson JSON. On recreation the list and
 * tint come back from the saved bundle, but intent extras read afterwards replace them.
 * displayPictures builds a SamplePagerAdapter over the same list object that the page listener and
 * the arrow handlers index, and displayPictureElements refreshes the overlay text and arrow
 * visibility for the selected picture.
 */
package ch.elrevio.sentierdubenou.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import ch.elrevio.sentierdubenou.common.Picture;
import ch.elrevio.sentierdubenou.logic.LogicHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PicturesGallery extends Activity {

	/**
	 * Keys for the extras and the saved bundle; PicturesGalleryNavigation fills the same three
	 * when it opens this screen.
	 */
	public static final String PARAMETER_CURRENT_IMAGE = "currentImage";
	public static final String PARAMETER_IMAGES = "images";
	public static final String PARAMETER_TITLE_COLOR = "titleColor";
	
	/**
	 * Passed to every PhotoView the adapter creates, so each page accepts zoom gestures.
	 */
	private final Boolean ZOOMABLE = true;

	/**
	 * Shared by reference with the adapter, so a pager position and an index into this list name
	 * the same picture.
	 */
	private List<Picture> images;

	private int titleColor;
	/**
	 * Null until displayPictures runs; onNewIntent checks it to know whether a pager adapter must
	 * be detached first.
	 */
	private SamplePagerAdapter adapter = null;

	/**
	 * Only the list and tint are saved, not the position, so after recreation the position is
	 * taken again from the intent extras, which getIntent still returns.
	 */
	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		state.putInt(PARAMETER_TITLE_COLOR, this.titleColor);
		Gson gson = LogicHelper.gsonSingleton();
		state.putString(PARAMETER_IMAGES, gson.toJson(this.images));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// -1 means no position was requested: the pager stays where it is and the overlay
		// describes the first picture.
		int currentImagePosition = -1;
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Gson gson = LogicHelper.gsonSingleton();
		Type listType = new TypeToken<ArrayList<Picture>>() {
		}.getType();
		// The bundle is read first and the intent extras afterwards, so when the intent carries
		// extras they overwrite these values.
		if (savedInstanceState != null) {
			this.images = gson.fromJson(savedInstanceState.getString(PARAMETER_IMAGES), listType);
			this.titleColor = savedInstanceState.getInt(PARAMETER_TITLE_COLOR);
		}

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String imagesJson = extras.getString(PARAMETER_IMAGES);
			this.images = gson.fromJson(imagesJson, listType);
			this.titleColor = extras.getInt(PARAMETER_TITLE_COLOR);
			// A missing position keeps -1; a missing colour reads as 0.
			currentImagePosition = extras.getInt(PARAMETER_CURRENT_IMAGE, currentImagePosition);
		}

		setContentView(R.layout.pictures_gallery);
		UiUtilities.overrideFonts(this, this
				.findViewById(android.R.id.content));
		this.findViewById(R.id.returnIcon).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						PicturesGallery.this.onBackPressed();
					}
				});
		this.findViewById(R.id.previousPicture).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						ViewPager photosPager = (ViewPager)PicturesGallery.this.findViewById(R.id.viewPager);
						int currentIndex = photosPager.getCurrentItem();
						// The first picture has no previous step; displayPictureElements also
						// hides this arrow there.
						if(currentIndex > 0) {
							photosPager.setCurrentItem(currentIndex - 1);
						}
					}
				});
		this.findViewById(R.id.nextPicture).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						ViewPager photosPager = (ViewPager)PicturesGallery.this.findViewById(R.id.viewPager);
						int currentIndex = photosPager.getCurrentItem();
						// With 3 pictures the last index is 2, so a click while on index 2 does
						// nothing.
						if(currentIndex < PicturesGallery.this.images.size() - 1) {
							photosPager.setCurrentItem(currentIndex + 1);
						}
					}
				});
		
		((ViewPager)findViewById(R.id.viewPager)).setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// position is the new page index. It matches the adapter because both hold the same
				// list.
				Picture selectedImage = PicturesGallery.this.images.get(position);
				PicturesGallery.this.displayPictureElements(selectedImage);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		this.displayPictures(currentImagePosition);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// kept, so a recreation reads this intent and not the one that started the screen
		setIntent(intent);
		// The old adapter is detached and dropped so the pages of the previous list are removed
		// before a new adapter is built.
		ViewPager photosPager = (HackyViewPager)findViewById(R.id.viewPager);
		if(this.adapter != null) {
			photosPager.setAdapter(null);
			this.adapter = null;
		}
		
		// If the intent has no extras, the previous list and colour stay and are shown again with
		// the first picture's overlay.
		int currentImagePosition = -1;
		Bundle extras = intent.getExtras();
		if (extras != null) {
			Gson gson = LogicHelper.gsonSingleton();
			Type listType = new TypeToken<ArrayList<Picture>>() {
			}.getType();
			String imagesJson = extras.getString(PARAMETER_IMAGES);
			this.images = gson.fromJson(imagesJson, listType);
			this.titleColor = extras.getInt(PARAMETER_TITLE_COLOR);
			currentImagePosition = extras.getInt(PARAMETER_CURRENT_IMAGE, currentImagePosition);
		}
		this.displayPictures(currentImagePosition);
	}
	
	/**
	 * An arrow shows only when a neighbour exists in that direction, using the index of the first
	 * entry equal to selectedImage; with three pictures, index 1 shows both arrows, index 0 hides
	 * previous and index 2 hides next.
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
	 * Tints the title bar, the legend section and both arrows, then builds a fresh adapter over
	 * images.
	 */
	private void displayPictures(int currentImagePosition) {
		ViewPager photosPager = (HackyViewPager)findViewById(R.id.viewPager);
		this.findViewById(R.id.title).setBackgroundColor(this.titleColor);
		this.findViewById(R.id.legendPictureSection).setBackgroundColor(this.titleColor);
		this.findViewById(R.id.previousPicture).setBackgroundColor(this.titleColor);
		this.findViewById(R.id.nextPicture).setBackgroundColor(this.titleColor);

		this.adapter = new SamplePagerAdapter(this.images);
		photosPager.setAdapter(adapter);
		if(currentImagePosition > -1) {
			photosPager.setCurrentItem(currentImagePosition);
		}
		if(this.images.size() > 0) {
			// For currentImagePosition 2 the pager jumps to the third page and the overlay shows
			// images.get(2); for -1 it shows images.get(0).
			this.displayPictureElements(this.images.get(currentImagePosition <= -1 ? 0 : currentImagePosition));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		UiUtilities.pauseWithAnimation(this);
	}

	/**
	 * Builds one page per picture on demand and removes it when the pager discards it; the page
	 * view itself is the key object, which is why isViewFromObject compares by identity.
	 */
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
			
			photoView.setZoomable(ZOOMABLE);
			photoView.setMaximumScale(10f);
			photoView.setMediumScale(5f);
			photoView.setMinimumScale(1f);
			// Walks the list to the entry at position and loads it into the view; a position
			// outside the list leaves the view without a picture.
			int imageIndex = 0;
			for(Picture image : this.images) {
				if(imageIndex == position) {
					UiUtilities.displayPicture(PicturesGallery.this, photoView,
							image);
					break;
				}
				imageIndex++;
			}
			// Tapping the picture toggles the title and legend overlays
			photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				@Override
				public void onPhotoTap(View view, float x, float y) {
					View legendPictureSection = PicturesGallery.this.findViewById(R.id.legendPictureSection);
					View title = PicturesGallery.this.findViewById(R.id.title);
					if(title.getVisibility() == View.VISIBLE) {
						title.setVisibility(View.GONE);
						legendPictureSection.setVisibility(View.GONE);
					} else {
						title.setVisibility(View.VISIBLE);
						legendPictureSection.setVisibility(View.VISIBLE);
					}
				}
			});

			// The view is added to the container before being returned, as PagerAdapter requires
			// of instantiateItem.
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
