/*
 * Launches the game, runs the main looper for two seconds of looper time with short real pauses so
 * that other threads can post, and echoes every log line to standard output meanwhile. It then
 * prints the window's view tree one view per line, indented two spaces per level, with each view's
 * id, size and a mark if it is hidden.
 */
package com.rallevex;

import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start (README): GameActivity from its launcher intent, its main looper run, then the
 * app's log and the views it shows. Picked with -Dtest=AppStart; the test run leaves it out.
 */
public class AppStart extends GameTest {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        System.out.println("== launching " + launcherIntent());
        launch();
        // Ten rounds of 200 ms looper time plus 50 ms of real sleep give 2 s of scheduled work and
        // 0.5 s for background threads.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            Thread.sleep(50);
        }
        System.out.println("== views of " + activity.getComponentName().flattenToShortString());
        print(activity.getWindow().getDecorView(), "");
        // Stops echoing logs so that later tests in the same JVM stay quiet.
        ShadowLog.stream = null;
    }

    private static void print(View view, String indent) {
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                // Ids that exist as resources print by name; getResourceName throws for ids made
                // at runtime, so those print as a number.
                id = " @" + view.getResources().getResourceName(view.getId());
            } catch (Resources.NotFoundException e) {
                id = " #" + view.getId();
            }
        }
        System.out.println(indent + view.getClass().getName() + id + " " + view.getWidth() + "x" + view.getHeight()
                + (view.getVisibility() == View.VISIBLE ? "" : " hidden"));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
