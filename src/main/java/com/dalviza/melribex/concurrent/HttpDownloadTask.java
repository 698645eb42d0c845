/*
 * Downloads a list of files one after another on an AsyncTask background thread and reports the
 * outcome on the UI thread through overridable hooks. Each body is written to a ".tmp" file beside
 * its target and moved into place only after the whole body has been copied. The first failure
 * stores the error and stops the batch. onPostExecute then calls onDownloadFailed(error), or
 * onFilesDownloaded(files) if nothing failed. The Context is held weakly; once it has been
 * collected, downloads stop and no hook is called.
 */
package com.dalviza.melribex.concurrent;

import android.content.Context;
import android.os.AsyncTask;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.http.ProgressListener;
import com.dalviza.melribex.http.Request;
import com.dalviza.melribex.http.Response;
import com.dalviza.melribex.util.IO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class HttpDownloadTask extends AsyncTask<DownloadParams, LoadProgress, File[]> {
  /**
   * Held weakly so a running task does not keep the context alive.
   */
  private WeakReference<Context> contextRef;

  /**
   * Written on the background thread and read in onPostExecute; a non-null value means the batch
   * failed.
   */
  private Throwable error;
  private HttpClient httpClient;

  public HttpDownloadTask(Context context) {
    this(context, HttpClient.getInstance());
  }

  private HttpDownloadTask(Context context, HttpClient httpClient ) {
    this.contextRef = new WeakReference<>(context);
    this.httpClient = httpClient;
  }

  /**
   * Success hook, run on the UI thread; each entry is the target file of the DownloadParams at the
   * same index.
   */
  public void onFilesDownloaded(File[] files) {
  }

  public void onDownloadFailed() {
  }

  /**
   * Called on the UI thread with the error that stopped the downloads; by default calls
   * onDownloadFailed().
   */
  public void onDownloadFailed(Throwable error) {
    onDownloadFailed();
  }

  @Override
  protected File[] doInBackground(DownloadParams... paramsToDownload) {
    // The result array lines up with the input, index for index.
    File[] files = new File[paramsToDownload.length];

    for (int i = 0; i < files.length; i++) {
      DownloadParams params = paramsToDownload[i];
      files[i] = params.file;

      // Checked before each file; a collected context ends the batch with a null result and no
      // error set.
      if (contextRef.get() == null) {
        Log.d("Fg/HttpDownloadTask", "Canceling downloads because context is null");
        files = null;
        break;
      }
      // An existing file is kept, and still listed in the result, unless forceDownload is set.
      if (!params.forceDownload && IO.exists(files[i])) continue;

      File tempFile = new File(params.file.getAbsolutePath() + ".tmp");
      // A stale temp file is deleted first; if it cannot be deleted, the batch fails with an
      // IOException.
      if (!tempFile.exists() || tempFile.delete()) {
        Log.d("Fg/HttpDownloadTask", "Downloading " + params.url);
        FileOutputStream fos = null;
        Response response = null;
        try {
          Request request = new Request(Request.Method.GET);
          request.url = params.url;
          request.downloadListener = new ProgressListener() {
            @Override
            public void onProgress(long totalBytes, long currentBytes) {
              // Progress from the client's listener is published as a LoadProgress of (current,
              // total), both cast to int.
              HttpDownloadTask.this.publishProgress(new LoadProgress((int) currentBytes, (int) totalBytes));
            }
          };

          response = httpClient.execute(request);

          if (!response.isSuccessful()) {
            error = new Throwable(
                    response.getStatusMessage() + ", while making request to: "
                            + params.url);
            Log.e("Fg/HttpDownloadTask", error.getMessage());
            // Returning from inside the try still runs the finally block, which deletes the temp
            // file and disconnects.
            return null;
          }

          InputStream inputStream = response.getContent();
          fos = new FileOutputStream(tempFile);
          long completedBytes = 0;
          long totalBytes = response.getContentLength();
          // Copies in chunks of up to 1024 bytes and publishes the running total after each chunk.
          for (int read; (read = IO.copy(inputStream, fos, 1024)) != -1; ) {
            completedBytes += read;
            publishProgress(new LoadProgress((int) completedBytes, (int) totalBytes));
          }
          // The move happens before finally deletes tempFile, so in practice that delete only
          // cleans up after failures.
          IO.move(tempFile, params.file);
        } catch (HttpException e) {
          Log.e("Fg/HttpDownloadTask", "Error download", e);
          error = e;
          return null;
        } catch (IOException e) {
          Log.e("Fg/HttpDownloadTask", "Error download", e);
          error = e;
          return null;
        } finally {
          IO.deleteQuietly(tempFile);
          IO.closeQuietly(fos);
          if (response != null) {
            response.disconnect();
          }
        }
      } else {
        error = new IOException("Could not remove existing temp file: " + tempFile);
        Log.e("Fg/HttpDownloadTask", error.getMessage());
        return null;
      }
    }
    return files;
  }

  @Override
  protected void onPostExecute(File[] files) {
    // No hook runs if the context was collected while the downloads were running.
    if (contextRef.get() == null) {
      Log.d("Fg/HttpDownloadTask", "Quietly exiting because the context is null");
      return;
    }
    if (error != null) {
      onDownloadFailed(error);
    } else {
      onFilesDownloaded(files);
    }
  }
}
