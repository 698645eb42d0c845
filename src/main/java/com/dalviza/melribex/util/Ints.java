/*
 * Converts integers: clamps a long into int range and boxes an int array into a list.
 */
package com.dalviza.melribex.util;

import java.util.ArrayList;
import java.util.List;

public class Ints {

    /**
     * Saturates instead of wrapping, e.g. 3000000000L gives 2147483647, not the negative result of
     * a plain cast.
     */
    public static int clampToInt(long value) {
        if (value > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        } else if (value < Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        } else {
            return (int) value;
        }
    }

    public static List<Integer> toIntegerList(int[] ints) {
        List<Integer> list = new ArrayList<>(ints.length);
        for (int i : ints) {
            list.add(i);
        }
        return list;
    }

}
