/*
 * Robolectric tests that drive FullscreenActivity end to end against AdNetwork. Each test builds
 * the activity with a placement id and type, then waits until the ad load either shows the video
 * surface or finishes the activity. Next it plays the host's part by raising the surface callback.
 * The InterstitialManager settings and the FullscreenAdsManager shown list are static, so setUp
 * resets them and installs listeners that record each callback, in order, into callbacks. Reports
 * are read from Robolectric's log under the Appnext tag, and timers run on the paused main
 * looper's virtual clock.
 */
package com.appnext.appnextinterstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class FullscreenActivityTest {

	private AdNetwork network;
	private ActivityController<FullscreenActivity> controller;
	private FullscreenActivity activity;
	private final List<String> callbacks = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		network = new AdNetwork();
		// Every video source reports a 10000 ms duration, so playback ends once the looper's clock
		// passes 10 seconds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(10000, 0));
		// The shown list lives in a singleton across tests. Without clearing it, b1 could count as
		// already shown and be skipped.
		FullscreenAdsManager.getInstance().clearShownList();
		InterstitialManager.setMute(false);
		InterstitialManager.setButtonText("");
		InterstitialManager.setButtonColor("");
		InterstitialManager.setOnAdError(error -> callbacks.add("error " + error));
		InterstitialManager.setOnAdClicked(() -> callbacks.add("clicked"));
		InterstitialManager.setOnAdClosedCallback(() -> callbacks.add("closed"));
		InterstitialManager.setOnVideoEndedCallback(() -> callbacks.add("ended"));
	}

	@After
	public void tearDown() {
		network.stop();
	}

	/**
	 * Loading happens on other threads, so this polls: drain due main-looper tasks, test the
	 * condition, sleep 20 ms. It gives up after 500 rounds, about 10 seconds of real time.
	 */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/**
	 * Advances the paused looper's virtual clock and runs every task due in that span. It does not
	 * wait for background threads.
	 */
	static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private void start(int type) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullscreenActivity.class)
				.putExtra("id", "placement1").putExtra("type", type);
		// setup takes the activity through create, start, resume and visible. The ad load
		// continues in the background, hence the waitFor below.
		controller = Robolectric.buildActivity(FullscreenActivity.class, intent).setup();
		activity = controller.get();
		// Ends when either the video view exists or the activity has given up, for example on an
		// empty ad list.
		waitFor(() -> activity.isFinishing() || find(TextureView.class) != null);
	}

	/** Plays the host's part: the video surface comes up and the shared player starts. */
	private ShadowMediaPlayer play() throws Exception {
		// The texture is a dummy with name 0. Raising this callback is what starts the shared
		// player, whose shadow is returned so tests can check its state.
		find(TextureView.class).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
		return shadowOf(AppnextMediaPlayer.getInstance().getMediaPlayer());
	}

	private <T extends View> T find(Class<T> type) {
		return find(activity.getWindow().getDecorView(), type);
	}

	/**
	 * Depth-first search that returns the first view of the given type, including the root itself.
	 * Returns null when there is none.
	 */
	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * Only messages that begin with "report" count, so other log lines naming the same action do
	 * not satisfy the check.
	 */
	private static boolean reported(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Appnext"))
			if (item.msg.startsWith("report") && item.msg.contains(text))
				return true;
		return false;
	}

	@Test
	public void configAndAdsLoadAndTheFirstAdsVideoIsReady() throws Exception {
		// Both settings are cleared right after start because they are static and would otherwise
		// leak into later tests.
		InterstitialManager.setCategories("Games");
		InterstitialManager.setPostback("p1");
		start(1);
		InterstitialManager.setCategories(null);
		InterstitialManager.setPostback(null);

		assertEquals(1, network.count(AdNetwork.CONFIG));
		String ads = network.last(AdNetwork.ADS);
		// The categories and postback fragments follow type=json directly, in that order, ahead of
		// adsid.
		for (String part : new String[] { "id=placement1", "&cnt=30", "&type=json&cat=Games&pbk=p1&adsid=", "&device=", "&rnd=" })
			assertTrue(ads, ads.contains(part));
		assertEquals(1, network.count(AdNetwork.END_PAGE));
		// With this config the first ad's 30-second file is the one loaded into the shared player.
		assertEquals(Uri.parse("https://cdn.example/v1_30.mp4"), shadowOf(AppnextMediaPlayer.getInstance().getMediaPlayer()).getSourceUri());
		assertTrue(FullscreenAdsManager.getInstance().isShown("b1"));
		assertTrue(reported("action=fullscreen_ad displayed"));
	}

	@Test
	public void configFromAnotherAddressAndItsFailureFallsBackToTheDefaults() throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("app", "gps");
		// The settings point at a path AdNetwork has no answer for. The request still reaches
		// AdNetwork, which returns 404, and the activity carries on with its defaults.
		FullscreenSettingsManager.getInstance().setUrl("https://appnext.hs.llnwd.net/missing.txt");
		FullscreenSettingsManager.getInstance().setParams(params);
		try {
			start(1);
		} finally {
			// The settings are restored in finally so a failing start cannot leave later tests on
			// the missing path.
			FullscreenSettingsManager.getInstance().setUrl("https://appnext.hs.llnwd.net" + AdNetwork.CONFIG);
			FullscreenSettingsManager.getInstance().setParams(null);
		}
		// The params map arrives as the POST body, here "app=gps".
		assertEquals("POST /missing.txt app=gps", network.last("/missing.txt"));
		// Defaults: a bar, "Install" and back allowed.
		play();
		assertNotNull(find(ProgressBar.class));
		assertEquals("Install", find(Button.class).getText().toString());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertTrue(callbacks.contains("closed"));
	}

	@Test
	public void shownAdsAreSkippedUntilAllWereShown() throws Exception {
		FullscreenAdsManager manager = FullscreenAdsManager.getInstance();
		// With b1 already marked shown, the first run picks b2. Once both are shown, the next run
		// starts over with b1, and b2 counts as unshown again.
		manager.setShown("b1");
		start(1);
		assertEquals(Uri.parse("https://cdn.example/v2.mp4"), shadowOf(AppnextMediaPlayer.getInstance().getMediaPlayer()).getSourceUri());
		assertTrue(manager.isShown("b2"));

		start(1);
		assertEquals(Uri.parse("https://cdn.example/v1_30.mp4"), shadowOf(AppnextMediaPlayer.getInstance().getMediaPlayer()).getSourceUri());
		assertTrue(manager.isShown("b1"));
		assertFalse(manager.isShown("b2"));
	}

	@Test
	public void noAdOrAFailedLoadEndsWithAnError() throws Exception {
		// An empty list ends with "No ads" and a 500 reply with an error starting "HTTP 500". The
		// checks use indices 0 and 1 because both runs add to the same callbacks list.
		network.answer(AdNetwork.ADS, 200, "{\"ads\":[]}");
		start(1);
		assertTrue(activity.isFinishing());
		assertEquals("error No ads", callbacks.get(0));

		network.answer(AdNetwork.ADS, 500, "down");
		start(1);
		assertTrue(activity.isFinishing());
		assertTrue(callbacks.get(1).startsWith("error HTTP 500"));
	}

	@Test
	public void videoPlaysMutedWithTheClockAfterItsDelay() throws Exception {
		InterstitialManager.setMute(true);
		start(1);
		ShadowMediaPlayer player = play();
		assertEquals(State.STARTED, player.getState());
		// A muted player shows up as a left volume of 0.
		assertEquals(0f, player.getLeftVolume(), 0);
		assertTrue(reported("action=fullscreen_play_video"));
		assertTrue(reported("action=fullscreen_time_to_show"));
		Circle circle = find(Circle.class);
		// The clock is still hidden at 999 ms and visible by 2000 ms. The config's progress_delay
		// is "2".
		idleFor(999);
		assertEquals(View.GONE, circle.getVisibility());
		// Once the clock animates, each frame moves the test's clock on, here to the video's end.
		idleFor(1001);
		assertEquals(View.VISIBLE, circle.getVisibility());
		assertTrue(circle.getAngle() < 360);
	}

	@Test
	public void backWaitsForCloseDelayWhileCanCloseIsFalse() throws Exception {
		// A capitalised "False" still keeps back from closing the ad before close_delay, and
		// progress_type "none" leaves out both the clock and the bar.
		network.answer(AdNetwork.CONFIG, 200, "{\"progress_type\":\"none\",\"progress_delay\":\"0\",\"button_color\":\"ffffff\","
				+ "\"button_text\":\"Install\",\"button_width\":\"-1\",\"button_height\":\"-1\",\"button_position\":\"top\","
				+ "\"can_close\":\"False\",\"close_delay\":\"3\",\"video_length\":\"15\"}");
		start(1);
		play();
		assertNull(find(Circle.class));
		assertNull(find(ProgressBar.class));
		activity.onBackPressed();
		// At 2999 ms back still does nothing. One more millisecond reaches 3000 ms, after which
		// back finishes the activity.
		idleFor(2999);
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		idleFor(1);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertTrue(reported("action=fullscreen_video_closed_back"));
		assertFalse(reported("action=fullscreen_video_closed_back_page2"));
	}

	@Test
	public void installButtonFollowsConfigAndOverrides() throws Exception {
		start(1);
		play();
		Button install = find(Button.class);
		RelativeLayout installView = (RelativeLayout) install.getParent();
		assertEquals("Get", install.getText().toString());
		assertEquals(0xff00ff00, install.getCurrentTextColor());
		// button_width is in dp: 120 times the display density, rounded, gives the width in
		// pixels.
		assertEquals(Math.round(120 * activity.getResources().getDisplayMetrics().density), install.getLayoutParams().width);
		int[] rules = ((RelativeLayout.LayoutParams) installView.getLayoutParams()).getRules();
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_RIGHT]);
		assertEquals(0, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		// The button's container stays invisible until the store link resolves, hence the waitFor.
		// With a broken link it stays hidden.
		assertEquals(View.INVISIBLE, installView.getVisibility());
		waitFor(() -> installView.getVisibility() == View.VISIBLE);
		controller.destroy();

		InterstitialManager.setButtonText("Play");
		InterstitialManager.setButtonColor("#0000ff");
		// The 404 config means defaults apply, so the button sits at the bottom, while the
		// overrides still set the text and colour. "#0000ff" parses to opaque blue, 0xff0000ff.
		network.answer(AdNetwork.CONFIG, 404, "");
		start(1);
		play();
		install = find(Button.class);
		assertEquals("Play", install.getText().toString());
		assertEquals(0xff0000ff, install.getCurrentTextColor());
		rules = ((RelativeLayout.LayoutParams) ((View) install.getParent()).getLayoutParams()).getRules();
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		controller.destroy();

		// A color that does not parse ends the ad with an error, not on a black screen.
		InterstitialManager.setButtonColor("blue");
		start(1);
		play();
		assertTrue(activity.isFinishing());
		assertTrue(callbacks.get(0).startsWith("error "));
	}

	@Test
	public void installClickOpensTheStoreLink() throws Exception {
		start(1);
		play();
		Button install = find(Button.class);
		// The content frame's first child is the activity's main layout. The click adds one view
		// over it, and that view is removed by the time the open report has been sent.
		ViewGroup mainLayout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		int views = mainLayout.getChildCount();
		install.performClick();
		assertEquals(views + 1, mainLayout.getChildCount());
		assertTrue(reported("action=fullscreen_install_clicked_page1"));
		assertEquals("clicked", callbacks.get(0));
		waitFor(() -> network.count("/AdOpened.aspx") == 1);
		// The store intent carries the market: link that the click redirect pointed to.
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=com.example.one", market.getDataString());
		assertTrue(network.last("/AdOpened.aspx").contains("pkg=com.example.one"));
		assertFalse(reported("action=SetROpenV1"));
		assertEquals(views, mainLayout.getChildCount());
	}

	@Test
	public void aBrokenLinkIsReported() throws Exception {
		// A 404 on the click link counts as a broken link. The button stays hidden, and clicking
		// it anyway reports SetDOpenV1 and starts no activity.
		network.answer("/click/1", 404, "");
		start(1);
		play();
		waitFor(() -> reported("action=fullscreen_broken_link"));
		assertEquals(View.INVISIBLE, ((View) find(Button.class).getParent()).getVisibility());
		find(Button.class).performClick();
		waitFor(() -> reported("action=SetDOpenV1"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void endPageTakesOverWhenTheVideoEnds() throws Exception {
		start(1);
		play();
		// 11000 ms is past the 10-second duration, so playback completes and the end page replaces
		// the video.
		idleFor(11000);
		WebView page = find(WebView.class);
		assertNotNull(page);
		assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
		assertEquals("ended", callbacks.get(0));
		assertTrue(reported("action=fullscreen_video_ended"));

		// The end page's JavaScript bridge is registered under "Appnext". Calling it directly
		// takes the place of the page's own script.
		FullscreenActivity.WebAppInterface appnext = (FullscreenActivity.WebAppInterface) shadowOf(page).getJavascriptInterface("Appnext");
		assertEquals(2, appnext.getAdCount());
		assertEquals("b2", new JSONObject(appnext.getAdAt(1)).getString("bannerID"));
		assertEquals("placement1", appnext.getParameter("id"));
		// runcached holds the bannerID of the ad that just played, and unknown parameters come
		// back as "" rather than null.
		assertEquals("b1", appnext.getParams("runcached"));
		assertEquals("", appnext.getParameter("unknown"));
		assertTrue(appnext.getDeviceDetails().startsWith("{\"windowHeight\":\""));

		// Clicking the played ad reports page2 with its vid as cid. Clicking another ad reports
		// additional and then SetROpenV1.
		appnext.click(appnext.getAdAt(0));
		assertTrue(reported("cid=111 id=placement1"));
		assertTrue(reported("action=fullscreen_install_clicked_page2"));
		appnext.click(appnext.getAdAt(1));
		assertTrue(reported("action=fullscreen_install_clicked_additional"));
		waitFor(() -> reported("action=SetROpenV1"));

		// An address under the same rewarded/v14 path is loaded inside the WebView. The loop below
		// drains the started intents so the next check sees only the one from the outside link.
		String same = "https://cdn.sdk-vendor.example/tools/sdkhtml/rewarded/v14/more.html";
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, same));
		assertEquals(same, shadowOf(page).getLastLoadedUrl());
		while (shadowOf(activity).getNextStartedActivity() != null)
			;
		// A plain-http link outside that path is handed to an outside activity instead of loading
		// in the page.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://cdn.sdk-vendor.example/x"));
		assertEquals("http://cdn.sdk-vendor.example/x", shadowOf(activity).getNextStartedActivity().getDataString());

		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertTrue(reported("action=fullscreen_video_closed_back_page2"));
	}

	@Test
	public void pauseResumeAndDestroyReportAndReload() throws Exception {
		start(1);
		ShadowMediaPlayer player = play();
		controller.pause();
		assertEquals(State.PAUSED, player.getState());
		assertTrue(reported("action=fullscreen_video_paused"));
		controller.resume();
		assertEquals(State.STARTED, player.getState());
		assertTrue(reported("action=fullscreen_video_resumed"));
		// The player is kept before destroy. Destroy releases it to state END, and the manager
		// then prepares the next ad into a new player, which shows up as a second ads request.
		MediaPlayer released = AppnextMediaPlayer.getInstance().getMediaPlayer();
		controller.pause().stop().destroy();
		assertEquals(State.END, player.getState());
		waitFor(() -> AppnextMediaPlayer.getInstance().getMediaPlayer() != released);
		assertEquals(2, network.count(AdNetwork.ADS));
	}

	@Test
	public void rewardedAdsTakeTheirOwnConfigAndReportPrefix() throws Exception {
		start(2);
		assertEquals(1, network.count(AdNetwork.REWARDED_CONFIG));
		assertEquals(0, network.count(AdNetwork.CONFIG));
		assertTrue(reported("action=rewarded_ad displayed"));
		// Type 2 reads only the rewarded config and prefixes its reports with "rewarded_". This
		// negative check fails if the prefix and "ad" are run together.
		assertFalse(reported("action=rewardedad"));
	}
}
