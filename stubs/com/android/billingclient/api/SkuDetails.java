// Stand-in for Play Billing's product details, read from their JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only id and title; Play Billing's also gives price.
 */
public class SkuDetails {
    private final String json;
    private final JSONObject parsed;

    public SkuDetails(String json) throws JSONException {
        this.json = json;
        this.parsed = new JSONObject(json);
    }

    public String getSku() {
        return parsed.optString("productId");
    }

    public String getTitle() {
        return parsed.optString("title");
    }

    public String getOriginalJson() {
        return json;
    }
}
