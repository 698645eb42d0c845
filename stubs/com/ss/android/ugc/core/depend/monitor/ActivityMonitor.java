/*
 * Stand-in for com.ss.android.ugc.core.depend.monitor.ActivityMonitor of the vendor app core (no
 * source or artifact here): watches the app's activities. Only the type is used here.
 */
package com.ss.android.ugc.core.depend.monitor;

public interface ActivityMonitor {
}
