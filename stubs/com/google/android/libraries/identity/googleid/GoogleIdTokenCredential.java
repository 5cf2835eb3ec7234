// Stand-in for Google ID's token credential, read from the credential's data.
package com.google.android.libraries.identity.googleid;

import android.net.Uri;
import android.os.Bundle;

public class GoogleIdTokenCredential {
    public static final String KEY_ID_TOKEN = "id_token";
    public static final String KEY_ID = "id";
    public static final String KEY_DISPLAY_NAME = "display_name";
    public static final String KEY_PROFILE_PICTURE_URI = "profile_picture_uri";

    private final Bundle data;

    private GoogleIdTokenCredential(Bundle data) {
        this.data = data;
    }

    public static GoogleIdTokenCredential createFrom(Bundle data) {
        return new GoogleIdTokenCredential(data);
    }

    /** The ID token: an unsigned JWT. */
    public String getIdToken() {
        return data.getString(KEY_ID_TOKEN);
    }

    public String getDisplayName() {
        return data.getString(KEY_DISPLAY_NAME);
    }

    /** The account id (its email). */
    public String getId() {
        return data.getString(KEY_ID);
    }

    public Uri getProfilePictureUri() {
        String uri = data.getString(KEY_PROFILE_PICTURE_URI);
        return uri == null ? null : Uri.parse(uri);
    }
}
