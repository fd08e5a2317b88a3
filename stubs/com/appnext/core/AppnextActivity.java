// Stand-in for the ad network core's base activity: the ad's store link is resolved by following
// the redirects of its app address (off the main thread, the outcome on it), a click mask, and
// screen helpers.
package com.appnext.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;

public class AppnextActivity extends Activity {

	protected RelativeLayout mainLayout;
	protected String placementID;
	protected AppnextCK click = new AppnextCK();
	protected int screenWidth;
	protected int screenHeight;

	private RelativeLayout clickMask;

	protected void onError(String error) {
	}

	protected void postView(AppnextAd ad, AppnextCK.IMarket market) {
		resolve(ad, market);
	}

	protected void doClick(AppnextAd ad, AppnextCK.IMarket market) {
		resolve(ad, market);
	}

	private static boolean isStoreLink(String link) {
		return link.startsWith("market://") || link.contains("play.google.com/store");
	}

	private void resolve(final AppnextAd ad, final AppnextCK.IMarket market) {
		new Thread() {
			public void run() {
				String link = ad.getAppURL();
				try {
					for (int hop = 0; hop < 10 && !link.isEmpty() && !isStoreLink(link); hop++) {
						HttpURLConnection connection = (HttpURLConnection) new URL(AppnextHelperClass.local(link))
								.openConnection();
						connection.setInstanceFollowRedirects(false);
						connection.setConnectTimeout(10000);
						connection.setReadTimeout(10000);
						connection.getResponseCode();
						String location = connection.getHeaderField("Location");
						connection.disconnect();
						link = location == null ? "" : location;
					}
				} catch (Exception e) {
					AppnextHelperClass.log("link failed: " + e);
					link = "";
				}
				final String store = isStoreLink(link) ? link : null;
				runOnUiThread(new Runnable() {
					public void run() {
						if (store != null) {
							market.onMarket(store);
						} else {
							market.error();
						}
					}
				});
			}
		}.start();
	}

	protected void showClickMask(RelativeLayout layout, byte[] image) {
		hideClickMask();
		clickMask = new RelativeLayout(this);
		clickMask.setBackgroundColor(Color.argb(128, 0, 0, 0));
		clickMask.setClickable(true);
		ImageView loader = new ImageView(this);
		loader.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
		RelativeLayout.LayoutParams center = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		center.addRule(RelativeLayout.CENTER_IN_PARENT);
		clickMask.addView(loader, center);
		layout.addView(clickMask, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	protected void hideClickMask() {
		if (clickMask != null && clickMask.getParent() != null)
			((ViewGroup) clickMask.getParent()).removeView(clickMask);
		clickMask = null;
	}

	protected int convertDpToPixel(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	protected void toggleHideyBar() {
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	protected void calculateScreenSize() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	}

	/** The "vid" of an ad's JSON, "" when it has none. */
	protected String getVid(String adJson) {
		try {
			return new JSONObject(adJson).optString("vid", "");
		} catch (Exception e) {
			return "";
		}
	}
}
