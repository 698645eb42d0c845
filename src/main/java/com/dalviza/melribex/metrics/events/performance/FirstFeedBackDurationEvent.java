/*
 * Reports the first feedback time through TTEventUtils, skipping any send made after a static flag
 * has been set.
 */
package com.dalviza.melribex.metrics.events.performance;

import com.dalviza.melribex.bytedance.applog.TTEventUtils;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class FirstFeedBackDurationEvent extends AbstractMetricsEvent {

    /**
     * Shared by every instance and never reset, so once set, later sends from any instance return
     * early.
     */
    private static boolean reported = false;

    public long feedBackTime;

    @Override
    protected synchronized final void sendEvent() {

        if (reported) {
            return;
        }
        reported = true;

        TTEventUtils.getInstance().events().firstFeedBackTime(feedBackTime);

    }

}
