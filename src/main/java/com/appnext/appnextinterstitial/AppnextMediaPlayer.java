/*
 * Keeps one process-wide MediaPlayer behind a lazily created singleton, and every method locks on
 * that same instance. setDataSource builds a new player and prepares it synchronously before
 * storing it. As a result, getMediaPlayer returns either the previous player or a fully prepared
 * new one, never one that is still being set up.
 */
package com.appnext.appnextinterstitial;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

/**
 * The one player shared by the ads manager, which readies the next ad's video, and the activity,
 * which plays it and releases it.
 */
public class AppnextMediaPlayer {

	private static AppnextMediaPlayer instance;

	private MediaPlayer mediaPlayer;
	private boolean prepared = false;

	private AppnextMediaPlayer() {
	}

	public static synchronized AppnextMediaPlayer getInstance() {
		if (instance == null) {
			instance = new AppnextMediaPlayer();
		}
		return instance;
	}

	/** Readies a fresh player with this video, prepared at once. */
	public synchronized void setDataSource(Context context, Uri uri) throws IOException {
		MediaPlayer player = new MediaPlayer();
		player.setDataSource(context, uri);
		player.prepare();
		// The new player is stored only after prepare returns. If either setDataSource or prepare
		// throws, the old player and the prepared flag stay unchanged.
		mediaPlayer = player;
		prepared = true;
	}

	public synchronized MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	public synchronized void setPrepared(boolean prepared) {
		this.prepared = prepared;
	}
}
