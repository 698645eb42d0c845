/*
 * Adapts a one-argument func to an Action0 by passing it null.
 */
package com.dalviza.melribex.rx;

import rx.functions.Action0;
import rx.functions.Func1;

final class NullArgAction implements Action0 {
	private Func1 func;
	
	@Override
	public final void call() {
		func.call(null);
	}
}
