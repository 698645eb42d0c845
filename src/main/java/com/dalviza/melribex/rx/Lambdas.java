package com.dalviza.melribex.rx;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.annimon.stream.function.Function;

import java.util.Collection;
import java.util.List;

import rx.functions.Action0;
import rx.functions.Action1;

public class Lambdas {
  //@formatter:off
  public static Function<? super Long,Double>         longToDouble =           value -> value.doubleValue();
  //@formatter:on

  public static <T> Action0 toAction0(@NonNull final Action1<T> action) {
    return () -> action.call(null);
  }

  public static boolean isNotNull(@Nullable Object obj) {
    return (obj != null);
  }

  public static boolean isNull(@Nullable Object obj) {
    return (obj == null);
  }

  public static boolean isNotEmpty(@Nullable Collection<?> collection) {
    return (collection != null) && !collection.isEmpty();
  }

  public static boolean isNullOrEmpty(@Nullable Collection<?> collection) {
    return (collection == null) || collection.isEmpty();
  }

  public static boolean isNonNegative(int value) {
    return (value >= 0);
  }
  
  /**
   * Returns its argument unchanged, so it works as an identity predicate on booleans.
   */
  public static boolean isTrue(boolean value) {
    return value;
  }

	/**
	 * Same test as isNotEmpty, limited to lists.
	 */
	public static <T> boolean isNotEmptyList(List<T> list) {
		return (list != null && !list.isEmpty());
	}
}
