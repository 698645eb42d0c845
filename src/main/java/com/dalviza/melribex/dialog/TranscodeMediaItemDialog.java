/*
 * Shows a cancelable progress dialog that, once shown, obtains a video file for a media item and
 * hands it to transcodedListener, or hands the item to transcoderFailedListener on error. Showing
 * starts an Rx chain: it copies a non-file source into working storage on the io scheduler, picks
 * the result on the computation scheduler, and reports on the main thread. The static default
 * show, cancel and dismiss listeners are always installed, and custom listeners are chained after
 * them. The chain and those listeners share the subscription field and the static start time.
 * Dismissing unsubscribes; cancelling or failing also deletes the output file.
 */
package com.dalviza.melribex.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.creation.CreationMoments;
import com.dalviza.melribex.api.creation.MediaItem;
import com.dalviza.melribex.api.creation.TestDoubleDecoder;
import com.dalviza.melribex.creation.CreationApi;
import com.dalviza.melribex.creation.CreationApi$$Lambda$12;
import com.dalviza.melribex.metrics.events.creation.TranscodeMelribexVideoCancelledEvent;
import com.dalviza.melribex.metrics.events.creation.TranscodeMelribexVideoFinishedEvent;
import com.dalviza.melribex.metrics.events.creation.TranscodeMelribexVideoStartedEvent;
import com.dalviza.melribex.util.IO;
import com.dalviza.melribex.util.Storage;
import com.dalviza.melribex.util.Uris;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import rx.Observable;
import rx.Scheduler;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.internal.operators.OperatorUnsubscribeOn;
import rx.schedulers.Schedulers;

public class TranscodeMediaItemDialog extends ProgressDialog {
    final MediaItem mediaItem;
    /**
     * Fixed at construction from the original source URI, so its name stays the same after
     * prepareSourceFile repoints mediaItem; an existing file at this path is reused instead of
     * running the creation API again.
     */
    final File outputFile;
    /**
     * Bound to the main looper so progress reported from background threads updates the dialog on
     * the UI thread.
     */
    Handler handler;
    /**
     * Non-null from show until cleanUp; the show listener refuses to start a chain while it is
     * set.
     */
    Subscription subscription = null;
    final String processingMessage;

    public TranscodeMediaItemDialog(Context context, MediaItem mediaItem) {
        super(context);
        this.mediaItem = mediaItem;
        this.outputFile = new File(Storage.getWorkingDir(), CreationMoments.getTranscodedFileName(mediaItem.getSourceUri()));
        this.handler = new Handler(Looper.getMainLooper());
        // Stays an indeterminate bar until the first progress callback switches it to a 0..100
        // scale.
        this.setIndeterminate(true);
        this.setMax(100);
        this.setProgress(0);
        this.setMessage(context.getString(R.string.fg_string_processing_video));
        this.setCancelable(true);
        this.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // These go through the overridden setters, which install each default alone because the
        // listener passed is the default itself.
        this.setOnShowListener(defaultShowListener);
        this.setOnDismissListener(defaultDismissListener);
        this.setOnCancelListener(defaultCancelListener);
        this.processingMessage = context.getString(R.string.fg_string_processing_video);
    }

    // A custom listener always runs after the default one.
    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        // Passing null or the default restores the default alone, so the cleanup cannot be dropped
        // by a caller.
        if (listener != defaultDismissListener && listener != null) {
            super.setOnDismissListener(dialogInterface -> {
                defaultDismissListener.onDismiss(dialogInterface);
                listener.onDismiss(dialogInterface);
            });
        } else {
            super.setOnDismissListener(defaultDismissListener);
        }
    }

    @Override
    public void setOnCancelListener(OnCancelListener listener) {
        if (listener != defaultCancelListener && listener != null) {
            super.setOnCancelListener(dialogInterface -> {
                defaultCancelListener.onCancel(dialogInterface);
                listener.onCancel(dialogInterface);
            });
        } else {
            super.setOnCancelListener(defaultCancelListener);
        }
    }

    @Override
    public void setOnShowListener(OnShowListener listener) {
        if (listener != defaultShowListener && listener != null) {
            super.setOnShowListener(dialogInterface -> {
                defaultShowListener.onShow(dialogInterface);
                listener.onShow(dialogInterface);
            });
        } else {
            super.setOnShowListener(defaultShowListener);
        }
    }

    /**
     * Unsubscribing first stops further progress or result callbacks before the output file is
     * removed; deleteOutput is true for cancel and failure and false for a plain dismiss.
     */
    private synchronized void cleanUp(boolean deleteOutput) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
        if (deleteOutput)
            IO.delete(outputFile);
    }

    private File prepareSourceFile(MediaItem mediaItem) {
        File sourceFile;
        // File URIs are used in place. Any other URI is copied to a uniquely named .mp4, and
        // mediaItem is repointed at that copy, so a later run takes the file branch. A failed copy
        // ends the transcoding with its error and leaves mediaItem as it was.
        if (IO.isFileUri(mediaItem.getSourceUri()))
            sourceFile = new File(mediaItem.getSourceUri().getPath());
        else {
            // A fresh random name per copy, so copies of different items do not clash in the
            // working directory.
            sourceFile = Storage.getWorkingFile(UUID.randomUUID().toString() + ".mp4");
            try {
                IO.copy(mediaItem.getSourceUri(), sourceFile);
            } catch (IOException e) {
                // Wrapping as unchecked lets the IOException leave the map function.
                throw new RuntimeException(e);
            }
            this.mediaItem.setSourceUri(Uris.getFileUri(MelribexApplication.getAppContext(), sourceFile));
        }
        return sourceFile;

    }

    /**
     * Static, so one value for every instance: each show overwrites it, and cancel and finish
     * durations are measured from the latest show.
     */
    static long startTimeMillis;

    static final DialogInterface.OnDismissListener defaultDismissListener = dialogInterface -> {
        if (dialogInterface != null) {
            ((TranscodeMediaItemDialog)dialogInterface).cleanUp(false);
        }
    };

    static final OnCancelListener defaultCancelListener = dialogInterface -> {
        // Whole seconds, truncated: shown at 10000 ms and cancelled at 73500 ms gives 63500 / 1000
        // = 63.
        long duration = (System.currentTimeMillis() - startTimeMillis) / 1000;
        TranscodeMelribexVideoCancelledEvent traceEvent = new TranscodeMelribexVideoCancelledEvent();
        traceEvent.properties.put("DURATION", duration);
        traceEvent.send();
        ((TranscodeMediaItemDialog)dialogInterface).cleanUp(true);
    };

    static final OnShowListener defaultShowListener = dialogInterface -> {
        TranscodeMediaItemDialog transcodeMediaItemDialog = (TranscodeMediaItemDialog)dialogInterface;

        // One chain per dialog at a time; cleanUp only nulls the field when the subscription was
        // still active.
        if (transcodeMediaItemDialog.subscription != null)
            throw new IllegalStateException("subscription != null");

        startTimeMillis = System.currentTimeMillis();

        new TranscodeMelribexVideoStartedEvent().send();

        Scheduler scheduler = Schedulers.computation();

        // mediaItem is emitted once, prepared on io, resolved to a file on computation, and
        // delivered to the listeners and dismiss on the main thread.
        transcodeMediaItemDialog.subscription = Observable.just(transcodeMediaItemDialog.mediaItem)
                // unsubscribes on the given scheduler
                .lift(new OperatorUnsubscribeOn<MediaItem>(scheduler))
                .observeOn(Schedulers.io())
                .map(transcodeMediaItemDialog::prepareSourceFile)
                .observeOn(Schedulers.computation())
                .flatMap(transcodeSource -> {
                    final CreationApi creationApi = CreationApi.getInstance();
                    // Progress is a fraction: 0.42 becomes setProgress(42). The first call leaves
                    // indeterminate mode and restores the processing message.
                    Action1<Float> progressAction = progress -> transcodeMediaItemDialog.handler.post(() -> {
                        transcodeMediaItemDialog.setIndeterminate(false);
                        transcodeMediaItemDialog.setMessage(transcodeMediaItemDialog.processingMessage);
                        transcodeMediaItemDialog.setMax(100);
                        transcodeMediaItemDialog.setProgress((int)(progress * 100.0F));
                    });

                    // Three outcomes in order: the source itself when this check passes, a cached
                    // output from an earlier run, or an Observable built from creationApi with the
                    // source, outputFile and progressAction. The first two report 100 so the bar
                    // shows full.
                    if (TestDoubleDecoder.canDecodeVideo(transcodeSource)) {
                        progressAction.call(100f);
                        return Observable.just(transcodeSource);
                    } else if (IO.fileExists(transcodeMediaItemDialog.outputFile)) {
                        progressAction.call(100f);
                        return Observable.just(transcodeMediaItemDialog.outputFile);
                    } else {
                        return (Observable<File>) Observable.create(CreationApi$$Lambda$12.lambdaFactory$(creationApi, transcodeSource, transcodeMediaItemDialog.outputFile, progressAction));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(dest -> {
                    // The listener runs before the finish event and dismiss; the dismiss listener
                    // then calls cleanUp(false), so dest is kept.
                    if (transcodeMediaItemDialog.transcodedListener != null) {
                        transcodeMediaItemDialog.transcodedListener.onTranscoded(dest);
                    }

                    long duration = (System.currentTimeMillis() - startTimeMillis) / 1000;
                    TranscodeMelribexVideoFinishedEvent traceEvent = new TranscodeMelribexVideoFinishedEvent();
                    traceEvent.properties.put("SUCCESS", true);
                    traceEvent.withDuration(duration).send();
                    transcodeMediaItemDialog.dismiss();
                }, throwable -> {
                    if (transcodeMediaItemDialog.transcoderFailedListener != null)
                        transcodeMediaItemDialog.transcoderFailedListener.onTranscoderFailed(transcodeMediaItemDialog.mediaItem);

                    // A null throwable still produces an event, with a fallback message.
                    String message = throwable != null ? throwable.getMessage() : "An unexpected error occurred while transcoding";
                    long duration = (System.currentTimeMillis() - startTimeMillis) / 1000;
                    TranscodeMelribexVideoFinishedEvent traceEvent = new TranscodeMelribexVideoFinishedEvent();
                    traceEvent.properties.put("SUCCESS", false);
                    traceEvent.properties.put("ERROR", message);
                    traceEvent.withDuration(duration).send();
                    Dialogs.createMessageDialogByResId(transcodeMediaItemDialog.getContext(), R.string.fg_string_an_unexpected_error);
                    // dismiss leads to the dismiss listener's cleanUp(false); the following
                    // cleanUp(true) also deletes any partial output.
                    transcodeMediaItemDialog.dismiss();
                    transcodeMediaItemDialog.cleanUp(true);
                });
    };

    /**
     * Called on the main thread with the chosen file: the source, a cached output or the file from
     * the creation API.
     */
    public interface OnMediaItemTranscodedListener {
        void onTranscoded(File file);
    }

    public OnMediaItemTranscodedListener transcodedListener;

    /**
     * Called on the main thread with mediaItem, whose source URI may already point at the working
     * copy.
     */
    public interface OnMediaItemTranscoderFailedListener
    {
        void onTranscoderFailed(MediaItem mediaItem);
    }

    public OnMediaItemTranscoderFailedListener transcoderFailedListener;
}
