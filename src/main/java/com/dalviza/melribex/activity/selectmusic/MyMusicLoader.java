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

/**
 * Loads the device's music tracks from MediaStore through a CursorLoader and passes only the MP3
 * ones to the listener.
 */
public class MyMusicLoader
        implements LoaderManager.LoaderCallbacks<Cursor> {
    private MyMusicLoader.OnMusicLoadedListener listener;

    public MyMusicLoader(LoaderManager paramLoaderManager, OnMusicLoadedListener paramMusicLoaderCallback) {
        listener = paramMusicLoaderCallback;
        paramLoaderManager.initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int arg1, Bundle arg2) {
        String str = "mime_type";
        String[] arrayOfString = new String[]{"_id", "title", "artist", "album", str};
        // Only rows with is_music = 1 are queried: the selection becomes "is_music=?" with the
        // argument "1". No sort order is given, so rows come in the provider's default order.
        return new CursorLoader(MelribexApplication.getContext(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, arrayOfString, String.format("%s=?", new Object[]{"is_music"}), new String[]{"1"}, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> paramLoader, Cursor paramCursor) {
        // A null or empty cursor produces no callback, so the listener never hears about an empty
        // library.
        if ((paramCursor != null) && (paramCursor.getCount() > 0)) {
            List<AudioInfo> localArrayList = new ArrayList<AudioInfo>();
            paramCursor.moveToPosition(-1);
            while (paramCursor.moveToNext()) {
                // only MP3 files are offered
                if (paramCursor.getString(paramCursor.getColumnIndex("mime_type"))
                        .equals("audio/mpeg")) {
                    AudioInfo localAudioInfo = new AudioInfo();
                    localAudioInfo.title = paramCursor.getString(paramCursor.getColumnIndex("title"));
                    localAudioInfo.artistName = paramCursor.getString(paramCursor.getColumnIndex("artist"));
                    localAudioInfo.albumName = paramCursor.getString(paramCursor.getColumnIndex("album"));
                    localAudioInfo.originalUri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, paramCursor.getString(paramCursor.getColumnIndex("_id")));
                    localArrayList.add(localAudioInfo);
                }
            }
            // This is also skipped when no row had type audio/mpeg, so listeners only ever get
            // non-empty lists.
            if ((localArrayList.size() > 0) && (listener != null)) {
                listener.onMusicLoaded(localArrayList);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> paramLoader) {
    }

    public static abstract interface OnMusicLoadedListener {
        public abstract void onMusicLoaded(List<AudioInfo> paramList);
    }
}
