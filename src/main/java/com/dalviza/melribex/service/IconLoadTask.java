/*
 * Fetches an icon bitmap on a worker thread in doInBackground, then hands the result to
 * onPostExecute on the main thread, which always shows the notification whether an icon was
 * obtained or not.
 */
package com.dalviza.melribex.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.dalviza.melribex.Logger;
import com.dalviza.melribex.upload.UploadMedia;
import com.dalviza.melribex.util.Http;
import com.dalviza.melribex.util.IO;

import java.io.File;

/**
 * Downloads the icon of a local notification into the image cache (unless it is there already)
 * and then shows the notification with it; without an icon when the download fails.
 */
final class IconLoadTask extends AsyncTask<UploadMedia, Void, Bitmap> {
    private final LocalNotificationManager manager;
    private final Context context;
    private final Context notificationContext;
    private final Intent intent;

    IconLoadTask(LocalNotificationManager manager, Context context, Context notificationContext, Intent intent) {
        this.manager = manager;
        // The cache lookup uses the application context, while notificationContext is kept as
        // given for showing the notification.
        this.context = context.getApplicationContext();
        this.notificationContext = notificationContext;
        this.intent = intent;
    }

    @Override
    protected Bitmap doInBackground(UploadMedia... media) {
        // Missing media or URL gives a null icon, so the notification still appears, just without
        // one.
        if (media.length == 0 || media[0] == null || media[0].url == null) {
            return null;
        }
        try {
            final File file = IO.getRemoteImageCacheFile(context, media[0].url);
            // An empty cache file counts as missing and is downloaded again; otherwise the cached
            // copy is decoded with no network call.
            if (!file.exists() || file.length() == 0) {
                Http.downloadNow(media[0].url, file);
            }
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        } catch (Exception e) {
            Logger.error("Fg/IconLoadTask", "Error loading notification icon " + media[0].url, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap icon) {
        // Receives doInBackground's result, null included.
        LocalNotificationManager.showNotification(notificationContext, intent, icon);
    }
}
