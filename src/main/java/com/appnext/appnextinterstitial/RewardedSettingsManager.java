/*
 * Singleton that supplies the SettingsManager base with the rewarded configuration address and its
 * request parameters, both read back through getUrl and getParams. Either value can be replaced
 * through its setter, and params is null until setParams runs.
 */
package com.appnext.appnextinterstitial;

import com.appnext.core.SettingsManager;

import java.util.HashMap;

public class RewardedSettingsManager extends SettingsManager {
	private RewardedSettingsManager() {
	}

	private static RewardedSettingsManager instance;

	public static RewardedSettingsManager getInstance() {
		if (instance == null) {
			instance = new RewardedSettingsManager();
		}
		return instance;
	}

	private String url = "https://appnext.hs.llnwd.net/tools/sdkhtml/rewarded/v13/rewarded_config.txt";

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
