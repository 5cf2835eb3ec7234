// Stand-in for the Singular SDK: it logs what it is given.
package com.singular.sdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.Arrays;

public class Singular {
    public static final String TAG = "Singular";

    public static void init(Context context, SingularConfig config) {
        Log.i(TAG, "init " + config);
    }

    public static void event(String name) {
        Log.i(TAG, "event " + name);
    }

    public static void event(String name, Object... args) {
        Log.i(TAG, "event " + name + " " + Arrays.toString(args));
    }

    public static void eventJSON(String name, JSONObject args) {
        Log.i(TAG, "eventJSON " + name + " " + args);
    }

    public static void revenue(String currency, double amount, String productSKU, String productName, String productCategory, int productQuantity, double productPrice) {
        Log.i(TAG, "revenue " + currency + " " + amount + " " + productSKU + " " + productName + " " + productCategory + " " + productQuantity + " " + productPrice);
    }

    public static boolean setGlobalProperty(String key, String value, boolean overrideExisting) {
        Log.i(TAG, "setGlobalProperty " + key + "=" + value + " " + overrideExisting);
        // Always true here; Singular returns false when a global property can't be set, such as
        // when its limit is reached.
        return true;
    }
}
