/*
 * Launches GameActivity under Robolectric and checks what the player sees and what reaches the
 * server and the game: the splash over the game view, the records posted through MergeHttpClient,
 * back-key and touch routing, process exit and duplicate launches. Records are found in
 * MergeHttpClient's "send:" log lines and matched to this install by its device id. Exit runs in a
 * child JVM so that this one survives.
 */
package com.rallevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.rallevex.merge.GameActivity;
import com.rallevex.merge.GameData;
import com.rallevex.mergetown.R;
import com.rallevex.net.MergeHttpClient;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class LaunchTest extends GameTest {
    @Test
    public void launchShowsSplashOverGameSendsStartRecordAndGetsToken() throws Exception {
        GameActivity activity = launch();

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The splash is the last and so the topmost child of the content frame; the game frame,
        // with the GL view and the banner layout, sits at index 0.
        View splash = content.getChildAt(content.getChildCount() - 1);
        assertTrue(splash instanceof ImageView);
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, splash.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, splash.getLayoutParams().height);
        FrameLayout game = (FrameLayout) content.getChildAt(0);
        assertSame(activity.getGLSurfaceView(), game.getChildAt(0));
        assertNotNull(game.findViewById(R.id.layout_banner));

        // The create record is sent off the main thread, so records() polls for it.
        assertEquals(1, records("sendOnCreateLog", 1).size());
        assertTrue(MyboUtils.getUUID().endsWith("\n"));

        // Idling runs the token listener before fcmToken is compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), GameData.getInstance().fcmToken);
    }

    private static void assertRecord(String sent, String eventName) throws Exception {
        // Expects records to be logged as "send:<url>  data:<json>"; the body is everything after
        // "data:", which is 5 characters long.
        assertTrue(sent.startsWith("send:https://log.demo.game.example/log/logger/record  data:"));
        JSONObject record = new JSONObject(sent.substring(sent.indexOf("data:") + 5));
        assertEquals("1.0-1", record.getString("appVersion"));
        assertEquals(MyboUtils.getUUID(), record.getString("deviceId"));
        // The first item of the data array is itself a JSON string, so it is parsed a second time.
        JSONObject event = new JSONObject(record.getJSONArray("data").getString(0));
        assertEquals(eventName, event.getString("eventName"));
        assertEquals(1009, event.getInt("code"));
    }

    /** This install's records of eventName, once count of them are sent. */
    private static List<String> records(String eventName, int count) throws Exception {
        // In the logged JSON the device id's trailing newline is escaped as \n, so the search uses
        // the escaped form.
        String deviceId = MyboUtils.getUUID().replace("\n", "\\n");
        List<String> found = new ArrayList<>();
        // Polls for up to about five seconds, recounting from scratch each round, until count
        // matching records are seen.
        for (int i = 0; i < 250 && found.size() < count; i++) {
            Thread.sleep(20);
            found.clear();
            for (String record : logs("MergeHttpClient", "send:")) {
                if (record.contains(eventName) && record.contains(deviceId)) {
                    found.add(record);
                }
            }
        }
        Thread.sleep(50);
        for (String record : found) {
            assertRecord(record, eventName);
        }
        return found;
    }

    @Test
    public void eachStartSendsTheForegroundRecord() throws Exception {
        launch();
        assertEquals(1, records("sendOnstartLog", 1).size());
        // Going to the background and back runs onStart again, so a second foreground record is
        // expected.
        controller.pause().stop().restart().resume();
        assertEquals(2, records("sendOnstartLog", 2).size());
    }

    @Test
    public void doPostDeliversTheBodyAsSent() throws Exception {
        // try-with-resources stops the server even when an assertion fails.
        try (LocalServer server = new LocalServer().answer("/log", 200, "ok")) {
            // The request is expected to arrive later, so the loop waits for the server to record
            // it; the "é" checks that the UTF-8 body arrives unchanged.
            MergeHttpClient.doPost(server.url() + "/log", "{\"a\":\"é\"}");
            for (int i = 0; i < 250 && server.requests.isEmpty(); i++) {
                Thread.sleep(20);
            }
            assertEquals("POST /log {\"a\":\"é\"}", server.requests.get(0));
        }
    }

    @Test
    public void hideSplashHidesTheSplashImage() {
        launch();
        GameActivity.hideSplash();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(View.GONE, content.getChildAt(content.getChildCount() - 1).getVisibility());
    }

    @Test
    public void backKeyTellsTheGameOnceAndTouchesReachTheGameView() {
        launch();
        // Of the down and up presses, only the down is expected to reach the game as one
        // sendKeyBackDownEvent script, and the activity finishes.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, scripts("sendKeyBackDownEvent()").size());
        assertTrue(activity.isFinishing());

        // A second launch gives a fresh activity for the touch check, since the first one is
        // finishing.
        launch();
        final int[] touches = {0};
        // The listener counts each touch and returns true to consume it, which makes
        // dispatchTouchEvent return true.
        Cocos2dxGLSurfaceView.getInstance().setOnTouchListener((v, event) -> ++touches[0] > 0);
        View game = activity.getGLSurfaceView();
        assertTrue(activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, game.getWidth() / 2f, game.getHeight() / 2f, 0)));
        assertEquals(1, touches[0]);
    }

    @Test
    public void exitGameFinishesAndEndsTheProcessWith0() throws Exception {
        // Starts a new JVM with the same classpath and hosts file and runs ExitRun through
        // JUnitCore, since exitGame would otherwise end this JVM.
        Process run = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), "-Drobolectric.usePreinstrumentedJars=false",
                "-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file"), "org.junit.runner.JUnitCore", ExitRun.class.getName())
                .redirectErrorStream(true).start();
        // All output is read before waitFor, so the child can't block on a full pipe.
        String out = new String(run.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Exit code 0 together with the shutdown hook's line shows that the process ended inside
        // exitGame after finishing the activity; JUnitCore exits with 1 when a test fails.
        assertEquals(out, 0, run.waitFor());
        assertTrue(out, out.contains("finishing after exitGame: true"));
    }

    @Test
    public void duplicateLaunchThatIsNotTaskRootFinishesAtOnce() {
        launch();
        ActivityController<GameActivity> second = Robolectric.buildActivity(GameActivity.class, launcherIntent());
        // A second instance that is not the task root finishes during create, and the static
        // activity still points to the first one.
        shadowOf(second.get()).setIsTaskRoot(false);
        second.create();
        assertTrue(second.get().isFinishing());
        assertSame(activity, GameActivity.getActivity());
    }
}
