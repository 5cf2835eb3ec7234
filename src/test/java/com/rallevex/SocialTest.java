/*
 * Robolectric tests of sign-in and sharing while GameActivity is launched: Google login through
 * Credential Manager, Facebook login and Graph requests, friend lists, share choosers and
 * app-event logging. A LocalServer answers the Graph paths and records each request line. Its URL
 * is set as GraphRequest.BASE_URL_PROPERTY before each launch and cleared after. Each result is
 * read as the JSReflection script the game receives, through awaitScript and scripts.
 */
package com.rallevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.GetCredentialResponse;

import com.facebook.GraphRequest;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.rallevex.google.GoogleLogin;
import com.rallevex.utils.mFacebook.MFacebookUtil;
import com.rallevex.utils.mFacebook.MyboFacebook;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

public class SocialTest extends GameTest {
    /**
     * Graph server for each test. Its requests list keeps every request line in order of arrival,
     * and the tests index into it.
     */
    private LocalServer graph;

    @Before
    public void startGraph() throws Exception {
        // /me gives id 42, name Ann and a picture URL. /me/friends gives one friend, Bo.
        graph = new LocalServer()
                .answer("/me", 200, "{\"id\":\"42\",\"name\":\"Ann\",\"picture\":{\"data\":{\"url\":\"http://pic/42.png\"}}}")
                .answer("/me/friends", 200, "{\"data\":[{\"id\":\"7\",\"name\":\"Bo\"}]}");
        // Set before launch so that the Graph requests the tests check go to this server.
        // stopGraph clears it so that later tests are unaffected.
        System.setProperty(GraphRequest.BASE_URL_PROPERTY, graph.url());
        launch();
    }

    @After
    public void stopGraph() {
        System.clearProperty(GraphRequest.BASE_URL_PROPERTY);
        graph.close();
    }

    @Test
    public void googleLoginAnswersForTheDeviceAccount() throws Exception {
        // The device's com.google account gives status 1, a numeric id, the display name "ann"
        // taken from before the @, and an empty picture.
        shadowOf(AccountManager.get(activity)).addAccount(new Account("ann@example.com", "com.google"));
        GoogleLogin.login();
        String script = awaitScript("googleLoginCB");
        assertTrue(script, script.matches("JSReflection\\.googleLoginCB\\(1,\\d+,\"ann\",\"ann@example.com\",\"\"\\);"));
    }

    @Test
    public void googleLoginFailsWithNoAccountOrWhenCancelled() throws Exception {
        // With no account, the game gets status 2 and the error message.
        GoogleLogin.login();
        assertEquals("JSReflection.googleLoginCB(2,\"No credentials available\");", awaitScript("googleLoginCB"));

        shadowOf(AccountManager.get(activity)).addAccount(new Account("ann@example.com", "com.google"));
        GoogleLogin.login();
        // Pressing back before the account is picked on the main looper cancels the request, so
        // only the error reaches the game.
        GoogleLogin.getInstance().onBackPressed();
        assertEquals("JSReflection.googleLoginCB(2,\"Request cancelled\");", awaitScript("googleLoginCB(2,\"Request"));
        assertTrue(scripts("googleLoginCB(1").isEmpty());
    }

    /**
     * Wraps an ID token, under the key id_token, as a Google ID token credential.
     */
    private static Credential googleCredential(String idToken) {
        Bundle data = new Bundle();
        data.putString("id_token", idToken);
        return new Credential(CredentialManager.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data);
    }

    @Test
    public void tokenThatIsNotThreePartsOrHasNoSubGivesNullId() throws Exception {
        // Token "a.b" has only two parts, and the next token's payload has no sub. Each still
        // answers status 1 with id null, which makes two such scripts.
        GoogleLogin.handleSignIn(new GetCredentialResponse(googleCredential("a.b")));
        String noSub = android.util.Base64.encodeToString("{\"email\":\"x\"}".getBytes(), android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP);
        GoogleLogin.handleSignIn(new GetCredentialResponse(googleCredential("h." + noSub + ".s")));
        assertEquals(2, scripts("googleLoginCB(1,null,").size());
    }

    /**
     * Pops the next activity started for a result and checks that it is the Facebook login
     * activity.
     */
    private Intent startedLogin() {
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LoginManager.LOGIN_ACTIVITY, login.getComponent().getClassName());
        return login;
    }

    /**
     * Starts a Facebook login and returns RESULT_OK with the given access token and user id 42.
     */
    private void loginOk(String token) {
        MFacebookUtil.getInstance().loginFacebook(1);
        shadowOf(activity).receiveResult(startedLogin(), Activity.RESULT_OK, new Intent().putExtra("access_token", token).putExtra("user_id", "42"));
    }

    @Test
    public void facebookLoginGivesTokenThenUserInfo() throws Exception {
        loginOk("tok-1");
        assertEquals("JSReflection.facebookLoginSuccess(42,\"Ann\",\"http://pic/42.png\");", awaitScript("facebookLogin"));
        // The /me request carries a fields query and ends with the access token.
        assertTrue(graph.requests.get(0).startsWith("GET /me?fields="));
        assertTrue(graph.requests.get(0).endsWith("&access_token=tok-1"));
        assertEquals("tok-1", MFacebookUtil.getFacebookToken());
        // Logout succeeds and clears both the connection and the stored token.
        assertTrue(MFacebookUtil.getInstance().logout());
        assertFalse(MFacebookUtil.isFacebookConnected());
        assertNull(MFacebookUtil.getFacebookToken());
    }

    @Test
    public void cancelReportsMinus1OrRetriesWhenATokenIsConnected() throws Exception {
        MFacebookUtil.getInstance().loginFacebook(1);
        shadowOf(activity).receiveResult(startedLogin(), Activity.RESULT_CANCELED, null);
        // A cancel with no token connected gives code -1 and 'Login Cancel'.
        assertEquals("JSReflection.facebookLoginFail(-1,'Login Cancel');", awaitScript("facebookLoginFail"));

        loginOk("tok-1");
        awaitScript("facebookLoginSuccess");
        // A cancel while tok-1 is connected instead starts a new login and drops the connection.
        // The failure count stays at the one from before.
        MFacebookUtil.getInstance().loginFacebook(1);
        shadowOf(activity).receiveResult(startedLogin(), Activity.RESULT_CANCELED, null);
        startedLogin();
        assertFalse(MFacebookUtil.isFacebookConnected());
        assertEquals(1, scripts("facebookLoginFail").size());
    }

    @Test
    public void friendsReachTheGame() throws Exception {
        loginOk("tok-1");
        awaitScript("facebookLoginSuccess");
        // getFriends answers at once with a status text. The friend array comes later as
        // callbackResult(9, 1, ...).
        assertEquals("GetFriends Request Send", MFacebookUtil.getFriends(9));
        assertEquals("JSReflection.callbackResult(9,1,'[{\"id\":\"7\",\"name\":\"Bo\"}]');", awaitScript("callbackResult(9,"));

        // /me now answers an ids lookup as an object keyed by id, and the game gets its values as
        // an array. Index 2 is the third request, after login's /me and the friends call, and it
        // carries ids 1,2 URL-encoded.
        graph.answer("/me", 200, "{\"1\":{\"name\":\"A\"},\"2\":{\"name\":\"B\"}}");
        MFacebookUtil.getFBFriendInfoByIds("1,2", 10);
        String friends = awaitScript("callbackResult(10,");
        assertTrue(friends, friends.startsWith("JSReflection.callbackResult(10,1,'[{\"name\":\""));
        assertTrue(friends.contains("},{"));
        assertTrue(graph.requests.get(2).contains("ids=1%2C2"));
    }

    @Test
    public void graphErrorsReachTheGameAsFailuresAndOtherNon200SendNothing() throws Exception {
        // A 400 with an error message turns into failure scripts: code 0 and the message for
        // login, and status 0 with '{}' for friends.
        graph.answer("/me", 400, "{\"error\":{\"message\":\"Invalid token\"}}").answer("/me/friends", 400, "{\"error\":{\"message\":\"Invalid token\"}}");
        loginOk("tok-1");
        assertEquals("JSReflection.facebookLoginFail(0,'Invalid token');", awaitScript("facebookLogin"));
        MFacebookUtil.getFriends(9);
        assertEquals("JSReflection.callbackResult(9,0,'{}');", awaitScript("callbackResult(9,"));

        // A 500 sends nothing. After the third request arrives and 200 ms more, only the earlier
        // login failure is there.
        graph.answer("/me", 500, "{}");
        MFacebookUtil.fetchUserInfo(2);
        while (graph.requests.size() < 3) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        assertEquals(1, scripts("facebookLogin").size());
    }

    @Test
    public void shareSheetOffersTheLinkAndReportsTheFacebookShare() throws Exception {
        // The arguments are the link, an empty text, a title, a message and callback 12. The
        // chooser starts with request code 30002 and wraps an ACTION_SEND whose text is the link.
        MFacebookUtil.getInstance().shareSheetFB("https://game.example/invite", "", "Title", "Come play", 12, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(30002, chooser.requestCode);
        assertEquals(Intent.ACTION_PICK_ACTIVITY, chooser.intent.getAction());
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://game.example/invite", send.getStringExtra(Intent.EXTRA_TEXT));

        // Choosing Facebook's component starts the share with request code 30003. Its OK result
        // reports 'invite success' to callback 12.
        Intent facebook = new Intent(send).setComponent(new ComponentName("com.facebook.katana", "com.facebook.composer.Share"));
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, facebook);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(30003, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals("JSReflection.callbackResult(12,1,'invite success');", awaitScript("callbackResult(12,"));
    }

    @Test
    public void chosenAppOtherThanFacebookIsStartedAs30004() {
        MFacebookUtil.getInstance().shareSheetFB("https://game.example/invite", "", "Title", "Come play", 12, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // Any other chosen app is started with request code 30004.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent(Intent.ACTION_SEND).setPackage("com.example.mail"));
        assertEquals(30004, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void photoIsCopiedToTheExternalCacheAndSharedThroughTheFileProvider() throws Exception {
        // SDK_INT is N only during the call. The 3-byte file in the files dir is copied to the
        // external cache and offered as a file provider content URI, in a chooser with request
        // code 30005.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N);
        Files.write(new File(activity.getFilesDir(), "shot.png").toPath(), new byte[]{1, 2, 3});
        MFacebookUtil.getInstance().sendFacebookSharePhoto("shot.png", 13);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(30005, chooser.requestCode);
        Uri uri = ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.rallevex.mergetown.fileprovider", uri.getAuthority());
        assertEquals(3, new File(activity.getExternalCacheDir(), "shot.png").length());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        // An OK result from the chooser reports 'share success' to callback 13.
        assertEquals("JSReflection.callbackResult(13,1,'share success');", awaitScript("callbackResult(13,"));

        // A file that does not exist starts nothing.
        MFacebookUtil.getInstance().sendFacebookSharePhoto("missing.png", 14);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void appEventsAreLogged() throws Exception {
        // A purchaseEvent JSON becomes logPurchase with amount, currency and NumItems as
        // fb_num_items. level and registration map to Facebook's standard event names, while
        // Invite and custom keep their own names.
        MFacebookUtil.logEvent("purchaseEvent", "{\"NumItems\":2,\"Currency\":\"USD\",\"purchaseAmount\":4.99,\"ContentID\":\"gem\"}");
        MFacebookUtil.logEvent("level", "3");
        MFacebookUtil.logEvent("registration", "google");
        MFacebookUtil.logEvent("Invite", "5");
        MFacebookUtil.logEvent("custom", "x");
        // sendFBEvent logs purchases the same way. EVENT_NAME_COMPLETED_TUTORIAL maps to
        // fb_mobile_tutorial_completion.
        MyboFacebook.sendFBEvent("purchaseEvent", "{\"Currency\":\"EUR\",\"purchaseAmount\":1.5}");
        MyboFacebook.sendFBEvent("EVENT_NAME_COMPLETED_TUTORIAL", "");
        // Private method reached by reflection. It logs sentFriendRequest.
        Method friendRequest = MyboFacebook.class.getDeclaredMethod("logSentFriendRequestEvent");
        friendRequest.setAccessible(true);
        friendRequest.invoke(null);
        assertTrue(logs(AppEventsLogger.TAG, "logPurchase 4.99 USD").get(0).contains("fb_num_items=2"));
        assertEquals(1, logs(AppEventsLogger.TAG, "logPurchase 1.5 EUR").size());
        // Each mapped name must be logged exactly once.
        for (String event : new String[]{"fb_mobile_level_achieved", "fb_mobile_complete_registration", "Invite", "custom", "fb_mobile_tutorial_completion", "sentFriendRequest"}) {
            assertEquals(event, 1, logs(AppEventsLogger.TAG, "logEvent " + event).size());
        }

        // The private initSDK, invoked by reflection, starts a Facebook login, which startedLogin
        // checks.
        Method initSDK = MyboFacebook.class.getDeclaredMethod("initSDK");
        initSDK.setAccessible(true);
        initSDK.invoke(null);
        startedLogin();
    }

    @Test
    public void purchaseEventRules() {
        // Only one of the three purchases is logged. A non-numeric NumItems drops the event, and
        // so does an unknown currency code such as DOLLAR. An amount of "lots" is logged as 0.0
        // USD.
        MFacebookUtil.logEvent("purchaseEvent", "{\"NumItems\":\"two\",\"Currency\":\"USD\",\"purchaseAmount\":1}");
        MFacebookUtil.logEvent("purchaseEvent", "{\"Currency\":\"USD\",\"purchaseAmount\":\"lots\"}");
        MFacebookUtil.logEvent("purchaseEvent", "{\"Currency\":\"DOLLAR\",\"purchaseAmount\":1}");
        assertEquals(1, logs(AppEventsLogger.TAG, "logPurchase").size());
        assertEquals(1, logs(AppEventsLogger.TAG, "logPurchase 0.0 USD").size());
    }
}
