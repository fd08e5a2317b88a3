/*
 * Singleton that tells the SettingsManager base where to fetch the fullscreen configuration and
 * which parameters to send. The base reads both values through getUrl and getParams. The setters
 * replace either value, and params stays null until setParams is called.
 */
package com.appnext.appnextinterstitial;

import com.appnext.core.SettingsManager;

import java.util.HashMap;

public class FullscreenSettingsManager extends SettingsManager {
	private FullscreenSettingsManager() {
	}

	private static FullscreenSettingsManager instance;

	public static FullscreenSettingsManager getInstance() {
		if (instance == null) {
			instance = new FullscreenSettingsManager();
		}
		return instance;
	}

	private String url = "https://appnext.hs.llnwd.net/tools/sdkhtml/rewarded/v13/fullscreen_config.txt";

	private HashMap<String, String> params = null;

	@Override
	protected String getUrl() {
		return url;
	}

	@Override
	protected HashMap<String, String> getParams() {
		return params;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setParams(HashMap<String, String> params) {
		this.params = params;
	}
}
