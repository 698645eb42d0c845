/*
 * Drives preview playback of a LocalMelribex through the renderer held by a MelribexPreviewer, and
 * writes audio edits back through MelribexDao. Callers set the public melribex and previewer
 * fields from outside. Playback methods then act on previewer.renderer, while setAudioStart and
 * clearAudio change melribex.audioInfo, save it and adjust the previewer's audio track. Events go
 * out through one listener field, built in the constructor by Reflections.createBroadcastProxy
 * over the listeners list and a Handler on the main looper. PreviewControllerRenderCallbacks
 * reaches that same field through the controller. Start prepares the renderer before resuming or
 * starting it, and seek turns a fraction of the total duration into microseconds.
 */
package com.dalviza.melribex;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.dalviza.melribex.db.MelribexDao;
import com.dalviza.melribex.model.LocalMelribex;
import com.dalviza.melribex.render.MelribexPreviewer;
import com.dalviza.melribex.util.Reflections;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Owns the previewed melribex and its previewer. Most methods expect both to be set first, and
 * only some of them check for null.
 */
public class PreviewController {
    /**
     * Also used by PreviewControllerRenderCallbacks, so its log lines carry the same tag.
     */
    static final String LOG_TAG = "Fg/PreviewController";

    SurfaceView surface;
    public LocalMelribex melribex;
    public MelribexPreviewer previewer;
    public PreviewControllerListener listener;
    /**
     * The constructor hands this list to the broadcast proxy, and this class never replaces it
     * with another list object.
     */
    List<PreviewControllerListener> listeners;
    private MelribexDao dao;

    public PreviewController(SurfaceView surface) {
        this.surface = surface;
        this.dao = new MelribexDao();
        this.listeners = new ArrayList<>();
        // Every event leaves through this proxy, including seek's onSeekFinished and every forward
        // in PreviewControllerRenderCallbacks. Assigning another object to this public field would
        // bypass the listeners list.
        this.listener = Reflections.createBroadcastProxy(
                PreviewControllerListener.class, listeners, new Handler(Looper.getMainLooper()));
    }

    /**
     * Persists whatever state melribex has now, so callers change its fields first and then call
     * this.
     */
    public final void save() {
        dao.update(melribex);
    }

    /**
     * The cleared audio is saved before the track is removed from the previewer. Neither melribex
     * nor previewer is null-checked here.
     */
    public final void clearAudio() {
        Log.debug(LOG_TAG, "clearAudio()");
        melribex.audioInfo = null;
        save();
        previewer.removeAudioTrack();
    }

    public final void setAudioStart(long audioStartTime) {
        Log.debug(LOG_TAG, "setAudioStart(" + audioStartTime + ")");

        // If any of these is missing, the call is ignored without logging, and neither the stored
        // offset nor the track changes.
        if (melribex != null
                && melribex.hasAudio()
                && previewer != null
                && listener != null) {
            // The offset is stored and saved before the track is seeked, so the saved melribex
            // already holds the new start when the previewer moves.
            melribex.audioInfo.offset = audioStartTime;
            save();
            previewer.seekAudioTrack(audioStartTime);
        }
    }

    public final void setProgressUpdatesEnabled(boolean enabled) {
        if (previewer != null) {
            previewer.setProgressUpdates(enabled);
        }
    }

    /**
     * This only pauses. A renderer that is stopped or not playing is left as it is, and the
     * position is kept.
     */
    public final void stopPreview() {
        if (!previewer.renderer.isStopped()) {
            Log.debug(LOG_TAG, "stopPreview()");

            if (previewer.renderer.isPlaying()) {
                previewer.renderer.pause();
            }
        }
    }

    /**
     * Falls back to 0 when previewer or melribex is not set yet.
     */
    public final int getCurrentFrameIndex() {
        if (previewer != null && melribex != null) {
            // Maps the renderer's position in milliseconds to that moment's render info and
            // returns the order of its frame.
            return melribex.getRenderInfoByMillis(previewer.renderer.getPositionMillis()).frame.order;
        } else {
            return 0;
        }
    }

    public final void seek(float position) {
        Log.debug(LOG_TAG, "seek(" + position + ")");

        // The position is a fraction of the total duration in milliseconds, truncated to a long
        // and then multiplied by 1000. For example, a duration of 20000 and a position of 0.25
        // give 5000 ms, which is 5,000,000 µs.
        long positionMicros = TimeUnit.MILLISECONDS.toMicros((long) (melribex.getTotalDuration() * position));
        if (previewer.renderer.canStart()) {
            // A stopped renderer is first started paused, so the seek lands on a prepared renderer
            // without playback starting.
            if (previewer.renderer.isStopped()) {
                previewer.renderer.startPaused();
            }
            previewer.renderer.seek(positionMicros);
        }
        // This fires with the requested fraction even when canStart() is false and no seek took
        // place.
        listener.onSeekFinished(position);
    }

    /**
     * Unlike stop(), this neither logs nor checks whether the renderer is already stopped.
     */
    public final void stopPlayback() {
        if (previewer != null) {
            previewer.renderer.stop();
        }
    }

  public final boolean isPlaying () {
    return previewer != null && previewer.renderer.isPlaying();
  }

  public final void start () {
    if (previewer == null) {
      Log.warn(LOG_TAG, "start() attempted while previewer==null");
      return;
    }
    if (previewer.renderer.isPlaying()) {
      Log.debug(LOG_TAG, "start() attempted while previewer.isPlaying()");
      return;
    }
    Log.debug(LOG_TAG, "start()");
    // The renderer is prepared (started paused) on every start. After that, a paused player
    // resumes from its position and anything else starts fresh.
    previewer.startPreview();
    // If the renderer is paused after preparation, it resumes from its position. If it is neither
    // paused nor playing, it starts from the beginning.
    if (previewer.renderer.isPaused()) {
      previewer.renderer.resume();
    } else if (!previewer.renderer.isPlaying()) {
      previewer.renderer.start();
    }
    // Progress updates are switched on at every start, and setProgressUpdatesEnabled(false) can
    // turn them off again.
    previewer.setProgressUpdates(true);
  }

  public final void stop() {
    if (previewer == null) {
      Log.warn(LOG_TAG, "stop() attempted while previewer==null");
      return;
    }
    if (previewer.renderer.isStopped()) {
      Log.debug(LOG_TAG, "stop() attempted while previewer.isStopped()");
      return;
    }
    Log.debug(LOG_TAG, "stop()");
    previewer.renderer.stop();
  }

  /**
   * Every listener method is empty, so a subclass overrides only the events it cares about.
   */
  public static class AbstractPreviewControllerListener
      implements PreviewControllerListener {
    @Override
    public void onPreparingStarted() {

    }

    @Override
    public void onPreparingFinished() {

    }

    @Override
    public void onLoadFailed() {

    }

    @Override
    public void onFinished() {

    }

    @Override
    public void onPaused() {

    }

    @Override
    public void onResumed() {

    }

    @Override
    public void onStopped() {

    }

    @Override
    public void onError(int errorCode, String message) {

    }

    @Override
    public void onProgress(float progress) {

    }

        @Override
        public void onStatus(String message) {

        }

        @Override
        public void onSeekFinished(float position) {

    }

    @Override
    public void onPreparingProgress(float progress) {

    }
  }

    public static interface PreviewControllerProvider {
        public PreviewController getController();
    }

    /**
     * Callers receive these events through the controller's proxy listener.
     */
    public static interface PreviewControllerListener {
        void onPreparingStarted();

        void onPreparingFinished();

        void onLoadFailed();

    void onFinished();
    void onPaused();
    void onResumed();
    void onStopped();
    void onError (int errorCode, String message);
    void onProgress (float progress);
        void onStatus(String message);
        void onSeekFinished (float position);

    void onPreparingProgress(float progress);
  }
}
