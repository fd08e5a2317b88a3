// Stand-in for the ad network core's bundled art. "loader" is a placeholder: a plain blue dot
// (24x24 PNG).
package com.appnext.core;

public class Data {
	private static final String LOADER = "iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAYAAADgdz34AAAATElEQVR42mNgGAzAce29/9gwTQylimWkGk6SJeQaTpQllBqO1xJqGY7TkqFtAbUNx7Bk1IIRYMFoRqN7eTRwxTVdKhy6VJl0qfSpBQDcfTC9Csn4xgAAAABJRU5ErkJggg==";

	/** The base64 of the named image, null for a name it has none for. */
	public static String getImage(String name) {
		return "loader".equals(name) ? LOADER : null;
	}
}
