/*
 * Checks the wallpaper grid screen under Robolectric by reaching it the way the app does, from the
 * splash. The splash uses an interstitial that is served and closed, and the grid is then built
 * from the intent the splash started. The tests click a cell or press back and read the intents
 * and dialogs that follow. InterstitialAd's serve flag is static and so lasts across tests, which
 * is why each test resets it afterwards.
 */
package com.velvonor.butterflywallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GridActivityTest {
    @After
    public void noAds() {
        InterstitialAd.setServesAds(false);
    }

    /**
     * The grid as the splash starts it, through an ad served and closed, with its permission
     * request already taken off the started activities.
     */
    static GridActivity openGrid() {
        // The flag must be on before setup, because setup idles the main looper: the posted load
        // succeeds, the ad is shown and its posted close runs, so the grid intent exists when
        // setup returns.
        InterstitialAd.setServesAds(true);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Turned off straight away, so later ad loads fail unless a test switches them on again.
        InterstitialAd.setServesAds(false);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        GridActivity grid = Robolectric.buildActivity(GridActivity.class, intent).setup().get();
        shadowOf(grid).getNextStartedActivity();
        return grid;
    }

    @Test
    public void showsAllWallpapersAsksToWriteAndOpensTheClickedOne() {
        GridActivity grid = openGrid();
        GridView gridView = grid.findViewById(R.id.gridView1);
        assertEquals(71, gridView.getAdapter().getCount());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(grid).getLastRequestedPermission().requestedPermissions[0]);

        // A null view with position 42 and id 0 is enough for the click listener here; the
        // position is what the started intent must carry.
        gridView.performItemClick(null, 42, 0);
        Intent started = shadowOf(grid).getNextStartedActivity();
        assertEquals(ImageViewPager.class.getName(), started.getComponent().getClassName());
        assertEquals(42, started.getIntExtra("position", -1));
        assertTrue(grid.isFinishing());
    }

    @Test
    public void backShowsTheRatingDialogThatRatesOrCloses() {
        GridActivity grid = openGrid();
        grid.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(grid.isFinishing());

        dialog.findViewById(R.id.btn_submit_rating).performClick();
        // This reads the oldest unread start, which is the store intent only because openGrid
        // already took the permission request off the queue.
        Intent store = shadowOf(grid).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.velvonor.butterflywallpapers",
                store.getDataString());
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.btn_remind_later).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(grid.isFinishing());
    }
}
