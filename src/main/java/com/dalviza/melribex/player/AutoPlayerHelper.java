/*
 * Polls a view at the 250L interval given to MainThreadViewHelper and auto-starts its player from
 * position 0. This happens when the player is not playing, the view is shown and at least three
 * quarters visible, and FeedScrollingCoordinator reports its default state. A static reference
 * shared by all helpers keeps the same control from being auto-started twice in a row.
 */
package com.dalviza.melribex.player;

import android.view.View;
import android.widget.MediaController;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.feed.FeedScrollingCoordinator;
import com.dalviza.melribex.util.Views;
import com.dalviza.melribex.view.MainThreadViewHelper;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Periodically looks at a view and its play controls. If the visibility is
 * high and the player is not currently playing, start playing.
 */
public class AutoPlayerHelper extends MainThreadViewHelper<View> {

    /**
     * Holds the control that was auto-started most recently. A control is started only when it
     * differs from this value. Example: A is auto-started and the user then pauses it; A is not
     * restarted while it is still the latest. Once B is auto-started, A qualifies again.
     */
    private static final AtomicReference<MediaController.MediaPlayerControl> currentPlayer = new AtomicReference<>();

    private final MediaController.MediaPlayerControl playerControl;

    @Override
    protected final boolean checkView(View v) {
        boolean isPlaying = playerControl.isPlaying();

        float visibleRatio = Views.getVisibleHeightRatio(v);
        boolean meetsVisibilityRequirements = v.isShown()
                && visibleRatio >= 0.75f
                && FeedScrollingCoordinator.getInstance().isDefault();

        if (!isPlaying && meetsVisibilityRequirements) {
            if (currentPlayer.getAndSet(playerControl) != playerControl) {
                playerControl.seekTo(0);
                playerControl.start();
                Log.log("FG/AutoPlayerHelper", "Auto-Playing: " + v.hashCode());
            }
        }

        // Returns true in every case; StopPlayerWhenOffScreenHelper, by contrast, returns false
        // once its control is gone.
        return true;
    }

    public AutoPlayerHelper(View view, MediaController.MediaPlayerControl playerControl) {
        super(view, 250L);
        this.playerControl = playerControl;
    }
}
