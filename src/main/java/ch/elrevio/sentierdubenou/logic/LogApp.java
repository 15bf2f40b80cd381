/*
 * Static wrappers over android.util.Log. i and e pass the tag and message straight through, and
 * the three-argument e also logs the throwable. The iv methods log at info level, prefixing the
 * event's text with whether it was posted, posted sticky or received.
 */
package ch.elrevio.sentierdubenou.logic;

import android.util.Log;

/**
 * App logging through android.util.Log; the iv* methods trace internal events posted and received.
 */
public class LogApp
{
    static public void i(String tag, String message)
    {
        Log.i(tag, message);
    }

    static public void e(String tag, String message)
    {
        Log.e(tag, message);
    }

    static public void e(String tag, String message, Throwable exception)
    {
        Log.e(tag, message, exception);
    }

    /**
     * Concatenation uses the event's toString, so the log line shows only what that method gives.
     */
    static public void ivPost(String tag, InternalEvents.InternalStandardEvent event)
    {
        Log.i(tag, "post " + event);
    }

    static public void ivPostSticky(String tag, InternalEvents.InternalStandardEvent event)
    {
        Log.i(tag, "post sticky " + event);
    }

    static public void ivRec(String tag, InternalEvents.InternalStandardEvent event)
    {
        Log.i(tag, "received " + event);
    }
}
