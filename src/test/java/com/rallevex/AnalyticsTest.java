/*
 * Checks under Robolectric what MyboLogger, SingularSDK, MyboKochava and AdsMgr send to their
 * SDKs, by matching the lines logged under each SDK's tag. Most tests launch GameActivity first
 * and then drive a logger directly. The helpers reach a private MyboLogger method by reflection,
 * and they idle the main looper so that posted work has run before the assertions.
 */
package com.rallevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rallevex.ad.AdsMgr;
import com.rallevex.analysis.MyboKochava;
import com.rallevex.analysis.SingularSDK;
import com.rallevex.logger.MyboLogger;
import com.singular.sdk.Singular;

import org.junit.Test;

import java.lang.reflect.Method;
import java.util.List;

public class AnalyticsTest extends GameTest {
    /**
     * Calls the private static sendInAppEvents through reflection, then idles the main looper so
     * that work it posted is finished before the logs are read.
     */
    private static void sendInAppEvents(String name, String json) throws Exception {
        Method method = MyboLogger.class.getDeclaredMethod("sendInAppEvents", String.class, String.class);
        method.setAccessible(true);
        method.invoke(null, name, json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the latest Firebase logEvent line for this name; the trailing space keeps "a" from
     * matching "ad_impression", and get() throws if no such line was logged.
     */
    private static String firebaseEvent(String name) {
        List<String> events = logs(FirebaseAnalytics.TAG, "logEvent " + name + " ");
        return events.get(events.size() - 1);
    }

    @Test
    public void inAppEventGoesToFirebaseWithItsParametersAndToSingular() throws Exception {
        launch();
        sendInAppEvents("level_up", "{\"value\":2.5,\"stage\":\"3\"}");
        String event = firebaseEvent("level_up");
        // The JSON number 2.5 and the string "3" both show up in the bundle's text.
        assertTrue(event, event.contains("value=2.5") && event.contains("stage=3"));
        assertEquals(1, logs(Singular.TAG, "event level_up").size());

        MyboLogger.setUserId("u1");
        MyboLogger.firebaseCrashlyticsLog("Game", "saved");
        assertEquals(1, logs(FirebaseAnalytics.TAG, "setUserId u1").size());
        assertEquals(1, logs(FirebaseCrashlytics.TAG, "setUserId u1").size());
        assertEquals(1, logs(FirebaseCrashlytics.TAG, "log Game: saved").size());
    }

    @Test
    public void eventParameterRules() throws Exception {
        launch();
        // Expects three rules: "value" given as the string "2" becomes the double 2.0, a nested
        // object is kept as its JSON text, and an entry with an empty key is dropped.
        sendInAppEvents("a", "{\"value\":\"2\",\"n\":{\"x\":1},\"\":\"empty\"}");
        String event = firebaseEvent("a");
        assertTrue(event, event.contains("value=2.0") && event.contains("n={\"x\":1}") && !event.contains("empty"));
        sendInAppEvents("b", "{\"a\":\"1\",\"value\":\"lots\",\"c\":\"2\"}");
        // Expects that a "value" which is not a number ("lots") ends the reading at that key, so
        // "a" before it stays and "c" after it is lost.
        assertEquals("logEvent b Bundle[{a=1}]", firebaseEvent("b"));
        sendInAppEvents("c", "not json");
        // Input that is not JSON still logs the event, with an empty bundle.
        assertEquals("logEvent c Bundle[{}]", firebaseEvent("c"));
    }

    /**
     * A minimal MaxAd with fixed network "net", unit "unit" and a banner format; only the revenue
     * varies.
     */
    private static MaxAd ad(double revenue) {
        return new MaxAd() {
            public String getNetworkName() { return "net"; }
            public String getAdUnitId() { return "unit"; }
            public MaxAdFormat getFormat() { return new MaxAdFormat("BANNER"); }
            public double getRevenue() { return revenue; }
        };
    }

    @Test
    public void adImpressionLogsAndSendsTheRevenueTotals() throws Exception {
        launch();
        // One 0.05 impression is expected to give ad_impression, Ad_Impression_Revenue to Firebase
        // and to the game through firebaseLog, and Total_Ads_Revenue_001.
        MyboLogger.ad_impression(ad(0.05));
        assertTrue(firebaseEvent("ad_impression").contains("value=0.05"));
        assertTrue(firebaseEvent("Ad_Impression_Revenue").contains("ad_source=net"));
        assertTrue(awaitScript("firebaseLog('Ad_Impression_Revenue',").contains("ad_unit_name=unit"));
        assertTrue(firebaseEvent("Total_Ads_Revenue_001").contains("value=0.05"));
        // Both running totals live in the preferences file TaichiTroasCache: key TaichiTroasCache
        // is reset to 0 after its 001 event, while TaichiTroasCache01 still holds the 0.05.
        SharedPreferences totals = activity.getSharedPreferences("TaichiTroasCache", Context.MODE_PRIVATE);
        assertEquals(0f, totals.getFloat("TaichiTroasCache", -1), 0);
        assertEquals(0.05f, totals.getFloat("TaichiTroasCache01", -1), 1e-6);
    }

    @Test
    public void revenueTotalsStayBelowTheirThresholdAndResetIndependently() throws Exception {
        launch();
        SharedPreferences totals = activity.getSharedPreferences("TaichiTroasCache", Context.MODE_PRIVATE);
        // 0.004 + 0.004 = 0.008 stays under the first total's threshold, so no 001 event is sent
        // yet.
        MyboLogger.ad_impression(ad(0.004));
        MyboLogger.ad_impression(ad(0.004));
        assertEquals(0.008f, totals.getFloat("TaichiTroasCache", -1), 1e-6);
        assertTrue(logs(FirebaseAnalytics.TAG, "logEvent Total_Ads_Revenue_001").isEmpty());
        // The third impression brings the total to 0.012, which sends the 001 event and resets the
        // first total to 0, while the second total keeps 0.012.
        MyboLogger.ad_impression(ad(0.004));
        assertEquals(1, logs(FirebaseAnalytics.TAG, "logEvent Total_Ads_Revenue_001").size());
        assertEquals(0f, totals.getFloat("TaichiTroasCache", -1), 0);
        assertEquals(0.012f, totals.getFloat("TaichiTroasCache01", -1), 1e-6);

        // 0.012 + 0.09 = 0.102 pushes the second total over its threshold, giving one
        // Total_Ads_Revenue_01 event and a reset; the first total goes from 0 to 0.09 and sends
        // 001 again, so Singular has two 001 events.
        MyboLogger.ad_impression(ad(0.09));
        assertEquals(1, logs(FirebaseAnalytics.TAG, "logEvent Total_Ads_Revenue_01").size());
        assertEquals(2, logs(Singular.TAG, "event Total_Ads_Revenue_001").size());
        assertEquals(0f, totals.getFloat("TaichiTroasCache01", -1), 0);
    }

    @Test
    public void singularGetsEventsPurchasesDataAndTheIdentityLink() {
        launch();
        // A JSON event is logged as eventJSON, a short custom name as a plain event, and the
        // purchase as a revenue line.
        SingularSDK.sendEvent("tutorial", "{\"step\":2}");
        SingularSDK.getInstance().sendCustomWithNameString("short_name");
        SingularSDK.sendPurchaseEvent("4.99", "gem", "USD");
        SingularSDK.getInstance().setAdditionalData("c1");
        // The identity link starts Singular again, so the last init line carries customUserId
        // ["abc",2], with the second value written as a number.
        SingularSDK.setIdentityLink("abc", "2");
        assertEquals("eventJSON tutorial {\"step\":2}", logs(Singular.TAG, "eventJSON").get(0));
        assertEquals(1, logs(Singular.TAG, "event short_name").size());
        assertEquals("revenue USD 4.99 gem gem gem 1 4.99", logs(Singular.TAG, "revenue").get(0));
        assertEquals(1, logs(Singular.TAG, "setGlobalProperty customerId=c1 true").size());
        List<String> inits = logs(Singular.TAG, "init ");
        assertEquals("init apiKey=example_sdk_key secret=example_sdk_secret customUserId=[\"abc\",2] facebookAppId=000000000000000", inits.get(inits.size() - 1));
    }

    @Test
    public void singularDropsLongNamesAndDataThatIsNotJson() {
        launch();
        // This name has 35 characters, over the 32 allowed, so it is dropped, as is event data
        // that is not JSON.
        SingularSDK.getInstance().sendCustomWithNameString("a_name_that_is_longer_than_32_chars");
        SingularSDK.sendEvent("tutorial", "not json");
        assertTrue(logs(Singular.TAG, "event").isEmpty());
    }

    @Test
    public void kochavaTakesOneInitAndNeedsIt() {
        // Before any launch, the call logs one not-initialized message; after launch, another init
        // logs one repeat error, which shows that launch has already run init.
        MyboKochava.getInstance().setIdentityLink("{}");
        assertEquals(1, logs("MyboKochava", "未初始化kochava").size());
        launch();
        MyboKochava.getInstance().init(activity);
        assertEquals(1, logs("MyboKochava", "重复初始化kochava").size());
    }

    @Test
    public void adsSdkIsSetUpOnce() {
        launch();
        AdsMgr.getInstance().init(activity);
        // Idling the main looper lets the SDK's ready callback run before the counts are taken.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, logs("AppLovinSdk", "initializeSdk").size());
        assertEquals(1, logs("AdsMgr", "AppLovin initialized").size());
    }
}
