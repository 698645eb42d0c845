/*
 * Queries the device's external audio store for rows flagged as music, keeps only MPEG, MP4 and
 * AAC entries, and hands them to a listener as AudioInfo objects. The constructor registers this
 * object with the LoaderManager. The framework then calls onCreateLoader to build the
 * CursorLoader, and calls onLoadFinished with the resulting cursor.
 */
package com.dalviza.melribex.creation.loaders;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.AudioColumns;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.api.music.AudioInfo;

import java.util.ArrayList;
import java.util.List;

public class MyMusicLoader implements LoaderManager.LoaderCallbacks {

    /**
     * May be null; onLoadFinished checks it before calling back.
     */
    private OnMusicLoadedListener listener;

    public MyMusicLoader(LoaderManager loaderManager, OnMusicLoadedListener listener) {
        // Loader id 0 with no arguments; onCreateLoader ignores both.
        loaderManager.initLoader(0, null, this);
        this.listener = listener;
    }

    public interface OnMusicLoadedListener {
        void onMusicLoaded(List<AudioInfo> result);
    }

    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // These six columns are all that onLoadFinished reads back.
        final String[] projection = { AudioColumns._ID, AudioColumns.TITLE, AudioColumns.ARTIST, AudioColumns.ALBUM, AudioColumns.MIME_TYPE, AudioColumns.DURATION };
        // Yields "is_music=?", with the placeholder bound to "1" so only rows marked as music are
        // returned.
        final String selection = String.format("%s=?", AudioColumns.IS_MUSIC);
        final String[] selectionArgs = {"1"};

        // The sort order is null, so rows arrive in the provider's default order.
        return new CursorLoader(MelribexApplication.getAppContext(), Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        final List<AudioInfo> myMusicItems = new ArrayList<>();
        final Cursor cursor = (Cursor) data;

        if (null != cursor && cursor.getCount() > 0) {
            // Rewinds to before the first row so the first moveToNext lands on row 0, even if the
            // cursor was moved earlier.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                final String mimeType = cursor.getString(cursor.getColumnIndex(AudioColumns.MIME_TYPE));

                // Rows with a null MIME type or any other type are skipped.
                if (mimeType != null && (mimeType.equals("audio/mpeg") || mimeType.equals("audio/mp4") || mimeType.equals("audio/aac"))) {
                    final AudioInfo myMusicItem = new AudioInfo();

                    myMusicItem.title = cursor.getString(cursor.getColumnIndex(AudioColumns.TITLE));
                    myMusicItem.artistName = cursor.getString(cursor.getColumnIndex(AudioColumns.ARTIST));
                    myMusicItem.albumName = cursor.getString(cursor.getColumnIndex(AudioColumns.ALBUM));

                    String audioId = cursor.getString(cursor.getColumnIndex(AudioColumns._ID));

                    // Builds the item's content URI by appending its row id, e.g. id 42 gives the
                    // external media URI followed by /42.
                    myMusicItem.originalUri = Uri.withAppendedPath(Audio.Media.EXTERNAL_CONTENT_URI, audioId);
                    myMusicItem.duration = cursor.getLong(cursor.getColumnIndex(AudioColumns.DURATION));

                    myMusicItems.add(myMusicItem);
                }
            }

            // With a null or empty cursor, or no matching rows, the listener is not called at all,
            // so callers get no empty-list notice.
            if (myMusicItems.size() > 0) {
                if (listener != null){
                    listener.onMusicLoaded(myMusicItems);
                }
            }
        }
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        // The list handed to the listener is a copy, so nothing refers to the old cursor.
    }
}
