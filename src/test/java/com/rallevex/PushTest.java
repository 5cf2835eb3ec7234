/*
 * Robolectric tests of how pushes reach the game. A notification tap makes GameActivity save the
 * push as pending JSON and call window.onNotificationClick through the Cocos2dx bridge.
 * NotificationReceiver posts a local notification only when the app is in the background, and a
 * dialog can lead to the notification settings. FCM key/value pairs reach the game when it asks
 * through GameData.setNoticeCallback. Each test launches GameActivity with GameTest's launch and
 * reads the results from logged bridge calls and sent scripts.
 */
package com.rallevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.google.firebase.messaging.RemoteMessage;
import com.rallevex.merge.GameActivity;
import com.rallevex.merge.GameData;
import com.rallevex.mergetown.NotificationReceiver;
import com.rallevex.net.FCMMessagingService;
import com.singular.sdk.Singular;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

public class PushTest extends GameTest {
    /**
     * Builds the intent a notification tap delivers. GameActivity acts on it only when pushId is
     * present, as the test without one shows.
     */
    private static Intent tap(String pushId, String title) {
        return new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                .putExtra("isFromNotification", true).putExtra("pushId", pushId).putExtra("title", title);
    }

    /**
     * Idles the main looper first so that bridge calls posted by the activity are logged before
     * the lines that start the onNotificationClick guard are collected.
     */
    private static List<String> notificationClicks() {
        shadowOf(Looper.getMainLooper()).idle();
        return logs(Cocos2dxJavascriptJavaBridge.TAG, "if (typeof window.onNotificationClick");
    }

    @Test
    public void notificationTapSavesPendingPushAndCallsGame() throws Exception {
        // The extra key "shop" becomes the third argument of onNotificationClick.
        launch(tap("p1", "Hello").putExtra("key", "shop"));
        assertTrue(notificationClicks().get(0).contains("window.onNotificationClick('p1', 'Hello', 'shop')"));
        JSONObject pending = new JSONObject(GameActivity.getPendingPushData());
        assertEquals("p1", pending.getString("pushId"));
        assertEquals("Hello", pending.getString("title"));
        assertTrue(pending.getLong("time") > 0);

        // A second tap on the running activity is handled too. The apostrophe in it's arrives as
        // it\'s, the missing key arrives as the text 'null', and p2 replaces the pending push.
        controller.newIntent(tap("p2", "it's"));
        assertTrue(notificationClicks().get(1).contains("window.onNotificationClick('p2', 'it\\'s', 'null')"));
        assertEquals("p2", new JSONObject(GameActivity.getPendingPushData()).getString("pushId"));
        // Singular's init line must have been logged during the launch.
        assertFalse(logs(Singular.TAG, "init ").isEmpty());

        GameActivity.clearPendingPush();
        assertNull(GameActivity.getPendingPushData());
    }

    @Test
    public void tapWithoutPushIdChangesNothingAndEscapeJsEscapesQuotesAndBackslashes() {
        // A tap with a title but no pushId produces no game call and no pending push.
        launch(new Intent(RuntimeEnvironment.getApplication(), GameActivity.class).putExtra("isFromNotification", true).putExtra("title", "t"));
        assertTrue(notificationClicks().isEmpty());
        assertNull(GameActivity.getPendingPushData());
        // Worked example: a quote becomes \', a backslash becomes \\, a newline becomes the two
        // characters \n, and null gives the text null.
        assertEquals("it\\'s\\\\b\\n", GameActivity.escapeJs("it's\\b\n"));
        assertEquals("null", GameActivity.escapeJs(null));
    }

    /**
     * requestCode travels as a string, and the receiver turns it into the PendingIntent's request
     * code.
     */
    private static Intent localNotification(String requestCode) {
        return new Intent().putExtra("title", "T").putExtra("content", "C").putExtra("pushId", "p9").putExtra("requestCode", requestCode);
    }

    /**
     * Sets this package's process to IMPORTANCE_FOREGROUND or IMPORTANCE_CACHED. The rules test
     * shows that NotificationReceiver posts depending on this.
     */
    private static void setForeground(boolean foreground) {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        info.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void localNotificationInBackgroundOpensGameWithItsExtras() {
        setForeground(false);
        // In the background the notification goes on channel general_01. Tapping it reopens
        // GameActivity with pushId, title and isFromNotification, under request code 42 parsed
        // from "42".
        new NotificationReceiver().onReceive(RuntimeEnvironment.getApplication(), localNotification("42"));
        Notification notification = notifications().get(0);
        assertEquals("general_01", notification.getChannelId());
        assertEquals("T", notification.extras.getString(Notification.EXTRA_TITLE));
        ShadowPendingIntent pending = shadowOf(notification.contentIntent);
        assertEquals(42, pending.getRequestCode());
        Intent open = pending.getSavedIntent();
        assertEquals(GameActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("p9", open.getStringExtra("pushId"));
        assertEquals("T", open.getStringExtra("title"));
        assertTrue(open.getBooleanExtra("isFromNotification", false));
    }

    @Test
    public void localNotificationRules() {
        // In the foreground nothing is posted.
        setForeground(true);
        new NotificationReceiver().onReceive(RuntimeEnvironment.getApplication(), localNotification("42"));
        assertTrue(notifications().isEmpty());

        setForeground(false);
        // A requestCode that is not a number, such as "abc", falls back to request code 0.
        new NotificationReceiver().onReceive(RuntimeEnvironment.getApplication(), localNotification("abc"));
        assertEquals(0, shadowOf(notifications().get(0).contentIntent).getRequestCode());
    }

    @Test
    public void permissionDialogConfirmOpensSettingsAndCancelOnlyCloses() {
        launch();
        // Notifications read as enabled until the shadow turns them off.
        assertTrue(NotificationReceiver.areNotificationsEnabled(activity));
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertFalse(NotificationReceiver.areNotificationsEnabled(activity));

        NotificationReceiver.showAlertView(activity, "Allow", "Turn notifications on", "OK", "Later");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button only dismisses the dialog, and no activity is started.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        NotificationReceiver.showAlertView(activity, "Allow", "Turn notifications on", "OK", "Later");
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the app notification settings for package
        // com.rallevex.mergetown.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("com.rallevex.mergetown", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        // With SDK_INT forced to R, notifications still read as disabled.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R);
        assertFalse(NotificationReceiver.areNotificationsEnabled(activity));
    }

    /**
     * Takes the arguments as key, value pairs for the data bundle. An odd count throws at
     * keysAndValues[i + 1].
     */
    private static RemoteMessage message(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new RemoteMessage(bundle);
    }

    @Test
    public void pushDataReachesGameWhenItAsks() throws Exception {
        launch();
        // FCM data key0=coins, value0=5 is stored as {"coins":"5"} until the game asks for it.
        Robolectric.buildService(FCMMessagingService.class).create().get().onMessageReceived(message("key0", "coins", "value0", "5"));
        // A first argument of 1 answers at once with the stored data. 7 is the callback id, echoed
        // first in callbackResult with status 1.
        GameData.getInstance().setNoticeCallback(1, 7);
        assertEquals("JSReflection.callbackResult(7,1,'{\"coins\":\"5\"}');", awaitScript("callbackResult").toString());
    }

    @Test
    public void noticeCallbackRules() {
        launch();
        GameData data = GameData.getInstance();
        // With 5 the answer waits for push data, so no script is sent yet. With 4 the answer comes
        // at once, with status 0 and '{}'.
        data.setNoticeCallback(5, 11);
        assertTrue(scripts("callbackResult").isEmpty());
        data.setNoticeCallback(4, 12);
        assertEquals("JSReflection.callbackResult(12,0,'{}');", scripts("callbackResult").get(0));

        // The waiting callback 11 gets only the first push. The second setFcmJson sends it nothing
        // more.
        data.setFcmJson("{\"a\":\"1\"}");
        data.setFcmJson("{\"a\":\"2\"}");
        List<String> answers = scripts("callbackResult(11,");
        assertEquals(Collections.singletonList("JSReflection.callbackResult(11,1,'{\"a\":\"1\"}');"), answers);
    }

    @Test
    public void fcmPairsKeepKey0ToKey4SkipGapsAndKeepTheLaterRepeat() throws Exception {
        // Pairs: key0 a=1, key2 a=2, key3 b=3, key5 c=5, and key4 d with no value. Only key0 to
        // key4 that have a value count, the gap at key1 is skipped, and the later a wins, giving
        // {"a":"2","b":"3"}.
        Intent launchIntent = launcherIntent().putExtra("key0", "a").putExtra("value0", "1").putExtra("key2", "a").putExtra("value2", "2")
                .putExtra("key3", "b").putExtra("value3", "3").putExtra("key5", "c").putExtra("value5", "5").putExtra("key4", "d");
        launch(launchIntent);
        GameData.getInstance().setNoticeCallback(1, 1);
        // Cuts the JSON out from between ,' and '); in the script.
        JSONObject fromLaunch = new JSONObject(scripts("callbackResult(1,1,").get(0).replaceAll(".*,'(.*)'\\);", "$1"));
        assertEquals("{\"a\":\"2\",\"b\":\"3\"}", fromLaunch.toString());

        // The same pairs sent through FCM give the same JSON as the launch extras.
        Robolectric.buildService(FCMMessagingService.class).create().get()
                .onMessageReceived(message("key0", "a", "value0", "1", "key2", "a", "value2", "2", "key3", "b", "value3", "3", "key5", "c", "value5", "5", "key4", "d"));
        GameData.getInstance().setNoticeCallback(2, 2);
        assertEquals(fromLaunch.toString(), new JSONObject(scripts("callbackResult(2,1,").get(0).replaceAll(".*,'(.*)'\\);", "$1")).toString());
    }
}
