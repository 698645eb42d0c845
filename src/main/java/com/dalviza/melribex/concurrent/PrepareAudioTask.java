/*
 * Turns a track's source URI into a readable local file and fills its AudioInfo from it. prepare
 * records the URI and reads tags directly from non-http schemes, then asks resolveLocalFile for a
 * file. http(s) URIs are downloaded into an .m4a cache file, content URIs use their MediaStore
 * data path when it is readable, and anything else is copied into a per-URI cache file. Once a
 * valid file is set, the info is read again from that file; a result without a valid file becomes
 * null.
 */
package com.dalviza.melribex.concurrent;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.api.music.AudioInfo;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.Request;
import com.dalviza.melribex.http.Response;
import com.dalviza.melribex.util.Audio;
import com.dalviza.melribex.util.IO;
import com.dalviza.melribex.util.SQL;
import com.dalviza.melribex.util.Storage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class PrepareAudioTask {
  public static AudioInfo prepare(AudioInfo trackInfo, Uri originalUri) {
    trackInfo.originalUri = originalUri;

    // Both http and https match this prefix test; their metadata is read only from the local file
    // once it has been downloaded.
    if (!originalUri.getScheme().toLowerCase(Locale.US).startsWith("http")) {
      Audio.readAudioInfo(MelribexApplication.getAppContext(), originalUri, trackInfo);
    }

    try {
      // An IOException is only logged; setFile is then skipped and the validity check below
      // decides the result.
      trackInfo.setFile(resolveLocalFile(originalUri));
    } catch (IOException e) {
      Log.error("Fg/PrepareAudioTask", "error preparing audio", e);
    }

    if (trackInfo.hasValidFile()) {
      // Re-read the track info from the local file.
      trackInfo = Audio.readAudioInfo(MelribexApplication.getAppContext(), Uri.fromFile(trackInfo.getFile()), trackInfo);
    }

    if (!trackInfo.hasValidFile()) {
      trackInfo = null;
    }
    return trackInfo;
  }

  @SuppressLint("DefaultLocale")
  private static File resolveLocalFile(Uri uri) throws IOException {
    // If remote, download to local cache file.
    if (uri.getScheme().toLowerCase().startsWith("http")) {
      final String originalUrl = uri.toString();
      final File file = Storage.getHashedUriCacheFile(Uri.parse(originalUrl), "", ".m4a");

      InputStream is = null;
      OutputStream os = null;
      Response response = null;
      try {
        // A missing or zero-length cache file triggers a download; an existing non-empty one is
        // reused without any request.
        if (!file.exists() || !file.exists() || file.length() == 0) {
          HttpClient client = HttpClient.getInstance();
          Request request = new Request(Request.Method.GET);
          request.url = originalUrl;
          response = client.execute(request);
          if (response.isSuccessful()) {
            // The body goes to a temporary file first and is copied into the cache only after the
            // stream copy finishes, so a failed transfer leaves no partial cache file that the
            // length check would later accept as complete.
            final File temp = File.createTempFile("temp", "download");
            try {
              is = response.getContent();
              os = new FileOutputStream(temp);
              IO.copyStream(is, os, 10*1024*1024);
              // os is closed before copyFile so all bytes are written to temp; the finally then
              // closes it again quietly.
              IO.closeQuietly(os);
              IO.copyFile(temp, file);
            } finally {
              IO.closeQuietly(os);
              IO.deleteFile(temp);
            }
          } else {
            Log.error("Fg/PrepareAudioTask", response.getStatusMessage() + ", while making request to: " + originalUrl);
            // A failed status yields null as the file, which prepare passes to setFile.
            return null;
          }
        }
        file.setReadable(true, false);
        IO.chmod(file, "777");
        return file;
      } finally {
        IO.closeQuietly(is);
        IO.closeQuietly(os);
        if (response != null) {
          response.disconnect();
        }
      }

    } else {
      // For content URIs, use the _data path when it is readable.  Otherwise, copy to a
      // known local location.
      if (uri.getScheme().toLowerCase().equals("content")) {

        // use _data field as optimized path if available.
        Cursor cursor = null;
        try {
          final ContentResolver resolver = MelribexApplication.getAppContext().getContentResolver();
          final String[] columns = new String[]{MediaStore.MediaColumns.DATA};
          cursor = resolver.query(uri, columns, null, null, null);
          // Only the first row's data column is used; a missing, nonexistent or unreadable path
          // falls through to the copy below.
          if (cursor != null && cursor.moveToFirst()) {
            final File file = SQL.getFile(cursor, MediaStore.MediaColumns.DATA);
            if (file != null && file.exists() && file.canRead()) {
              return file;
            }
          }
        } catch (Throwable e) {
          // fall back to copying the content below
        } finally {
          SQL.closeQuietly(cursor);
        }
      }

      // As with downloads, a non-empty cached copy is reused, and only a missing or zero-length
      // file is filled again.
      final File file = Storage.getUriCacheFile(uri);
      if (!file.exists() || file.length() == 0) {
        IO.copyUriToFile(uri, file);
      }
      file.setReadable(true, false);
      return file;
    }
  }
}
