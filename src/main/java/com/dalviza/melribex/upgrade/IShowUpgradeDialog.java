/*
 * Callback through which a loaded setting that asks for a start-up popup opens the upgrade dialog.
 */
package com.dalviza.melribex.upgrade;

public interface IShowUpgradeDialog {
    void showUpgradeDialog();
}
