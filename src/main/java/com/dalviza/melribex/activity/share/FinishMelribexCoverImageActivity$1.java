/*
 * Receives a bitmap loaded by Glide for one frame key. It stores the bitmap in the activity's
 * frameBitmaps cache under that key, then shows it in both the cover image view and the
 * selected-frame view.
 */
package com.dalviza.melribex.activity.share;

import android.graphics.Bitmap;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

class FinishMelribexCoverImageActivity$1 extends SimpleTarget {
	final FinishMelribexCoverImageActivity	activity;
	final long							    key;

	FinishMelribexCoverImageActivity$1(final FinishMelribexCoverImageActivity activity, final long key) {
		this.activity = activity;
		this.key = key;
	}

	@Override
	public final void onResourceReady(final Object resource, final Transition transition) {
		final Bitmap bitmap = (Bitmap)resource;
		// The bitmap is cached before being displayed, so later lookups by key find it even if the
		// views change.
		this.activity.frameBitmaps.put(this.key, bitmap);
		this.activity.coverImageView.setImageBitmap(bitmap);
		this.activity.selectedFrame.setImageBitmap(bitmap);
	}
}
