/*
 * Hosts the game engine's activity, runs the app's startup sequence and carries tapped push
 * notifications into the game script. onCreate calls Main.Start before the superclass, stops a
 * second instance that is not the task root, stores the static activity and context, shows a
 * splash overlay, posts a startup log, starts the SDK managers and asks GameData for launch extras
 * and the messaging token. Static helpers such as exitGame, hideSplash and the pending-push pair
 * read those static fields, so they only work after onCreate has set them. A tapped notification,
 * whether it arrives at launch or through onNewIntent, is saved to the "PushNotification"
 * preferences and also handed to the script on the GL thread.
 */
package com.rallevex.merge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.android.support.Main;
import com.rallevex.JSReflection;
import com.rallevex.MyboUtils;
import com.rallevex.ad.AdsMgr;
import com.rallevex.analysis.MyboKochava;
import com.rallevex.analysis.SingularSDK;
import com.rallevex.google.GoogleLogin;
import com.rallevex.logger.MyboLogger;
import com.rallevex.mergetown.R;
import com.rallevex.net.MergeHttpClient;
import com.rallevex.pay.PayMgr;
import com.rallevex.utils.mFacebook.MFacebookUtil;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class GameActivity extends Cocos2dxActivity {
    /**
     * Set only in onCreate after the task-root check, so getActivity returns null before that, and
     * exitGame or hideSplash would then throw a NullPointerException.
     */
    private static GameActivity _activity;
    /**
     * Null until showSplash runs; hideSplash checks for null before hiding it.
     */
    private static ImageView sSplashBgImageView;
    /**
     * Assigned in onCreate before the task-root check, so an instance that finishes at once as a
     * duplicate still replaces it.
     */
    private static Context sContext;

    /**
     * Removes all four keys that handleNotificationIntent writes, so the next getPendingPushData
     * returns null; apply() writes to disk in the background.
     */
    public static void clearPendingPush() {
        if (sContext == null) {
            Log.e("NotificationCheck", "sContext is null");
            return;
        }
        SharedPreferences prefs = sContext.getSharedPreferences("PushNotification", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("pendingPushId");
        editor.remove("pendingPushTitle");
        editor.remove("pendingPushTime");
        editor.remove("hasPendingPush");
        editor.apply();

        Log.d("NotificationCheck", "已清除待处理推送数据");
    }

    private void debugCrash() {
        Button crashButton = new Button(this);
        crashButton.setText("Test Crash");
        crashButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                throw new RuntimeException("Test Crash"); // Force a crash
            }
        });

        addContentView(crashButton, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * finishAffinity closes every activity in this task, then System.exit(0) ends the process;
     * both run on the UI thread.
     */
    public static void exitGame() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getActivity().finishAffinity();
                System.exit(0);
            }
        });
    }

    public static GameActivity getActivity() {
        return _activity;
    }

    /**
     * Reading does not clear the flag, so each call returns the same push until clearPendingPush
     * runs.
     */
    public static String getPendingPushData() {
        Log.d("NotificationCheck", "Intent 完整信息pushId001: ");

        if (sContext == null) {
            Log.e("NotificationCheck", "sContext is null");
            return null;
        }
        SharedPreferences prefs = sContext.getSharedPreferences("PushNotification", Context.MODE_PRIVATE);

        boolean hasPendingPush = prefs.getBoolean("hasPendingPush", false);

        if (hasPendingPush) {
            String pushId = prefs.getString("pendingPushId", "");
            String title = prefs.getString("pendingPushTitle", "");
            long timestamp = prefs.getLong("pendingPushTime", 0);
            Log.d("NotificationCheck", "Intent 完整信息pushId: " + pushId);

            // 构建JSON返回给游戏
            return "{\"pushId\":" + JSONObject.quote(pushId) + ", \"title\":" + JSONObject.quote(title) + ", \"time\":" + timestamp + "}";
        }

        return null; // 返回空表示没有待处理推送
    }

    // 转义后放入JS单引号字符串
    public static String escapeJs(String value) {
        if (value == null) {
            return "null";
        }
        // Backslashes are doubled first so the backslashes added by the later replacements are not
        // doubled again; for example it's becomes it\'s. A null input gives the bare word null,
        // which inside the caller's quotes becomes the string 'null'.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Acts only when isFromNotification is true and pushId is not null; it runs both for the
     * launch intent and for each intent given to onNewIntent.
     */
    private void handleNotificationIntent(Intent intent) {
        Log.d("NotificationCheck", "onNewIntent 被调用0001");
        if (intent != null) {
            // 检查是否是通知启动
            String title = intent.getStringExtra("title");
            String pushId = intent.getStringExtra("pushId");
            Log.e("Cocos2dx", "Receiver unregister failed: " + pushId);
            Log.d("NotificationCheck", "Intent 完整信息: " + intent.toString());

            Log.d("NotificationCheck", "onNewIntent 被调用0002");
            boolean isFromNotification = intent.getBooleanExtra("isFromNotification", false);
            Log.e("Cocos2dx", "Receiver unregister failed: " + title);
            if (isFromNotification && pushId != null) {
                Log.d("NotificationCheck", "onNewIntent 被调用0003");
                // 获取其他参数
                String key = intent.getStringExtra("key");

                // 保存推送数据到本地(即使没有注册函数也能保存数据)
                SharedPreferences prefs = getSharedPreferences("PushNotification", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("pendingPushId", pushId);
                // A missing title is stored as an empty string, so getPendingPushData never sees
                // null.
                editor.putString("pendingPushTitle", title != null ? title : "");
                // The stored time is when this intent was handled, not when the push was sent.
                editor.putLong("pendingPushTime", System.currentTimeMillis());
                editor.putBoolean("hasPendingPush", true);
                editor.apply();

                // 尝试调用JS函数（如果已注册）
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // The values are escaped here because they are spliced between single
                        // quotes in the script below.
                        String safePushId = escapeJs(pushId);
                        String safeTitle = escapeJs(title);
                        String safeKey = escapeJs(key);
                        // If the script has defined window.onNotificationClick, it gets pushId,
                        // title and key; otherwise only pushId and title are kept on window, and
                        // key is not saved anywhere.
                        Cocos2dxJavascriptJavaBridge.evalString(
                                "if (typeof window.onNotificationClick === 'function') { " +
                                        "window.onNotificationClick('" + safePushId + "', '" + safeTitle + "', '" + safeKey + "'); " +
                                        "} else { " +
                                        "console.log('函数尚未注册，数据已保存到本地'); " +
                                        "window.hasPendingPush = true;" +
                                        "window.pendingPushData = {pushId: '" + safePushId + "', title: '" + safeTitle + "'};" +
                                        "}"
                        );
                    }
                });
            }
        }
    }

    /**
     * The view is only set to GONE; it stays attached to the content view.
     */
    public static void hideSplash() {
        GameActivity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (GameActivity.getSplashBgImageView() != null) {
                    GameActivity.getSplashBgImageView().setVisibility(ImageView.GONE);
                }
            }
        });
    }

    static ImageView getSplashBgImageView() {
        return sSplashBgImageView;
    }

    /**
     * The data field is an array holding one string that is itself JSON, hence the escaped quotes;
     * only newlines in the device id are escaped. The R.bool.isOnline resource picks one of two
     * logging endpoints.
     */
    private void sendOnCreateLog() {
        String str = "{\"customerId\":0,\"uuid\":\"0\",\"uid\":1,\"platform\":\"android\",\"appVersion\":\"" + MyboUtils.getAppVersionName() + "-" + MyboUtils.getAppVersionCode() + "\",\"deviceId\":\"" + MyboUtils.getUUID().replace("\n", "\\n") + "\",\"level\":1,\"gold\":0,\"diamond\":0,\"vitality\":0,\"data\":[\"{\\\"code\\\":1009,\\\"eventName\\\":\\\"sendOnCreateLog\\\",\\\"clientTime\\\":" + System.currentTimeMillis() + "}\"]}";
        MergeHttpClient.doPost(GameActivity.this.getResources().getBoolean(R.bool.isOnline) ? "https://log.game.example/log/logger/record" : "https://log.demo.game.example/log/logger/record", str);
    }

    private void sendOnstartLog() {
        String str = "{\"customerId\":0,\"uuid\":\"0\",\"uid\":1,\"platform\":\"android\",\"appVersion\":\"" + MyboUtils.getAppVersionName() + "-" + MyboUtils.getAppVersionCode() + "\",\"deviceId\":\"" + MyboUtils.getUUID().replace("\n", "\\n") + "\",\"level\":1,\"gold\":0,\"diamond\":0,\"vitality\":0,\"data\":[\"{\\\"code\\\":1009,\\\"eventName\\\":\\\"sendOnstartLog\\\",\\\"clientTime\\\":" + System.currentTimeMillis() + "}\"]}";
        MergeHttpClient.doPost(GameActivity.this.getResources().getBoolean(R.bool.isOnline) ? "https://log.game.example/log/logger/record" : "https://log.demo.game.example/log/logger/record", str);
    }

    /**
     * Uses getActivity, so it must run after _activity is set; the full-screen image is stretched
     * with FIT_XY and stays on top until hideSplash.
     */
    private static void showSplash() {
        sSplashBgImageView = new ImageView(GameActivity.getActivity());
        sSplashBgImageView.setImageResource(R.drawable.splash_config);
        sSplashBgImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        GameActivity.getActivity().addContentView(sSplashBgImageView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
    }

    public void createView() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View root = layoutInflater.inflate(R.layout.is_banner_container, null);
        // The inflated root is added to the inherited mFrameLayout after the views already in it.
        mFrameLayout.addView(root);
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        // The game is told once per press, and the event still goes on to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Log.i("aaaaa", "捕捉到back down");
            JSReflection.sendKeyBackDownEvent();
        }
        return super.dispatchKeyEvent(event);
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The touch is reported first; the result comes only from the normal dispatch.
        DetectTouchUtils.activityOnTouch("org.coco2dx", ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also passed to the shared utility instance, whatever the request code.
        MFacebookUtil.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Runs before super.onCreate, so it comes before the engine's own setup.
        Main.Start(this);
        super.onCreate(bundle);

        // 1.5 秒后将窗口背景设为透明
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }, 1500);

        // Reads the launch extras before the duplicate check, so even an instance that finishes
        // here updates the shared notification JSON.
        GameData.getInstance().checkFcmInfo(getIntent());
        sContext = this;

        // 检测多实例
        if (!isTaskRoot()) {
            // A launch on top of an existing task finishes this instance at once; _activity and
            // the rest of the setup are skipped.
            finish();
            return;
        }

        _activity = this;

        MyboLogger.firebaseCrashlyticsLog("GameActivity", "UUID:" + MyboUtils.getUUID());
        MyboLogger.firebaseCrashlyticsLog("GameActivity", "UUIDStr:" + MyboUtils.getUUIDStr());

        // The splash and the startup log come before the SDK managers start.
        showSplash();
        sendOnCreateLog();

        MyboKochava.getInstance().init(this.getApplicationContext());
        MyboLogger.firebaseCrashlyticsLog("GameActivity", "Applovin Init");
        AdsMgr.getInstance().init(this);
        MyboLogger.firebaseCrashlyticsLog("GameActivity", "Singular Init");
        SingularSDK.getInstance().init(this);
        MyboLogger.setGameActivity(this);
        PayMgr.init();
        MFacebookUtil.getInstance().setGameActivity(this);
        GoogleLogin.getInstance().setGameActivity(this);
        createView();
        // GameData skips this if a token request is still running.
        GameData.getInstance().getFirebaseMessagingToken(getIntent());
        // Focus goes to the GL surface so key events reach the game view.
        this.getGLSurfaceView().requestFocus();
        // Handles the launch intent after the script bridge setup; a tap that started the app is
        // handled here rather than in onNewIntent.
        handleNotificationIntent(getIntent());
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Request an 8-bit stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    @Override
    protected void onDestroy() {
        // An IllegalArgumentException from the superclass teardown is logged instead of thrown, so
        // destroying the activity does not crash the app.
        try {
            super.onDestroy();
        } catch (IllegalArgumentException e) {
            Log.e("Cocos2dx", "Receiver unregister failed: " + e.getMessage());
        }
        if (isTaskRoot()) {
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls return this intent instead of the launch intent.
        setIntent(intent);

        Bundle extras = intent.getExtras();
        if (extras != null) {
            boolean fromNotification = extras.getBoolean("isFromNotification", false);
            Log.d("IntentCheck", "onNewIntent extras: " + fromNotification);
        }

        // 处理通知点击
        handleNotificationIntent(intent);

        // 通知Singular处理
        SingularSDK.getInstance().onNewIntent(intent);

        Log.d("NotificationCheck", "onNewIntent 被调用");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyboLogger.firebaseCrashlyticsLog("GameActivity", "onPause");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyboLogger.firebaseCrashlyticsLog("GameActivity", "onResume");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including return from the background, so a fresh launch posts both
        // the onCreate and the onStart log.
        sendOnstartLog();
        MyboLogger.firebaseCrashlyticsLog("GameActivity", "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
