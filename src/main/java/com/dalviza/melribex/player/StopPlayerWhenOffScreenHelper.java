/*
 * Polls a view at the 250L interval given to MainThreadViewHelper and pauses its player when it is
 * playing and the view, though visible according to Views.isViewVisible, shows at most a quarter
 * of its height. Example: at 20 percent shown the player is paused; at 30 percent it keeps
 * playing.
 */
package com.dalviza.melribex.player;

import android.view.View;
import android.widget.MediaController;

import com.dalviza.melribex.util.Views;
import com.dalviza.melribex.view.MainThreadViewHelper;

import java.lang.ref.WeakReference;

public class StopPlayerWhenOffScreenHelper extends MainThreadViewHelper<View> {
    /**
     * Held weakly, so this helper does not keep the player control alive.
     */
    private final WeakReference<MediaController.MediaPlayerControl> controlRef;

    public StopPlayerWhenOffScreenHelper(View view, MediaController.MediaPlayerControl player) {
        super(view, 250L);
        this.controlRef = new WeakReference<>(player);
    }

    @Override
    protected final boolean checkView(View v) {
        MediaController.MediaPlayerControl playerControl = controlRef.get();
        if (playerControl == null) {
            // Returns false once the control has been collected, the only case in which checkView
            // returns false.
            return false;
        }

        boolean isPlaying = playerControl.isPlaying();
        float visibleRatio = Views.getVisibleHeightRatio(v);
        boolean meetsVisibilityRequirements = Views.isViewVisible(v)
                && visibleRatio <= 0.25f;

        if (isPlaying && meetsVisibilityRequirements) {
            new StringBuilder("Stopping: ").append(v.hashCode());
            playerControl.pause();
        }

        return true;
    }
}
