/*
 * Watches connectivity broadcasts, keeps the latest network state and reports its type and speed
 * as metrics events. The constructor registers this receiver with the given context and reads an
 * initial condition. Each later connectivity broadcast reads a fresh condition through
 * readCondition, stores it in currentCondition, and tracks a connection type (None, Wifi or Mobile
 * Network) and a speed (None, Fast or Slow).
 */
package com.dalviza.melribex.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.dalviza.melribex.metrics.MetricsGlobals;

import java.util.HashSet;
import java.util.Set;

public class NetworkConnectionMonitor extends BroadcastReceiver {

    // Mobile network subtypes reported as fast.
    private static final Set<Integer> fastSubtypes;

    static {
        // Subtypes are compared by their TelephonyManager constants; a mobile subtype not listed
        // here, such as EDGE, counts as Slow.
        fastSubtypes = new HashSet();

        fastSubtypes.add(TelephonyManager.NETWORK_TYPE_UMTS);
        fastSubtypes.add(TelephonyManager.NETWORK_TYPE_HSDPA);
        fastSubtypes.add(TelephonyManager.NETWORK_TYPE_HSUPA);
        fastSubtypes.add(TelephonyManager.NETWORK_TYPE_HSPA);
        fastSubtypes.add(TelephonyManager.NETWORK_TYPE_EHRPD);
        fastSubtypes.add(TelephonyManager.NETWORK_TYPE_EVDO_B);
        fastSubtypes.add(TelephonyManager.NETWORK_TYPE_HSPAP);
        fastSubtypes.add(TelephonyManager.NETWORK_TYPE_LTE);
    }

    private ConnectivityManager connectivityManager;
    public long lastChangeMillis = -1;
    /**
     * When currentCondition was last read afresh by a caller that caches it (ms since the epoch).
     */
    public long lastConditionCheck = -1;
    public NetworkCondition currentCondition;
    private Set<OnNetworkConditionChangeListener> listeners;

    public static class NetworkCondition {
        public boolean connected = false;
        public boolean failover = false;
        public NetworkInfo networkInfo = null;

        public final boolean isWifi() { return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI; }
    }

    public interface OnNetworkConditionChangeListener {}

    public NetworkConnectionMonitor(Context context) {
        this.connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // onReceive runs only after this registration, and the condition read below covers the
        // time before the first broadcast.
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        this.listeners = new HashSet();
        this.currentCondition = readCondition();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent != null ? intent.getAction() : null;

        // Null intents and other actions are ignored.
        if (action != null && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            NetworkCondition condition = readCondition();

            String connectionType = "None";


            // Connected networks that are neither Wi-Fi nor mobile, such as Ethernet, stay "None"
            // and so also report speed None.
            if (condition.isWifi()) {

                connectionType = "Wifi";

            } else {

                final boolean mobile = condition.networkInfo != null && condition.networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
                if (mobile) {
                    connectionType = "Mobile Network";
                }
            }

            // currentCondition is replaced on every connectivity broadcast, whether or not the
            // type actually changed.
            currentCondition = condition;

            MetricsGlobals.trackEvent("Network Connection", connectionType);

            String speed;

            if (!connectionType.equals("None")) {
                // Example: Wi-Fi gives Fast, mobile on LTE gives Fast, and mobile on EDGE gives
                // Slow.
                speed = (condition.networkInfo != null && (condition.isWifi() || fastSubtypes.contains(condition.networkInfo.getSubtype()))) ? "Fast" : "Slow";
            } else {
                speed = "None";
            }

            MetricsGlobals.trackEvent("Network Speed", speed);

            for (OnNetworkConditionChangeListener listener : listeners) {

            }
        }
    }

    public final NetworkCondition readCondition() {
        NetworkCondition condition = new NetworkCondition();

        // getActiveNetworkInfo returns null when no network is active, which yields connected
        // false, failover false and no type.
        condition.networkInfo = this.connectivityManager.getActiveNetworkInfo();
        condition.failover = condition.networkInfo != null && condition.networkInfo.isFailover();
        condition.connected = condition.networkInfo != null;

        return condition;
    }
}
