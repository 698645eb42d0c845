/*
 * Declares native name lookup and bitmap filtering by handle, with no Java logic.
 */
package com.dalviza.melribex.renderer;

import android.graphics.Bitmap;

public class ImageFilter {
    private native String getNameNative(long handle);
    private native void filterNative(long handle, Bitmap bm, Bitmap bmOut);
}
