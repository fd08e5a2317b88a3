/*
 * Runs MainActivity under Robolectric with a simulated GPS fix and prints its seven text views.
 * Permission, location and the GPS provider are switched on before the activity is built; the fix
 * is pushed afterwards and the main looper drained, so its callbacks run before any text is read.
 */
package com.obtadex.gps;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Starts the app as the Android host does, with the GPS device giving the fix of -Dfix=LAT,LON,
 * and prints what the main screen shows. Run: mvn -B test -Dtest=GpsStart -Dfix=25.0339,121.5645
 */
@RunWith(RobolectricTestRunner.class)
public class GpsStart {

	@Test
	public void start() {
		// Without -Dfix the default is used; fix[0] is the latitude and fix[1] the longitude, and
		// a value with no comma makes the read of fix[1] throw.
		String[] fix = System.getProperty("fix", "25.0339,121.5645").split(",");
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		gps.setLocationEnabled(true);
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		gps.simulateLocation(GpsAppTest.fix(Double.parseDouble(fix[0]), Double.parseDouble(fix[1])));
		// Robolectric holds main-thread work until the looper is idled; without this the views
		// could still show their text from before the fix.
		shadowOf(Looper.getMainLooper()).idle();
		for (int id : new int[] { R.id.TextView01, R.id.TextView02, R.id.TextView03, R.id.TextView04, R.id.TextView05,
				R.id.TextView06, R.id.TextView07 })
			System.out.println(((TextView) main.findViewById(id)).getText());
	}
}
