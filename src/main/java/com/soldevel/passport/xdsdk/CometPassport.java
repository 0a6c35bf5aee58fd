package com.soldevel.passport.xdsdk;

import android.app.Activity;

// SKELETON: to be written (issue 3)
public class CometPassport {
    private static CometPassport m_obj;
    public static CometPassport model() { if (m_obj == null) m_obj = new CometPassport(); return m_obj; }
    public void setIVerifyListener(IVerifyListener listener) {}
    public void signIn(Activity ctx, String username, String password, String verifycode, String captcha, int captchaIdentifier, String extra) {}
    public void registSubmit(Activity ctx, String username, String password, String verifycode, String extra) {}
    public void signWithFb(Activity ctx, String fbId, String extra) {}
    public void guestbindingwithFB(Activity ctx) {}
}
