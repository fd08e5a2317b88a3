/*
 * Robolectric tests for a location app whose main screen shows the latest fix and links to a map,
 * a route screen and an address search. Each screen carries a banner ad, and the main and address
 * screens show an interstitial. setUp grants location permissions and turns location and the GPS
 * provider on through the shadow LocationManager. Each test can then switch providers off or
 * deliver a fix with simulateLocation. Navigation is checked through the next started Intent, and
 * messages through the latest toast's text.
 */
package com.obtadex.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GpsAppTest {

	private Application app;
	private ShadowLocationManager locations;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		locations.setLocationEnabled(true);
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	/**
	 * A GPS reading with 5 m accuracy, 120 m altitude, speed 2 and bearing 90, timestamped with
	 * the current time.
	 */
	static Location fix(double lat, double lon) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setAccuracy(5);
		location.setAltitude(120);
		location.setSpeed(2);
		location.setBearing(90);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	/**
	 * Delivers the fix after setup, then idles the main looper so the listener callbacks run
	 * before the test reads the screen.
	 */
	private MainActivity mainWithFix() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		locations.simulateLocation(fix(25.0339, 121.5645));
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Each call pops one started intent and returns null when none is left, so a second call does
	 * not see the same intent.
	 */
	private static Intent started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void readingsFollowTheLocationUpdatesWhileResumed() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// While resumed there is one listener each on GPS and network, and pausing removes all of
		// them.
		assertEquals(1, locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
		assertEquals(1, locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
		locations.simulateLocation(fix(25.0339, 121.5645));
		shadowOf(Looper.getMainLooper()).idle();
		// Latitude and longitude print as plain decimals. The other readings carry a label and the
		// float form, so 5 becomes "Accuracy: 5.0".
		assertEquals("25.0339", text(main, R.id.TextView01));
		assertEquals("121.5645", text(main, R.id.TextView02));
		assertEquals("Accuracy: 5.0", text(main, R.id.TextView03));
		assertEquals("Altitude: 120.0", text(main, R.id.TextView04));
		assertTrue(text(main, R.id.TextView05).startsWith("Time: "));
		assertEquals("Speed: 2.0", text(main, R.id.TextView06));
		assertEquals("Bearing: 90.0", text(main, R.id.TextView07));
		controller.pause();
		assertTrue(locations.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void locationOffAsksToTurnItOnAndNoLastFixSaysSo() {
		// With both providers off, a toast asks for location and the location settings screen
		// opens. With GPS back on but no fix yet, the toast differs and nothing starts.
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		MainActivity off = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(app.getString(R.string.ols), ShadowToast.getTextOfLatestToast());
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started(off).getAction());

		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		MainActivity on = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(app.getString(R.string.coa), ShadowToast.getTextOfLatestToast());
		assertNull(started(on));
	}

	@Test
	public void mapOpensTheCurrentPlace() {
		MainActivity main = mainWithFix();
		main.findViewById(R.id.map).performClick();
		// The map link joins latitude and longitude with + after loc:, at zoom 12. Opening it also
		// finishes the main screen.
		assertEquals("https://maps.google.com/maps?z=12&t=m&q=loc:25.0339+121.5645", started(main).getDataString());
		assertTrue(main.isFinishing());
	}

	@Test
	public void mapAndRouteNeedAFixAndANetwork() {
		// Without a fix, both buttons toast the nlg string. Without a network, both toast "No
		// Network!" and nothing starts.
		MainActivity noFix = Robolectric.buildActivity(MainActivity.class).setup().get();
		noFix.findViewById(R.id.map).performClick();
		assertEquals(app.getString(R.string.nlg), ShadowToast.getTextOfLatestToast());
		noFix.findViewById(R.id.route).performClick();
		assertEquals(app.getString(R.string.nlg), ShadowToast.getTextOfLatestToast());

		// A null active network makes the app treat the device as offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity offline = mainWithFix();
		offline.findViewById(R.id.map).performClick();
		assertEquals("No Network!", ShadowToast.getTextOfLatestToast());
		// The count shows the route click raises its own toast rather than leaving the map click's
		// toast showing.
		int toasts = ShadowToast.shownToastCount();
		offline.findViewById(R.id.route).performClick();
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("No Network!", ShadowToast.getTextOfLatestToast());
		assertNull(started(offline));
		assertTrue(!offline.isFinishing());
	}

	@Test
	public void routeStartsFromTheCurrentPlace() {
		MainActivity main = mainWithFix();
		main.findViewById(R.id.route).performClick();
		// The route intent targets PathfinderActivity. Built from it, the route screen fills its
		// from-field with the fix as "lat,lon".
		Intent route = started(main);
		assertEquals(PathfinderActivity.class.getName(), route.getComponent().getClassName());

		PathfinderActivity path = Robolectric.buildActivity(PathfinderActivity.class, route).setup().get();
		assertEquals("25.0339,121.5645", text(path, R.id.acTV_location));
	}

	@Test
	public void addressButtonOpensTheAddressScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.address).performClick();
		assertEquals(AddressActivity.class.getName(), started(main).getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void addressScreenSearchesALandmark() {
		AddressActivity address = Robolectric.buildActivity(AddressActivity.class).setup().get();
		AutoCompleteTextView landmark = address.findViewById(R.id.acTV_landmark);
		// A threshold of 1 starts suggestions after one typed character, and the adapter holds the
		// whole landmark array.
		assertEquals(1, landmark.getThreshold());
		assertEquals(app.getResources().getStringArray(R.array.landmark).length, landmark.getAdapter().getCount());

		landmark.setText("Taipei 101");
		address.findViewById(R.id.recycle).performClick();
		assertEquals("", landmark.getText().toString());

		landmark.setText("Taipei 101");
		address.findViewById(R.id.address).performClick();
		// The landmark goes into the query URL-encoded, with %20 for the space.
		assertEquals("http://maps.google.com/maps?z=12&t=m&q=Taipei%20101", started(address).getDataString());

		address.findViewById(R.id.map).performClick();
		assertEquals(MainActivity.class.getName(), started(address).getComponent().getClassName());
	}

	@Test
	public void routeScreenOpensDirections() {
		// The route screen reads its start point from an extra under the empty key.
		Intent intent = new Intent(app, PathfinderActivity.class).putExtra("", "1.5,2.5");
		PathfinderActivity path = Robolectric.buildActivity(PathfinderActivity.class, intent).setup().get();
		AutoCompleteTextView from = path.findViewById(R.id.acTV_location);
		AutoCompleteTextView to = path.findViewById(R.id.acTV_landmark);
		assertEquals(1, from.getThreshold());
		assertEquals(app.getResources().getStringArray(R.array.landmark).length, to.getAdapter().getCount());

		to.setText("Eiffel Tower");
		path.findViewById(R.id.compass).performClick();
		// Both fields are encoded, so the comma in saddr becomes %2C and the space in daddr
		// becomes %20.
		assertEquals("http://maps.google.com/?saddr=1.5%2C2.5&daddr=Eiffel%20Tower", started(path).getDataString());

		path.findViewById(R.id.recycle1).performClick();
		path.findViewById(R.id.recycle2).performClick();
		// Each recycle button clears its own field, so the two texts joined together are empty.
		assertEquals("", from.getText().toString() + to.getText());

		path.findViewById(R.id.map).performClick();
		assertEquals(MainActivity.class.getName(), started(path).getComponent().getClassName());
	}

	@Test
	public void eachScreenLoadsABanner() {
		Intent route = new Intent(app, PathfinderActivity.class).putExtra("", "1,2");
		for (Activity screen : new Activity[] { Robolectric.buildActivity(MainActivity.class).setup().get(),
				Robolectric.buildActivity(AddressActivity.class).setup().get(),
				Robolectric.buildActivity(PathfinderActivity.class, route).setup().get() }) {
			LinearLayout banner = screen.findViewById(R.id.linearLayout);
			// The first child of each banner layout is an AdView with a background set.
			assertTrue(banner.getChildAt(0) instanceof AdView);
			assertNotNull(banner.getChildAt(0).getBackground());
		}
	}

	@Test
	public void interstitialShowsOnceLoaded() {
		Robolectric.buildActivity(MainActivity.class).setup().get().displayInterstitial();
		assertNotNull(ShadowDialog.getLatestDialog());
		// The dialog shadows are reset so the next check sees only the address screen's
		// interstitial, which must also be showing.
		ShadowDialog.reset();
		Robolectric.buildActivity(AddressActivity.class).setup().get().displayInterstitial();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
