package com.dalviza.melribex.util;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Conversions between paths, URIs and files used by the photo pickers and notifications.
 */
public final class UriUtil {

    private UriUtil() {
    }

    /**
     * A path with a scheme ("content://..", "file://..", "http://..") is parsed as it is; a plain
     * file system path becomes a file URI.
     */
    public static Uri toUri(String path) {
        if (path == null) {
            return null;
        }
        if (path.contains("://")) {
            return Uri.parse(path);
        }
        return Uri.fromFile(new File(path));
    }

    /**
     * A new file for a photo taken with the camera, in the public DCIM/Camera folder.
     */
    public static File createOutputFile() {
        return IO.getPublicPhotoFile();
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
