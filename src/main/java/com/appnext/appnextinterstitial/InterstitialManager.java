/*
 * Process-wide static settings and listener slots that the host app fills before showing an
 * interstitial and that the ad code reads back, so every ad sees the same values until they are
 * changed. The setters normalise their input: button text and colour turn null into "". Categories
 * and postback are stored already URL-encoded as query fragments ready to append, or as null when
 * unset.
 */
package com.appnext.appnextinterstitial;

import android.net.Uri;

import java.util.UUID;

/**
 * Settings and callbacks of the interstitial, set by the app that shows it.
 */
public class InterstitialManager {

	/** This run's session id, sent with the reports. */
	public static final String session = UUID.randomUUID().toString();

	/**
	 * These defaults mean unmuted, with no text or colour override and no extra query parts.
	 */
	private static boolean mute = false;
	private static String buttonText = "";
	private static String buttonColor = "";
	private static String categories = null;
	private static String postback = null;

	/**
	 * The listener slots start as null, and each getter returns null until its setter is called.
	 */
	private static OnAdError onAdError;
	private static OnAdClicked onAdClicked;
	private static OnAdClosed onAdClosed;
	private static OnVideoEnded onVideoEnded;

	public interface OnAdError {
		void adError(String error);
	}

	public interface OnAdClicked {
		void adClicked();
	}

	public interface OnAdClosed {
		void onAdClosed();
	}

	public interface OnVideoEnded {
		void videoEnded();
	}

	public static boolean getMute() {
		return mute;
	}

	public static void setMute(boolean mute) {
		InterstitialManager.mute = mute;
	}

	public static String getButtonText() {
		return buttonText;
	}

	/** The install button's text; "" keeps the config's. */
	public static void setButtonText(String buttonText) {
		InterstitialManager.buttonText = buttonText == null ? "" : buttonText;
	}

	public static String getButtonColor() {
		return buttonColor;
	}

	/** The install button's colour as "rrggbb" or "#rrggbb"; "" keeps the config's. */
	public static void setButtonColor(String buttonColor) {
		InterstitialManager.buttonColor = buttonColor == null ? "" : buttonColor;
	}

	/** The part of the ads address that asks for these categories, null when unset. */
	public static String getCategories() {
		return categories;
	}

	public static void setCategories(String categories) {
		// For example, "Games" is stored as "&cat=Games". Uri.encode turns a space into %20, so
		// "Word Games" becomes "&cat=Word%20Games".
		InterstitialManager.categories = categories == null ? null : "&cat=" + Uri.encode(categories);
	}

	/** The part of the ads address that carries the postback, null when unset. */
	public static String getPostback() {
		return postback;
	}

	public static void setPostback(String postback) {
		// Stored in the same shape as categories: "p1" becomes "&pbk=p1".
		InterstitialManager.postback = postback == null ? null : "&pbk=" + Uri.encode(postback);
	}

	public static OnAdError getOnAdError() {
		return onAdError;
	}

	public static void setOnAdError(OnAdError onAdError) {
		InterstitialManager.onAdError = onAdError;
	}

	public static OnAdClicked getOnAdClicked() {
		return onAdClicked;
	}

	public static void setOnAdClicked(OnAdClicked onAdClicked) {
		InterstitialManager.onAdClicked = onAdClicked;
	}

	public static OnAdClosed getOnAdClosedCallback() {
		return onAdClosed;
	}

	public static void setOnAdClosedCallback(OnAdClosed onAdClosed) {
		InterstitialManager.onAdClosed = onAdClosed;
	}

	public static OnVideoEnded getOnVideoEndedCallback() {
		return onVideoEnded;
	}

	public static void setOnVideoEndedCallback(OnVideoEnded onVideoEnded) {
		InterstitialManager.onVideoEnded = onVideoEnded;
	}
}
