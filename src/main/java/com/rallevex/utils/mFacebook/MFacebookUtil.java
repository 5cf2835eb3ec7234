/*
 * Wraps the Facebook SDK for a Cocos2d-x game: login with a follow-up user-info request, friend
 * Graph requests, share choosers for text and photos, and app-event logging. setGameActivity must
 * be called first, and the host activity must forward its results to onActivityResult so that the
 * shared CallbackManager can deliver login outcomes and the share request codes get handled. Each
 * asynchronous operation stores the caller's index in a static field, and its result comes back
 * through callbackResult, usually queued onto the GL thread. callbackResult sends indexes 1 and 2
 * into the login chain and every other index back to the game through JSReflection.
 */
package com.rallevex.utils.mFacebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.rallevex.JSReflection;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Currency;
import java.util.Iterator;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazy singleton: the instance owns only the CallbackManager and the permission list, while the
 * activity, the share text and the request indexes are static state shared by all callers.
 */
public class MFacebookUtil {
    /**
     * Null until setGameActivity runs; loginFacebook checks it, but the share, photo and
     * event-logging paths use it directly, so it must be set before them.
     */
    private static Activity gameActivity=null;
    private static MFacebookUtil mFacebookUtil;

    /**
     * Created once in getInstance and fed by onActivityResult; without that forwarding the login
     * callbacks below never run.
     */
    private  CallbackManager callbackManager;//来自facebook回调的管理器
    private  List<String> permissions;

    /**
     * Written by shareSheetFB and read later by shareResultFB on the UI thread, so each share
     * overwrites the previous share's text.
     */
    private static String sharePictureUrl = "";
    private static String shareLinkUrl = "";
    private static String shareContentTitle = "";
    private static String shareContentDescription = "";

    /**
     * Each index holds the caller's id for the latest request of its kind and is read when the
     * callback runs, so a second request made before the first finishes makes both results report
     * under the newer index.
     */
    private static long loginIndex = 0;
    private static long shareSheetIndex = 0;
    private static long sharePhotoIndex = 0;
    private static long inviteFBIndex = 0;
    private static long friendIDsIndex = 0;
    private static long friendsIndex = 0;
    private static long userInfoIndex = 0;

    private static String TAG = "merge MFacebookUtil";



    public static MFacebookUtil getInstance() {
        if (mFacebookUtil == null) {
            mFacebookUtil = new MFacebookUtil();
            // The manager is created with the instance, so every later call to getInstance shares
            // the same one.
            mFacebookUtil.callbackManager = CallbackManager.Factory.create();

        }
        return mFacebookUtil;
    }
    //设置游戏的Activity
    public void setGameActivity(Activity activity) {
        // Failing here keeps a null activity from reaching the share and photo methods, which use
        // it without a check.
        if (activity == null) {
            throw new NullPointerException("main activity is null");
        }

        gameActivity = activity;
    }

    //登录方法
    public boolean loginFacebook(long index) {
        loginIndex = index;
        Log.d(TAG,"loginFacebook");
        // The callback is registered on the shared LoginManager at every call, and its result
        // arrives only when onActivityResult forwards the activity result to callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d(TAG,"loginFacebook onSuccess");
                // Success is queued onto the GL thread with result 1 and the current token; for
                // index 1, callbackResult then chains into fetchUserInfo(2).
                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        callbackResult(getLoginIndex(), 1, getFacebookToken());
                    }
                });
            }

            @Override
            public void onCancel() {
                Log.d(TAG,"loginFacebook onCancel");
                // If a live token is still present, cancel logs it out and restarts login under
                // the same index; only when no session exists is -1 reported. Example: an old
                // session makes logout return true, so login runs again, and the next cancel with
                // no session sends -1 and "Login Cancel".
                if( MFacebookUtil.getInstance().logout())
                {
                    MFacebookUtil.getInstance().loginFacebook(loginIndex);
                }
                else
                {
                    Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            callbackResult(getLoginIndex(), -1, "Login Cancel");
                        }
                    });
                }

            }

            @Override
            public void onError(FacebookException error) {

                Log.d(TAG,"loginFacebook onError:"+error.getMessage());
                // Same retry rule as onCancel; without a session the error is reported as result 0
                // with its localized message.
                if( MFacebookUtil.getInstance().logout())
                {
                    MFacebookUtil.getInstance().loginFacebook(loginIndex);
                }
                else
                {
                    Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            callbackResult(getLoginIndex(), 0, "Login Error "+error.getLocalizedMessage());
                        }
                    });
                }
            }
        });

        //请求登录（public_profile 权限）
        if(gameActivity!=null){
            // Only public_profile is requested. Without an activity no login screen opens, yet
            // true is still returned and the registered callback stays waiting.
            permissions = Arrays.asList("public_profile");
            LoginManager.getInstance().logInWithReadPermissions(gameActivity, permissions);
        }
        return true;
    }

    /**
     * The return value tells whether a live session existed, which the login cancel and error
     * handlers use to choose between retrying and reporting.
     */
    public boolean logout(){
        Log.d(TAG, "logout: LoginManager");
        if(isFacebookConnected()) {
            Log.d(TAG, "logout isFacebookConnected");
            LoginManager.getInstance().logOut();
            return true;
        }
        return false;
    }

    /**
     * Every result goes to callbackManager first so that login results are delivered; the request
     * codes below belong to the share flows.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){

        Log.d(TAG, "onActivityResult: start");
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // 30002 is the answer from the pick-activity chooser in shareResultFB, and data holds the
        // chosen intent. It is started again as 30003 when its string form mentions facebook
        // (ignoring case), otherwise as 30004, which gets no callback.
        if(requestCode == 30002)
        {
            if (data != null) {
                String intentStr = data.toString();
                try{
                    if( intentStr.toLowerCase().contains("facebook"))
                    {
                        startActivityForResultSafely(gameActivity, data, 30003);//启动意图调用facebook
                    }else
                    {
                        startActivityForResultSafely(gameActivity, data, 30004);//启动意图
                    }

                }catch (SecurityException e){
                    // A refused launch is only printed; the share caller gets no result.
                    System.err.println("Launch failed! , "+e.getMessage());
                }

            }
        }
        else if(requestCode == 30003)
        {
            // 30003 reports success to the share-sheet caller whatever resultCode is, and only
            // when its index is positive.
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    if(getShareSheetIndex() > 0)
                    {
                        callbackResult(getShareSheetIndex(), 1, "invite success");
                    }
                }
            });
        }
        else if(requestCode == 30005)
        {
            // 30005 is the photo chooser started by sendFacebookSharePhoto; success is reported
            // whatever resultCode is, and only for a positive index.
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    if(getSharePhotoIndex() > 0)
                    {
                        callbackResult(getSharePhotoIndex(), 1, "share success");
                    }
                }
            });
        }
    }
    /**
     * Runs on the UI thread from shareSheetFB and reads the static share fields, so they must be
     * set before the runnable is posted. The link goes in as the text, the title as the subject
     * and the description as the title.
     */
    private void shareResultFB(final int isSuccess)
    {
        // The chooser hands the chosen intent back as 30002, and onActivityResult starts it.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, shareLinkUrl);
        share.putExtra(Intent.EXTRA_SUBJECT, shareContentTitle);
        share.putExtra(Intent.EXTRA_TITLE, shareContentDescription);
        Intent chooser = new Intent(Intent.ACTION_PICK_ACTIVITY);
        chooser.putExtra(Intent.EXTRA_INTENT, share);
        startActivityForResultSafely(gameActivity, chooser, 30002);
    }

    /**
     * Routing: index 1 is login, and success chains into fetchUserInfo(2). Index 2 is user info,
     * which reaches here only on failure. Every other index goes to the game with its result.
     */
    public static void callbackResult(long index, int result, String content) {
        Log.i(TAG,"callbackResult:"+index+","+result+","+content);
        if(index == 1)//登录
        {
            if(result == 1)
            {
                // Index 2 makes fetchUserInfo's failures come back here as login failures, while
                // its success goes straight to JSReflection.
                fetchUserInfo(2);
            }
            else {
                JSReflection.facebookLoginFail(result, content);
            }
        }
        else if(index == 2)//获取用户信息
        {
            JSReflection.facebookLoginFail(result,content);
        }
        else
        {
            JSReflection.callbackResult(index, result, content);
        }
    }

    public void sendFacebookNotification(String receivers, String title, String message) {
        Log.d(TAG,"sendFacebookNotification");
        if(receivers == null)
        {
            return;
        }
        String[] idList = receivers.split(",");


    }

    /**
     * Copies the image from internal storage to the external cache, then sends it with a chooser
     * that answers as 30005. If the copy fails nothing is launched and the caller gets no
     * callback.
     */
    public void sendFacebookSharePhoto(String nameAndPath, long index) {
        Log.d(TAG,"sendFacebookSharePhoto");
        sharePhotoIndex = index;
        String extraPath = gameActivity.getExternalCacheDir()+"/";
        String inPath = gameActivity.getFilesDir()+"/";
        // Example: "shots/a.png" is read from filesDir/shots/a.png and written to
        // externalCacheDir/shots/a.png; copy does not create folders, so the shots folder must
        // already exist in the cache.
        String fullPath = inPath + nameAndPath;
        String fullPathOut = extraPath + nameAndPath;
        Log.d("Environment","uri:"+fullPathOut);
        Uri photoUri = null;
        int copyResult = copy(fullPath,fullPathOut);
        if(copyResult ==0 )
        {
            Log.d("share","成功");
            photoUri = Uri.fromFile(new File(fullPathOut));
            Log.d("share","uri:"+photoUri);
        }
        else
        {
            Log.d("share","失败");
        }
        if(photoUri!= null)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                Log.d(TAG,"sendFacebookSharePhoto: true");
                File photoFile = new File(fullPathOut);//共享缓存目录中的副本
                Log.d(TAG, "sendFacebookSharePhoto: file 1 "+gameActivity.getPackageName());
                photoUri = FileProvider.getUriForFile(gameActivity, gameActivity.getPackageName()+".fileprovider",photoFile);
            }
            else
            {
                Log.d(TAG,"sendFacebookSharePhoto: false");
            }

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
            // Lets the receiving app read the content URI without holding storage permission.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setType("image/png");
            startActivityForResultSafely(gameActivity, Intent.createChooser(shareIntent,"Share to"),30005);
        }

    }

    //returns the facebook access token, or null if not connected
    public static String getFacebookToken() {
        // Returns null both when there is no token and when it has expired.
        if(isFacebookConnected()) {
            return AccessToken.getCurrentAccessToken().getToken();
        } else{
            return null;
        }
    }

    /**
     * Queries /me for the listed fields. An error or exception is reported as result 0 under
     * userInfoIndex, while success goes directly to JSReflection.facebookLoginSuccess.
     */
    public static void fetchUserInfo(long index) {
        userInfoIndex = index;
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {
                        try {
                            // When getError() is non-null, its message is sent as result 0 under
                            // userInfoIndex, which callbackResult turns into a login failure.
                            if (response.getError() != null) {
                                Log.d(getTag(), "onCompleted: " + response.getError().getErrorMessage());
                                Cocos2dxGLSurfaceView.getInstance().queueEvent(new  Runnable(){
                                    @Override
                                    public void run(){
                                        callbackResult(getUserInfoIndex(), 0, response.getError().getErrorMessage());
                                    }
                                });
                            } else {
                                // Only HTTP 200 reports success; any other code without an SDK
                                // error sends no callback at all.
                                int responseCode = response.getConnection().getResponseCode();

                                if(responseCode==HttpURLConnection.HTTP_OK) {
                                    // Get facebook data from login
                                    Log.d(getTag(), "onCompleted: loinSuccess: " + object.toString());
                                    MFacebookUser user = new MFacebookUser(object);
                                    Log.d(getTag(), "onCompleted: user:" + user.toJsonString());
                                    Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable(){
                                        @Override
                                        public void run() {
                                            // Example: id 42, name Ann and picture URI p become
                                            // 42,"Ann","p", with the id left unquoted.
                                            String userData = String.format("%s,\"%s\",\"%s\"",user.getUserId(),user.getUserName(),user.getProfilePictureUri());
                                            Log.i(TAG,userData);
                                            JSReflection.facebookLoginSuccess(userData);
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            // Also catches failures such as a null object or connection, so each
                            // of these ends as result 0 with the exception's message.
                            Log.d(getTag(), "onCompleted: Exception:" + e.getMessage());

                            Cocos2dxGLSurfaceView.getInstance().queueEvent(new  Runnable(){
                                @Override
                                public void run(){
                                    callbackResult(getUserInfoIndex(), 0, e.getMessage());
                                }
                            });
                        }
                    }
                });

        Bundle parameters = new Bundle();
        parameters.putString(
                "fields",
                "id,name,email,first_name,last_name,picture.height(100).width(100)"
        );
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Passes the ids as a parameter and answers with every top-level value of the response joined
     * into a bracketed, comma-separated list. Example: values A and B become [A,B]; a value that
     * getString cannot read is skipped after its stack trace is printed.
     */
    public static void getFBFriendInfoByIds(String ids, long index) {
        friendIDsIndex = index;
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {
                        JSONObject jobject = response.getJSONObject();
                        if(jobject != null) {
                            Iterator<String> iterator = jobject.keys();
                            String responseStr = "[";
                            while(iterator.hasNext()) {
                                try{
                                    String curStr = jobject.getString(iterator.next());
                                    if(responseStr == "["){
                                        responseStr += curStr;
                                    }else{
                                        responseStr += ("," + curStr);
                                    }
                                } catch(JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            responseStr += "]";
                            // Unlike the other results, this is called directly on the callback's
                            // thread, not queued onto the GL thread.
                            callbackResult(getFriendIDsIndex(), 1, responseStr);
                        }else {
                            // A response with no JSON object is reported as result 0 with "{}".
                            callbackResult(getFriendIDsIndex(), 0, "{}");
                        }
                    }

                });

        Bundle parameters = new Bundle();
        parameters.putString(
                "fields",
                "name,picture.height(100).width(100)"
        );
        parameters.putString(
                "ids",
                ids
        );
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * The returned string only tells whether the request was sent; the friend list arrives later
     * through callbackResult under friendsIndex. Without a session, friendsIndex keeps its old
     * value.
     */
    public static String getFriends(long index) { //callback array json string
        if(!isFacebookConnected()) {
            return "GetFriends No Facebook Connected";
        }
        friendsIndex = index;

        GraphRequest request = GraphRequest.newMyFriendsRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONArrayCallback() {
                    @Override
                    public void onCompleted(
                            JSONArray jsonArray,
                            GraphResponse response) {
                        // The list is read from the "data" array of the raw response object, not
                        // from the jsonArray parameter; a missing array is reported as result 0
                        // with "{}".
                        JSONObject jObject = response.getJSONObject();
                        JSONArray data = null;
                        if(jObject != null) {
                            data = jObject.optJSONArray("data");
                        }
                        final JSONArray data1 = data;
                        if(data1 != null) {
                            Cocos2dxGLSurfaceView.getInstance().queueEvent(new  Runnable(){
                                @Override
                                public void run(){
                                    callbackResult(getFriendsIndex(), 1, data1.toString());
                                }
                            });
                        }else {
                            Cocos2dxGLSurfaceView.getInstance().queueEvent(new  Runnable(){
                                @Override
                                public void run(){
                                    callbackResult(getFriendsIndex(), 0, "{}");
                                }
                            });
                        }
                    }
                });

        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,picture.height(100).width(100)");
        request.setParameters(parameters);
        request.executeAsync();
        return "GetFriends Request Send";
    }

    /**
     * An expired token counts as not connected, so getFacebookToken, logout and getFriends all
     * treat it like no session.
     */
    public static boolean isFacebookConnected() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token != null && !token.isExpired();
    }
    /**
     * The purchase is logged only when currency has exactly three characters; Currency.getInstance
     * throws for an unknown code, which is caught and printed, so the event is lost.
     */
    public static void logEVENT_NAME_PURCHASEDEvent(int numVal,String content_type,String content_id,String currency,double  dollarVal){
        AppEventsLogger logger = AppEventsLogger.newLogger(gameActivity);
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
        }
    }
    public static void startActivityForResultSafely(Activity activity,
                                                    Intent intent, int requestCode){
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        // A null intent is ignored, but a null activity would throw at the next line.
        if (intent == null) return;
        activity.startActivityForResult(intent, requestCode);
    }
    /**
     * Maps game event keys to app events; keys other than the four named ones are logged under
     * their own name with the value stored under "value".
     */
    public static void logEvent(String key, String value) {
        AppEventsLogger logger = AppEventsLogger.newLogger(gameActivity);
        if( key.equals("purchaseEvent")) {
            try {
                // Unknown JSON keys are ignored and missing ones keep their defaults. A bad
                // purchaseAmount leaves 0, but a bad value for any other field drops the whole
                // event. Example: {"NumItems":2,"Currency":"USD","purchaseAmount":4.99} logs 4.99
                // USD with fb_num_items 2 and content type and id "1".
                JSONObject jObject = new JSONObject(value);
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
                        try{
                            dollarValue = jObject.getDouble(curKey);
                        }catch(JSONException e) {

                        }
                    }
                }
                logEVENT_NAME_PURCHASEDEvent(numValue,content_type,content_id,currency,dollarValue);
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if( key.equals("level")){
            Bundle params = new Bundle();
            params.putString("fb_level",value);
            logger.logEvent("fb_mobile_level_achieved", params);
            Log.d(TAG,"facebook level...");
        }
        else if(key.equals("registration")){
            Bundle params = new Bundle();
            params.putString("fb_registration_method",value);
            logger.logEvent("fb_mobile_complete_registration", params);
            Log.d(TAG,"facebook registration...");
        }
        else if( key.equals("Invite"))
        {
            Bundle params = new Bundle();
            params.putString("Number Invite",value);
            logger.logEvent("Invite", params);
            Log.d(TAG,"facebook invite...");
        }
        else {
            Bundle params = new Bundle();
            params.putString("value", value);
            logger.logEvent(key, params);
        }

    }
    //复制图片 内部存储->缓存
    public int copy(String inpath, String outpath) {
        // Returns 0 on success and -1 when the source is missing or any I/O step fails; an
        // existing output file is overwritten, and missing parent folders make it fail.
        File first = new File(inpath);
        if (!first.exists()) {//    判断源文件是否存在
            Log.d("share", "不存在");
            return -1;
        }
            try (FileInputStream fin = new FileInputStream(inpath);
                 FileOutputStream out = new FileOutputStream(outpath)) {
                byte[] buffer = new byte[2048];
                int read;
                // read returns -1 at the end of the file, which ends the loop.
                while ((read = fin.read(buffer)) > 0) {
                    out.write(buffer,0,read);
                }
                return 0;
            }catch (Exception e){
                Log.d("share",e.getMessage().toString());
               return -1;
            }
    }

    public void shareSheetFB(String link, final String imgUrl, String contentTitle, String contentDes, long index, final int isReturn) {
        // The index is answered later by the 30003 branch of onActivityResult, and the share runs
        // on the UI thread because it starts an activity.
        shareSheetIndex = index;
        shareLinkUrl = link;
        sharePictureUrl = imgUrl;
        shareContentTitle = contentTitle;
        shareContentDescription = contentDes;
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shareResultFB(isReturn);
            }
        });
    }

    public void inviteFB( String appLinkUrl, String previewImageUrl, long index ) {

        inviteFBIndex = index;
    }
    static long getLoginIndex()
    {
        return loginIndex;
    }
    static long getShareSheetIndex()
    {
        return shareSheetIndex;
    }
    static long getSharePhotoIndex()
    {
        return sharePhotoIndex;
    }
    static long getFriendIDsIndex() {
        return friendIDsIndex;
    }
    static long getFriendsIndex() {
        return friendsIndex;
    }
    static String getTag(){
        return TAG;
    }
    static long getUserInfoIndex()
    {
        return userInfoIndex;
    }
}
