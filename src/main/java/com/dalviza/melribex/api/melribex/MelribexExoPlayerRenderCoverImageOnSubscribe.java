package com.dalviza.melribex.api.melribex;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.creation.renderer.ExoPlayerRenderer;
import com.dalviza.melribex.creation.renderer.MelribexRendererBuilder;
import com.google.android.exoplayer.util.Util;
import com.jakewharton.rxbinding.internal.Preconditions;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

/**
 * Renders the cover frame of creation, writes it as a PNG to outputFile, and emits the bitmap with
 * the file at most once.
 */
public class MelribexExoPlayerRenderCoverImageOnSubscribe implements Observable.OnSubscribe<Pair<Bitmap, File>> {
    private CreationMelribex creation;
    private ExoPlayerRenderer renderer;
    private File outputFile;

    @Override
    public void call(Subscriber<? super Pair<Bitmap, File>> subscriber) {
        renderCoverImage(subscriber);
    }

    /**
     * The field is cleared before stop and release, and the method is synchronized. When error,
     * render and unsubscribe paths race, only one of them releases the renderer.
     */
    private synchronized void releaseRenderer() {
        final ExoPlayerRenderer temp = renderer;
        renderer = null;
        if (temp != null) {
            temp.stop();
            temp.release();
        }
    }

    public void renderCoverImage(final Subscriber<? super Pair<Bitmap, File>> subscriber) {
        // cleared on unsubscribe so that no further events reach the subscriber
        final AtomicBoolean active = new AtomicBoolean(true);
        // Must run on the UI thread, because checkUiThread throws otherwise.
        Preconditions.checkUiThread();
        Context context = MelribexApplication.getAppContext();
        final String userAgent = Util.getUserAgent(context, "ExoPlayerRenderer");
        renderer = new ExoPlayerRenderer(new MelribexRendererBuilder(context, userAgent), true);
        final AtomicBoolean finished = new AtomicBoolean(false);
        renderer.setListener(new ExoPlayerRenderer.Listener() {
            @Override
            public void onStateChanged(boolean playWhenReady, int playbackState) {

            }

            @Override
            public void onError(Exception e) {
                releaseRenderer();
                if (active.get()) {
                    subscriber.onError(e);
                }
            }

            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelAspectRatio) {

            }

            @Override
            public void onCoverImageRendered(Bitmap coverImage) {
                // The frame is already in hand, so the renderer is freed before the file write.
                releaseRenderer();
                // finished ensures onNext and onCompleted are delivered once, even if the frame is
                // reported twice.
                if (active.get() && finished.compareAndSet(false, true)) {
                    try {
                        FileOutputStream os = new FileOutputStream(outputFile);
                        // PNG is lossless, so the quality value 85 has no effect on the output.
                        coverImage.compress(Bitmap.CompressFormat.PNG, 85, os);
                        os.flush();
                        os.close();
                        subscriber.onNext(Pair.create(coverImage, outputFile));
                        subscriber.onCompleted();
                    } catch (Exception e) {
                        subscriber.onError(e);
                    }
                }
            }
        });

        try {
            renderer.setPlayWhenReady(true);
            renderer.setMelribex(creation);
            renderer.render(creation.getDimension());
        } catch (Exception e) {
            releaseRenderer();
            if (active.get()) {
                subscriber.onError(e);
            }
        }
        // Unsubscribing clears active, so callbacks arriving after it reach no subscriber, and it
        // frees the renderer.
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
    }
}
