/*
 * Runs the app's start path end to end. It launches MainActivity, waits until the trail is held by
 * the application object and the home screen has settled, then reads the views instead of
 * asserting on them. Either wait fails the test after the time limit in TrailTest.
 */
package ch.elrevio.sentierdubenou;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import ch.elrevio.sentierdubenou.common.PosteItem;
import ch.elrevio.sentierdubenou.ui.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: the app in its host, Robolectric, against the API stand-in. Prints what the home
 * screen shows and the postes loaded, and writes target/home.png. Run with `mvn test -Dtest=StartApp`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends TrailTest
{
    @Test
    public void start() throws Exception
    {
        MainActivity activity = start(MainActivity.class, null);
        // dataContent stays null until the trail has been fetched and parsed; waitFor keeps
        // running the main looper meanwhile so that result can be delivered.
        waitFor("the trail's content", () -> app().dataContent != null);
        // The screen counts as ready only when the white progress bar is gone and the extra action
        // is visible, so the labels printed below are the settled ones.
        waitFor("the home screen", () -> activity.findViewById(R.id.progressBarWhite).getVisibility() == View.GONE
                && activity.findViewById(R.id.extraAction).getVisibility() == View.VISIBLE);

        System.out.println("Home screen:");
        for (int id : new int[] {R.id.posteAction, R.id.mapAction, R.id.infoAction, R.id.quizAction,
                R.id.scanAction, R.id.videoAction, R.id.extraAction})
        {
            View action = activity.findViewById(id);
            System.out.println("  [" + ((TextView) action.findViewById(R.id.iconText)).getText() + "]"
                    + (action.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        }
        System.out.println("Postes loaded:");
        for (PosteItem posteItem : app().dataContent.data)
            System.out.println("  " + posteItem.id + " (type " + posteItem.type + ") " + posteItem.title);

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. Drawing into it gives real pixels only
        // because the class asks for native graphics mode.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png"))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/home.png");
    }
}
