// Stand-in for the ad network core's container: the ads loaded for one placement.
package com.appnext.core;

import java.util.ArrayList;

public class AdContainer {
	private final String placementID;
	private final ArrayList<AppnextAd> ads = new ArrayList<AppnextAd>();
	private String html;

	AdContainer(String placementID) {
		this.placementID = placementID;
	}

	public ArrayList<AppnextAd> getAds() {
		return ads;
	}

	public String getPlacementID() {
		return placementID;
	}

	public void setHtml(String html) {
		this.html = html;
	}
}
