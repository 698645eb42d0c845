/*
 * Receives a transcoder's callbacks for one creation moment and turns them into a stream of at
 * most one item. On success the stream emits the moment, now pointing at the transcoded file, and
 * then completes. On failure the file handed to the constructor is deleted and the error is passed
 * on. Progress reports are posted to the fragment's progress dialog on the UI thread.
 */
package com.dalviza.melribex.creation.camera;

import android.content.Context;
import android.net.Uri;

import com.annimon.stream.Optional;
import com.annimon.stream.function.Consumer;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.api.creation.CreationMoment;
import com.dalviza.melribex.api.creation.MelribexTranscoder;
import com.dalviza.melribex.util.IO;
import com.crashlytics.android.Crashlytics;

import java.io.File;

import rx.Subscriber;

class CameraNewFragment$3 implements MelribexTranscoder.Listener {
	final CameraNewFragment fragment;
	final CreationMoment moment;
	final Subscriber subscriber;
	final int index;
	final File file;

	CameraNewFragment$3(CameraNewFragment fragment, CreationMoment moment, Subscriber subscriber, int index, File file) {
		this.fragment = fragment;
		this.moment = moment;
		this.subscriber = subscriber;
		this.index = index;
		this.file = file;
	}

	@Override
	public final void onSuccess(File transcodedFile) {
		this.moment.setWorkingUri(Uri.fromFile(transcodedFile));
		this.moment.getMediaItem().setInvertXAxis(false);
		// onNext comes before onCompleted, so the subscriber receives exactly this one moment.
		this.subscriber.onNext(this.moment);
		this.subscriber.onCompleted();
		Crashlytics.log("Transcoder onComplete: " + transcodedFile.getPath());
	}

	@Override
	public final void onProgress(final long current, final long total) {
		((RxBaseActivity) this.fragment.getActivity()).runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				Optional.ofNullable(fragment.getContext()).ifPresent(new Consumer() {
					@Override
					public final void accept(Object context) {
						// The title is the processing string, a space and index, so index 3 gives
						// "<text> 3". It is skipped when the fragment has no context, while max
						// and progress below are still updated.
						fragment.progressDialog.setTitle(((Context) context).getString(R.string.fg_string_processing_video) + ' ' + index);
					}
				});
				// The dialog takes ints, so the long counts are narrowed to int.
				fragment.progressDialog.setMax((int) total);
				fragment.progressDialog.setProgress((int) current);
				Log.d(CameraNewFragment.TAG, "current: " + current + " total: " + total + " index: " + index);
			}
		});
	}

	@Override
	public final void onError(Exception e) {
		// The file is removed before the error reaches the subscriber.
		IO.delete(this.file);
		this.subscriber.onError(e);
		Crashlytics.log(e.toString());
		Crashlytics.logException(e);
	}

	/**
	 * A cancelled transcode: the partial file is removed and the stream completes without the
	 * moment.
	 */
	@Override
	public final void onComplete() {
		IO.delete(this.file);
		this.subscriber.onCompleted();
	}
}
