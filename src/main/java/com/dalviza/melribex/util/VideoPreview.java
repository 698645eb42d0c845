/*
 * Plays a slideshow preview on an AsyncTask: it loads frame bitmaps, starts the slideshow audio if
 * there is any, and then polls the playback position, handing each change of frame to a listener
 * on the UI thread. The slideshow and listener must be set before start, because the task takes
 * them when it is created. start refuses to run twice; stop cancels the task and drops it. The
 * task holds the listener only weakly and ends playback once the listener is gone.
 */
package com.dalviza.melribex.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.Log;

import com.dalviza.melribex.model.FrameRenderInfo;
import com.dalviza.melribex.model.Slideshow;

import java.lang.ref.WeakReference;

import uk.co.senab.bitmapcache.CacheableBitmapDrawable;

/**
 * Simple class that gives the ability to provide a video preview
 */
public class VideoPreview {
  private static final String TAG = VideoPreview.class.getSimpleName();

  /**
   * Number of frames, starting at the current one, that the playback loop makes sure are loaded.
   */
  public static final int DEFAULT_BUFFER_SIZE = 5;

  private Context context;
  private Slideshow slideshow;
  private PreviewTask task;
  private VideoPreviewListener listener;

  public VideoPreview(Context context) {
    this.context = context.getApplicationContext();
  }

  public synchronized void start() {
    if (isRunning()) {
      throw new IllegalStateException("Already running");
    }

    this.task = new PreviewTask(context, slideshow, listener);
    this.task.execute();
  }

  public synchronized void stop() {
    if (isRunning()) {
      Log.d(TAG, "Stopping");
      task.cancel(true);
    }

    // Cleared even when nothing is running, so the next start always creates a new task.
    task = null;
  }

  public synchronized boolean isRunning() {
    return task != null
            && task.isRunning();
  }

  public VideoPreview setListener(VideoPreviewListener listener) {
    this.listener = listener;
    return this;
  }

  public VideoPreview setSlideshow(Slideshow slideshow) {
    this.slideshow = slideshow;
    return this;
  }

  public interface VideoPreviewListener {
    public void onPreviewLoading();

    public void onPreviewStarted();

    public void onPreviewFrame(Drawable image, FrameRenderInfo renderInfo);

    public void onPreviewFinished();

    public void onPreviewStopped();
  }

  private static class PreviewTask extends AsyncTask<Void, FrameRenderInfo, Void> {
    private Context context = null;
    private Slideshow melribex = null;
    /**
     * Weak, so the task does not keep the listener alive; a collected listener ends the loop.
     */
    private WeakReference<VideoPreviewListener> listener = null;

    private boolean running = false;
    private CacheableBitmapDrawable bitmaps[];

    private MediaPlayer player = null;
    private long startTime = 0;

    public PreviewTask(Context context, Slideshow melribex, VideoPreviewListener listener) {
      this.context = context.getApplicationContext();
      this.melribex = melribex;
      this.listener = new WeakReference<VideoPreviewListener>(listener);
    }

    public boolean isRunning() {
      return running;
    }

    /**
     * Loads frames from frameNumber up to frameNumber+size-1, stopping at the end of the array and
     * skipping frames already loaded; for example (10, 5) covers frames 10 to 14. A frame that
     * fails to load stays null and is tried again on a later call.
     */
    private void loadFrames(int frameNumber, int size) {
      for (int i = frameNumber; i < (frameNumber + size) && i < bitmaps.length; i++) {
        if (bitmaps[i] == null) {
          try {
            Log.d(TAG, "Loading frame " + i);
            bitmaps[i] = Graphics.read(context, melribex.getFrame(i), "preview");
          } catch (Throwable ioe) {
            Log.e(TAG, "Error loading frame", ioe);
          }
        }
      }
    }

    private long pos() {
      long ret = 0;

      // The clock runs from startTime unless audio is playing and lasts at least as long as the
      // slideshow; only then does the player position, less audioStart, drive the timing.
      if (!melribex.hasAudio() || player == null || !player.isPlaying() || player.getDuration() < melribex.getTotalDuration()) {
        ret = System.currentTimeMillis() - startTime;
      } else {
        ret = player.getCurrentPosition() - melribex.audioStart;
      }

      return ret;
    }

    @Override
    public void onPreExecute() {
      VideoPreviewListener l = listener.get();
      if (l != null) {
        l.onPreviewLoading();
      }

      // One slot per slideshow frame, indexed by frame number.
      bitmaps = new CacheableBitmapDrawable[melribex.frameCount()];
      if (melribex.hasAudio()) {
        player = MediaPlayer.create(context, melribex.audioUri);
      }
      running = true;
    }

    @Override
    public Void doInBackground(Void... params) {
      // Every frame is loaded before playback starts, so the later per-position loads only retry
      // frames that failed.
      loadFrames(0, melribex.frameCount());
      // A progress update with no values tells onProgressUpdate to report that the preview has
      // started.
      publishProgress();

      try {
        startTime = System.currentTimeMillis();
        if (melribex.hasAudio() && player != null) {
          player.seekTo((int) melribex.audioStart);
          player.start();
        }

        FrameRenderInfo lastRenderInfo = null;
        while (true) {
          long pos = pos();

          // Stops when the position passes the total duration, when the task is cancelled or
          // stopped, or when the listener has been collected.
          if (pos >= melribex.getTotalDuration() || isCancelled() || listener.get() == null || !running) break;

          FrameRenderInfo info = melribex.getRenderInfoByMillis(pos);
          loadFrames(info.frameNumber, DEFAULT_BUFFER_SIZE);

          // Frames are published only when the render info changes, so the listener gets each
          // distinct frame once and not on every loop.
          if (lastRenderInfo == null || !lastRenderInfo.equals(info)) {
            lastRenderInfo = info;
            publishProgress(info);
          }
        }
      } catch (Throwable e) {
        Log.e(TAG, "Error during preview", e);
        // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so the listener
        // gets onPreviewStopped.
        cancel(false);
      }

      return null;
    }

    @Override
    public void onProgressUpdate(FrameRenderInfo... values) {
      VideoPreviewListener l = listener.get();
      if (l != null) {
        if (values.length == 0) {
          l.onPreviewStarted();
        } else {
          // The drawable may be null if that frame could not be loaded.
          l.onPreviewFrame(bitmaps[values[0].frameNumber], values[0]);
        }
      }
    }

    /**
     * Runs once, through either onPostExecute or onCancelled; the finally block drops every
     * reference even if the listener throws.
     */
    private void onFinished(boolean canceled) {
      try {
        running = false;

        // Stops the player only while it is playing, but releases it in every case.
        if (player != null && player.isPlaying()) player.stop();
        if (player != null) player.release();

        VideoPreviewListener l = listener.get();
        if (l != null && canceled) {
          l.onPreviewStopped();
        } else if (l != null && !canceled) {
          l.onPreviewFinished();
        }
      } finally {
        bitmaps = null;
        context = null;
        melribex = null;
        player = null;
        listener = null;
      }
    }

    @Override
    public void onPostExecute(Void nothing) {
      onFinished(false);
    }

    @Override
    protected void onCancelled() {
      onFinished(true);
    }
  }
}
