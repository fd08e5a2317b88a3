/*
 * Plays a full-screen video ad in landscape, then shows a web end page that lists more ads.
 * onCreate picks fullscreen or rewarded settings from the "type" extra, and the config callback
 * (server values or built-in defaults) then calls loadAds, which picks the first unshown ad and
 * adds a TextureView whose surface starts the media player. prepareVideo builds the progress
 * indicator and install button, starts playback and schedules the one-second tick that animates
 * them. When the video completes, a WebView replaces it, and its JavaScript bridge serves ad data
 * and forwards clicks. Clicks run through doClick to onMarket, while the flags canGoBack and
 * finished decide whether back presses, ticking and resumes take effect.
 */
package com.appnext.appnextinterstitial;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.LinearInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appnext.core.AdsManager;
import com.appnext.core.AppnextActivity;
import com.appnext.core.AppnextAd;
import com.appnext.core.AppnextCK;
import com.appnext.core.AppnextHelperClass;
import com.appnext.core.Data;
import com.appnext.core.SettingsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/*
 * Activity for the Fullscreen Ad
 * 
 */

@SuppressLint("NewApi")
public class FullscreenActivity extends AppnextActivity implements AppnextCK.IMarket {

	/**
	 * Tick period in milliseconds; it is both the reschedule delay of tick and the length of each
	 * progress animation, so the bar moves continuously between ticks.
	 */
	private final int TICK = 1000;

	private TextureView textureView;
	/**
	 * Taken from the shared player singleton in initMediaPlayer and released in onDestroy; while
	 * it is null, pause, resume, back and tick skip all player work.
	 */
	private MediaPlayer mMediaPlayer;

	private Handler mHandler;
	private RelativeLayout videoLayout;
	private RelativeLayout installView;

	/**
	 * Ad being played; set once in loadAds and used for the impression, the install button clicks,
	 * the video URLs and the page's "runcached" parameter.
	 */
	private AppnextAd currentAd;
	/**
	 * Last ad passed to doClick; onMarket and error() read it to notify the server about that
	 * specific ad.
	 */
	private AppnextAd clickedAd;
	private ProgressBar progress;
	private Circle circle;

	/**
	 * Gates onBackPressed; overwritten from "can_close" and set back to true after close_delay
	 * seconds or when the video completes.
	 */
	private boolean canGoBack = true;
	/**
	 * Set once on video completion; it stops tick rescheduling, blocks restart in onResume and
	 * switches the pause and back reports to their end-page variants.
	 */
	private boolean finished = false;

	/**
	 * Full list from the ads manager, exposed to the end page through getAdCount and getAdAt.
	 */
	private ArrayList<AppnextAd> adsList;

	/**
	 * String settings read with Integer, Long and Boolean parsing later, so every value must be
	 * numeric or boolean text where those parsers expect it.
	 */
	private HashMap<String, String> config;

	/**
	 * Timestamp taken in onCreate; prepareVideo reports the elapsed time once and resets it to 0
	 * so that report is not repeated.
	 */
	private long timetoshow = 0;
	
	/**
	 * 1 selects fullscreen settings and the "fullscreen_" report prefix; any other value selects
	 * rewarded.
	 */
	private int type; 
	
	/**
	 * Shows the remaining whole seconds inside the circle; it exists only when progress_type is
	 * "clock".
	 */
	private TextView clockText;

	private WebView thankYouWeb;

	/** Shows the loader and closes the activity if no video starts in time */
	private Runnable progressbarRunnable = new Runnable() {
		// Covers the screen with the loader image and arms a 3-second kill timer; tick cancels
		// both once playback position passes 0.
		public void run() {
			showClickMask(mainLayout, Base64.decode(Data.getImage("loader"), Base64.DEFAULT));
			// Removed by tick or by onDestroy's removeCallbacksAndMessages; otherwise the activity
			// closes 3 s after the loader appears.
			mHandler.postDelayed(killActivityRunnable, 3000);
		}
	};
	
	/** Timeout, if there is really no video to be played */
	private Runnable killActivityRunnable = new Runnable() {
		public void run() {
			finish();
		};
	};


	/** Applies the downloaded config (or defaults on error) and then loads the ads */
	private SettingsManager.ConfigCallback configCallback = new SettingsManager.ConfigCallback() {
		// Ads load only after config arrives, because every later step reads keys from this map.
		public void loaded(HashMap<String, String> _config) {
			config = _config;

			// Boolean.parseBoolean gives true only for "true" in any case, so a missing or other
			// value disables back until close_delay or completion re-enables it.
			canGoBack = Boolean.parseBoolean(config.get("can_close"));
			loadAds();
		};

		// On a config failure the activity still plays, using a full default set that includes
		// every key read later.
		public void error(String s) {

			config = new HashMap<String, String>();
			config.put("progress_type", "bar");
			config.put("progress_color", "41adde");
			config.put("progress_delay", "0");
			config.put("button_color", "ffffff");
			config.put("button_text", "Install");
			config.put("button_width", "-1");
			config.put("button_height", "-1");
			config.put("button_position", "bottomright");
			config.put("can_close", "true");
			config.put("close_delay", "0");

			// "30" makes initMediaPlayer prefer the 30-second high-quality video URL.
			config.put("video_length", "30");

			loadAds();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate so the activity starts in sensor landscape.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		super.onCreate(savedInstanceState);
		currentFunction();

		mHandler = new Handler();

		mainLayout = new RelativeLayout(this);
		mainLayout.setBackgroundColor(Color.BLACK);
		setContentView(mainLayout);

		videoLayout = new RelativeLayout(this);
		mainLayout.addView(videoLayout);
		videoLayout.getLayoutParams().width = LayoutParams.MATCH_PARENT;
		videoLayout.getLayoutParams().height = LayoutParams.MATCH_PARENT;

		// Placement ID from the launching intent; it keys ad lookup, reports and the bridge's "id"
		// parameter.
		placementID = getIntent().getExtras().getString("id");
		type = getIntent().getExtras().getInt("type");
		// Both settings managers report to the same callback, so the rest of the flow does not
		// depend on type.
		if(type == 1) {
			FullscreenSettingsManager.getInstance().downloadConfig(configCallback);
		}else {
			RewardedSettingsManager.getInstance().downloadConfig(configCallback);
		}
		// report adds the "fullscreen_" or "rewarded_" prefix, e.g. type 1 sends "fullscreen_ad
		// displayed".
		report("RVSDK_151203", placementID, "" + InterstitialManager.session, "ad displayed");
		
		// Start of the time_to_show measurement, which ends when playback starts in prepareVideo.
		timetoshow = System.currentTimeMillis();
	}

	@Override
	protected void onError(String error) {
		// The listener is optional; with none registered, errors are silently dropped.
		if(InterstitialManager.getOnAdError() != null) {
			InterstitialManager.getOnAdError().adError(error);
		}
	}
	
	/** Request for ads */
	private void loadAds() {
		FullscreenAdsManager.getInstance().getAdList(this, placementID, new AdsManager.AdListener() {

			@Override
			public void loaded(ArrayList<AppnextAd> adList) {
				// Kept for the end page; the played ad itself comes from getFirst, not from this
				// list.
				adsList = adList;
				currentAd = FullscreenAdsManager.getInstance().getFirst(
						placementID);

				// If no ad comes back, the shown list is cleared and the lookup retried once, so
				// previously shown ads can be served again.
				if (currentAd == null) {
					FullscreenAdsManager.getInstance().clearShownList();
					currentAd = FullscreenAdsManager.getInstance().getFirst(
							placementID);
				}

				// A second null ends the activity after reporting "No ads".
				if (currentAd == null) {
					onError("No ads");
					finish();
					return;
				} else {
					// Marking the banner as shown makes the next getFirst return a different ad
					// until the list is cleared.
					FullscreenAdsManager.getInstance().setShown(
							currentAd.getBannerID());
				}
				
				// The video surface is created only after an ad exists; the player starts from its
				// availability callback, not here.
				textureView = new TextureView(FullscreenActivity.this);
				videoLayout.addView(textureView);
				textureView.getLayoutParams().height = LayoutParams.MATCH_PARENT;
				textureView.getLayoutParams().width = LayoutParams.MATCH_PARENT;

				textureView
						.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

							public void onSurfaceTextureUpdated(
									SurfaceTexture surface) {

							}

							public void onSurfaceTextureSizeChanged(
									SurfaceTexture surface, int width,
									int height) {

							}

							public boolean onSurfaceTextureDestroyed(
									SurfaceTexture surface) {
								// Returning true lets TextureView release the SurfaceTexture.
								return true;
							}

							public void onSurfaceTextureAvailable(
									SurfaceTexture surface, int width,
									int height) {

								// The first surface creates the player; a later surface (for
								// example after the view is re-attached) is just bound to the
								// existing player.
								if (mMediaPlayer == null) {
									AppnextHelperClass
											.log("onSurfaceTextureAvailable");
									initMediaPlayer(surface);
								} else {
									AppnextHelperClass
											.log("mMediaPlayer not null");
									mMediaPlayer
											.setSurface(new Surface(surface));
								}

							}
						});
			}

			@Override
			public void error(String error) {
				// A failed ad request ends the activity after notifying the optional error
				// listener.
				if(InterstitialManager.getOnAdError() != null) {
					InterstitialManager.getOnAdError().adError(error);
				}
				finish();
			}
		});
	}

	@Override
	protected void postView(AppnextAd ad, AppnextCK.IMarket market) {
			// Posts the view for currentAd; on success the market callback reveals the install
			// button, which initInstall leaves invisible.
			super.postView(currentAd, new AppnextCK.IMarket() {
				
				@Override
				public void onMarket(String marketURL) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Runs on the UI thread because the market callback can arrive from
							// another thread and views may only be touched on the UI thread.
							installView.setVisibility(View.VISIBLE);
						}
					});
				}
				
				@Override
				public void error() {
					// Reports the ad's app URL with a "broken_link" action when the view post
					// fails.
					report("RVSDK_151203", placementID, new InterstitialAd(ad).getUrlApp(), "broken_link");
					
					
				}
			});
	}
	/** init MediaPlayer */
	private void initMediaPlayer(SurfaceTexture surface) {

		AppnextHelperClass.log("initMediaPlayer");
		String videoAddr;
		// Source fallback: with "30" it tries the 30-second high URL, then the high URL, then the
		// base URL; otherwise high, then base, with an empty string moving to the next choice.
		if (config.get("video_length").equals("30")) {
			videoAddr = currentAd.getVideoUrlHigh30Sec();
			if(videoAddr.equals("")) videoAddr = currentAd.getVideoUrlHigh();
			if(videoAddr.equals("")) videoAddr = currentAd.getVideoUrl();
		} else {
			videoAddr = currentAd.getVideoUrlHigh();
			if(videoAddr.equals("")) videoAddr = currentAd.getVideoUrl();
		}
		
		// Each ".webm" or ".mp4" gets an "_o" suffix, e.g. "clip.mp4" becomes "clip_o.mp4";
		// String.replace changes every occurrence.
		videoAddr = videoAddr.replace(".webm", "_o.webm");
		videoAddr = videoAddr.replace(".mp4", "_o.mp4");

try {
	// The player instance is shared through a singleton, so the prepared flag is reset on it after
	// this activity starts playback.
	mMediaPlayer = AppnextMediaPlayer.getInstance().getMediaPlayer();
	mMediaPlayer.setSurface(new Surface(surface));
	prepareVideo();
	AppnextMediaPlayer.getInstance().setPrepared(false);
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			/** at video end */
			public void onCompletion(MediaPlayer mp) {
				// Ignores a completion event when nothing has actually played, i.e. position or
				// duration is 0.
				if (mMediaPlayer == null || mMediaPlayer.getCurrentPosition() == 0
						|| mMediaPlayer.getDuration() == 0) {
					return;
				}
				// Guards against handling completion twice, since the end page and reports must
				// fire only once.
				if (finished)
					return;
				AppnextHelperClass.log("onCompletion. " + mMediaPlayer.getCurrentPosition() + "/" + mMediaPlayer.getDuration());
				// Setting finished before building the end page stops tick from rescheduling.
				finished = true;
				showVideoEnded();
				if(InterstitialManager.getOnVideoEndedCallback() != null) {
					InterstitialManager.getOnVideoEndedCallback().videoEnded();
				}
				// Back is always allowed on the end page, whatever can_close said.
				canGoBack = true;
				report("RVSDK_151203", placementID, "" + InterstitialManager.session, "video_ended");
				Thread.dumpStack();
			}

		});
} catch(Exception e) {
	onError(e.toString());
	finish();
}
	}

	/**
	 * Builds the overlay views, applies mute, schedules the delayed progress display and close
	 * re-enable, then starts playback and the tick loop.
	 */
	private void prepareVideo() {
		AppnextHelperClass.log("onPrepared");
		initViews();
		// InterstitialManager's mute setting maps to volume 0 or full volume on both channels.
		if(InterstitialManager.getMute()) {
			mMediaPlayer.setVolume(0, 0);
		}else {
			mMediaPlayer.setVolume(1, 1);
		}

		
		// Progress is measured in milliseconds, e.g. a 30000 ms video gives max 30000, and tick
		// feeds the position in ms.
		if (progress != null)
			progress.setMax(mMediaPlayer.getDuration());

		// progress_delay is in seconds, e.g. "2" shows the indicator after 2000 ms; "0" posts it
		// right away.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				if (progress != null)
					progress.setVisibility(View.VISIBLE);
				if(circle != null) {
					circle.setVisibility(View.VISIBLE);
					clockText.setVisibility(View.VISIBLE);
				}
			}
		}, Long.parseLong(config.get("progress_delay")) * 1000);

		// A positive close_delay re-enables back after that many seconds; 0 leaves canGoBack as
		// set from config.
		if(Long.parseLong(config.get("close_delay")) > 0) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					canGoBack = true;
				}
			}, Long.parseLong(config.get("close_delay")) * 1000);
		}
		
		// Playback always starts at the beginning, whatever position the shared player held.
		mMediaPlayer.seekTo(0);
		mMediaPlayer.start();

		mMediaPlayer.seekTo(0);

		// Starts the ticker, which reschedules itself every TICK ms until the end or until
		// finished.
		mHandler.postDelayed(tick, TICK);
		if(clockText != null) {
			// Initial remaining seconds, e.g. 30500 ms shows "30" through integer division.
			clockText.setText(mMediaPlayer.getDuration()/1000 + "");
		}

		// The impression is counted when playback starts, not when the ad was chosen.
		click.adImpression(currentAd);
		report("RVSDK_151203", placementID, "" + InterstitialManager.session, "play_video");

		// Elapsed ms from onCreate to playback, reported once.
		if(timetoshow > 0) {
			report("RVSDK_151203", placementID, "" + (System.currentTimeMillis() - timetoshow), "time_to_show");
			AppnextHelperClass.log("timetoshow " + (System.currentTimeMillis() - timetoshow));
			timetoshow = 0;
		}
	}

	private void initViews() {
		// "bar" and "clock" create their indicator; any other value, "none" included, leaves both
		// null so tick only updates the clock text if it exists.
		if (config.get("progress_type").equals("bar")) {
			initProgressBar();
		} else if (config.get("progress_type").equals("clock")) {
			initCircle();
		} else if (config.get("progress_type").equals("none")) {

		}
		// The install button is created for every progress type.
		initInstall();
		// Must follow initInstall, because the market callback sets installView visible.
		postView(currentAd, null);
	}
	
	@SuppressLint("RtlHardcoded")
	private void initProgressBar() {
		// Horizontal determinate style makes the bar draw a fill proportional to progress over
		// max.
		progress = new ProgressBar(FullscreenActivity.this, null,
				android.R.attr.progressBarStyleHorizontal);
		progress.setIndeterminate(false);
		// The view is added before its params are cast, so getLayoutParams returns
		// RelativeLayout.LayoutParams. ALIGN_PARENT_BOTTOM pins the 4 dp bar to the bottom.
		videoLayout.addView(progress);

		((RelativeLayout.LayoutParams) progress.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		progress.getLayoutParams().width = LayoutParams.MATCH_PARENT;
		progress.getLayoutParams().height = convertDpToPixel(FullscreenActivity.this, 4);
		((RelativeLayout.LayoutParams) progress.getLayoutParams()).setMargins(convertDpToPixel(FullscreenActivity.this, 0),
				convertDpToPixel(FullscreenActivity.this, 20),
				convertDpToPixel(FullscreenActivity.this, 0),
				convertDpToPixel(FullscreenActivity.this, 0));
		
		
		// Eight radii, one x and one y per corner, give 5 px rounded ends to the fill.
		ShapeDrawable pgDrawable = new ShapeDrawable(new RoundRectShape(
				new float[] { 5, 5, 5, 5, 5, 5, 5, 5 }, null, null));

		String progress_color = config.get("progress_color");
		if (progress_color == null)
			progress_color = "41adde";

		// Config colors are stored without '#', e.g. "41adde" becomes "#41adde" for
		// Color.parseColor.
		if (!progress_color.startsWith("#"))
			progress_color = "#" + progress_color;

		pgDrawable.getPaint().setColor(Color.parseColor(progress_color));

		// ClipDrawable shows a left-anchored horizontal slice sized by its level, which the
		// progress bar sets from progress over max.
		ClipDrawable progress_clip = new ClipDrawable(pgDrawable,
				Gravity.LEFT, ClipDrawable.HORIZONTAL);

		progress.setProgressDrawable(progress_clip);
		// Grey background is the unfilled track behind the clipped fill.
		progress.setBackgroundColor(Color.parseColor("#959595"));
		// Hidden until the progress_delay runnable shows it.
		progress.setVisibility(View.GONE);

	}
	
	private void initCircle() {
		String circle_color = config.get("progress_color");
		if (circle_color == null)
			circle_color = "41adde";

		if (!circle_color.startsWith("#"))
			circle_color = "#" + circle_color;
		
		// The circle takes the color string with '#' already added, the same value used for the
		// clock text.
		circle = new Circle (FullscreenActivity.this, null, circle_color);
		videoLayout.addView(circle);

		((RelativeLayout.LayoutParams) circle.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// 32 dp square pinned to the bottom-left with 12 dp margins; clockText uses the same
		// margins so it sits over the circle.
		circle.getLayoutParams().width = convertDpToPixel(FullscreenActivity.this, 32);
		circle.getLayoutParams().height = convertDpToPixel(FullscreenActivity.this, 32);
		((RelativeLayout.LayoutParams) circle.getLayoutParams()).setMargins(convertDpToPixel(FullscreenActivity.this, 12),
				convertDpToPixel(FullscreenActivity.this, 12),
				convertDpToPixel(FullscreenActivity.this, 12),
				convertDpToPixel(FullscreenActivity.this, 12));

		
		// Text stays centered by gravity in a 30 by 34 dp box, roughly over the 32 dp circle.
		clockText = new TextView(this);
		clockText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		clockText.setTextColor(Color.parseColor(circle_color));
		videoLayout.addView(clockText);
		clockText.getLayoutParams().width = convertDpToPixel(FullscreenActivity.this, 30);
		clockText.getLayoutParams().height = convertDpToPixel(FullscreenActivity.this, 34);
		((RelativeLayout.LayoutParams) clockText.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		((RelativeLayout.LayoutParams) clockText.getLayoutParams()).setMargins(convertDpToPixel(FullscreenActivity.this, 12),
				convertDpToPixel(FullscreenActivity.this, 12),
				convertDpToPixel(FullscreenActivity.this, 12),
				convertDpToPixel(FullscreenActivity.this, 12));
		clockText.setGravity(Gravity.CENTER);
		
		// Both stay hidden until the progress_delay runnable shows them.
		clockText.setVisibility(View.GONE);
		circle.setVisibility(View.GONE);

	}

	@SuppressWarnings("deprecation")
	private void initInstall() {
		// Wrapper that carries the position rules and a larger click target around the button.
		installView = new RelativeLayout(FullscreenActivity.this);
		videoLayout.addView(installView);
		installView.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
		installView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
		installView.setPadding(convertDpToPixel(FullscreenActivity.this, 5), convertDpToPixel(FullscreenActivity.this, 5), convertDpToPixel(FullscreenActivity.this, 5), convertDpToPixel(FullscreenActivity.this, 5));
		((RelativeLayout.LayoutParams) installView.getLayoutParams()).setMargins(convertDpToPixel(FullscreenActivity.this, 15), convertDpToPixel(FullscreenActivity.this, 15), convertDpToPixel(FullscreenActivity.this, 15), convertDpToPixel(FullscreenActivity.this, 15));

		Button install = new Button(this);
		// Config text is the default; a non-empty text from InterstitialManager overrides it, and
		// the same order applies to the color below.
		install.setText(config.get("button_text"));
		if (!InterstitialManager.getButtonText().equals(""))
			install.setText(InterstitialManager.getButtonText());
		installView.addView(install);

		// RoundRectShape with an inset RectF draws a 4 px ring with 20 px corners instead of a
		// filled shape.
		float stroke = 4, radius = 20;
		ShapeDrawable btn = new ShapeDrawable(new RoundRectShape(new float[] { radius, radius, radius, radius, radius, radius, radius, radius }, new RectF(stroke, stroke, stroke, stroke),
				new float[] { radius, radius, radius, radius, radius, radius, radius, radius }));
		
		// Override first, then the "ffffff" fallback only when the config has no color.
		String color = config.get("button_color");
		if (!InterstitialManager.getButtonColor().equals("")) {
			color = InterstitialManager.getButtonColor();
		}
		if (color == null)
			color = "ffffff";

		if (!color.startsWith("#"))
			color = "#" + color;

		// The same color value goes to both the ring and the button text.
		btn.getPaint().setColor(Color.parseColor(color));
		install.setBackgroundDrawable(btn);
		install.setTypeface(null, Typeface.BOLD);

		install.setTextColor(Color.parseColor(color));
		install.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		install.setPadding(convertDpToPixel(FullscreenActivity.this, 15), convertDpToPixel(FullscreenActivity.this, 5), convertDpToPixel(FullscreenActivity.this, 15), convertDpToPixel(FullscreenActivity.this, 5));

		int w, h;
		// -1 means wrap content; any other value is taken as dp, e.g. 120 becomes
		// convertDpToPixel(120).
		w = Integer.parseInt(config.get("button_width"));
		h = Integer.parseInt(config.get("button_height"));

		if (w == -1) {
			install.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
		} else {
			install.getLayoutParams().width = convertDpToPixel(FullscreenActivity.this, w);
		}

		if (h == -1) {
			install.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
		} else {
			install.getLayoutParams().height = convertDpToPixel(FullscreenActivity.this, h);
		}

		
		// Matched case-insensitively; an unrecognised value adds no rule, so it ends up top-left
		// like "topleft".
		String position = config.get("button_position").toLowerCase(Locale.getDefault());

		if (position.equals("topleft")) {
			// top left is the default placement, no rule needed
		} else if (position.equals("top")) {
			((RelativeLayout.LayoutParams) installView.getLayoutParams())
					.addRule(RelativeLayout.CENTER_HORIZONTAL);
		} else if (position.equals("topright")) {
			((RelativeLayout.LayoutParams) installView.getLayoutParams())
					.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		} else if (position.equals("left")) {
			((RelativeLayout.LayoutParams) installView.getLayoutParams())
					.addRule(RelativeLayout.CENTER_VERTICAL);
		} else if (position.equals("center")) {
			((RelativeLayout.LayoutParams) installView.getLayoutParams())
					.addRule(RelativeLayout.CENTER_IN_PARENT);
		} else if (position.equals("right")) {
			((RelativeLayout.LayoutParams) installView.getLayoutParams())
					.addRule(RelativeLayout.CENTER_VERTICAL);
			((RelativeLayout.LayoutParams) installView.getLayoutParams())
					.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		} else if (position.equals("bottomleft")) {
			((RelativeLayout.LayoutParams) installView.getLayoutParams())
					.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		} else if (position.equals("bottom")) {
			((RelativeLayout.LayoutParams) installView.getLayoutParams())
					.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			((RelativeLayout.LayoutParams) installView.getLayoutParams())
					.addRule(RelativeLayout.CENTER_HORIZONTAL);
		} else if (position.equals("bottomright")) {
			((RelativeLayout.LayoutParams) installView.getLayoutParams())
					.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			((RelativeLayout.LayoutParams) installView.getLayoutParams())
					.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		
		// Both the button and its wrapper report the click as "install_clicked_page1" for
		// currentAd.
		install.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				adClick(currentAd);
			}
		});

		installView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				adClick(currentAd);
			}
		});
		// INVISIBLE keeps its layout space; postView's market callback makes it visible.
		installView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		currentFunction();
	};

	@SuppressLint({ "SetJavaScriptEnabled", "InlinedApi" })
	protected void showVideoEnded() {
		thankYouWeb = new WebView(FullscreenActivity.this);
		mainLayout.addView(thankYouWeb);
		thankYouWeb.getLayoutParams().width = LayoutParams.MATCH_PARENT;
		thankYouWeb.getLayoutParams().height = LayoutParams.MATCH_PARENT;

		// JavaScript is needed for the end page to call the bridge; file access is off and mixed
		// content is refused from Lollipop on.
		thankYouWeb.getSettings().setJavaScriptEnabled(true);
		thankYouWeb.getSettings().setAllowFileAccess(false);
		thankYouWeb.getSettings().setAppCacheEnabled(true);
		thankYouWeb.getSettings().setDomStorageEnabled(true);
		thankYouWeb.getSettings().setDatabaseEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			thankYouWeb.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		thankYouWeb.setWebChromeClient(new WebChromeClient());
		// Exposes WebAppInterface to page scripts under the name "Appnext"; its methods are called
		// on a background thread, not the UI thread.
		thankYouWeb.addJavascriptInterface(new WebAppInterface(this), "Appnext");
		thankYouWeb.setWebViewClient(new WebViewClient() {
			// https URLs on the end page's own host stay in the WebView; other http or https links
			// open in an external activity; anything else gets the default handling.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (isThankYouPageOrigin(url)) {
					view.loadUrl(url);
					return true;
				}
				// Covers both http and https; a failed launch is swallowed and the URL is still
				// treated as handled.
				if (url.startsWith("http")) {
					Intent externalIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					externalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						startActivity(externalIntent);
					} catch (Exception e) {
					}
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		
		// The end page then pulls ad data back through the bridge.
		thankYouWeb.loadUrl(THANK_YOU_PAGE);
		
	}

	private static final String THANK_YOU_PAGE = "https://cdn.sdk-vendor.example/tools/sdkhtml/rewarded/v14/index.html";

	/**
	 * True only for an https URL whose host matches the end page host case-insensitively, e.g. an
	 * http URL on the same host returns false.
	 */
	private boolean isThankYouPageOrigin(String url) {
		if (url == null) {
			return false;
		}
		Uri target = Uri.parse(url);
		String host = Uri.parse(THANK_YOU_PAGE).getHost();
		return "https".equalsIgnoreCase(target.getScheme()) && host != null && host.equalsIgnoreCase(target.getHost());
	}

	public class WebAppInterface {
		Context mContext;

		WebAppInterface(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public int getAdCount() {
			AppnextHelperClass.log("getAdCount");
			// Reads the list set in loadAds; the page indexes it from 0 to count minus 1.
			return adsList.size();
		}

		@JavascriptInterface
		public String getAdAt(int i) {
			AppnextHelperClass.log("getAdAt " + i);
			// Each ad is serialized to JSON by the ads manager for the page.
			return FullscreenAdsManager.getInstance().getAdJSON(adsList.get(i));
		}

		@JavascriptInterface
		public void ready(String name) {
			AppnextHelperClass.log("ready");
		}

		@JavascriptInterface
		public String getDeviceDetails() {
			AppnextHelperClass.log("getDeviceDetails");
			calculateScreenSize();

			// Converts pixels to dp as strings, e.g. a 1080 px height at density 2 gives 540.
			String ret = "{\"windowHeight\":\"" + (screenHeight / getResources().getDisplayMetrics().density) + "\"," + "\"windowWidth\":\""
					+ (screenWidth / getResources().getDisplayMetrics().density) + "\"}";
			return ret;
		}

		@JavascriptInterface
		public void noapps() {
			AppnextHelperClass.log("noapps");
			if(InterstitialManager.getOnAdError() != null) {
				InterstitialManager.getOnAdError().adError("No ads.");
			}
			// The page reports an empty list; the activity closes after the optional error
			// listener is told.
			finish();
		}

		@JavascriptInterface
		public void click(String add) {
			AppnextHelperClass.log("click " + add);
			// The page passes an ad as JSON, and the String overload parses it.
			adClick(add);
		}

		@JavascriptInterface
		public void pre_click(String add) {
			AppnextHelperClass.log("pre_click " + add);
		}

		@JavascriptInterface
		public void close_appwall() {
			AppnextHelperClass.log("close_appwall");
			report("RVSDK_151203", placementID, "" + InterstitialManager.session, "video_closed_page2");
			
			// Notifies the close listener before finishing, the same as a back press.
			onClose();
			finish();
		}

		@JavascriptInterface
		public String getParameter(String s) {
			AppnextHelperClass.log("getParameter " + s);
			// Unknown keys return an empty string rather than null.
			if (s.equals("id")) {
				return placementID;
			} else if (s.equals("btitle")) {
				return InterstitialManager.getButtonText();
			} else if (s.equals("bcolor")) {
				return InterstitialManager.getButtonColor();
			} else if (s.equals("runcached")) {
				// Banner ID of the played ad, so the page can tell it apart from the others.
				return "" + currentAd.getBannerID();
			} else if (s.equals("type")) {
				return "full_screen";
			} else if (s.equals("vid")) {
				return "vid";
			} else if (s.equals("dev")) {
				return "false";
			} else {
				return "";
			}
		}
		
		@JavascriptInterface
		public String getParams(String s) {
			AppnextHelperClass.log("getParameter " + s);
			return getParameter(s);
		}
		
		@JavascriptInterface
		public void log(String s) {
			AppnextHelperClass.log(s);
		}
	}

	@Override
	public void onBackPressed() {
		// While canGoBack is false, back presses are swallowed entirely.
		if (canGoBack) {
			// The reported value is the playback position in ms; the action distinguishes closing
			// during the video from closing on the end page.
			if (mMediaPlayer != null) {
				if(!finished) {
					report("RVSDK_151203", placementID, "" + mMediaPlayer.getCurrentPosition(), "video_closed_back");
				}else {
					report("RVSDK_151203", placementID, "" + mMediaPlayer.getCurrentPosition(), "video_closed_back_page2");
				}
			}
			onClose();
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		currentFunction();
		// Stops the ticker so no animations run while paused; onResume posts it again.
		mHandler.removeCallbacks(tick);
		if (mMediaPlayer != null) {
			mMediaPlayer.pause();
			// No pause report once the video has finished.
			if(!finished) {
				report("RVSDK_151203", placementID, "" + InterstitialManager.session, "video_paused");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		currentFunction();
		toggleHideyBar();

		// The first onResume runs before the player exists; after completion the player is not
		// restarted, which keeps the end page in place.
		if (mMediaPlayer != null && !finished) {
			hideClickMask();
			mMediaPlayer.start();
			mHandler.postDelayed(tick, TICK);
			report("RVSDK_151203", placementID, "" + InterstitialManager.session, "video_resumed");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		currentFunction();
		// Passing null removes every pending runnable (tick, delayed show, close delay, loader and
		// kill timers) before the player is released.
		mHandler.removeCallbacksAndMessages(null);
		FullscreenAdsManager.getInstance().forceUpdate(getApplicationContext(), placementID);
		if (mMediaPlayer != null) mMediaPlayer.release();
	}

	private void adClick(String ad) {

		AppnextAd a = FullscreenAdsManager.getInstance().parseAd(ad);

		// A page click on the same package as the played ad reports "install_clicked_page2"; any
		// other package reports "install_clicked_additional".
		if (currentAd.getAdPackage().equals(a.getAdPackage())) {
			report("RVSDK_151203", getVid(ad), placementID, "" + InterstitialManager.session, "install_clicked_page2");
		} else {
			report("RVSDK_151203", getVid(ad), placementID, "" + InterstitialManager.session, "install_clicked_additional");
		}

		// Both overloads pass this activity as the market callback, so results come back to
		// onMarket or error().
		doClick(a, this);
	}
	
	private void adClick(AppnextAd a) {
		report("RVSDK_151203", placementID, "" + InterstitialManager.session, "install_clicked_page1");

		doClick(a, this);
	}

	@Override
	protected void doClick(final AppnextAd ad, AppnextCK.IMarket m) {
		// A null ad does nothing: no loader, no listener call, no click.
		if(ad == null) {
			return;
		}
		// Posted to the UI thread because bridge calls arrive on a background thread.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				showClickMask(mainLayout, Base64.decode(Data.getImage("loader"), Base64.DEFAULT));
			}
		});
		// Remembered before the click request so onMarket and error() know which ad the result
		// belongs to.
		clickedAd = ad;
		if(InterstitialManager.getOnAdClicked() != null) {
			InterstitialManager.getOnAdClicked().adClicked();
		}
		super.doClick(ad, m);
	}
	
	public void onMarket(String market) {
		hideClickMask();
		try {
			// The server is notified when the resolved market URL does not contain the clicked
			// ad's package; failures here are ignored.
			if (clickedAd != null && !market.contains(clickedAd.getAdPackage())) {
				click.serverNotify("", clickedAd.getBannerID(), placementID, "15.12.03.RVSDK", "SetROpenV1");
			}
		} catch (Exception e) {
		}

		// Runs the install-tracking connection with the clicked ad's package, market URL, stored
		// cookie and banner ID before opening the market.
		new InterstitialService(clickedAd.getAdPackage(), market, AppnextHelperClass.getCookie("admin.sdk-vendor.example", "applink"), clickedAd.getBannerID(), placementID, "15.12.03.RVSDK",
				new DownloadReceiver(new Handler())).doConnection(getApplicationContext());

		// Redirect to market
		Intent browserIntent = new Intent(Intent.ACTION_VIEW);
		// The market URL opens in whatever activity handles it, in a new task since the request
		// comes from this ad screen.
		browserIntent.setData(Uri.parse(market));

		browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// With no handler installed the exception is swallowed and nothing opens.
		try {
			startActivity(browserIntent);
		} catch (Exception e) {
		}
	}

	/**
	 * If Received a broken link for this ad, report
	 */
	public void error() {
		// Sends the stored cookie and the clicked banner ID to the server, then reports the
		// clicked ad's app URL as "broken_link".
		click.serverNotify(AppnextHelperClass.getCookie("admin.sdk-vendor.example", "applink"), clickedAd.getBannerID(), placementID, "15.12.03.RVSDK", "SetDOpenV1");
		report("RVSDK_151203", placementID, new InterstitialAd(clickedAd).getUrlApp(), "broken_link");
		
	}

	private void onClose() {
		// The listener is optional; both back and the page's close call reach it.
		if(InterstitialManager.getOnAdClosedCallback() != null) {
			InterstitialManager.getOnAdClosedCallback().onAdClosed();
		}
	}

	/************************************************** Ticker **************************************************/

/**
 * Runs every TICK ms while the video plays: animates the progress bar or clock
 * and updates the remaining seconds.
 */
Runnable tick = new Runnable() {

	public void run() {
		AppnextHelperClass.log("tick");
			if (mMediaPlayer != null) {
				AppnextHelperClass.log(mMediaPlayer.getCurrentPosition() + " of " + mMediaPlayer.getDuration());
				// The bar is animated when it lags the player or the player is still at or before
				// 0, so a stalled position does not restart an animation every tick.
				if (progress != null
						&& (progress.getProgress() != mMediaPlayer
								.getCurrentPosition() || mMediaPlayer
								.getCurrentPosition() <= 0)) {
					// Animates to position plus 1 ms over one tick, linearly, so the bar glides
					// instead of jumping once a second.
					ObjectAnimator animation = ObjectAnimator.ofInt(progress, "progress", mMediaPlayer.getCurrentPosition()+1);
					animation.setDuration (TICK); //in milliseconds
					animation.setInterpolator(new LinearInterpolator());
					animation.start();
				}
				if(circle != null) {
					// Remaining arc in degrees, e.g. 15000 of 30000 ms gives 360 minus 180, i.e.
					// 180.
					CircleAngleAnimation animation = new CircleAngleAnimation(circle, (int)(360 - (((float)mMediaPlayer.getCurrentPosition() / mMediaPlayer.getDuration()) * 360)));
					animation.setDuration(TICK); 
					circle.startAnimation(animation);
				}
				// Reschedules only before the end, e.g. 30000 ms duration and 12400 ms position
				// shows "17" and posts the next tick.
				if (mMediaPlayer.getCurrentPosition() < mMediaPlayer.getDuration()) {
					if(clockText != null) {
						clockText.setText(((mMediaPlayer.getDuration() - mMediaPlayer.getCurrentPosition()) / 1000) + "");
					}
					// Once finished is set, the loop stops even if the position is still below
					// duration.
					if (!finished) {
						mHandler.postDelayed(tick, TICK);
					}
				}
				// Real playback progress cancels the loader and kill timers and removes the loader
				// mask.
				if (mMediaPlayer.getCurrentPosition() > 0) {
					mHandler.removeCallbacks(progressbarRunnable);
					mHandler.removeCallbacks(killActivityRunnable);
					hideClickMask();
				}
			}
		
	}
	};
	
	private void currentFunction() {

	}
	
	private void report(String method, String bannerId, String value, String action) {
		// Prefixes the action by ad type, e.g. "play_video" becomes "rewarded_play_video" when
		// type is not 1; the five-argument overload below applies the same prefix.
		AppnextHelperClass.report(method, bannerId, value, (type == 1 ? "fullscreen_" : "rewarded_") + action);
	}
	
	private void report(String method, String CID, String bannerId, String value, String action) {
		AppnextHelperClass.report(method, CID, bannerId, value,(type == 1 ? "fullscreen_" : "rewarded_") + action);
	}	
	
}
