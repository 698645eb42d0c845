/*
 * Loads the external image albums in the background as PhotoBucket entries, each with the number
 * of images in it. Rows arrive newest first by DATE_TAKEN, so albums are listed in the order of
 * their newest photo. The last delivered list is kept and redelivered on each start. It is
 * reloaded only when content changed or nothing is held yet.
 */
package com.dalviza.melribex.content;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.support.v4.content.AsyncTaskLoader;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.util.SQL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalleryPhotoBucketLoader extends AsyncTaskLoader<List<PhotoBucket>> {
    private List<PhotoBucket> buckets;

    @Override
    public void deliverResult(List<PhotoBucket> buckets) {
        this.deliverBuckets(buckets);
    }

    @Override
    public List<PhotoBucket> loadInBackground() {
        return this.loadBuckets();
    }

    private List<PhotoBucket> loadBuckets() {
        Context context = this.getContext();
        ContentResolver resolver = context.getContentResolver();

        // Only the two bucket columns are read, with no selection, so every external image is
        // counted.
        Cursor cursor = resolver.query(Images.Media.EXTERNAL_CONTENT_URI,
            new String[] {
                ImageColumns.BUCKET_ID,
                ImageColumns.BUCKET_DISPLAY_NAME
            }, null, null, ImageColumns.DATE_TAKEN + " DESC");

        // The map finds an album by id; the list keeps first-seen order for the result.
        Map<String, PhotoBucket> bucketMap = new HashMap<String, PhotoBucket>();
        List<PhotoBucket> buckets = new ArrayList<PhotoBucket>();

        // A null cursor gives an empty list.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String bucketId = SQL.getString(cursor, ImageColumns.BUCKET_ID);
                    String bucketDisplayName = SQL.getString(cursor, ImageColumns.BUCKET_DISPLAY_NAME);

                    PhotoBucket bucket = bucketMap.get(bucketId);
                    if (bucket != null) {
                        bucket.count++;
                    } else {
                        bucket = new PhotoBucket(bucketId, bucketDisplayName);
                        bucket.count = 1;
                        bucketMap.put(bucket.bucketId, bucket);
                        buckets.add(bucket);
                    }
                }
            } finally {
                // Closes the cursor even when reading a row throws.
                SQL.closeQuietly(cursor);
            }
        }
        return buckets;
    }

    private void deliverBuckets(List<PhotoBucket> buckets) {
        // Kept before delivery so that onStartLoading can redeliver it without a reload.
        this.buckets = buckets;
        super.deliverResult(buckets);
    }

    @Override
    protected void onStartLoading() {
        if (this.buckets != null) {
            this.deliverBuckets(this.buckets);
        }

        // takeContentChanged also clears the changed flag, so one change causes one reload.
        if (this.takeContentChanged() || this.buckets == null) {
            this.forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        this.cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        this.onStopLoading();
    }

    protected GalleryPhotoBucketLoader() {
        super(MelribexApplication.getAppContext());
    }
}
