// Stand-in of the channel framework's order (the host side, not served); the plug-in only passes it.
package com.netease.ntunisdk.base;

public class OrderInfo {
}
