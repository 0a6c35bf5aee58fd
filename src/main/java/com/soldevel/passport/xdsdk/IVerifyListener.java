package com.soldevel.passport.xdsdk;

/**
 * 验证码回调
 */
public interface IVerifyListener {
    /** 提交输入的验证码 */
    void submit(String verifycode);

    /** 服务器要求输入验证码 */
    void requestVerifyCode(boolean requestVerifycode);
}
