/*
 * Combines two collections by adding both, in order, into a new collection supplied by func, then
 * returns that collection.
 */
package com.dalviza.melribex.rx;

import java.util.Collection;

import rx.functions.Func0;
import rx.functions.Func2;

final class CollectionMerge2 implements Func2 {
	private Func0 func;
	
	@Override
	public final Object call(Object param, Object param2) {
		Collection col = (Collection) func.call();
		col.addAll((Collection) param);
		col.addAll((Collection) param2);
		return col;
	}
}
