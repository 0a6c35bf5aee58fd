// Stand-in of the channel framework's manager (the host side, not served): the props that the game
// sets (UNISDK_LBS_URL, X-LBS-TOKEN, YY_GAMEID, FULL_UIN, …) and channels read, and the device id.
package com.netease.ntunisdk.base;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SdkMgr {
    private static final SdkMgr sInst = new SdkMgr();

    private final Map<String, String> mProps = Collections.synchronizedMap(new HashMap<String, String>());
    private final String mUdid = UUID.randomUUID().toString();

    public static SdkMgr getInst() {
        return sInst;
    }

    /** The game sets a prop. */
    public void setPropStr(String key, String value) {
        mProps.put(key, value);
    }

    /** A prop, "" when unset. */
    public String getPropStr(String key) {
        String value = mProps.get(key);
        return null == value ? "" : value;
    }

    /** This install's device id. */
    public String getUdid() {
        return mUdid;
    }
}
