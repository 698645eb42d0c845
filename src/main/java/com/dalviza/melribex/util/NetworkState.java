package com.dalviza.melribex.util;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.content.NetworkConnectionMonitor;

/**
 * A snapshot of the device's network, taken from the app's NetworkConnectionMonitor.
 */
public final class NetworkState {

    public final boolean connected;

    public final boolean wifi;

    private NetworkState(boolean connected, boolean wifi) {
        this.connected = connected;
        this.wifi = wifi;
    }

    /**
     * The network as it is now: read afresh when refresh is true, else the monitor's last
     * recorded state.
     */
    public static NetworkState current(boolean refresh) {
        final NetworkConnectionMonitor monitor = MelribexApplication.getInstance().networkMonitor;
        final NetworkConnectionMonitor.NetworkCondition condition =
                refresh || monitor.currentCondition == null ? monitor.readCondition() : monitor.currentCondition;
        return new NetworkState(condition.connected, condition.isWifi());
    }

    /**
     * Uploads need a network.
     */
    public boolean isUploadAllowed() {
        return connected;
    }
}
