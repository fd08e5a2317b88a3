/*
 * A single manual run that starts AdNetwork, echoes the log to standard output, and launches
 * FullscreenActivity with id and type taken from system properties, defaulting to placement1 and
 * 1. It waits for the video surface or a finish, then raises the surface callback at 1280x720. It
 * advances the looper six seconds, past the five-second video, and prints the visible view tree.
 * It asserts nothing: the printed reports and screen are the result.
 */
package com.appnext.appnextinterstitial;
import static com.appnext.appnextinterstitial.FullscreenActivityTest.find;
import static com.appnext.appnextinterstitial.FullscreenActivityTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

import java.time.Duration;

/**
 * Starts the ad as the Android host does, with the ad network's answers served on 127.0.0.1: an
 * Intent with id (-Did) and type (-Dtype, 1 fullscreen), the video surface comes up, the video
 * plays to its end, and the reports and what the screen shows are printed.
 * Run: mvn -B test -Dtest=FullscreenStart -Did=placement1 -Dtype=1
 */
@RunWith(RobolectricTestRunner.class)
public class FullscreenStart {

	@Test
	public void start() throws Exception {
		AdNetwork network = new AdNetwork();
		// Robolectric's log is sent to stdout so report lines print as they happen.
		ShadowLog.stream = System.out;
		// A 5000 ms duration is shorter than the six-second idle below, so the video ends and the
		// printed screen is what follows it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(5000, 0));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullscreenActivity.class)
				.putExtra("id", System.getProperty("id", "placement1"))
				.putExtra("type", Integer.parseInt(System.getProperty("type", "1")));
		FullscreenActivity activity = Robolectric.buildActivity(FullscreenActivity.class, intent).setup().get();
		View screen = activity.getWindow().getDecorView();
		waitFor(() -> activity.isFinishing() || find(screen, TextureView.class) != null);
		TextureView video = find(screen, TextureView.class);
		// The view is null when the activity finished first, for example with no ads. In that case
		// only the finishing line prints.
		if (video != null) {
			video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
			print(screen, "");
		}
		System.out.println("finishing: " + activity.isFinishing());
		network.stop();
	}

	/**
	 * Skips invisible views along with their children and indents two spaces per level. TextViews,
	 * including buttons, show their text, and WebViews show their last loaded URL.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		String what = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\""
				: view instanceof WebView ? " " + shadowOf((WebView) view).getLastLoadedUrl() : "";
		System.out.println("screen: " + indent + view.getClass().getSimpleName() + what);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
