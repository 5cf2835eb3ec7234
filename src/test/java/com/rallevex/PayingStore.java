/*
 * Store for tests that completes every purchase. Each pay call raises the purchases counter and
 * builds a Purchase from it: the first gives order id "GPA.1" and token "token-1", with the state
 * set in purchaseState. connectCode sets the code that BillingClient.startConnection reports.
 */
package com.rallevex;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.json.JSONException;
import org.json.JSONObject;

/** A store that pays, for tests alone: plugged in through BillingClient.store. */
class PayingStore extends BillingClient.Store {
    int connectCode = BillingClient.BillingResponseCode.OK;
    int purchaseState = Purchase.PurchaseState.PURCHASED;
    int purchases = 0;

    @Override
    public int connect() {
        return connectCode;
    }

    @Override
    public Purchase pay(SkuDetails skuDetails, String obfuscatedAccountId) {
        purchases++;
        try {
            return new Purchase(new JSONObject().put("orderId", "GPA." + purchases).put("productId", skuDetails.getSku())
                    .put("purchaseToken", "token-" + purchases).put("purchaseState", purchaseState).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
