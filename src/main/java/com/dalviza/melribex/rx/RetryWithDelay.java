/*
 * Retry policy applied to a stream of errors: each error becomes a timer of delayMillis, until
 * retryCount reaches maxRetries, unless retryIndefinitely is set.
 */
package com.dalviza.melribex.rx;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;

public class RetryWithDelay implements Func1 {
	int maxRetries;
	boolean retryIndefinitely;
	int delayMillis;
	int retryCount;
	
	@Override
	public Object call(Object call) {
		return ((Observable) call).flatMap(new Func1() {
			@Override
			public Object call(Object call) {
				Throwable throwable = (Throwable) call;
				// The count lives on the instance. With maxRetries 3, errors one and two map to
				// timers, and the third is passed on as an error.
				retryCount += 1;
				return retryCount >= maxRetries && !retryIndefinitely ? Observable.error(throwable) : Observable.timer((long) delayMillis, TimeUnit.MILLISECONDS);
			}
		});
	}
}
