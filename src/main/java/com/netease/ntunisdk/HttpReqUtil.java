/*
 * Sends one blocking JSON POST to the location service and returns the whole response body as
 * UTF-8 text. Since it does network I/O, callers run it off the main thread, where Android would
 * otherwise throw NetworkOnMainThreadException.
 */
package com.netease.ntunisdk;

import android.text.TextUtils;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** 与LBS服务器的请求 */
public class HttpReqUtil {
	private static final String TAG = "UniSDK HttpReq";

	/** POSTs the JSON body with the token as header X-LBS-TOKEN; returns the answer's body. */
	public static String doHttpReq(String url, String token, String body) throws IOException {
		UniSdkUtils.i(TAG, "doHttpReq: " + url);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			// A null or empty token means the header is left out and the request is still sent.
			if (!TextUtils.isEmpty(token)) {
				conn.setRequestProperty("X-LBS-TOKEN", token);
			}
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();

			// For an error status such as 404 or 500, getInputStream throws an IOException, which
			// reaches the caller once finally has disconnected.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// read returns -1 at end of stream, and the > 0 test also stops on a zero-length read.
			for (int n; (n = in.read(buf)) > 0; ) {
				answer.write(buf, 0, n);
			}
			in.close();
			return answer.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
