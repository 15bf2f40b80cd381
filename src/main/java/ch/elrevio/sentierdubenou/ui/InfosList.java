/*
 * Lists the app's information pages followed by four fixed entries (sponsors, credits, video
 * credits, parameters), and on a tap opens the screen for that entry's kind. onCreate builds the
 * screen only when the application's dataContent is loaded, and otherwise goes home instead.
 * displayInfos fills items from the postes whose type marks them as info pages, then appends the
 * fixed entries, each wrapped in a placeholder PosteItem holding just a title and the info colour.
 * onListItemClick reads the tapped ListItem by position and dispatches on its ElementKind.
 */
package ch.elrevio.sentierdubenou.ui;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ch.elrevio.sentierdubenou.common.PosteItem;
import ch.elrevio.sentierdubenou.logic.LogicConstants;
import ch.elrevio.sentierdubenou.logic.LogicHelper;
import ch.elrevio.sentierdubenou.logic.NavigationItem;
import ch.elrevio.sentierdubenou.logic.SentierDuBenouApp;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class InfosList extends ListActivity {
	public static final String TAG = "InfosList";
	
	/**
	 * Backing list shared with the adapter; info postes come first, then the four fixed entries.
	 */
	private List<ListItem> items = new ArrayList<ListItem>();
	
	/**
	 * Kept so displayInfos can detach it before rebuilding the list.
	 */
	private SampleAdapter adapter;	
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
	    Gson gson = LogicHelper.gsonSingleton();
	    // Serialised under "items"; each entry carries its whole PosteItem, and onCreate reads it
	    // back under that key.
	    savedInstanceState.putString("items", gson.toJson(items));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    SentierDuBenouApp app = App();
	    // dataContent feeds displayInfos; without it no layout is set and the user is sent home.
	    if(app != null && app.dataContent != null) {
			// Must come before setContentView, since window features cannot be requested once
			// content is set.
			requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
			setContentView(R.layout.infos_list);
			
			UiUtilities.overrideFonts(this, findViewById(android.R.id.content));
		    
		    // INFO highlights this screen's tab; accordingly no click listener is attached to
		    // infoTab here.
		    UiUtilities.refreshNavigationTabs(getResources(), findViewById(android.R.id.content), NavigationItem.INFO);

		    // restore state
	        if(savedInstanceState != null) {
	    	    Gson gson = LogicHelper.gsonSingleton();
	    	    // TypeToken supplies the element type Gson needs to rebuild ListItem objects from
	    	    // the JSON.
	    	    Type listType = new TypeToken<ArrayList<ListItem>>(){}.getType();
	    	    items = gson.fromJson(savedInstanceState.getString("items"), listType);
	        }
		    
		    findViewById(R.id.returnIcon).setOnClickListener(new View.OnClickListener() {
				@Override
	            public void onClick(View v) {
	    			onBackPressed();
				}
			});
		    findViewById(R.id.homeTab).setOnClickListener(new View.OnClickListener() {
				@Override
		        public void onClick(View v) {
		            UiUtilities.openHome(InfosList.this);
				}
			});
		    findViewById(R.id.posteTab).setOnClickListener(new View.OnClickListener() {
				@Override
		        public void onClick(View v) {
		            UiUtilities.openPosteList(InfosList.this);
				}
			});
		    findViewById(R.id.scanTab).setOnClickListener(new View.OnClickListener() {
				@Override
		        public void onClick(View v) {
		            UiUtilities.openScan(InfosList.this);
				}
			});
	
	        // Clears and rebuilds items from dataContent, so the rows shown reflect current data,
	        // not the restored list.
	        displayInfos();
	    }
	    else {
		    // Runs in place of the normal setup, so none of the views or listeners above exist on
		    // this path.
		    UiUtilities.openHome(this);
	    }
	}
	
	@Override
    public void onListItemClick(ListView l, View v, int position, long id) {
		// user clicked on table cell
		final ListItem listItem = items.get(position);
		// Only info rows carry a real poste id; the fixed rows' placeholder PosteItems set only a
		// title and colour, so they route by kind instead. Example: with three info postes,
		// position 5 is the video credits row and opens InfosCreditsVideos.
		if(listItem.elementKind == ElementKind.INFO_ITEM) {
			final PosteItem item = listItem.item;
			Intent intent = new Intent(this, GenericHtmlView.class);
			// GenericHtmlView receives the poste id to look up the page content.
			intent.putExtra(GenericHtmlView.PARAMETER_POSTE_ID, item.id); 
			UiUtilities.startActivityWithAnimation(this, intent);
		}
		else if(listItem.elementKind == ElementKind.SPONSOR) {
			Intent intent = new Intent(this, InfosSponsors.class);
    		UiUtilities.startActivityWithAnimation(this, intent);
		}
		else if(listItem.elementKind == ElementKind.CREDITS) {
			Intent intent = new Intent(this, InfosCredits.class);
    		UiUtilities.startActivityWithAnimation(this, intent);
		}
		else if(listItem.elementKind == ElementKind.PARAMETERS) {
			Intent intent = new Intent(this, InfosParameters.class);
    		UiUtilities.startActivityWithAnimation(this, intent);
		}
		else if(listItem.elementKind == ElementKind.CREDITS_VIDEOS) {
			Intent intent = new Intent(this, InfosCreditsVideos.class);
    		UiUtilities.startActivityWithAnimation(this, intent);
		}
	}

	private void displayInfos() {
	    if(this.adapter != null) {
			setListAdapter(null);
			this.adapter = null;
	    }

	    items.clear();
	    // postes of type 4 are info pages
		for(final PosteItem poste : App().dataContent.data) {
			if(poste.type == LogicConstants.POST_TYPE_INFOS) {
				final ListItem item = new ListItem(poste, ElementKind.INFO_ITEM);
				items.add(item);
			}
		}	
		
		// Placeholder PosteItem so the fixed entries fit the same ListItem shape as real postes;
		// only title and colour are set.
		final PosteItem sponsors = new PosteItem();
		sponsors.title = getString(R.string.sponsors);
		sponsors.r = UiUtilities.INFO_COLOR_R; sponsors.g = UiUtilities.INFO_COLOR_G; sponsors.b = UiUtilities.INFO_COLOR_B;
		items.add(new ListItem(sponsors, ElementKind.SPONSOR));
		
		final PosteItem credits = new PosteItem();
		credits.title = getString(R.string.credits);
		credits.r = UiUtilities.INFO_COLOR_R; credits.g = UiUtilities.INFO_COLOR_G; credits.b = UiUtilities.INFO_COLOR_B;
		items.add(new ListItem(credits, ElementKind.CREDITS));
		
		final PosteItem videosCredits = new PosteItem();
		videosCredits.title = getString(R.string.videos_credits);
		videosCredits.r = UiUtilities.INFO_COLOR_R; videosCredits.g = UiUtilities.INFO_COLOR_G; videosCredits.b = UiUtilities.INFO_COLOR_B;
		items.add(new ListItem(videosCredits, ElementKind.CREDITS_VIDEOS));

		final PosteItem parameters = new PosteItem();
		parameters.title = getString(R.string.parameters);
		parameters.r = UiUtilities.INFO_COLOR_R; parameters.g = UiUtilities.INFO_COLOR_G; parameters.b = UiUtilities.INFO_COLOR_B;
		items.add(new ListItem(parameters, ElementKind.PARAMETERS));
		
	    // The adapter wraps items itself, keeping its positions equal to the ones onListItemClick
	    // reads.
	    this.adapter = new SampleAdapter(this, R.layout.infos_list_row, items);
	    setListAdapter(this.adapter);		
	}
	
	public SentierDuBenouApp App() {
		// Cast succeeds only while SentierDuBenouApp is the registered application class.
		return ((SentierDuBenouApp)getApplication());
	}
	
    @Override
    protected void onPause() {
    	super.onPause();
    	// Starts the pause transition once the framework pause is done.
    	UiUtilities.pauseWithAnimation(this);
    }
    
    /**
     * Selects which screen a tap opens; only INFO_ITEM uses the poste's id.
     */
    private enum ElementKind {
    	INFO_ITEM,
    	SPONSOR,
    	CREDITS,
    	PARAMETERS,
    	CREDITS_VIDEOS
    }
    
	private class ListItem {
		public PosteItem item;
		public ElementKind elementKind;
		
		public ListItem(PosteItem item, ElementKind elementKind) {
			this.item = item;
			this.elementKind = elementKind;
		}
	}

    /**
     * Builds infos_list_row views showing each item's title, with a ViewHolder in the tag to avoid
     * repeated view lookups.
     */
    public class SampleAdapter extends ArrayAdapter<ListItem> {
        Context context;
        private LayoutInflater inflater;

        public SampleAdapter(Context context, int textViewResourceId, List<ListItem> objects) {
            super(context, textViewResourceId, objects);
            this.context = context;
            this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ListItem cell = this.getItem(position);
            View view;
            ViewHolder vh;
            // Inflate when nothing is recycled or the holder asks for it; setViewHolder always
            // sets needInflate false, so a recycled row is reused.
            if(convertView == null) {
            	view = this.inflater.inflate(R.layout.infos_list_row, null, false);
        		UiUtilities.overrideFonts(InfosList.this, view);
        		setViewHolder(view);
            }
            else {
        		vh = (ViewHolder)convertView.getTag();
        		if(vh.needInflate) {
	            	view = this.inflater.inflate(R.layout.infos_list_row, null, false);
            		UiUtilities.overrideFonts(InfosList.this, view);
            		setViewHolder(view);
        		}
        		else {
        			view = convertView;
        		}
            }
    		vh = (ViewHolder)view.getTag();
    		vh.rowText.setText(cell.item.title);
            // Every row gets the same info colour from the UiUtilities constants at
            // TRANSPARENCY_TITLE alpha; the item's own r, g, b fields are not read here.
            view.setBackgroundColor(Color.argb(UiUtilities.TRANSPARENCY_TITLE, UiUtilities.INFO_COLOR_R, UiUtilities.INFO_COLOR_G, UiUtilities.INFO_COLOR_B));
            return view;
        }

        private void setViewHolder(final View view) {
        	final ViewHolder vh = new ViewHolder();
        	vh.rowText = (TextView)view.findViewById(R.id.rowText);
        	// Marks the row as reusable in later getView calls.
        	vh.needInflate = false;
        	view.setTag(vh);
        }
    }
 
    private class ViewHolder { 
        public TextView rowText; 
        public boolean needInflate; 
    }

}
