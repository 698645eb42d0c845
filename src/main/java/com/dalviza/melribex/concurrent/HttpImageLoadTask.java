/*
 * Image loading task whose backing file is downloaded from a URL when it is absent or empty,
 * before the decode in ImageLoadTask. The static helpers check the shared bitmap cache first and
 * start a task only on a miss.
 */
package com.dalviza.melribex.concurrent;

import android.net.Uri;
import android.widget.ImageView;

import com.dalviza.melribex.util.Http;
import com.dalviza.melribex.util.IO;
import com.dalviza.melribex.util.ViewSync;

import java.io.File;
import java.io.IOException;

public class HttpImageLoadTask extends ImageLoadTask {
    
    private String url;
    
    public static void load(String url, File destinationFile, ImageView view, String key) {
        if (!tryCache(key, view)) {
            ViewSync.setSyncTag(view, key);
            new HttpImageLoadTask(url, destinationFile, view, key).load();
        }
    }
    
    /**
     * Derives the destination file from the URL, and uses that file's Uri string as the cache key.
     */
    public static void load(String url, ImageView view) {
        final File destinationFile = IO.getRemoteImageCacheFile(view.getContext(), url);
        load(url, destinationFile, view, Uri.fromFile(destinationFile).toString());
    }

    public HttpImageLoadTask(String url, File destinationFile, ImageView view, String key) {
        super(destinationFile, view, key);
        this.url = url;
    }
    
    public HttpImageLoadTask(String url, File destinationFile, ImageView view) {
        super(destinationFile, view);
        this.url = url;
    }

    @Override
    protected void generateIfNeeded(final File file, final String key) throws IOException {
        // This runs on the background thread from doInBackground. A zero-length file counts as
        // missing, so an empty earlier download is fetched again. An IOException is logged by the
        // caller, which then abandons the load.
        if (!file.exists() || file.length() == 0) {
            Http.downloadNow(this.url, file);
        }
    }

}
