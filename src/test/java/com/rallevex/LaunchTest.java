package com.rallevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.rallevex.merge.GameActivity;
import com.rallevex.merge.GameData;
import com.rallevex.mergetown.R;

import org.json.JSONObject;
import org.junit.Test;

public class LaunchTest extends GameTest {
    @Test
    public void launchShowsSplashOverGameSendsStartRecordAndGetsToken() throws Exception {
        GameActivity activity = launch();

        ViewGroup content = activity.findViewById(android.R.id.content);
        View splash = content.getChildAt(content.getChildCount() - 1);
        assertTrue(splash instanceof ImageView);
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, splash.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, splash.getLayoutParams().height);
        FrameLayout game = (FrameLayout) content.getChildAt(0);
        assertSame(activity.getGLSurfaceView(), game.getChildAt(0));
        assertNotNull(game.findViewById(R.id.layout_banner));

        String sent = awaitLog("MergeHttpClient", "send:https://log.demo.game.example/log/logger/record  data:{\"customerId\":0,\"uuid\":\"0\",\"uid\":1,\"platform\":\"android\",\"appVersion\":\"1.0-1\"");
        JSONObject record = new JSONObject(sent.substring(sent.indexOf("data:") + 5));
        assertEquals(MyboUtils.getUUID(), record.getString("deviceId"));
        assertTrue(MyboUtils.getUUID().endsWith("\n"));

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), GameData.getInstance().fcmToken);
    }
}
