package com.rallevex;

import com.rallevex.merge.GameActivity;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * The Java-to-game bridge. Each method evaluates one call of the game's JSReflection function of
 * the same name on the GL thread. Arguments that callers already format as JS go in as they are;
 * plain text is quoted.
 */
public class JSReflection {
    public static final int StateSuceess = 1;
    public static final int StateFail = 0;

    private static void callJS(final String function, final String args) {
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("JSReflection." + function + "(" + args + ");");
            }
        });
    }

    private static String quote(String text) {
        return "'" + GameActivity.escapeJs(text) + "'";
    }

    public static void sendKeyBackDownEvent() {
        callJS("sendKeyBackDownEvent", "");
    }

    public static void payProductCallback(int state, String data) {
        callJS("payProductCallback", state + "," + data);
    }

    public static void getShopDetailList(int state, String detailList) {
        callJS("getShopDetailList", state + "," + detailList);
    }

    public static void finishOrderSuccess(String orderId) {
        callJS("finishOrderSuccess", quote(orderId));
    }

    public static void finishOrderFail(String orderId) {
        callJS("finishOrderFail", quote(orderId));
    }

    public static void googleLoginCB(int code, String data) {
        callJS("googleLoginCB", code + "," + data);
    }

    public static void facebookLoginSuccess(String userData) {
        callJS("facebookLoginSuccess", userData);
    }

    public static void facebookLoginFail(int code, String message) {
        callJS("facebookLoginFail", code + "," + quote(message));
    }

    public static void firebaseLog(String eventName, String data) {
        callJS("firebaseLog", quote(eventName) + "," + quote(data));
    }

    /**
     * Answers the game's request with that index: its result code and content.
     */
    public static void callbackResult(long index, int result, String content) {
        callJS("callbackResult", index + "," + result + "," + quote(content));
    }
}
