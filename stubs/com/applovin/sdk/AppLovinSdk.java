// Stand-in for the AppLovin ad SDK: initializing it logs the call and calls the listener back on the main looper. It shows no ads.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk {
    public interface SdkInitializationListener {
        void onSdkInitialized();
    }

    private static AppLovinSdk sInstance;

    public static AppLovinSdk getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppLovinSdk();
        }
        return sInstance;
    }

    public void initializeSdk(SdkInitializationListener listener) {
        Log.d("AppLovinSdk", "initializeSdk");
        new Handler(Looper.getMainLooper()).post(listener::onSdkInitialized);
    }
}
