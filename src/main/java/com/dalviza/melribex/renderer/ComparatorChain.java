package com.dalviza.melribex.renderer;

import java.util.Comparator;

/**
 * Consults the comparators in array order. The result is 0 only when every comparator returns 0.
 */
public class ComparatorChain<T>
        implements
        Comparator<T> {
    private Comparator<T>[] comparators;

    private ComparatorChain(Comparator<T>[] comparators) {
        this.comparators = comparators;
    }

    /**
     * A chain of the comparators, in the given order.
     */
    @SafeVarargs
    public static <T> ComparatorChain<T> of(Comparator<T>... comparators) {
        return new ComparatorChain<T>(comparators);
    }

    @Override
    public int compare(T first, T second) {
        Comparator<T>[] chain = comparators;
        // First comparator that tells the two apart decides
        for (Comparator<T> comparator : chain) {
            int result = comparator.compare(first, second);
            if (result != 0)
                return result;
        }
        // An empty chain treats every pair as equal.
        return 0;
    }
}
