/*
 * Fills the title, album, artist and MIME type of an AudioInfo for a content or file Uri from two
 * sources in turn. It first queries the MediaStore through the ContentResolver and reads one row.
 * Then, only if the object still reports itself incomplete, it opens the same Uri with
 * MediaMetadataRetriever. A field is set only while it is still empty, and empty or "<unknown>"
 * values are ignored, so earlier values always win.
 */
package com.dalviza.melribex.util;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.api.music.AudioInfo;

import java.io.IOException;
import java.util.HashMap;

public class Audio {
    private static final String TAG = "Fg/Audio";

    /**
     * Never returns null: a null audioInfo is replaced by a new one, and otherwise the given
     * object is changed in place and returned. Values the caller already set are kept over both
     * sources, and query values are kept over retriever values.
     */
    public static AudioInfo readAudioInfo(Context context, Uri uri, AudioInfo audioInfo) {
        String filePath = null;
        if (audioInfo == null) {
            audioInfo = new AudioInfo();
        }

        // The DATA column is read only to obtain a file path; the other four columns feed the
        // AudioInfo fields.
        String[] cols = new String[] {
                MediaStore.Audio.AudioColumns.TITLE,
                MediaStore.Audio.AudioColumns.MIME_TYPE,
                MediaStore.Audio.AudioColumns.ALBUM,
                MediaStore.Audio.AudioColumns.ARTIST,
                MediaStore.Audio.AudioColumns.TRACK,
                MediaStore.Audio.Media.DATA
        };

        Cursor result = null;
        try {
            result = context.getContentResolver().query(
                    uri, cols, null, null, null);

            // A null cursor or an empty result skips this block. Only the first row is read, even
            // if the Uri matches several.
            if (result != null && result.moveToFirst()) {
                filePath = SQL.getString(result, MediaStore.Audio.Media.DATA);
                String title = SQL.getString(result, MediaStore.Audio.AudioColumns.TITLE);
                String album = SQL.getString(result, MediaStore.Audio.AudioColumns.ALBUM);
                String artist = SQL.getString(result, MediaStore.Audio.AudioColumns.ARTIST);
                String mime = SQL.getString(result, MediaStore.Audio.AudioColumns.MIME_TYPE);

                // MediaStore may report "<unknown>" as a placeholder. Skipping it leaves the field
                // empty, so the retriever below can still fill it. For example, artist "<unknown>"
                // leaves artistName empty.
                if (Strings.isEmpty(audioInfo.title) && !Strings.isEmpty(title) && !title.equals("<unknown>")) {
                    audioInfo.title = title;
                }
                if (Strings.isEmpty(audioInfo.albumName) && !Strings.isEmpty(album) && !album.equals("<unknown>")) {
                    audioInfo.albumName = album;
                }
                if (Strings.isEmpty(audioInfo.artistName) && !Strings.isEmpty(artist) && !artist.equals("<unknown>")) {
                    audioInfo.artistName = artist;
                }
                if (Strings.isEmpty(audioInfo.mimeType) && !Strings.isEmpty(mime) && !mime.equals("<unknown>")) {
                    audioInfo.mimeType = mime;
                }
            }

            if (filePath == null) {
                filePath = uri.getPath();
            }
        } catch (IllegalArgumentException ex) {
            // The provider rejected the query; fall back to MediaMetadataRetriever below.
        } finally {
            // Runs on every path out of the try, including the IllegalArgumentException path, so
            // the cursor is not left open.
            SQL.closeQuietly(result);
        }

        // The retriever is opened only when the query left something missing, which avoids reading
        // the media itself when the MediaStore row was enough.
        if (!audioInfo.isFullyPopulated()) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // The Uri is passed as a string with an empty header map; no request headers are
                // sent.
                retriever.setDataSource(uri.toString(), new HashMap<>());

                String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                String album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                // Only title, artist and album come from the retriever. mimeType keeps whatever
                // the query set, or stays empty.
                if (!Strings.isEmpty(title) && !title.equals("<unknown>") && Strings.isEmpty(audioInfo.title)) {
                    audioInfo.title = title;
                }
                if (!Strings.isEmpty(artist) && !artist.equals("<unknown>") && Strings.isEmpty(audioInfo.artistName)) {
                    audioInfo.artistName = artist;
                }
                if (!Strings.isEmpty(album) && !album.equals("<unknown>") && Strings.isEmpty(audioInfo.albumName)) {
                    audioInfo.albumName = album;
                }
            } catch (Throwable ex) {
                // Any failure, including errors, is only logged. Fields already filled by the
                // query are kept and returned.
                Log.e(TAG, "Unable to access audio via MediaMetadataRetriever", ex);
            } finally {
                try {
                    // Releases the native retriever on every path. release is declared to throw
                    // IOException, which only logs a warning here.
                    retriever.release();
                } catch (IOException e) {
                    Log.w(TAG, "Unable to release MediaMetadataRetriever", e);
                }
            }

            if (audioInfo.isFullyPopulated()) {
                return audioInfo;
            }
        }

        return audioInfo;
    }
}
