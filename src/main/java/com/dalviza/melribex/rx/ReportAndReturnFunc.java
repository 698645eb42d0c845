/*
 * Error handler that reports the Throwable under the fixed errors tag, then returns value in its
 * place.
 */
package com.dalviza.melribex.rx;

import android.content.Context;

import rx.functions.Func1;

final class ReportAndReturnFunc implements Func1 {
	private Context context;
	private Object value;
	
	@Override
	public final Object call(Object param) {
		RxErrors.reportError(context, "FG/Errors", (Throwable) param);
		return value;
	}
}
