// Stand-in of the channel framework's init listener (the host side, not served); code 0 is success.
package com.netease.ntunisdk.base;

public interface OnFinishInitListener {
    void finishInit(int code);
}
