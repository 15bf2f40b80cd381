/*
 * Lists the quizzes a player can pick for one poste, found by posteId in the application's loaded
 * data. When no poste matches, it lists two generated entries instead, one easy and one difficult.
 * onCreate and onNewIntent set posteId and then call displayQuiz, which refills items and puts a
 * new SampleAdapter over that same list. onListItemClick reads the clicked row from items by
 * position and starts QuizPlay. posteItem() is looked up again for the title, for each drawn row
 * and for each click, so colours come from the poste at TRANSPARENCY_TITLE alpha, or from a pink
 * resource colour when there is no poste.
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
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ch.elrevio.sentierdubenou.R;
import ch.elrevio.sentierdubenou.common.PosteItem;
import ch.elrevio.sentierdubenou.common.Quiz;
import ch.elrevio.sentierdubenou.logic.LogicConstants;
import ch.elrevio.sentierdubenou.logic.LogicHelper;
import ch.elrevio.sentierdubenou.logic.NavigationItem;
import ch.elrevio.sentierdubenou.logic.SentierDuBenouApp;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class QuizList extends ListActivity {
	public static final String TAG = "QuizList";
	public static final String PARAMETER_POSTE_ID = "posteId"; 
	
	// Dataset
	private long posteId = -1;
	
	
	// API for list display
	private List<ListItem> items = new ArrayList<ListItem>(); // the actual data
	/**
	 * The adapter is built over the items list itself, so clearing and refilling items in
	 * displayQuiz changes what it shows. It is replaced on every displayQuiz call.
	 */
	private SampleAdapter adapter; // a reference to the adapter (to be able to modify them too)
	
	// Data Management
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
	    // posteId goes in as a long. The rows go in as one JSON string from the shared Gson
	    // instance, which onCreate turns back into an ArrayList<ListItem> through a TypeToken.
	    savedInstanceState.putLong(PARAMETER_POSTE_ID, posteId);

	    Gson gson = LogicHelper.gsonSingleton();
	    savedInstanceState.putString("items", (gson.toJson(this.items)));
	  }
	
	// Creates the activity upon startup (called by parent)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Only build the screen when data is loaded, otherwise go back home
		SentierDuBenouApp app = App();
		// posteItem() reads dataContent, so the screen is only built when the application holds
		// loaded data; otherwise the user is sent home.
		if(app != null && app.dataContent != null)
		{	
			// The no-title feature is requested before setContentView, because Android needs
			// window features set before content is added.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.quiz_list);
			UiUtilities.overrideFonts(this, findViewById(android.R.id.content));
			UiUtilities.refreshNavigationTabs(getResources(), findViewById(android.R.id.content), NavigationItem.NONE);
			 
			// Recovers data if available
			if(savedInstanceState != null) {
				// Saved values are read first and intent extras, when present, overwrite posteId.
				// A posteId key missing from the extras reads as 0.
				this.posteId = savedInstanceState.getLong(PARAMETER_POSTE_ID);
				
				Gson gson = LogicHelper.gsonSingleton();
				Type listType = new TypeToken<ArrayList<ListItem>>(){}.getType();
				items = gson.fromJson(savedInstanceState.getString("items"), listType);
			}
			
			// Retrieve the values from the intent
			Bundle extras = getIntent().getExtras();
			if(extras != null) {
				this.posteId = extras.getLong(PARAMETER_POSTE_ID);
			}
			
			// The four tabs and the return icon only navigate; none of them touches posteId or
			// items.
			findViewById(R.id.homeTab).setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					UiUtilities.openHome(QuizList.this);
				}
			});
			
			findViewById(R.id.posteTab).setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					UiUtilities.openPosteList(QuizList.this);
				}
			});
			
			
			findViewById(R.id.scanTab).setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					UiUtilities.openScan(QuizList.this);
				}
			});
			
			findViewById(R.id.infoTab).setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					UiUtilities.openInfo(QuizList.this);
				}
			});
			
			findViewById(R.id.returnIcon).setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					QuizList.this.onBackPressed();
				}
			});
			
			// Creates the content of the list from the data
			displayQuiz();		
		} else {
			UiUtilities.openHome(this);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// kept, so a recreation reads this intent and not the one that started the screen
		setIntent(intent);
		
		// Retrieve the values from the intent
		Bundle extras = intent.getExtras();
		// The reused instance takes posteId from the new extras and rebuilds the list. If the
		// intent has no extras, the previous posteId stays.
		if(extras != null) {
			this.posteId = extras.getLong(PARAMETER_POSTE_ID);
		}
				
		// Creates the content of the view from the data
		displayQuiz();
	}
	
	// Get poste to display, or null if none matches
	private PosteItem posteItem() {
		// Scans every poste without stopping, so with duplicate ids the last match wins. Returns
		// null for -1 or for any id that is not in the data.
		PosteItem found = null;
		for(PosteItem poste : App().dataContent.data) {
			if(poste.id == posteId) {
				found = poste;
			}
		}
		
		return found;
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// position indexes items directly, which lines up with the adapter because both use the
		// same list. With a poste, the quiz is named by poste id and quiz id. Without one, only
		// the difficulty of the generated entry is passed; for example, the second row passes
		// QUIZ_DIFFICULTY_DIFFICULT.
		ListItem clickedItem = items.get(position);
		Intent intent = new Intent(QuizList.this, QuizPlay.class);
		PosteItem posteItem = posteItem();
		if(posteItem != null) {
			intent.putExtra(QuizPlay.PARAMETER_POSTE_ID, posteItem().id);
			intent.putExtra(QuizPlay.PARAMETER_QUIZ_ID, clickedItem.item.id);
		} else {
			intent.putExtra(QuizPlay.PARAMETER_QUIZ_DIFFICULTY, clickedItem.item.difficulty);
		}
			
		UiUtilities.startActivityWithAnimation(this, intent);
	}
	
	// Set the content of the quiz list
	private void displayQuiz() {
		// The old adapter is detached and dropped before items is cleared; a fresh adapter is
		// attached only after the list is refilled.
		if(adapter != null) {
			setListAdapter(null);
			adapter = null;
		}
		
		items.clear();
		
		PosteItem posteItem = posteItem();
		if(posteItem != null) {
			// One row per quiz of the poste, in the poste's order. A poste with no quizzes gives
			// an empty list.
			for(Quiz quiz : posteItem.quiz) {
				ListItem item = new ListItem(quiz);
				items.add(item);
			}
			
			findViewById(R.id.title).setBackgroundColor(Color.argb(UiUtilities.TRANSPARENCY_TITLE, posteItem.r, posteItem.g, posteItem.b));
		} else {
			// Just two items, one easy, the other difficult
			Quiz easyQuiz = new Quiz();
			// Generated entries set only a name and a difficulty, which is all onListItemClick
			// passes when there is no poste.
			easyQuiz.name = getString(R.string.quiz_easy);
			easyQuiz.difficulty = LogicConstants.QUIZ_DIFFICULTY_EASY;
			ListItem easyItem = new ListItem(easyQuiz);
			items.add(easyItem);
			
			Quiz difficultQuiz = new Quiz();
			difficultQuiz.name = getString(R.string.quiz_difficult);
			difficultQuiz.difficulty = LogicConstants.QUIZ_DIFFICULTY_DIFFICULT;
			ListItem difficultItem = new ListItem(difficultQuiz);
			items.add(difficultItem);
			
			findViewById(R.id.title).setBackgroundColor(getResources().getColor(R.color.pink_color_trans));
		}
		
		adapter = new SampleAdapter(QuizList.this, R.layout.quiz_list_row, items);
		setListAdapter(adapter);
	}
	
	// Retrieve application
	public SentierDuBenouApp App() {
		return (SentierDuBenouApp)this.getApplication();
	}
	
	
	// Pause
	@Override
	protected void onPause() {
		super.onPause();
		UiUtilities.pauseWithAnimation(this);
	}
	
	/**
	 * Wraps one Quiz as a list row. It is the type Gson writes and reads for the saved rows.
	 */
	private class ListItem {
		public Quiz item;
		
		public ListItem(Quiz item) {
			this.item = item;
		}
	}
	
	// Custom adapter to display quiz items
	public class SampleAdapter extends ArrayAdapter<ListItem> {
		Context context; 
		private LayoutInflater inflater;

		public SampleAdapter(Context context, int textViewResourceId,
		        List<ListItem> objects) {
		    super(context, textViewResourceId, objects);
		    this.context = context;
		    this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListItem cell = getItem(position);

			View view;
			// A recycled row is reused unless its ViewHolder asks for a new inflate. setViewHolder
			// sets that flag to false every time, so after a row is first inflated it is reused.
			if (convertView == null) {
		    	view = inflater.inflate(R.layout.quiz_list_row, null, false);
		    	UiUtilities.overrideFonts(QuizList.this, view);
		    	setViewHolder(view);
		    } else if (((ViewHolder)convertView.getTag()).needInflate) {
		    	view = inflater.inflate(R.layout.quiz_list_row, null, false);
		    	UiUtilities.overrideFonts(QuizList.this, view);
		    	setViewHolder(view);
		    } else {
		    	view = convertView;
		    }

		    ViewHolder vh = (ViewHolder) view.getTag();
		    
		    // Set text
		    vh.rowText.setText(cell.item.name);
		    
		    // Get the color info
		    PosteItem posteItem = posteItem();
		    // Uses the same colour rule as the title: the poste colour at TRANSPARENCY_TITLE
		    // alpha, or pink when no poste matches. posteItem() rescans the data for each row
		    // drawn.
		    if(posteItem == null) {
		    	view.setBackgroundColor(getResources().getColor(R.color.pink_color_trans));
		    } else {
		    	view.setBackgroundColor(Color.argb(UiUtilities.TRANSPARENCY_TITLE, posteItem.r, posteItem.g, posteItem.b));
		    }
		    
		    return view;
		}

		private void setViewHolder(View view){
		    ViewHolder vh = new ViewHolder();
		    vh.rowText = (TextView)view.findViewById(R.id.rowText);
		    vh.needInflate = false;
		   view.setTag(vh);
		}
	}
	
	/**
	 * Kept as the row view's tag. It caches the row's TextView so reused rows skip findViewById,
	 * and needInflate forces a fresh row when it is true.
	 */
	private class ViewHolder {
		public TextView rowText;
		public boolean needInflate;
	}
}
