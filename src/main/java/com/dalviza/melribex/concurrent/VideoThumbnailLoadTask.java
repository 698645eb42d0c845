/*
 * Shows a video's thumbnail in an ImageView, reusing a valid cached drawable or else starting a
 * task that decodes through Graphics.loadVideoThumbnail.
 */
package com.dalviza.melribex.concurrent;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.dalviza.melribex.cache.CachedBitmapDrawable;
import com.dalviza.melribex.util.Graphics;

public class VideoThumbnailLoadTask<V extends View> extends BitmapLoadTask<Long, V> {
    private int sampleSize;
    private BitmapFactory.Options decodeOptions;

    private VideoThumbnailLoadTask(long videoId, V view, String key) {
        super(videoId, view, key);
        this.sampleSize = 1;
        this.decodeOptions = null;
    }

    @Override
    protected final CachedBitmapDrawable loadBitmap() {
        // Passes sample size 1 and null decode options, both set only in the constructor, along
        // with the key.
        return Graphics.loadVideoThumbnail(this.resource.longValue(), this.sampleSize, this.decodeOptions, this.key);
    }

    public static void loadThumbnail(long videoId, ImageView view) {
        String key = "tn_" + videoId + "_1_0";
        if (!loadCached(key, view)) {
            new VideoThumbnailLoadTask<ImageView>(videoId, view, key).startLoad();
        }
    }
}
