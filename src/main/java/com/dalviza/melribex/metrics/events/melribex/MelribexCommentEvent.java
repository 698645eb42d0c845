package com.dalviza.melribex.metrics.events.melribex;

import android.text.TextUtils;

import com.dalviza.melribex.bytedance.applog.TTEventUtils;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.metrics.MetricsGlobals;

public class MelribexCommentEvent extends AbstractMetricsEvent {
    public String melribexId;
    public String commentText;
    public String parentCommentId;

    /**
     * Takes the id of the post commented on; a null post leaves it unset.
     */
    public final MelribexCommentEvent setMelribex(com.dalviza.melribex.api.melribex.Melribex melribex) {
        this.melribexId = melribex != null ? melribex.getId() : null;
        return this;
    }

    @Override
    protected final void sendEvent() {
        // A null or empty parentCommentId sends "N" and null; otherwise it sends "Y" and the
        // parent id.
        TTEventUtils.getInstance().events().interactiveAction(
                "reply_melribex",
                melribexId,
                MetricsGlobals.getCurrentGlobals().getLocation().orElse(null),
                TextUtils.isEmpty(parentCommentId) ? "N" : "Y",
                TextUtils.isEmpty(parentCommentId) ? null : parentCommentId,
                commentText
        );
        // Amplitude gets only the melribex id, not the text or the parent.
        trackAmplitudeArgs("Comment",
                "Melribex ID", melribexId);
    }
}
