// Stand-in for the Singular SDK's configuration: it keeps what it is given.
package com.singular.sdk;

/**
 * Keeps four settings; Singular's real config also takes session timeouts and logging.
 */
public class SingularConfig {
    private final String apiKey;
    private final String secret;
    private String customUserId;
    private String facebookAppId;

    public SingularConfig(String apiKey, String secret) {
        this.apiKey = apiKey;
        this.secret = secret;
    }

    public SingularConfig withCustomUserId(String customUserId) {
        this.customUserId = customUserId;
        return this;
    }

    public SingularConfig withFacebookAppId(String facebookAppId) {
        this.facebookAppId = facebookAppId;
        return this;
    }

    @Override
    public String toString() {
        return "apiKey=" + apiKey + " secret=" + secret + " customUserId=" + customUserId + " facebookAppId=" + facebookAppId;
    }
}
