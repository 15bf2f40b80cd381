/*
 * Lists twelve sponsors from resources, each with a logo, a name and a web link, and opens the
 * link in a browser intent when its row is tapped. displayInfos fills the items list and wraps it
 * in SampleAdapter, which reuses row views through a ViewHolder stored in each view's tag. Because
 * the adapter and onListItemClick share one list, a click position indexes items directly. The
 * return icon and navigation tabs hand off to UiUtilities.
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
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ch.elrevio.sentierdubenou.R;
import ch.elrevio.sentierdubenou.logic.LogicHelper;
import ch.elrevio.sentierdubenou.logic.NavigationItem;
import ch.elrevio.sentierdubenou.logic.SentierDuBenouApp;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class InfosSponsors extends ListActivity {
    public static final String TAG = "InfosSponsors";

    private SampleAdapter adapter;
    /**
     * Row model shared with the adapter; displayInfos clears and refills this same list in place.
     */
    private List<ListItem> items = new ArrayList<ListItem>();

    // Save member data before calling finish or if activity goes to background
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        Gson gson = LogicHelper.gsonSingleton();

        // The list is serialized to JSON under the key "items" and restored in onCreate.
        savedInstanceState.putString("items", gson.toJson(items));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load view
        requestWindowFeature(Window.FEATURE_NO_TITLE); // Remove title
        setContentView(R.layout.infos_sponsors);

        // Customize default font of views
        UiUtilities.overrideFonts(this, this.findViewById(android.R.id.content));

        // Set navigation hyper links
        UiUtilities.refreshNavigationTabs(getResources(), this.findViewById(android.R.id.content), NavigationItem.NONE);

        if (savedInstanceState != null) {
            // Restore page display
            Gson gson = LogicHelper.gsonSingleton();

            // The TypeToken subclass keeps the generic type ArrayList<ListItem> through erasure,
            // so Gson can rebuild ListItem entries.
            Type listType = new TypeToken<ArrayList<ListItem>>() {
            }.getType();
            items = gson.fromJson(savedInstanceState.getString("items"), listType);
        }

        // Set hyper links callbacks
        findViewById(R.id.returnIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InfosSponsors.this.onBackPressed();
            }
        });

        findViewById(R.id.homeTab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtilities.openHome(InfosSponsors.this);
            }
        });

        findViewById(R.id.infoTab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtilities.openInfo(InfosSponsors.this);
            }
        });

        findViewById(R.id.posteTab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtilities.openPosteList(InfosSponsors.this);
            }
        });

        findViewById(R.id.scanTab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtilities.openScan(InfosSponsors.this);
            }
        });

        // Display infos
        displayInfos();
    }

    /**
     * Open the web link of the clicked sponsor, if any
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Click positions match list indexes because the adapter wraps this same list.
        ListItem item = items.get(position);

        // A null or empty link leaves the tap without effect.
        if (item.webLink != null && item.webLink.length() > 0) {
            // ACTION_VIEW with the parsed link lets the system choose an app that can open it,
            // typically a browser.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.webLink));
            UiUtilities.startActivityWithAnimation(this, browserIntent);
        }
    }

    /**
     * Fill the list with the sponsors
     */
    private void displayInfos() {
        // Options on screen
        if (adapter != null) {
            // The old adapter is detached before items is cleared and refilled.
            this.setListAdapter(null);
            adapter = null;
        }

        items.clear();

        // Each sponsor row takes its drawable, name and link from resources with the same index;
        // the list order here is the display order.
        ListItem item = new ListItem(R.drawable.sponsor1, getString(R.string.sponsor1), getString(R.string.sponsor1_web_link));
        items.add(item);

        item = new ListItem(R.drawable.sponsor2, getString(R.string.sponsor2), getString(R.string.sponsor2_web_link));
        items.add(item);

        item = new ListItem(R.drawable.sponsor3, getString(R.string.sponsor3), getString(R.string.sponsor3_web_link));
        items.add(item);

        item = new ListItem(R.drawable.sponsor4, getString(R.string.sponsor4), getString(R.string.sponsor4_web_link));
        items.add(item);

        item = new ListItem(R.drawable.sponsor5, getString(R.string.sponsor5), getString(R.string.sponsor5_web_link));
        items.add(item);

        item = new ListItem(R.drawable.sponsor6, getString(R.string.sponsor6), getString(R.string.sponsor6_web_link));
        items.add(item);

        item = new ListItem(R.drawable.sponsor7, getString(R.string.sponsor7), getString(R.string.sponsor7_web_link));
        items.add(item);

        item = new ListItem(R.drawable.sponsor8, getString(R.string.sponsor8), getString(R.string.sponsor8_web_link));
        items.add(item);

        item = new ListItem(R.drawable.sponsor9, getString(R.string.sponsor9), getString(R.string.sponsor9_web_link));
        items.add(item);

        item = new ListItem(R.drawable.sponsor10, getString(R.string.sponsor10), getString(R.string.sponsor10_web_link));
        items.add(item);

        item = new ListItem(R.drawable.sponsor11, getString(R.string.sponsor11), getString(R.string.sponsor11_web_link));
        items.add(item);

        item = new ListItem(R.drawable.sponsor12, getString(R.string.sponsor12), getString(R.string.sponsor12_web_link));
        items.add(item);

        // The row layout id is passed to ArrayAdapter, but getView inflates its own rows anyway.
        adapter = new SampleAdapter(this, R.layout.infos_sponsors_row, items);
        this.setListAdapter(adapter);
    }

    /**
     * Casts the application object to the app class; this only works if the manifest declares that
     * class as the application.
     */
    public SentierDuBenouApp App() {
        return (SentierDuBenouApp) getApplication();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Runs after super.onPause, once the platform pause handling is done.
        UiUtilities.pauseWithAnimation(InfosSponsors.this);
    }

    /**
     * Sponsor row data: drawable id, display name and web link.
     */
    private class ListItem {
        public ListItem(int iconDrawableId, String title, String webLink) {
            this.iconDrawableId = iconDrawableId;
            this.title = title;
            this.webLink = webLink;
        }

        public int iconDrawableId;
        public String title;
        public String webLink;
    }

    public class SampleAdapter extends ArrayAdapter<ListItem> {
        private LayoutInflater inflater;
        Context context;

        public SampleAdapter(Context context, int textViewResourceId, List<ListItem> objects) {
            super(context, textViewResourceId, objects);
            this.context = context;

            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflate a new view and setup the view holder for future use
            View view;
            ViewHolder viewHolder;
            ListItem item = this.getItem(position);

            // With no view to recycle, a row is inflated, its fonts are set, and its holder is
            // stored in the tag.
            if (convertView == null) {
                // Create new view
                view = inflater.inflate(R.layout.infos_sponsors_row, null, false);

                // Customize default font of views
                UiUtilities.overrideFonts(InfosSponsors.this, view);

                setViewHolder(view);
            }
            else {
                viewHolder = (ViewHolder) convertView.getTag();

                // A holder flagged needInflate makes the adapter inflate a new row instead of
                // reusing convertView.
                if (viewHolder.needInflate) {
                    // Create new view
                    view = inflater.inflate(R.layout.infos_sponsors_row, null, false);

                    // Customize default font of views
                    UiUtilities.overrideFonts(InfosSponsors.this, view);

                    setViewHolder(view);
                }
                else {
                    // Recycle view
                    view = convertView;
                }
            }

            // Set the row data through the ViewHolder
            viewHolder = (ViewHolder) view.getTag();
            viewHolder.rowText.setText(item.title);

            // Every sponsor drawable id is a real resource, so this branch decodes the logo;
            // clearing the image only covers ids of -1.
            if (item.iconDrawableId > -1) {
                viewHolder.rowIcon.setImageBitmap(UiUtilities.getBitmap(getWindowManager().getDefaultDisplay(),
                        getResources(), item.iconDrawableId));
            }
            else {
                viewHolder.rowIcon.setImageBitmap(null);
            }

            return view;
        }

        private void setViewHolder(View view) {
            // initialize View Holder
            ViewHolder viewHolder = new ViewHolder();

            viewHolder.rowText = (TextView) view.findViewById(R.id.rowText);
            viewHolder.rowIcon = (ImageView) view.findViewById(R.id.rowIcon);

            viewHolder.needInflate = false;

            view.setTag(viewHolder);
        }
    }

    private class ViewHolder {
        public TextView rowText;
        public ImageView rowIcon;
        public boolean needInflate;
    }
}
