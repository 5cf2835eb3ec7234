/*
 * Wraps a Graph user JSON object and reads its fields without throwing: a missing key comes back
 * as an empty string.
 */
package com.rallevex.utils.mFacebook;

import org.json.JSONObject;

/**
 * The Graph "me" answer: id, name and picture.data.url.
 */
public class MFacebookUser {
    private final JSONObject json;

    public MFacebookUser(JSONObject json) {
        this.json = json;
    }

    public String getUserId() {
        return json.optString("id");
    }

    public String getUserName() {
        return json.optString("name");
    }

    public String getProfilePictureUri() {
        // Either level may be absent, and any missing step gives "" instead of a null pointer.
        JSONObject picture = json.optJSONObject("picture");
        JSONObject data = picture == null ? null : picture.optJSONObject("data");
        return data == null ? "" : data.optString("url");
    }

    public String toJsonString() {
        return json.toString();
    }
}
