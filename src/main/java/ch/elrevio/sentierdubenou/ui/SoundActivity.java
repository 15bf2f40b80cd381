/*
 * Shows the sounds of one poste as a grid and plays a tapped sound in an external app. The poste
 * is chosen by posteId, taken from saved state and then from the intent extras. posteItem looks
 * that id up in the application data, displaySounds rebuilds items from that poste's sound list
 * and binds SampleAdapter, and the adapter colours each cell with the poste's colour. A tap plays
 * the downloaded copy when it exists, otherwise the remote URL, retrying with a fixed MIME type
 * before it reports that no player is available.
 */
package ch.elrevio.sentierdubenou.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import ch.elrevio.sentierdubenou.common.PosteItem;
import ch.elrevio.sentierdubenou.common.Sound;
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

public class SoundActivity extends Activity {
    /**
     * The same key names the intent extra and the saved-state entry.
     */
    public static final String PARAMETER_POSTE_ID = "posteId";
    public static final String TAG = "SoundActivity";

    /**
     * Backs the adapter directly; the click handler indexes it with the grid position, so both
     * must stay the same list.
     */
    private List<ListItem> items = new ArrayList<ListItem>();
    private SampleAdapter adapter;
    /**
     * -1 means no poste chosen; posteItem then finds nothing unless some poste actually has id -1.
     */
    private long posteId = -1;

    /**
     * Holds a cell's child views, stored on the cell with setTag, so recycled cells skip repeated
     * findViewById calls.
     */
    private class ViewHolder {
        public TextView titleMedia;
        public View mediaBorder;
        public ImageView playPicture;
        public ImageView mediaThumbnail;
        public boolean needInflate;
    }

    private class ListItem {
        public Sound item;

        public ListItem(Sound item) {
            super();
            this.item = item;
        }
    }

    public class SampleAdapter extends ArrayAdapter<ListItem> {
        Context context;
        private LayoutInflater inflater;

        public SampleAdapter(Context context, int resourceId, List<ListItem> objects) {
            super(context, resourceId, objects);
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when the grid offers one, and reads the holder that setViewHolder
            // attached to each newly inflated cell.
            View v;
            ViewHolder viewHolder;
            ListItem cell = getItem(position);

            if (convertView == null) {
                v = inflater.inflate(R.layout.media_cell, null, false);
                UiUtilities.overrideFonts(SoundActivity.this, v);
                setViewHolder(v);
            } else {
                v = convertView;
            }

            viewHolder = (ViewHolder) v.getTag();
            viewHolder.titleMedia.setText(cell.item.legend);

            // retrieve color from poste for the large border
            PosteItem posteItem = posteItem();
            int posteColorPlain = Color.rgb(posteItem.r, posteItem.g, posteItem.b);
            // The play icon gets the opaque poste colour, while the border uses the same colour at
            // the UiUtilities.TRANSPARENCY_TITLE alpha.
            int posteColorTransparent = Color.argb(UiUtilities.TRANSPARENCY_TITLE, posteItem.r, posteItem.g, posteItem.b);
            Drawable playDrawable = UiUtilities.getDrawableWithColorFilter(getWindowManager().getDefaultDisplay(), getResources(), R.drawable.play, posteColorPlain);
            viewHolder.playPicture.setImageDrawable(playDrawable);
            viewHolder.mediaBorder.setBackgroundColor(posteColorTransparent);

            // Both branches set an image, so a recycled cell never keeps the thumbnail of the item
            // it showed before.
            if (cell.item.thumbnailUrl != null && cell.item.thumbnailUrl.length() > 0) {
                UiUtilities.displayPictureFullUrl(SoundActivity.this, viewHolder.mediaThumbnail, cell.item.thumbnailUrl);
            } else {
                viewHolder.mediaThumbnail.setImageBitmap(UiUtilities.getBitmap(getWindowManager().getDefaultDisplay(), getResources(), R.drawable.black));
            }

            return v;
        }

        private void setViewHolder(View v) {
            ViewHolder vh = new ViewHolder();
            vh.titleMedia = (TextView) v.findViewById(R.id.titleMedia);
            vh.mediaBorder = v.findViewById(R.id.mediaBorder);
            vh.playPicture = (ImageView) v.findViewById(R.id.playPicture);
            vh.mediaThumbnail = (ImageView) v.findViewById(R.id.mediaThumbnail);
            vh.needInflate = false;
            v.setTag(vh);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        Gson gson = LogicHelper.gsonSingleton();
        // Items go into the bundle as JSON, and onCreate reads them back with a matching
        // TypeToken.
        savedInstanceState.putString("items", gson.toJson(items));
        savedInstanceState.putLong(PARAMETER_POSTE_ID, posteId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SentierDuBenouApp app = App();
        if (app == null || app.dataContent == null) {
            UiUtilities.openHome(this);
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            setContentView(R.layout.media);
            UiUtilities.overrideFonts(this, findViewById(android.R.id.content));
            UiUtilities.refreshNavigationTabs(getResources(), findViewById(android.R.id.content), NavigationItem.NONE);

            // Restores the saved list and poste id. displaySounds later clears and rebuilds the
            // list from the poste anyway.
            if (savedInstanceState != null) {
                Gson gson = LogicHelper.gsonSingleton();
                Type listType = new TypeToken<ArrayList<ListItem>>() {
                }.getType();
                this.items = gson.fromJson(savedInstanceState.getString("items"), listType);
                this.posteId = savedInstanceState.getLong(PARAMETER_POSTE_ID, posteId);
            }

            // retrieve transmitted values
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // Uses the current posteId as the default, so a missing extra keeps the restored
                // or initial value, while a present extra overrides it.
                posteId = extras.getLong(PARAMETER_POSTE_ID, posteId);
            }

            // return button
            findViewById(R.id.returnIcon).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            // home
            findViewById(R.id.homeTab).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    UiUtilities.openHome(SoundActivity.this);
                }
            });

            // map
            findViewById(R.id.posteTab).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    UiUtilities.openMap(SoundActivity.this);
                }
            });

            // info
            findViewById(R.id.infoTab).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    UiUtilities.openInfo(SoundActivity.this);
                }
            });

            // scan
            findViewById(R.id.scanTab).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    UiUtilities.openScan(SoundActivity.this);
                }
            });

            GridView gridSound = (GridView) findViewById(R.id.mediaGrid);
            gridSound.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    Sound sound = items.get(pos).item;
                    // Builds the expected offline location from the sound folder and the file name
                    // taken from the sound's URL.
                    File soundFile = LogicHelper.fileFullPathForOfflineMedia(SoundActivity.this, LogicConstants.LOCAL_STORE_DATA_FOLDER_SOUND, LogicHelper.extractMediaNameFromUri(sound.url));
                    String absolutePath = soundFile.toURI().getPath();

                    Uri soundUri;
                    File file = new File(absolutePath);
                    // Prefers the downloaded copy, so playback works offline once the media was
                    // stored, and falls back to streaming the URL.
                    if (file.exists()) {
                        // the file is already downloaded
                        soundUri = Uri.fromFile(file);
                    } else {
                        // read the remote file
                        soundUri = Uri.parse(sound.url);
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // MIME type is guessed from the URI string. When no type is found it defaults
                    // to audio/mp3, e.g. for a name with no known extension.
                    String mimeType = LogicHelper.mimeTypeForUri(soundUri.toString());
                    if (mimeType == null) {
                        mimeType = "audio/mp3";
                    }
                    intent.setDataAndType(soundUri, mimeType);
                    // NO_HISTORY keeps the player out of the back stack, so returning goes
                    // straight back to this grid.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                    try {
                        // The first failure retries with audio/mp3, for players that reject the
                        // guessed type. A second failure shows the no-media-player alert instead
                        // of crashing.
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // if the mime type is not read properly by the media player
                        mimeType = "audio/mp3";
                        intent.setDataAndType(soundUri, mimeType);

                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                            ViewGroup containerIntern = (ViewGroup) findViewById(android.R.id.content);
                            LayoutInflater inflaterIntern = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            UiUtilities.showAlertDialog(inflaterIntern, containerIntern, SoundActivity.this, false, "", getString(R.string.no_media_player), getString(R.string.ok));
                        }
                    }
                }
            });

            displaySounds();
        }
    }

    /**
     * Detaches and drops any previous adapter, refills items from the current poste, then binds a
     * new adapter over the same list.
     */
    private void displaySounds() {
        GridView listView = (GridView) findViewById(R.id.mediaGrid);
        if (adapter != null) {
            listView.setAdapter(null);
            adapter = null;
        }

        // get data sound from selected poste
        items.clear();
        PosteItem poste = posteItem();

        if (poste != null) {
            List<Sound> entries = poste.sounds;
            // A poste without a sound list gives an empty grid.
            if (entries != null) {
                for (Sound entry : entries) {
                    items.add(new ListItem(entry));
                }
            }

            // The title bar takes the poste colour at title transparency, matching the cell
            // borders.
            findViewById(R.id.title).setBackgroundColor(Color.argb(UiUtilities.TRANSPARENCY_TITLE, poste.r, poste.g, poste.b));
            TextView posteName = (TextView) findViewById(R.id.titleText);
            posteName.setText(poste.title);
        }

        adapter = new SampleAdapter(this, R.layout.media_cell, items);
        listView.setAdapter(adapter);
    }

    /**
     * Linear scan over the loaded data. With duplicate ids the last match wins. Returns null when
     * data is not loaded or no id matches.
     */
    private PosteItem posteItem() {
        SentierDuBenouApp app = App();
        if (app == null || app.dataContent == null) {
            return null;
        }

        PosteItem currentPoste = null;
        for (PosteItem item : app.dataContent.data) {
            if (item.id == posteId) {
                currentPoste = item;
            }
        }

        return currentPoste;
    }

    public SentierDuBenouApp App() {
        return (SentierDuBenouApp) getApplication();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Called on every pause of this screen, whether leaving for another screen or the external
        // player.
        UiUtilities.pauseWithAnimation(this);
    }
}
