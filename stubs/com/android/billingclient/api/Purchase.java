// Stand-in for Play Billing's purchase, read from its JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final String json;
    private final JSONObject parsed;

    public Purchase(String json) throws JSONException {
        this.json = json;
        this.parsed = new JSONObject(json);
    }

    public String getOrderId() {
        return parsed.optString("orderId");
    }

    public String getPurchaseToken() {
        return parsed.optString("purchaseToken");
    }

    public int getPurchaseState() {
        // Gives the raw JSON value, or 0 when it is missing; Play Billing maps it to PURCHASED or
        // PENDING.
        return parsed.optInt("purchaseState");
    }

    public String getOriginalJson() {
        return json;
    }
}
