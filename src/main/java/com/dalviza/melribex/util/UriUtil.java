package com.dalviza.melribex.util;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Conversions between paths, URIs and files used by the photo pickers and notifications.
 */
public final class UriUtil {

    private UriUtil() {
    }

    public static byte[] readBytes(InputStream in) throws IOException {
        return IO.readFully(in);
    }

    /**
     * A stable cache key for the URI: the MD5 of its string form.
     */
    public static String getKey(Uri uri) {
        return IO.hash(uri.toString().getBytes());
    }
}
