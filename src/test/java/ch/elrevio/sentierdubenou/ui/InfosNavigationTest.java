/*
 * Checks the navigation of the information screens, the home screen's exit dialog, the error
 * screens and the bottom tabs. Each test starts real activities under Robolectric and taps rows or
 * buttons. It then reads either the intent the tap started or the result the screen set. Only the
 * poste list is started from such an intent.
 */
package ch.elrevio.sentierdubenou.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ch.elrevio.sentierdubenou.TrailTest;

import org.junit.Test;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class InfosNavigationTest extends TrailTest
{
    /**
     * Asks the adapter for a new row view instead of a child of the list, so the row's content can
     * be read whether or not the list has laid it out.
     */
    private static View row(ListActivity activity, int position)
    {
        ListView list = activity.getListView();
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps a row and gives the intent it started, if any. */
    private static Intent tapRow(ListActivity activity, int position)
    {
        // The row is passed as the view and its position as both position and id; nextStarted
        // gives null when the tap opened nothing.
        activity.getListView().performItemClick(row(activity, position), position, position);
        return nextStarted(activity);
    }

    private static String text(View root, int id)
    {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Intent tapTab(Activity activity, int id)
    {
        // The tab is found under the activity's content view, and the click is followed by an idle
        // of the main looper.
        click(activity.findViewById(android.R.id.content), id);
        return nextStarted(activity);
    }

    private static int tabColor(Activity activity, int id)
    {
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void infosListShowsPagesThenFixedEntries() throws Exception
    {
        loadTrail("fr");
        InfosList infos = start(InfosList.class, null);
        // The first two rows are pages of the sample trail, opened in GenericHtmlView with posteId
        // 6 and 7. The other four are fixed screens, whose extras are not checked.
        String[] titles = { "Horaires", "Accueil", "Partenaires", "Crédits", "Crédits des vidéos", "Paramètres" };
        Class<?>[] opened = { GenericHtmlView.class, GenericHtmlView.class, InfosSponsors.class, InfosCredits.class,
                InfosCreditsVideos.class, InfosParameters.class };
        assertEquals(titles.length, infos.getListAdapter().getCount());
        for (int i = 0; i < titles.length; i++)
        {
            assertEquals(titles[i], text(row(infos, i), R.id.rowText));
            Intent next = tapRow(infos, i);
            assertEquals(opened[i].getName(), next.getComponent().getClassName());
            if (i < 2)
                assertEquals(i == 0 ? 6L : 7L, next.getLongExtra("posteId", -1));
        }
    }

    @Test
    public void sponsorsAndCreditsOpenTheirLinks()
    {
        InfosSponsors sponsors = start(InfosSponsors.class, null);
        // Sponsors are listed without any trail loaded: twelve rows, each with an icon, and a tap
        // sends a view intent for the sponsor's site.
        assertEquals(12, sponsors.getListAdapter().getCount());
        for (int i = 0; i < 12; i++)
            assertNotNull(((ImageView) row(sponsors, i).findViewById(R.id.rowIcon)).getDrawable());
        assertEquals("Partenaire 12", text(row(sponsors, 11), R.id.rowText));
        Intent browser = tapRow(sponsors, 11);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://sponsor12.example/"), browser.getData());

        InfosCredits credits = start(InfosCredits.class, null);
        assertEquals(8, credits.getListAdapter().getCount());
        assertEquals("Cartographie", text(row(credits, 4), R.id.rowFirstPart));
        assertEquals(Uri.parse("http://credits5.example/"), tapRow(credits, 4).getData());

        InfosCreditsVideos videos = start(InfosCreditsVideos.class, null);
        assertEquals(6, videos.getListAdapter().getCount());
        assertEquals("Habitants et guides du sentier", text(row(videos, 5), R.id.rowSecondPart));
        // Video credit rows open nothing, so every tap gives no intent.
        for (int i = 0; i < 6; i++)
            assertNull(tapRow(videos, i));
    }

    @Test
    public void homeBackAsksBeforeClosing() throws Exception
    {
        loadTrail("fr");
        app().dataUpdateChecked = true;
        MainActivity home = start(MainActivity.class, null);

        // Back shows a dialog whose WebView asks the question. action2 dismisses it and keeps the
        // screen; action1 finishes the screen.
        home.onBackPressed();
        Dialog ask = latestDialog();
        WebView message = (WebView) ask.findViewById(R.id.webViewDisplay);
        assertTrue(Shadows.shadowOf(message).getLastLoadDataWithBaseURL().data.contains("Voulez-vous quitter"));
        click(ask.getWindow().getDecorView(), R.id.action2Button);
        assertFalse(ask.isShowing());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        click(latestDialog().getWindow().getDecorView(), R.id.action1Button);
        assertTrue(home.isFinishing());
    }

    @Test
    public void errorScreensReturnTheChoice()
    {
        // Both choices finish the screen and hand back its own starting intent. Only the result
        // code tells retry (RESULT_CANCELED) from continue (RESULT_OK).
        ErrorNetwork retry = start(ErrorNetwork.class, new Intent().putExtra("call", "values"));
        click(retry.findViewById(android.R.id.content), R.id.retryAction);
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(retry).getResultCode());
        assertSame(retry.getIntent(), Shadows.shadowOf(retry).getResultIntent());
        assertTrue(retry.isFinishing());

        ErrorNetwork goOn = start(ErrorNetwork.class, new Intent().putExtra("call", "values"));
        click(goOn.findViewById(android.R.id.content), R.id.continueAction);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(goOn).getResultCode());
        assertSame(goOn.getIntent(), Shadows.shadowOf(goOn).getResultIntent());
        assertTrue(goOn.isFinishing());

        // The screen shows the message passed in its extra and closes on return.
        ErrorBusiness business = start(ErrorBusiness.class,
                new Intent().putExtra(ErrorBusiness.PARAMETER_ERROR_MESSAGE, "Réponse illisible"));
        assertEquals("Réponse illisible", text(business.findViewById(android.R.id.content), R.id.errorMessage));
        click(business.findViewById(android.R.id.content), R.id.returnAction);
        assertTrue(business.isFinishing());
    }

    @Test
    public void tabsOpenTheirScreens() throws Exception
    {
        loadTrail("fr");
        // A tab is active when its background equals the navigation active colour; on each screen
        // only its own tab has it.
        int active = app().getResources().getColor(R.color.navigation_background_color_active);
        InfosList infos = start(InfosList.class, null);
        assertEquals(active, tabColor(infos, R.id.infoTab));
        assertFalse(active == tabColor(infos, R.id.posteTab));
        Intent home = tapTab(infos, R.id.homeTab);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP makes the system bring back an existing home screen and drop the screens above
        // it, instead of stacking a second one.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(Scan.class.getName(), tapTab(infos, R.id.scanTab).getComponent().getClassName());

        // The poste list starts from the intent the poste tab gave on the infos screen. There the
        // poste tab leads to Map instead, while the other tabs keep their targets.
        PosteList postes = start(PosteList.class, tapTab(infos, R.id.posteTab));
        assertEquals(active, tabColor(postes, R.id.posteTab));
        assertFalse(active == tabColor(postes, R.id.infoTab));
        assertEquals(Map.class.getName(), tapTab(postes, R.id.posteTab).getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), tapTab(postes, R.id.homeTab).getComponent().getClassName());
        assertEquals(Scan.class.getName(), tapTab(postes, R.id.scanTab).getComponent().getClassName());
        assertEquals(InfosList.class.getName(), tapTab(postes, R.id.infoTab).getComponent().getClassName());
    }
}
