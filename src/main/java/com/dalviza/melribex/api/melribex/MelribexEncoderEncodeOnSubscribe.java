/*
 * Turns one encoder run into an Observable. On subscribe it renders the LocalMelribex
 * synchronously on the subscribing thread and forwards each encoder callback as an EncoderEvent
 * with its own type code. It then emits a final event carrying the rendered file and completes.
 * One AtomicBoolean, shared by all callbacks and the added Subscription, gates every callback
 * emission. Any exception from building or running the encoder is sent to onError.
 */
package com.dalviza.melribex.api.melribex;

import com.dalviza.melribex.model.LocalMelribex;
import com.dalviza.melribex.render.MelribexEncoder;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public class MelribexEncoderEncodeOnSubscribe implements Observable.OnSubscribe {

	private final LocalMelribex melribex;

	@Override
	public void call(final Object o) {
		// The raw OnSubscribe hands in an Object, and the unchecked cast assumes the subscriber
		// accepts EncoderEvent values.
		final Subscriber<? super EncoderEvent> subscriber = (Subscriber<? super EncoderEvent>) o;
		// cleared on unsubscribe so encoder callbacks stop reaching the subscriber
		final AtomicBoolean	ab	= new AtomicBoolean(true);

		try {
			MelribexEncoder melribexEncoder = new MelribexEncoder(melribex);
			// render() returns the file, so every callback event is delivered before the file
			// event.
			File file = melribexEncoder.render(new MelribexEncoder.EncoderCallbacks() {
				@Override
				public final void onStart() {
					if (ab.get())
						subscriber.onNext(new EncoderEvent(0, 0, null));
				}

				@Override
				public final void onRendererProgress(float progress) {
					// Progress callbacks pass the encoder's value through as the event's second
					// field, while the other events send 0.
					if (ab.get())
						subscriber.onNext(new EncoderEvent(1, progress, null));
				}

				@Override
				public final void onComplete() {
					if (ab.get())
						subscriber.onNext(new EncoderEvent(9, 0, null));
				}

				@Override
				public final void onError(String message, int code, Exception e) {
					// Only the exception is forwarded; the message and code are dropped.
					if (ab.get())
						subscriber.onError(e);
				}

				@Override
				public final void onAudioError() {
					if (ab.get())
						subscriber.onNext(new EncoderEvent(3, 0, null));
				}

				@Override
				public final void onPrepared() {
					if (ab.get())
						subscriber.onNext(new EncoderEvent(4, 0, null));
				}

				@Override
				public final void onProgress(float progress) {
					if (ab.get())
						subscriber.onNext(new EncoderEvent(5, progress, null));
				}

				@Override
				public final void onFinished() {
					if (ab.get())
						subscriber.onNext(new EncoderEvent(6, 0, null));
				}

				@Override
				public final void onFramesSkipped() {
					if (ab.get())
						subscriber.onNext(new EncoderEvent(7, 0, null));
				}
			});
			// Type 8 carries the file and is emitted only when render returns without throwing.
			subscriber.onNext(new EncoderEvent(8, 0, file));
			subscriber.onCompleted();
		} catch (Exception e) {
			// Also catches exceptions thrown by the subscriber's own onNext or onCompleted inside
			// the try block.
			subscriber.onError(e);
		}
		// Unsubscribing clears the flag, and isUnsubscribed reports its inverse.
		subscriber.add(new Subscription() {
			@Override
			public void unsubscribe() {
				ab.set(false);
			}

			@Override
			public boolean isUnsubscribed() {
				return !ab.get();
			}
		});
	}

	public MelribexEncoderEncodeOnSubscribe(LocalMelribex melribex) {
		this.melribex = melribex;
	}
}
