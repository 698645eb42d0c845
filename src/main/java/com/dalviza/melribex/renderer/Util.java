/*
 * Checks whether a file can be decoded from a start time in microseconds, always as audio; a null
 * path throws NullPointerException.
 */
package com.dalviza.melribex.renderer;

public class Util {
    private static native boolean canDecodeNative(String path, long startUs,
                                                  boolean audio);

    public static boolean canDecode(final String path, final long startUs) {
        if (path == null) {
            throw new NullPointerException("Filename not set.");
        } else {
            return Util.canDecodeNative(path, startUs, true);
        }
    }
}
