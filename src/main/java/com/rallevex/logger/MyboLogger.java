/*
 * Sends analytics events to Firebase Analytics and Singular, and keeps ad revenue running totals
 * in shared preferences. setGameActivity must run first, because it creates the Firebase instance
 * and opens the preferences file that ad_impression reads and writes. sendInAppEvents moves event
 * logging to the UI thread, where each event name also goes to Singular as a custom event and its
 * JSON fields become Firebase parameters. ad_impression logs each ad's revenue to both services
 * and to the script layer. It then adds that revenue to two cached totals, each of which is
 * reported and reset once it reaches its own threshold.
 */
package com.rallevex.logger;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rallevex.JSReflection;
import com.rallevex.analysis.SingularSDK;
import com.rallevex.merge.GameActivity;
import com.singular.sdk.Singular;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyboLogger {
    private static final String LOG_TAG = "MyboLogger";
    private static FirebaseAnalytics mFirebaseAnalytics = null;
    /**
     * This preferences file holds two float totals of ad revenue not yet reported, one for each
     * threshold.
     */
    private static SharedPreferences taichiPref = null;
    private static SharedPreferences.Editor taichiSharedPreferencesEditor = null;

    public static void setGameActivity(GameActivity gameActivity) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(gameActivity);
        taichiPref = gameActivity.getSharedPreferences("TaichiTroasCache", Context.MODE_PRIVATE);
        taichiSharedPreferencesEditor = taichiPref.edit();
    }

    /**
     * Uses the field directly, so setGameActivity must have run. Every call also turns analytics
     * collection on.
     */
    public static void setUserId(String userId) {
        mFirebaseAnalytics.setUserId(userId);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        FirebaseCrashlytics.getInstance().setUserId(userId);
    }

    /**
     * Falls back to the current GameActivity when setGameActivity has not run; only
     * logFirebaseEvent goes through this getter.
     */
    private static FirebaseAnalytics getFirebaseAnalytics() {
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(GameActivity.getActivity());
        }
        return mFirebaseAnalytics;
    }

    private static void sendAdPlayedSuccLog(String name, boolean paramBoolean) {
    }

    // 在 UI 线程上发送应用内事件
    private static void sendInAppEvents(final String eventName, final String jsonStr) {
        // The work is posted to the UI thread, so the event is logged after this method returns.
        GameActivity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msg = "发送打点---sendInAppEvents--" + eventName + " jsonStr:" + jsonStr;
                Log.i(LOG_TAG, msg);
                sendFirebaseEvent(eventName, jsonStr);
            }
        });
    }

    static void sendFirebaseEvent(final String eventName, String jsonStr) {
        logFirebaseEvent(eventName, jsonStr);
    }

    private static void logFirebaseEvent(final String eventName, String jsonStr) {
        // Every event is first sent to Singular by name only, so its parameters are not included
        // there, and names over 32 characters are dropped on that side.
        SingularSDK.getInstance().sendCustomWithNameString(eventName);

        Bundle itemValues = new Bundle();
        try {
            // 使用JSONObject封装json
            JSONObject json = new JSONObject(jsonStr);
            // 调用keys方法获取json的key
            for (Iterator<String> iterator = json.keys(); iterator.hasNext(); ) {
                String key = iterator.next();
                // Empty keys are skipped. For example, {"value":"1.5","level":3} gives value 1.5
                // as a double and level as the string "3", because getString converts numbers to
                // text.
                if (!key.isEmpty()) {
                    if (key.equals("value")) {
                        // value 参数按 double 类型存入
                        itemValues.putDouble(key, json.getDouble(key));
                    } else {
                        itemValues.putString(key, json.getString(key));
                    }
                }
            }
        } catch (JSONException e) {
            // If parsing fails partway, keys already read stay in the bundle, and the event is
            // still logged below with them.
            Log.d(LOG_TAG, "JSONException firebaseEvent jsonStr:" + jsonStr  );
        }

        getFirebaseAnalytics().logEvent(eventName, itemValues);
    }

    public static  void firebaseCrashlyticsLog(String tag, String log) {
        Log.d(tag, log);
        FirebaseCrashlytics.getInstance().log(tag + ": " + log);
    }

    //广告
    public static void ad_impression(MaxAd ad) {
        final Bundle itemValues = new Bundle();

        // A null ad returns before anything is logged or cached.
        if(ad == null) {
            return;
        }
        itemValues.putString("ad_platform", "MaxAd");
        itemValues.putString("ad_source", ad.getNetworkName());
        itemValues.putString("ad_format", ad.getFormat().getLabel());
        itemValues.putString("ad_unit_name", ad.getAdUnitId());
        itemValues.putString("currency", "USD");
        itemValues.putDouble("value", ad.getRevenue());
        //firebase
        mFirebaseAnalytics.logEvent("ad_impression",itemValues);
        // The same bundle is logged under two event names.
        mFirebaseAnalytics.logEvent("Ad_Impression_Revenue",itemValues);

        // Singular 打点
        Singular.event("Ad_Impression_Revenue", "platform", ad.getNetworkName(),
                "source", ad.getNetworkName(),
                "format", ad.getFormat().getLabel(),
                "unit_name", ad.getAdUnitId(),
                "currency", "USD",
                "value", ad.getRevenue());

        JSReflection.firebaseLog("Ad_Impression_Revenue", String.valueOf(itemValues));


        // 单次广告收益 + 原来的值，若大于某值填充发送事件
        double impressionRevenue = ad.getRevenue();

        // Each impression's revenue is added to the cached total. A cache of 0.004 plus 0.007
        // gives 0.011, which is at least 0.01, so the total is reported and the cache reset to 0;
        // 0.004 plus 0.003 gives 0.007, which is kept for the next impression.
        float initialValue = taichiPref.getFloat("TaichiTroasCache", 0);
        float updatedValue = (float) (initialValue + impressionRevenue);

        Log.d(LOG_TAG, "taichi 001 revenue:" + impressionRevenue + " cache:" + updatedValue);

        if (updatedValue >= 0.01) {
            Bundle totalValues = new Bundle();
            totalValues.putDouble("value", updatedValue);
            totalValues.putString("currency", "USD");
            mFirebaseAnalytics.logEvent("Total_Ads_Revenue_001",totalValues);
            Singular.event("Total_Ads_Revenue_001",  "value", updatedValue, "currency", "USD");
            JSReflection.firebaseLog("Total_Ads_Revenue_001", String.valueOf(totalValues));
            taichiSharedPreferencesEditor.putFloat("TaichiTroasCache", 0);
        } else {
            taichiSharedPreferencesEditor.putFloat("TaichiTroasCache", updatedValue);
        }

        // The second total works the same way with its own key and a threshold of 0.1. For
        // example, 0.09 plus 0.02 gives 0.11, which is reported and reset; one impression can
        // trigger both events.
        float initialValue01 = taichiPref.getFloat("TaichiTroasCache01", 0);
        float updatedValue01 = (float) (initialValue01 + impressionRevenue);
        Log.d(LOG_TAG, "taichi 01 previous:" + initialValue01 + " cache:" + updatedValue01);

        if (updatedValue01 >= 0.1) {
            Bundle totalValues01 = new Bundle();
            totalValues01.putDouble("value", updatedValue01);
            totalValues01.putString("currency", "USD");
            mFirebaseAnalytics.logEvent("Total_Ads_Revenue_01",totalValues01);
            Singular.event("Total_Ads_Revenue_01",  "value", updatedValue01, "currency", "USD");
            JSReflection.firebaseLog("Total_Ads_Revenue_01", String.valueOf(totalValues01));
            taichiSharedPreferencesEditor.putFloat("TaichiTroasCache01", 0);
        } else {
            taichiSharedPreferencesEditor.putFloat("TaichiTroasCache01", updatedValue01);
        }

        // The shared editor holds both cache updates until this commit writes them synchronously;
        // without it the new totals would not be saved.
        taichiSharedPreferencesEditor.commit();
    }

}
