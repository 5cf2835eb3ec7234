/*
 * Checks the LinkedIn SDK's AccessToken expiry arithmetic, and that its serializable models make a
 * round trip through kotlinx JSON under the key names their companion constants give. It uses
 * plain JUnit and needs no activity.
 */
package com.rallevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.linkedin.audiencenetwork.core.auth.AccessToken;
import com.linkedin.audiencenetwork.core.data.LanSdkClient;
import com.linkedin.audiencenetwork.core.data.LanSdkDevice;
import com.linkedin.audiencenetwork.core.data.LanSdkPublisher;

import kotlinx.serialization.json.Json;

import org.json.JSONObject;
import org.junit.Test;

public class ModelsTest {
    @Test
    public void accessTokenExpiresAfterItsLastValidInstant() {
        // 3600 s after 1000 ms gives 1000 + 3600 × 1000 = 3601000; the token still counts as valid
        // at exactly that millisecond and as expired one millisecond later.
        AccessToken token = new AccessToken("t", 3600, 1000);
        assertEquals(3601000L, token.expirationTimeInMillis());
        assertFalse(token.hasExpired(3601000L));
        assertTrue(token.hasExpired(3601001L));
    }

    @Test
    public void modelsGoToAndFromJsonUnderTheirKeys() throws Exception {
        LanSdkClient client = new LanSdkClient("uuid-1", new LanSdkDevice("15", "android", "Android", "Pixel"), new LanSdkPublisher("com.rallevex.mergetown"));
        // Encodes with the default Json settings, then reads the result with org.json, so the keys
        // checked are the ones actually written.
        String json = Json.Default.encodeToString(LanSdkClient.Companion.serializer(), client);
        JSONObject parsed = new JSONObject(json);
        assertEquals("uuid-1", parsed.getString(LanSdkClient.CLIENT_SESSION_UUID_KEY));
        JSONObject device = parsed.getJSONObject(LanSdkClient.DEVICE_KEY);
        assertEquals("android", device.getString(LanSdkDevice.CLIENT_TYPE_KEY));
        assertEquals("Android", device.getString(LanSdkDevice.OS_NAME_KEY));
        assertEquals("15", device.getString(LanSdkDevice.OS_VERSION_KEY));
        assertEquals("Pixel", device.getString(LanSdkDevice.DEVICE_MODEL_KEY));
        assertEquals("com.rallevex.mergetown", parsed.getJSONObject(LanSdkClient.PUBLISHER_KEY).getString(LanSdkPublisher.APP_PACKAGE_NAME_KEY));
        // Data class equality makes this decode check cover every field.
        assertEquals(client, Json.Default.decodeFromString(LanSdkClient.Companion.serializer(), json));

        AccessToken token = new AccessToken("t", 60, 5);
        String tokenJson = Json.Default.encodeToString(AccessToken.Companion.serializer(), token);
        assertEquals("t", new JSONObject(tokenJson).getString(AccessToken.ACCESS_TOKEN_KEY));
        // The expiry is written as a JSON number, so it can be read back as a long.
        assertEquals(60, new JSONObject(tokenJson).getLong(AccessToken.ACCESS_TOKEN_EXPIRES_IN_KEY));
        assertEquals(token, Json.Default.decodeFromString(AccessToken.Companion.serializer(), tokenJson));
    }
}
