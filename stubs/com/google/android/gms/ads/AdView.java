// Stand-in for the ad service's banner view: no ad is fetched; once loaded it shows a plain
// grey box of its ad size.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
	private String adUnitId;
	private AdSize adSize;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	/**
	 * The request and unit id are ignored; the SDK instead throws IllegalStateException when the
	 * size or unit id is unset.
	 */
	public void loadAd(AdRequest request) {
		setBackgroundColor(Color.LTGRAY);
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		if (adSize == null) {
			setMeasuredDimension(0, 0);
		} else {
			setMeasuredDimension((int) (adSize.width * density), (int) (adSize.height * density));
		}
	}
}
