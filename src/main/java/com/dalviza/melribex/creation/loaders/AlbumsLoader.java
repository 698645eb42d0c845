/*
 * Loads local images and videos from the device's media store and groups them into albums for a
 * listener. onCreateLoader queries the external files table. onLoadFinished walks the resulting
 * cursor and files each item under its bucket album, an all-moments album and, for videos, an
 * all-videos album, alongside fixed Facebook and Google Photos root albums. The listener then
 * receives the albums in a fixed leading order followed by the local buckets.
 */
package com.dalviza.melribex.creation.loaders;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.api.creation.MediaItem;
import com.dalviza.melribex.creation.MediaItemTranslator;
import com.dalviza.melribex.creation.model.album.Album;
import com.dalviza.melribex.creation.model.album.AllMomentsAlbum;
import com.dalviza.melribex.creation.model.album.AllVideosAlbum;
import com.dalviza.melribex.creation.model.album.FacebookRootAlbum;
import com.dalviza.melribex.creation.model.album.GooglePhotosRootAlbum;
import com.dalviza.melribex.creation.model.album.LocalAlbum;
import com.dalviza.melribex.util.SQL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumsLoader implements LoaderManager.LoaderCallbacks {
    private final OnAlbumsLoadedListener listener;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // A null or empty cursor still yields the three root albums, so the listener is called
        // even when nothing local loads.
        Cursor cursor = (Cursor) data;
        Map<String, Album> albums = new HashMap();
        FacebookRootAlbum facebook = new FacebookRootAlbum();
        albums.put(facebook.getName(), facebook);
        GooglePhotosRootAlbum google = new GooglePhotosRootAlbum();
        albums.put(google.getName(), google);
        AllMomentsAlbum allMoments = new AllMomentsAlbum();
        albums.put(allMoments.getName(), allMoments);
        if (cursor != null) {
            // The all-videos album is created only when the cursor has rows, so an empty media
            // store leaves it out of the result.
            if (cursor.getCount() > 0) {
                AllVideosAlbum allVideos = new AllVideosAlbum();
                albums.put(allVideos.getName(), allVideos);
                // Rewinds in case the cursor was already read, so the loop starts from the first
                // row.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    MediaItem item = MediaItemTranslator.fromCursor(cursor);
                    // skip videos that are not mp4 files
                    if (!(item.isVideo() && item.getSourceUri() != null
                            && !item.getSourceUri().getLastPathSegment().endsWith(".mp4"))) {
                        // Reached for images, for mp4 videos and for videos with no source URI; a
                        // video whose path ends in .3gp is dropped. Items sharing a bucket_id land
                        // in one LocalAlbum, created on first sight with that row's display name.
                        String bucketId = SQL.getString(cursor, "bucket_id");
                        LocalAlbum album = null;
                        if (albums.containsKey(bucketId)) {
                            album = (LocalAlbum) albums.get(bucketId);
                        } else {
                            album = new LocalAlbum(bucketId, SQL.getString(cursor, "bucket_display_name"));
                            albums.put(bucketId, album);
                        }
                        // Rows arrive sorted by datetaken descending, the order the query asked
                        // for.
                        album.addMoment(item);
                        allMoments.addMoment(item);
                        if (item.isVideo()) {
                            allVideos.addMoment(item);
                        }
                    }
                }
            }
        }
        if (albums.size() > 0 && this.listener != null) {
            // Named albums are removed from the map first so they lead the list; whatever remains,
            // mainly bucket albums, follows in HashMap order, which is unspecified.
            List<Album> orderedAlbums = new ArrayList();
            if (albums.containsKey("All Moments")) {
                orderedAlbums.add(albums.remove("All Moments"));
            }
            if (albums.containsKey("All Videos")) {
                orderedAlbums.add(albums.remove("All Videos"));
            }
            if (albums.containsKey("Drafts")) {
                orderedAlbums.add(albums.remove("Drafts"));
            }
            orderedAlbums.add(albums.remove("Facebook"));
            orderedAlbums.add(albums.remove("GooglePhotos"));
            orderedAlbums.addAll(albums.values());
            this.listener.onAlbumsLoaded(orderedAlbums);
        }
    }

    public AlbumsLoader(OnAlbumsLoadedListener listener) {
        this.listener = listener;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selects media_type 1 and 3, the media store's image and video types, across external
        // storage, newest first by datetaken; bucket_id and bucket_display_name feed the grouping
        // in onLoadFinished.
        return new CursorLoader(MelribexApplication.getAppContext(), MediaStore.Files.getContentUri("external"), new String[]{"_id", "_data", "media_type", "date_added", "mime_type", "datetaken", "bucket_id", "bucket_display_name", "width", "height", "duration"}, "media_type in(?, ?)", new String[]{"1", "3"}, "datetaken DESC");
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    public interface OnAlbumsLoadedListener {
        void onAlbumsLoaded(List<Album> albums);
    }
}
