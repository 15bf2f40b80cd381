/*
 * Robolectric tests of start-up against the local ApiServer. They cover the first download in the
 * device language, reuse of the saved content unless the server's version rises, error and offline
 * handling, the offline media dialogs, and the local crash report. open() starts a screen as a
 * fresh process would, and waitFor polls until the asynchronous loading shows on screen.
 * serveChanged copies the sample data into a temporary folder, edits one file and points the app
 * at that copy.
 */
package ch.elrevio.sentierdubenou.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ch.elrevio.sentierdubenou.TrailTest;
import ch.elrevio.sentierdubenou.apiserver.ApiServer;
import ch.elrevio.sentierdubenou.logic.LogicHelper;

import org.acra.ACRA;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest extends TrailTest
{
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** Starts a screen as a new process would (no version checked yet); the previous screen goes away. */
    private <T extends Activity> T open(Class<T> activityClass)
    {
        // Earlier screens are closed first so only the new screen reacts to the load; clearing
        // dataUpdateChecked makes the app ask the server for the version again.
        closeScreens();
        app().dataUpdateChecked = false;
        return start(activityClass, null);
    }

    private static String home(MainActivity home)
    {
        // The extra action's visibility is taken as the sign that content has loaded; only then is
        // its label read.
        waitFor("the home screen", () -> home.findViewById(R.id.extraAction).getVisibility() == View.VISIBLE);
        return ((TextView) home.findViewById(R.id.extraAction).findViewById(R.id.iconText)).getText().toString();
    }

    private static Dialog dialogShowing(int text)
    {
        String wanted = app().getString(text);
        // These dialogs show their text in a web view, so the wanted string, taken from the
        // current locale's resources, is searched for in its HTML.
        waitFor(wanted, () -> latestDialog() != null && latestDialog().isShowing()
                && latestDialog().findViewById(R.id.webViewDisplay) != null
                && html(latestDialog().findViewById(R.id.webViewDisplay)).contains(wanted));
        return latestDialog();
    }

    /** Waits for the progress dialog without moving the clock, so the API queue has not sent its first request yet. */
    private static Dialog progressShowing() throws InterruptedException
    {
        // At most 3000 rounds of 10 ms, about 30 seconds; the cancel button is what marks the
        // progress dialog.
        for (int i = 0; i < 3000 && (latestDialog() == null || latestDialog().findViewById(R.id.cancelButton) == null); i++)
        {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return latestDialog();
    }

    private static String filesLeft(int count)
    {
        return String.format(app().getString(R.string.download_progress), count);
    }

    private static String text(Dialog dialog, int id)
    {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static File media(String kind)
    {
        return new File(LogicHelper.baseFileFolderPathForOfflineMedia(app(), kind));
    }

    /** Serves a copy of the sample data with one file changed. */
    private void serveChanged(String name, String content) throws Exception
    {
        Path data = temp.newFolder().toPath();
        // Files.walk yields each folder before its contents, so folders exist before their files
        // are copied. The first path is the root itself, which resolves to the new temp folder;
        // REPLACE_EXISTING lets that copy go onto the folder already created.
        try (Stream<Path> files = Files.walk(ApiServer.DEFAULT_DATA))
        {
            for (Path file : (Iterable<Path>) files::iterator)
                Files.copy(file, data.resolve(ApiServer.DEFAULT_DATA.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
        }
        // Written after the copy, so it replaces the sample version of that file.
        Files.write(data.resolve(name), content.getBytes("UTF-8"));
        useServer(data);
    }

    private static ConnectivityManager connectivity()
    {
        return (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void firstStartDownloadsTheContentInThePhonesLanguage()
    {
        Locale locale = Locale.getDefault();
        // With German as the default locale the first start must fetch the German content, which
        // dataVersionLang "de" and the German label confirm.
        Locale.setDefault(Locale.GERMAN);
        try
        {
            // turned before the version came back, the screen asks again
            MainActivity home = recreate(open(MainActivity.class));
            // The splash stays up while content loads; home() returns only after loading, when the
            // splash is gone.
            Dialog splash = latestDialog();
            assertTrue(splash.isShowing());

            assertEquals("Wegfest", home(home));
            assertFalse(splash.isShowing());
            assertEquals(View.GONE, home.findViewById(R.id.progressBarWhite).getVisibility());
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app());
            // The sample data serves version 3; the next test raises it to 4 to force a new
            // download.
            assertEquals(3, settings.getLong("dataVersion", -1));
            assertEquals("de", settings.getString("dataVersionLang", ""));
            assertTrue(LogicHelper.readFromFile(LogicHelper.fileFullPathForLocalData(app(), "data_content.json"))
                    .contains("Willkommen"));

            home.findViewById(R.id.extraAction).performClick();
            Intent intent = nextStarted(home);
            assertEquals(GenericHtmlView.class.getName(), intent.getComponent().getClassName());
            assertEquals(9, intent.getLongExtra("posteId", -1));
        }
        finally
        {
            // The default locale is restored so later tests run in their usual language.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void laterStartLoadsTheSavedContentUnlessTheServerHasANewerVersion() throws Exception
    {
        // The first open downloads and saves the content; editing the saved copy then shows
        // whether later opens read it or download again.
        assertEquals("Fête du sentier", home(open(MainActivity.class)));
        File saved = LogicHelper.fileFullPathForLocalData(app(), "data_content.json");
        LogicHelper.writeToFile(saved, LogicHelper.readFromFile(saved).replace("Fête du sentier", "Fête gardée"));

        assertEquals("Fête gardée", home(open(MainActivity.class)));
        // The current network is kept so it can be restored below; with none active, the saved
        // content is still shown.
        NetworkInfo mobile = connectivity().getActiveNetworkInfo();
        Shadows.shadowOf(connectivity()).setActiveNetworkInfo(null);
        assertEquals("Fête gardée", home(open(MainActivity.class)));

        Shadows.shadowOf(connectivity()).setActiveNetworkInfo(mobile);
        // Raising the version parameter to 4 makes the next open download again, which replaces
        // the edited text.
        serveChanged("parameter/1.json", "{\"data\":{\"idParameter\":1,\"intParameter\":4}}");
        assertEquals("Fête du sentier", home(open(MainActivity.class)));
        assertEquals(4, PreferenceManager.getDefaultSharedPreferences(app()).getLong("dataVersion", -1));
    }

    @Test
    public void laterStartWithABadReplyOrOfflineWithNothingSaved() throws Exception
    {
        // A version reply that is not JSON must lead to the ErrorBusiness screen.
        serveChanged("parameter/1.json", "not json");
        MainActivity home = open(MainActivity.class);
        waitFor("the error screen", () -> Shadows.shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(ErrorBusiness.class.getName(), nextStarted(home).getComponent().getClassName());

        // The bad reply left nothing saved, so offline with an empty server the app can only show
        // the network_required dialog.
        useServer(temp.newFolder().toPath());
        Shadows.shadowOf(connectivity()).setActiveNetworkInfo(null);
        open(MainActivity.class);
        dialogShowing(R.string.network_required);
    }

    @Test
    public void offlineMediaAreAskedForDownloadedCancelledAndCleared() throws Exception
    {
        // A stray file in the pictures folder must be gone once the picture download has run.
        File obsolete = LogicHelper.fileFullPathForOfflineMedia(app(), "pictures", "old.png");
        assertTrue(obsolete.createNewFile());
        open(MainActivity.class);

        click(dialogShowing(R.string.update_image_download_question).getWindow().getDecorView(), R.id.action1Button);
        // The progress count starts at the number of pictures in the content.
        assertEquals(filesLeft(app().dataContent.allPictures().size()), text(progressShowing(), R.id.progressCount));
        dialogShowing(R.string.update_video_download_question);
        assertFalse(obsolete.exists());
        assertEquals(app().dataContent.allPictures().size(), media("pictures").list().length);

        // action2Button declines the videos, so no video is saved and the sound question follows.
        click(latestDialog().getWindow().getDecorView(), R.id.action2Button);
        click(dialogShowing(R.string.update_sound_download_question).getWindow().getDecorView(), R.id.action1Button);
        Dialog progress = progressShowing();
        // Cancelling before the queue sends a request leaves no sound files. The closed dialog
        // keeps its last count and size, and the size matches the sample sound file.
        click(progress.getWindow().getDecorView(), R.id.cancelButton);
        waitFor("the download to stop", () -> !progress.isShowing());
        assertEquals(0, media("videos").list().length);
        assertEquals(0, media("sounds").list().length);
        assertEquals(filesLeft(2), text(progress, R.id.progressCount));
        assertEquals(UiUtilities.formatFileSize(Files.size(ApiServer.DEFAULT_DATA.resolve("media/data/Sounds/moulin.mp3"))),
                text(progress, R.id.downloadSize));

        InfosParameters parameters = open(InfosParameters.class);
        ListView rows = parameters.getListView();
        // Row 1 clears the local media after confirmation, and afterwards row 0 asks again whether
        // to download pictures.
        rows.performItemClick(null, 1, 1);
        click(dialogShowing(R.string.clear_local_media_confirm).getWindow().getDecorView(), R.id.action1Button);
        assertFalse(media("pictures").exists() || media("videos").exists() || media("sounds").exists());
        rows.performItemClick(null, 0, 0);
        dialogShowing(R.string.update_image_download_question);
    }

    @Test
    public void crashesAreAppendedToTheLocalReport()
    {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        home(open(MainActivity.class));
        File report = LogicHelper.fileFullPathForLocalData(app(), "crashReport.txt");
        // Text written after start-up, which the new crash must be appended to and not replace.
        LogicHelper.writeToFile(report, "earlier report");

        // handleSilentException reports without stopping the app; the report is written
        // asynchronously, hence the wait.
        ACRA.getErrorReporter().handleSilentException(new IllegalStateException("crash seen by the test"));
        waitFor("the crash report", () -> LogicHelper.readFromFile(report).contains("crash seen by the test"));
        assertTrue(LogicHelper.readFromFile(report).startsWith("earlier report"));
    }
}
