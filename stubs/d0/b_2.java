// Stand-in for Google ID's token credential (the code calls its minified names), read from the credential's data.
package d0;

import android.os.Bundle;

public class b_2 {
    public static final String KEY_ID_TOKEN = "id_token";
    public static final String KEY_ID = "id";
    public static final String KEY_DISPLAY_NAME = "display_name";
    public static final String KEY_PROFILE_PICTURE_URI = "profile_picture_uri";

    private final Bundle data;

    private b_2(Bundle data) {
        this.data = data;
    }

    public static b_2 c(Bundle data) {
        return new b_2(data);
    }

    /** The ID token: an unsigned JWT. */
    public String f() {
        return data.getString(KEY_ID_TOKEN);
    }

    /** The display name. */
    public String d() {
        return data.getString(KEY_DISPLAY_NAME);
    }

    /** The account id (its email). */
    public String g() {
        return data.getString(KEY_ID);
    }

    /** The profile picture uri. */
    public String e() {
        return data.getString(KEY_PROFILE_PICTURE_URI);
    }
}
