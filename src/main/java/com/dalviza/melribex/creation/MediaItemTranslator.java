/*
 * Builds MediaItem objects from a media store cursor row, from a Uri or from a local file. fromUri
 * queries content URIs and reads the row through fromCursor, and it copies any other Uri into a
 * working file that fromFile then describes. fromFile and the Builder preset the gallery provider
 * fields. applyMediaType sets the mime type and the media type code together.
 */
package com.dalviza.melribex.creation;

import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.api.creation.MediaItem;
import com.dalviza.melribex.media.impl.GalleryMediaProvider;
import com.dalviza.melribex.util.IO;
import com.dalviza.melribex.util.SQL;
import com.dalviza.melribex.util.Storage;
import com.dalviza.melribex.util.Videos;

import java.io.File;
import java.io.IOException;
import java.util.UUID;


public class MediaItemTranslator {
    /**
     * Every item built through fromCursor or the no-argument Builder carries the gallery
     * provider's class name as its provider id.
     */
    private static final String galleryProviderId = GalleryMediaProvider.class.getName();

    public static MediaItem fromCursor(final Cursor cursor) {
        final MediaItem mediaItem = new MediaItem();

        mediaItem.setProvidesFolders(false);
        mediaItem.setProviderSourceName("CAMERA ROLL");
        mediaItem.setId(SQL.getString(cursor, "_id"));
        mediaItem.setImageContentId(SQL.getLong(cursor, "_id"));
        // The _data column serves as both the source and the thumbnail URI.
        mediaItem.setSourceUri(SQL.getUri(cursor, "_data"));
        mediaItem.setThumbUri(SQL.getUri(cursor, "_data"));
        mediaItem.setName(SQL.getString(cursor, "title"));
        // -1 marks an absent datetaken value.
        mediaItem.setDateTaken(SQL.getLongOrDefault(cursor, "datetaken", -1L));
        mediaItem.setMimeType(SQL.getString(cursor, "mime_type"));
        mediaItem.setProviderId(galleryProviderId);

        final int mediaType = SQL.getInt(cursor, "media_type");
        mediaItem.setMediaType(mediaType);
        // 3 is the media store's video type
        if (mediaType == 3) {
            long duration = 0L;

            // A failed column read is discarded and leaves duration at 0, which triggers the
            // metadata lookup below.
            try {
                duration = SQL.getLong(cursor, "duration");
            } catch (RuntimeException e) {
                /** discard */
            }

            if (duration <= 0) {
                final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

                try {
                    retriever.setDataSource(MelribexApplication.getAppContext(), SQL.getUri(cursor, "_data"));
                    // A missing or non-numeric duration value throws NumberFormatException, which
                    // the catch turns into 0 instead of letting it escape.
                    duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                } catch (NumberFormatException e) {
                    duration = 0;
                } catch (RuntimeException e) {
                    duration = 0;
                } finally {
                    // The retriever is released even when extraction fails; a failure to release
                    // is logged, not thrown.
                    try {
                        retriever.release();
                    } catch (IOException e) {
                        Log.w("MediaItemTranslator", "Unable to release MediaMetadataRetriever", e);
                    }
                }
            }

            mediaItem.setDurationMillis(duration);
        }

        return mediaItem;
    }

    public static MediaItem fromUri(final Uri uri, final String mimeType) throws IOException {
        final MediaItem temp;
        if (IO.isContentUri(uri)) {
            final Cursor cursor = IO.query(uri);
            // The cursor is closed even if fromCursor throws.
            try {
                temp = fromCursor(cursor);
            } finally {
                cursor.close();
            }
        } else {
            // mimeType must be non-null here. Image types get a .jpg name and all other types get
            // .mp4, which fromFile then uses to detect video; the random UUID keeps each copy's
            // name distinct.
            final File file = Storage.getWorkingFile(UUID.randomUUID().toString() + (mimeType.startsWith("image/") ? ".jpg" : ".mp4"));
            // An IOException from the copy propagates to the caller.
            IO.copy(uri, file);

            temp = fromFile(file);
        }

        return temp;
    }

    public static MediaItem fromFile(File file) {
        final MediaItemTranslator.Builder itemBuilder = new Builder();
        Uri uri = Uri.fromFile(file);
        // Video is inferred from the .mp4 suffix alone, so any other file is typed as image/jpg.
        boolean isVideo = file.getPath().endsWith(".mp4");
        itemBuilder.withMediaType(isVideo);
        // File.lastModified gives 0 for a file that does not exist.
        itemBuilder.item.setDateTaken(file.lastModified());
        // The id depends only on the absolute path, so the same path always yields the same id;
        // imageContentId is that id string's hashCode.
        itemBuilder.item.setId(IO.hash(file.getAbsolutePath().getBytes()));
        itemBuilder.item.setImageContentId(itemBuilder.item.getId().hashCode());
        itemBuilder.item.setSourceUri(uri);
        itemBuilder.item.setThumbUri(uri);
        if (isVideo) {
            itemBuilder.item.setDurationMillis(Videos.getDuration(file));
        }

        return itemBuilder.item;
    }

    public static void applyMediaType(final MediaItem item, final boolean isVideo) {
        item.setMimeType(isVideo ? "video/mp4" : "image/jpg");
        // The codes match fromCursor, which treats 3 as video.
        item.setMediaType(isVideo ? 3 : 1);
    }

    /**
     * The no-argument constructor presets the provider fields with CAMERA as the source name,
     * while the other wraps an existing item without changing it; both setters return this for
     * chaining.
     */
    public static class Builder {
        public final MediaItem item;

        public Builder() {
            this.item = new MediaItem();
            item.setProvidesFolders(false);
            item.setProviderId(galleryProviderId);
            item.setProviderSourceName("CAMERA");
        }

        public Builder(final MediaItem item) {
            this.item = item;
        }

        public final Builder withSourceUri(final Uri uri) {
            this.item.setSourceUri(uri);
            return this;
        }

        public final Builder withMediaType(final boolean isVideo) {
            MediaItemTranslator.applyMediaType(this.item, isVideo);
            return this;
        }
    }
}
