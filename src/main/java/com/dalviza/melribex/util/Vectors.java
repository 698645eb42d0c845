/*
 * Two-component float vector arithmetic on arrays: each operation reads only indices 0 and 1 and
 * returns a new array, leaving its inputs untouched.
 */
package com.dalviza.melribex.util;

public class Vectors {

    public static float[] add(float[] v, float[] w) {
        return new float[] {v[0] + w[0], v[1] + w[1]};
    }

    public static float[] subtract(float[] v, float[] w) {
        return new float[] {v[0] - w[0], v[1] - w[1]};
    }

    public static float[] normalize(float[] v) {
        float[] result = new float[2];
        // A zero vector has length 0, so both result components become NaN (0/0).
        float length = length(v);
        result[0] = v[0] / length;
        result[1] = v[1] / length;
        return result;
    }

    public static float length(float[] v) {
        return (float) Math.sqrt((v[0] * v[0]) + (v[1] * v[1]));
    }

    public static float[] scale(float[] v, float scaleBy) {
        return new float[] {v[0] * scaleBy, v[1] * scaleBy};
    }

    /**
     * A component-wise product, not a dot product: {2,3} and {4,5} give {8,15}.
     */
    public static float[] multiply(float[] v, float[] w) {
        return new float[] {v[0] * w[0], v[1] * w[1]};
    }

}
