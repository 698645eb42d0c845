/*
 * Produces three cached JPEGs for one photo. First comes an auto-rotated, size-bounded working
 * copy. Then a preview and a thumbnail are cropped from that working copy and sized to squares.
 * Each file is regenerated only when it is missing, empty or force is set. The working copy must
 * be written first because the other two read from it. The method ends by broadcasting
 * ACTION_PROCESS_COMPLETE with the PhotoInfo and returns it.
 */
package com.dalviza.melribex.concurrent;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.dalviza.melribex.R;
import com.dalviza.melribex.bmpipeline.BmPipeline;
import com.dalviza.melribex.model.PhotoInfo;
import com.dalviza.melribex.util.IO;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

public class ProcessFileTask implements Callable<PhotoInfo> {

    public static final String ACTION_PROCESS_COMPLETE = "com.dalviza.melribex.content.PROCESS_COMPLETE";
    public static final String EXTRA_PHOTO_INFO = "photo_info";

    private Context context;
    private Uri photo;
    private boolean force;
    private Rect crop;
    private Resources res;

    public ProcessFileTask(Context context, Uri photo) {
        this(context, photo, null, false);
    }

    public ProcessFileTask(Context context, Uri photo, boolean force) {
        this(context, photo, null, force);
    }

    public ProcessFileTask(Context context, Uri photo, Rect c) {
        this(context, photo, c, false);
    }

    public ProcessFileTask(Context context, Uri photo, Rect c, boolean force) {
        // Keeps the application context rather than the caller's, since the task runs later on an
        // executor.
        this.context = context.getApplicationContext();
        this.photo = photo;
        this.force = force;
        this.crop = c;
        this.res = this.context.getResources();
    }

    @Override
    public PhotoInfo call() throws Exception {
        int maxImageSize = this.res.getDimensionPixelSize(R.dimen.fg_max_image_size);

        int previewImageSize = this.res.getDimensionPixelSize(R.dimen.fg_preview_image_size);
        int thumbnailImageSize = this.res.getDimensionPixelSize(R.dimen.fg_thumbnail_image_size);

        int widgetBgColor = this.res.getColor(R.color.fg_color_photo_widget_background);
        int videoBgColor = this.res.getColor(R.color.fg_color_photo_video_background);

        final PhotoInfo info = IO.getPhotoInfo(this.context, this.photo);

        // A null crop becomes the photo's default crop before it is passed to the cache-file
        // lookups for the preview and thumbnail.
        if (this.crop == null) {
            this.crop = info.defaultCrop;
        }

        File main = IO.getFrameWorkFile(this.context, this.photo);
        // A zero-length file is treated like a missing one, so an interrupted earlier write gets
        // redone.
        if (!main.exists() || main.length() == 0 || this.force) {
            final Bitmap mainBitmap = BmPipeline.using(this.context)
                .with(this.photo)
                .autoRotate(true)
                .minSize(previewImageSize, previewImageSize)
                .maxSize(maxImageSize, maxImageSize)
                .get();
            final FileOutputStream fops = new FileOutputStream(main);
            mainBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fops);
            IO.flushAndCloseQuietly(fops);
            // Recycling frees the pixel memory right away. The bitmap must not be used after this.
            mainBitmap.recycle();
        }

        // Reads from the working copy, not the original Uri, so rotation and size limiting are
        // applied once. The preview gets the video background color, the thumbnail below gets the
        // widget background color.
        File preview = IO.getPhotoCacheFile(this.context, this.photo, "preview", this.crop);
        if (!preview.exists() || preview.length() == 0 || this.force) {
            final Bitmap previewImage = BmPipeline.using(this.context)
                .with(Uri.fromFile(main))
                .crop(this.crop)
                .setSize(previewImageSize, previewImageSize, videoBgColor)
                .get();
            final FileOutputStream fops = new FileOutputStream(preview);
            previewImage.compress(Bitmap.CompressFormat.JPEG, 100, fops);
            IO.flushAndCloseQuietly(fops);
            previewImage.recycle();
        }

        File thumbnail = IO.getPhotoCacheFile(this.context, this.photo, "thumbnail", this.crop);
        if (!thumbnail.exists() || thumbnail.length() == 0 || this.force) {
            final Bitmap thumbnailImage = BmPipeline.using(this.context)
                .with(Uri.fromFile(main))
                .crop(this.crop)
                .setSize(thumbnailImageSize, thumbnailImageSize, widgetBgColor)
                .get();
            final FileOutputStream fops = new FileOutputStream(thumbnail);
            thumbnailImage.compress(Bitmap.CompressFormat.JPEG, 100, fops);
            IO.flushAndCloseQuietly(fops);
            thumbnailImage.recycle();
        }

        // The photo Uri is the intent data, so receivers registered through
        // registerProcessCompleteReceiver match it when its scheme is file or content. The cast
        // selects the Parcelable overload of putExtra.
        LocalBroadcastManager.getInstance(this.context)
            .sendBroadcast(new Intent(ACTION_PROCESS_COMPLETE, this.photo)
                .addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra(EXTRA_PHOTO_INFO, (android.os.Parcelable) info)
            );
        return info;
    }
}
