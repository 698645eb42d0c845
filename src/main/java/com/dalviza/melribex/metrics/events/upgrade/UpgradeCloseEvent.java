/*
 * Metrics event that keeps a source string and, when sent, reports an update-popup close with it
 * through the TTEventUtils singleton.
 */
package com.dalviza.melribex.metrics.events.upgrade;

import com.dalviza.melribex.bytedance.applog.TTEventUtils;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class UpgradeCloseEvent extends AbstractMetricsEvent {

    private String source;

    public UpgradeCloseEvent(String source) {
        this.source = source;
    }

    @Override
    protected final synchronized void sendEvent() {
        TTEventUtils.getInstance().events().updatePopupClose(source);
    }
}
