/*
 * Stand-in for com.bytedance.diamond.api.lifecycle.BackgroundSwitchEvent of the vendor campaign SDK
 * (no source or artifact here): the app went to the background (true) or came to the foreground
 * (false).
 */
package com.bytedance.diamond.api.lifecycle;

public final class BackgroundSwitchEvent {
    public final boolean background;

    public BackgroundSwitchEvent(boolean background) {
        this.background = background;
    }

    @Override
    public String toString() {
        return "BackgroundSwitchEvent(background=" + background + ")";
    }
}
