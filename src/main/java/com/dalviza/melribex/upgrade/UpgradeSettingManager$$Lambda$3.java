/*
 * Handles failures by printing the received Throwable's stack trace and nothing else, so an error
 * leaves the manager's setting unchanged.
 */
package com.dalviza.melribex.upgrade;


import rx.functions.Action1;

public final class UpgradeSettingManager$$Lambda$3 implements Action1 {
    private static final UpgradeSettingManager$$Lambda$3 instance = new UpgradeSettingManager$$Lambda$3();

    private UpgradeSettingManager$$Lambda$3() {
    }

    public static Action1 get() {
        return instance;
    }

    public void call(Object throwable) {
        ((Throwable) throwable).printStackTrace();
    }
}
