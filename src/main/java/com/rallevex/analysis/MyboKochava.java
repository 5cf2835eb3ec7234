/*
 * A lazily created shared instance that tracks only whether init has run. init sets the flag once
 * and logs an error on any repeat call. setIdentityLink logs an error when init has not run and
 * otherwise does nothing. sendCustomWithNameString forwards a non-null name to sendEvent, whose
 * body is empty, so no method here sends anything.
 */
package com.rallevex.analysis;

import android.content.Context;
import android.util.Log;

public class MyboKochava {

    private static String TAG = "MyboKochava";
    private boolean _inited = false;

    private static MyboKochava _instance = null;

    public static MyboKochava getInstance() {
        if (_instance == null) {
            _instance = new MyboKochava();
        }
        return _instance;
    }

    /**
     * The constructor is public, so instances other than the shared one can be created, each with
     * its own init flag.
     */
    public MyboKochava() {}

    public void init(Context context) {
        if (_inited) {
            Log.e(TAG, "重复初始化kochava");
            return;
        }
        _inited = true;
    }

    public void sendEvent(String strEventName, String strPostback) {
    }

    public void sendCustomWithNameString(String strEventName) {
        if (strEventName != null) {
            sendEvent(strEventName, "");
        }
    }

    public void sendPurchaseEvent(double value, String strSKU, String currencyISOCode) {

    }
    
    public void setIdentityLink(String paramJson) {
        if (!_inited) {
            Log.e(TAG, "未初始化kochava");
            return;
        }
    }
}
