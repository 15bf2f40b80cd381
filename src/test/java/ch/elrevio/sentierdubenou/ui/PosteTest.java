/*
 * Checks the poste list, the poste screen, the HTML screen and the map on the French sample trail,
 * mostly by starting each from the home screen. fromHome loads the trail, clicks a home button,
 * checks which screen the click targets and starts it from that intent. Each test then reads
 * titles and tint colours and asserts which screen, with which posteId extra, a tap launches;
 * where there is nothing to launch, the screen is expected to show a dialog instead.
 */
package ch.elrevio.sentierdubenou.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ch.elrevio.sentierdubenou.TrailTest;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PosteTest extends TrailTest
{
    /**
     * Same order as the screens array in the poste content test: pictures, sounds, videos,
     * glossary, quiz.
     */
    private static final int[] ACTIONS = { R.id.pictureAction, R.id.soundAction, R.id.videoAction, R.id.glossaryAction, R.id.quizAction };

    /** The home screen with the sample trail loaded, as after a start; its button opens the next screen. */
    private <T extends Activity> T fromHome(int button, Class<T> screen) throws Exception
    {
        loadTrail("fr");
        // Set before the home screen is created, so it starts with the update check already done.
        app().dataUpdateChecked = true;
        MainActivity home = start(MainActivity.class, null);
        click(home.getWindow().getDecorView(), button);
        Intent intent = nextStarted(home);
        // Fails here, before starting anything, when the button leads to another screen than
        // expected.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    /** The stand-in map's row for a marker: tapping it is a click on the marker's info window. */
    private static View markerRow(Map map, String title)
    {
        ArrayList<View> found = new ArrayList<View>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the title, ignoring case, and
        // the first match is used, so a title contained in an earlier view's text would select
        // that view.
        map.getSupportFragmentManager().findFragmentById(R.id.map).getView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    @Test
    public void posteListShowsTheTintedType1PostesAndOpensOne() throws Exception
    {
        PosteList list = fromHome(R.id.posteAction, PosteList.class);
        ListView rows = list.getListView();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
        {
            // Rows are built straight from the adapter, so each row is checked whether or not the
            // list has laid it out.
            View row = rows.getAdapter().getView(i, null, rows);
            titles.add(((TextView) row.findViewById(R.id.rowText)).getText().toString());
            if (i == 1)
                assertEquals(Color.argb(0xb7, 40, 140, 60), color(row));
        }
        // Three postes are listed here, while the map shows seven places.
        assertEquals("[Le Moulin, La Forêt, Le Belvédère]", titles.toString());
        // Tapping the second row opens poste 2.
        rows.performItemClick(null, 1, 1);
        Intent intent = nextStarted(list);
        assertEquals(PosteContent.class.getName(), intent.getComponent().getClassName());
        assertEquals(2L, intent.getLongExtra("posteId", -1));
    }

    @Test
    public void posteContentShowsTheActionsAndStepsThroughThePostes() throws Exception
    {
        loadTrail("fr");
        PosteContent poste = start(PosteContent.class, new Intent().putExtra("posteId", 1L));
        View root = poste.getWindow().getDecorView();
        assertEquals("Le Moulin", text(poste, R.id.titleText));
        // The title bar takes poste 1's colour at alpha 0xb7, and each action icon in the loop
        // takes the same.
        assertEquals(Color.argb(0xb7, 200, 40, 40), color(poste.findViewById(R.id.title)));
        Class<?>[] screens = { PicturesList.class, SoundActivity.class, VideoActivity.class, GlossaryList.class, QuizList.class };
        for (int i = 0; i < ACTIONS.length; i++)
        {
            assertEquals(Color.argb(0xb7, 200, 40, 40), color(poste.findViewById(ACTIONS[i]).findViewById(R.id.iconColor)));
            // Each action opens its screen for the poste being shown.
            click(root, ACTIONS[i]);
            Intent intent = nextStarted(poste);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(1L, intent.getLongExtra("posteId", -1));
        }
        // Next advances one poste at a time: Le Moulin, La Forêt, Le Belvédère.
        click(root, R.id.nextIcon);
        assertEquals("La Forêt", text(poste, R.id.titleText));
        click(root, R.id.nextIcon);
        assertEquals("Le Belvédère", text(poste, R.id.titleText));
        int disabled = poste.getResources().getColor(R.color.disabled_action_color);
        // a poste without sounds hides its sound action; the others look disabled and say so
        assertEquals(View.INVISIBLE, poste.findViewById(R.id.soundAction).getVisibility());
        for (int action : new int[] { R.id.pictureAction, R.id.videoAction, R.id.glossaryAction, R.id.quizAction })
        {
            assertEquals(View.VISIBLE, poste.findViewById(action).getVisibility());
            assertEquals(disabled, color(poste.findViewById(action).findViewById(R.id.iconColor)));
            // A disabled action starts nothing and explains itself in a dialog.
            click(root, action);
            assertNull(nextStarted(poste));
            assertTrue(html(latestDialog().findViewById(R.id.webViewDisplay)).contains(poste.getString(R.string.no_content)));
        }
        click(root, R.id.nextIcon);
        // Next on the last poste stays put and shows the last-poste message.
        assertTrue(html(latestDialog().findViewById(R.id.webViewDisplay)).contains(poste.getString(R.string.last_poste)));
        // back on a poste with sounds, the sound action shows again
        poste.onNewIntent(new Intent().putExtra("posteId", 2L));
        assertEquals(View.VISIBLE, poste.findViewById(R.id.soundAction).getVisibility());
        // the poste reached with "next" stays shown when the screen is recreated
        click(root, R.id.nextIcon);
        poste = recreate(poste);
        assertEquals("Le Belvédère", text(poste, R.id.titleText));
        click(poste.getWindow().getDecorView(), R.id.previousIcon);
        // Previous from here closes the screen instead of showing the poste before.
        assertTrue(poste.isFinishing());
    }

    @Test
    public void htmlViewShowsThePosteAndItsPictureOrLoadsItsWeblink() throws Exception
    {
        GenericHtmlView extra = fromHome(R.id.extraAction, GenericHtmlView.class);
        // The extra action opens the "Fête du sentier" place in the HTML screen.
        assertEquals("Fête du sentier", text(extra, R.id.titleText));
        // 183 is 0xb7, the same alpha as the poste tints.
        assertEquals(Color.argb(183, 150, 30, 140), color(extra.findViewById(R.id.title)));
        assertTrue(html(extra.findViewById(R.id.webContent)).contains("<p>Chaque août.</p>"));
        // The main picture loads asynchronously, so the test polls before clicking it.
        waitFor("main picture", () -> ((ImageView) extra.findViewById(R.id.mainPicture)).getDrawable() != null);
        click(extra.getWindow().getDecorView(), R.id.mainPicture);
        Intent gallery = nextStarted(extra);
        assertEquals(PicturesGallery.class.getName(), gallery.getComponent().getClassName());
        // The gallery receives the picture list as a string extra that names the picture file.
        assertTrue(gallery.getStringExtra("images").contains("fete.png"));

        // Poste 6 has a web link: the screen loads it into the web view, hides the main picture
        // and takes a fixed title colour from resources.
        GenericHtmlView weblink = start(GenericHtmlView.class, new Intent().putExtra("posteId", 6L));
        assertEquals(weblink.getResources().getColor(R.color.yellow_color_trans), color(weblink.findViewById(R.id.title)));
        assertEquals(View.GONE, weblink.findViewById(R.id.mainPicture).getVisibility());
        assertEquals("http://trail.example/horaires.html", Shadows.shadowOf((WebView) weblink.findViewById(R.id.webContent)).getLastLoadedUrl());
        // a poste given by a new intent stays shown when the screen is recreated
        weblink.onNewIntent(new Intent().putExtra("posteId", 7L));
        // Recreating after onNewIntent must show poste 7's title.
        assertEquals("Accueil", text(recreate(weblink), R.id.titleText));
    }

    @Test
    public void mapShowsTheMarkersAndLegendAndOpensThePostes() throws Exception
    {
        Map map = fromHome(R.id.mapAction, Map.class);
        SupportMapFragment fragment = (SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map);
        GoogleMap googleMap = fragment.getMap();
        List<String> titles = new ArrayList<String>();
        for (Marker marker : googleMap.getMarkers())
            titles.add(marker.getTitle());
        // The map shows places of several types, seven here against the poste list's three.
        assertEquals("[Le Moulin, La Forêt, Arrêt de bus, Le Belvédère, La Tour, Place de jeux, Fête du sentier]", titles.toString());
        // The second marker's latitude is compared within 1e-5 degrees.
        assertEquals(46.3262, googleMap.getMarkers().get(1).getPosition().latitude, 1e-5);
        assertEquals(map.getResources().getColor(R.color.map_poste_color), color(map.findViewById(R.id.legend_postes)));
        assertEquals(Color.rgb(120, 90, 60), color(map.findViewById(R.id.legend_monuments)));
        assertEquals(Color.rgb(30, 110, 190), color(map.findViewById(R.id.legend_public_transport)));
        MultiColorView amusement = (MultiColorView) map.findViewById(R.id.legend_amusment);
        // A legend entry with one category colour has exactly one paint.
        assertEquals(1, amusement.paintColors.length);
        assertEquals(Color.rgb(230, 160, 20), amusement.paintColors[0].getColor());

        // A poste marker opens the poste screen; another place, such as the bus stop, opens the
        // HTML screen with its own id.
        markerRow(map, "Le Moulin").performClick();
        Intent intent = nextStarted(map);
        assertEquals(PosteContent.class.getName(), intent.getComponent().getClassName());
        assertEquals(1L, intent.getLongExtra("posteId", -1));
        markerRow(map, "Arrêt de bus").performClick();
        intent = nextStarted(map);
        assertEquals(GenericHtmlView.class.getName(), intent.getComponent().getClassName());
        assertEquals(4L, intent.getLongExtra("posteId", -1));

        List<Integer> types = new ArrayList<Integer>();
        // Four clicks give map types 1 to 4, which are GoogleMap's normal, satellite, terrain and
        // hybrid constants.
        for (int i = 0; i < 4; i++)
        {
            click(map.getWindow().getDecorView(), R.id.mapChangeType);
            types.add(googleMap.getMapType());
        }
        assertEquals("[1, 2, 3, 4]", types.toString());
        // The list button opens the poste list.
        click(map.getWindow().getDecorView(), R.id.showPostesList);
        assertEquals(PosteList.class.getName(), nextStarted(map).getComponent().getClassName());
    }
}
