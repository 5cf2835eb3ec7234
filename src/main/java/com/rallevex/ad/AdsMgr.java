/*
 * Keeps one lazily made instance that starts the AppLovin SDK once per process and writes a
 * Crashlytics line through MyboLogger when the SDK reports that it is ready.
 */
package com.rallevex.ad;

import android.util.Log;

import com.applovin.sdk.AppLovinSdk;
import com.rallevex.logger.MyboLogger;
import com.rallevex.merge.GameActivity;

public class AdsMgr {
    private static String TAG = "AdsMgr";
    private static AdsMgr _instance = null;
    private boolean _inited = false;

    public static AdsMgr getInstance() {
        if (_instance == null) {
            _instance = new AdsMgr();
        }
        return _instance;
    }

    /**
     * Only the first call sets the ad SDK up; later calls log an error.
     */
    public void init(GameActivity activity) {
        if (_inited) {
            Log.e(TAG, "重复初始化AppLovin");
            return;
        }
        // The flag is set before the SDK call, so a second init that comes while setup is still
        // running is refused as well.
        _inited = true;
        AppLovinSdk.getInstance(activity).initializeSdk(new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized() {
                // Runs only once the SDK calls back.
                MyboLogger.firebaseCrashlyticsLog(TAG, "AppLovin initialized");
            }
        });
    }
}
