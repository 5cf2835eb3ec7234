/*
 * Turns game event names into Facebook app events, using GameActivity's activity instead of the
 * one held by MFacebookUtil. A purchase is decoded from JSON, logged through logPurchase and, when
 * its currency has three characters, also forwarded to MyboKochava.
 */
package com.rallevex.utils.mFacebook;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.rallevex.analysis.MyboKochava;
import com.rallevex.merge.GameActivity;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyboFacebook {

    /**
     * Only purchaseEvent and EVENT_NAME_COMPLETED_TUTORIAL are handled; other names are dropped.
     * Unlike MFacebookUtil.logEvent, a non-numeric purchaseAmount here drops the whole purchase.
     */
    public static void sendFBEvent(String eventName, String eventValue){
        if( eventName.equals("purchaseEvent")){
            try {
                JSONObject jObject = new JSONObject(eventValue);
                int numValue = 1;
                String currency = "TTT";
                double dollarValue = 0;
                String content_type = "1";
                String content_id = "1";
                Iterator<String> it = jObject.keys();
                while(it.hasNext()) {
                    String curKey = it.next();
                    if(curKey.equals("NumItems")) {
                        numValue = jObject.getInt(curKey);
                    }else if(curKey.equals("ContentType")) {
                        content_type = jObject.getString(curKey);
                    }else if(curKey.equals("ContentID")) {
                        content_id = jObject.getString(curKey);
                    }else if(curKey.equals("Currency")) {
                        currency = jObject.getString(curKey);
                    }else if(curKey.equals("purchaseAmount")) {
                        dollarValue = jObject.getDouble(curKey);
                    }
                }
                logEVENT_NAME_PURCHASEDEvent(numValue,content_type,content_id,currency,dollarValue);
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if( eventName.equals("EVENT_NAME_COMPLETED_TUTORIAL") )
        {
            logEVENT_NAME_COMPLETED_TUTORIAL();
        }
    }

    private static void logEVENT_NAME_COMPLETED_TUTORIAL(){
        // Logs the tutorial event with fixed parameters: content "taskFinished", id "1" and
        // success 1.
        AppEventsLogger logger = AppEventsLogger.newLogger(GameActivity.getActivity());
        Bundle params = new Bundle();
        params.putString("fb_content", "taskFinished");
        params.putString("fb_content_id", "1");
        params.putInt("fb_success",1);
        logger.logEvent("fb_mobile_tutorial_completion", params);
    }

    private static void logEVENT_NAME_PURCHASEDEvent(int numVal,String content_type,String content_id,String currency,double  dollarVal){
        AppEventsLogger logger = AppEventsLogger.newLogger(GameActivity.getActivity());
        Bundle params = new Bundle();
        params.putInt("fb_num_items",numVal);
        params.putString("fb_content_type",content_type);
        params.putString("fb_content_id",content_id);
        if(currency != null && currency.length() == 3)
        {
            try
            {
                logger.logPurchase(BigDecimal.valueOf(dollarVal),Currency.getInstance(currency),params);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // Runs even when logPurchase threw, so MyboKochava still gets the purchase whenever
            // the currency has three characters.
            MyboKochava.getInstance().sendPurchaseEvent(dollarVal,content_id,currency);//currencyString.length == 3
        }
    }

    private static void logSentFriendRequestEvent(){
        AppEventsLogger logger = AppEventsLogger.newLogger(GameActivity.getActivity());
        logger.logEvent("sentFriendRequest");
    }

    private static void initSDK(){
        // Index 1 makes a successful login chain into the user-info request in callbackResult.
        MFacebookUtil.getInstance().loginFacebook(1);
    }

}
