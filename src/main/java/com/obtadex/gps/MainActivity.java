/*
 * Main GPS screen: it listens to the GPS and network providers, shows the latest fix in seven text
 * views and offers three actions. onCreate sets up the ads, the location manager and the views. It
 * then either checks for a last known position or, when both providers are off, sends the user to
 * the system location settings. onResume registers the listener and onPause removes it, so fixes
 * arrive only while the screen is visible. The map and route actions depend on myLocation, which
 * only the listener sets, and on an available network. Route also passes the coordinates shown in
 * tv1 and tv2 on to PathfinderActivity.
 */
package com.obtadex.gps;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Date;

public class MainActivity extends Activity {

	private AdView adView;
	private InterstitialAd interstitial;
    // Location events handler
    private LocationListener mLocationListener;
    private LocationManager mLocationManager;
    // GPS device state
    private boolean getService = false;
    // current location
    private Location myLocation;
    // GPS provider
    public static final String LM_GPS = LocationManager.GPS_PROVIDER;
    public static final String LM_NETWORK = LocationManager.NETWORK_PROVIDER;
    // GPS data view
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    private TextView tv4;
    private TextView tv5;
    private TextView tv6;
    private TextView tv7;
    private TextView tv8;
    private ProgressDialog progressDialog;
    /**
     * Starts as the GPS provider and is replaced by locationServiceInitial with the best enabled
     * provider.
     */
    private String bestProvider =LM_GPS;
 
 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        //autobanner
        adView = new AdView(this);
		adView.setAdUnitId("");
		adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
		LinearLayout layout = findViewById(R.id.linearLayout);
		layout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("");
		interstitial.loadAd(adRequest);
		//initial gps
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE); 
        mLocationListener = new MyLocationListener();
        tv1 = findViewById(R.id.TextView01);
        tv2 = findViewById(R.id.TextView02);
        tv3 = findViewById(R.id.TextView03);
        tv4 = findViewById(R.id.TextView04);
        tv5 = findViewById(R.id.TextView05);
        tv6 = findViewById(R.id.TextView06);
        tv7 = findViewById(R.id.TextView07);
        //check location
    	if ( mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
    		     mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
        	locationServiceInitial();
        	
        } else {
        	Toast.makeText(this, R.string.ols, Toast.LENGTH_LONG).show();
            getService = true;
            startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }    
    public void onClick(View v) {
		switch (v.getId()) {
		case R.id.address:
		    startActivity(new Intent(this,AddressActivity.class));
			finish();
			break;
		case R.id.map:
			// myLocation stays null until the first onLocationChanged call, even when a last known
			// position exists.
			if (myLocation == null) {
				Toast.makeText(this, R.string.nlg, Toast.LENGTH_SHORT).show();
			}else{
			//check internet state congfig
			 ConnectivityManager conManager=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			 NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
			 // A null active network means there is no connection; a network that is not available
			 // is treated the same way.
			 if(networkInfo == null || !networkInfo.isAvailable()){
	         		Toast.makeText(this, "No Network!", Toast.LENGTH_LONG).show();
	            } else{
	         	// Coordinates are sent as a loc: query. For example, latitude 40.1 and longitude
	         	// -3.2 give q=loc:40.1+-3.2.
	         	Uri uri = Uri.parse("https://maps.google.com/maps?z=12&t=m&q=loc:"+myLocation.getLatitude()+"+"+myLocation.getLongitude());
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
	            startActivity(it);
	            finish();}
			}
			break;
		case R.id.route:
			if (myLocation == null || tv1.getText().toString().trim() == null) {
				Toast.makeText(this, R.string.nlg, Toast.LENGTH_SHORT).show();
			}else{
			//check internet state congfig
			 ConnectivityManager cnManager=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			 NetworkInfo netInfo = cnManager.getActiveNetworkInfo();
			 if(netInfo == null || ! netInfo.isAvailable()){
		         		Toast.makeText(this, "No Network!", Toast.LENGTH_LONG).show();
		            } else{
			    Intent intentp = new Intent(getApplicationContext(),PathfinderActivity.class);
				Bundle b = new Bundle();
				// Sends latitude and longitude joined by a comma, such as 40.1,-3.2, under the key
				// PathfinderActivity reads to prefill its start field. This activity is not
				// finished here, so back returns to it.
				b.putString("", ""+tv1.getText().toString().trim()+","+tv2.getText().toString().trim());
				intentp.putExtras(b);
				startActivity(intentp);
		            }
			}
			break;
		}
	}
    public void displayInterstitial() {
    	if (interstitial.isLoaded()) {
    		interstitial.show();
    	}
    }
    /**
     * getBestProvider with an empty Criteria and enabledOnly set to true picks among the enabled
     * providers. The last known fix from that provider is only checked, never stored in
     * myLocation.
     */
    private void locationServiceInitial() {
        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE); 
        Criteria criteria = new Criteria();  
        bestProvider = mLocationManager.getBestProvider(criteria, true); 
        Location location = mLocationManager.getLastKnownLocation(bestProvider);
        getLocation(location);
    }
    private void getLocation(Location location) {
        // Only the missing case is handled: a toast is shown. A cached position that does exist is
        // not displayed.
        if(location == null) {
        	Toast.makeText(this, R.string.coa, Toast.LENGTH_LONG).show();
        }
    }    
    @Override
    protected void onResume() {
        if (mLocationManager != null) {
            try {
                // A minimum time and distance of 0 ask for every update the provider delivers.
                // Each provider is registered in its own try, so a missing provider, which raises
                // IllegalArgumentException, does not stop the other from being registered.
                mLocationManager.requestLocationUpdates(
                        LM_GPS, 0, 0, mLocationListener);
            } catch (IllegalArgumentException e) {
            }            
            try {
                mLocationManager.requestLocationUpdates(
                        LM_NETWORK, 0, 0, mLocationListener);
            } catch (IllegalArgumentException e) {
            }            
        }
        super.onResume();
    }
    @Override
    protected void onPause() {
        if (mLocationManager != null) {
            // Removes the listener from both providers at once, balancing the two registrations
            // made in onResume.
            mLocationManager.removeUpdates(mLocationListener);
        }
        super.onPause();
    }
    private class MyLocationListener implements LocationListener {

        /**
         * Each fix replaces myLocation. tv1 and tv2 hold bare numbers because the route action
         * reads them back as text, while the other views carry a label prefix.
         */
        public void onLocationChanged(Location location) {
            myLocation = location;
            tv1.setText(String.valueOf(location.getLatitude()));
            tv2.setText(String.valueOf(location.getLongitude()));
            tv3.setText(getString(R.string.acc) + String.valueOf(location.getAccuracy())+"");
            tv4.setText(getString(R.string.alt) + String.valueOf(location.getAltitude())+"");
            // getTime returns milliseconds since the epoch, which are turned into a Date for
            // display.
            tv5.setText(getString(R.string.tim) + new Date(location.getTime()));
            tv6.setText(getString(R.string.spe) + String.valueOf(location.getSpeed())+"");
            tv7.setText(getString(R.string.bea) + String.valueOf(location.getBearing()));
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Each known status sets the activity title; any other status value leaves the title
            // unchanged.
            switch (status) {
            case LocationProvider.AVAILABLE:
                 setTitle("");
                 break;
            case LocationProvider.TEMPORARILY_UNAVAILABLE:
                 setTitle("");
                 break;
            case LocationProvider.OUT_OF_SERVICE:
                 setTitle("");
                 break;
            }

        }
    }
}
