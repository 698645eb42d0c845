/*
 * Loads the app's seven native libraries through System.loadLibrary in the listed order when the
 * static guard flag is false, logging any load failure instead of throwing it.
 */
package com.ss.android.medialib.NativePort;

import android.util.Log;

public class NativeLibsLoader {
    private static boolean mLibraryLoaded = false;

    public static void loadLibrary() {
        if (!mLibraryLoaded) {
            try {
                System.loadLibrary("st_mobile");
                System.loadLibrary("opencv_java3");
                System.loadLibrary("effect");

                System.loadLibrary("ffmpeg");
                System.loadLibrary("yuv");
                System.loadLibrary("instant_matting");
                System.loadLibrary("ffmpeg-invoker");
            } catch(Exception | UnsatisfiedLinkError e) {
                Log.e("NativeLibsLoader", "Load native library failed : " + e.getMessage());
            }
        }
    }
}
