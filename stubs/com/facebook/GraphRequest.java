// Stand-in for the Facebook SDK's Graph request: an HTTP GET of the path with the parameters and the access token,
// sent to the base URL that the system property facebook.graph.url names (Facebook's graph host by default).
// The callback runs on the main looper.
package com.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class GraphRequest {
    public static final String BASE_URL_PROPERTY = "facebook.graph.url";

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String path;
    private final Callback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String path, Callback callback) {
        this.accessToken = accessToken;
        this.path = path;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "/me", response -> callback.onCompleted(response.getJSONObject(), response));
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "/me/friends",
                response -> callback.onCompleted(response.getJSONObject() == null ? null : response.getJSONObject().optJSONArray("data"), response));
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Sends the request on its own thread. */
    public void executeAsync() {
        // Nothing is returned here, while the SDK's executeAsync returns a GraphRequestAsyncTask.
        new Thread(() -> {
            GraphResponse response = send();
            new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
        }).start();
    }

    private GraphResponse send() {
        // The base URL comes from a system property, and the path gets no API version prefix,
        // while the SDK takes its host and version from its own settings.
        Uri.Builder uri = Uri.parse(System.getProperty(BASE_URL_PROPERTY, "https://graph.facebook.com") + path).buildUpon();
        for (String key : parameters.keySet()) {
            uri.appendQueryParameter(key, parameters.getString(key));
        }
        if (accessToken != null) {
            uri.appendQueryParameter("access_token", accessToken.getToken());
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            JSONObject json = parse(in);
            JSONObject error = json == null ? null : json.optJSONObject("error");
            return new GraphResponse(connection, error == null ? null : new FacebookRequestError(error.optString("message")), json);
        } catch (IOException e) {
            return new GraphResponse(connection, new FacebookRequestError(e.getMessage()), null);
        }
    }

    private static JSONObject parse(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, read);
        }
        in.close();
        try {
            return new JSONObject(body.toString(StandardCharsets.UTF_8.name()));
        } catch (JSONException e) {
            // A body that is not JSON gives a null object and no error here; the SDK reports an
            // error for it.
            return null;
        }
    }
}
