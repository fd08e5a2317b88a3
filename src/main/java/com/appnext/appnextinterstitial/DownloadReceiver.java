/*
 * Logs the ad-opened call's outcome through AppnextHelperClass.log. ResultReceiver delivers it on
 * the given Handler's thread rather than on the worker thread that sent it.
 */
package com.appnext.appnextinterstitial;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.appnext.core.AppnextHelperClass;

/**
 * Receives the outcome of InterstitialService's connection.
 */
public class DownloadReceiver extends ResultReceiver {

	public DownloadReceiver(Handler handler) {
		super(handler);
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		super.onReceiveResult(resultCode, resultData);
		// The bundle holds either the response text or the exception text under "result".
		// InterstitialService always sends a non-null bundle.
		AppnextHelperClass.log("open reported: " + (resultCode == InterstitialService.RESULT_OK ? "ok" : "failed ")
				+ resultData.getString("result"));
	}
}
