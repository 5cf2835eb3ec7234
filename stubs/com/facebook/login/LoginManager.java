// Stand-in for the Facebook SDK's login manager. Login starts Facebook's login screen for a result; the result decides
// the outcome: RESULT_OK with an access_token extra (and expires_in, in seconds) succeeds, RESULT_CANCELED cancels,
// and an error extra or a missing token fails.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final int LOGIN_REQUEST_CODE = 0xfb01;
    public static final String LOGIN_ACTIVITY = "com.facebook.FacebookActivity";

    private static LoginManager sInstance;

    public static LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> onLoginResult(resultCode, data, callback));
    }

    /** Starts the login screen for a result. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent().setClassName(activity, LOGIN_ACTIVITY)
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    /** Logs out. */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private static void onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return;
        }
        String error = data == null ? "No login result" : data.getStringExtra("error");
        String token = data == null ? null : data.getStringExtra("access_token");
        if (resultCode != Activity.RESULT_OK || error != null || token == null) {
            callback.onError(new FacebookException(error != null ? error : "No access token"));
            return;
        }
        AccessToken accessToken = new AccessToken(token, System.currentTimeMillis() + data.getLongExtra("expires_in", 3600) * 1000L);
        AccessToken.setCurrentAccessToken(accessToken);
        callback.onSuccess(new LoginResult());
    }
}
