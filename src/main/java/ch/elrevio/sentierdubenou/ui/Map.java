/*
 * Shows the trail's points as markers on a Google map. onCreate checks that the application holds
 * loaded data, inflates the layout, calls displayMapContent and then wires the return, tab and
 * map-type buttons. displayMapContent sets up the map fragment and adds one marker per non-info
 * item. It stores each marker id against its item in posteByMarkerId, which the info-window click
 * listener reads to open the matching detail screen. The same pass over the data also gathers the
 * legend colors, so the markers and the legend come from one walk.
 */
package ch.elrevio.sentierdubenou.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;

import ch.elrevio.sentierdubenou.R;
import ch.elrevio.sentierdubenou.common.PosteItem;
import ch.elrevio.sentierdubenou.logic.LogicConstants;
import ch.elrevio.sentierdubenou.logic.NavigationItem;
import ch.elrevio.sentierdubenou.logic.SentierDuBenouApp;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Map extends FragmentActivity {

	/**
	 * Keyed by Marker.getId(), with PosteItem values stored as Object and cast back on info-window
	 * click. Only displayMapContent fills it, and it clears the map first so a rerun leaves no
	 * stale ids.
	 */
	private volatile HashMap<String, Object> posteByMarkerId = new HashMap<String, Object>(); 
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	SentierDuBenouApp app = App();
    	
    	// displayMapContent dereferences dataContent, so without loaded data the activity sends
    	// the user home and returns before inflating anything.
    	if(app == null || app.dataContent == null)
    	{
    	    UiUtilities.openHome(this);    
    	    return;
    	}
    	
    	// Must come before setContentView, because Android rejects window feature requests once
    	// content has been set.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
		setContentView(R.layout.map);
	
        
        UiUtilities.overrideFonts(this, findViewById(android.R.id.content));
        UiUtilities.refreshNavigationTabs(this.getResources(), findViewById(android.R.id.content), NavigationItem.POSTES);
        
        this.getIntent().getExtras();  
        
        // Runs after setContentView because it looks up the map fragment and the legend views by
        // id in this layout.
        this.displayMapContent(); 
        
        
        findViewById(R.id.returnIcon).setOnClickListener(new View.OnClickListener() {
       		@Override
       		public void onClick(View v) {
       			onBackPressed();
       		}
       	});
        
        findViewById(R.id.homeTab).setOnClickListener(new View.OnClickListener() {
       		@Override
       		public void onClick(View v) {
       			UiUtilities.openHome(Map.this);
       		}
       	});

        
        findViewById(R.id.posteTab).setOnClickListener(new View.OnClickListener() {
       		@Override
       		public void onClick(View v) {
       			UiUtilities.openPosteList(Map.this); 
       		}
       	});
        
        findViewById(R.id.scanTab).setOnClickListener(new View.OnClickListener() {
       		@Override
       		public void onClick(View v) {
       			UiUtilities.openScan(Map.this);
       		}
       	});
        
        findViewById(R.id.infoTab).setOnClickListener(new View.OnClickListener() {
       		@Override
       		public void onClick(View v) {
       			UiUtilities.openInfo(Map.this); 
       		}
       	});
        
        findViewById(R.id.showPostesList).setOnClickListener(new View.OnClickListener() {
       		@Override
       		public void onClick(View v) {
       			UiUtilities.openPosteList(Map.this);  
       		}
       	});
        
        findViewById(R.id.mapChangeType).setOnClickListener(new View.OnClickListener() {
       		@Override
       		public void onClick(View v) {

       	    	FragmentManager fm = Map.this.getSupportFragmentManager();
       	    	SupportMapFragment mapFragment = ((SupportMapFragment)fm.findFragmentById(R.id.map));
       	    	
       	    	GoogleMap googleMap = mapFragment.getMap();
       	    	// cycle through the map types, skipping "none"
       	    	int nextType = (googleMap.getMapType() + 1) % 5;
       	    // With the library constants NONE=0, NORMAL=1, SATELLITE=2, TERRAIN=3 and HYBRID=4, a
       	    // hybrid map gives (4+1)%5 = 0, which is NONE and is replaced by NORMAL. Further
       	    // presses then step through 2, 3 and 4 and wrap again.
       	    if(nextType == GoogleMap.MAP_TYPE_NONE)
       	    	nextType = GoogleMap.MAP_TYPE_NORMAL; 
       	    	
       	    	googleMap.setMapType(nextType);

       		}
       	});
        
	}

	
	private void displayMapContent()
    {
    	FragmentManager fm = this.getSupportFragmentManager();
    	SupportMapFragment mapFragment = ((SupportMapFragment)fm.findFragmentById(R.id.map));
    	GoogleMap googleMap = mapFragment.getMap();
    	
    	// Top and bottom padding comes from dimension resources in pixels, floored to int. It
    	// keeps the camera target and the map controls clear of the title area and the
    	// navigation/legend area drawn over the map.
    	googleMap.setPadding(0, (int)Math.floor(this.getResources().getDimension(R.dimen.page_title_free_space_height)), 
    			0, (int)Math.floor(this.getResources().getDimension(R.dimen.navigation_free_space_legend_height)));
    
    	
    	// Starts in hybrid, the point from which the mapChangeType button begins its cycle.
    	googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
    	googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener()
    	{
    		@Override
    		public void onInfoWindowClick(Marker marker)
    		{
    			// A marker with no entry in posteByMarkerId yields null, and the click is then
    			// ignored.
    			PosteItem poi = (PosteItem) posteByMarkerId.get(marker.getId());

    			if (poi != null)
    			{
    				// Post items open PosteContent and every other type opens GenericHtmlView,
    				// each receiving the item id as an extra. Info items never reach this point
    				// because they get no marker.
    				if (poi.type == LogicConstants.POST_TYPE_POST)
    				{
    					Intent intent = new Intent(Map.this, PosteContent.class);
    					intent.putExtra(PosteContent.PARAMETER_POSTE_ID, poi.id);
    					UiUtilities.startActivityWithAnimation(Map.this, intent);
    				}
    				else
    				{
    					Intent intent = new Intent(Map.this, GenericHtmlView.class);
    					intent.putExtra(GenericHtmlView.PARAMETER_POSTE_ID, poi.id);
    					UiUtilities.startActivityWithAnimation(Map.this, intent);
    				}
    			}
    		}
    	});
    	
    	LatLng tourBenouCenter = new LatLng(46.32223, 7.53);
    	

    	// Uses a fixed centre and zoom 12.6, not fitted to the marker positions.
    	googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(tourBenouCenter, 12.6f));
    	
    	
    	float[] hsv = new float[3];  	
    	    	
    	posteByMarkerId.clear();  	
    	
    	// Each legend color stays black when no item of that type exists. For monuments and public
    	// transport, a later item overwrites an earlier one, so the last matching item sets the
    	// legend color.
    	int monumentColor = Color.BLACK;
    	int publicTransportColor = Color.BLACK;
    	List<Integer> amusementColorList = new ArrayList<Integer>();
    	
    	// 1.0 * 255 floors to 255, the fully opaque alpha for the colors built below.
    	int alpha = (int)Math.floor(1.0 * 255);
    	
    	Marker marker;
    	for (PosteItem item : App().dataContent.data) {
    		
    		// type 4 items are not shown on the map
    		if(item.type == LogicConstants.POST_TYPE_INFOS)
    			continue;
    		
    		// Only the hue reaches the marker, through defaultMarker(hsv[0]). Posts take it from
    		// the map_poste_color resource and the other types from their own r, g and b.
    		if(item.type == LogicConstants.POST_TYPE_POST){
    			Color.colorToHSV(this.getResources().getColor(R.color.map_poste_color), hsv);
    		}
    		else{
    			Color.RGBToHSV(item.r, item.g, item.b, hsv);
    		}
    		
    		if(item.type == LogicConstants.POST_TYPE_MONUMENT)
    		{
    			monumentColor = Color.argb(alpha, item.r, item.g, item.b);	
    		}
    		else if(item.type == LogicConstants.POST_TYPE_PUBLIC_TRANSPORT)
    		{
    			publicTransportColor = Color.argb(alpha, item.r, item.g, item.b);	
    		}
    		else if(item.type == LogicConstants.POST_TYPE_ENTERTAINEMENT)
    		{
    			// Entertainment colors are kept without duplicates in first-seen order. For
    			// example, items colored A, B, A give [A, B] for the multi-color legend.
    			int color = lightenColor(Color.argb(alpha, item.r, item.g, item.b));
    			
    			boolean exists = false;
    			
    			for(Integer c : amusementColorList)
    			{
    				if(color == c.intValue()){
    					exists = true;
    				}
    			}
    			
    			if(!exists)
    				amusementColorList.add(color);
    		}
    		
    		marker = googleMap.addMarker(
    				new MarkerOptions().title(item.title).position(new LatLng(item.latitude, item.longitude)).alpha(1.0f)
    				.icon(BitmapDescriptorFactory.defaultMarker(hsv[0])));
    		// Stored after addMarker because the id exists only once the map has created the
    		// marker.
    		posteByMarkerId.put(marker.getId(), item);
    	}

    	this.findViewById(R.id.legend_postes).setBackgroundColor(this.lightenColor(this.getResources().getColor(R.color.map_poste_color)));
    	this.findViewById(R.id.legend_monuments).setBackgroundColor(this.lightenColor(monumentColor));
    	this.findViewById(R.id.legend_public_transport).setBackgroundColor(this.lightenColor(publicTransportColor));
    	
    	// Unboxes the collected list into the int array that defineColors receives.
    	int [] amusementColorArray = new int[amusementColorList.size()];
    	
    	for(int i=0; i < amusementColorList.size(); i++){
    		amusementColorArray[i] = amusementColorList.get(i).intValue();
    	}    	
    	
    	MultiColorView amusement = (MultiColorView)this.findViewById(R.id.legend_amusment);
    	amusement.defineColors(amusementColorArray);    
    	
    }
	
	private int lightenColor(int color){
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		hsv[1] *= 1.0f;
		hsv[2] *= 1.0f;
		
		return Color.HSVToColor(hsv);
	}
	
	   
	/**
	 * Casts the Application to SentierDuBenouApp. onCreate null-checks it together with its
	 * dataContent, and displayMapContent calls it again relying on that check.
	 */
	public SentierDuBenouApp App()
    {
    	return (SentierDuBenouApp)this.getApplication();
    }
	
    @Override
    protected void onPause() {
    	super.onPause();
    	UiUtilities.pauseWithAnimation(this);
    }  

    
	public static final String TAG = "Map";
}
