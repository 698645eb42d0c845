/*
 * Reads a video file's duration in milliseconds through MediaMetadataRetriever. It returns 0 when
 * the data source can't be set or the duration text isn't a number, and releases the retriever
 * before returning.
 */
package com.dalviza.melribex.util;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.Log;

import java.io.File;
import java.io.IOException;

public class Videos {

    public static long getDuration(File file) {
        long result = 0;

        MediaMetadataRetriever metaDataRetriever = new MediaMetadataRetriever();
        try {
            metaDataRetriever.setDataSource(MelribexApplication.getInstance(), Uri.fromFile(file));
        } catch (RuntimeException e) {
            Log.warn("fg/Videos", "getDuration: Unable to retrieve data source\n" + e.getMessage());
            // Released here because the early return skips the finally block further down.
            release(metaDataRetriever);
            return result;
        }

        // The duration comes back as text in milliseconds and may be null; Long.parseLong(null)
        // throws NumberFormatException, which the catch below turns into a 0 result.
        String durationText = metaDataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

        try {
            result = Long.parseLong(durationText);
        } catch (NumberFormatException e) {
            Log.warn("fg/Videos", "getDuration: Bad long value for video duration\n" + e.getMessage());
        } finally {
            release(metaDataRetriever);
        }

        return result;
    }

    /**
     * A failure to release is logged rather than thrown, so the caller still gets the duration
     * that was read.
     */
    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException e) {
            Log.warn("fg/Videos", "getDuration: Unable to release the retriever\n" + e.getMessage());
        }
    }

}
