/*
 * Declares the callback that receives a share result string.
 */
package com.soldevel.passport.sdk;

public class SDKTxwyPassport {
    /**
     * 分享结果回调：success / cancel / error
     */
    public interface feedDelegete {
        void txwyDidFeed(String result);
    }
}
