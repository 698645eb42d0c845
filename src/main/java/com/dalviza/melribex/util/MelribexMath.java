package com.dalviza.melribex.util;

public class MelribexMath {

    /**
     * Clamps to the -1000..1000 range of a camera focus or metering area. 1500 gives 1000, -1200
     * gives -1000.
     */
    public static int clamp(int value) {
        return clamp(value, -1000, 1000);
    }

    public static int clamp(int value, int min, int max) {
        if (value < min) {
            return min;
        }
        return value > max ? max : value;
    }

    public static float clamp(float value, float min, float max) {
        if (value < min) {
            return min;
        }
        return value > max ? max : value;
    }

    public static long min(long a, long b) {
        return a < b ? a : b;
    }
}
