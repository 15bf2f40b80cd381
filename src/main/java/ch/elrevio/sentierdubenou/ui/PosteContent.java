/*
 * Shows one poste of the trail: a title bar and five action tiles (pictures, sound, video,
 * glossary, quiz), all tinted with the poste's r, g, b color. Each tile opens a detail activity
 * for that poste or, when the poste has no such content, an alert saying so. The only state is
 * posteId, taken from saved state, the launching intent or a new intent, and each helper looks the
 * poste up again in the application's dataContent.data by that id. The next arrow swaps posteId
 * for the following poste of type POST_TYPE_POST and calls displayElements to repaint the same
 * views in place.
 */
package ch.elrevio.sentierdubenou.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import ch.elrevio.sentierdubenou.common.PosteItem;
import ch.elrevio.sentierdubenou.logic.LogicConstants;
import ch.elrevio.sentierdubenou.logic.LogicHelper;
import ch.elrevio.sentierdubenou.logic.SentierDuBenouApp;

import com.google.gson.Gson;

public class PosteContent extends Activity 
{

	public static final String TAG = "PosteContent"; 
			
	public static final String PARAMETER_POSTE_ID = "posteId";
	
	/**
	 * Id of the shown poste, matched against PosteItem.id; it stays -1 until onCreate or
	 * onNewIntent sets it and is overwritten by the next arrow, so it is the single value every
	 * helper reads.
	 */
	private long posteId = -1;
	
	/**
	 * Saves the current state to the bundle given in parameter
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		// Uses the same PARAMETER_POSTE_ID key that onCreate reads back, so a recreated activity can
		// restore the poste it was showing.
		outState.putLong(PARAMETER_POSTE_ID, this.posteId);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Every view below is filled from dataContent, so when the application holds none, no
		// layout is set and the user is sent home instead.
		SentierDuBenouApp app = App();
		if (app != null && app.dataContent != null)
		{
			// Android requires window features to be requested before setContentView is called.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.poste_content);
			
			// Runs after setContentView so that the content view it is given already holds the
			// inflated layout.
			UiUtilities.overrideFonts(this, findViewById(android.R.id.content));
			
			// Restoring previous state
			if (savedInstanceState != null)
			{
				// The saved id is the poste last shown, which "next" may have changed since the
				// launch, so the intent's extras are read only on a first creation.
				this.posteId = savedInstanceState.getLong(PARAMETER_POSTE_ID);
			}
			
			// Getting the poste ID
			Bundle extras = this.getIntent().getExtras();
			// If the extras lack "posteId", getLong returns 0, not -1.
			if (extras != null && savedInstanceState == null)
				this.posteId = extras.getLong(PARAMETER_POSTE_ID);
			
			// Registering listeners
			findViewById(R.id.homeTab).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					UiUtilities.openHome(PosteContent.this);					
				}
			});
			findViewById(R.id.posteTab).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					UiUtilities.openPosteList(PosteContent.this);
				}
			});
			findViewById(R.id.scanTab).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					UiUtilities.openScan(PosteContent.this);
				}
			});
			findViewById(R.id.infoTab).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					UiUtilities.openInfo(PosteContent.this);
				}
			});
			
			// Unlike the other tiles, the picture tile passes the folders themselves, serialized
			// to JSON by the shared Gson instance, along with a title color built with the same
			// alpha as the title bar.
			findViewById(R.id.pictureAction).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PosteItem posteItem = posteItem();
					// This test matches the one displayElements uses to grey out the tile, so a
					// greyed tile leads to the no_content alert.
					if (posteItem.pictureFolders != null && posteItem.pictureFolders.size() > 0) {
						Intent intent = new Intent(PosteContent.this, PicturesList.class);
					
						Gson gson = LogicHelper.gsonSingleton();
						String pictureFoldersAsString = gson.toJson(posteItem.pictureFolders);
						intent.putExtra(PicturesList.PARAMETER_POSTE_ID, posteItem.id);
						intent.putExtra(PicturesList.PARAMETER_IMAGES_FOLDERS, pictureFoldersAsString);
						intent.putExtra(PicturesList.PARAMETER_TITLE_COLOR, Color.argb(UiUtilities.TRANSPARENCY_TITLE, posteItem.r, posteItem.g, posteItem.b));
						
						UiUtilities.startActivityWithAnimation(PosteContent.this, intent);
					} else {
						// Nothing to display, showing a dialog to notify user
						ViewGroup containerIntern = (ViewGroup)findViewById(android.R.id.content);
						LayoutInflater inflaterIntern = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						UiUtilities.showAlertDialog(inflaterIntern, containerIntern, PosteContent.this, false, "", 
								getString(R.string.no_content), getString(R.string.ok));
					}					
				}
			});
			
			// The quiz, glossary, video and sound tiles pass only the poste id, and each shows the
			// no_content alert when its list is null or empty.
			findViewById(R.id.quizAction).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PosteItem posteItem = posteItem();
					if (posteItem.quiz != null && posteItem.quiz.size() > 0) {
						Intent intent = new Intent(PosteContent.this, QuizList.class);
					
						intent.putExtra(QuizList.PARAMETER_POSTE_ID, posteItem.id);
						
						UiUtilities.startActivityWithAnimation(PosteContent.this, intent);
					} else {
						// Nothing to display, showing a dialog to notify user
						ViewGroup containerIntern = (ViewGroup)findViewById(android.R.id.content);
						LayoutInflater inflaterIntern = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						UiUtilities.showAlertDialog(inflaterIntern, containerIntern, PosteContent.this, false, "", 
								getString(R.string.no_content), getString(R.string.ok));
					}					
				}
			});
			
			findViewById(R.id.glossaryAction).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PosteItem posteItem = posteItem();
					if (posteItem.glossary != null && posteItem.glossary.size() > 0) {
						Intent intent = new Intent(PosteContent.this, GlossaryList.class);
					
						intent.putExtra(GlossaryList.PARAMETER_POSTE_ID, posteItem.id);
						
						UiUtilities.startActivityWithAnimation(PosteContent.this, intent);
					} else {
						// Nothing to display, showing a dialog to notify user
						ViewGroup containerIntern = (ViewGroup)findViewById(android.R.id.content);
						LayoutInflater inflaterIntern = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						UiUtilities.showAlertDialog(inflaterIntern, containerIntern, PosteContent.this, false, "", 
								getString(R.string.no_content), getString(R.string.ok));
					}					
				}
			});
			
			findViewById(R.id.videoAction).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PosteItem posteItem = posteItem();
					if (posteItem.videos != null && posteItem.videos.size() > 0 ) {
						Intent intent = new Intent(PosteContent.this, VideoActivity.class);
					
						intent.putExtra(VideoActivity.PARAMETER_POSTE_ID, posteItem.id);
						
						UiUtilities.startActivityWithAnimation(PosteContent.this, intent);
					} else {
						// Nothing to display, showing a dialog to notify user
						ViewGroup containerIntern = (ViewGroup)findViewById(android.R.id.content);
						LayoutInflater inflaterIntern = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						UiUtilities.showAlertDialog(inflaterIntern, containerIntern, PosteContent.this, false, "", 
								getString(R.string.no_content), getString(R.string.ok));
					}				
				}
			});
			
			findViewById(R.id.soundAction).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PosteItem posteItem = posteItem();
					if (posteItem.sounds != null && posteItem.sounds.size() > 0 ) {
						Intent intent = new Intent(PosteContent.this, SoundActivity.class);
					
						intent.putExtra(SoundActivity.PARAMETER_POSTE_ID, posteItem.id);
						
						UiUtilities.startActivityWithAnimation(PosteContent.this, intent);
					} else {
						// Nothing to display, showing a dialog to notify user
						ViewGroup containerIntern = (ViewGroup)findViewById(android.R.id.content);
						LayoutInflater inflaterIntern = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						UiUtilities.showAlertDialog(inflaterIntern, containerIntern, PosteContent.this, false, "", 
								getString(R.string.no_content), getString(R.string.ok));
					}			
				}
			});
			
			// Back leaves this activity rather than stepping to an earlier poste, because the next
			// arrow changes posteId without starting a new activity.
			findViewById(R.id.previousIcon).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			
			// Moves forward in place: with postes A, B and C shown in that list order, pressing
			// next on B sets posteId to C's id and repaints; on C, nextPosteItem returns null and
			// the last_poste alert appears.
			findViewById(R.id.nextIcon).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PosteItem nextPosteItem = nextPosteItem();
					if (nextPosteItem != null) {
						PosteContent.this.posteId = nextPosteItem.id;
						displayElements();
					} else {
						// Nothing to display, showing a dialog to notify user
						ViewGroup containerIntern = (ViewGroup)findViewById(android.R.id.content);
						LayoutInflater inflaterIntern = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						UiUtilities.showAlertDialog(inflaterIntern, containerIntern, PosteContent.this, false, "", 
								getString(R.string.last_poste), getString(R.string.ok));
					}				
				}
			});	
						
			// Filling fields and buttons
			displayElements();
		} else
		{
			// Failed to load content
			UiUtilities.openHome(this);
		}
		
	}
	
	/**
	 * Runs when an intent is delivered to this existing instance; it replaces posteId and repaints
	 * the views already built by onCreate.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Unlike onCreate, extras here take priority over any poste chosen with the next arrow.
		Bundle extras = intent.getExtras();
		if (extras != null)
			this.posteId = extras.getLong(PARAMETER_POSTE_ID);
		
		displayElements();
	}

	///////////////////////////////////////////////////////////////////////////
	/// Helper
	
	private PosteItem posteItem() {
		// The scan does not break on a match, so if two postes share an id the last one wins; the
		// result is null when none matches.
		PosteItem returnedPosteItem = null;
		
		for(PosteItem poste : App().dataContent.data) {
			if(poste.id == posteId) {
				returnedPosteItem = poste;
			}
		}
		
		return returnedPosteItem;
	}
	
	private PosteItem previousPosteItem() {
		PosteItem returnedPosteItem = null;
		
		for(PosteItem poste : App().dataContent.data) {
			if(poste.id == posteId) {
				break;
			}
			
			if (poste.type == LogicConstants.POST_TYPE_POST) {
				returnedPosteItem = poste;
			}			
		}
		
		return returnedPosteItem;
	}
	
	/**
	 * Returns the first POST_TYPE_POST entry after the current poste in list order, skipping other
	 * types, or null when nothing follows. For data [A post, B other, C post] with A current, the
	 * index is 0, i = 1 skips B, and i = 2 returns C.
	 */
	private PosteItem nextPosteItem() {
		PosteItem returnedPosteItem = null;
		
		// Getting current's poste index
		PosteItem currentPosteItem = null;
		for(PosteItem poste : App().dataContent.data) {
			if (poste.id == posteId) {
				currentPosteItem = poste;
			}
		}
		
		// When this index is -1, the loop below starts at 0, so the first POST_TYPE_POST entry is
		// returned.
		int currentPosteIndex = App().dataContent.data.indexOf(currentPosteItem);
		
		// Search for next poste item with a type POSTE
		// Looping from index of the current poste item until the end of the list
		for (int i = currentPosteIndex + 1; i < App().dataContent.data.size(); i++) {
			if (App().dataContent.data.get(i).type == LogicConstants.POST_TYPE_POST) {
				returnedPosteItem = App().dataContent.data.get(i);
				break;
			}
		}
		
		return returnedPosteItem;
	}
	
	/**
	 * Repaints every view from the poste matching posteId, so it serves first display, onNewIntent
	 * and the next arrow alike; the content flags use the same null-or-empty tests as the click
	 * listeners.
	 */
	private void displayElements() {
		PosteItem posteItem = posteItem();
		
		View title = findViewById(R.id.title);
		title.setBackgroundColor(Color.argb(UiUtilities.TRANSPARENCY_TITLE, posteItem.r, posteItem.g, posteItem.b));
		
		TextView titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText(posteItem.title);
		
		displayOneAction(findViewById(R.id.pictureAction), R.drawable.poste_picture, R.string.action_title_picture, 
				posteItem.pictureFolders != null && posteItem.pictureFolders.size() > 0, posteItem);
		
		displayOneAction(findViewById(R.id.soundAction), R.drawable.poste_sound, R.string.action_title_sound,
				posteItem.sounds != null && posteItem.sounds.size() > 0, posteItem);
		
		displayOneAction(findViewById(R.id.videoAction), R.drawable.poste_video, R.string.action_title_video,
				posteItem.videos != null && posteItem.videos.size() > 0, posteItem);
		
		displayOneAction(findViewById(R.id.glossaryAction), R.drawable.poste_glossary, R.string.action_title_glossary,
				posteItem.glossary != null && posteItem.glossary.size() > 0, posteItem);
		
		displayOneAction(findViewById(R.id.quizAction), R.drawable.poste_quiz, R.string.page_title_quiz,
				posteItem.quiz != null && posteItem.quiz.size() > 0, posteItem);				
		 
		// Visibility is reset first because these views outlive one poste: after moving from a
		// poste without sound to one with sound, the tile would otherwise stay invisible.
		findViewById(R.id.soundAction).setVisibility(View.VISIBLE);
		// Hiding the sound action when the poste has no sound
		if (posteItem.sounds == null || posteItem.sounds.size() == 0)
			findViewById(R.id.soundAction).setVisibility(View.INVISIBLE);
	}
	
	/**
	 * The icon is tinted with the opaque poste color, while the color strip uses
	 * TRANSPARENCY_TITLE alpha. Tiles without content get the disabled strip and text colors
	 * instead, and both branches set both colors so a tile carries nothing over from the previous
	 * poste.
	 */
	private void displayOneAction(View baseView, int iconResource, int textResource, Boolean doesActionHaveContent, PosteItem postItem) {
		ImageView iconImage = (ImageView) baseView.findViewById(R.id.iconImage);
		Drawable drawable = UiUtilities.getDrawableWithColorFilter(getWindowManager().getDefaultDisplay(), getResources(), iconResource, Color.rgb(postItem.r, postItem.g, postItem.b));
		iconImage.setImageDrawable(drawable);
		
		TextView iconText = (TextView) baseView.findViewById(R.id.iconText);
		iconText.setText(getString(textResource));
		
		View iconColor = baseView.findViewById(R.id.iconColor);
		iconColor.setVisibility(View.VISIBLE);
		
		if (doesActionHaveContent) {
			iconColor.setBackgroundColor(Color.argb(UiUtilities.TRANSPARENCY_TITLE, postItem.r, postItem.g, postItem.b));
			
			iconText.setTextColor(getResources().getColor(R.color.inversed_text_color));			
		} else {
			iconColor.setBackgroundColor(getResources().getColor(R.color.disabled_action_color));
			
			iconText.setTextColor(getResources().getColor(R.color.disabled_text_color));
		}		
		
	}
	
	///////////////////////////////////////////////////////////////////////////
	/// NOTE : Lifecycle management
	
	public SentierDuBenouApp App() 
	{ 
		// Each data lookup in this activity goes through this cast, so it relies on the
		// application object being a SentierDuBenouApp.
		return (SentierDuBenouApp) getApplication(); 
	}	
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		
		UiUtilities.pauseWithAnimation(this);
	}
	
}
