// Stand-in for the ad network core's click and impression tracker: the events are logged as
// reports, nothing is sent to the ad network.
package com.appnext.core;

public class AppnextCK {

	public interface IMarket {
		void onMarket(String marketURL);

		void error();
	}

	public void adImpression(AppnextAd ad) {
		AppnextHelperClass.report("impression", ad.getBannerID(), ad.getAdPackage(), "impression");
	}

	public void serverNotify(String applink, String bannerID, String placementID, String version, String action) {
		AppnextHelperClass.report(version, bannerID, placementID, applink, action);
	}
}
