/*
 * Receives a MelribexTranscoder's callbacks for one CreationMoment and forwards the outcome to an
 * Rx subscriber. On success the moment takes the output file as its working URI and is emitted,
 * then the stream completes. Progress updates the fragment's progress dialog on the UI thread. An
 * error deletes val$file and fails the subscriber. A plain completion deletes that file and
 * completes without emitting. All state comes from the constructor: the fragment, moment,
 * subscriber, index and file.
 */
package com.dalviza.melribex.creation.camera;

import android.net.Uri;

import com.annimon.stream.Optional;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.api.creation.CreationMoment;
import com.dalviza.melribex.api.creation.MelribexTranscoder;
import com.dalviza.melribex.util.IO;
import com.crashlytics.android.Crashlytics;

import java.io.File;

import rx.Subscriber;

class CameraOldFragment$3 implements MelribexTranscoder.Listener {
    final CreationMoment val$moment;
    final Subscriber val$subscriber;
    final int val$index;
    final File val$file;
    final CameraOldFragment this$0;
    
    CameraOldFragment$3(final CameraOldFragment this$0, final CreationMoment val$moment, final Subscriber val$subscriber, final int val$index, final File val$file) {
        this.this$0 = this$0;
        this.val$moment = val$moment;
        this.val$subscriber = val$subscriber;
        this.val$index = val$index;
        this.val$file = val$file;
    }
    
    @Override
    public final void onSuccess(final File file) {
        this.val$moment.setWorkingUri(Uri.fromFile(file));
        // The media item's X-axis inversion flag is cleared before the moment is emitted, so
        // subscribers see the new file with that flag false.
        this.val$moment.getMediaItem().setInvertXAxis(false);
        this.val$subscriber.onNext(this.val$moment);
        this.val$subscriber.onCompleted();
        Crashlytics.log("Transcoder onComplete: " + file.getPath());
    }
    
    @Override
    public final void onProgress(final long current, final long total) {
        ((RxBaseActivity)this.this$0.getActivity()).runOnUiThread(() -> {
            Optional.ofNullable(this.this$0.getContext()).ifPresent(context -> this.this$0.progressDialog.setTitle(context.getString(R.string.fg_string_processing_video) + " " + this.val$index));
            this.this$0.progressDialog.setMax((int)total);
            this.this$0.progressDialog.setProgress((int)current);
            Log.d(CameraOldFragment.TAG, "current: " + current + " total: " + total + " index: " + this.val$index);
        });
    }
    
    @Override
    public final void onError(final Exception ex) {
        // Both onError and onComplete delete val$file, while onSuccess leaves it in place.
        IO.delete(this.val$file);
        this.val$subscriber.onError(ex);
        Crashlytics.log(ex.toString());
        Crashlytics.logException(ex);
    }
    
    @Override
    public final void onComplete() {
        IO.delete(this.val$file);
        this.val$subscriber.onCompleted();
    }
}
