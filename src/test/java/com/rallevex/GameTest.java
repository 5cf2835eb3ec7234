/*
 * Base for the Robolectric tests: before each test it clears static singletons, the billing store
 * and the Facebook session so that each launch starts like a fresh process. launch builds
 * GameActivity from the package's launcher intent and takes it through setup(). The helpers read
 * ShadowLog lines by tag and message prefix; scripts sent to the game appear as bridge log lines
 * that start with "JSReflection.", and the await helpers poll for those made on other threads.
 */
package com.rallevex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import org.robolectric.RuntimeEnvironment;

import com.android.billingclient.api.BillingClient;
import com.facebook.AccessToken;
import com.rallevex.merge.GameActivity;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Launches GameActivity as Android does, and reads what reaches the game and the logs. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    protected GameActivity activity;
    protected ActivityController<GameActivity> controller;

    @Before
    public void resetProcessState() throws Exception {
        // Robolectric keeps static fields between tests, as one process would.
        setStatic("com.rallevex.merge.GameData", "mInstace", null);
        setStatic("com.rallevex.pay.PayMgr", "_inited", false);
        setStatic("com.rallevex.ad.AdsMgr", "_instance", null);
        setStatic("com.rallevex.analysis.MyboKochava", "_instance", null);
        // Each test starts with an empty billing store; tests that need paid purchases swap in
        // their own store before launch.
        BillingClient.store = new BillingClient.Store();
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * Works on private static fields by class name through reflection, so the names must match
     * exactly; a wrong one throws NoSuchFieldException.
     */
    protected static void setStatic(String className, String field, Object value) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    protected static Intent launcherIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.rallevex.mergetown");
    }

    protected GameActivity launch() {
        return launch(launcherIntent());
    }

    protected GameActivity launch(Intent intent) {
        controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        activity = controller.get();
        return activity;
    }

    protected static List<String> logs(String tag, String prefix) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Matching is by prefix only, so callers add a trailing space or "(" to tell similar
            // names apart.
            if (item.msg.startsWith(prefix)) {
                messages.add(item.msg);
            }
        }
        return messages;
    }

    /** The scripts handed to the JS bridge that start with JSReflection.prefix. */
    protected static List<String> scripts(String prefix) {
        shadowOf(Looper.getMainLooper()).idle();
        return logs(Cocos2dxJavascriptJavaBridge.TAG, "JSReflection." + prefix);
    }

    /** Waits for work on other threads, running the main looper, until a log of tag starts with prefix. */
    protected static String awaitLog(String tag, String prefix) throws InterruptedException {
        // 250 rounds of 20 ms give about five seconds before failing; the newest matching line is
        // returned, so a line already logged earlier in the same test ends the wait at once.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<String> found = logs(tag, prefix);
            if (!found.isEmpty()) {
                return found.get(found.size() - 1);
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no log " + tag + ": " + prefix);
    }

    protected static String awaitScript(String prefix) throws InterruptedException {
        return awaitLog(Cocos2dxJavascriptJavaBridge.TAG, "JSReflection." + prefix);
    }
}
