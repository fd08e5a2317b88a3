/*
 * Screen where the user types a landmark and opens it in a map, with a banner ad and a preloaded
 * interstitial ad. onCreate builds the ads and wires an autocomplete field to the landmark string
 * array. onClick then reacts by view id: it clears the field, launches a map search, or returns to
 * MainActivity.
 */
package com.obtadex.gps;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AddressActivity extends Activity {

	private AdView adView;
    private InterstitialAd interstitial;
	
    public String[] landmarklist;
    private AutoCompleteTextView mAcTvLandmark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address);
        adView = new AdView(this);
		adView.setAdUnitId("");
		adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
		LinearLayout layout = findViewById(R.id.linearLayout);
		layout.addView(adView);
		AdRequest adrequest = new AdRequest.Builder().build();
		adView.loadAd(adrequest);
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("");
		interstitial.loadAd(adrequest);
		
        landmarklist = getResources().getStringArray(R.array.landmark);
        mAcTvLandmark = findViewById(R.id.acTV_landmark);
        mAcTvLandmark.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, landmarklist));
        // A threshold of 1 shows suggestions as soon as the first character is typed.
        mAcTvLandmark.setThreshold(1);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recycle:
			mAcTvLandmark.setText("");
			break;
		case R.id.address:
			String landmark = mAcTvLandmark.getText().toString();
			// Uri.encode escapes spaces and punctuation so the whole landmark stays inside the q
			// parameter. An empty field still opens a map, with an empty query.
			Uri uri = Uri.parse("http://maps.google.com/maps?z=12&t=m&q="+Uri.encode(landmark));
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(it);
            // finish() removes this screen, so pressing back from the map does not return to it.
            finish();
			break;
		case R.id.map:
		      startActivity(new Intent(this,MainActivity.class));
		      finish();
		      break;
		}
	}
	
/**
 * Shows the interstitial only once it has finished loading; before that, the call does nothing.
 */
public void displayInterstitial() {
	if (interstitial.isLoaded()) {
		interstitial.show();
	}
}	
}
