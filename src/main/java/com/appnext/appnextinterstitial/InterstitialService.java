/*
 * Fixes the open-report fields once at construction. doConnection then sends them to OPEN_URL
 * through AppnextHelperClass.performURLCall on a new thread. It passes RESULT_OK with the
 * response, or RESULT_ERROR with the exception text, to the DownloadReceiver. Each call starts its
 * own thread and makes a single attempt.
 */
package com.appnext.appnextinterstitial;

import android.content.Context;
import android.os.Bundle;

import com.appnext.core.AppnextHelperClass;

import java.util.HashMap;

/**
 * Tells the ad network, off the main thread, that an ad's store link was opened, and hands the
 * outcome to a DownloadReceiver.
 */
public class InterstitialService {

	public static final int RESULT_OK = 1;
	public static final int RESULT_ERROR = 0;

	private static final String OPEN_URL = "https://admin.appnext.com/AdOpened.aspx";

	/**
	 * Keys are the request field names. HashMap accepts null, so a null constructor argument is
	 * stored as a null value.
	 */
	private final HashMap<String, String> params = new HashMap<String, String>();
	private final DownloadReceiver receiver;

	public InterstitialService(String adPackage, String market, String applink, String bannerID, String placementID,
			String version, DownloadReceiver receiver) {
		params.put("pkg", adPackage);
		params.put("link", market);
		params.put("applink", applink);
		params.put("bid", bannerID);
		params.put("id", placementID);
		params.put("vs", version);
		this.receiver = receiver;
	}

	public void doConnection(Context context) {
		new Thread() {
			public void run() {
				Bundle result = new Bundle();
				int code;
				try {
					result.putString("result", AppnextHelperClass.performURLCall(OPEN_URL, params));
					code = RESULT_OK;
				} catch (Exception e) {
					result.putString("result", e.toString());
					code = RESULT_ERROR;
				}
				receiver.send(code, result);
			}
		}.start();
	}
}
