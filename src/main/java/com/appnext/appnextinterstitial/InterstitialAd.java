package com.appnext.appnextinterstitial;

import com.appnext.core.AppnextAd;

public class InterstitialAd extends AppnextAd {

	private static final long serialVersionUID = 3889030223267203195L;

	/**
	 * Constructor.
	 * 
	 * @param originalAd
	 *            - the ad this object is copied from.
	 */
	protected InterstitialAd(AppnextAd originalAd) {
		super(originalAd);
	}

	public String getUrlApp() {
		return getAppURL();
	}
}
