// Stand-in for the ad network core's settings manager: fetches a config (one JSON object of
// values) off the main thread and calls back on the main thread.
package com.appnext.core;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

public abstract class SettingsManager {

	public interface ConfigCallback {
		void loaded(HashMap<String, String> config);

		void error(String error);
	}

	private volatile HashMap<String, String> config;

	protected abstract String getUrl();

	protected abstract HashMap<String, String> getParams();

	public HashMap<String, String> getConfig() {
		return config;
	}

	public void downloadConfig(final ConfigCallback callback) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				try {
					JSONObject json = new JSONObject(AppnextHelperClass.performURLCall(getUrl(), getParams()));
					final HashMap<String, String> loaded = new HashMap<String, String>();
					for (Iterator<String> keys = json.keys(); keys.hasNext();) {
						String key = keys.next();
						loaded.put(key, json.getString(key));
					}
					config = loaded;
					mainHandler.post(new Runnable() {
						public void run() {
							callback.loaded(loaded);
						}
					});
				} catch (final Exception e) {
					AppnextHelperClass.log("config failed: " + e);
					mainHandler.post(new Runnable() {
						public void run() {
							callback.error(e.toString());
						}
					});
				}
			}
		}.start();
	}
}
