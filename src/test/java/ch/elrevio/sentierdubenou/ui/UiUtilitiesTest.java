/*
 * Tests UiUtilities helpers: index letters, file sizes, a crop-top image view laid out with no
 * picture, and the handling of failed API calls. The retry test registers this class on the
 * default EventBus to collect the event posted once retries run out. It unregisters in a finally
 * block so later tests receive no events.
 */
package ch.elrevio.sentierdubenou.ui;

import android.app.Activity;

import ch.elrevio.sentierdubenou.TrailTest;
import ch.elrevio.sentierdubenou.logic.InternalEvents;
import ch.elrevio.sentierdubenou.service.ApiCallerQueueManager;
import ch.elrevio.sentierdubenou.service.CallKind;

import de.greenrobot.event.EventBus;

import org.apache.http.client.HttpResponseException;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

public class UiUtilitiesTest extends TrailTest
{
    /**
     * Filled by onEvent, the method greenrobot EventBus calls by name for each posted
     * InternalStandardEvent.
     */
    private final List<InternalEvents.InternalStandardEvent> events = new ArrayList<>();

    public void onEvent(InternalEvents.InternalStandardEvent event)
    {
        events.add(event);
    }

    @Test
    public void indexLetterAndFileSize()
    {
        // Null or empty text gives "#"; a leading digit is replaced by "#" and the rest kept.
        // Accents are stripped from the whole text and the first letter is capitalised.
        assertEquals("#", UiUtilities.safeFirstLetterForIndex(null));
        assertEquals("#", UiUtilities.safeFirstLetterForIndex(""));
        assertEquals("Ecluse", UiUtilities.safeFirstLetterForIndex("écluse"));
        assertEquals("Olmuhle", UiUtilities.safeFirstLetterForIndex("Ölmühle"));
        assertEquals("#850, la construction", UiUtilities.safeFirstLetterForIndex("1850, la construction"));

        // Sizes step by 1024 with French units and round down: 1048575 bytes is 1023.999 ko and
        // shows as "1023 ko".
        assertEquals("1023 o", UiUtilities.formatFileSize(1023));
        assertEquals("1 ko", UiUtilities.formatFileSize(1024));
        assertEquals("1023 ko", UiUtilities.formatFileSize(1048575));
        assertEquals("1 Mo", UiUtilities.formatFileSize(1048576));
        assertEquals("1023 Mo", UiUtilities.formatFileSize(1073741823));
        assertEquals("3 Go", UiUtilities.formatFileSize(3L * 1073741824));
    }

    @Test
    public void cropTopViewIsLaidOutBeforeItHasAPicture()
    {
        ImageViewCropTop view = new ImageViewCropTop(app());
        // Laying out with no drawable must not throw, and the view keeps the given width of 200.
        view.layout(0, 0, 200, 100);
        assertEquals(200, view.getWidth());
    }

    @Test
    public void networkErrorIsRetriedThreeTimesThenContinues()
    {
        ApiCallerQueueManager queue = new ApiCallerQueueManager(null);
        queue.lastCallerWaiting = new ApiCallerQueueManager.CallerWaiting(CallKind.CURRENT_DATA, "fr", true);
        EventBus.getDefault().register(this);
        try
        {
            int retries = 0;
            // manageCallExceptions returns true while it schedules a retry. retryCount rises
            // asynchronously, so each round waits for it before failing again.
            while (UiUtilities.manageCallExceptions(new IOException("offline"), queue, null, false))
            {
                int done = ++retries;
                waitFor("retry " + done, () -> queue.retryCount == done);
            }
            // After three retries it gives up: it resets the count to 0 and posts one
            // NO_NETWORK_CONTINUE event carrying the waiting caller.
            assertEquals(3, retries);
            assertEquals(0, queue.retryCount);
            assertEquals(1, events.size());
            assertEquals(InternalEvents.EventKind.NO_NETWORK_CONTINUE, events.get(0).eventKind);
            assertSame(queue.lastCallerWaiting, events.get(0).params.get(0));
        }
        finally
        {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void businessErrorOpensErrorBusiness()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ApiCallerQueueManager queue = new ApiCallerQueueManager(null);
        queue.lastCallerWaiting = new ApiCallerQueueManager.CallerWaiting(CallKind.CURRENT_DATA, "fr", true);
        // A server error status returns false, meaning no retry, and starts ErrorBusiness for a
        // result with request code 1001.
        assertFalse(UiUtilities.manageCallExceptions(new HttpResponseException(500, "bad"), queue, activity, false));
        ShadowActivity.IntentForResult started = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ErrorBusiness.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1001, started.requestCode);
        // a null result is an error that ends the call, and opens the same screen
        assertTrue(UiUtilities.manageCallUnManagedError(null, activity));
        assertEquals(ErrorBusiness.class.getName(), Shadows.shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
