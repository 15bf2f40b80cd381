package ch.elrevio.sentierdubenou.ui;

import android.widget.TextView;

import ch.elrevio.sentierdubenou.TrailTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest extends TrailTest
{
    @Test
    public void firstStartDownloadsTheContent()
    {
        MainActivity activity = start(MainActivity.class, null);
        waitFor("content", () -> app().dataContent != null);
        TextView extra = (TextView) activity.findViewById(R.id.extraAction).findViewById(R.id.iconText);
        assertEquals("Fête du sentier", extra.getText().toString());
    }
}
