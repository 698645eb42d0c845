/*
 * General form of the interactive-action report: callers set the action name, target ID, detail
 * and extra before sending, and the location comes from the current globals.
 */
package com.dalviza.melribex.metrics.events.melribex;

import android.text.TextUtils;

import com.dalviza.melribex.bytedance.applog.TTEventUtils;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.metrics.MetricsGlobals;

public class MelribexTTInteractiveActionEvent extends AbstractMetricsEvent {

    public String targetId;
    public String actionName;
    public String detail;
    public String extra;

    public static MelribexTTInteractiveActionEvent create() {
        return new MelribexTTInteractiveActionEvent();
    }

    @Override
    protected final void sendEvent() {
        // The flag is "Y" and detail is forwarded only for a non-empty detail; otherwise the flag
        // is "N" and the detail is null. extra goes through unchanged.
        TTEventUtils.getInstance().events().interactiveAction(actionName,
                targetId,
                MetricsGlobals.getCurrentGlobals().getLocation().orElse(null),
                !TextUtils.isEmpty(detail)?"Y":"N",
                !TextUtils.isEmpty(detail)?detail:null,
                extra
        );
    }
}
