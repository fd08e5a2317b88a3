/*
 * Builds the request for a batch of ads, then prepares video playback for one ad the user has not
 * yet seen. urlForAds assembles the query from the placement, a fixed count, the category and
 * postback strings held by InterstitialManager, device identifiers and a random number.
 * SyncCustomAdLoad then fetches the player HTML into the container, picks the first unshown ad
 * that has a video, chooses its stream by the configured video length and hands it to
 * AppnextMediaPlayer. The shownBanners list is the shared state: setShown adds to it, getFirst
 * skips its entries and a full cycle clears it.
 */
package com.appnext.appnextinterstitial;

import android.content.Context;
import android.net.Uri;

import com.appnext.core.AdContainer;
import com.appnext.core.AdsManager;
import com.appnext.core.AppnextAd;
import com.appnext.core.AppnextHelperClass;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class FullscreenAdsManager extends AdsManager {

	/**
	 * Number of ads requested per call, sent as the cnt parameter.
	 */
	private final int AD_COUNT = 30;

	/**
	 * Banner IDs already shown, kept without duplicates for as long as the singleton lives.
	 */
	private ArrayList<String> shownBanners;

	private FullscreenAdsManager() {
		super();
		shownBanners = new ArrayList<String>();
	}

	private static FullscreenAdsManager instance;

	/**
	 * Creates the single instance on the first call and returns that same instance afterwards.
	 */
	public static FullscreenAdsManager getInstance() {
		if (instance == null) {
			instance = new FullscreenAdsManager();
		}
		return instance;
	}

	@Override
	protected String urlForAds(Context context, String placementID) {
		String url = "https://admin.appnext.com/offerWallApi.aspx?ext=t&pimp=1&vs=1&";
		url += "id=" + placementID;

		// Append the amount of ads to return
		url += "&cnt=" + AD_COUNT;

		url += "&type=json";

		url += "";

		url += "";

		// The category and postback strings are appended exactly as returned, so each must already
		// carry its own separator and parameter name.
		if (InterstitialManager.getCategories() != null) {
			url += InterstitialManager.getCategories();
		}

		if (InterstitialManager.getPostback() != null) {
			url += InterstitialManager.getPostback();
		}

		// AdsId
		url += "&adsid=" + AppnextHelperClass.getAdsID(context);

		// Device
		url += "&device=" + AppnextHelperClass.getDevice();

		// Random
		Random rand = new Random();
		// nextInt() can be negative, so the rnd value may carry a minus sign; it only gives each
		// request URL a different query string.
		url += "&rnd=" + rand.nextInt();

		AppnextHelperClass.log(url);
		return url;
	}

	@Override
	protected boolean adFilter(AppnextAd ad) {
		return true;
	}

	protected final static String SERVER_BASE_URL = "https://appnext.hs.llnwd.net/";

	protected final static String SERVER_URL = "https://appnext.hs.llnwd.net/tools/sdkhtml/rewarded/v14/index.html";

	@Override
	protected void SyncCustomAdLoad(Context context, AdContainer adcontainer)
			throws Exception {
		try {
			// The random suffix lies between 0 and 9998, so each fetch of the player page uses a
			// distinct URL.
			String html = AppnextHelperClass.performURLCall(SERVER_URL
					+ "?rnd=" + new Random().nextInt(9999), null);
			adcontainer.setHtml(html);

			AppnextHelperClass.log("------------------------------");
			AppnextHelperClass.log("");
			AppnextHelperClass.log("------------------------------");
			for (AppnextAd ad : adcontainer.getAds()) {
				AppnextHelperClass.log(ad.getAdTitle() + ": "
						+ isShown(ad.getBannerID()));
			}
			// When every ad with a video has been shown, the list is cleared and the search
			// restarts, so ads repeat in the same order instead of running out.
			AppnextAd ad = getFirst(adcontainer.getPlacementID());
			if (ad == null) {
				clearShownList();
				ad = getFirst(adcontainer.getPlacementID());
			}
			AppnextHelperClass.log("------------------------------");
			// A null result at this point means the container holds no ad with a non-empty video
			// URL.
			if (ad == null) {
				throw new Exception("");
			}
			String RefString1 = "";
			String RefString2 = "";
			String url;
			// With a video_length of 30, the 30-second high-quality stream is preferred. Each
			// fallback applies only when the previous URL is empty, ending at the plain video URL.
			if (FullscreenSettingsManager.getInstance().getConfig() != null &&
					FullscreenSettingsManager.getInstance().getConfig().get("video_length").equals("30")) {
				url = ad.getVideoUrlHigh30Sec();
				if (url.equals(""))
					url = ad.getVideoUrlHigh();
				if (url.equals(""))
					url = ad.getVideoUrl();
			} else {
				url = ad.getVideoUrlHigh();
				if (url.equals(""))
					url = ad.getVideoUrl();
			}
			
			url = url.replace(	"", RefString1).replace("", RefString2);

			AppnextMediaPlayer.getInstance().setDataSource(context, Uri.parse(url));
		} catch (Exception e) {
			reportError("Error loading video", adcontainer.getPlacementID());
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	protected AdContainer getContainer(String placementID) {
		return super.getContainer(placementID);
	}

	/**
	 * Checks for the ID first so that each banner is recorded only once.
	 */
	protected void setShown(String bannerID) {
		if (!shownBanners.contains(bannerID)) {
			shownBanners.add(bannerID);
		}
	}

	protected boolean isShown(String bannerID) {
		return shownBanners.contains(bannerID);
	}

	protected void clearShownList() {
		shownBanners.clear();
	}

	/**
	 * Walks the container's ads in their stored order. It returns the first ad with a non-empty
	 * video URL that is not in shownBanners, or null if no ad qualifies.
	 */
	protected AppnextAd getFirst(String placementID) {
		ArrayList<AppnextAd> ads = getContainer(placementID).getAds();
		Iterator<AppnextAd> iterator = ads.iterator();
		while (iterator.hasNext()) {
			AppnextAd appnextAd = iterator.next();
			if (appnextAd.getVideoUrl() != null && !appnextAd.getVideoUrl().equals("") &&
					!isShown(appnextAd.getBannerID())) {
				return appnextAd;
			}
		}
		return null;
	}
}
