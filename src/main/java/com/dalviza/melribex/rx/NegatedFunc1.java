/*
 * Inverts the Boolean returned by func; a null result throws on unboxing.
 */
package com.dalviza.melribex.rx;

import rx.functions.Func1;

final class NegatedFunc1 implements Func1 {
	private Func1 func;
	
	@Override
	public final Object call(Object param) {
		return !(Boolean) func.call(param);
	}
}
