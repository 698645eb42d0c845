package com.dalviza.melribex.api.melribex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.util.Pair;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.creation.CreationMoment;
import com.dalviza.melribex.api.creation.Dimension;
import com.dalviza.melribex.api.creation.MediaItem;
import com.dalviza.melribex.util.Storage;
import com.jakewharton.rxbinding.internal.Preconditions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

/**
 * Renders the cover frame of creation, writes it as a PNG to outputFile, and emits the bitmap with
 * the file at most once. The frame is taken from the rendered video at the cover offset; a
 * creation that is not rendered yet takes it from its first moment (the photo, or the start of
 * the video clip). It is cropped to the creation's output size.
 */
public class MelribexExoPlayerRenderCoverImageOnSubscribe implements Observable.OnSubscribe<Pair<Bitmap, File>> {
    private CreationMelribex creation;
    private MediaMetadataRetriever retriever;
    private File outputFile;

    public MelribexExoPlayerRenderCoverImageOnSubscribe(CreationMelribex creation) {
        this.creation = creation;
        this.outputFile = Storage.getWorkingFile("cover_" + creation.getId() + ".png");
    }

    @Override
    public void call(Subscriber<? super Pair<Bitmap, File>> subscriber) {
        renderCoverImage(subscriber);
    }

    /**
     * The field is cleared before release, and the method is synchronized. When error, render and
     * unsubscribe paths race, only one of them releases the frame source.
     */
    private synchronized void releaseRenderer() {
        final MediaMetadataRetriever temp = retriever;
        retriever = null;
        if (temp != null) {
            try {
                temp.release();
            } catch (IOException e) {
                Log.w("MelribexExoPlayerRenderCoverImageOnSubscribe", "Unable to release MediaMetadataRetriever", e);
            }
        }
    }

    public void renderCoverImage(final Subscriber<? super Pair<Bitmap, File>> subscriber) {
        // cleared on unsubscribe so that no further events reach the subscriber
        final AtomicBoolean active = new AtomicBoolean(true);
        // Must run on the UI thread, because checkUiThread throws otherwise.
        Preconditions.checkUiThread();
        Context context = MelribexApplication.getAppContext();
        final AtomicBoolean finished = new AtomicBoolean(false);
        // Unsubscribing clears active, so a frame arriving after it reaches no subscriber, and it
        // frees the frame source.
        subscriber.add(new Subscription() {
            @Override
            public void unsubscribe() {
                active.set(false);
                releaseRenderer();
            }

            @Override
            public boolean isUnsubscribed() {
                return !active.get();
            }
        });

        try {
            Bitmap frame = renderCoverFrame(context);
            // The frame is already in hand, so the source is freed before the file write.
            releaseRenderer();
            final Dimension dimension = creation.getDimension();
            final Bitmap coverImage = dimension == null ? frame
                    : ThumbnailUtils.extractThumbnail(frame, dimension.outputWidth, dimension.outputHeight);
            // finished ensures onNext and onCompleted are delivered once.
            if (active.get() && finished.compareAndSet(false, true)) {
                FileOutputStream os = new FileOutputStream(outputFile);
                try {
                    // PNG is lossless, so the quality value 85 has no effect on the output.
                    coverImage.compress(Bitmap.CompressFormat.PNG, 85, os);
                    os.flush();
                } finally {
                    os.close();
                }
                subscriber.onNext(Pair.create(coverImage, outputFile));
                subscriber.onCompleted();
            }
        } catch (Exception e) {
            releaseRenderer();
            if (active.get()) {
                subscriber.onError(e);
            }
        }
    }

    /**
     * The frame at the cover offset of the rendered video, else the first moment's photo or the
     * first frame of its video clip.
     */
    private Bitmap renderCoverFrame(Context context) throws Exception {
        final File video = creation.getVideoRender();
        Bitmap frame = null;
        if (video != null && video.exists()) {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(video.getAbsolutePath());
            frame = retriever.getFrameAtTime(TimeUnit.MILLISECONDS.toMicros(creation.getCoverOffset()),
                    MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } else if (creation.hasMoments()) {
            final CreationMoment moment = creation.getMoment(0);
            final MediaItem item = moment.getMediaItem();
            final Uri source = moment.getWorkingUri() != null ? moment.getWorkingUri() : item.getSourceUri();
            if (item.isVideo()) {
                long startMs = 0;
                if (item.getClips() != null && !item.getClips().isEmpty() && item.getClips().get(0).getStart() != null) {
                    startMs = item.getClips().get(0).getStart();
                }
                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(context, source);
                frame = retriever.getFrameAtTime(TimeUnit.MILLISECONDS.toMicros(startMs),
                        MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            } else {
                InputStream in = context.getContentResolver().openInputStream(source);
                try {
                    frame = BitmapFactory.decodeStream(in);
                } finally {
                    if (in != null) {
                        in.close();
                    }
                }
            }
        }
        if (frame == null) {
            throw new IllegalStateException("No cover frame for melribex " + creation.getId());
        }
        return frame;
    }
}
