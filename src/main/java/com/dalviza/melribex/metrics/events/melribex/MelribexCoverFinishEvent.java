/*
 * Passes the cover-load results straight to TTEventUtils coverFinish: location, post id, loaded
 * and total counts, and cover type, id and URL.
 */
package com.dalviza.melribex.metrics.events.melribex;

import com.dalviza.melribex.bytedance.applog.TTEventUtils;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class MelribexCoverFinishEvent extends AbstractMetricsEvent {
    /**
     * Defaults to "other", unlike other events here that read the location from MetricsGlobals.
     */
    public String location = "other";
    public String melribexId;
    public int loadedCount;
    public int totalCount;
    public String coverType;
    public String coverId;
    public String coverUrl;

    @Override
    protected final void sendEvent() {
        TTEventUtils.getInstance().events().coverFinish(location, melribexId, loadedCount, totalCount, coverType, coverId, coverUrl);
    }
}
