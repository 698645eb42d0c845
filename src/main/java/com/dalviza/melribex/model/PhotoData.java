/*
 * Describes one frame of a melribex: a source image uri, an optional crop rectangle, and its
 * place, given by melribexId and order. Slideshow rewrites melribexId and order as it adds, moves
 * or removes frames, and getDataUri builds the provider uri from those two fields.
 */
package com.dalviza.melribex.model;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;

import com.dalviza.melribex.content.provider.MelribexContentProvider;
import com.dalviza.melribex.util.IO;
import com.dalviza.melribex.util.Strings;

import java.io.File;

public class PhotoData {
	public static final String KEY_THUMBNAIL = "thumbnail";
	public static final String KEY_PREVIEW = "preview";

	public String id;
	public Long melribexId;
	public Integer order;
	public Uri uri;
	public Rect crop;

	// Used to create a new frame for a melribex
	public PhotoData(Long melribexId, Integer order, Uri uri) {
		this.melribexId = melribexId;
		this.order = order;
		this.uri = uri;
		// Each new frame draws its own random id, while melribexId and order place it within a
		// melribex.
		this.id = Strings.randomId();
	}

	// Used to clone an existing frame
	public PhotoData(PhotoData clone) {
		// The copy gets a fresh random id but shares the same Rect object as the source crop.
		this.id = Strings.randomId();
		this.melribexId = clone.melribexId;
		this.order = clone.order;
		this.uri = clone.uri;
		this.crop = clone.crop;
	}

	public File cacheFile(Context context, String key) {
		// The cache file is looked up from the uri, the key (such as KEY_THUMBNAIL or KEY_PREVIEW)
		// and the crop.
		return IO.getPhotoCacheFile(context, uri, key, crop);
	}

	public Uri getDataUri() {
		return MelribexContentProvider.frameUri(melribexId, order);
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}

	public void setCrop(Rect crop) {
		if (this.crop == null || !this.crop.equals(crop)) {
			this.crop = crop;
		}
	}

	public void setCrop(double left, double top, double right, double bottom) {
		// Casting truncates toward zero, so 10.9 becomes 10.
		setCrop((int) left, (int) top, (int) right, (int) bottom);
	}

	public void setCrop(float left, float top, float right, float bottom) {
		setCrop((int) left, (int) top, (int) right, (int) bottom);
	}

	public void setCrop(int left, int top, int right, int bottom) {
		Rect crop = new Rect();
		crop.left = left;
		crop.top = top;
		crop.right = right;
		crop.bottom = bottom;
		setCrop(crop);
	}
}
