/*
 * Receives a bitmap loaded by Glide for one frame key. It always stores the bitmap in the
 * activity's frameBitmaps cache, and it puts the bitmap into the given ImageView only when show is
 * true.
 */
package com.dalviza.melribex.activity.share;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

class FinishMelribexCoverImageActivity$4 extends SimpleTarget {
	final FinishMelribexCoverImageActivity	activity;
	final long							key;
	final boolean						show;
	final ImageView				view;

	@Override
	public final void onResourceReady(final Object resource, final Transition transition) {
		final Bitmap bitmap = (Bitmap)resource;
		this.activity.frameBitmaps.put(this.key, bitmap);
		// With show false the bitmap is only cached under the key and no view changes.
		if (this.show) {
			view.setImageBitmap(bitmap);
		}
	}

	FinishMelribexCoverImageActivity$4(final FinishMelribexCoverImageActivity activity, final long key, final boolean show, final ImageView view) {
		this.activity = activity;
		this.key = key;
		this.show = show;
		this.view = view;
	}
}
