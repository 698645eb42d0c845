/*
 * Puts a thumbnail for a MediaItem into an ImageView, trying thumbnailUri first, then the
 * media-store id (video loader for type 3, photo loader otherwise), then a local drawable
 * resource; with none of these set, the view is left unchanged.
 */
package com.dalviza.melribex.media;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.widget.ImageView;

import com.dalviza.melribex.concurrent.ImageLoader;
import com.dalviza.melribex.concurrent.PhotoThumbnailLoadTask;
import com.dalviza.melribex.concurrent.VideoThumbnailLoadTask;

public class MediaItems {

    @SuppressLint("DefaultLocale")
    public static void showThumbnail(ImageView imageView, MediaItem mediaItem) {
        if (mediaItem.thumbnailUri != null) {
            Uri thumbUri = mediaItem.thumbnailUri;
            // Clears the previous image before the new load starts.
            imageView.setImageDrawable(null);
            ImageLoader.loadImage(imageView, thumbUri);
        } else if (mediaItem.mediaId != -1) {
            // media type 3 is video
            if (mediaItem.getMediaType() == 3) {
                VideoThumbnailLoadTask.loadThumbnail(mediaItem.mediaId, imageView);
            } else {
                PhotoThumbnailLoadTask.loadThumbnail(mediaItem.mediaId, imageView);
            }
        } else if (mediaItem.resourceId != -1) {
            imageView.setImageResource(mediaItem.resourceId);
        }
    }
}
