/*
 * Shows a local notification when a broadcast arrives and the app's process is not reported as
 * foreground, and also offers helpers to check whether notifications are allowed and to send the
 * user to the system settings. onReceive calls isTopActivity, then shownotification reads the
 * string extras, creates channel "general_01" on Android 8+, and posts a notification whose tap
 * opens GameActivity. areNotificationsEnabled reads that same channel id. showAlertView moves to
 * the main thread and shows a dialog whose confirm button calls openNotificationSettings. That
 * method goes through startActivitySafely and falls back to the app details page if starting
 * fails.
 */
package com.rallevex.mergetown;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.applovin.sdk.AppLovinSdkUtils;
import com.rallevex.merge.GameActivity;
import com.safedk.android.utils.Logger;

import java.util.List;

public class NotificationReceiver extends BroadcastReceiver {

    private static final String TAG = "NotificationReceiver";

    /**
     * Forwards unchanged to createAndShowDialog; it must run on the UI thread, which showAlertView
     * arranges.
     */
    static void showDialog(final Context context, String title, String content, final String txtConfirm, final String txtCancel) {
        createAndShowDialog(context, title, content, txtConfirm, txtCancel);
    }

    /**
     * Any exception or a missing NotificationManager yields false. On Android 13+ only the
     * app-level switch is read. On 8 to 12 both the app switch and the "general_01" channel must
     * be on. Below 8 it returns true without asking the system.
     */
    public static boolean areNotificationsEnabled(Context context) {
        try {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager == null) {
                Log.e(TAG, "NotificationManager is null");
                return false;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Android 13+ 使用新的API
                boolean enabled = notificationManager.areNotificationsEnabled();
                Log.i(TAG, "Android 13+ notifications enabled001: " + enabled);
                return enabled;

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Android 8.0-12, 检查应用开关和通知渠道
                Log.i(TAG, "Android 13+ notifications enabled002: " + checkNotificationChannelEnabled(notificationManager));
                // The channel is looked up twice, once for the log and once here; the && skips the
                // second lookup when the app switch is off.
                return notificationManager.areNotificationsEnabled() && checkNotificationChannelEnabled(notificationManager);

            } else {
                // Android 8.0以下版本，默认支持通知
                Log.i(TAG, "Pre-Android 8.0, assuming notifications enabled");
                return true;
            }

        } catch (Exception e) {
            Log.e(TAG, "Error checking notification permission: " + e.getMessage());
            return false;
        }

    }

    /**
     * Returns false only when "general_01" exists with IMPORTANCE_NONE, meaning the user switched
     * the channel off. A channel that shownotification has not yet created, or any exception,
     * counts as enabled.
     */
    private static boolean checkNotificationChannelEnabled(NotificationManager notificationManager) {
        try {
            String channelId = "general_01";
            NotificationChannel channel = null;
            // The version guards let this compile for any API level; its one caller already runs
            // only on Android 8+.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                channel = notificationManager.getNotificationChannel(channelId);
            }
            if (channel == null) {
                Log.w(TAG, "Notification channel not found, may need to create it");
                // 如果渠道不存在，可能需要创建默认渠道
                return true;
            }

            int importance = NotificationManager.IMPORTANCE_NONE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                importance = channel.getImportance();
            }
            boolean isEnabled = (importance != NotificationManager.IMPORTANCE_NONE);

            Log.i(TAG, "Channel importance: " + importance + ", enabled: " + isEnabled);
            return isEnabled;

        } catch (Exception e) {
            Log.e(TAG, "Error checking notification channel: " + e.getMessage());
            return true; // 出错时默认允许
        }
    }


    /**
     * Builds the dialog with a centred, bold, white 30sp title. Padding is 20dp left and right and
     * 6dp top and bottom, converted to pixels by dpToPx. setCancelable(false) means the back key
     * and outside taps do nothing, so only the two buttons close it. Any exception, including one
     * from show(), is caught and logged, so callers never see a failure.
     */
    private static void createAndShowDialog(final Context context,
                                            String title,
                                            String content,
                                            final String txtConfirm,
                                            final String txtCancel) {

        try{
            // 创建自定义标题
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setGravity(Gravity.CENTER); // 居中
            titleView.setTextSize(30); // 字号
            titleView.setTypeface(null, Typeface.BOLD); // 加粗
            titleView.setTextColor(Color.WHITE); // 白色字体
            titleView.setPadding(AppLovinSdkUtils.dpToPx(context, 20), AppLovinSdkUtils.dpToPx(context, 6), AppLovinSdkUtils.dpToPx(context, 20), AppLovinSdkUtils.dpToPx(context, 6)); // 内边距

            final Dialog dialog = new AlertDialog.Builder(context)
                    .setCustomTitle(titleView) // 使用自定义 titleView
                    .setMessage(content)
                    .setPositiveButton(txtConfirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The dialog is dismissed first so it does not stay over the screen
                            // the user returns to from settings.
                            openNotificationSettings(context);
                        }
                    })
                    .setNegativeButton(txtCancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(false)
                    .create();

            // A finishing or destroyed Activity has no usable window, so the dialog is silently
            // not shown in that case.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    dialog.show();
                }
            } else {
                dialog.show();
            }

        }catch (Exception e){
            Log.e(TAG, "显示对话框异常: " + e.getMessage());
        }


    }

    /**
     * Only the first entry of getRunningAppProcesses is inspected. It must have this package's
     * name as its process name and IMPORTANCE_FOREGROUND; a null or empty list, or any other first
     * entry, gives false.
     */
    protected static boolean isTopActivity(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList =
                activityManager.getRunningAppProcesses();
        if (runningAppProcessInfoList != null && runningAppProcessInfoList.size() > 0) {
            ActivityManager.RunningAppProcessInfo appProcess = runningAppProcessInfoList.get(0);
            if (context.getPackageName().equals(appProcess.processName)) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * On 8+ this opens the per-app notification page, keyed by EXTRA_APP_PACKAGE; below 8 it opens
     * the app details page via a "package:" URI. If starting throws, for example because no
     * activity handles the action, it retries with the app details page; a second failure is only
     * logged.
     */
    public static void openNotificationSettings(Context context) {
        Log.i(TAG, "openNotificationSettings:");
        try {
            Intent intent = new Intent();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Android 8.0+ 直接跳转到通知设置页面
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            } else {
                // Android 8.0以下跳转到应用详情页
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
            }

            // NEW_TASK is required because the context may not be an Activity, such as the
            // application context or a receiver's context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivitySafely(context, intent);

        } catch (Exception e) {
            Log.e(TAG, "Error opening notification settings: " + e.getMessage());

            // 备用方案：打开应用详情设置
            try {
                Intent fallbackIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                fallbackIntent.setData(Uri.parse("package:" + context.getPackageName()));
                fallbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivitySafely(context, fallbackIntent);
            } catch (Exception ex) {
                Log.e(TAG, "Error opening app details: " + ex.getMessage());
            }
        }
    }

    // 记录调用日志，intent 为空时不启动
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        // Exceptions from startActivity are not caught here; openNotificationSettings catches them
        // and falls back.
        context.startActivity(intent);
    }

    /**
     * May be called from any thread. With an Activity, runOnUiThread shows the dialog on that
     * Activity, running at once if already on its UI thread. Otherwise the task is posted to the
     * main looper, and the passed context is replaced by whatever GameActivity.getActivity()
     * returns.
     */
    public static void showAlertView(final Context context, final String title, final String content, final String txtConfirm, final String txtCancel) {
        Log.e(TAG, "showAlertView showAlertView permission: ");


        // 检查Context类型
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDialog(context, title, content, txtConfirm, txtCancel);
                }
            });
        } else {
            // 如果不是Activity，使用应用级别的UI线程
            new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showDialog(GameActivity.getActivity(), title, content, txtConfirm, txtCancel);
                }
            });
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d(TAG, "NotificationReceiver onReceive");


        Log.i(TAG, "=== NotificationReceiver triggered ===");
        // The notification is posted only when isTopActivity returns false.
        if (isTopActivity(context)) {
            Log.d(TAG, "onReceive isTopActivity true");
            return;
        }

        shownotification(context, intent);
    }

    /**
     * Missing extras arrive as null. A null title or content is passed to the builder as-is.
     */
    @SuppressLint("WrongConstant")
    public void shownotification(Context context, Intent intent) {

        //1：创建通知管理器NotificationManager
        String content = intent.getStringExtra("content");
        String title = intent.getStringExtra("title");
        String pushId = intent.getStringExtra("pushId");
        String requestCodeStr = intent.getStringExtra("requestCode");


        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder builder = null;

        //2：初始化builder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Calling createNotificationChannel on every notification does not reset an existing
            // channel: the system keeps the importance and settings the user chose.
            String channelId = "general_01";
            String channelName = "Beauty Empire";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.setDescription("Beauty Empire");
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(true);
            // Values are milliseconds, starting with a delay: wait 100, vibrate 200, pause 300,
            // vibrate 400, and so on.
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
        }

        //3：获取应用资源地址Resorces
        Resources res = context.getResources();

        //4：构建点击通知跳转的Intent，跳转的Activity为 GameActivity
        Intent clickIntent = new Intent(context, GameActivity.class);
        // The click intent carries title, pushId and the isFromNotification flag, but not content.
        clickIntent.putExtra("title", title);
        clickIntent.putExtra("pushId", pushId);
        clickIntent.putExtra("isFromNotification", true);

        // "17" gives 17; a null, empty or non-numeric string such as "abc" gives 0. PendingIntents
        // with the same request code and target share one slot, and FLAG_UPDATE_CURRENT overwrites
        // its extras with the newest ones.
        int requestCode = 0;
        if (requestCodeStr != null && !requestCodeStr.isEmpty()) {
            try {
                requestCode = Integer.parseInt(requestCodeStr); // 从 Intent 获取动态值
            } catch (NumberFormatException e) {
                Log.e("TAG", "requestCode 格式错误: " + requestCodeStr);
                requestCode = 0; // 默认值
            }
        }


        // Every notification uses id 0, so a new one replaces the one still showing instead of
        // stacking. setAutoCancel removes it when tapped, and FLAG_IMMUTABLE stops other apps from
        // altering clickIntent.
        manager.notify(0, builder
                //设置通知文字
                .setContentText(content)
                //设置通知icon
                .setSmallIcon(R.drawable.notifi_icon)
                .setColor(Color.argb(255, 182, 45, 200))     // 设置小图标颜色
                .setLargeIcon(BitmapFactory.decodeResource(res, R.mipmap.ic_launcher))
                //设置通知自动消失
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentIntent(PendingIntent.getActivity(context, requestCode, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build());
    }

}
