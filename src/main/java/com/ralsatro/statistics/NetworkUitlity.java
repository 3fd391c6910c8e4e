package com.ralsatro.statistics;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads the statistics JSON. Returns true only when the server answers 2xx, so that the caller
 * keeps the events otherwise.
 */
class NetworkUitlity {

	private static final int TIME_OUT = 10000;

	/** One event. */
	static boolean Post(String url, String body) {
		return send(url, body);
	}

	/** More than one event. */
	static boolean multPost(String url, String body) {
		return send(url, body);
	}

	private static boolean send(String url, String body) {
		HttpURLConnection conn = null;
		try {
			// Encoded before connecting, so the fixed length below counts bytes, not characters.
			// For example, one Chinese character is 3 bytes.
			byte[] data = body.getBytes("utf-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			conn.setDoOutput(true);
			// Sends exactly this Content-Length and streams the body unbuffered. Writing a
			// different number of bytes fails the request.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			int code = conn.getResponseCode();
			RalsaTroLog.d("post " + url + " -> " + code);
			// Integer division maps 200..299 to 2. A 3xx, 4xx or 5xx returns false and the events
			// are kept.
			return code / 100 == 2;
		} catch (Exception e) {
			RalsaTroLog.e("post failed: " + e);
			// Timeouts, bad URLs and I/O errors all count as a failed upload, not a thrown error.
			return false;
		} finally {
			if (conn != null) {
				// Runs on success and on failure, so no connection is left open.
				conn.disconnect();
			}
		}
	}
}
