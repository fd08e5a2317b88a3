// Stand-in for the ad network core's ads manager: fetches a placement's ads list (JSON, its ads
// under "ads"), keeps the ads that adFilter accepts and runs the subclass's own loading when there
// are any, off the main thread; the listener is called on the main thread.
package com.appnext.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class AdsManager {

	public interface AdListener {
		void loaded(ArrayList<AppnextAd> ads);

		void error(String error);
	}

	private final HashMap<String, AdContainer> containers = new HashMap<String, AdContainer>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	protected abstract String urlForAds(Context context, String placementID);

	protected abstract boolean adFilter(AppnextAd ad);

	protected void SyncCustomAdLoad(Context context, AdContainer adcontainer) throws Exception {
	}

	protected AdContainer getContainer(String placementID) {
		synchronized (containers) {
			return containers.get(placementID);
		}
	}

	public void getAdList(final Context context, final String placementID, final AdListener listener) {
		new Thread() {
			public void run() {
				try {
					final AdContainer container = load(context, placementID);
					mainHandler.post(new Runnable() {
						public void run() {
							if (listener != null)
								listener.loaded(container.getAds());
						}
					});
				} catch (final Exception e) {
					AppnextHelperClass.log("ads failed: " + e);
					mainHandler.post(new Runnable() {
						public void run() {
							if (listener != null)
								listener.error(e.getMessage() == null ? e.toString() : e.getMessage());
						}
					});
				}
			}
		}.start();
	}

	private AdContainer load(Context context, String placementID) throws Exception {
		JSONArray ads = new JSONObject(AppnextHelperClass.performURLCall(urlForAds(context, placementID), null))
				.getJSONArray("ads");
		AdContainer container = new AdContainer(placementID);
		for (int i = 0; i < ads.length(); i++) {
			AppnextAd ad = new AppnextAd(ads.getJSONObject(i).toString());
			if (adFilter(ad))
				container.getAds().add(ad);
		}
		synchronized (containers) {
			containers.put(placementID, container);
		}
		if (!container.getAds().isEmpty())
			SyncCustomAdLoad(context, container);
		return container;
	}

	public void forceUpdate(Context context, String placementID) {
		getAdList(context, placementID, null);
	}

	protected void reportError(String error, String placementID) {
		AppnextHelperClass.report("error", placementID, "", error);
	}

	public AppnextAd parseAd(String json) {
		try {
			return new AppnextAd(json);
		} catch (JSONException e) {
			return null;
		}
	}

	public String getAdJSON(AppnextAd ad) {
		return ad.json;
	}
}
