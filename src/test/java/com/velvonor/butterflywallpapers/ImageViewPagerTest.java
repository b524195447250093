/*
 * Checks the full-screen pager that a grid click opens. It covers saving and sharing the current
 * page to external storage, the MediaStore insert, the share chooser with its content uri, and
 * going back with and without an interstitial. openPager goes through GridActivityTest.openGrid
 * and the intent the grid starts, so the pager gets the same extras as in the app. Files are
 * checked by their first bytes against the PNG signature.
 */
package com.velvonor.butterflywallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ImageViewPagerTest {
    /**
     * The first four bytes of the standard PNG file signature, which head reads back from each
     * written file.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G'};

    /** FileProvider keeps its roots for the process, but each test here has its own storage. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // The private static field is read by name with reflection, and get(null) works because
        // the field is static; the cast assumes it holds a Map.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void noAds() {
        InterstitialAd.setServesAds(false);
    }

    /** The pager as a click on grid cell position starts it, with or without an ad served. */
    private static ImageViewPager openPager(int position, boolean adServed) {
        GridActivity grid = GridActivityTest.openGrid();
        ((GridView) grid.findViewById(R.id.gridView1)).performItemClick(null, position, 0);
        Intent intent = shadowOf(grid).getNextStartedActivity();
        // Set only after the grid is built, so the splash has already used its own ad and only the
        // pager's load sees this value. For example, with adServed true the pager's load succeeds
        // during setup and isLoaded is true when back is pressed.
        InterstitialAd.setServesAds(adServed);
        return Robolectric.buildActivity(ImageViewPager.class, intent).setup().get();
    }

    /**
     * A file shorter than four bytes leaves trailing zeros in the array, and the comparison with
     * PNG then fails.
     */
    private static byte[] head(File file) throws Exception {
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] head = new byte[4];
            in.read(head);
            return head;
        }
    }

    @Test
    public void opensOnTheGivenPageOrTheFirst() {
        ViewPager pager = openPager(17, false).findViewById(R.id.pager);
        assertEquals(17, pager.getCurrentItem());
        assertEquals(71, pager.getAdapter().getCount());

        // No "position" extra, so the pager is expected to fall back to page 0.
        Intent noPosition = new Intent(RuntimeEnvironment.getApplication(), ImageViewPager.class);
        ImageViewPager first = Robolectric.buildActivity(ImageViewPager.class, noPosition).setup().get();
        assertEquals(0, ((ViewPager) first.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void saveWritesTheCurrentPageOnceAndRegistersIt() throws Exception {
        ImageViewPager activity = openPager(5, false);
        activity.findViewById(R.id.btnDownload).performClick();
        // The second click saves the same page again; the folder must still hold one name, so a
        // repeated save does not add a copy.
        activity.findViewById(R.id.btnDownload).performClick();

        // The folder name is used exactly as the app is expected to build it under the external
        // storage root.
        File folder = new File(Environment.getExternalStorageDirectory(), "2131230775download");
        File file = new File(folder, "NewWallpaper_5.png");
        assertEquals(Arrays.asList(file.getName()), Arrays.asList(folder.list()));
        assertArrayEquals(PNG, head(file));
        assertEquals("image saved to sd card", ShadowToast.getTextOfLatestToast());
        List<ShadowContentResolver.InsertStatement> inserts =
                shadowOf(activity.getContentResolver()).getInsertStatements();
        // Only the first insert is checked; its DATA column must be the absolute path of the file
        // just written.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        assertEquals(file.getAbsolutePath(),
                inserts.get(0).getContentValues().getAsString(MediaStore.MediaColumns.DATA));
    }

    @Test
    public void saveOrShareThatCannotWriteSaysSoAndRegistersNothing() throws Exception {
        ImageViewPager activity = openPager(5, false);
        // Plain files stand where the folders go, so the image can't be written.
        File storage = Environment.getExternalStorageDirectory();
        // The storage root may not exist yet, and createNewFile throws IOException when the parent
        // directory is missing.
        storage.mkdirs();
        assertTrue(new File(storage, "2131230775download").createNewFile());
        assertTrue(new File(storage, "NewWallpaper").createNewFile());

        activity.findViewById(R.id.btnDownload).performClick();
        assertEquals("image not saved", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.btnShare).performClick();
        assertEquals("image not shared", ShadowToast.getTextOfLatestToast());
        // Exactly two toasts means the failure messages were the only feedback, with no success
        // toast in between.
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
        // Null here means no chooser was started after the failed share.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareSendsTheCurrentPageThroughTheFileProvider() throws Exception {
        ImageViewPager activity = openPager(9, false);
        activity.findViewById(R.id.btnShare).performClick();

        File file = new File(Environment.getExternalStorageDirectory(), "NewWallpaper/NewWallpaper_9.png");
        assertArrayEquals(PNG, head(file));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Image Using...", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The test expects the authority to be the package name plus ".fileprovider", followed by
        // the "external" root name and the path relative to storage.
        assertEquals(Uri.parse("content://com.velvonor.butterflywallpapers.fileprovider/external/NewWallpaper/NewWallpaper_9.png"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Without the read grant, the receiving app could not open the content uri.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("Download Our APP for Amazing WallPapers", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://play.google.com/store/apps/details?id=com.velvonor.butterflywallpapers",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backWithNoAdOpensTheGridAtOnce() {
        ImageViewPager activity = openPager(3, false);
        activity.onBackPressed();
        assertEquals(GridActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWithAnAdOpensTheGridWhenTheAdCloses() {
        ImageViewPager activity = openPager(3, true);
        // With the looper paused, the onAdClosed that show() posts cannot run until idle(); this
        // separates "ad shown" from "ad closed".
        shadowOf(Looper.getMainLooper()).pause();
        activity.onBackPressed();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        // Running the posted close is what starts the grid. Before this idle() there is no start
        // and the pager is not finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GridActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
