/*
 * Forwards sign-in, account, payment, tutorial, achievement and named events from the game to
 * TapDB, AppsFlyer, Firebase and FacebookHelper, each gated by a config value read through
 * XDHelper.getThirdParty. A non-empty TapDB project id enables TapDB and a non-empty AppsFlyer key
 * enables AppsFlyer. Firebase runs only when its value equals "true", and the FacebookHelper calls
 * run with no check here. startUp runs TapDB.init and AppsFlyer startTracking, which the other
 * methods here never do themselves. didSignIn ends in trackLoginTime, which feeds evtTrack, and
 * several methods ask EventHelper.trackedEvent so that one-shot events are skipped once reported
 * as tracked.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tapdb.sdk.TapDB;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ThirdParty {
    private static final String TAG = "SDK: ThirdParty";
    /**
     * These public constants are key strings; the ones read in this class go to
     * XDHelper.getThirdParty, and changing a string changes which entry is looked up.
     */
    public static final String CONFIG_TXWY_FUID = "txwysdk_config_fuid";
    public static final String CONFIG_TXWY_APPID = "txwysdk_config_appid";
    public static final String CONFIG_TXWY_OBB_FILE_SIZE = "txwy_obbfile_size";
    public static final String CONFIG_TXWY_OBB_FILE_MD5 = "txwy_obbfile_md5";
    public static final String CONFIG_TXWY_STORE_REVIEW_ALERT = "txwy_store_review_need_alert";
    public static final String CONFIG_TXWY_OPEN_TAP_FOR_CHECK = "txwy_open_tap_for_check";
    public static final String CONFIG_TXWY_TXWY_IS_SHOW_LOGOUT_TOAST = "txwy_is_show_logout_toast";
    public static final String CONFIG_TXWY_SHOW_ACCOUNT_ENTRY = "txwy_show_account_entry";
    public static final String CONFIG_TXWY_BACK_NEED_DID = "txwy_back_need_did";
    public static final String CONFIG_TXWY_LOGIN_BACKPRESSED_NO_DIALOG = "txwy_login_backpressed_no_dialog";
    public static final String CONFIG_TXWY_PASSPORT_DOMIAN = "txwy_passport_domain";
    public static final String CONFIG_TXWY_TAPDB_DOMIAN = "txwy_tapdab_domain";
    public static final String CONFIG_TXWY_IS_OPEN_TERMS = "txwy_is_open_terms";
    public static final String CONFIG_TXWY_SHOW_EUROPE_TERMS = "txwy_show_europe_terms";
    public static final String CONFIG_PAYMENT_SK_KEY = "txwysdk_sk";

    public static final String CONFIG_TXWY_LOGIN_SHOW_FB_OR_TW_BY_LAN = "txwy_login_show_fb_or_tw_by_language";
    public static final String CONFIG_TXWY_CBT_PAYMENT = "txwy_cbt_payment";


    public static final String CONFIG_LYQM = "txwy_config_lyqm";

    public static final String CONFIG_TXWY_TERMS_DEFAULT_CHECKED_FIREBASE =
            "txwy_terms_default_checked_firebase";




    public static final String CONFIG_GAME_PLATFORM_NAME = "txwysdk_game_platform_name";
    /**
     * These platform values are lowercase, which matters because isPlatform lowercases only the
     * configured name before comparing.
     */
    public static final String GAME_PLATFORM_NAME_WEGAMES = "wegames";
    public static final String GAME_PLATFORM_NAME_TXWY = "txwy";
    public static final String CONFIG_GOOGLE_LOGIN_WAY = "google_login_way";
    public static final String CONFIG_TXWY_GOOGLE_LOGIN_GAME = "txwy_google_login_use_game";
    public static final String CONFIG_WEGAMES_GAME_CODE = "wegames_game_code";
    public static final String CONFIG_WEGAMES_GAME_SECRET = "wegames_secret";

    public static final String CONFIG_TXWY_LOGIN_TYPE = "txwy_login_facebook_or_twitter";


    /**
     * Firebase calls below run only when this config value is exactly "true"; the equals check is
     * case-sensitive, so "True" or "1" leaves Firebase off.
     */
    public static final String CONFIG_FIREBASE = "txwysdk_firebase";
    /**
     * Used as the AppsFlyer dev key; any non-empty value enables the AppsFlyer events in every
     * method here.
     */
    public static final String CONFIG_APPSFLYER_ID = "txwysdk_appflyer";
    /**
     * A non-empty value is the TapDB project id passed to TapDB.init and also switches on the
     * TapDB calls through hasTyrantdbID.
     */
    public static final String CONFIG_TYRANTDB_ID = "txwysdk_tyrant";
    public static final String CONFIG_GOOGLE_TRACKER = "ga_trackingId";
    public static final String CONFIG_API = "txwy_api";
    public static final String CONFIG_MAIN_CLOSE = "txwysdk_main_close";
    public static final String CONFIG_FACEBOOK_APP_ID = "facebook_app_id";

    public static final String CONFIG_KAKAO_APP_KEY = "kakao_app_key";
    public static final String CONFIG_TWITTER_PROVIDER_AUTHORITIES = "twitter_provider_authorities";


    public static final String CONFIG_TXWYSDK_HOST = "txwysdk_host";
    public static final String CONFIG_TXWYSDK_SERVICE_CENTER_HOST = "txwysdk_service_center_host";
    public static final String CONFIG_TXWYSDK_USER_CENTER_HOST = "txwysdk_user_center_host";
    public static final String CONFIG_TXWYSDK_FORGET_PASSWORD_HOST = "txwysdk_forget_password_host";
    public static final String CONFIG_TXWYSDK_PAY_HOST = "txwysdk_pay_host";
    public static final String CONFIG_TXWYSDK_THIRD_PAY_HOST = "txwysdk_third_pay_host";
    public static final String CONFIG_GOOGLE_SERVER_CLIENT_ID = "google_server_client_id";
    public static final String CONFIG_TXWY_OPEN_TAP_LOGIN_VIEW = "txwy_open_tap_loginview";
    public static final String CONFIG_TXWY_LOGIN_V4_VIEW = "txwy_login_v4_view";

    /**
     * Lowercases the configured platform name but compares it with target as given, so target must
     * already be lowercase; with a config of "WeGames", isPlatform(ctx,
     * GAME_PLATFORM_NAME_WEGAMES) is true while isPlatform(ctx, "WeGames") is false.
     */
    public static boolean isPlatform(Activity ctx, String target) {
        String gameCenter =XDHelper.getThirdParty(ctx, CONFIG_GAME_PLATFORM_NAME).toLowerCase();
        return gameCenter.equals(target);
    }

    /**
     * True for any non-empty project id; didSignIn, trackAccount and paymentSuccess use it to gate
     * their TapDB calls.
     */
    public static boolean hasTyrantdbID(Activity ctx) {
        String tyrantID = XDHelper.getThirdParty(ctx, CONFIG_TYRANTDB_ID);
        return tyrantID.length() > 0;
    }

    /**
     * Initialises TapDB and starts AppsFlyer, each only when its config key is non-empty; an empty
     * key skips that service entirely.
     */
    static void startUp(Activity ctx, String fuid) {

        final String TyrantDB_ProjectID = XDHelper.getThirdParty(ctx, CONFIG_TYRANTDB_ID);
        if (TyrantDB_ProjectID.length() > 0) {
            LogUtil.d(TAG, "初始化TapDB");
            // ------- TapDB Event -------
            String domian = XDHelper.getThirdParty(ctx, CONFIG_TXWY_TAPDB_DOMIAN);
            // The host is set before TapDB.init is called; an empty or null configured domain
            // (TextUtils.isEmpty covers both) falls back to the fixed default host.
            if(!TextUtils.isEmpty(domian)){
                TapDB.setHost(domian);
            }else{
                TapDB.setHost("https://e-sg.tapdb.net/");
            }
            TapDB.init(ctx, TyrantDB_ProjectID, fuid , null);
        }
        String AppflyerDevKey = XDHelper.getThirdParty(ctx, CONFIG_APPSFLYER_ID);
        // ------- AppsFlyer -------
        if (AppflyerDevKey.length() > 0) {
            // AppsFlyer is started with the Application rather than the Activity.
            AppsFlyerLib.getInstance().startTracking(ctx.getApplication(), AppflyerDevKey);
        }

    }

    /**
     * Reports a sign-in to TapDB with a user profile, then FacebookHelper, AppsFlyer and Firebase
     * in that order, and finally checks the time since first use through trackLoginTime.
     */
    public static void didSignIn(Activity ctx) {
        LogUtil.d("SDK","didSignIn");
        if (ThirdParty.hasTyrantdbID(ctx)) {
            String guid = SP.getString(ctx, Constants.GUID, "");
            LogUtil.d(TAG, "didSignIn()--> guid: " + guid);

            int uid = SP.getInt(ctx, Constants.UID, 0);
            LogUtil.d(TAG, "didSignIn()--> uid: " + uid);

            // When no GUID is stored, the numeric uid becomes the TapDB user id; with neither
            // stored the id becomes "0", since the uid default is 0.
            if (TextUtils.isEmpty(guid)) {
                guid = String.valueOf(uid);
                LogUtil.d(TAG, "didSignIn()--> guid is empty,use uid value! " + guid);

            }


            // The Facebook profile is used only when name and gender are non-empty and age is
            // non-zero; otherwise TapDB gets unknown sex, age 0 and the stored username.
            if (SP.getString(ctx, Constants.FB_NAME, "").length() > 0
                    && SP.getString(ctx, Constants.FB_GENDER, "").length() > 0
                    && SP.getInt(ctx, Constants.FB_AGE, 0) != 0) {
                // Any gender other than exactly "male", including "Male" or an unexpected value,
                // is reported as female.
                if (SP.getString(ctx, Constants.FB_GENDER, "").equals("male")) {
                    TapDB.setUser(guid, TapDB.TGTUserType.TGTTypeRegistered, TapDB.TGTUserSex.TGTSexMale, SP.getInt(ctx, Constants.FB_AGE, 0), SP.getString(ctx, Constants.FB_NAME, ""));
                } else {
                    TapDB.setUser(guid, TapDB.TGTUserType.TGTTypeRegistered, TapDB.TGTUserSex.TGTSexFemale, SP.getInt(ctx, Constants.FB_AGE, 0), SP.getString(ctx, Constants.FB_NAME, ""));
                }
            } else {
                TapDB.setUser(guid, TapDB.TGTUserType.TGTTypeRegistered, TapDB.TGTUserSex.TGTSexUnknown, 0, SP.getString(ctx, Constants.USERNAME, ""));
            }
        }

        //FacebookHelper
        FacebookHelper.model().completedRegistration(ctx);

        //----appsflyer
        String AppflyerDevKey = XDHelper.getThirdParty(ctx, CONFIG_APPSFLYER_ID);
        if (AppflyerDevKey.length() > 0) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            // The registration method is always sent as an empty string.
            eventValue.put("af_registration_method", "");
            AppsFlyerLib.getInstance().trackEvent(ctx, "af_complete_registration", eventValue);
        }
        // Firebase logs the standard LOGIN event with no parameters.
        if (XDHelper.getThirdParty(ctx, CONFIG_FIREBASE).equals("true")) {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, null);
        }

        //firebase 统计
        trackLoginTime(ctx);
    }

    /**
     * Buckets the seconds elapsed since the stored first-use time into one of four events, each
     * passed to evtTrack with recordOnlyOnce true; for example a first use at 1000 and a current
     * time of 37000 gives 36000 s, which is at least 28800 (8 h) and below 86400 (1 day), so
     * signin_8 is sent.
     */
    public static void trackLoginTime(Activity ctx) {
        LogUtil.d(TAG, "trackLoginTime");
        // The current time is in seconds, so FIRST_USED_TIME must be stored in seconds too; a
        // missing value defaults to 0, which makes the gap the whole epoch time and matches no
        // bucket.
        Long firstTime = SP.getLong(ctx, Constants.FIRST_USED_TIME, 0);
        Long currentTime = System.currentTimeMillis() / 1000;
        Long spaceDate = currentTime - firstTime;
        LogUtil.d(TAG, "trackLoginTime spaceDate : " + spaceDate);
        int twoHours = 2 * 60 * 60;
        int eightHours = 8 * 60 * 60;
        int oneDays = 1 * 24 * 60 * 60;
        int twoDays = 2 * 24 * 60 * 60;
        int threeDays = 3 * 24 * 60 * 60;
        // Lower bounds are inclusive and upper bounds exclusive, so the ranges never overlap; a
        // gap under 2 hours, a negative gap, or one of 3 days (259200 s) or more sends nothing.
        if (spaceDate >= twoHours && spaceDate < eightHours) {
            LogUtil.d(TAG, "trackLoginTime signin_2");
            evtTrack(ctx, "signin_2", true);
        } else if (spaceDate >= eightHours && spaceDate < oneDays) {
            LogUtil.d(TAG, "trackLoginTime signin_8");
            evtTrack(ctx, "signin_8", true);
        } else if (spaceDate >= oneDays && spaceDate < twoDays) {
            LogUtil.d(TAG, "trackLoginTime signin_24");
            evtTrack(ctx, "signin_24", true);
        } else if (spaceDate >= twoDays && spaceDate < threeDays) {
            LogUtil.d(TAG, "trackLoginTime signin_48");
            evtTrack(ctx, "signin_48", true);
        }
    }

    /**
     * Sends the server id and level to TapDB, an af_level_achieved event to AppsFlyer, the same
     * pair to FacebookHelper and a LEVEL_UP event to Firebase.
     */
    public static void trackAccount(Activity ctx, String svrid, Integer level) {
        // TapDB
        if (ThirdParty.hasTyrantdbID(ctx)) {
            TapDB.setServer(svrid);
            TapDB.setLevel(level);
        }
        //----appsflyer
        String AppflyerDevKey = XDHelper.getThirdParty(ctx, CONFIG_APPSFLYER_ID);
        if (AppflyerDevKey.length() > 0) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            // AppsFlyer receives the boxed Integer level as given.
            eventValue.put("af_level", level);
            AppsFlyerLib.getInstance().trackEvent(ctx, "af_level_achieved", eventValue);
        }
        // FacebookHelper
        FacebookHelper.model().trackAccount(ctx, svrid, level);
        if (XDHelper.getThirdParty(ctx, CONFIG_FIREBASE).equals("true")) {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
            Bundle params = new Bundle();
            // putLong unboxes level, so a null level throws here once Firebase is enabled.
            params.putLong(FirebaseAnalytics.Param.LEVEL, level);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP, params);
        }
        LogUtil.d("SDK","set over");
    }

    static void willPayment(Context context, String skuId) {
    }

    public static void paymentSuccess(Activity ctx, String productID, Integer price, String orderid, String cur) {

        // A purchase made while the guest-login flag is set also sets the guest-recharge flag;
        // nothing in this class clears it again.
        if (SP.getBoolean(ctx, Constants.IS_GUEST_LOGIN, false)) {
            SP.putBoolean(ctx, Constants.IS_GUEST_RECHARGE, true);
        }

        if (ThirdParty.hasTyrantdbID(ctx)) {
            // Locale.CHINA only affects the formatting of this debug log line.
            LogUtil.d("SDK",String.format(Locale.CHINA,"TapDB.onChargeOnlySuccess(%s, %d, %s, %s)", productID, price, orderid, cur));
            // TapDB receives each charge once, the price multiplied by 100 (a price of 5 is reported as 500).
            // AppsFlyer below gets the unscaled price. A null price throws at this unboxing.
            TapDB.onChargeOnlySuccess(orderid,productID,price * 100, cur, 0, "");

        }
        String AppflyerDevKey = XDHelper.getThirdParty(ctx, CONFIG_APPSFLYER_ID);
        if (AppflyerDevKey.length() > 0) {
            LogUtil.d("SDK",String.format(Locale.CHINA,"AppsFlyerLib.trackEvent(%s, %d, %s, %s)", productID, price, orderid, cur));
            Map<String, Object> eventValue = new HashMap<String, Object>();
            // AppsFlyer revenue is the raw price, with a fixed content type of "google" and the
            // product id and currency code passed through unchanged.
            eventValue.put("af_revenue", price);
            eventValue.put("af_content_type", "google");
            eventValue.put("af_content_id", productID);
            eventValue.put("af_currency", cur);
            AppsFlyerLib.getInstance().trackEvent(ctx, "af_purchase", eventValue);
        }
    }

    /**
     * Sets ROLE_TUTORIAL to 1 and notifies FacebookHelper on every call, while the AppsFlyer and
     * Firebase events are skipped once EventHelper reports them as tracked.
     */
    public static void eventCompletedTutorial(Activity ctx) {
        SP.putInt(ctx, Constants.ROLE_TUTORIAL, 1);
        FacebookHelper.model().evtCompletedTutorial(ctx);
        // ------- AppsFlyer: af_tutorial_completion -------
        String AppflyerDevKey = XDHelper.getThirdParty(ctx, CONFIG_APPSFLYER_ID);
        if (AppflyerDevKey.length() > 0) {
            // The AppsFlyer and Firebase checks use different event names, so one can be sent
            // while the other is skipped.
            if (!EventHelper.getInstance(ctx).trackedEvent(ctx, "af_tutorial_completion")) {
                LogUtil.d(TAG, "eventCompletedTutorial>> 统计：af_tutorial_completion");
                Map<String, Object> eventValue = new HashMap<String, Object>();
                // The tutorial id is the literal "TUTORIAL_ID", not a value supplied by the
                // caller.
                eventValue.put("af_tutorial_id", "TUTORIAL_ID");
                AppsFlyerLib.getInstance().trackEvent(ctx, "af_tutorial_completion", eventValue);
            } else {
                LogUtil.d(TAG, "eventCompletedTutorial>> 取消统计: af_tutorial_completion");
            }
        }

        // ------- firebase: tutorial_complete -------
        if (XDHelper.getThirdParty(ctx, CONFIG_FIREBASE).equals("true")) {
            if (!EventHelper.getInstance(ctx).trackedEvent(ctx, "tutorial_complete")) {
                LogUtil.d(TAG, "eventCompletedTutorial>> 统计：tutorial_complete");
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, null);
            } else {
                LogUtil.d(TAG, "eventCompletedTutorial>> 取消统计：tutorial_complete");
            }
        }
    }

    /**
     * Follows the same pattern as eventCompletedTutorial: ROLE_ACHIEVEMENT is set to 1,
     * FacebookHelper is told on each call under the name "evtUnlockedAchievement", and the
     * AppsFlyer and Firebase events are gated by EventHelper under their own names.
     */
    public static void eventUnlockedAchievement(Activity ctx) {
        SP.putInt(ctx, Constants.ROLE_ACHIEVEMENT, 1);
        // ------- FacebookHelper: evtUnlockedAchievement -------
        FacebookHelper.model().evtUnlockedAchievement(ctx, "evtUnlockedAchievement");

        // ------- AppsFlyer: af_achievement_unlocked  -------
        String AppflyerDevKey = XDHelper.getThirdParty(ctx, CONFIG_APPSFLYER_ID);
        if (AppflyerDevKey.length() > 0) {
            if (!EventHelper.getInstance(ctx).trackedEvent(ctx, "af_achievement_unlocked")) {
                LogUtil.d(TAG, "eventUnlockedAchievement>> 统计：af_achievement_unlocked");
                Map<String, Object> eventValue = new HashMap<String, Object>();
                // The achievement id is the literal "ACHIEVEMENT_ID", here and in the Firebase
                // bundle below.
                eventValue.put("af_achievement_id", "ACHIEVEMENT_ID");
                AppsFlyerLib.getInstance().trackEvent(ctx, "af_achievement_unlocked", eventValue);
            } else {
                LogUtil.d(TAG, "eventUnlockedAchievement>> 取消统计：af_achievement_unlocked");
            }
        }

        // ------- firebase: unlock_achievement -------
        if (XDHelper.getThirdParty(ctx, CONFIG_FIREBASE).equals("true")) {
            if (!EventHelper.getInstance(ctx).trackedEvent(ctx, "unlock_achievement")) {
                LogUtil.d(TAG, "eventUnlockedAchievement>> 统计：unlock_achievement");
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, "ACHIEVEMENT_ID");
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, params);
            } else {
                LogUtil.d(TAG, "eventUnlockedAchievement>> 取消统计：unlock_achievement");
            }
        }
    }

    /**
     * Sends a named event to FacebookHelper, AppsFlyer and Firebase; with recordOnlyOnce true an
     * event that EventHelper reports as tracked is dropped, and with false it is sent on every
     * call.
     */
    public static void evtTrack(Activity ctx, String evtName, boolean recordOnlyOnce){
        LogUtil.v(TAG,"--evtTrack()-- evtName: " + evtName);

        // The once-only check comes first, so a dropped event never reaches CometUtility or any of
        // the sends below.
        if (recordOnlyOnce && EventHelper.getInstance(ctx).trackedEvent(ctx, evtName)) {
            LogUtil.d(TAG, "evtTrack>> 取消统计：" + evtName);
            return;
        }

       // When CometUtility.eventTrackTransferred returns true the method stops here, so nothing
       // below is stored or sent for that event.
       if(CometUtility.eventTrackTransferred(ctx, evtName)) {
           return;
       }

        // The event name is stored under ROLE_ACHIEVEMENT before any send, so the last event that
        // passes both checks is the one kept.
        SP.putString(ctx, Constants.ROLE_ACHIEVEMENT, evtName);

        // ------- FacebookHelper -------
        FacebookHelper.model().evtUnlockedAchievement(ctx, evtName);

        // ------- AppsFlyer ------------
        String AppflyerDevKey = XDHelper.getThirdParty(ctx, CONFIG_APPSFLYER_ID);
        if (AppflyerDevKey.length() > 0) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            // AppsFlyer gets evtName as the event name with an empty value map.
            AppsFlyerLib.getInstance().trackEvent(ctx, evtName, eventValue);
        }

        // ------- Firebase -------
        // 是否上报 firbase
        if (XDHelper.getThirdParty(ctx, CONFIG_FIREBASE).equals("true")) {
            LogUtil.d(TAG, "evtTrack firebase -start-" + " " + evtName);
            Bundle params = new Bundle();
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
            // evtName is used directly as the Firebase event name with an empty Bundle, so it must
            // meet Firebase's event naming rules; the signin_ names from trackLoginTime do.
            mFirebaseAnalytics.logEvent(evtName, params);
            LogUtil.d(TAG, "evtTrack firebase -end-" + " " + evtName);
        }
    }

}
