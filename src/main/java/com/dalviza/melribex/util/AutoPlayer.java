/*
 * Auto-plays a registered detail view that is visible enough, by polling on a timer. Views are
 * added with registerView and held weakly. refreshAdapter or refreshRecyclerAdapter starts a
 * fixed-rate Timer whose task hops onto the UI thread, measures each view's visibility, picks a
 * target and starts or stops playback to match. stopAutoPlaying2 cancels the timer, stops every
 * registered player and forgets all views, so they must be registered again before auto-play
 * resumes. The target is held in a WeakReference, so a view that has been collected counts as no
 * target.
 */
package com.dalviza.melribex.util;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.BaseAdapter;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.music.PreviewPlayer;
import com.dalviza.melribex.view.detail.MelribexDetailView;
import com.dalviza.melribex.widget.MelribexPlayerView;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

public class AutoPlayer {

    /* public Properties */
    public PreviewPlayer previewPlayer;
    /**
     * Notified only after auto-play itself starts a player; stopping players does not notify it.
     */
    OnAutoPlayerStateListener stateListener;



    public interface OnAutoPlayerStateListener {
        void onStateChanged();
    }



    /**
     * Used to run each timer tick on the UI thread, so it must be non-null before polling starts.
     */
    private Activity activity = null;

    /**
     * A view qualifies as the target only if at least this fraction of its player is visible: 0.75
     * qualifies, 0.6 does not.
     */
    float visibilityThreshold = 0.7f;




    /**
     * Polling period in milliseconds passed to scheduleAtFixedRate; the first tick runs with no
     * delay.
     */
    private long updateInterval = 150;


    /* Keys should be {@link MelribexDetailView} */
    WeakHashMap<MelribexDetailView, Boolean> detailViews = new WeakHashMap<>();

    /* Target view that is going to be played */
    WeakReference<MelribexDetailView> targetView = new WeakReference<>(null);

    private Timer timer = null;


    /**
     * When non-null, visibility is measured with Views.getVisiblePercentWithin against this view;
     * otherwise Views.getVisibleHeightRatio of the player alone is used.
     */
    public View anchorView = null;




    public AutoPlayer(Activity activity) {
        this.activity = activity;
    }




    /* ---------------------------- Public API ---------------------------- */

    public final void registerView(MelribexDetailView view) {
        // Weak keys let views be collected without unregistering; registering the same view twice
        // keeps a single entry.
        detailViews.put(view, true);
    }


    /**
     * Starts polling if it isn't running yet, then asks the adapter to rebind; a null adapter only
     * starts polling.
     */
    public final void refreshAdapter(BaseAdapter adapter) {
        startAutoPlaying2();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Same as refreshAdapter, for a RecyclerView adapter.
     */
    public final void refreshRecyclerAdapter(RecyclerView.Adapter<?> adapter) {
        startAutoPlaying2();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    private void startAutoPlaying2() {
        Log.debug("Fg/AutoPlayer", "startAutoPlaying()");

        if (timer != null) return; // don't schedule a timer twice

        this.timer = new Timer();
        this.timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // stopAutoPlaying2 nulls the field after cancelling, so a tick already in flight
                // sees null here and does nothing.
                if (timer == null) {
                    return;
                }
                // Views and players are touched only on the UI thread, so each tick posts its work
                // there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MelribexDetailView newTargetView = null; // last attached view that is visible enough
                        MelribexDetailView startedView = null; // video that player manager regards as started
                        // A WeakHashMap has no set iteration order, so when several views qualify,
                        // which one ends up last isn't tied to its position on screen.
                        for (MelribexDetailView detailView : detailViews.keySet()) {
                            // A view with no parent, such as one recycled out of a list, is never
                            // chosen even if it measures as visible.
                            boolean isAdapterAttached = detailView.getParent() != null;

                            float visiblePercent = anchorView != null ? Views.getVisiblePercentWithin(anchorView, detailView.playerView) : Views.getVisibleHeightRatio(detailView.playerView);

                            if (detailView.playerView.videoView.isPlaying() ||
                                    detailView.playerView.videoView.isPreparing()) { // started according to player
                                startedView = detailView;
                            }

                            if (visiblePercent >= visibilityThreshold &&
                                    isAdapterAttached) {
                                newTargetView = detailView;
                            }
                        }

                        // Nothing visible and nothing playing: the current target is kept
                        // unchanged.
                        if (newTargetView == null && startedView == null) return;

                        // First case: a qualifying view and no live target. Playback only starts
                        // when the auto-play-always preference is on; otherwise the view is just
                        // remembered, and the next tick sees it as the current target and does
                        // nothing.
                        if (newTargetView != null && targetView.get() == null) {
                            // Found a new target view to start. Always begin with this one. Don't pause the current one though.
                            targetView = new WeakReference<>(newTargetView);
                            if (Prefs.isAutoPlayAlways()) {
                                if (previewPlayer != null) {
                                    previewPlayer.resetPlayer();
                                }
                                if (!targetView.get().playerView.videoView.isPlaying()) {
                                    Log.debug("Fg/AutoPlayer", "playing: " + (targetView.get().playerView.melribex.isInCloud() ? targetView.get().playerView.melribex.getCloudId() : "" + targetView.get().playerView.melribex.getLocalId()));
                                    targetView.get().playerView.startPlayback();
                                    if (stateListener != null) {
                                        stateListener.onStateChanged();
                                    }
                                }
                            }
                        } else if (newTargetView != null && targetView.get() != null && (!targetView.get().equals(newTargetView))) {
                            // If we have a different target view to play, stop the one that is currently started.
                            Log.info("Fg/AutoPlayer", "Targeting new view");
                            // Second case: the qualifying view differs from the target. The new
                            // one is started first, then the last view found playing is stopped.
                            // When the old and new views are equal, no branch runs and the tick
                            // changes nothing.
                            targetView = new WeakReference<>(newTargetView);
                            if (Prefs.isAutoPlayAlways()) {
                                if (previewPlayer != null) {
                                    previewPlayer.resetPlayer();
                                }
                                if (!newTargetView.playerView.videoView.isPlaying()) {
                                    Log.debug("Fg/AutoPlayer", "playing: " + (newTargetView.playerView.melribex.isInCloud() ? newTargetView.playerView.melribex.getCloudId() : "" + newTargetView.playerView.melribex.getLocalId()));
                                    newTargetView.playerView.startPlayback();
                                    if (stateListener != null) {
                                        stateListener.onStateChanged();
                                    }
                                }
                            }
                            // startedView is the last view the loop found playing or preparing,
                            // which need not be the old target.
                            if (startedView != null) {
                                stopPlayer(startedView.playerView);
                            }
                        } else if (newTargetView == null) {
                            if (startedView != null) {
                                stopAllPlayers2();
                            }
                            targetView = new WeakReference<>(null);
                        }
                    }
                });
            }
        }, 0, updateInterval);
    }

    /**
     * Stop auto playing & set timer to null
     */
    public final void stopAutoPlaying2() {
        // Cancel and purge drop pending ticks; nulling the field lets a later refresh schedule a
        // new Timer, since a cancelled Timer can't be reused.
        Log.debug("Fg/AutoPlayer", "stopAutoPlaying(true)");
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        stopAllPlayers2();

        // After this, auto-play needs fresh registerView calls before it can pick a view again.
        detailViews.clear();
        targetView.clear();
    }


    /**
     * Stops every registered player, whether or not auto-play started it, and leaves the target as
     * it is.
     */
    public final void stopAllPlayers2() {
        Log.debug("Fg/AutoPlayer", "stopAllPlayers()");
        for (MelribexDetailView detailView : detailViews.keySet()) {
            stopPlayer(detailView.playerView);
        }
    }



    /* ---------------------------- End public API ---------------------------- */




    static void stopPlayer(MelribexPlayerView playerView) {
        // Logs the cloud id for cloud items and the local id otherwise, then stops playback.
        Log.debug("Fg/AutoPlayer", "stopping: " + (playerView.melribex.isInCloud() ? playerView.melribex.getCloudId() : "" + playerView.melribex.getLocalId()));
        playerView.stopPlayback();
    }
}
