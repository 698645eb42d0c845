/*
 * Wraps UpgradeApi.fetchUpgradeSetting as a Callable so the blocking fetch can be passed around;
 * one stateless instance is shared by every caller.
 */
package com.dalviza.melribex.upgrade;

import java.util.concurrent.Callable;

public final class UpgradeSettingManager$$Lambda$1 implements Callable {
    private static final UpgradeSettingManager$$Lambda$1 instance = new UpgradeSettingManager$$Lambda$1();

    private UpgradeSettingManager$$Lambda$1() {
    }

    public static Callable get() {
        return instance;
    }

    public Object call() throws Exception {
        return UpgradeApi.fetchUpgradeSetting();
    }
}
