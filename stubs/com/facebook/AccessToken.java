// Stand-in for the Facebook SDK's access token: the current token, its string and its expiry.
package com.facebook;

public class AccessToken {
    private static AccessToken sCurrent;

    private final String token;
    private final long expiresAtMillis;

    public AccessToken(String token, long expiresAtMillis) {
        this.token = token;
        this.expiresAtMillis = expiresAtMillis;
    }

    /** The current token, or null when logged out. */
    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        sCurrent = token;
    }

    /** The token string. */
    public String getToken() {
        return token;
    }

    /** Whether the token has expired. */
    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAtMillis;
    }
}
