package com.dalviza.melribex.util;

import com.dalviza.melribex.rx.Lambdas;

import java.util.ArrayList;
import java.util.List;

public class Lists {

    /**
     * Null equals only null. Otherwise the lists must match element by element in order, and a
     * null element in a throws NullPointerException.
     */
    /**
     * True for null and for an empty list.
     */
    public static <T> boolean isEmpty(List<T> list) {
        return list == null || list.isEmpty();
    }

    public static <T> boolean equalContents(List<T> a, List<T> b) {
        boolean result;
        if (a == null) {
            result = b == null;
        } else if (b == null || a.size() != b.size()) {
            result = false;
        } else {
            result = true;
            for (int i = 0; i < a.size(); i++) {
                result &= a.get(i).equals(b.get(i));
            }
        }
        return result;
    }

    /**
     * True if list is non-empty and either contains is empty or list has an element missing from contains.
     */
    public static <T> boolean containsAny(List<T> list, List<T> contains) {
        boolean result = false;
        // A null list or a null contains is treated like an empty one.
        if (!Lambdas.isNullOrEmpty(list)) {
            if (Lambdas.isNullOrEmpty(contains)) {
                result = true;
            } else {
                for (T t : list) {
                    if (!contains.contains(t)) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    public static <T> List<T> subtract(List<T> list, List<T> subtractions) {
        // Works on a copy, so neither input is modified. removeAll drops every occurrence, e.g.
        // [a, b, a] minus [a] gives [b].
        ArrayList<T> result = new ArrayList<T>(list);
        result.removeAll(subtractions);
        return result;
    }

    /**
     * The first element the predicate accepts, paired with its index; empty when none does or the
     * list is null.
     */
    public static <T> com.annimon.stream.Optional<android.util.Pair<Integer, T>> findWithIndex(
            List<T> list, com.annimon.stream.function.Predicate<? super T> predicate) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                final T item = list.get(i);
                if (predicate.test(item)) {
                    return com.annimon.stream.Optional.of(new android.util.Pair<>(i, item));
                }
            }
        }
        return com.annimon.stream.Optional.empty();
    }

}
