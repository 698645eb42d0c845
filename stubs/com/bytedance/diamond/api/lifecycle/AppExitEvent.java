/*
 * Stand-in for com.bytedance.diamond.api.lifecycle.AppExitEvent of the vendor campaign SDK (no
 * source or artifact here): the last activity of the app was destroyed.
 */
package com.bytedance.diamond.api.lifecycle;

public final class AppExitEvent {
    @Override
    public String toString() {
        return "AppExitEvent";
    }
}
