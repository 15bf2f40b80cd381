/*
 * Lists the postes of type POST_TYPE_POST from the application's dataContent.data as rows tinted
 * with each poste's color, and opens PosteContent for the tapped one. items holds ListItem
 * wrappers and is also the list the SampleAdapter shows, so a row position indexes items directly.
 * The tabs and the map button hand navigation to UiUtilities, and when no content is loaded the
 * user is sent home.
 */
package ch.elrevio.sentierdubenou.ui;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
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

public class PosteList extends ListActivity {
	
	public static final String TAG = "PosteList"; 
	
	private SampleAdapter adapter;
	/**
	 * The backing list for adapter; displayPostes clears and refills this same object, which keeps
	 * it aligned with list positions.
	 */
	private List<ListItem> items = new ArrayList<ListItem>();
	
	/**
	 * Saves the current state to the bundle given in parameter
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		Gson gson = LogicHelper.gsonSingleton();
		// Stored as JSON under "items"; onCreate reads it back with a TypeToken before
		// displayPostes rebuilds the list from dataContent.
		outState.putString("items", gson.toJson(items));
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		SentierDuBenouApp app = App();
		if (app != null && app.dataContent != null)
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.poste_list);
			
			UiUtilities.overrideFonts(this, findViewById(android.R.id.content));
			
			UiUtilities.refreshNavigationTabs(getResources(), findViewById(android.R.id.content), NavigationItem.POSTES);		
			
			// Restoring previous state
			if (savedInstanceState != null)
			{
				Gson gson = LogicHelper.gsonSingleton();
				// Type token keeps the generic list type for Gson
				Type listType = new TypeToken<ArrayList<ListItem>>(){}.getType();
				items = gson.fromJson(savedInstanceState.getString("items"), listType);
			}
						
			// Registering listeners
			
			findViewById(R.id.returnIcon).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			
			findViewById(R.id.homeTab).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					UiUtilities.openHome(PosteList.this);					
				}
			});
			
			findViewById(R.id.posteTab).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					UiUtilities.openMap(PosteList.this);
				}
			});
			
			findViewById(R.id.showMap).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					UiUtilities.openMap(PosteList.this);
				}
			});
			
			findViewById(R.id.infoTab).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					UiUtilities.openInfo(PosteList.this);
				}
			});
			
			findViewById(R.id.scanTab).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					UiUtilities.openScan(PosteList.this);
				}
			});

			// Filling list of items
			displayPostes();
		
		} else
		{
			// Failed to load content
			UiUtilities.openHome(this);
		}		
		
	}

	///////////////////////////////////////////////////////////////////////////
	/// NOTE : UI Part
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) 
	{ 
		// position is valid for items because the adapter was built on this very list.
		ListItem item = items.get(position);
		
		Intent intent = new Intent(this, PosteContent.class);
		// Only the poste id is passed, and PosteContent reads it as its posteId.
		intent.putExtra(PosteContent.PARAMETER_POSTE_ID, item.item.id);
		UiUtilities.startActivityWithAnimation(this, intent);
	}
	
	/**
	 * Rebuilds from scratch on each call: any old adapter is detached before items is cleared,
	 * then only POST_TYPE_POST entries are kept in data order, so [A post, B other, C post] gives
	 * rows A and C.
	 */
	private void displayPostes() {
		// First, let's empty the adapter
		if (adapter != null) {
			setListAdapter(null);
			adapter = null;
		}
		items.clear();
		
		for(PosteItem poste : App().dataContent.data) {
			if (poste.type == LogicConstants.POST_TYPE_POST)
			{
				ListItem item = new ListItem(poste);
				items.add(item);
			}
		}
		
		adapter = new SampleAdapter(this, R.layout.poste_list_row, items);
		setListAdapter(adapter);
	}
	
	///////////////////////////////////////////////////////////////////////////
	/// NOTE : DataModel
	
	private class ListItem
	{
		public PosteItem item;

		
		public ListItem(PosteItem item) 
		{
			this.item = item;
		}		
	}
	
	///////////////////////////////////////////////////////////////////////////
	/// NOTE : Adapter
	
	private class ViewHolder 
	{
		public TextView rowText;
		
		public boolean needInflate;
	}
	
	/**
	 * Binds each ListItem to a poste_list_row, caching the row's TextView in a ViewHolder stored
	 * as the row's tag.
	 */
	public class SampleAdapter extends ArrayAdapter<ListItem> 
	{
		Context context;
		private LayoutInflater inflater;
		
		public SampleAdapter(Context context, int textViewResourceId, List<ListItem> objects) 
		{
			super(context, textViewResourceId, objects);
			this.context = context;
			this.inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Getting data
			ListItem cell = this.getItem(position);
			
			// Building / reusing the view
			View view;
			// A fresh row is inflated and given the app fonts and a ViewHolder only when there is
			// no view to recycle or the recycled row's holder sets needInflate; otherwise the
			// recycled row is rebound as it is.
			if (convertView == null)
			{
				view = this.inflater.inflate(R.layout.poste_list_row, null, false);
				UiUtilities.overrideFonts(PosteList.this, view);
				setViewHolder(view);
			} else
			if (((ViewHolder)convertView.getTag()).needInflate)
			{
				view = this.inflater.inflate(R.layout.poste_list_row, null, false);
				UiUtilities.overrideFonts(PosteList.this, view);
				setViewHolder(view);
			} else
			{
				view = convertView;
			}
			
			// Filling the cell
			ViewHolder vh = (ViewHolder)view.getTag();
			
			vh.rowText.setText(cell.item.title);
			
			// The background is set on every bind, recycled rows included, so a row never keeps
			// the color of the poste it showed before.
			view.setBackgroundColor(Color.argb(UiUtilities.TRANSPARENCY_TITLE, cell.item.r, cell.item.g, cell.item.b));		
			
			return view;
		}
		
		/**
		 * Must run on every newly inflated row, because getView casts each bound view's tag to
		 * ViewHolder.
		 */
		private void setViewHolder(View view) 
		{
			ViewHolder vh = new ViewHolder();
			//  Text
			vh.rowText = (TextView)view.findViewById(R.id.rowText);		
			
			// Boolean
			vh.needInflate = false;
			
			// Update the UI
			view.setTag(vh);
		}		
	}	
	
	///////////////////////////////////////////////////////////////////////////
	/// NOTE : Lifecycle Management
	
	public SentierDuBenouApp App() 
	{ 
		return (SentierDuBenouApp) getApplication(); 
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();	
		
		UiUtilities.pauseWithAnimation(this);
	}
	
}
