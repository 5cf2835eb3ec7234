/*
 * Reads the app's version name and code from the package manager of the running game activity, and
 * keeps one random id per install in private preferences so that every later call returns the same
 * string.
 */
package com.rallevex;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * App version and this install's id. Needs the game activity's context.
 */
public class MyboUtils {
    private static final String PREFS = "MyboUtils";
    private static final String KEY_UUID = "uuid";

    /**
     * Looks up this app's own package with no extra flags; both version getters share this lookup.
     */
    private static PackageInfo getPackageInfo() throws PackageManager.NameNotFoundException {
        Context context = Cocos2dxActivity.getContext();
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    public static String getAppVersionName() {
        try {
            return getPackageInfo().versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing own package gives an empty name instead of an exception.
            return "";
        }
    }

    public static long getAppVersionCode() {
        try {
            return getPackageInfo().getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            // 0 is returned when the package can't be found.
            return 0;
        }
    }

    /**
     * A random UUID, made on the first call and kept in preferences.
     */
    public static String getUUIDStr() {
        SharedPreferences prefs = Cocos2dxActivity.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // A null default marks the first call on this install.
        String uuid = prefs.getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            // apply() writes to disk in the background and returns at once, but the in-memory
            // preferences already hold the id, so the next call reads the same value.
            prefs.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }

    /**
     * getUUIDStr() in Base64.DEFAULT, which ends with a newline.
     */
    public static String getUUID() {
        return Base64.encodeToString(getUUIDStr().getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
    }
}
