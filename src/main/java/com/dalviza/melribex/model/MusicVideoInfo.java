/*
 * A VideoInfo subtype adding no fields; both constructors pass straight through.
 */
package com.dalviza.melribex.model;

import android.net.Uri;

import java.io.File;

public class MusicVideoInfo extends VideoInfo {
	public MusicVideoInfo() {}

	public MusicVideoInfo(Uri uri, File defaultCacheDir, long dateAdded) {
		super(uri, defaultCacheDir, dateAdded);
	}

}
