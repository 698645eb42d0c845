/*
 * Three-input form of the merge: func supplies the target, and whether duplicates survive depends
 * on the kind of collection it returns.
 */
package com.dalviza.melribex.rx;

import java.util.Collection;

import rx.functions.Func0;
import rx.functions.Func3;

final class CollectionMerge3 implements Func3 {
	private Func0 func;

	@Override
	public final Object call(Object param, Object param2, Object param3) {
		Collection col = (Collection) func.call();
		col.addAll((Collection) param);
		col.addAll((Collection) param2);
		col.addAll((Collection) param3);
		return col;
	}
}
