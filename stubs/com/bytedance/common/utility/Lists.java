/*
 * Stand-in for com.bytedance.common.utility.Lists of the vendor utility library (no source or
 * artifact here): null-safe emptiness checks on collections.
 */
package com.bytedance.common.utility;

import java.util.Collection;

public final class Lists {
    private Lists() {
    }

    /** True for a null or empty collection. */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /** True for a collection holding at least one element. */
    public static boolean notEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }
}
