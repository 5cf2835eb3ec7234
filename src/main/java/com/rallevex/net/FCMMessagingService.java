/*
 * Receives Firebase Cloud Messaging callbacks for the game. onMessageReceived flattens up to five
 * numbered key/value pairs from a data message into a JSON object. It stores that object's text in
 * the GameData singleton, where each new message replaces the stored text. The token, send and
 * delete callbacks log and defer to the base class. sendNotification builds a system notification
 * that opens GameActivity when tapped.
 */
package com.rallevex.net;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.rallevex.merge.GameActivity;
import com.rallevex.merge.GameData;
import com.rallevex.mergetown.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FCMMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FCMMsgService";

    private void requestNotificationPermission() {}

    @SuppressLint("WrongConstant")
    private void sendNotification(final Context context, String title, String body) {
        Log.d(TAG, "sendNotification: "+title+" "+body);
        final Intent intent = new Intent(this, GameActivity.class);
        // CLEAR_TOP closes any activities above an existing GameActivity in its task, so the tap
        // lands on the game instead of stacking more screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // ONE_SHOT lets this pending intent fire only once, and IMMUTABLE keeps the receiving side
        // from altering the wrapped intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_IMMUTABLE);

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,"-1")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(notificationSound)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id and its visible name both come from one string resource. They are
            // read through GameActivity's static accessor, so that activity instance must be
            // available when this runs on Android 8 or later.
            String channelId = GameActivity.getActivity().getResources().getString(R.string.default_notification_channel_id);
            NotificationChannel channel = new NotificationChannel(channelId,
                    channelId,
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The notification id is always 0, so a new call replaces a notification still shown from
        // an earlier call.
        notificationManager.notify(0, notificationBuilder.build());
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);

        sendRegistrationToServer(token);
    }
    @Override
    public void onDeletedMessages(){
        Log.d(TAG, "onDeletedMessages: ");
        super.onDeletedMessages();
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        Log.d(TAG, "msg:"+remoteMessage.getData()+"|"+remoteMessage.getRawData());

        super.onMessageReceived(remoteMessage);
        // The object starts empty, so a message without a data payload still stores "{}" below.
        JSONObject fcmJson = new JSONObject();
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            // Reads the pairs key0/value0 through key4/value4. The value of keyN becomes the JSON
            // name and the value of valueN its value. Example: data {key0=coin, value0=100,
            // key7=x} yields {"coin":"100"}, because key7 is past the loop bound. Missing indices
            // are skipped, and a later pair with the same name overwrites an earlier one.
            for (int i = 0; i < 5; i++) {
                String keyName = "key"+i;
                if (remoteMessage.getData().containsKey(keyName)) {
                    try {
                        fcmJson.put(remoteMessage.getData().get(keyName), remoteMessage.getData().get("value"+i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        Log.i(TAG, "setFcmJson:" + fcmJson.toString());
        // Overwrites any JSON text that an earlier message stored.
        GameData.getInstance().setFcmJson(fcmJson.toString());
    }
    @Override
    public void onMessageSent(String s) {
        Log.d(TAG, "onMessageSent: s: "+s);

        super.onMessageSent(s);
    }


    @Override
    public void onSendError(String s, Exception e) {
        super.onSendError(s, e);
        Log.d(TAG, "onSendError: s: "+ s);
    }


    private void sendRegistrationToServer(String token) {
        Log.d(TAG, "sendRegistrationToServer: token: "+token);
    }

}
