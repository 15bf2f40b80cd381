/*
 * Shows a two-row list: the first row starts the offline media download, and the second deletes
 * the local picture, video and sound folders after a yes/no dialog. The activity owns an
 * ApiCallerQueueManager and a MediaDownloader built on it. Web call results come back through
 * taskDone and progression, which pass them to the downloader and advance the queue. Later
 * download steps arrive as sticky EventBus events that onEventAsync dispatches to the downloader.
 * Registration is added in onCreate and onResume and dropped in onPause and onDestroy. onDestroy
 * nulls the downloader, so every callback first checks it for null.
 */
package ch.elrevio.sentierdubenou.ui;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ch.elrevio.sentierdubenou.R;
import ch.elrevio.sentierdubenou.common.FileContent;
import ch.elrevio.sentierdubenou.logic.ITaskDone;
import ch.elrevio.sentierdubenou.logic.InternalEvents;
import ch.elrevio.sentierdubenou.logic.LogApp;
import ch.elrevio.sentierdubenou.logic.LogicConstants;
import ch.elrevio.sentierdubenou.logic.LogicHelper;
import ch.elrevio.sentierdubenou.logic.NavigationItem;
import ch.elrevio.sentierdubenou.service.ApiCallerQueueManager;
import ch.elrevio.sentierdubenou.service.CallKind;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class InfosParameters extends ListActivity implements ITaskDone {
    public static final String TAG = "InfosParameters";

    /**
     * Current list adapter; displayInfos detaches it and builds a new one over the same items
     * list.
     */
    private SampleAdapter adapter;
    /**
     * Row model shared with the adapter; displayInfos clears and refills this same list object, so
     * row positions match indexes here.
     */
    private List<ListItem> items = new ArrayList<ListItem>();

    /**
     * Queue of web calls; taskDone only handles callbacks whose instanceId equals this manager's,
     * and onPause/onResume forward to it.
     */
    private ApiCallerQueueManager apiCallerQueueManager;

    /**
     * Set to null in onDestroy; every callback copies it to a local before use and skips work when
     * it is null.
     */
    private MediaDownloader mediaDownloader;

    // Save member data before calling finish or if activity goes to background
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        Gson gson = LogicHelper.gsonSingleton();

        // The list is stored as a JSON string under the key "items", which onCreate reads back
        // with the same key.
        savedInstanceState.putString("items", gson.toJson(items));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Register for call to web server
        apiCallerQueueManager = new ApiCallerQueueManager(InfosParameters.this);

        // onResume also registers, so the guard avoids a double registration; registerSticky
        // delivers the most recent sticky events as soon as registration happens.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }

        // Load view
        requestWindowFeature(Window.FEATURE_NO_TITLE); // Remove title
        setContentView(R.layout.infos_parameters);

        // Customize default font of views
        UiUtilities.overrideFonts(this, this.findViewById(android.R.id.content));

        // Set navigation hyper links
        UiUtilities.refreshNavigationTabs(getResources(), this.findViewById(android.R.id.content), NavigationItem.NONE);

        if (savedInstanceState != null) {
            // Restore page display
            Gson gson = LogicHelper.gsonSingleton();

            // The anonymous TypeToken subclass keeps the generic type ArrayList<ListItem>, which
            // erasure would otherwise lose, so Gson rebuilds ListItem objects instead of maps.
            Type listType = new TypeToken<ArrayList<ListItem>>() {
            }.getType();
            // The restored list replaces the field, and displayInfos below then clears and refills
            // it.
            items = gson.fromJson(savedInstanceState.getString("items"), listType);
        }

        // Set hyper links callbacks
        findViewById(R.id.returnIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InfosParameters.this.onBackPressed();
            }
        });

        findViewById(R.id.homeTab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtilities.openHome(InfosParameters.this);
            }
        });

        findViewById(R.id.infoTab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtilities.openInfo(InfosParameters.this);
            }
        });

        findViewById(R.id.posteTab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtilities.openPosteList(InfosParameters.this);
            }
        });

        findViewById(R.id.scanTab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtilities.openScan(InfosParameters.this);
            }
        });

        // Must come after the queue manager is created, because the downloader is given that
        // manager.
        mediaDownloader = new MediaDownloader(InfosParameters.this, apiCallerQueueManager);

        // Display infos
        displayInfos();
    }

    /**
     * Fill the list with the media options (load / clear local media)
     */
    private void displayInfos() {
        // Options on screen
        if (adapter != null) {
            // Detaching the old adapter first keeps the list from drawing rows while items is
            // cleared and rebuilt.
            this.setListAdapter(null);
            adapter = null;
        }

        items.clear();

        // Icon id -1 means no icon, because getView only decodes ids above -1. The insertion order
        // matters: onListItemClick treats position 0 as load and any other position as clear.
        ListItem item = new ListItem(-1, getString(R.string.load_local_media));
        items.add(item);

        item = new ListItem(-1, getString(R.string.clear_local_media));
        items.add(item);

        adapter = new SampleAdapter(this, R.layout.infos_parameters_row, items);
        this.setListAdapter(adapter);
    }

    /**
     * Called by EventBus when an internal event is posted
     */
    public void onEventAsync(InternalEvents.InternalStandardEvent event) {
        // EventBus calls onEventAsync on a background thread, so anything touching views is posted
        // with runOnUiThread.
        LogApp.ivRec(TAG, event);
        // Read once: onDestroy may clear the field on the UI thread between a check and its call.
        final MediaDownloader mediaDownloader = this.mediaDownloader;

        switch (event.eventKind) {
            case NO_NETWORK_CONTINUE:
                this.runOnUiThread(new Runnable() {
                    public void run() {
                        ViewGroup containerIntern = (ViewGroup) InfosParameters.this.findViewById(android.R.id.content);
                        LayoutInflater inflaterIntern = (LayoutInflater) InfosParameters.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                        // Display simple Alert
                        UiUtilities.showAlertDialog(inflaterIntern, containerIntern, InfosParameters.this,
                                false, "", InfosParameters.this.getString(R.string.network_required),
                                InfosParameters.this.getString(R.string.ok));
                    }
                });

                break;
            case DATA_DOWNLOAD_PICTURES_CONFIRMED:
                // This clears every sticky event on the bus, so registerSticky in onResume cannot
                // deliver this confirmation again and restart the same download.
                EventBus.getDefault().removeAllStickyEvents();

                if (mediaDownloader != null) {
                    mediaDownloader.downloadAllPicturesConfirmed();
                }
                break;
            case DATA_DOWNLOAD_VIDEO:
                EventBus.getDefault().removeAllStickyEvents();

                if (mediaDownloader != null) {
                    mediaDownloader.downloadAllVideos();
                }
                break;
            case DATA_DOWNLOAD_VIDEOS_CONFIRMED:
                EventBus.getDefault().removeAllStickyEvents();

                if (mediaDownloader != null) {
                    mediaDownloader.downloadAllVideosConfirmed();
                }
                break;
            case DATA_DOWNLOAD_SOUND:
                EventBus.getDefault().removeAllStickyEvents();

                if (mediaDownloader != null) {
                    mediaDownloader.downloadAllSounds();
                }
                break;
            case DATA_DOWNLOAD_SOUNDS_CONFIRMED:
                EventBus.getDefault().removeAllStickyEvents();

                if (mediaDownloader != null) {
                    mediaDownloader.downloadAllSoundsConfirmed();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void taskDone(int instanceId, Object result, Exception ex) {
        final MediaDownloader mediaDownloader = this.mediaDownloader; // read once, as in onEventAsync
        if (apiCallerQueueManager != null && (apiCallerQueueManager.instanceId == instanceId)) {
            if (ex != null) {
                // A false result means the call is not retried, so the downloader is flagged
                // cancelled and its progress display is hidden.
                if (!UiUtilities.manageCallExceptions(ex, apiCallerQueueManager, this, true)) {
                    // Call not retried, cancel download
                    if (mediaDownloader != null) {
                        mediaDownloader.isDownloadCancelled = true;
                        mediaDownloader.hideProgressInfo();
                    }
                }
            }
            else {
                // When the general handler has dealt with the result, the method returns early and
                // skips nextCall, so no further queued call is started.
                if (UiUtilities.manageCallGeneral(result, this)) {
                    // General error handled, cancel download
                    if (mediaDownloader != null) {
                        mediaDownloader.isDownloadCancelled = true;
                        mediaDownloader.hideProgressInfo();
                    }

                    return;
                }

                // Marks the call as successful before the result is inspected, even if it later
                // turns out to be an unmanaged error.
                apiCallerQueueManager.lastCallSuccess();

                // Only results of DOWNLOAD_FILE calls are cast to FileContent and given to the
                // downloader together with the waiting caller; other call kinds go straight to
                // nextCall.
                if (!UiUtilities.manageCallUnManagedError(result, this)
                        && apiCallerQueueManager.lastCallerWaiting.callKind == CallKind.DOWNLOAD_FILE) {
                    FileContent fileContent = (FileContent) result;

                    if (mediaDownloader != null) {
                        mediaDownloader.fileDownloaded(fileContent, apiCallerQueueManager.lastCallerWaiting);
                    }
                }
            }

            // Reached after both the exception path and the success path, so the queue moves on
            // whether or not the call failed.
            apiCallerQueueManager.nextCall();
        }
    }

    /**
     * Progression of any call to web server
     *
     * @param max     total size
     * @param current current progress
     * @return IsCancelled
     */
    @Override
    public Boolean progression(long max, long current) {
        // The return value tells the transfer whether to stop. For example, after onDestroy the
        // downloader is null, so this returns true and the running call is reported cancelled.
        final MediaDownloader mediaDownloader = this.mediaDownloader; // read once, as in onEventAsync
        Boolean isDownloadCancelled;

        if (mediaDownloader != null) {
            mediaDownloader.progression(max, current);

            isDownloadCancelled = mediaDownloader.isDownloadCancelled;
        }
        else {
            isDownloadCancelled = true;
        }

        return isDownloadCancelled;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Start offline load of media or delete local medias
        if (position == 0) {
            if (mediaDownloader != null) {
                mediaDownloader.downloadAllPictures();
            }
        }
        else {
            ViewGroup containerIntern = (ViewGroup) this.findViewById(android.R.id.content);
            LayoutInflater inflaterIntern = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Display Custom Alert
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);

            // The row is inflated against the content view so its layout params resolve, but it is
            // not attached, because the dialog takes it through setView.
            View layout = inflaterIntern.inflate(R.layout.alert_dialog_webview_2options_notitle, containerIntern, false);

            // Customize default font of views
            UiUtilities.overrideFonts(this, layout);

            final AlertDialog alertDialog = dialog.create();
            // Zero spacing on all four sides lets the custom layout fill the dialog.
            alertDialog.setView(layout, 0, 0, 0, 0);

            WebView webView = (WebView) layout.findViewById(R.id.webViewDisplay);

            UiUtilities.configureWebView(webView);

            // The confirmation text is wrapped in the shared HTML display format before the bottom
            // spacing is appended.
            String text = String.format(UiUtilities.DIALOG_DISPLAY_FORMAT, getString(R.string.clear_local_media_confirm));

            // Add blank space below the message
            text += UiUtilities.HTML_BOTTOM_SPACE;

            // The asset base URL lets the HTML refer to files bundled in the app's assets.
            webView.loadDataWithBaseURL("file:///android_asset/", text, "text/html", "UTF-8", "");

            // Button
            Button action1Button = (Button) layout.findViewById(R.id.action1Button);
            Button action2Button = (Button) layout.findViewById(R.id.action2Button);

            action1Button.setText(getString(R.string.yes));
            action2Button.setText(getString(R.string.no));

            action1Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Remove local storage of offline media
                    File fileFullPathForPicturesFolder = LogicHelper.fileFullPathForOfflineMedia(InfosParameters.this, LogicConstants.LOCAL_STORE_DATA_FOLDER_PICTURE);

                    LogicHelper.deleteFolderRecursively(fileFullPathForPicturesFolder);

                    File fileFullPathForVideosFolder = LogicHelper.fileFullPathForOfflineMedia(InfosParameters.this, LogicConstants.LOCAL_STORE_DATA_FOLDER_VIDEO);

                    LogicHelper.deleteFolderRecursively(fileFullPathForVideosFolder);

                    File fileFullPathForSoundsFolder = LogicHelper.fileFullPathForOfflineMedia(InfosParameters.this, LogicConstants.LOCAL_STORE_DATA_FOLDER_SOUND);

                    LogicHelper.deleteFolderRecursively(fileFullPathForSoundsFolder);

                    alertDialog.dismiss();
                }
            });

            action2Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            // Back and outside taps do not close the dialog, so it only closes through the yes or
            // no button.
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering before the downloader is released stops new events from being dispatched
        // to it.
        EventBus.getDefault().unregister(this);

        // Release the MediaDownloader
        if (mediaDownloader != null) {
            mediaDownloader.onDestroy();
            mediaDownloader = null;
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Leaving the bus while paused means events posted as sticky in the meantime are delivered
        // by registerSticky in onResume.
        EventBus.getDefault().unregister(this);

        if (apiCallerQueueManager != null) {
            apiCallerQueueManager.onPause();
        }

        super.onPause();

        // Runs after super.onPause, once the platform pause handling is done.
        UiUtilities.pauseWithAnimation(InfosParameters.this);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }

        if (apiCallerQueueManager != null) {
            apiCallerQueueManager.onResume();
        }
    }

    /**
     * Row data: a display title plus a drawable id, where -1 means no icon.
     */
    private class ListItem {
        public ListItem(int iconDrawableId, String title) {
            this.iconDrawableId = iconDrawableId;
            this.title = title;
        }

        public String title;
        public int iconDrawableId;
    }

    /**
     * Builds list rows from ListItem objects and reuses row views through a ViewHolder stored in
     * each view's tag.
     */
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

            if (convertView == null) {
                // Create new view
                view = inflater.inflate(R.layout.infos_parameters_row, null, false);

                // Customize default font of views
                UiUtilities.overrideFonts(InfosParameters.this, view);

                setViewHolder(view);
            }
            else {
                viewHolder = (ViewHolder) convertView.getTag();

                // A holder flagged needInflate makes the adapter build a fresh row instead of
                // reusing convertView.
                if (viewHolder.needInflate) {
                    // Create new view
                    view = inflater.inflate(R.layout.infos_parameters_row, null, false);

                    // Customize default font of views
                    UiUtilities.overrideFonts(InfosParameters.this, view);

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

            // Only ids above -1 are decoded for the screen. Otherwise the image is cleared, so a
            // recycled row does not keep the previous row's icon.
            if (item.iconDrawableId > -1) {
                viewHolder.rowIcon.setImageBitmap(UiUtilities.getBitmap(getWindowManager().getDefaultDisplay(),
                        getResources(), item.iconDrawableId));
            }
            else {
                viewHolder.rowIcon.setImageBitmap(null);
            }

            return view;
        }

        /**
         * Caches the row's text and icon views in the tag, so rebinding skips findViewById, and
         * marks the row as reusable.
         */
        private void setViewHolder(View view) {
            // initialize View Holder
            ViewHolder viewHolder = new ViewHolder();

            viewHolder.rowText = (TextView) view.findViewById(R.id.rowText);
            viewHolder.rowIcon = (ImageView) view.findViewById(R.id.rowIcon);

            viewHolder.needInflate = false;

            view.setTag(viewHolder);
        }
    }

    /**
     * Per-row cache of child views plus the flag that decides whether a row may be reused.
     */
    private class ViewHolder {
        public TextView rowText;
        public ImageView rowIcon;
        public boolean needInflate;
    }
}
