/*
 * Keeps the last loaded UpgradeSetting for the whole process, reached through getInstance.
 * onSettingLoaded stores a non-null setting and then runs the banner action and the start-up popup
 * it asks for. The has and should checks answer false until a setting is stored. UpgradeDialog
 * reads the setting directly once hasDownloadPackage passes.
 */
package com.dalviza.melribex.upgrade;

import android.text.TextUtils;

import rx.functions.Action0;

public class UpgradeSettingManager {

    public boolean loaded = false;
    public UpgradeSetting setting;

    private static UpgradeSettingManager instance;

    /**
     * Created lazily on first use; the second null check inside the lock stops two threads from
     * each creating an instance.
     */
    public static UpgradeSettingManager getInstance() {
        if (instance == null) {
            synchronized (UpgradeSettingManager.class) {
                if (instance == null) {
                    instance = new UpgradeSettingManager();
                }
            }
        }

        return instance;
    }

    public final boolean hasDownloadPackage() {
        if (setting == null) {
            return false;
        }

        // A null or empty package name counts as having nothing to download, which keeps the
        // dialog from showing.
        if (TextUtils.isEmpty(setting.downloadPackageName)) {
            return false;
        }
        return true;
    }

    public final boolean shouldPopupOnUserAction() {
        if (setting == null) {
            return false;
        }

        return setting.popupOnUserAction;
    }

    public final boolean shouldPopupOnPost() {
        if (setting == null) {
            return false;
        }

        return setting.popupOnPost;
    }

    // Stores a loaded setting, then runs the banner action and start-up popup it asks for
    static void onSettingLoaded(UpgradeSettingManager manager, Action0 bannerAction, IShowUpgradeDialog dialog, UpgradeSetting setting) {
        // A null result leaves any earlier setting in place and triggers nothing.
        if (setting == null) {
            return;
        }

        // Stored before the callbacks run, so a showUpgradeDialog that goes through
        // UpgradeDialog.show passes its hasDownloadPackage check.
        manager.setting = setting;
        if (!TextUtils.isEmpty(setting.feedBannerUrl)) {
            bannerAction.call();
        }
        if (setting.isPopupOnStartUp) {
            dialog.showUpgradeDialog();
        }
    }
}
