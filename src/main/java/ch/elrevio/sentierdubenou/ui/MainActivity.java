/*
 * Home screen of the trail guide: it shows tinted action tiles that open the other screens, and it
 * decides whether the trail content comes from the API or from a locally saved JSON file. The
 * content and its version live on the Application object, which other screens share, and they are
 * also saved to the instance-state bundle so a rebuilt screen can restore them. Loading runs as a
 * chain through ApiCallerQueueManager. A LAST_DATA_VERSION reply in taskDone either reads the
 * local file or queues CURRENT_DATA, whose reply is saved before MediaDownloader fetches pictures.
 * EventBus events arrive off the UI thread in onEventAsync and drive the offline fallback and the
 * media download steps, so UI changes go through runOnUiThread. EventBus registration and the
 * queue follow the lifecycle: onCreate/onResume turn them on and onPause/onDestroy turn them off.
 */
package ch.elrevio.sentierdubenou.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.elrevio.sentierdubenou.common.DataContent;
import ch.elrevio.sentierdubenou.common.FileContent;
import ch.elrevio.sentierdubenou.common.Parameter;
import ch.elrevio.sentierdubenou.common.ParameterData;
import ch.elrevio.sentierdubenou.common.PosteItem;
import ch.elrevio.sentierdubenou.logic.ITaskDone;
import ch.elrevio.sentierdubenou.logic.InternalEvents;
import ch.elrevio.sentierdubenou.logic.LogApp;
import ch.elrevio.sentierdubenou.logic.LogicConstants;
import ch.elrevio.sentierdubenou.logic.LogicHelper;
import ch.elrevio.sentierdubenou.logic.SentierDuBenouApp;
import ch.elrevio.sentierdubenou.service.ApiCallerQueueManager;
import ch.elrevio.sentierdubenou.service.CallKind;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * Implements ITaskDone so the queue manager created with this activity can report each finished
 * call to taskDone and ask progression whether a transfer should go on.
 */
public class MainActivity extends Activity implements ITaskDone {

    // constants --------------------------------------------------------------------

    public static final String TAG = "MainActivity";

    // fields -----------------------------------------------------------------------

    // api
    private ApiCallerQueueManager apiCallerQueueManager;

    // utility to download tracks, videos and pictures
    private MediaDownloader mediaDownloader;

    // layout elements
    private Dialog overlayInfo = null;

    // methods ----------------------------------------------------------------------

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the shared Application state as JSON strings in the bundle, so a screen rebuilt
        // after the process was killed can refill those Application fields in onCreate.
        super.onSaveInstanceState(outState);

        Gson gson = LogicHelper.gsonSingleton();

        outState.putBoolean("dataUpdateChecked", App().dataUpdateChecked);
        outState.putString("dataContent", gson.toJson(App().dataContent));
        outState.putString("dataVersionParameter", gson.toJson(App().dataVersionParameter));
        outState.putString("dataVersionLanguage", App().dataVersionLanguage);
    }

    /**
     * Builds the screen and restores saved state. It then takes one of three paths: the version
     * check, the local-data load, or only a refresh of the extra tile. Click listeners are
     * attached last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogApp.i(TAG, "onCreate");

        // The queue manager is created before MediaDownloader, which receives it, so downloads and
        // content calls share one queue and all their replies reach taskDone.
        apiCallerQueueManager = new ApiCallerQueueManager(this);

        // create view
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        // load background image
        ImageView imageView = (ImageView) findViewById(R.id.background);
        // The background bitmap is scaled for the current display; onDestroy releases it through
        // destroyImage.
        imageView.setImageBitmap(
                UiUtilities.getBitmap(getWindowManager().getDefaultDisplay(), getResources(), R.drawable.background));

        // display font
        UiUtilities.overrideFonts(this, findViewById(android.R.id.content));

        // Sticky registration delivers the latest sticky event of each type at once; the same
        // isRegistered check in onResume stops a second registration right after this one.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().registerSticky(this);

        // if already started, restore data
        if (savedInstanceState != null) {
            // The checked flag, unlike the fields below, is always taken from the bundle and
            // overwrites the Application value.
            App().dataUpdateChecked = savedInstanceState.getBoolean("dataUpdateChecked");
            Gson gson = LogicHelper.gsonSingleton();

            // Each field is refilled from the bundle only while the Application lacks it; when
            // only the activity was rebuilt, the in-memory Application values win over the saved
            // copies.
            if (App().dataContent == null)
                App().dataContent = gson.fromJson(savedInstanceState.getString("dataContent"), DataContent.class);
            if (App().dataVersionParameter == null)
                App().dataVersionParameter =
                        gson.fromJson(savedInstanceState.getString("dataVersionParameter"), Parameter.class);
            if (App().dataVersionLanguage == null)
                App().dataVersionLanguage = savedInstanceState.getString("dataVersionLanguage");
        }

        // utility to download tracks, videos and pictures
        mediaDownloader = new MediaDownloader(this, apiCallerQueueManager);

        // display actions
        displayElements();

        // check api; a screen created again before any content arrived checks again
        if (apiCallerQueueManager != null && (!App().dataUpdateChecked || App().dataContent == null)) {
            // check data version first
            SharedPreferences currentSettings =
                    PreferenceManager.getDefaultSharedPreferences(getApplication().getBaseContext());
            // -1 is the default returned when saveAndLoadDataContent has never stored a version,
            // so no downloaded content has been recorded.
            long versionLoaded = currentSettings.getLong(LogicConstants.SHARED_PREF_DATA_LOADED_VERSION, -1);

            // connexion required or no data, ask for update
            if (LogicHelper.isNetworkOn(this) || versionLoaded == -1L) {
                // The splash is a full-screen, non-cancelable dialog with a transparent, undimmed
                // window; it stays up until a taskDone path dismisses it and clears the field.
                overlayInfo = new Dialog(this, R.style.noAnimTheme);
                overlayInfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
                overlayInfo.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                overlayInfo.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                overlayInfo.getWindow().getAttributes().gravity = Gravity.FILL;
                overlayInfo.setCancelable(false);

                overlayInfo.setContentView(R.layout.splash_screen);
                ImageView imageSplashscreen = (ImageView) overlayInfo.findViewById(R.id.launchBackground);

                imageSplashscreen.setImageBitmap(UiUtilities
                        .getBitmap(getWindowManager().getDefaultDisplay(), getResources(), R.drawable.background));

                overlayInfo.show();
                showProgressBar();

                // This flag is set before the call completes, so a rotation during the request
                // does not start a second version check once content is loaded. Without content
                // the new screen checks again: this screen's queue and its reply go with it.
                App().dataUpdateChecked = true;

                // ask for the last data version
                ApiCallerQueueManager.CallerWaiting callerWaiting = new ApiCallerQueueManager.CallerWaiting(
                        CallKind.LAST_DATA_VERSION, LogicHelper.languageForApi(), true);

                // The reply is handled in taskDone's LAST_DATA_VERSION branch, which decides
                // between the local file and a full CURRENT_DATA download.
                apiCallerQueueManager.EnqueueCaller(callerWaiting);
            }
            else
                // we use local data, connexion not required
                loadLocalData();
        }
        else {
            // This branch also runs after a restore, always with App().dataContent loaded, which
            // checkExtraElementData reads.
            hideProgressBar();
            checkExtraElementData();
        }

        // listen to button clicks
        findViewById(R.id.posteAction).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UiUtilities.openPosteList(MainActivity.this);
            }
        });
        findViewById(R.id.mapAction).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UiUtilities.openMap(MainActivity.this);
            }
        });
        findViewById(R.id.infoAction).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UiUtilities.openInfo(MainActivity.this);
            }
        });
        findViewById(R.id.quizAction).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UiUtilities.openQuiz(MainActivity.this);
            }
        });
        findViewById(R.id.scanAction).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UiUtilities.openScan(MainActivity.this);
            }
        });
        findViewById(R.id.videoAction).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UiUtilities.openVideo(MainActivity.this);
            }
        });
        findViewById(R.id.extraAction).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // While the tile is INVISIBLE it gets no touches, so this runs only after
                // checkExtraElementData found a poste of the extra type.
                for (PosteItem posteItem : App().dataContent.data) {
                    // type 6 is the extra poste
                    if (posteItem.type == LogicConstants.POST_TYPE_EXTRA) {
                        Intent i = new Intent(MainActivity.this, GenericHtmlView.class);
                        i.putExtra(GenericHtmlView.PARAMETER_POSTE_ID, posteItem.id);

                        startActivity(i);
                        // The break stops at the first match, so with several extra postes the one
                        // opened is the first in list order, the same one whose title
                        // checkExtraElementData put on the tile.
                        break;
                    }
                }
            }
        });
    }

    /**
     * Back never leaves directly; it always goes through the confirmation dialog.
     */
    @Override
    public void onBackPressed() {
        onBackPressedConfirm();
    }

    private void onBackPressedConfirm() {
        // The container only supplies layout params to inflate; attachToRoot is false, so the
        // layout is not added to the content view.
        final ViewGroup containerIntern = (ViewGroup) findViewById(android.R.id.content);// may be null
        LayoutInflater inflaterIntern = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        final View layout = inflaterIntern.inflate(R.layout.alert_dialog_webview_2options_notitle, containerIntern, false);

        UiUtilities.overrideFonts(this, layout);

        final AlertDialog alertDialog = dialog.create();
        // Zero spacing lets the custom layout fill the dialog without the default padding.
        alertDialog.setView(layout, 0, 0, 0, 0);

        WebView webView = (WebView) layout.findViewById(R.id.webViewDisplay);
        UiUtilities.configureWebView(webView);
        // The message is wrapped in the shared HTML template and given extra bottom space before
        // the WebView shows it.
        String message = String.format(UiUtilities.DIALOG_DISPLAY_FORMAT, getString(R.string.close_app_message));
        message += UiUtilities.HTML_BOTTOM_SPACE; // adding minimal vertical spacing

        // The asset base URL lets relative resource paths in the HTML resolve against the app's
        // assets folder.
        webView.loadDataWithBaseURL("file:///android_asset/", message, "text/html", "UTF-8", "");

        Button action1Button = (Button) layout.findViewById(R.id.action1Button);
        Button action2Button = (Button) layout.findViewById(R.id.action2Button);
        action1Button.setText(getString(R.string.yes));
        action2Button.setText(getString(R.string.no));

        // Yes finishes the activity and closes the dialog; No below only closes the dialog.
        action1Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                alertDialog.dismiss();
            }
        });
        action2Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // Non-cancelable means back or an outside tap does nothing, so only one of the two buttons
        // can close it.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    @Override
    public void onDestroy() {
        // Unregistering stops further event delivery before the downloader is released; handlers
        // already running use their own local copy of the field.
        EventBus.getDefault().unregister(this);

        if (mediaDownloader != null) {
            // The field is nulled after onDestroy; onEventAsync, taskDone and progression read it
            // once into a local and check for null, so a late callback skips the downloader
            // instead of using a destroyed one.
            mediaDownloader.onDestroy();
            mediaDownloader = null;
        }

        // a splash still showing would outlive this screen's window
        if (overlayInfo != null) {
            overlayInfo.dismiss();
            overlayInfo = null;
        }

        // release image if not handled
        UiUtilities.destroyImage((ImageView) findViewById(R.id.background));

        super.onDestroy();
    }

    /**
     * Runs on a background thread per the EventBus onEventAsync convention, so each screen change
     * it triggers is posted with runOnUiThread by the methods it calls.
     */
    public void onEventAsync(InternalEvents.InternalStandardEvent event) {
        LogApp.ivRec(TAG, event);
        // Read once: onDestroy may clear the field on the UI thread between a check and its call.
        final MediaDownloader mediaDownloader = this.mediaDownloader;

        switch (event.eventKind) {
            // no connexion
            case NO_NETWORK_CONTINUE:
                // get information from event
                ApiCallerQueueManager.CallerWaiting callerWaiting = (ApiCallerQueueManager.CallerWaiting) event.params.get(0);

                // For the version check, a device with saved content falls back to the local file,
                // while one with no stored version (-1) can only show the network-required
                // message. For a full content call it goes to the local file, which shows the same
                // message if the file is missing.
                if (callerWaiting.callKind == CallKind.LAST_DATA_VERSION) {
                    // check data version first
                    SharedPreferences currentSettings =
                            PreferenceManager.getDefaultSharedPreferences(getApplication().getBaseContext());
                    long versionLoaded = currentSettings.getLong(LogicConstants.SHARED_PREF_DATA_LOADED_VERSION, -1);

                    if (versionLoaded == -1L) {
                        // Posted to the UI thread because this handler runs off it.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                ViewGroup containerIntern = (ViewGroup) findViewById(android.R.id.content);// may be null
                                LayoutInflater inflaterIntern =
                                        (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                                UiUtilities.showAlertDialog(inflaterIntern, containerIntern, MainActivity.this, false, "",
                                        getString(R.string.network_required), getString(R.string.ok));
                            }
                        });
                    }
                    else
                        loadLocalData();
                }
                else if (callerWaiting.callKind == CallKind.CURRENT_DATA) {
                    // simply continue
                    loadLocalData();
                }
                break;
            case DATA_DOWNLOAD_PICTURES_CONFIRMED:
                // removeAllStickyEvents clears every stored sticky event, not just this one, so
                // re-registering in onResume or a new onCreate cannot replay a download step and
                // start it twice.
                EventBus.getDefault().removeAllStickyEvents();
                if (mediaDownloader != null)
                    mediaDownloader.downloadAllPicturesConfirmed();
                break;
            case DATA_DOWNLOAD_VIDEO:
                EventBus.getDefault().removeAllStickyEvents();
                if (mediaDownloader != null)
                    mediaDownloader.downloadAllVideos();
                break;
            case DATA_DOWNLOAD_VIDEOS_CONFIRMED:
                EventBus.getDefault().removeAllStickyEvents();
                if (mediaDownloader != null)
                    mediaDownloader.downloadAllVideosConfirmed();
                break;
            case DATA_DOWNLOAD_SOUND:
                EventBus.getDefault().removeAllStickyEvents();
                if (mediaDownloader != null)
                    mediaDownloader.downloadAllSounds();
                break;
            case DATA_DOWNLOAD_SOUNDS_CONFIRMED:
                EventBus.getDefault().removeAllStickyEvents();
                if (mediaDownloader != null)
                    mediaDownloader.downloadAllSoundsConfirmed();
                break;
            default:
                break;
        }
    }

    /**
     * Reads the saved JSON into the Application, then shows the extra tile if needed and hides the
     * progress bar. Both of those post to the UI thread, so this may be called from onEventAsync
     * as well as from onCreate or taskDone.
     */
    private void loadLocalData() {
        final File fileDataContent = LogicHelper.fileFullPathForLocalData(this, LogicConstants.LOCAL_STORE_DATA_FILENAME_DATA);

        if (fileDataContent.exists()) {
            String strDataContent = LogicHelper.readFromFile(fileDataContent);

            Gson gson = LogicHelper.gsonSingleton();
            // Replaces any content the Application already held.
            App().dataContent = gson.fromJson(strDataContent, DataContent.class);

            checkExtraElementData();

            hideProgressBar();
        }
        else {
            // Without the file, only the network-required message is shown; the progress bar is
            // left as it was.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ViewGroup containerIntern = (ViewGroup) findViewById(android.R.id.content);// may be null
                    LayoutInflater inflaterIntern = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    UiUtilities.showAlertDialog(inflaterIntern, containerIntern, MainActivity.this, false, "",
                            getString(R.string.network_required), getString(R.string.ok));
                }
            });
        }
    }

    /**
     * Handles each reply from the queue by call kind, and ends with nextCall except on the early
     * return for a general API error.
     */
    @Override
    public void taskDone(int instanceId, Object object, Exception raisedException) {
        final MediaDownloader mediaDownloader = this.mediaDownloader; // read once, as in onEventAsync
        // Replies carry the instanceId of the queue manager that issued them; a reply from any
        // other instance is dropped without advancing this queue.
        if (apiCallerQueueManager == null || apiCallerQueueManager.instanceId != instanceId)
            return; // not the same API instanceId, should ignore

        // When manageCallExceptions reports it did not handle the error, the splash is closed and
        // any running download is flagged cancelled.
        if (raisedException != null) {
            // manage connection error (no Internet, etc.)
            boolean isApiManaged = UiUtilities.manageCallExceptions(raisedException, apiCallerQueueManager, this, true);

            // we cancel next call
            if (!isApiManaged) {
                if (overlayInfo != null) {
                    overlayInfo.dismiss();
                    overlayInfo = null;
                }

                // isDownloadCancelled is what progression returns, so setting it stops the
                // transfer at its next progress report.
                if (mediaDownloader != null) {
                    // cancel download
                    mediaDownloader.isDownloadCancelled = true;
                    mediaDownloader.hideProgressInfo();
                }
            }
        }
        else {
            // manage errors for the API
            if (UiUtilities.manageCallGeneral(object, this)) {
                // On an API-level error the same cleanup runs, but the method returns before
                // nextCall, so this reply does not advance the queue.
                if (mediaDownloader != null) {
                    // cancel download
                    mediaDownloader.isDownloadCancelled = true;
                    mediaDownloader.hideProgressInfo();
                }

                if (overlayInfo != null) {
                    overlayInfo.dismiss();
                    overlayInfo = null;
                }

                return;
            }

            // Marks the call as succeeded before its result is read; lastCallerWaiting, read
            // below, selects the branch matching the kind of call this reply answers.
            apiCallerQueueManager.lastCallSuccess();

            if (!UiUtilities.manageCallUnManagedError(object, this)) {
                if (apiCallerQueueManager.lastCallerWaiting.callKind == CallKind.LAST_DATA_VERSION) {
                    // version of API content
                    App().dataVersionParameter = ((ParameterData) object).data;
                    // The language recorded is the one the version was requested in;
                    // saveAndLoadDataContent later stores it next to the version.
                    App().dataVersionLanguage = LogicHelper.languageForApi();

                    // check data version
                    SharedPreferences currentSettings =
                            PreferenceManager.getDefaultSharedPreferences(getApplication().getBaseContext());
                    // Local data counts as current only when both version and language match. With
                    // API version 12, stored 12 and the same language, the file is read and the
                    // splash closed. With API version 13, a stored -1, or another language, a full
                    // CURRENT_DATA download is queued.
                    long versionLoaded = currentSettings.getLong(LogicConstants.SHARED_PREF_DATA_LOADED_VERSION, -1);
                    String languageLoaded = currentSettings.getString(LogicConstants.SHARED_PREF_DATA_LOADED_VERSION_LANG, "");

                    // we are up todate
                    if (App().dataVersionParameter.intParameter <= versionLoaded
                            && App().dataVersionLanguage.equals(languageLoaded)) {
                        loadLocalData();

                        if (overlayInfo != null) {
                            overlayInfo.dismiss();
                            overlayInfo = null;
                        }
                    }
                    else {
                        // we need to reload all
                        ApiCallerQueueManager.CallerWaiting callerWaiting = new ApiCallerQueueManager.CallerWaiting(
                                CallKind.CURRENT_DATA, LogicHelper.languageForApi(), true);

                        // Queued here and started by nextCall at the end of this method; the
                        // splash stays up until that reply arrives.
                        apiCallerQueueManager.EnqueueCaller(callerWaiting);
                    }
                }
                else if (apiCallerQueueManager.lastCallerWaiting.callKind == CallKind.CURRENT_DATA) {
                    // current content API
                    DataContent dataContent = (DataContent) object;
                    // prepareDataContent runs before storing, so both the Application copy and the
                    // file written by saveAndLoadDataContent hold prepared content.
                    LogicHelper.prepareDataContent(dataContent);

                    App().dataContent = dataContent;

                    hideProgressBar();

                    if (overlayInfo != null) {
                        overlayInfo.dismiss();
                        overlayInfo = null;
                    }

                    // Runs after the Application update because it serializes App().dataContent;
                    // it also stores dataVersionParameter, set by the earlier LAST_DATA_VERSION
                    // reply.
                    saveAndLoadDataContent();
                }
                else if (apiCallerQueueManager.lastCallerWaiting.callKind == CallKind.DOWNLOAD_FILE) {
                    // content tracks, videos
                    FileContent fileContent = (FileContent) object;
                    // Media file replies are passed to the downloader together with the request
                    // that produced them.
                    if (mediaDownloader != null)
                        mediaDownloader.fileDownloaded(fileContent, apiCallerQueueManager.lastCallerWaiting);
                }
            }
        }

        // Advances the queue after every reply not returned early above, including connection
        // errors and calls just enqueued by this method or by MediaDownloader.
        apiCallerQueueManager.nextCall();
    }

    /**
     * Called during transfers; returning true asks the caller to stop. That happens once the
     * download is flagged cancelled, or once onDestroy has released the downloader.
     */
    @Override
    public Boolean progression(long max, long current) {
        final MediaDownloader mediaDownloader = this.mediaDownloader; // read once, as in onEventAsync
        if (mediaDownloader != null) {
            mediaDownloader.progression(max, current);

            // continue if no cancel
            return mediaDownloader.isDownloadCancelled;
        }
        else
            // all canceled
            return true;
    }

    /**
     * Writes the JSON file first, then the version and language in preferences, so a stored
     * version means the file write has already run. Picture downloads start next, and the extra
     * tile is checked last.
     */
    private void saveAndLoadDataContent() {
        Gson gson = LogicHelper.gsonSingleton();
        String strContentData = gson.toJson(App().dataContent);

        File file = LogicHelper.fileFullPathForLocalData(this, LogicConstants.LOCAL_STORE_DATA_FILENAME_DATA);

        LogicHelper.writeToFile(file, strContentData);

        SharedPreferences currentSettings =
                PreferenceManager.getDefaultSharedPreferences(getApplication().getBaseContext());

        // Each edit/commit pair writes one key synchronously; the stored version is the value
        // compared in onCreate, onEventAsync and taskDone.
        currentSettings.edit().putLong(LogicConstants.SHARED_PREF_DATA_LOADED_VERSION, App().dataVersionParameter.intParameter).commit();
        currentSettings.edit().putString(LogicConstants.SHARED_PREF_DATA_LOADED_VERSION_LANG, App().dataVersionLanguage).commit();

        // download media if any
        if (mediaDownloader != null)
            mediaDownloader.downloadAllPictures();

        checkExtraElementData();
    }

    /**
     * Each tile gets its icon, colors and label once here; the extra tile starts hidden and
     * checkExtraElementData reveals it after content has loaded.
     */
    private void displayElements() {
        displayOneAction(findViewById(R.id.infoAction), R.drawable.info, R.string.page_title_infos,
                R.color.yellow_color_trans, R.color.yellow_color);
        displayOneAction(findViewById(R.id.mapAction), R.drawable.carte, R.string.page_title_map,
                R.color.blue_color_trans, R.color.blue_color);
        displayOneAction(findViewById(R.id.posteAction), R.drawable.poste, R.string.page_title_list,
                R.color.orange_color_trans, R.color.orange_color);

        displayOneAction(findViewById(R.id.scanAction), R.drawable.scan, R.string.page_title_scan,
                R.color.green_color_trans, R.color.green_color);
        displayOneAction(findViewById(R.id.videoAction), R.drawable.video, R.string.page_title_video,
                R.color.violet_color_trans, R.color.violet_color);
        displayOneAction(findViewById(R.id.quizAction), R.drawable.quiz, R.string.page_title_quiz,
                R.color.pink_color_trans, R.color.pink_color);

        displayOneAction(findViewById(R.id.extraAction), R.drawable.extra, R.string.page_title_quiz,
                R.color.blue_dark_color_trans, R.color.blue_dark_color);

        // will be display only if one trace is extra
        displayExtraElement(false, "");
    }

    /**
     * Reads App().dataContent, so it must run only after content was loaded or restored. If no
     * poste has the extra type, the tile keeps its current visibility.
     */
    private void checkExtraElementData() {
        // search if at least one trace is extra (type 6)
        for (PosteItem posteItem : App().dataContent.data) {
            if (posteItem.type == LogicConstants.POST_TYPE_EXTRA) {
                displayExtraElement(true, posteItem.title);
                break;
            }
        }
    }

    /**
     * Posted with runOnUiThread because it is reached from onEventAsync through loadLocalData.
     */
    private void displayExtraElement(final boolean visible, final String text) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                int columnWidth = (int) getResources().getDimension(R.dimen.main_button_size);
                int horizontalMiddlespace = (int) getResources().getDimension(R.dimen.main_button_space_middle_horizontal);
                int extraHeight = (int) getResources().getDimension(R.dimen.main_extra_button_height);

                // force redisplay
                int totalWidth = (columnWidth * 2) + horizontalMiddlespace;
                // The tile spans both columns plus the gap: with a 140 px column and a 20 px
                // middle space it is 300 px wide. getDimension returns pixels and the int cast
                // drops the fraction.
                RelativeLayout view = (RelativeLayout) findViewById(R.id.extraAction);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(totalWidth, extraHeight);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // bottomMargin is in raw pixels, not density-scaled.
                params.bottomMargin = 5;
                view.setLayoutParams(params);

                // INVISIBLE rather than GONE keeps the tile's space in the layout; the text
                // changes only when the tile is shown.
                if (!visible)
                    view.setVisibility(View.INVISIBLE);
                else {
                    view.setVisibility(View.VISIBLE);

                    TextView textView = (TextView) view.findViewById(R.id.iconText);
                    textView.setText(text);
                }
            }
        });
    }

    /**
     * The icon is tinted with the full color and the strip behind it takes the transparent
     * variant, which gives each tile its paired colors.
     */
    private void displayOneAction(View view, int image, int text, int colorTransparent, int colorFilled) {
        ImageView imageView = (ImageView) view.findViewById(R.id.iconImage);
        Drawable bitmap = UiUtilities.getDrawableWithColorFilter(getWindowManager().getDefaultDisplay(), getResources(),
                image, getResources().getColor(colorFilled));
        imageView.setImageDrawable(bitmap);

        View viewColor = view.findViewById(R.id.iconColor);
        viewColor.setBackgroundColor(getResources().getColor(colorTransparent));

        TextView textView = (TextView) view.findViewById(R.id.iconText);
        textView.setText(getString(text));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true with no items added to the menu.
        return true;
    }

    @Override
    public void onPause() {
        // Unregistering while paused stops event delivery; sticky events still stored are
        // delivered by registerSticky in onResume. The queue is paused here and resumed there too.
        EventBus.getDefault().unregister(this);

        // pause API
        if (apiCallerQueueManager != null)
            apiCallerQueueManager.onPause();

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().registerSticky(this);

        // resume API
        if (apiCallerQueueManager != null)
            apiCallerQueueManager.onResume();
    }

    /**
     * Casts the Application, which holds the state shared across screens; every read and write of
     * the content and version fields in this activity goes through it.
     */
    public SentierDuBenouApp App() {
        return (SentierDuBenouApp) getApplication();
    }

    /**
     * Visibility changes are posted to the UI thread because some callers run on the onEventAsync
     * background thread.
     */
    private void hideProgressBar() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                findViewById(R.id.progressBarWhite).setVisibility(View.GONE);
            }
        });
    }

    private void showProgressBar() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                findViewById(R.id.progressBarWhite).setVisibility(View.VISIBLE);
            }
        });
    }
}
