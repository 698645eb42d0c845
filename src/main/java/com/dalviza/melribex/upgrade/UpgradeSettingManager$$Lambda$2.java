/*
 * Receives a fetched setting and forwards it to UpgradeSettingManager.onSettingLoaded, together
 * with the manager, the banner action and the dialog callback captured by create. Because it
 * carries this state, each create call builds a new instance.
 */
package com.dalviza.melribex.upgrade;


import rx.functions.Action0;
import rx.functions.Action1;

public final class UpgradeSettingManager$$Lambda$2 implements Action1 {
    private final UpgradeSettingManager manager;
    private final Action0 action;
    private final IShowUpgradeDialog dialog;

    private UpgradeSettingManager$$Lambda$2(UpgradeSettingManager upgradeSettingManager, Action0 action0, IShowUpgradeDialog iShowUpgradeDialog) {
        this.manager = upgradeSettingManager;
        this.action = action0;
        this.dialog = iShowUpgradeDialog;
    }

    public static Action1 create(UpgradeSettingManager upgradeSettingManager, Action0 action0, IShowUpgradeDialog iShowUpgradeDialog) {
        return new UpgradeSettingManager$$Lambda$2(upgradeSettingManager, action0, iShowUpgradeDialog);
    }

    public void call(Object setting) {
        // A null value passes the cast and is ignored by onSettingLoaded; any other
        // non-UpgradeSetting value throws ClassCastException.
        UpgradeSettingManager.onSettingLoaded(this.manager, this.action, this.dialog, (UpgradeSetting) setting);
    }
}
