package com.netease.ntunisdk;

import android.os.HandlerThread;

/** 定位插件的工作线程 */
public class HandlerThreadUtil {
	private static HandlerThread sWorkerThread;

	/** The started worker thread, made again when the last one has ended. */
	public static synchronized HandlerThread getWorkerThread() {
		if (null == sWorkerThread || !sWorkerThread.isAlive()) {
			sWorkerThread = new HandlerThread("UniSDK GoogleLocation worker");
			sWorkerThread.start();
		}
		return sWorkerThread;
	}
}
