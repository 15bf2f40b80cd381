/*
 * Exercises the pictures list, the gallery strip, the full-screen gallery and the glossary for
 * poste 1 of the French sample trail. Both lists are sectioned lists with an index bar and a
 * search box, and indexAndSearch drives them the same way, reading private fields of the list view
 * by reflection and holding the search's AsyncTask work to check when its results are applied.
 * openStrip leads from the pictures list into the strip, and the gallery test continues from
 * there. Touch helpers build raw MotionEvents and advance the paused main looper so gesture
 * detectors see real timings.
 */
package ch.elrevio.sentierdubenou.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ch.elrevio.sentierdubenou.TrailTest;
import ch.elrevio.sentierdubenou.logic.LogicHelper;

import com.example.listviewfilter.RowContent;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class PicturesGlossaryTest extends TrailTest
{
    @Test
    public void picturesListShowsFoldersInSectionsAndOpensOne() throws Exception
    {
        // Started with no intent, the screen has no poste to show and starts the home screen
        // instead.
        assertGoesHomeWithoutContent(PicturesList.class);
        PicturesList list = start(PicturesList.class, fromPoste(R.id.pictureAction));
        ListView rows = rows(list);
        // A "#" header and one header per letter A to Z, 27 in all, are listed even when no item
        // falls under them; each item follows the header of its first character.
        assertEquals("#|1850, la construction|A|Architecture|B|C|Canal|D|E|F|G|H|I|J|K|L|M|Meules|N|O|P|Q|R|Roue à aubes|S|T|U|V|W|X|Y|Z|",
                titles(rows, false));
        // Positions 1, 3 and 6 are the first three items (1850, Architecture, Canal), whose
        // thumbnails load asynchronously.
        waitFor("thumbnails", () -> image(rows, 1) != null && image(rows, 3) != null && image(rows, 6) != null);
        // Searching "c" matches Canal only; clearing the search restores all five items.
        Activity again = indexAndSearch(rows, "c", "Canal|", "1850, la construction|Architecture|Canal|Meules|Roue à aubes|");
        ListView shown = rows(again);
        // Position 3 is again the Architecture folder, since the recreated list is back to its
        // full order.
        shown.performItemClick(shown.getChildAt(3), 3, shown.getItemIdAtPosition(3));
        Intent strip = nextStarted(again);
        assertEquals(PicturesGalleryNavigation.class.getName(), strip.getComponent().getClassName());
        // Splitting gives one more piece than there are occurrences, so subtracting one counts the
        // folder's two pictures in the JSON extra.
        assertEquals(2, strip.getStringExtra("images").split("pictureName").length - 1);
    }

    @Test
    public void galleryStripPagesThroughTheFolder() throws Exception
    {
        PicturesGalleryNavigation strip = openStrip();
        assertEquals("Le Moulin", text(strip, R.id.titleText));
        // On the first of the folder's two pictures only the next arrow shows; on the second only
        // the previous one.
        assertPicture(strip, "La façade", "Vue depuis le chemin", View.GONE, View.VISIBLE);
        click(strip.findViewById(android.R.id.content), R.id.nextPicture);
        assertPicture(strip, "Le toit", "Bardeaux de mélèze", View.VISIBLE, View.GONE);

        // Pages are tagged with their index, so tag 1 is the second picture, now shown.
        tap(((ViewPager) strip.findViewById(R.id.viewPager)).findViewWithTag(1));
        Intent gallery = nextStarted(strip);
        assertEquals(PicturesGallery.class.getName(), gallery.getComponent().getClassName());
        // The full-screen gallery opens at the picture tapped in the strip.
        assertEquals(1, gallery.getIntExtra(PicturesGallery.PARAMETER_CURRENT_IMAGE, -1));

        // a folder of another poste, given by a new intent, shows that poste's title
        String pictures = LogicHelper.gsonSingleton().toJson(app().dataContent.data.get(1).pictureFolders.get(0).pictures);
        // The JSON of poste 2's first folder is passed with poste 2's id, and the title follows
        // the posteId extra.
        strip.onNewIntent(new Intent().putExtra("images", pictures).putExtra("posteId", 2L).putExtra("titleColor", 0));
        assertEquals("La Forêt", text(strip, R.id.titleText));
    }

    @Test
    public void fullScreenGalleryTogglesOverlaysAndZooms() throws Exception
    {
        PicturesGalleryNavigation strip = openStrip();
        click(strip.findViewById(android.R.id.content), R.id.nextPicture);
        tap(((ViewPager) strip.findViewById(R.id.viewPager)).findViewWithTag(1));
        PicturesGallery gallery = start(PicturesGallery.class, nextStarted(strip));
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        assertPicture(gallery, "Le toit", "Bardeaux de mélèze", View.VISIBLE, View.GONE);

        ImageView photo = null;
        // The page on screen is the child whose left edge equals the pager's scroll offset; other
        // cached pages lie beside it.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX())
                photo = (ImageView) pager.getChildAt(i);
        // A single tap hides both the title bar and the legend.
        tap(photo);
        assertEquals(View.GONE, gallery.findViewById(R.id.title).getVisibility());
        assertEquals(View.GONE, gallery.findViewById(R.id.legendPictureSection).getVisibility());
        // A snapshot of the fitted matrix, compared after the double tap zooms.
        Matrix fitted = new Matrix(photo.getImageMatrix());
        touch(photo, MotionEvent.ACTION_DOWN);
        touch(photo, MotionEvent.ACTION_UP);
        // 100 ms is within Android's default 300 ms double-tap timeout, so the tap that follows
        // completes a double tap, which zooms but leaves the overlays hidden.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        tap(photo);
        assertNotEquals(fitted, photo.getImageMatrix());
        assertEquals(View.GONE, gallery.findViewById(R.id.title).getVisibility());
        // A further single tap shows the overlays again.
        tap(photo);
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.legendPictureSection).getVisibility());

        click(gallery.findViewById(android.R.id.content), R.id.previousPicture);
        assertPicture(gallery, "La façade", "Vue depuis le chemin", View.GONE, View.VISIBLE);
    }

    @Test
    public void glossaryShowsTermsInSections() throws Exception
    {
        assertGoesHomeWithoutContent(GlossaryList.class);
        GlossaryList list = start(GlossaryList.class, fromPoste(R.id.glossaryAction));
        ListView rows = rows(list);
        // "Écluse" is listed under E, so an accented initial falls into its base letter's section.
        assertEquals("#|3 roues|A|B|Bief|C|D|E|Écluse|F|G|H|I|J|K|L|M|Meunier|N|O|P|Q|R|S|T|U|V|W|X|Y|Z|", titles(rows, false));
        assertEquals("Le moulin en avait trois.", ((TextView) rows.getChildAt(1).findViewById(R.id.row_description)).getText().toString());
        indexAndSearch(rows, "m", "Meunier|", "3 roues|Bief|Écluse|Meunier|");
    }

    private void assertGoesHomeWithoutContent(Class<? extends Activity> screen)
    {
        assertEquals(MainActivity.class.getName(), nextStarted(start(screen, null)).getComponent().getClassName());
    }

    /**
     * Taps "M" on the index bar, scrolls a little, searches, recreates the screen, then clears the
     * search; gives the recreated screen.
     */
    private Activity indexAndSearch(ListView rows, String search, String found, String all) throws Exception
    {
        // The index bar, its paint, the preview text and the header state are private fields of
        // the list view; renaming any of them breaks these tests.
        View bar = (View) field(rows, "mIndexBarView");
        float margin = bar.getResources().getDimension(R.dimen.index_bar_view_margin);
        float ascent = Math.abs(((Paint) field(bar, "mIndexPaint")).getFontMetrics().top);
        // The bar's height, less its top and bottom margins and one font ascent, is split into 27
        // slots: "#" then A to Z.
        float letter = (bar.getHeight() - 2 * margin - ascent) / 27;
        // 13.5 slot heights down is the middle of slot 13, counting "#" as slot 0, which is the
        // slot of M.
        touch(rows, MotionEvent.ACTION_DOWN, bar.getLeft() + bar.getWidth() / 2f, bar.getTop() + letter * 13.5f);
        assertEquals("M", ((TextView) field(rows, "mPreviewTextView")).getText().toString());
        touch(rows, MotionEvent.ACTION_UP, bar.getLeft() + bar.getWidth() / 2f, bar.getTop() + letter * 13.5f);
        // The jump to the section is posted, so the looper runs it before the top row is read.
        ShadowLooper.idleMainLooper();
        assertEquals("M", top(rows).textTitle.substring(0, 1));
        // Scrolling 30 pixels past the M header makes an item the top row, and the list then pins
        // its own copy of that section header.
        rows.scrollListBy(30);
        waitFor("the scroll", () -> top(rows).isItem);
        assertEquals(true, field(rows, "mHeaderVisibility"));
        assertEquals("M", ((TextView) ((View) field(rows, "mHeaderView")).findViewById(R.id.row_title)).getText().toString());

        // the search's rows are rebuilt in the background while the list still shows the old ones
        List<Runnable> background = new ArrayList<Runnable>();
        // Each AsyncTask started from here on is queued in this list instead of being run.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        ListAdapter shown = rows.getAdapter();
        int shownCount = shown.getCount();
        Activity screen = (Activity) rows.getContext();
        ((EditText) screen.findViewById(R.id.searchView)).setText(search);
        waitFor("the search's rebuild", () -> !background.isEmpty());
        // The queued work runs here on the test thread; finding the old adapter's count unchanged
        // shows the results are only applied later on the main thread.
        while (!background.isEmpty())
            background.remove(0).run();
        assertEquals(shownCount, shown.getCount());
        // Restores the default executor so later tasks, including those of the recreated screen,
        // run normally.
        ShadowPausedAsyncTask.reset();
        waitFor("the search", () -> rows.getVisibility() == View.VISIBLE && titles(rows, true).equals(found));
        // The index bar is hidden while a search is shown.
        assertEquals(false, field(rows, "mIndexBarVisibility"));

        // recreated, the screen keeps the search and its rows
        screen = recreate(screen);
        // Recreation builds a new list view, so rows are read again from the recreated screen.
        ListView again = rows(screen);
        waitFor("the search again", () -> titles(again, true).equals(found));
        assertEquals(false, field(again, "mIndexBarVisibility"));
        ((EditText) screen.findViewById(R.id.searchView)).setText("");
        waitFor("the whole list", () -> again.getVisibility() == View.VISIBLE && titles(again, true).equals(all));
        assertEquals(true, field(again, "mIndexBarVisibility"));
        return screen;
    }

    /**
     * Loads the trail, opens poste 1 and returns, unstarted, the intent the chosen action button
     * queued.
     */
    private Intent fromPoste(int action) throws Exception
    {
        loadTrail("fr");
        PosteContent poste = start(PosteContent.class, new Intent(app(), PosteContent.class).putExtra("posteId", 1L));
        click(poste.findViewById(android.R.id.content), action);
        return nextStarted(poste);
    }

    private PicturesGalleryNavigation openStrip() throws Exception
    {
        PicturesList list = start(PicturesList.class, fromPoste(R.id.pictureAction));
        ListView rows = rows(list);
        // Position 3 is the Architecture folder, whose two pictures the strip pages through.
        rows.performItemClick(rows.getChildAt(3), 3, rows.getItemIdAtPosition(3));
        PicturesGalleryNavigation strip = start(PicturesGalleryNavigation.class, nextStarted(list));
        ViewPager pager = (ViewPager) strip.findViewById(R.id.viewPager);
        waitFor("the pictures", () -> ((ImageView) pager.findViewWithTag(0)).getDrawable() != null
                && ((ImageView) pager.findViewWithTag(1)).getDrawable() != null);
        return strip;
    }

    private static ListView rows(Activity list)
    {
        ListView rows = (ListView) list.findViewById(R.id.listView);
        // The list turns visible only once its rows are ready, so callers wait here before reading
        // any row.
        waitFor("the rows", () -> rows.getVisibility() == View.VISIBLE);
        return rows;
    }

    private static String titles(ListView rows, boolean itemsOnly)
    {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < rows.getCount(); i++)
        {
            RowContent row = (RowContent) rows.getItemAtPosition(i);
            // Section headers are kept unless only items are asked for.
            if (row.isItem || !itemsOnly)
                titles.append(row.textTitle).append('|');
        }
        return titles.toString();
    }

    private static RowContent top(ListView rows)
    {
        return (RowContent) rows.getItemAtPosition(rows.getFirstVisiblePosition());
    }

    private static Object image(ListView rows, int position)
    {
        // getChildAt counts laid-out rows, so this position matches an adapter position only while
        // the list is scrolled to its top.
        return ((ImageView) rows.getChildAt(position).findViewById(R.id.row_image)).getDrawable();
    }

    private static void assertPicture(Activity activity, String title, String legend, int previous, int next)
    {
        // One string compare reports every mismatch at once; visibilities print as View's int
        // constants.
        assertEquals(title + " / " + legend + " " + previous + " " + next, text(activity, R.id.titlePicture) + " / "
                + text(activity, R.id.legendPicture) + " " + activity.findViewById(R.id.previousPicture).getVisibility()
                + " " + activity.findViewById(R.id.nextPicture).getVisibility());
    }

    private static void touch(View view, int action, float x, float y)
    {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are equal and no modifier keys are set; dispatchTouchEvent
        // passes the event through the view's own touch handling.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void touch(View view, int action)
    {
        touch(view, action, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** A single tap on the middle of the view, confirmed once the double-tap time has passed. */
    private static void tap(View view)
    {
        touch(view, MotionEvent.ACTION_DOWN);
        touch(view, MotionEvent.ACTION_UP);
        // 500 ms is past the default double-tap timeout, so the pending single tap is delivered.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    private static Object field(Object object, String name) throws Exception
    {
        // getDeclaredField searches only the object's own class, so a field declared in a
        // superclass throws NoSuchFieldException here.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }
}
