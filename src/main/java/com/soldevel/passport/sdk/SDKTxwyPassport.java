package com.soldevel.passport.sdk;

// SKELETON: to be written (issue 5)
public class SDKTxwyPassport {
    public interface feedDelegete {
        void txwyDidFeed(String result);
    }
}
