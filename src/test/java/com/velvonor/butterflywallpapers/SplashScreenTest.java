/*
 * Checks both ad outcomes of the splash screen. With no ad, the failed load hides the progress bar
 * and the grid opens after a delay. With an ad served, the grid opens once the ad closes.
 * InterstitialAd posts its results on the main looper, so pausing the looper controls when they
 * arrive.
 */
package com.velvonor.butterflywallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    @After
    public void noAds() {
        InterstitialAd.setServesAds(false);
    }

    @Test
    public void withNoAdOpensGridThreeSecondsAfterTheLoadFails() throws Exception {
        // Paused so the load result that create posts waits for idle(), leaving the progress bar
        // visible to check first.
        shadowOf(Looper.getMainLooper()).pause();
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).create();
        SplashScreen splash = controller.get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.pb).getVisibility());

        // Back is pressed while loading; the test expects it not to finish the splash.
        splash.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, splash.findViewById(R.id.pb).getVisibility());
        assertFalse(splash.isFinishing());

        // Real sleeps with no idle between them: the grid must be started after more than 2 and by
        // 3.5 seconds, without the paused main looper running.
        Thread.sleep(2000);
        assertNull(shadowOf(splash).getNextStartedActivity());
        Thread.sleep(1500);
        assertEquals(GridActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withAnAdShowsItAndOpensGridWhenItCloses() {
        InterstitialAd.setServesAds(true);
        // setup idles the looper, running the successful load and then the posted close, so the
        // grid is already started when setup returns.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(GridActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
