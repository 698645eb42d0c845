package com.dalviza.melribex.prefab.photobooth;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.concurrent.ImageLoader;
import com.dalviza.melribex.dialog.DialogUtils;
import com.dalviza.melribex.util.IO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a photo just taken (its JPEG bytes) to the output file, then adds it to the captured
 * photos and shows it in its place in the film strip. When the user asked to finish while photos
 * were still being saved, the last save starts the processing.
 */
final class SavePhotoTask extends AsyncTask<byte[], Void, File> {

    private final PhotoBoothPrefabActivity activity;
    private final File outputFile;

    SavePhotoTask(PhotoBoothPrefabActivity activity, File outputFile) {
        this.activity = activity;
        this.outputFile = outputFile;
    }

    @Override
    protected File doInBackground(byte[]... data) {
        FileOutputStream out = null;
        try {
            outputFile.getParentFile().mkdirs();
            out = new FileOutputStream(outputFile);
            out.write(data[0]);
            out.flush();
        } catch (IOException e) {
            Log.e("Fg/SavePhotoTask", "Could not save the photo", e);
            return null;
        } finally {
            IO.closeQuietly(out);
        }
        // The photo is a public one, so the gallery is told of it.
        MediaScannerConnection.scanFile(activity.getApplicationContext(),
                new String[]{outputFile.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
        return outputFile;
    }

    @Override
    protected void onPostExecute(File file) {
        activity.pendingSaveTasks.remove(this);
        if (file == null) {
            DialogUtils.show(activity, R.string.fg_string_error_saving, null);
        } else {
            final Uri uri = Uri.fromFile(file);
            activity.capturedUris.add(uri);
            activity.freshStart = false;
            // The film strip got a placeholder for each photo taken, in the same order.
            final View frame = activity.filmStrip.getChildAt(activity.capturedUris.size() - 1);
            if (frame instanceof ImageView) {
                ImageLoader.loadImage((ImageView) frame, uri);
            }
        }
        if (activity.finishAfterSave && activity.pendingSaveTasks.isEmpty()) {
            activity.finishAfterSave = false;
            activity.mediaFragment.prepareUris(activity.capturedUris.toArray(new Uri[0]));
        }
    }
}
