/*
 * Shows a photo's thumbnail in an ImageView: loadThumbnail reuses a valid cached drawable, and
 * otherwise starts a task whose loadBitmap decodes through Graphics.loadPhotoThumbnail under the
 * same key.
 */
package com.dalviza.melribex.concurrent;

import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.dalviza.melribex.cache.CachedBitmapDrawable;
import com.dalviza.melribex.util.Graphics;

public class PhotoThumbnailLoadTask<V extends View> extends BitmapLoadTask<Long, V> {
    private int sampleSize;
    private BitmapFactory.Options decodeOptions;

    private PhotoThumbnailLoadTask(long photoId, V view, String key) {
        super(photoId, view, key);
        this.sampleSize = 1;
        this.decodeOptions = null;
    }

    @Override
    @Nullable
    protected final CachedBitmapDrawable loadBitmap() {
        return Graphics.loadPhotoThumbnail(this.resource.longValue(), this.key);
    }

    public static void loadThumbnail(long photoId, ImageView view) {
        // Photo id 42 gives the key "tn_42_1_0", which is used for both the cache and the view
        // tag.
        String key = "tn_" + photoId + "_1_0";
        if (!loadCached(key, view)) {
            new PhotoThumbnailLoadTask<ImageView>(photoId, view, key).startLoad();
        }
    }
}
