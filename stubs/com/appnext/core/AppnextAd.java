// Stand-in for the ad network core's ad: one ad of the ads list, kept as its JSON object.
package com.appnext.core;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class AppnextAd implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The ad as the ads list gives it; each getter reads one key, "" when it is missing. */
	final String json;

	protected AppnextAd(String json) throws JSONException {
		new JSONObject(json);
		this.json = json;
	}

	protected AppnextAd(AppnextAd originalAd) {
		this.json = originalAd.json;
	}

	private String get(String key) {
		try {
			return new JSONObject(json).optString(key, "");
		} catch (JSONException e) {
			return "";
		}
	}

	public String getBannerID() {
		return get("bannerID");
	}

	public String getAdPackage() {
		return get("adPackage");
	}

	public String getAdTitle() {
		return get("adTitle");
	}

	public String getAppURL() {
		return get("appURL");
	}

	public String getVideoUrl() {
		return get("videoUrl");
	}

	public String getVideoUrlHigh() {
		return get("videoUrlHigh");
	}

	public String getVideoUrlHigh30Sec() {
		return get("videoUrlHigh30Sec");
	}
}
