/*
 * Drives PayMgr against a BillingClient store and reads the JSReflection scripts it sends to the
 * game. The default store ends each purchase unpaid; PayingStore is swapped in to complete
 * purchases with order id GPA.1, and its fields shape each case. The game gets 1 with the purchase
 * JSON on success, and 0 with 1, -1, -2, -3 or -4 for the failures each test names.
 */
package com.rallevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.rallevex.pay.PayMgr;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;

public class PayTest extends GameTest {
    /**
     * One store per test; its fields are set before buyPaid swaps it in.
     */
    private final PayingStore payingStore = new PayingStore();

    /**
     * Details are fetched first, since payProduct launches only skus from the last detail query.
     */
    private void buyPaid(String sku) throws Exception {
        BillingClient.store = payingStore;
        launch();
        PayMgr.getShopDetailList(sku);
        awaitScript("getShopDetailList");
        PayMgr.payProduct(sku, "0.99", "cp-1");
    }

    @Test
    public void shopListGivesTheDetailsOfEachSkuAsOneJsonArray() throws Exception {
        launch();
        // Skus are separated by "|", and each comes back as one object, in order.
        PayMgr.getShopDetailList("a|b");
        String script = awaitScript("getShopDetailList");
        assertTrue(script.startsWith("JSReflection.getShopDetailList(1,[{"));
        // The array is cut from the first "[" up to the last ")".
        JSONArray details = new JSONArray(script.substring(script.indexOf('['), script.lastIndexOf(')')));
        assertEquals("a", details.getJSONObject(0).getString("productId"));
        assertEquals("b", details.getJSONObject(1).getString("productId"));
        assertEquals(2, details.length());
    }

    @Test
    public void buyingEndsUnpaidAtTheStore() throws Exception {
        launch();
        PayMgr.getShopDetailList("gem");
        awaitScript("getShopDetailList");
        PayMgr.payProduct("gem", "0.99", "cp-1");
        // An unpaid purchase is reported with 0 and 1.
        assertEquals("JSReflection.payProductCallback(0,1);", awaitScript("payProductCallback"));
    }

    @Test
    public void paidPurchaseReachesGameAndFinishesOnce() throws Exception {
        buyPaid("gem");
        String paid = awaitScript("payProductCallback(1,");
        JSONObject purchase = new JSONObject(paid.substring(paid.indexOf('{'), paid.lastIndexOf(')')));
        assertEquals("gem", purchase.getString("productId"));

        // The first consume of GPA.1 succeeds; a second one for the same order, and one for an
        // unknown id, both fail.
        PayMgr.consumePurchase(purchase.getString("orderId"));
        assertEquals("JSReflection.finishOrderSuccess('GPA.1');", awaitScript("finishOrder"));
        PayMgr.consumePurchase("GPA.1");
        PayMgr.consumePurchase("GPA.unknown");
        assertEquals(Arrays.asList("JSReflection.finishOrderFail('GPA.1');", "JSReflection.finishOrderFail('GPA.unknown');"),
                scripts("finishOrderFail"));
    }

    @Test
    public void restoreReportsOwnedPurchasesAgainOrFailsWithMinus2() throws Exception {
        launch();
        PayMgr.queryPurchasesAsync();
        // With nothing owned, a restore reports 0 and -2.
        assertEquals("JSReflection.payProductCallback(0,-2);", awaitScript("payProductCallback"));

        buyPaid("gem");
        awaitScript("payProductCallback(1,");
        PayMgr.queryPurchasesAsync();
        // This wait ends at once on the script from the purchase, so the count of two is what
        // shows that the restore sent GPA.1 again.
        awaitScript("payProductCallback(1,");
        assertEquals(2, scripts("payProductCallback(1,{\"orderId\":\"GPA.1\"").size());
    }

    @Test
    public void pendingPurchaseIsNeitherReportedNorHeld() throws Exception {
        // With a pending state of 2, the purchase is neither reported nor held for consuming.
        payingStore.purchaseState = 2;
        buyPaid("gem");
        PayMgr.consumePurchase("GPA.1");
        assertEquals("JSReflection.finishOrderFail('GPA.1');", awaitScript("finishOrderFail"));
        assertTrue(scripts("payProductCallback").isEmpty());
    }

    @Test
    public void skuAbsentFromTheLastQueryLaunchesNothing() throws Exception {
        buyPaid("gem");
        awaitScript("payProductCallback");
        PayMgr.getShopDetailList("coin");
        // A new query for "coin" replaces the list, so paying for "gem" launches nothing: there is
        // still one callback and one store purchase.
        awaitScript("getShopDetailList(1,[{\"productId\":\"coin\"");
        PayMgr.payProduct("gem", "0.99", "cp-2");
        assertEquals(1, scripts("payProductCallback").size());
        assertEquals(1, payingStore.purchases);
    }

    @Test
    public void failedConnectionGivesMinus3Minus4AndMinus1() throws Exception {
        // Connection code 3 fails the connection: the detail list gives -3 and payProduct gives
        // -4.
        payingStore.connectCode = 3;
        BillingClient.store = payingStore;
        launch();
        PayMgr.getShopDetailList("gem");
        assertEquals("JSReflection.payProductCallback(0,-3);", awaitScript("payProductCallback"));
        PayMgr.payProduct("gem", "0.99", "cp-1");
        awaitScript("payProductCallback(0,-4)");

        payingStore.connectCode = BillingClient.BillingResponseCode.OK;
        buyPaid("gem");
        awaitScript("payProductCallback(1,");
        payingStore.connectCode = 3;
        // Resetting _inited lets init run again against the failing store; consuming the held
        // purchase then fails with 0 and -1.
        setStatic("com.rallevex.pay.PayMgr", "_inited", false);
        PayMgr.init();
        PayMgr.queryPurchasesAsync();
        awaitScript("payProductCallback(1,");
        PayMgr.consumePurchase("GPA.1");
        assertEquals("JSReflection.payProductCallback(0,-1);", awaitScript("payProductCallback(0,"));
    }
}
