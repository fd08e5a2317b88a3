/*
 * Directions screen with a start field and a destination field, both autocompleting from the
 * landmark array, plus a large banner ad. onCreate prefills the start field from the extras sent
 * by MainActivity, which hold the current coordinates as text. onClick reacts by view id: it
 * clears either field, returns to MainActivity, or opens a map route from the start to the
 * destination and closes this screen.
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

public class PathfinderActivity extends Activity {
	
	private AdView adView;

	public String[] landmarklist;
	private AutoCompleteTextView mAcTvLandmark;
	private AutoCompleteTextView mAcTvLocation;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.path);
        adView = new AdView(this);
		adView.setAdUnitId("");
		adView.setAdSize(AdSize.LARGE_BANNER);
		LinearLayout layout = findViewById(R.id.linearLayout);
		layout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
		adView = new AdView(this);
		adView.setAdUnitId("");
		adView.setAdSize(AdSize.BANNER);
		
		// The launch from MainActivity's route action supplies these extras with the coordinates
		// string.
		Bundle b = getIntent().getExtras();
		mAcTvLocation = findViewById(R.id.acTV_location);
		landmarklist = getResources().getStringArray(R.array.landmark);
		mAcTvLocation.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, landmarklist));
		mAcTvLocation.setThreshold(1);
		// The value was stored with putString; reading it as a CharSequence works because String
		// implements CharSequence.
		mAcTvLocation.setText(b.getCharSequence(""));
		mAcTvLandmark = findViewById(R.id.acTV_landmark);
        mAcTvLandmark.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, landmarklist));
        mAcTvLandmark.setThreshold(1);

	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.map:
		      startActivity(new Intent(this,MainActivity.class));
		      finish();
		      break;
		case R.id.recycle1:
				mAcTvLocation.setText("");
			break;
		case R.id.recycle2:
				mAcTvLandmark.setText("");
			break;
		case R.id.compass:
				String location = mAcTvLocation.getText().toString();
				String landmark = mAcTvLandmark.getText().toString();
				// Each field is encoded separately into saddr and daddr, so a start of 40.1,-3.2
				// is sent as 40.1%2C-3.2 and spaces in a landmark do not break the query.
				Uri uri = Uri.parse("http://maps.google.com/?saddr="+Uri.encode(location)+"&daddr="+Uri.encode(landmark));
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
	            startActivity(it);
	            // finish() closes this screen once the map has been launched, so back does not
	            // return to it.
	            finish();
			break;
			default:
			break;
		}
	}

	

}
