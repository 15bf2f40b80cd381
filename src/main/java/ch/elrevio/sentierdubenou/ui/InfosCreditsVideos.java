/*
 * Shows six video credit rows, each built from two string resources with an empty web link, in a
 * list activity. onCreate sets up the screen, restores any saved rows from Gson JSON, wires the
 * return icon and navigation tabs, then calls displayInfos to fill the items list and attach a
 * SampleAdapter over that same list. Because every link here is empty, the click handler's link
 * check never passes and tapping a row opens nothing.
 */
package ch.elrevio.sentierdubenou.ui;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ch.elrevio.sentierdubenou.logic.LogicHelper;
import ch.elrevio.sentierdubenou.logic.NavigationItem;
import ch.elrevio.sentierdubenou.logic.SentierDuBenouApp;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class InfosCreditsVideos extends ListActivity {
	public static final String TAG = "InfosCreditsVideos";
	
	/**
	 * Row data; the adapter wraps this very list, so a click position indexes it directly.
	 */
	private List<ListItem> items = new ArrayList<ListItem>();
	
	/**
	 * Held so displayInfos can detach the previous adapter before rebuilding.
	 */
	private SampleAdapter adapter;	

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
	    Gson gson = LogicHelper.gsonSingleton();
	    // Saved as JSON under "items", the same key onCreate reads on restore.
	    savedInstanceState.putString("items", gson.toJson(items));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Window features must be requested before setContentView adds content, or Android throws.
	    requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.infos_credits_videos);
		
		// After setContentView so the fonts reach all views in the inflated content tree.
		UiUtilities.overrideFonts(this, findViewById(android.R.id.content));
	    
	    // NONE leaves every navigation tab unhighlighted, since this screen is not one of the tab
	    // targets.
	    UiUtilities.refreshNavigationTabs(getResources(), findViewById(android.R.id.content), NavigationItem.NONE);

	    // restore state
        if(savedInstanceState != null) {
    	    Gson gson = LogicHelper.gsonSingleton();
    	    // The TypeToken carries the generic list type so Gson can rebuild ListItem elements.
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
	            UiUtilities.openHome(InfosCreditsVideos.this);
			}
		});
	    findViewById(R.id.infoTab).setOnClickListener(new View.OnClickListener() {
			@Override
	        public void onClick(View v) {
	            UiUtilities.openInfo(InfosCreditsVideos.this);
			}
		});
	    findViewById(R.id.posteTab).setOnClickListener(new View.OnClickListener() {
			@Override
	        public void onClick(View v) {
	            UiUtilities.openPosteList(InfosCreditsVideos.this);
			}
		});
	    findViewById(R.id.scanTab).setOnClickListener(new View.OnClickListener() {
			@Override
	        public void onClick(View v) {
	            UiUtilities.openScan(InfosCreditsVideos.this);
			}
		});

        // Runs after restore, and it clears items first, so the rows shown are always the six
        // built from resources.
        displayInfos();
	}
	
	@Override
    public void onListItemClick(ListView l, View v, int position, long id) {
		// user clicked on table cell
		final ListItem listItem = items.get(position);
		// With an empty link, as every row here has, no browser intent is started.
		if(listItem.webLink != null && listItem.webLink.length() > 0) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(listItem.webLink));
    		UiUtilities.startActivityWithAnimation(this, browserIntent);
		}
	}

	private void displayInfos() {
	    // Detach first so the list view never shows an adapter whose list is being cleared.
	    if(this.adapter != null) {
			setListAdapter(null);
			this.adapter = null;
	    }

	    items.clear();
	    
	    ListItem listItem;

	    // Positions follow this order: videos_credits1 at position 0 through videos_credits6 at
	    // position 5.
	    listItem = new ListItem(getString(R.string.videos_credits1_part1), getString(R.string.videos_credits1_part2), "");
	    items.add(listItem);

	    listItem = new ListItem(getString(R.string.videos_credits2_part1), getString(R.string.videos_credits2_part2), "");
	    items.add(listItem);

	    listItem = new ListItem(getString(R.string.videos_credits3_part1), getString(R.string.videos_credits3_part2), "");
	    items.add(listItem);

	    listItem = new ListItem(getString(R.string.videos_credits4_part1), getString(R.string.videos_credits4_part2), "");
	    items.add(listItem);
	    
	    listItem = new ListItem(getString(R.string.videos_credits5_part1), getString(R.string.videos_credits5_part2), "");
	    items.add(listItem);

	    listItem = new ListItem(getString(R.string.videos_credits6_part1), getString(R.string.videos_credits6_part2), "");
	    items.add(listItem);

	    // Uses the videos row layout; the getView inflation below must use the same layout so both
	    // hold rowFirstPart and rowSecondPart.
	    this.adapter = new SampleAdapter(this, R.layout.infos_credits_videos_row, items);
	    setListAdapter(this.adapter);		
	}
	
	public SentierDuBenouApp App() {
		// Cast holds only while SentierDuBenouApp is the application class; otherwise it throws
		// ClassCastException.
		return ((SentierDuBenouApp)getApplication());
	}
	
    @Override
    protected void onPause() {
    	super.onPause();
    	// Plays the pause transition after the framework pause has completed.
    	UiUtilities.pauseWithAnimation(this);
    }

	private class ListItem {
		public String titlePart1;
		public String titlePart2;
		public String webLink;
		
		public ListItem(String titlePart1, String titlePart2, String webLink) {
			this.titlePart1 = titlePart1;
			this.titlePart2 = titlePart2;
			this.webLink = webLink;
		}
	}
	
    /**
     * Row adapter for infos_credits_videos_row; each view keeps a ViewHolder in its tag so the
     * text views are looked up only when a row is inflated.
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
            // A new row is inflated and styled only when none is recycled or its holder requests
            // it; needInflate is only ever set false here, so recycled views are reused.
            if(convertView == null) {
            	view = this.inflater.inflate(R.layout.infos_credits_videos_row, null, false);
        		UiUtilities.overrideFonts(InfosCreditsVideos.this, view);
        		setViewHolder(view);
            }
            else {
        		vh = (ViewHolder)convertView.getTag();
        		if(vh.needInflate) {
	            	view = this.inflater.inflate(R.layout.infos_credits_videos_row, null, false);
            		UiUtilities.overrideFonts(InfosCreditsVideos.this, view);
            		setViewHolder(view);
        		}
        		else {
        			view = convertView;
        		}
            }
    		// Reading the tag from the final view covers both the fresh and the recycled case.
    		vh = (ViewHolder)view.getTag();
    		vh.rowFirstPart.setText(cell.titlePart1);
    		vh.rowSecondPart.setText(cell.titlePart2);
            return view;
        }

        private void setViewHolder(final View view) {
        	final ViewHolder vh = new ViewHolder();
        	vh.rowFirstPart = (TextView)view.findViewById(R.id.rowFirstPart);
        	vh.rowSecondPart = (TextView)view.findViewById(R.id.rowSecondPart);
        	// Lets later getView calls reuse this row without inflating again.
        	vh.needInflate = false;
        	view.setTag(vh);
        }
    }
 
    private class ViewHolder { 
        public TextView rowFirstPart; 
        public TextView rowSecondPart; 
        public boolean needInflate; 
    }

}
