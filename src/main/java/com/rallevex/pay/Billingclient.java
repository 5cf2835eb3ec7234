/*
 * Wraps the Google Play Billing client for one-time in-app products and reports each outcome to
 * the game through JSReflection static callbacks. Each public operation first checks
 * isServiceConnected. If that is false, it calls startConnection and retries itself from a
 * callback on the UI thread, and reports a negative failure code if the connection still failed.
 * Product details must be queried before a purchase, because the purchase launch looks the product
 * up in the cached details. Completed purchases are held in purchaseList and reported to the game,
 * which later passes their order id to tryHandlePurchase to consume them.
 */
package com.rallevex.pay;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.rallevex.JSReflection;
import com.rallevex.merge.GameActivity;

import java.util.ArrayList;
import java.util.List;

public class Billingclient {
    private BillingClient billingClient;
    /**
     * Filled by a successful querySkuDetailsAsync and searched by initiatePurchaseFlow; it stays
     * null until then.
     */
    private List<SkuDetails> skuDetailsArr=null;
    /**
     * Holds purchases in PURCHASED state that have been reported to the game but not yet consumed;
     * tryHandlePurchase takes them out.
     */
    private List<Purchase> purchaseList = new ArrayList<>();
    /**
     * Becomes true after a successful setup and false after a disconnect. Each operation reads it
     * to decide whether to act now or connect first.
     */
    private boolean isServiceConnected = false;

    private static String TAG = "Billingclient";

    public Billingclient(){
        // The listener is created before the client is built because the builder takes it. The
        // builder also requires enablePendingPurchases.
        purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                int responseCode = billingResult.getResponseCode();
                String msg = billingResult.getDebugMessage();
                String responseText = "支付结果code："+responseCode+",msg:"+msg;
                Log.i(TAG, responseText);
                if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        // Pending and unspecified purchases are skipped without any callback. Only
                        // PURCHASED ones are stored and sent to the game.
                        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                            Log.i(TAG, "purchase not completed, state:" + purchase.getPurchaseState());
                            continue;
                        }
                        purchaseList.add(purchase);
                        doPurchaseInGame(purchase);
                    }
                } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                    // Handle an error caused by a user cancelling the purchase flow.
                    purchaseFail(responseCode);
                } else {
                    // Other errors, like cancellation in the branch above, send the raw
                    // BillingResponseCode to the game as a failure.
                    purchaseFail(responseCode);
                }
            }
        };
        billingClient = BillingClient.newBuilder(GameActivity.getActivity()).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
    }


    private PurchasesUpdatedListener purchasesUpdatedListener;


    /**
     * 处理消费商品
     */
    private void handlePurchase(Purchase purchase) {
        // Consuming marks the purchase as used so the same product can be bought again. The game
        // hears success or failure keyed by the order id.
        if (isServiceConnected) {
            ConsumeParams consumeParams  = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String s) {
                    if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {// 消耗成功
                        Log.i(TAG, "确认收货完成");
                        JSReflection.finishOrderSuccess(purchase.getOrderId());
                    }else{
                        // Handle the error
                        Log.i(TAG, "确认收货失败，需要重新发起确认收货:"+billingResult.getResponseCode()+","+billingResult.getDebugMessage());
                        JSReflection.finishOrderFail(purchase.getOrderId());
                    }
                }
            };

            billingClient.consumeAsync(consumeParams, listener);

        } else {
            // When not connected, the method connects and retries once from the UI thread. If
            // setup failed, the game gets failure code -1.
            startConnection(new Runnable() {
                @Override
                public void run() {
                    if (isServiceConnected) {
                        handlePurchase(purchase);
                    } else {
                        // 通知游戏购买失败,Google Play连接失败
                        purchaseFail(-1);
                    }
                }
            });
        }
    }

    /**
     * 处理支付后的成功的信息
     */
    private void dealPaySuccess(BillingResult billingResult, List<Purchase> list) {
        int respCode = billingResult.getResponseCode();
        if (respCode == BillingClient.BillingResponseCode.OK && list != null) {// 保存到缓存
            Log.i(TAG, "dealPaySuccess:size: "+list.size());
            // An OK result with no purchases at all is reported to the game as failure -2.
            if(list.size() == 0){
                purchaseFail(-2);
                return;
            }
            // Uses the same filtering as onPurchasesUpdated: only PURCHASED entries are stored and
            // reported.
            for (Purchase purchase : list) {
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    Log.i(TAG, "purchase not completed, state:" + purchase.getPurchaseState());
                    continue;
                }
                purchaseList.add(purchase);
                doPurchaseInGame(purchase);
            }
        } else if (respCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.i(TAG, "onPurchasesUpdated: 用户取消购买");
            purchaseFail(respCode);
        } else {
            Log.e(TAG, "dealPaySuccess: 处理交易后信息失败。错误码：" + respCode + " 信息:" + billingResult.getDebugMessage());
            purchaseFail(respCode);
        }

    }

    private void doPurchaseInGame(final Purchase purchase){
        Log.i(TAG, "getPurchaseToken:"+purchase.getOriginalJson());
        // The purchase's original JSON is the success payload sent to the game.
        JSReflection.payProductCallback(JSReflection.StateSuceess, purchase.getOriginalJson());
    }
    /**
     * 连接Google Play，完成后在UI线程执行回调
     */
    private void startConnection(final Runnable runnable) {
        Log.i(TAG, "开始连接,startConnection");
        // The runnable runs on the UI thread after setup finishes, whether it succeeded or not,
        // and again on a disconnect. Callers recheck isServiceConnected inside it to tell these
        // cases apart.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                isServiceConnected = false;
                GameActivity.getActivity().runOnUiThread(runnable);
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    isServiceConnected = true;
                    Log.e(TAG, billingResult.getDebugMessage());
                } else {
                    Log.e(TAG, billingResult.getDebugMessage());
                }

                GameActivity.getActivity().runOnUiThread(runnable);
            }
        });
    }

    /**
     * Negative codes come from this class: -1 for consume, -2 for an empty purchase query, -3 for
     * a detail query and -4 for a purchase launch. Every one except -2 means the connection
     * failed. All other codes are BillingResponseCodes.
     */
    private void purchaseFail(final int responseCode){
        //通知游戏购买失败
        JSReflection.payProductCallback(JSReflection.StateFail, ""+responseCode);
    }

    /**
     * 未连接时先建立连接，再执行回调
     */
    public void exe(final Runnable runnable) {
        // initiatePurchaseFlow calls this only when not connected, so from there it always starts
        // a connection and lets the runnable retry.
        if (isServiceConnected) {

        } else {
            startConnection(runnable);
        }
    }

    /**
     * 预初始化调用GooglePay
     */
    public void init(){
        // Connects early with an empty callback so that later calls find isServiceConnected
        // already true.
        startConnection(new Runnable() {
            @Override
            public void run() {
            }
        });
    }
    /**
     * 发起购买
     *
     * @param productId 商品id
     */
    public void initiatePurchaseFlow(final String productId,final String payload) {
        Log.i(TAG, "开始购买" + productId + " payload:" + payload);
        if (isServiceConnected) {
            // Searches the cached details in order and stops at the first product id match. If
            // nothing matches, nothing is launched and no callback is sent.
            for(int i=0;i<skuDetailsArr.size();i++){
                SkuDetails details = skuDetailsArr.get(i);
                if(details.getSku().equals(productId)){
                    GameActivity.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(details).setObfuscatedAccountId(payload).build();
                            BillingResult result = billingClient.launchBillingFlow(GameActivity.getActivity(), flowParams);
                            int responseCode = result.getResponseCode();
                            String debugMessage = result.getDebugMessage();
                            Log.i(TAG+"responseCode", responseCode + " msg:"+debugMessage);
                        }
                    });
                    break;
                }
            }
        } else {
            exe(new Runnable() {
                @Override
                public void run() {
                    if (isServiceConnected) {
                        initiatePurchaseFlow(productId,payload);
                    } else {
                        // 通知游戏购买失败,Google Play连接失败
                        purchaseFail(-4);
                    }
                }
            });
        }
    }

    /**
     * 查询商品列表
     *
     * @param skuList 商品列表
     */
    public void querySkuDetailsAsync(final List<String> skuList) {
        if (isServiceConnected) {
            SkuDetailsParams.Builder builder= SkuDetailsParams.newBuilder();
            // Only one-time INAPP products are queried.
            builder.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
            billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    String detailListStr = "";
                    int responseCode = billingResult.getResponseCode();
                    // Success needs an OK code and at least one detail; in every other case the
                    // game gets a failure with an empty string.
                    if (responseCode == BillingClient.BillingResponseCode.OK && !skuDetailsList.isEmpty()) {
                        detailListStr = "[";
                        for (SkuDetails skuDetails : skuDetailsList) {
                            Log.v(TAG, "querySkuDetailsAsync skuDetailsList :" + skuDetails.getTitle());
                            // The original JSON strings are joined into a JSON array by hand.
                            // Example: details A and B give "[A,B,", and the trailing comma is
                            // swapped for "]" below to make "[A,B]".
                            detailListStr += skuDetails.getOriginalJson() + ",";
                        }
                        if (detailListStr.length() > 3) {
                            detailListStr = detailListStr.substring(0, detailListStr.length() - 1) + "]";
                        } else {
                            detailListStr = "";
                        }
                        // The cache is replaced by the latest successful list, so purchases can
                        // only target products from that query.
                        skuDetailsArr = skuDetailsList;
                        JSReflection.getShopDetailList(JSReflection.StateSuceess, detailListStr);
                    } else {
                        JSReflection.getShopDetailList(JSReflection.StateFail, detailListStr);
                        Log.e(TAG + "result not found query", billingResult.getDebugMessage());
                    }
                }
            });
        } else {
            startConnection(new Runnable() {
                @Override
                public void run() {
                    if (isServiceConnected) {
                        querySkuDetailsAsync(skuList);
                    } else {
                        // 通知游戏购买失败,Google Play连接失败
                        purchaseFail(-3);
                    }
                }
            });
        }
    }

    /**
     * 支付完成后查询一下是否完成了支付  主动去执行该方法
     */
    public void queryPurchasesAsync() {
        Log.i(TAG, "自行查询未处理交易商品");
        // Results go through dealPaySuccess, so unconsumed purchases found here are added to
        // purchaseList and reported like new ones.
        PurchasesResponseListener purchasesResponseListener = (billingResult, list) -> dealPaySuccess(billingResult, list);
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, purchasesResponseListener);
    }

    public void tryHandlePurchase(final String orderId){
        Log.i(TAG, "尝试完成订单"+orderId+",remainSize:"+purchaseList.size());
        // Purchases are matched by order id. A match is removed before it is consumed, so a second
        // call with the same id reports finishOrderFail even if the first consume failed.
        for (int i=0;i<purchaseList.size();i++){
            Purchase purchase = purchaseList.get(i);
            if(purchase.getOrderId().equals(orderId)){
                purchaseList.remove(i);
                handlePurchase(purchase);
                return;
            }
        }
        // No stored purchase has this order id.
        JSReflection.finishOrderFail(orderId);
    }
}
