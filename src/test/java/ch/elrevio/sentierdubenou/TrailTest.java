package ch.elrevio.sentierdubenou;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import ch.elrevio.sentierdubenou.apiserver.ApiServer;
import ch.elrevio.sentierdubenou.common.DataContent;
import ch.elrevio.sentierdubenou.logic.LogicHelper;
import ch.elrevio.sentierdubenou.logic.SentierDuBenouApp;
import ch.elrevio.sentierdubenou.service.CallKind;
import ch.elrevio.sentierdubenou.service.DownloadParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;

/**
 * Base of the app's tests: the API stand-in behind the proxy setting, the app's data, and a bounded
 * wait that lets the main looper run while the background threads work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TrailTest
{
    protected ApiServer server;

    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void startServer() throws Exception
    {
        useServer(ApiServer.DEFAULT_DATA);
    }

    @After
    public void stopServer()
    {
        // Runs after every test, failed ones included, and closes the screens before stopping the
        // server.
        closeScreens();
        server.stop();
    }

    /** Screens left open stay registered on the app-wide EventBus and would take later tests' events. */
    protected void closeScreens()
    {
        for (ActivityController<?> screen : screens)
            screen.pause().stop().destroy();
        screens.clear();
    }

    /** Points the app's HTTP calls at a stand-in serving the given data folder. */
    protected void useServer(Path data) throws Exception
    {
        if (server != null)
            server.stop();
        server = new ApiServer(data);
        // These JVM-wide properties send plain-HTTP URL connections to the local server whatever
        // host the URL names. No https.* property is set.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    protected static SentierDuBenouApp app()
    {
        return (SentierDuBenouApp) RuntimeEnvironment.getApplication();
    }

    /** The sample trail, decoded and prepared by the app's own code, as the app holds it after a start. */
    protected static DataContent loadTrail(String language) throws Exception
    {
        // Reads values-<language>.json, e.g. values-fr.json, from the folder the default server
        // serves.
        String json = new String(Files.readAllBytes(ApiServer.DEFAULT_DATA.resolve("values-" + language + ".json")), "UTF-8");
        DataContent dataContent = (DataContent) DownloadParser.parseJson(CallKind.CURRENT_DATA, json);
        LogicHelper.prepareDataContent(dataContent);
        // Stored on the app, so screens started afterwards already find their data.
        app().dataContent = dataContent;
        return dataContent;
    }

    protected static void waitFor(String what, BooleanSupplier condition)
    {
        // 30 s in all; a condition still false after that fails the test with its name.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            // Runs main-looper tasks due within 100 ms, then sleeps so background threads can post
            // their results.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try
            {
                Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
                throw new RuntimeException(e);
            }
        }
        // A final idle runs whatever was posted when the condition became true.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    protected <T extends Activity> T start(Class<T> activityClass, Intent intent)
    {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent);
        // Registered so that closeScreens ends it after the test.
        screens.add(controller);
        return controller.setup().get();
    }

    /** Recreates a started screen as a rotation does: from its saved state and the intent it holds now. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T recreate(T activity)
    {
        for (ActivityController<?> screen : screens)
            if (screen.get() == activity)
            {
                // The controller would recreate from the intent it was built with; its field is
                // set to the activity's current intent instead.
                ReflectionHelpers.setField(screen, "intent", activity.getIntent());
                return (T) screen.recreate().get();
            }
        // Only screens opened through start() can be recreated.
        throw new IllegalArgumentException("not started by this test");
    }

    protected static Intent nextStarted(Activity activity)
    {
        // The intent is taken off the queue, so the next call gives the following one, or null
        // when nothing else was started.
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    protected static Dialog latestDialog()
    {
        return ShadowDialog.getLatestDialog();
    }

    protected static String text(Activity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static int color(View view)
    {
        // Throws ClassCastException when the background is not a plain ColorDrawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /** What a WebView was given to show. */
    protected static String html(View webView)
    {
        // Only content given through loadDataWithBaseURL is seen here, the last call's data.
        return Shadows.shadowOf((WebView) webView).getLastLoadDataWithBaseURL().data;
    }

    protected static void click(View root, int id)
    {
        root.findViewById(id).performClick();
        // Idles the main looper so everything the click posted has run before the test checks.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
