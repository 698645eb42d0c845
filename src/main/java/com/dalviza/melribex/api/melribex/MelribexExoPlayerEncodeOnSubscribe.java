/*
 * Wraps one ExoPlayer-based encode of a CreationMelribex as an RxJava Observable source that emits
 * EncoderEvent values. On subscribe it builds an ExoPlayerRenderer on the UI thread and registers
 * a listener. The listener forwards progress as events with first argument 0, and the finished
 * file as an event with first argument 1 followed by completion. It then starts building renderers
 * that write to a working .mp4 file named after the creation id. A shared running flag, cleared by
 * the Subscription added to the subscriber, silences callbacks after unsubscribe. releaseRenderer
 * nulls the renderer field under a lock, so stop and release run at most once per renderer
 * instance.
 */
package com.dalviza.melribex.api.melribex;

import android.content.Context;
import android.graphics.Bitmap;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.creation.Dimension;
import com.dalviza.melribex.creation.renderer.ExoPlayerRenderer;
import com.dalviza.melribex.creation.renderer.MelribexRendererBuilder;
import com.dalviza.melribex.util.Storage;
import com.google.android.exoplayer.util.Util;
import com.jakewharton.rxbinding.internal.Preconditions;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public class MelribexExoPlayerEncodeOnSubscribe implements Observable.OnSubscribe<EncoderEvent> {

	private CreationMelribex creation;
	private File outputFile;
	private ExoPlayerRenderer renderer;

	public MelribexExoPlayerEncodeOnSubscribe(CreationMelribex creation) {
		this.creation = creation;
		// The output name embeds the creation id: an id of 7 gives "melribex_7.mp4" inside
		// Storage's working location.
		this.outputFile = Storage.getWorkingFile("melribex_" + creation.getId() + ".mp4");
	}

	@Override
	public void call(final Subscriber<? super EncoderEvent> subscriber) {

		// Created per subscription and shared by the listener and the Subscription below; once
		// false, progress, error and completion are no longer delivered.
		final AtomicBoolean running = new AtomicBoolean(true);

		// This check sits outside the try block, so a call off the UI thread is not caught or
		// reported through onError here.
		Preconditions.checkUiThread();

		try {
			Context context = MelribexApplication.getAppContext();

			String userAgent = Util.getUserAgent(context, "ExoPlayerRenderer");
			// Ensures the completion pair is emitted only once, even if onEncoded fires again.
			final AtomicBoolean encodeFinished = new AtomicBoolean(false);
			this.renderer = new ExoPlayerRenderer(new MelribexRendererBuilder(context, userAgent), true);

			this.renderer.setListener(new ExoPlayerRenderer.Listener() {
				@Override
				public void onStateChanged(int state) {
				}

				@Override
				public void onError(Exception e) {
					// The renderer is released before the error is reported, whether or not anyone
					// is still subscribed.
					releaseRenderer();

					if (running.get()) {
						subscriber.onError(e);
					}
				}

				@Override
				public void onProgress(float progress) {
					// A progress callback arriving after unsubscribe is used to tear the renderer
					// down instead of emitting.
					if (running.get() == false) {
						releaseRenderer();
					} else {
						subscriber.onNext(new EncoderEvent(0, progress, null));
					}
				}

				@Override
				public void onEncoded(String path) {
					releaseRenderer();
					// compareAndSet makes the first onEncoded win; later calls still release but
					// emit nothing.
					if (running.get() && encodeFinished.compareAndSet(false, true)) {
						subscriber.onNext(new EncoderEvent(1, 0.0F, new File(path)));
						subscriber.onCompleted();
					}
				}

				@Override
				public void onFrameRendered(Bitmap frame) {
				}
			});

			this.renderer.setPlayWhenReady(true);
			this.renderer.setCreationMelribex(this.creation);

			// Written before buildRenderers below, which receives it as the encode destination.
			this.renderer.outputPath = this.outputFile.getAbsolutePath();

			// Start building the renderers that encode to the output path
			ExoPlayerRenderer activeRenderer = this.renderer;
			Dimension dimension = this.creation.getDimension();
			activeRenderer.reset();
			activeRenderer.rendererBuildingState = 2;
			activeRenderer.reportPlayerState();
			activeRenderer.rendererBuilder.setMelribex(activeRenderer.melribex);
			activeRenderer.rendererBuilder.setAudioUri("asset:///audioSilence.m4a");
			activeRenderer.rendererBuilder.buildRenderers(activeRenderer, activeRenderer.audioStartMs,
					activeRenderer.audioEndMs, activeRenderer.fadeInMs, activeRenderer.fadeOutMs,
					activeRenderer.videoStartMs, activeRenderer.videoEndMs, activeRenderer.frameRate,
					activeRenderer.bitRate, activeRenderer.outputPath, dimension);
		} catch (Throwable t) {
			releaseRenderer();
			subscriber.onError(t);
		}

		// Unsubscribing flips running to false before releasing, so callbacks racing with teardown
		// see the cleared flag.
		subscriber.add(new Subscription() {
			@Override
			public void unsubscribe() {
				running.set(false);
				releaseRenderer();
			}

			@Override
			public boolean isUnsubscribed() {
				return !running.get();
			}
		});
	}

	/**
	 * Synchronized, and the field is swapped to null before use, so concurrent callers such as
	 * onError and unsubscribe cannot stop or release the same renderer twice.
	 */
	final synchronized void releaseRenderer() {
		ExoPlayerRenderer renderer = this.renderer;
		this.renderer = null;

		if (renderer != null) {
			renderer.stop();
			renderer.release();
		}
	}
}
