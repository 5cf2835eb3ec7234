/*
 * Keeps notification-related state in one shared instance and hands notification data to the game
 * script. checkFcmInfo builds a JSON object from the launch extras; setNoticeCallback registers a
 * script callback index, and whichever of the two comes second sends the JSON through
 * callbackResult with code 1. getFirebaseMessagingToken starts an asynchronous token fetch, and
 * TokenListener stores the result and clears the in-flight flag.
 */
package com.rallevex.merge;

import android.content.Intent;
import android.os.BaseBundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.rallevex.JSReflection;

import org.json.JSONException;
import org.json.JSONObject;

public class GameData {
    /**
     * Created lazily by getInstance without locking.
     */
    private static GameData mInstace;

    public static GameData getInstance() {
        if (mInstace == null) {
            mInstace = new GameData();
        }
        return mInstace;
    }
    /**
     * Empty until a token fetch succeeds.
     */
    public String fcmToken = "";
    /**
     * "{}" means no data; setNoticeCallback only sends JSON longer than 3 characters, so "{}" (2)
     * is held back and {"a":"b"} (9) is sent.
     */
    private String fcmJson = "{}";
    /**
     * Index of a script callback still waiting for data; 0 means none is waiting.
     */
    private long fcmIndex = 0;
    /**
     * Highest nIdx accepted so far; a lower one is answered at once with code 0.
     */
    private long fcmNIdx = 0;
    private boolean _getTokening = false;
    private static String TAG = "GameData";

    public GameData() {
    }

    static void setGetTokening(GameData data, boolean getTokening) {
        data._getTokening = getTokening;
    }

    static String getTag() {
        return TAG;
    }

    public void callbackResult(long nIndex, int nCode, String sMessage) {
        JSReflection.callbackResult(nIndex, nCode, sMessage);
    }

    /**
     * Every extra is logged; an intent with no extras leaves fcmJson unchanged.
     */
    public void checkFcmInfo(Intent intent) {
        BaseBundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                Log.d(TAG, "Key: " + key + " Value: " + value);
            }

            // Only runs when key0 is present. Each keyN/valueN pair for N = 0 to 4 becomes one
            // entry; for example key0="a", value0="b" gives {"a":"b"}. A repeated key name keeps
            // the later value, and a keyN without its valueN is skipped.
            if (extras.containsKey("key0")) {
                JSONObject jsonObject = new JSONObject();
                for (int i = 0; i < 5; i++) {
                    String key = "key" + i;
                    String value = "value" + i;
                    if (extras.containsKey(key) && extras.get(value) != null) {
                        try {
                            // toString turns extras of any type into text, so a number value is
                            // stored as its decimal string.
                            jsonObject.put(extras.get(key).toString(), extras.get(value).toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                setFcmJson(jsonObject.toString());
            }
        }
    }

    public void getFirebaseMessagingToken(Intent intent) {
        // TokenListener clears the flag and stores the token; a call while a fetch runs asks nothing.
        if (_getTokening) {
            return;
        }
        _getTokening = true;
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new TokenListener(this));
    }

    public void setFcmJson(String sJson) {
        // Writes to the singleton, and the pending callback is answered at most once before
        // fcmIndex returns to 0.
        GameData.getInstance().fcmJson = sJson;
        if (fcmIndex > 0) {
            Log.d(TAG, "setFcmJson: fcmJson: " + GameData.getInstance().fcmJson);
            callbackResult(fcmIndex, 1, sJson);
            fcmIndex = 0;
        }

        Log.i(TAG, "SetFcmJson" + sJson);
    }

    /**
     * For example, after nIdx 2 is registered, a call with nIdx 1 gets code 0 and "{}" at once,
     * while an equal nIdx replaces the waiting index. fcmJson is never cleared, so each accepted
     * call after data arrives gets the same JSON again.
     */
    public void setNoticeCallback(int nIdx, long nIndex) {
        if (nIdx < fcmNIdx) {
            callbackResult(nIndex, 0, "{}");
            return;
        }
        fcmIndex = nIndex;
        fcmNIdx = nIdx;
        if (GameData.getInstance().fcmJson.length() > 3) {
            Log.d(TAG, "setNoticeCallback: fcmJson: " + GameData.getInstance().fcmJson);
            callbackResult(fcmIndex, 1, GameData.getInstance().fcmJson);
            fcmIndex = 0;
        }
    }

    static class TokenListener implements OnCompleteListener<String> {
        final GameData gameData;

        TokenListener(GameData gamedata) {
            gameData = gamedata;
        }

        @Override
        public void onComplete(@NonNull Task<String> task) {
            // The flag is cleared before checking the result, so after a failure a later
            // getFirebaseMessagingToken call can try again.
            GameData.setGetTokening(GameData.getInstance(), false);
            if (!task.isSuccessful()) {
                Log.w(GameData.getTag(), "Fetching FCM registration token failed", task.getException());
                return;
            }

            // Get new FCM registration token
            GameData.getInstance().fcmToken = task.getResult();

            Log.d(GameData.getTag(), GameData.getInstance().fcmToken);
        }
    }
}
