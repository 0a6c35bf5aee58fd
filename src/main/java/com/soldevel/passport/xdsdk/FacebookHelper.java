/*
 * Wraps the Facebook SDK for the passport layer: login and guest binding, app-event reporting,
 * link and photo sharing, plus an Instagram image share through an intent. A single instance from
 * model() holds one CallbackManager shared by the login and share dialogs, and the host Activity
 * must pass its results to onActivityResult for those callbacks to fire. Login waits for the
 * Profile if it is not loaded yet, fetches token_for_business first on the wegames platform,
 * stores profile fields in SP and then either signs in or binds the guest, depending on the static
 * islogin flag that me() clears. One-time events go through EventHelper, so each such name is
 * logged at most once until the tracked list is cleared.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;
import com.soldevel.passport.xdsdk.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.util.Arrays;
import java.util.Currency;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookHelper {

    public static  long lastTime = 0;
    /**
     * True makes login sign in through CometPassport; me() sets it to false so the next login
     * binds the current guest account to Facebook instead.
     */
    public static boolean islogin = true;
    private static URL m_link;
    private static String m_picture;
    private static String m_message;
    /**
     * Instance handed out by model(), created on its first call.
     */
    private static FacebookHelper m_obj = null;

    private final static String TAG = "SDK FacebookHelper";

    /**
     * Shared by the login callback and both share dialogs; created on demand when onCreate was not
     * called first.
     */
    private CallbackManager callbackManager;
    private ProfileTracker profileTracker;
    private SDKTxwyPassport.feedDelegete mFeedDelegate;
    /**
     * Set by me() and notified after the guest binding in login, then cleared there.
     */
    private FacebookInviteListener mInviteListener;

    public static FacebookHelper model() {
        if (null != m_obj) {
            return m_obj;
        } else {
            m_obj = new FacebookHelper();
            return m_obj;
        }
    }

    public void doLogin(final Activity ctx) {
        LogUtil.d("sdk", "facebook doLogin");
        // An existing manager is reused so results forwarded through onActivityResult reach the
        // callbacks registered on it.
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        // Registering the callback after launching login still works because the result only
        // arrives later through onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(ctx, Arrays.asList("public_profile"));
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                LogUtil.d("sdk", "facebook login onSuccess");
                final Profile user = Profile.getCurrentProfile();
                // getCurrentProfile can still be null right after login while the SDK loads it;
                // the tracker waits for the first profile change instead.
                if (user == null) {
                    //当前 Profile 尚未加载，等待 Profile 变化后再登录
                    profileTracker = new ProfileTracker() {
                        @Override
                        protected void onCurrentProfileChanged(
                                Profile oldProfile, Profile currentProfile) {
                            // On the wegames platform the business token is fetched before login
                            // runs; elsewhere login proceeds directly.
                            if(ThirdParty.isPlatform(ctx, "wegames")){
                                getTokenForBusniess(ctx, loginResult.getAccessToken(), currentProfile);
                            }else {
                                login(ctx, currentProfile);
                            }
                            // Tracking stops after the first change, so later profile updates do
                            // not trigger another login.
                            profileTracker.stopTracking();
                        }
                    };
                    profileTracker.startTracking();
                } else {
                    if(ThirdParty.isPlatform(ctx, "wegames")){
                        getTokenForBusniess(ctx, loginResult.getAccessToken(), user);
                    }else {
                        login(ctx, user);
                    }
                }
            }

            @Override
            public void onCancel() {
                LogUtil.d("sdk", "Fabcebook login onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                LogUtil.d("sdk", "Fabcebook: " + error.toString());
                // A failed attempt drops any current token, so the next doLogin starts without a
                // leftover session.
                if (AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
                }
            }
        });
    }

    private void getTokenForBusniess(final Activity ctx, AccessToken token, final Profile profile){
        GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // Login continues only when the response carries token_for_business; a null
                // object, a missing field or a JSON error all fall through to the network error
                // toast.
                if(object!=null && object.has("token_for_business")){
                    try {
                        SP.putString(ctx, Constants.FACEBOOK_TOKEN_FOR_BUSINESS, object.getString("token_for_business"));
                        login(ctx, profile);
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                XDHelper.showToastByLocale(ctx, "NETWORK_ERROR");

        }});
        Bundle parameters = new Bundle();
        // The Graph /me request returns only the requested fields, so token_for_business must be
        // listed here to appear in the response.
        parameters.putString("fields", "id,name,link,token_for_business");
        request.setParameters(parameters);
        request.executeAsync();
    }

    public void onCreate(Activity ctx) {
        FacebookSdk.sdkInitialize(ctx);
        // This replaces any existing manager, and callbacks registered on the previous one no
        // longer receive results.
        callbackManager = CallbackManager.Factory.create();
    }

    public void login(final Activity ctx, Profile user) {
        String fbId = user.getId();
        LogUtil.d("sdk ", "facebookid:" + user.getId());
        SP.putString(ctx, Constants.FACEBOOK_ID, fbId);
        // Only the id and name come from the profile; the access token, gender and age are reset
        // to an empty string and zero.
        SP.putString(ctx, Constants.ASSCESS_TOKEN, "");
        LogUtil.d("login fb user", user.toString());
        SP.putString(ctx, Constants.FB_NAME, user.getName());
        SP.putString(ctx, Constants.FB_GENDER, "");
        SP.putInt(ctx, Constants.FB_AGE, 0);
        // Sign-in passes an empty token; the binding branch notifies the invite listener with true
        // and then clears it so it fires once.
        if(islogin){
            CometPassport.model().signWithFb(ctx, fbId, "");
        }else{
            CometPassport.model().guestbindingwithFB(ctx);
            // The id was stored at the start of this method, so this check passes whenever the
            // profile id is non-empty.
            if (mInviteListener != null && SP.getString(ctx, Constants.FACEBOOK_ID, "").length() > 0) {
                mInviteListener.onFinish(true);
            }
            mInviteListener = null;
        }
    }

    public boolean onActivityResult(Activity act, int requestCode, int resultCode, Intent i) {
        if (null != callbackManager) {
            // Returns true when the SDK handled the result, and false when no manager exists yet.
            return callbackManager.onActivityResult(requestCode, resultCode, i);
        } else {
            return false;
        }
    }


    /**
     * 注册
     *
     * @param ctx Context
     */
    public void completedRegistration(Context ctx) {
        LogUtil.d(TAG, "completedRegistration");
        //检测是否统计过
        if (EventHelper.getInstance(ctx).trackedEvent(ctx, "fb_mobile_complete_registration")) {
            LogUtil.d(TAG, "completedRegistration>> 取消统计：" + "fb_mobile_complete_registration");
            return;
        }
        // The logger uses the app id stored in SP under FACKBOOK_APP_ID, or an empty string when
        // none is stored.
        AppEventsLogger
                .newLogger(ctx,
                        SP.getString(ctx, Constants.FACKBOOK_APP_ID, ""),
                        null)
                .logEvent("fb_mobile_complete_registration");
    }

    public void trackAccount(Activity ctx, String svrId, Integer level) {
        LogUtil.d(TAG, "trackAccount: svrId:" + svrId + " level:" + level);
        //创建 一个新的 AppEventsLogger 对象
        AppEventsLogger logger = AppEventsLogger.newLogger(ctx, SP.getString(ctx, Constants.FACKBOOK_APP_ID, ""), null);
        //向 Facebook 发送一个level 达成 事件
        logger.logEvent("fb_mobile_level_achieved", level);
    }

    public void evtCompletedTutorial(Activity ctx) {
        LogUtil.d(TAG, "evtCompletedTutorial");
        // Deduplicated the same way, so the tutorial event is sent only once.
        if (EventHelper.getInstance(ctx).trackedEvent(ctx, "fb_mobile_tutorial_completion")) {
            LogUtil.d(TAG, "evtCompletedTutorial>> 取消统计：" + "fb_mobile_tutorial_completion");
            return;
        }
        AppEventsLogger.newLogger(ctx, SP.getString(ctx, Constants.FACKBOOK_APP_ID, ""), null)
                .logEvent("fb_mobile_tutorial_completion", 0);
    }

    /**
     * 成就达到
     *
     * @param ctx         Activity
     * @param description 统计事件名称
     */
    public void evtUnlockedAchievement(Activity ctx, String description) {
        LogUtil.d(TAG, "evtUnlockedAchievement: " + description);
        //检测是否统计过
        if (EventHelper.getInstance(ctx).trackedEvent(ctx, description)) {
            LogUtil.d(TAG, "evtUnlockedAchievement>> 取消统计：" + description);
            return;
        }
        Bundle b = new Bundle();
        b.putString("fb_description", description);
        AppEventsLogger logger = AppEventsLogger.newLogger(ctx, SP.getString(ctx, Constants.FACKBOOK_APP_ID, ""), null);
        // Two events are sent: the standard achievement event carrying the description, and a
        // custom event named after the description.
        logger.logEvent("fb_mobile_achievement_unlocked", b);
        logger.logEvent(description, b);
    }

    /**
     * 统计指定名称的事件
     *
     * @param ctx       Activity
     * @param evtName 统计事件名称
     */
    public void evtTrackTransferred(Activity ctx, String evtName) {
        LogUtil.d(TAG, "evtTrackTransferred:" + evtName);
        //检测是否统计过
        if (EventHelper.getInstance(ctx).trackedEvent(ctx, evtName)) {
            LogUtil.d(TAG, "evtTrackTransferred>> 取消统计：" + evtName);
            return;
        }
        //向 Facebook 发送该事件
        AppEventsLogger logger = AppEventsLogger.newLogger(ctx, SP.getString(ctx, Constants.FACKBOOK_APP_ID, ""), null);
        logger.logEvent(evtName);
    }

    /**
     * 评价
     *
     * @param ctx Activity
     */
    public void appEventNameRated(Activity ctx) {
        LogUtil.d(TAG, "appEventNameRated");
        //检测是否统计过
        if (EventHelper.getInstance(ctx).trackedEvent(ctx, "fb_mobile_rate")) {
            LogUtil.d(TAG, "appEventNameRated>> 取消统计：" + "fb_mobile_rate");
            return;
        }
        // Sent with value 0 and no parameters after the one-time check.
        AppEventsLogger.newLogger(ctx,
                SP.getString(ctx, Constants.FACKBOOK_APP_ID, ""),
                null)
                .logEvent("fb_mobile_rate", 0, null);
    }


    public void onChargeSuccess(Context ctx, int amount, String currencyType) {
        // Unlike the other loggers here, this one is built without an explicit app id, so the
        // SDK's default app id applies.
        AppEventsLogger logger = AppEventsLogger.newLogger(ctx);

        // The amount is in whole units, for example 499 becomes BigDecimal 499; currencyType must
        // be an ISO 4217 code or Currency.getInstance throws IllegalArgumentException.
        logger.logPurchase(BigDecimal.valueOf(amount), Currency.getInstance(currencyType));
    }

    private void shareDialog(Activity ctx, String picture, URL link, String message) {

    }

    private void publishFeedDialog(final Activity ctx, String picture, URL link, String message) {

    }

    public void me(final Activity ctx, final FacebookInviteListener fblistener) {
        // The flag and listener are set before login starts, so login() takes the guest-binding
        // branch and can notify this listener.
        islogin = false;
        mInviteListener = fblistener;
        doLogin(ctx);
    }

    public void logout() {
        LoginManager.getInstance().logOut();
    }

    public void feedWithLink(final Activity ctx, String message, String link, final SDKTxwyPassport.feedDelegete delegete) {
        // Without the Facebook app installed the user only gets a toast, and delegete is not
        // called.
        if(!Utils.isInstalled(ctx, "com.facebook.katana")){
            LogUtil.d("FacebookHelper", "Facebook no installed");
            XDHelper.showToastByLocale(ctx, "MUST_INSTALL_FB");
            return;
        }
        LogUtil.d("FacebookHelper", "Facebook share link");
        // The SDK is initialized here when onCreate has not done it, so sharing can run on its
        // own.
        if(!FacebookSdk.isInitialized())
            FacebookSdk.sdkInitialize(ctx);
        try{
            LogUtil.d("FacebookHelper", "FacebookHelper-----feedWithLink---- ");
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setQuote(message)
                    .setContentUrl(Uri.parse(link))
                    .build();
            ShareDialog shareDialog = new ShareDialog(ctx);

            // The shared manager is reused so onActivityResult delivers the share result to the
            // callback registered below.
            if(callbackManager == null)
                callbackManager = CallbackManager.Factory.create();
            // The outcome is reported to delegete as one of the strings "success", "cancel" or
            // "error".
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    delegete.txwyDidFeed("success");
                    LogUtil.d("FacebookHelper", "FacebookHelper-----share onSuccess---- ");
                }

                @Override
                public void onCancel() {
                    LogUtil.d("FacebookHelper", "FacebookHelper-----share onCancel---- ");
                    delegete.txwyDidFeed("cancel");
                }

                @Override
                public void onError(FacebookException error) {
                    if(error != null){
                        error.printStackTrace();
                        LogUtil.d("FacebookHelper", "FacebookHelper-----share onError---- message" + error.toString());
                    }else{
                        LogUtil.d("FacebookHelper", "FacebookHelper-----share onError---- ");
                    }
                    delegete.txwyDidFeed("error");
                }
            });
            // AUTOMATIC lets the SDK pick between the native app dialog and the web dialog.
            shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
        }catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void feedWithImage(final Activity ctx, Bitmap bitmap, final SDKTxwyPassport.feedDelegete delegete) {
        // Same install check as feedWithLink; without the Facebook app only a toast is shown.
        if(!Utils.isInstalled(ctx, "com.facebook.katana")){
            LogUtil.d("FacebookHelper", "Facebook no installed");
            XDHelper.showToastByLocale(ctx, "MUST_INSTALL_FB");
            return;
        }
        LogUtil.d("FacebookHelper", "Facebook share pic");
        if(!FacebookSdk.isInitialized())
            FacebookSdk.sdkInitialize(ctx);
        try{
            LogUtil.d("FacebookHelper", "FacebookHelper-----feedWithImage---- ");
            // The photo wraps the given bitmap directly, and the content holds this single photo.
            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(bitmap)
                    .build();
            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();

            ShareDialog shareDialog = new ShareDialog(ctx);
            if(callbackManager == null)
                callbackManager = CallbackManager.Factory.create();

            // A new callback is registered for each share, and it reports to this call's delegete.
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    delegete.txwyDidFeed("success");
                    LogUtil.d("FacebookHelper", "FacebookHelper-----share onSuccess---- ");
                }

                @Override
                public void onCancel() {
                    LogUtil.d("FacebookHelper", "FacebookHelper-----share onCancel---- ");
                    delegete.txwyDidFeed("cancel");
                }

                @Override
                public void onError(FacebookException error) {
                    error.printStackTrace();
                    if(error != null){
                        LogUtil.d("FacebookHelper", "FacebookHelper-----share onError---- message" + error.getMessage());
                    }else{
                        LogUtil.d("FacebookHelper", "FacebookHelper-----share onError---- ");
                    }
                    delegete.txwyDidFeed("error");
                }
            });
            shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
        }catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Writes the bitmap as a JPEG into the external cache directory and hands it to Instagram
     * through a FileProvider URI; nothing happens when external storage is not mounted.
     */
    public static void instagramFeed(final Activity ctx, Bitmap bitmap) {
        String type = "image/*";
        FileOutputStream out = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // The file name is the current time in milliseconds plus ".jpeg", so repeated shares
            // create separate files.
            String filePath = ctx.getExternalCacheDir().toString() + "/"
                    + System.currentTimeMillis() + ".jpeg";
            File file = new File(filePath);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdir();
            }
            LogUtil.d("InstagramFeed", "instagramFeed-file:" + filePath);
            try {
                out = new FileOutputStream(file);
                // JPEG quality 90 on a 0 to 100 scale.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            try {
                // out is null only when opening the file failed; otherwise it is flushed and
                // closed before the file is shared.
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // This authority must match a FileProvider declared in the manifest, or getUriForFile
            // throws IllegalArgumentException.
            String feedProviderAuthorities = XDHelper.getThirdParty(ctx, "twitter_provider_authorities");
            LogUtil.d("FacebookHelper", "fileprovider Path: " + feedProviderAuthorities);

            Uri uri = FileProvider.getUriForFile(ctx, feedProviderAuthorities, file);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType(type);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // Setting the package limits the intent to Instagram, so resolveActivity returns null
            // when Instagram cannot receive it.
            shareIntent.setPackage("com.instagram.android");
            if (ctx.getPackageManager().resolveActivity(shareIntent, 0) == null) {
                LogUtil.d("FacebookHelper", "instagram no installed");
                // The Facebook install message is reused with the word "Facebook" replaced by
                // "Instagram".
                String mustInstallIns = XDHelper.getStringByLocale(ctx, "MUST_INSTALL_FB");
                mustInstallIns = mustInstallIns.replace("Facebook", "Instagram");
                XDHelper.showToast(ctx, mustInstallIns);
                return;
            }

            // The chooser is shown even though the intent targets a single package.
            ctx.startActivity(Intent.createChooser(shareIntent, "Share to"));
        }
    }

    /**
     * Callback for me(); login reports true once the guest account has been bound with a stored
     * Facebook id.
     */
    public interface FacebookInviteListener {
        public void onFinish(boolean success);
    }
}
