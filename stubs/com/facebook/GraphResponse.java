// Stand-in for the Facebook SDK's Graph response.
package com.facebook;

import org.json.JSONObject;

import java.net.HttpURLConnection;

public class GraphResponse {
    private final HttpURLConnection connection;
    private final FacebookRequestError error;
    private final JSONObject json;

    GraphResponse(HttpURLConnection connection, FacebookRequestError error, JSONObject json) {
        this.connection = connection;
        this.error = error;
        this.json = json;
    }

    /** The HTTP connection. */
    public HttpURLConnection getConnection() {
        return connection;
    }

    /** The error of an error answer or a failed request, or null. */
    public FacebookRequestError getError() {
        return error;
    }

    /** The answer's JSON object, or null. */
    public JSONObject getJSONObject() {
        return json;
    }
}
