/*
 * Serves files from the app's assets folder through a content URI, taking the URI path as the
 * asset name. Only opening an asset works; the query, insert, update, delete and type methods
 * return null or zero.
 */
package com.dalviza.melribex.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;

import com.dalviza.melribex.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

public class AssetContentProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		// Returning false reports that the provider did not finish loading; asset lookup needs no
		// setup here.
		return false;
	}

	@Override
	public int delete(Uri uri, String s, String[] as) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues contentvalues) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
	                    String sortOrder) {
		return null;
	}

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
		AssetManager am = getContext().getAssets();
		String assetPath = uri.getPath();

		if (assetPath == null) {
			throw new FileNotFoundException();
		}

		// AssetManager names have no leading slash, so the URI path "/fonts/a.ttf" becomes
		// "fonts/a.ttf".
		while (assetPath.startsWith("/")) {
			assetPath = assetPath.substring(1);
		}

		AssetFileDescriptor afd = null;
		try {
			// openFd works only for assets stored uncompressed in the package; a compressed one
			// fails here with an IOException.
			afd = am.openFd(assetPath);
		}
		catch (IOException e) {
			Log.e("Fg/AssetContentProvider", "error opening " + uri, e);
			// initCause returns Throwable, hence the cast; the original IOException is kept as the
			// cause.
			throw (FileNotFoundException) new FileNotFoundException("error opening " + uri).initCause(e);
		}

		// Never null here; a failure to open is logged and thrown as FileNotFoundException.
		return afd;
	}

	@Override
	public int update(Uri uri, ContentValues contentvalues, String s,
	                  String[] as) {
		return 0;
	}

}
