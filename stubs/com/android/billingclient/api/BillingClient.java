// Stand-in for Play Billing's client. The store behind it answers from what it is asked, and ends every purchase unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    /**
     * The store behind every client. It connects, and it ends every purchase unpaid. A purchase that
     * a store does make is owned until it is consumed.
     */
    public static class Store {
        final List<Purchase> owned = new ArrayList<>();

        public int connect() {
            return BillingResponseCode.OK;
        }

        public Purchase pay(SkuDetails skuDetails, String obfuscatedAccountId) {
            return null;
        }
    }

    public static Store store = new Store();

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds without a listener or enablePendingPurchases, both of which the library's builder
         * rejects.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, "response " + code);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        int code = store.connect();
        post(() -> stateListener.onBillingSetupFinished(result(code)));
    }

    /**
     * Returns OK at once even when the store pays nothing. A null purchase reaches the listener
     * later as USER_CANCELED.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Store current = store;
        post(() -> {
            Purchase purchase = current.pay(params.getSkuDetails(), params.getObfuscatedAccountId());
            if (purchase == null) {
                listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
                return;
            }
            current.owned.add(purchase);
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            listener.onPurchasesUpdated(result(BillingResponseCode.OK), purchases);
        });
        return result(BillingResponseCode.OK);
    }

    /**
     * Reports every SKU asked for as found, titled with its own id and with no price. The library
     * returns only products the store knows.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.getSkusList()) {
                details.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", params.getSkuType()).put("title", sku).toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        post(() -> responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), details));
    }

    /**
     * The SKU type is ignored, and every owned purchase comes back.
     */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        List<Purchase> purchases = new ArrayList<>(store.owned);
        post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), purchases));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        String token = params.getPurchaseToken();
        boolean consumed = store.owned.removeIf(p -> p.getPurchaseToken().equals(token));
        post(() -> responseListener.onConsumeResponse(result(consumed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), token));
    }
}
