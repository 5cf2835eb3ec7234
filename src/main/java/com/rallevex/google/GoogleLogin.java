/*
 * Runs Google sign-in through the AndroidX Credential Manager and reports the outcome to the
 * script layer through JSReflection.googleLoginCB. setGameActivity must be called first, since it
 * stores the activity and creates the shared credential manager that login uses. login builds the
 * request on the UI thread. A response goes to handleSignIn, which reads the account's sub claim
 * from the ID token and reports code 1 with the user details. A failure reports code 2 with the
 * error message. onBackPressed cancels a pending request through the cancellation signal that
 * login stores in a shared static field.
 */
package com.rallevex.google;

import android.app.Activity;
import android.os.CancellationSignal;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.rallevex.JSReflection;
import com.rallevex.mergetown.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class GoogleLogin {
    private static final String TAG = "GoogleLogin";
    private static GoogleLogin instance;

    static private Activity gameActivity = null;

    public static CredentialManager credentialManager;
    private static CancellationSignal cancellationSignal;

    static Activity getGameActivity() {
        return gameActivity;
    }

    /**
     * Gives package-level access to the shared signal; login also assigns the field directly, and
     * a later login replaces it.
     */
    static CancellationSignal getCancellationSignal() {
        return cancellationSignal;
    }
    static void setCancellationSignal(CancellationSignal sig) {
        cancellationSignal = sig;
    }

    /**
     * In this class, code 1 is sent on success and code 2 on error. jsonStr is a comma-separated
     * run of JSON values rather than one complete JSON document.
     */
    public static void callbackResult(int respCode, String jsonStr) {
        Log.i(TAG, "callbackResult:" + respCode + "," + jsonStr);
        JSReflection.googleLoginCB(respCode, jsonStr);
    }

    /**
     * Decodes the middle, dot-separated part of the token and returns its sub claim. It returns
     * null when the token does not split into exactly three parts, or when decoding or parsing
     * fails, including a payload without sub.
     */
    private static String extractSubFromJWT(String jwt) {
        try {
            // 将 JWT 字符串拆分为三部分
            String[] parts = jwt.split("\\.");

            // 检查拆分后的部分数量
            if (parts.length != 3) {
                Log.e(TAG, "Invalid JWT format");
                return null;
            }

            // 获取 payload 部分（第二部分）
            String payload = parts[1];

            // 使用 Base64 解码 payload
            byte[] decodedBytes = Base64.decode(payload, Base64.URL_SAFE);
            String decodedPayload = new String(decodedBytes, "UTF-8");

            // 将解码后的 payload 转换为 JSON 对象
            JSONObject json = new JSONObject(decodedPayload);

            // 获取 "sub" 字段的值
            String sub = json.getString("sub");

            // 调试输出
            Log.d(TAG, "JWT payload: " + decodedPayload);
            Log.d(TAG, "Extracted sub: " + sub);

            return sub;
        } catch (Exception e) {
            Log.e(TAG, "Error parsing JWT", e);
            return null;
        }
    }

    public static GoogleLogin getInstance() {
        if (instance == null) {
            instance = new GoogleLogin();
        }
        return instance;
    }

    public static void handleSignIn(GetCredentialResponse result) {
        Credential credential = result.getCredential();

        // GoogleIdTokenCredential type
        if (credential.getType().equals("com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL")) {
            GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.getData());
            String id = extractSubFromJWT(googleIdTokenCredential.getIdToken());
            String msg = String.format("google login result:%s %s %s %s", id,
                    googleIdTokenCredential.getDisplayName(),
                    googleIdTokenCredential.getId(),
                    googleIdTokenCredential.getProfilePictureUri());
            Log.d(TAG, msg);
            // Sends the sub unquoted, followed by the quoted name, id and picture URI. For
            // example, sub 123 and name Ann give 123,"Ann","x","y" when the id and URI are x and
            // y. A null sub prints as null.
            callbackResult(1, String.format("%s,\"%s\",\"%s\",\"%s\"", id,
                    googleIdTokenCredential.getDisplayName(),
                    googleIdTokenCredential.getId(),
                    googleIdTokenCredential.getProfilePictureUri()));
        }
    }

    public static void login() {
        Log.d(TAG, "google login");
        // gameActivity must already be set by setGameActivity; otherwise this call throws a
        // NullPointerException.
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = getGameActivity();
                String serverClientId = activity.getResources().getString(R.string.default_web_client_id);
                // Offers every Google account on the device, not only ones that signed in before,
                // and allows automatic selection. It asks for an ID token for the server client id
                // read from resources.
                GetGoogleIdOption googleIdOption = new GetGoogleIdOption.Builder()
                        .setFilterByAuthorizedAccounts(false)
                        .setServerClientId(serverClientId)
                        .setAutoSelectEnabled(true)
                        .build();
                GetCredentialRequest request = new GetCredentialRequest.Builder()
                        .addCredentialOption(googleIdOption).build();

                // A new executor is created for each login; its thread ends after a minute idle. Both
                // callbacks run on it rather than on the UI thread, so callbackResult is invoked off
                // the UI thread.
                ExecutorService executor = Executors.newCachedThreadPool();

                // Stored in the shared field so that onBackPressed can cancel this request.
                cancellationSignal = new CancellationSignal();
                credentialManager.getCredentialAsync(
                        activity,
                        request,
                        cancellationSignal,
                        executor,
                        new  CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {

                            @Override
                            public void onResult(GetCredentialResponse result) {
                                handleSignIn(result);
                            }

                            @Override
                            public void onError(@NonNull GetCredentialException e) {
                                Log.w(TAG, "signInResult:failed " + e.getMessage());
                                // The message is wrapped in quotes so the script layer receives it
                                // as a JSON string value.
                                callbackResult(2, "\"" + e.getMessage() + "\"");
                            }
                        }
                );
            }
        });
    }
    /**
     * Cancels only a request signal that exists and is not yet cancelled, so it does nothing
     * before the first login.
     */
    public void onBackPressed() {
        if (cancellationSignal != null && !cancellationSignal.isCanceled()) {
            cancellationSignal.cancel();
        }
    }

    /**
     * A null activity throws before anything is stored. Although this is an instance method, it
     * sets the static activity and credential manager that the static methods share, so each call
     * replaces both.
     */
    public void setGameActivity(Activity activity) {
        if (activity == null) {
            throw new NullPointerException("main activity is null");
        }
        gameActivity = activity;
        credentialManager = CredentialManager.create(activity);
    }
}
