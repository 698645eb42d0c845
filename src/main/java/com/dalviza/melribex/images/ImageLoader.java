package com.dalviza.melribex.images;

import android.net.Uri;
import android.widget.ImageView;

/**
 * Loads images into views. The loading itself is done by
 * {@link com.dalviza.melribex.concurrent.ImageLoader}, which shows the placeholder colour while
 * the image loads or when the view's activity is gone.
 */
public final class ImageLoader {
    private ImageLoader() {
    }

    /**
     * Loads the image at the uri into the view; a null uri leaves the placeholder.
     */
    public static void load(ImageView imageView, Uri uri) {
        com.dalviza.melribex.concurrent.ImageLoader.loadImage(imageView, uri);
    }
}
