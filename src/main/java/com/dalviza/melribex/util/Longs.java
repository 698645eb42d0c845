package com.dalviza.melribex.util;

public class Longs {

    /**
     * Parses a decimal long, such as a query parameter. A null, empty or malformed value gives 0.
     */
    public static long parse(String value) {
        if (value == null) {
            return 0L;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

}
