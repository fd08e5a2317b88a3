// Stand-in for the ad network core's helpers: logging and event reports (one line each, under
// the log tag "Appnext"), cookies, an ads id of this install, the device name and HTTP calls.
// The system property appnext.base (e.g. http://127.0.0.1:8080) sends every address to that
// base instead, keeping its path and query: the ad network's hosts cannot be reached here.
package com.appnext.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AppnextHelperClass {

	static final String TAG = "Appnext";

	public static void log(String s) {
		Log.d(TAG, s);
	}

	public static void report(String method, String id, String value, String action) {
		Log.i(TAG, "report " + method + " id=" + id + " value=" + value + " action=" + action);
	}

	public static void report(String method, String cid, String id, String value, String action) {
		Log.i(TAG, "report " + method + " cid=" + cid + " id=" + id + " value=" + value + " action=" + action);
	}

	/** The value of the cookie name set for domain, "" when there is none. */
	public static String getCookie(String domain, String name) {
		String cookies = CookieManager.getInstance().getCookie(domain);
		if (cookies != null) {
			for (String cookie : cookies.split(";")) {
				String[] pair = cookie.trim().split("=", 2);
				if (pair.length == 2 && pair[0].equals(name))
					return pair[1];
			}
		}
		return "";
	}

	/** An id made once for this install and kept in its preferences. */
	public static synchronized String getAdsID(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		String id = prefs.getString("adsid", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("adsid", id).apply();
		}
		return id;
	}

	public static String getDevice() {
		return Uri.encode(Build.MODEL);
	}

	/** The address with its scheme and host replaced by the appnext.base setting, when set. */
	static String local(String url) {
		String base = System.getProperty("appnext.base");
		if (base == null || base.isEmpty() || !url.startsWith("http"))
			return url;
		Uri uri = Uri.parse(url);
		return base + uri.getEncodedPath() + (uri.getEncodedQuery() == null ? "" : "?" + uri.getEncodedQuery());
	}

	/** GET, or a form POST when params are given; the body, or an IOException on failure. */
	public static String performURLCall(String url, HashMap<String, String> params) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(local(url)).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		try {
			if (params != null) {
				Uri.Builder form = new Uri.Builder();
				for (Map.Entry<String, String> param : params.entrySet())
					form.appendQueryParameter(param.getKey(), param.getValue());
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(form.build().getEncodedQuery().getBytes("UTF-8"));
				out.close();
			}
			int code = connection.getResponseCode();
			if (code < 200 || code >= 300)
				throw new IOException("HTTP " + code + " for " + url);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;)
				body.write(buffer, 0, n);
			in.close();
			return body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
