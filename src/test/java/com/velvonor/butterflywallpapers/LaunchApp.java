/*
 * Walks the app one screen at a time, the way a host would launch it. It resolves the launcher
 * activity from the manifest and builds it. It then waits up to five seconds on the main looper's
 * clock for that screen to start another of the app's activities, and builds that one too. It
 * prints each screen's name and, where a gridView1 is found, the number of wallpapers it holds. It
 * asserts nothing and stops when a screen starts nothing more; it throws if the manifest has no
 * launcher activity.
 */
package com.velvonor.butterflywallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/**
 * Starts the app as its host does: the launcher activity from the manifest, then each activity that
 * the app asks for. Run with: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        // setClassName changes main itself and returns it, so next and main are the same Intent
        // object.
        Intent next = main.setClassName(app, launchers.get(0).activityInfo.name);
        while (next != null) {
            // The class is loaded by name from the started intent, so any activity the app starts
            // can be built without naming it here.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            GridView grid = activity.findViewById(R.id.gridView1);
            System.out.println("Screen: " + activity.getClass().getSimpleName()
                    + (grid == null ? "" : ", a grid of " + grid.getAdapter().getCount() + " wallpapers"));
            // Cleared first, so the outer loop ends when no start arrives before the deadline.
            next = null;
            long until = SystemClock.uptimeMillis() + 5000;
            while (next == null && SystemClock.uptimeMillis() < until) {
                // idleFor moves the looper's clock on by 100 ms and runs what falls due. About 50
                // rounds reach the 5000 ms deadline, and the real sleep lets wall-clock delays
                // pass as well.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
                // This is read from the application, so it collects starts made by any activity.
                next = shadowOf(app).getNextStartedActivity();
                if (next != null && next.getComponent() == null) {
                    // Not one of the app's screens: the system's own (the permission request).
                    System.out.println("Asked the system: " + next.getAction());
                    next = null;
                }
            }
        }
    }
}
