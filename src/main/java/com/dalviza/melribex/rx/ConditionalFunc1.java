/*
 * Routes each input to ifTrue or ifFalse by the Boolean the predicate returns; only the chosen
 * branch runs.
 */
package com.dalviza.melribex.rx;

import rx.functions.Func1;

final class ConditionalFunc1 implements Func1 {
	private Func1 predicate;
	private Func1 ifTrue;
	private Func1 ifFalse;
	
	@Override
	public final Object call(Object param) {
		return ((Boolean) predicate.call(param)).booleanValue() ? ifTrue.call(param) : ifFalse.call(param);
	}
}
