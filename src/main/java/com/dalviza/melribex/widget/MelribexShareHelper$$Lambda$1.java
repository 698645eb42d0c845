/*
 * Adapts a helper to the share dialog's destination listener: each destination the dialog reports
 * is passed unchanged to the helper's shareTo, so every selection reaches the helper captured at
 * creation.
 */
package com.dalviza.melribex.widget;

import com.dalviza.melribex.dialog.ShareMelribexDialog;

final class MelribexShareHelper$$Lambda$1 implements ShareMelribexDialog.OnShareDestinationSelectedListener {
    private final MelribexShareHelper helper;

    private MelribexShareHelper$$Lambda$1(MelribexShareHelper helper) {
        this.helper = helper;
    }

    /**
     * Each call builds a new listener bound to the given helper; no instance is shared between
     * calls.
     */
    public static ShareMelribexDialog.OnShareDestinationSelectedListener create(MelribexShareHelper helper) {
        return new MelribexShareHelper$$Lambda$1(helper);
    }

    @Override
    public void onDestinationSelected(MelribexShareHelper.ShareDestination shareDestination) {
        this.helper.shareTo(shareDestination);
    }
}
