/*
 * Wraps the Singular SDK. init stores the game activity. setIdentityLink stores a custom user id
 * and restarts Singular with it, and onNewIntent restarts Singular with whatever id is stored.
 * Events and revenue are sent through static Singular calls, and malformed input is dropped
 * without an error. init must run before setIdentityLink or onNewIntent, because the restart reads
 * the stored activity.
 */
package com.rallevex.analysis;

import android.content.Intent;
import android.util.Log;

import com.rallevex.merge.GameActivity;
import com.rallevex.mergetown.R;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularConfig;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingularSDK {
    private static String TAG = "SingularSDK";
    /**
     * Starts as an empty string, not null, so the null check in setSingular does not stop an
     * onNewIntent call made before setIdentityLink.
     */
    private static String customerUUID = "";
    private static SingularSDK _instance = null;
    private static GameActivity gameActivity = null;

    public static SingularSDK getInstance() {
        if (_instance == null) {
            _instance = new SingularSDK();
        }
        return _instance;
    }

    public SingularSDK() {}

    /**
     * The key and secret come from the string resources of the activity stored by init.
     */
    private SingularConfig initSingular(Intent intent) {
        return new SingularConfig(
                gameActivity.getString(R.string.singular_sdk_key),
                gameActivity.getString(R.string.singular_sdk_secret));
    }

    public void init(GameActivity context) {
        gameActivity = context;
    }

    public void onNewIntent(Intent intent) {
        setSingular(intent);
    }


    /**
     * Parses data as a JSON object and sends it as the event's properties. A null name or data, or
     * data that is not a JSON object, sends nothing; for example, data {"level":3} sends the event
     * with property level 3.
     */
    public static void sendEvent(String name, String data) {
        if (name == null || data == null) {
            return;
        }
        Log.d(TAG, "trackSingularEvent: eventName:" + name + ", eventData:" + data);
        try {
            JSONObject propsJson = new JSONObject(data);
            Singular.eventJSON(name, propsJson);
        } catch (JSONException e) {
        }
    }

    public void sendCustomWithNameString(String strEventName) {
        if (strEventName != null) {
            // A name longer than 32 characters is logged and not sent, so a 33-character name
            // returns here.
            if (strEventName.length() > 32) {
                Log.e(TAG,"长度过高");
                return;
            }
            Singular.event(strEventName);
        }
    }

    /**
     * value is a decimal string, e.g. "4.99" becomes 4.99. A null or unparseable value throws
     * inside the try, and nothing is sent. The sku fills the product's sku, name and category, and
     * the quantity is fixed at 1.
     */
    public static void sendPurchaseEvent(String value, String strSKU, String currencyISOCode) {
        try {
            Log.i(TAG, "sendPurchaseEvent: price=" + value + ", name=" + strSKU + ", currency=" + currencyISOCode);
            double valueD = Double.parseDouble(value);

            Singular.revenue(currencyISOCode, valueD, strSKU, strSKU, strSKU, 1, valueD);
        } catch (java.lang.Exception e) {
        }
    }

    public void setAdditionalData(String data) {
        Singular.setGlobalProperty("customerId", data, true);
    }

    /**
     * Packs the id and the parsed type into a JSON array, so id "abc" with type "2" gives
     * ["abc",2]. A type that is not an integer throws NumberFormatException before anything is
     * stored. Every call runs Singular.init again with the stored activity's intent.
     */
    public static void setIdentityLink(String customerUUIDJson, String type) {
        JSONArray array = new JSONArray();
        array.put(customerUUIDJson);
        array.put(Integer.parseInt(type));
        customerUUID = array.toString();
        // set singular
        setSingular(gameActivity.getIntent());
    }

    /**
     * Starts Singular with the stored array as the custom user id and the Facebook app id from
     * resources. That id is read through the Cocos2dx context, while the key and secret come from
     * the activity stored by init.
     */
    private static void setSingular(Intent intent) {
        if (customerUUID == null) {
            return;
        }
        SingularConfig config = getInstance().initSingular(intent);
        Log.i(TAG, "setSingular: customerUUID=" + customerUUID);
        config.withCustomUserId(customerUUID);
        config.withFacebookAppId(
                Cocos2dxActivity.getContext().getString(R.string.facebook_app_id));
        Singular.init(gameActivity, config);
    }
}
