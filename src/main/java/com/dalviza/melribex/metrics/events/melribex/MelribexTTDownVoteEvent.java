/*
 * Sends a downvote through the shared interactiveAction call, with the caller-set target ID,
 * comment text and detail, plus the current location.
 */
package com.dalviza.melribex.metrics.events.melribex;

import android.text.TextUtils;

import com.dalviza.melribex.bytedance.applog.TTEventUtils;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.metrics.MetricsGlobals;

public class MelribexTTDownVoteEvent extends AbstractMetricsEvent {

    public String targetId;
    public String commentText;
    public String detail;

    public static MelribexTTDownVoteEvent create() {
        return new MelribexTTDownVoteEvent();
    }

    @Override
    public final void sendEvent() {
        // The flag is "Y" and the text is passed along only when commentText is non-empty; null or
        // "" gives "N" and a null text.
        TTEventUtils.getInstance().events().interactiveAction("downvote",
                targetId,
                MetricsGlobals.getCurrentGlobals().getLocation().orElse(null),
                !TextUtils.isEmpty(commentText)?"Y":"N",
                !TextUtils.isEmpty(commentText)?commentText:null,
                detail
        );
    }
}
