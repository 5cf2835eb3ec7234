// Stand-in for Firebase Crashlytics: it logs what it is given.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    public static final String TAG = "FirebaseCrashlytics";
    private static FirebaseCrashlytics sInstance;

    public static FirebaseCrashlytics getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseCrashlytics();
        }
        return sInstance;
    }

    public void log(String message) {
        // Only goes to logcat here; Crashlytics attaches such messages to later crash reports.
        Log.i(TAG, "log " + message);
    }

    public void setUserId(String id) {
        Log.i(TAG, "setUserId " + id);
    }
}
