/*
 * Drives the video, sound and scan screens through Robolectric on the French sample trail,
 * checking what each grid cell shows and which intent a tap sends. open() starts the home screen
 * or poste 1, clicks one of its buttons and starts whichever screen that click queued, so each
 * test begins from real navigation. The grid helpers read the rendered cells and the viewer
 * intent. frame() and camera() feed synthetic NV21 preview frames into the Scan screen's camera
 * through its Robolectric shadow.
 */
package ch.elrevio.sentierdubenou.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import ch.elrevio.sentierdubenou.TrailTest;
import ch.elrevio.sentierdubenou.logic.LogicHelper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MediaScanTest extends TrailTest
{
    /** With the trail loaded, opens the home screen (or poste 1) and the screen its button starts. */
    private <T extends Activity> T open(boolean fromPoste, int button, Class<T> screen)
    {
        // Set before the first screen is created, so that screen already sees the update check as
        // done.
        app().dataUpdateChecked = true;
        // Poste 1 is passed by id in the "posteId" extra, the same extra the scan test later
        // expects from a scanned poste code.
        Activity from = fromPoste ? start(PosteContent.class, new Intent().putExtra("posteId", 1L)) : start(MainActivity.class, null);
        click(from.getWindow().getDecorView(), button);
        // The screen is started from the intent the click queued, so it receives the extras, such
        // as the poste id, that the app itself put there.
        return start(screen, nextStarted(from));
    }

    /** A cell as shown: legend, play icon tint, border colour. */
    private static String cell(GridView grid, int position)
    {
        View cell = grid.getChildAt(position);
        // Both casts expect the play icon to carry a PorterDuff colour filter and the border a
        // plain colour background; any other drawable makes the helper throw ClassCastException.
        int play = ((PorterDuffColorFilter) ((ImageView) cell.findViewById(R.id.playPicture)).getDrawable().getColorFilter()).getColor();
        // Colours print in hex with alpha first, so in "ffc82828 b7c82828" the icon is opaque and
        // the border has the same red, green and blue at alpha b7.
        return ((TextView) cell.findViewById(R.id.titleMedia)).getText() + " " + Integer.toHexString(play) + " "
                + Integer.toHexString(((ColorDrawable) cell.findViewById(R.id.mediaBorder).getBackground()).getColor());
    }

    /** The first cell's thumbnail: the file it was decoded from, or the resource. */
    private static String thumbnail(GridView grid)
    {
        // Null until the thumbnail has been set, which lets waitFor poll this helper.
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) grid.getChildAt(0).findViewById(R.id.mediaThumbnail)).getDrawable();
        if (drawable == null)
            return null;
        // The shadow records the path a bitmap was decoded from; for a bitmap built from a
        // drawable resource that path is null and the resource id is reported instead.
        String path = Shadows.shadowOf(drawable.getBitmap()).getCreatedFromPath();
        return path != null ? path : "resource " + Shadows.shadowOf(drawable.getBitmap()).getCreatedFromResId();
    }

    /** Taps a cell and gives the viewer intent's data and type. */
    private static String tap(Activity screen, GridView grid, int position)
    {
        // A null view is enough because only the position and id are handed to the grid's item
        // listener.
        grid.performItemClick(null, position, position);
        Intent intent = nextStarted(screen);
        return intent.getAction() + " " + intent.getData() + " " + intent.getType();
    }

    /** With no viewer installed, a tap shows a dialog instead: its text. */
    private static String tapWithoutViewer(GridView grid)
    {
        // With activity checking on, the shadow application no longer accepts an intent that no
        // installed activity resolves, so the screen's fallback dialog opens and can be read.
        Shadows.shadowOf(app()).checkActivities(true);
        grid.performItemClick(null, 0, 0);
        return html(latestDialog().findViewById(R.id.webViewDisplay));
    }

    @Test
    public void videosFromHomeShowEveryPostesVideosAndOpenTheViewer() throws Exception
    {
        loadTrail("fr");
        VideoActivity videos = open(false, R.id.videoAction, VideoActivity.class);
        GridView grid = (GridView) videos.findViewById(R.id.mediaGrid);
        // Three cells, because the home button lists the videos of every poste, not one poste's.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("Le meunier au travail ffc82828 b7c82828", cell(grid, 0));
        assertEquals("Le garde forestier ff288c3c b7288c3c", cell(grid, 2));
        // Thumbnails load asynchronously, so the test polls before reading the file path.
        waitFor("downloaded thumbnail", () -> thumbnail(grid) != null);
        assertTrue(thumbnail(grid), thumbnail(grid).contains("local/pictures/vid_moulin.png"));

        // createNewFile returns true only when the file did not exist, so the assertion also fails
        // if it is already there; its presence makes the tap below choose the local file URI.
        assertTrue(LogicHelper.fileFullPathForOfflineMedia(videos, "videos", "moulin.mp4").createNewFile());
        assertTrue(tap(videos, grid, 0).matches("android.intent.action.VIEW file:/.*/local/videos/moulin.mp4 video/mp4"));
        // The third video has no local copy, so its tap sends the remote URL instead.
        assertEquals("android.intent.action.VIEW http://trail.example/data/Videos/foret.mp4 video/mp4", tap(videos, grid, 2));
        assertTrue(tapWithoutViewer(grid).contains(videos.getString(R.string.no_media_player)));

        // a poste whose video list is missing shows an empty grid
        app().dataContent.data.get(0).videos = null;
        // With poste 1's video list set to null just above, the screen for that poste must still
        // start and give an empty adapter.
        VideoActivity none = start(VideoActivity.class, new Intent().putExtra("posteId", 1L));
        assertEquals(0, ((GridView) none.findViewById(R.id.mediaGrid)).getAdapter().getCount());
    }

    @Test
    public void soundsOfAPosteOpenTheViewer() throws Exception
    {
        // With the first sound's thumbnail URL cleared, its cell is expected to show the black
        // drawable resource.
        loadTrail("fr").data.get(0).sounds.get(0).thumbnailUrl = "";
        SoundActivity sounds = open(true, R.id.soundAction, SoundActivity.class);
        GridView grid = (GridView) sounds.findViewById(R.id.mediaGrid);
        // Opened from poste 1, the sound screen shows that poste's title and only its sounds.
        assertEquals("Le Moulin", ((TextView) sounds.findViewById(R.id.titleText)).getText().toString());
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Le bruit de l'eau ffc82828 b7c82828", cell(grid, 0));
        assertEquals("resource " + R.drawable.black, thumbnail(grid));

        assertEquals("android.intent.action.VIEW http://trail.example/data/Sounds/moulin.mp3 audio/mpeg", tap(sounds, grid, 0));
        assertTrue(tapWithoutViewer(grid).contains(sounds.getString(R.string.no_media_player)));
    }

    /** A 640x480 NV21 preview frame, as the camera gives it, showing the QR code of the text (or no code when null). */
    private static byte[] frame(String text) throws Exception
    {
        // NV21 holds a full-size luminance plane followed by an interleaved chroma plane half that
        // size: 640*480 = 307200 luminance bytes plus 153600 chroma bytes, 460800 in all.
        byte[] data = new byte[640 * 480 * 3 / 2];
        Arrays.fill(data, (byte) 0xff);
        // 0x80 is the neutral chroma value, so the frame carries no colour, and 0xff luminance
        // makes each pixel white.
        Arrays.fill(data, 640 * 480, data.length, (byte) 0x80);
        // A 1x1 matrix has no set bit, so a null text leaves the frame blank.
        BitMatrix code = text == null ? new BitMatrix(1) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        for (int y = 0; y < code.getHeight(); y++)
            for (int x = 0; x < code.getWidth(); x++)
                if (code.get(x, y))
                    data[(y + 90) * 640 + x + 170] = 0;
        return data;
    }

    private static ShadowCamera camera(Scan scan) throws Exception
    {
        // The camera is held in Scan's private mCamera field; the shadow wrapping it lets the test
        // push preview frames and ask whether preview is running.
        Field field = Scan.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        return Shadows.shadowOf((Camera) field.get(scan));
    }

    @Test
    public void scanOpensTheScannedPosteOrAsksToOpenALink() throws Exception
    {
        loadTrail("fr");
        Scan scan = open(false, R.id.scanAction, Scan.class);
        ShadowCamera camera = camera(scan);
        // The camera preview view is added as the first child of the cameraPreview container.
        assertTrue(((ViewGroup) scan.findViewById(R.id.cameraPreview)).getChildAt(0) instanceof CameraPreview);
        // A frame without a code is ignored: preview keeps running and no dialog opens.
        camera.invokePreviewCallback(frame(null));
        assertTrue(camera.isPreviewing());
        assertNull(latestDialog());

        // A code that is not one of the trail's stops the preview and asks before opening the
        // link.
        camera.invokePreviewCallback(frame("https://www.example.org/"));
        assertFalse(camera.isPreviewing());
        // The second dialog button declines, and scanning resumes.
        click(latestDialog().getWindow().getDecorView(), R.id.action2Button);
        assertTrue(camera.isPreviewing());
        // A trail code naming a poste opens that poste directly, here poste 1, and the scan screen
        // finishes.
        camera.invokePreviewCallback(frame("http://trail.example/scan?code=poste-moulin"));
        Intent poste = nextStarted(scan);
        assertEquals(PosteContent.class.getName(), poste.getComponent().getClassName());
        assertEquals(1L, poste.getLongExtra("posteId", -1));
        assertTrue(scan.isFinishing());

        // A fresh scan screen, since the first one has finished.
        scan = start(Scan.class, new Intent(app(), Scan.class));
        camera(scan).invokePreviewCallback(frame("https://www.example.org/"));
        // The first dialog button accepts and sends a view intent for the scanned link.
        click(latestDialog().getWindow().getDecorView(), R.id.action1Button);
        Intent browser = nextStarted(scan);
        assertEquals(Intent.ACTION_VIEW + " https://www.example.org/", browser.getAction() + " " + browser.getData());
    }
}
