package com.dalviza.melribex.rx;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.annimon.stream.function.Function;
import com.dalviza.melribex.api.melribex.Promotion;
import com.dalviza.melribex.home.OrphanState;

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

  public static boolean isNotEmpty(@Nullable String text) {
    return (text != null) && !text.isEmpty();
  }

  /**
   * A promotion can be shown once it has an id and at least one image asset.
   */
  public static boolean isValidPromotion(@Nullable Promotion promotion) {
    return (promotion != null) && !TextUtils.isEmpty(promotion.getId())
        && (promotion.getAssets() != null) && !promotion.getAssets().isEmpty();
  }

  /**
   * An upload has an orphan state when one was recorded for it; the manager may hold the id
   * with a null state.
   */
  public static boolean isOrphaned(@Nullable OrphanState state) {
    return (state != null);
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
