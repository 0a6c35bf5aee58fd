/*
 * String keys under which the SDK keeps configuration, login state, Facebook data and role events
 * in SP. CometPassport writes the login keys after a sign-in and reads them back for binding.
 */
package com.soldevel.passport.xdsdk;

/**
 * SDK 在 SP 中保存的键
 */
public class Constants {
    // 配置
    public static final String APPID = "appid";
    /**
     * Filled from manifest meta-data by XDHelper.init, along with APPID.
     */
    public static final String FACKBOOK_APP_ID = "facebook_app_id";
    public static final String LANGUAGE = "language";
    public static final String ADVERTISING_ID = "advertising_id";
    /**
     * Epoch seconds, written once by XDHelper.init; 0 means not yet recorded.
     */
    public static final String FIRST_USED_TIME = "first_used_time";
    public static final String FIREBASE_MESSAGE_SWITCH = "firebase_message_switch";

    // 登录信息
    public static final String UID = "uid";
    public static final String GUID = "guid";
    public static final String USERNAME = "username";
    /**
     * Written only by sign-ins that pass remember=true in CometPassport.
     */
    public static final String LAST_LOGIN_NAME = "last_login_name";
    public static final String LOGIN_TYPE = "login_type";
    /**
     * Taken from the server's is_guest flag on each successful sign-in.
     */
    public static final String IS_GUEST_LOGIN = "is_guest_login";
    public static final String IS_GUEST_RECHARGE = "is_guest_recharge";

    // Facebook
    public static final String FACEBOOK_ID = "facebook_id";
    public static final String FACEBOOK_TOKEN_FOR_BUSINESS = "facebook_token_for_business";
    public static final String ASSCESS_TOKEN = "access_token";
    public static final String FB_NAME = "fb_name";
    public static final String FB_GENDER = "fb_gender";
    public static final String FB_AGE = "fb_age";

    // 角色事件
    public static final String ROLE_TUTORIAL = "role_tutorial";
    public static final String ROLE_ACHIEVEMENT = "role_achievement";
}
