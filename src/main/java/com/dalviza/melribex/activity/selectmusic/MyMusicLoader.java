/*
 * Loads the device's music tracks from the shared audio store and hands the MP3 ones to a listener
 * as AudioInfo objects. The constructor registers this object with the given LoaderManager, which
 * later calls onCreateLoader to build the query and onLoadFinished with the resulting cursor. The
 * listener is called only once a load has produced at least one MP3 track.
 */
package com.dalviza.melribex.activity.selectmusic;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.api.music.AudioInfo;

import java.util.ArrayList;
import java.util.List;

public class MyMusicLoader
        implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Can be null; onLoadFinished then builds the list but delivers it nowhere.
     */
    private MyMusicLoader.OnMusicLoadedListener listener;

    public MyMusicLoader(LoaderManager loaderManager, OnMusicLoadedListener listener) {
        this.listener = listener;
        // Loader id 0 with no arguments; onCreateLoader ignores both.
        loaderManager.initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only these five columns are read back; _id later becomes the last segment of each
        // track's content URI.
        String[] projection = new String[]{"_id", "title", "artist", "album", "mime_type"};
        // Selects rows of external storage audio whose is_music column equals "1", in the store's
        // default order.
        return new CursorLoader(MelribexApplication.getContext(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, String.format("%s=?", new Object[]{"is_music"}), new String[]{"1"}, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if ((cursor != null) && (cursor.getCount() > 0)) {
            List<AudioInfo> tracks = new ArrayList<AudioInfo>();
            // Rewinds before the first row so the loop reads every row, even if the same cursor
            // was already read or moved.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                // only MP3 files are offered
                if (cursor.getString(cursor.getColumnIndex("mime_type"))
                        .equals("audio/mpeg")) {
                    AudioInfo audioInfo = new AudioInfo();
                    audioInfo.title = cursor.getString(cursor.getColumnIndex("title"));
                    audioInfo.artistName = cursor.getString(cursor.getColumnIndex("artist"));
                    audioInfo.albumName = cursor.getString(cursor.getColumnIndex("album"));
                    // Builds the track's content URI by appending its _id to the external audio
                    // URI, e.g. id 42 gives the audio base URI followed by "/42".
                    audioInfo.originalUri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getString(cursor.getColumnIndex("_id")));
                    tracks.add(audioInfo);
                }
            }
            // An empty result, including one where no row was audio/mpeg, sends nothing, so the
            // listener never sees an empty list.
            if ((tracks.size() > 0) && (listener != null)) {
                listener.onMusicLoaded(tracks);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    public static abstract interface OnMusicLoadedListener {
        public abstract void onMusicLoaded(List<AudioInfo> tracks);
    }
}
