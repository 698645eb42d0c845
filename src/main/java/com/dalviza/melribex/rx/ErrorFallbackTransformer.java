/*
 * Rx transformer that moves downstream delivery to the Android main thread, then reports any error
 * through RxErrors and replaces it with fallback.
 */
package com.dalviza.melribex.rx;

import android.content.Context;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

final class ErrorFallbackTransformer implements Observable.Transformer {
	private Context context;
	private String tag;
	private Object fallback;
	
	@Override
	public final Object call(Object observable) {
		return ((Observable) observable).observeOn(AndroidSchedulers.mainThread()).onErrorReturn(RxErrors.errorFallback(context, tag, fallback));
	}
}
