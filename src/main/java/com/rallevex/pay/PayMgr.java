/*
 * Exposes one Billingclient through static methods and creates it on the first init. Every other
 * method uses that instance, so init must run first.
 */
package com.rallevex.pay;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PayMgr {
    private static String TAG = "PayMgr";
    private static Billingclient billingclient=null;
    private static boolean _inited = false;

    public PayMgr() { }

    public static void init() {
        if(_inited)
            return;
        // The flag is set before the client is created, so repeated init calls return early.
        _inited = true;
        billingclient = new Billingclient();
        billingclient.init();
    }
    /**
     * The game's order id is passed on as the purchase payload.
     */
    public static void payProduct(String skuId, String price, String cpOrderId) {
        billingclient.initiatePurchaseFlow(skuId, cpOrderId);
    }

    public static void getShopDetailList(String fullSkuList){
        List<String> skuList = new ArrayList<>();
        // Product ids are separated by "|". For example, "a|b" gives [a, b], and an empty string
        // gives one empty id.
        String[] temp = fullSkuList.split("\\|");
        if (temp != null && temp.length > 0) {
            for (String tempKey : temp) {
                skuList.add(tempKey);
            }
            Log.i(TAG, "skuList");
            billingclient.querySkuDetailsAsync(skuList);
        }
    }

    public static void queryPurchasesAsync() {
        billingclient.queryPurchasesAsync();
    }

    public  static void consumePurchase(String orderId){
        billingclient.tryHandlePurchase(orderId);
    }
}
