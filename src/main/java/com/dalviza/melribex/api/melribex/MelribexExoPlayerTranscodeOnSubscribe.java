/*
 * Turns one subscription into a single run of ExoPlayerRenderer that reads inputFile, writes
 * outputFile and reports through the subscriber. call builds the renderer with a listener and
 * reads the input's size, rotation and duration with MediaMetadataRetriever. It then picks an
 * output size whose shorter side is 720, clears renderer fields s through x, adds one
 * ClipInfoVideo and one ClipInfoAudio spanning the whole input, and starts the run. The listener
 * turns callbacks into EncoderEvent items, an error or completion. An AtomicBoolean shared by the
 * listener, the catch block and the subscription added at the end silences all of them once the
 * subscriber unsubscribes.
 */
package com.dalviza.melribex.api.melribex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.dalviza.melribex.creation.renderer.ExoPlayerRenderer;
import com.dalviza.melribex.creation.renderer.MelribexRendererBuilder;
import com.google.android.exoplayer.melribex.ClipInfo.ClipInfoAudio;
import com.google.android.exoplayer.melribex.ClipInfo.ClipInfoVideo;
import com.google.android.exoplayer.util.Util;
import com.jakewharton.rxbinding.internal.Preconditions;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Subscription;
import rx.Subscriber;

public class MelribexExoPlayerTranscodeOnSubscribe implements Observable.OnSubscribe<EncoderEvent> {
    private final File outputFile;
    private final String userAgent;
    private final Context context;
    private File inputFile;
    /**
     * Replaced on each call and nulled by releaseRenderer, so it is non-null only between setup
     * and teardown.
     */
    private ExoPlayerRenderer renderer;

    public MelribexExoPlayerTranscodeOnSubscribe(
            Context context,
            File inputFile,
            File outputFile) {
        this.context = context;
        this.inputFile = inputFile;
        this.outputFile = outputFile;
        // Worked out once per instance and handed to MelribexRendererBuilder on every call.
        userAgent = Util.getUserAgent(context, "ExoPlayerRenderer");
    }

    @Override
    public void call(final Subscriber<? super EncoderEvent> subscriber) {
        // True until unsubscribe; every path that would reach the subscriber checks it first, so
        // nothing is emitted after unsubscription.
        final AtomicBoolean active = new AtomicBoolean(true);
        Preconditions.a();
        try {
            this.renderer = new ExoPlayerRenderer(new MelribexRendererBuilder(this.context, this.userAgent), true);
            this.renderer.a(new ExoPlayerRenderer.Listener() {
                @Override
                public final void a(float p) {
                    // After unsubscription the next float callback tears the renderer down instead
                    // of emitting, in case unsubscribe ran before the renderer was stored.
                    if (!active.get()) {
                        MelribexExoPlayerTranscodeOnSubscribe.this.releaseRenderer();
                    } else {
                        subscriber.onNext(new EncoderEvent(0, p, null));
                    }
                }

                @Override
                public final void a(Exception e) {
                    // Release comes before onError, so the renderer is gone no matter what the
                    // subscriber does in its error handler.
                    MelribexExoPlayerTranscodeOnSubscribe.this.releaseRenderer();
                    if (active.get()) {
                        subscriber.onError(e);
                    }
                }

                @Override
                public final void a(String s) {
                    // The string becomes the File of a kind 1 event, followed by completion; kind
                    // 0 events carry only the float and no file.
                    MelribexExoPlayerTranscodeOnSubscribe.this.releaseRenderer();
                    if (active.get()) {
                        subscriber.onNext(new EncoderEvent(1, 0.0F, new File(s)));
                        subscriber.onCompleted();
                    }
                }

                // The int and Bitmap callbacks are ignored.
                @Override
                public final void a(int p) { }

                @Override
                public final void a(Bitmap b) { }

            });
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            int inputWidth;
            int inputHeight;
            int inputRotation;
            try {
                // Both retrievers are released in finally, so they are freed even when a missing
                // key makes parseInt or parseLong throw; that exception reaches the outer catch
                // and becomes onError.
                retriever.setDataSource(inputFile.getAbsolutePath());
                inputWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                inputHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                inputRotation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            } finally {
                retriever.release();
            }
            // The float cast avoids integer division; 1920/1080 gives about 1.778, not 1.
            float inputRatio = (float) inputWidth / inputHeight;
            int outputWidth;
            int outputHeight;
            // Scale the shorter side to 720 and keep the aspect ratio
            if (inputWidth < inputHeight) {
                // Portrait case, e.g. 1080x1920: ratio 0.5625, width 720, height (int)(720 /
                // 0.5625) = 1280.
                int x = 720;
                outputWidth = x;
                outputHeight = (int) (x / inputRatio);
            } else {
                // Landscape or square case, e.g. 1920x1080: height 720, width (int)(720 * 1.778) =
                // 1280, with the cast truncating any fraction.
                int y = 720;
                outputHeight = y;
                outputWidth = (int) (y * inputRatio);
            }
            // A quarter-turn rotation swaps the result, e.g. 1280x720 becomes 720x1280, so the
            // output matches the input turned by its rotation.
            if (inputRotation == 90 || inputRotation == 270) {
                int temp = outputWidth;
                outputWidth = outputHeight;
                outputHeight = temp;
            }
            this.renderer.a(true);
            ExoPlayerRenderer er = this.renderer;
            final String videoPath = inputFile.getAbsolutePath();
            // Clearing before adding leaves the renderer holding only this input's clips, even if
            // the same renderer object already had others.
            er.s.clear();
            er.t.clear();
            er.u.clear();
            er.v.clear();
            er.w.clear();
            er.x.clear();
            er.y = null;
            er.A = null;
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                mmr.setDataSource(videoPath);
                // The duration string times 1000 goes into q; a 10 s input that reads "10000"
                // gives 10,000,000, used as the end of both clips and passed to e.a.
                er.q = (int) Long.parseLong(
                        mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;
            } finally {
                mmr.release();
            }
            // Both clips cover 0 to q of the same file; the video rect spans the whole unit square
            // from 0,0 to 1,1.
            er.s.add(new ClipInfoVideo(0, Uri.parse(videoPath), 0L, er.q,
                    new RectF(0, 0, 1.0f, 1.0f), 0L, 0, null));
            er.t.add(new ClipInfoAudio(1, Uri
                    .parse(videoPath), 0L, er.q, 0L, 1.0f));
            // C is passed on to e.a below, together with the output size computed above.
            this.renderer.C = outputFile.getAbsolutePath();
            ExoPlayerRenderer er2 = this.renderer;
            er2.a();
            er2.i = 2;
            er2.g();
            er2.e.a(er2, er2.s, er2.t, er2.q, er2.p, er2.C, outputWidth, outputHeight);
        } catch (Exception e) {
            // Any setup failure releases whatever renderer exists and reports onError if still
            // subscribed; the subscription below is added in either case.
            releaseRenderer();
            if (active.get()) {
                subscriber.onError(e);
            }
        }
        // Unsubscribing clears the flag, which silences the listener, and releases the renderer
        // directly.
        subscriber.add(new Subscription() {
            @Override
            public void unsubscribe() {
                active.set(false);
                MelribexExoPlayerTranscodeOnSubscribe.this.releaseRenderer();
            }

            @Override
            public boolean isUnsubscribed() {
                return !active.get();
            }
        });
    }

    /**
     * Synchronized, and clears the field before tearing down, so when the listener, the catch
     * block and unsubscribe all call it, b and d run once per renderer and later calls see null.
     */
    final synchronized void releaseRenderer() {
        ExoPlayerRenderer renderer = this.renderer;
        this.renderer = null;
        if (renderer != null) {
            renderer.b();
            renderer.d();
        }
    }
}
