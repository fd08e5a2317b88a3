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
		return get("bannerId");
	}

	public String getAdPackage() {
		return get("androidPackage");
	}

	public String getAdTitle() {
		return get("title");
	}

	public String getAppURL() {
		return get("urlApp");
	}

	public String getVideoUrl() {
		return get("urlVideo");
	}

	public String getVideoUrlHigh() {
		return get("urlVideoHigh");
	}

	public String getVideoUrlHigh30Sec() {
		return get("urlVideoHigh30Sec");
	}
}
