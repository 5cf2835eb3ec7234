// Stand-in for Credential Manager with Google sign-in. It answers from the device's "com.google" accounts
// (AccountManager) with an unsigned ID token, or with an error when there is none or the request is cancelled.
package androidx.credentials;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import androidx.credentials.exceptions.GetCredentialException;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.Executor;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

public class CredentialManager {
    public static final String TYPE_GOOGLE_ID_TOKEN_CREDENTIAL = "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";

    private final Context context;

    private CredentialManager(Context context) {
        this.context = context;
    }

    public static CredentialManager create(Context context) {
        return new CredentialManager(context);
    }

    /**
     * The account is picked on the main looper, as a picker would; a cancel before then ends the
     * request with an error. Both answers run on the executor.
     */
    public void getCredentialAsync(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal, Executor executor,
                                   CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        // A null cancellation signal throws here, while the library accepts null. Errors are a
        // plain GetCredentialException with a message, not the library's specific subclasses.
        cancellationSignal.setOnCancelListener(() -> executor.execute(() -> callback.onError(new GetCredentialException("Request cancelled"))));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (cancellationSignal.isCanceled()) {
                return;
            }
            Account[] accounts = AccountManager.get(this.context).getAccountsByType("com.google");
            if (accounts.length == 0) {
                executor.execute(() -> callback.onError(new GetCredentialException("No credentials available")));
                return;
            }
            String audience = "";
            for (CredentialOption option : request.getCredentialOptions()) {
                if (option instanceof GetGoogleIdOption) {
                    audience = ((GetGoogleIdOption) option).getServerClientId();
                }
            }
            // Takes the first com.google account with no picker. The ID token is unsigned (alg
            // none), unlike the signed tokens Google issues.
            Credential credential = new Credential(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, googleIdData(accounts[0].name, audience));
            executor.execute(() -> callback.onResult(new GetCredentialResponse(credential)));
        });
    }

    private static Bundle googleIdData(String email, String audience) {
        String sub = Long.toUnsignedString(UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits());
        String payload;
        try {
            payload = new JSONObject().put("sub", sub).put("email", email).put("aud", audience).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        String jwt = base64Url("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + base64Url(payload) + "." + base64Url("unsigned");
        Bundle data = new Bundle();
        data.putString(GoogleIdTokenCredential.KEY_ID_TOKEN, jwt);
        data.putString(GoogleIdTokenCredential.KEY_ID, email);
        data.putString(GoogleIdTokenCredential.KEY_DISPLAY_NAME, email.substring(0, email.indexOf('@') < 0 ? email.length() : email.indexOf('@')));
        data.putString(GoogleIdTokenCredential.KEY_PROFILE_PICTURE_URI, "");
        return data;
    }

    private static String base64Url(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
