/*
 * Shows a grid of videos for one poste, or for every poste when no poste id is given, and opens an
 * external player for the tapped video. onCreate reads the poste id from saved state and then from
 * the intent extras, wires the navigation tabs, and calls displayVideos. displayVideos rebuilds
 * the shared items list from the application's data and attaches a new SampleAdapter over it.
 * Because the adapter and the click handler read the same list, a tap at grid position n plays
 * items.get(n). The screen needs the application's dataContent to be loaded, and sends the user
 * home when it is not.
 */
package ch.elrevio.sentierdubenou.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import ch.elrevio.sentierdubenou.R;
import ch.elrevio.sentierdubenou.common.PosteItem;
import ch.elrevio.sentierdubenou.common.Video;
import ch.elrevio.sentierdubenou.logic.LogicConstants;
import ch.elrevio.sentierdubenou.logic.LogicHelper;
import ch.elrevio.sentierdubenou.logic.NavigationItem;
import ch.elrevio.sentierdubenou.logic.SentierDuBenouApp;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class VideoActivity extends Activity
{
    /**
     * Pairs a video with the poste it belongs to, so that in the all-postes grid each cell can be
     * tinted with its own poste's colour.
     */
    private class ListItem
    {
        public ListItem(Video item, PosteItem poste)
        {
            this.item = item;
            this.posteItem = poste;
        }

        public Video item;
        public PosteItem posteItem;
    }

    /**
     * Builds the grid cells from items, reusing recycled cells and caching their child views in a
     * ViewHolder stored as the view's tag.
     */
    public class SampleAdapter extends ArrayAdapter<ListItem>
    {
        private LayoutInflater inflater;

        public SampleAdapter(Context context, int textViewResourceId, List<ListItem> objects)
        {
            super(context, textViewResourceId, objects);

            this.context = context;
            this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ListItem cell = getItem(position);

            View rowView = convertView;

            // Only fresh cells are inflated, font-styled and given a ViewHolder. Recycled cells
            // already carry one in their tag, and the cast below relies on that.
            if (rowView == null)
            {
                rowView = inflater.inflate(R.layout.media_cell, null, false);
                UiUtilities.overrideFonts(VideoActivity.this, rowView);

                setViewHolder(rowView);
            }

            ViewHolder rowHolder = (ViewHolder)rowView.getTag();

            rowHolder.titleMedia.setText(cell.item.legend);

            // When the activity shows a single poste, that poste's colour tints every cell.
            // Otherwise each cell falls back to the poste stored with its own item.
            PosteItem poste = posteItem();

            int rgb;
            int argb;

            if (poste != null)
            {
                rgb = Color.rgb(poste.r, poste.g, poste.b);
                argb = Color.argb(UiUtilities.TRANSPARENCY_TITLE, poste.r, poste.g, poste.b);
            }
            else
            {
                rgb = Color.rgb(cell.posteItem.r, cell.posteItem.g, cell.posteItem.b);
                argb = Color.argb(UiUtilities.TRANSPARENCY_TITLE, cell.posteItem.r, cell.posteItem.g, cell.posteItem.b);
            }

            Drawable drawable = UiUtilities.getDrawableWithColorFilter(getWindowManager().getDefaultDisplay(), getResources(), R.drawable.play, rgb);

            rowHolder.playPicture.setImageDrawable(drawable);

            // The border uses the poste colour with the title transparency as its alpha, while the
            // play icon is tinted with the opaque colour.
            rowHolder.mediaBorder.setBackgroundColor(argb);

            // A null or empty thumbnail URL shows the black drawable instead, which also replaces
            // any image left over in a recycled cell.
            if (cell.item.thumbnailUrl != null && cell.item.thumbnailUrl.length() > 0)
            {
                UiUtilities.displayPictureFullUrl(VideoActivity.this, rowHolder.mediaThumbnail, cell.item.thumbnailUrl);
            }
            else
            {
                // default black thumbnail
                Bitmap bitmap = UiUtilities.getBitmap(getWindowManager().getDefaultDisplay(), getResources(), R.drawable.black);
                rowHolder.mediaThumbnail.setImageBitmap(bitmap);
            }

            return rowView;
        }

        /**
         * Looks up the cell's child views once and stores them as the view's tag, so later getView
         * calls skip findViewById.
         */
        private void setViewHolder(View convertView)
        {
            ViewHolder vh = new ViewHolder();
            vh.titleMedia = (TextView)convertView.findViewById(R.id.titleMedia);
            vh.mediaBorder = convertView.findViewById(R.id.mediaBorder);
            vh.playPicture = (ImageView)convertView.findViewById(R.id.playPicture);
            vh.mediaThumbnail = (ImageView)convertView.findViewById(R.id.mediaThumbnail);
            vh.needInflate = false;

            convertView.setTag(vh);
        }

        Context context;
    }

    private class ViewHolder
    {
        public TextView titleMedia;
        public View mediaBorder;
        public ImageView playPicture;
        public ImageView mediaThumbnail;
        public boolean needInflate;
    }

    /**
     * Shared by the adapter, the click handler and the saved state. displayVideos clears and
     * refills it in place, so the adapter keeps seeing the same list object.
     */
    private List<ListItem> items = new ArrayList<ListItem>();

    /**
     * -1 means no poste was chosen. While no poste has this id, posteItem returns null and the
     * grid lists videos from every poste.
     */
    private long posteId = -1;

    public static final String PARAMETER_POSTE_ID = "posteId";

    private SampleAdapter adapter;

    public static final String TAG = "VideoActivity";

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // The items are stored as a JSON string through the shared Gson instance, next to the
        // poste id, so both can be read back when the activity is recreated.
        super.onSaveInstanceState(savedInstanceState);

        Gson gs = LogicHelper.gsonSingleton();
        savedInstanceState.putString("items", gs.toJson(items));

        savedInstanceState.putLong(PARAMETER_POSTE_ID, posteId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        SentierDuBenouApp app = App();

        // Returns before setContentView when the application data is not loaded, so none of the
        // views used below exist in that case.
        if (app == null || app.dataContent == null)
        {
            UiUtilities.openHome(VideoActivity.this);
            return;
        }

        // Must be requested before setContentView, because Android rejects window features that
        // are added after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.media);

        UiUtilities.overrideFonts(this, findViewById(android.R.id.content));

        UiUtilities.refreshNavigationTabs(this.getResources(), findViewById(android.R.id.content), NavigationItem.NONE);

        // Saved state is read first, so an id in the intent extras, read next, overrides it. With
        // neither present, posteId stays -1.
        if (savedInstanceState != null)
        {
            Gson gs = LogicHelper.gsonSingleton();
            Type contentType = new TypeToken<ArrayList<ListItem>>()
            {
            }.getType();

            items = gs.fromJson(savedInstanceState.getString("items"), contentType);

            posteId = savedInstanceState.getLong(PARAMETER_POSTE_ID, posteId);
        }

        Bundle extras = getIntent().getExtras();

        if (extras != null)
        {
            // The current posteId is passed as the default, so an intent without this extra keeps
            // the saved or initial value.
            posteId = extras.getLong(PARAMETER_POSTE_ID, posteId);
        }

        findViewById(R.id.returnIcon).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        findViewById(R.id.homeTab).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                UiUtilities.openHome(VideoActivity.this);
            }
        });

        findViewById(R.id.posteTab).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                UiUtilities.openMap(VideoActivity.this);
            }
        });

        findViewById(R.id.infoTab).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                UiUtilities.openInfo(VideoActivity.this);
            }
        });

        findViewById(R.id.scanTab).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                UiUtilities.openScan(VideoActivity.this);
            }
        });

        GridView list = (GridView)findViewById(R.id.mediaGrid);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                ListItem item = items.get(position);
                Uri uri;
                String videofilePath;
                Intent intent;

                // The offline copy's path is built under the local video folder from the file name
                // taken from the video URL.
                videofilePath = LogicHelper.fileFullPathForOfflineMedia(VideoActivity.this, LogicConstants.LOCAL_STORE_DATA_FOLDER_VIDEO, LogicHelper.extractMediaNameFromUri(item.item.url)).toURI().getPath();

                File videoFile = new File(videofilePath);

                // play the offline copy when available, otherwise stream from the original url
                if (videoFile.exists() == false)
                {
                    uri = Uri.parse(item.item.url);
                }
                else
                {
                    uri = Uri.fromFile(videoFile);
                }

                // The MIME type is derived from the chosen URI. When none is found, video/mpeg is
                // used so that a player can still match the intent.
                intent = new Intent(Intent.ACTION_VIEW);
                String mimeType = LogicHelper.mimeTypeForUri(uri.toString());

                if (mimeType != null)
                {
                    intent.setDataAndType(uri, mimeType);
                }
                else
                {
                    intent.setDataAndType(uri, "video/mpeg");
                }

                // setFlags replaces all flags with NO_HISTORY, so the player activity is not kept
                // in the back stack once the user leaves it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                try
                {
                    startActivity(intent);
                }
                catch (ActivityNotFoundException e)
                {
                    // After a first failure the intent is retried with video/mpeg as its type. If
                    // no app handles it even then, an alert tells the user that no media player is
                    // available.
                    intent.setDataAndType(uri, "video/mpeg");

                    try
                    {
                        startActivity(intent);
                    }
                    catch (ActivityNotFoundException n)
                    {
                        ViewGroup container = (ViewGroup)findViewById(android.R.id.content);
                        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        UiUtilities.showAlertDialog(inflater, container, VideoActivity.this, false, "", getString(R.string.no_media_player), getString(R.string.ok));
                    }
                }
            }
        });

        displayVideos();
    }

    /**
     * Rebuilds the grid from the application data. It clears items, refills the list from the
     * selected poste or from every poste in data order, sets the title bar's colour and text, and
     * attaches a new adapter.
     */
    private void displayVideos()
    {
        GridView list = (GridView)findViewById(R.id.mediaGrid);

        // The old adapter is detached before items is cleared, so the grid does not read the list
        // while it is being emptied.
        if (adapter != null)
        {
            list.setAdapter(null);
            adapter = null;
        }

        items.clear();

        PosteItem poste = posteItem();

        if (poste != null)
        {
            // A poste without a video list gives an empty grid.
            if (poste.videos != null)
            {
                for (Video item : poste.videos)
                {
                    items.add(new ListItem(item, poste));
                }
            }

            findViewById(R.id.title).setBackgroundColor(Color.argb(UiUtilities.TRANSPARENCY_TITLE, poste.r, poste.g, poste.b));

            ((TextView)findViewById(R.id.titleText)).setText(poste.title);
        }
        else
        {
            for (PosteItem p : App().dataContent.data)
            {
                if (p.videos != null)
                {
                    for (Video item : p.videos)
                    {
                        items.add(new ListItem(item, p));
                    }
                }
            }

            // With no poste selected, the title bar shows the generic video page title on the
            // translucent violet colour.
            findViewById(R.id.title).setBackgroundColor(getResources().getColor(R.color.violet_color_trans));

            ((TextView)findViewById(R.id.titleText)).setText(getString(R.string.page_title_video));
        }

        adapter = new SampleAdapter(this, R.layout.media_cell, items);

        list.setAdapter(adapter);
    }

    /**
     * Scans all postes and returns the one whose id equals posteId. It returns null when the data
     * is missing or no id matches. With duplicate ids the last match wins, because the loop does
     * not stop early.
     */
    private PosteItem posteItem()
    {
        SentierDuBenouApp app = App();

        if (app == null || app.dataContent == null)
        {
            return null;
        }

        PosteItem result = null;

        for (PosteItem p : App().dataContent.data)
        {
            if (p.id == posteId)
            {
                result = p;
            }
        }

        return result;
    }

    /**
     * The cast throws ClassCastException if the application object is not a SentierDuBenouApp.
     */
    public SentierDuBenouApp App()
    {
        return (SentierDuBenouApp)getApplication();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        UiUtilities.pauseWithAnimation(this);
    }
}
