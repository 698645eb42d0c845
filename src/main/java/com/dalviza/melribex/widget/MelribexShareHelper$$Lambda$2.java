/*
 * Listener that routes the destination chosen in the share dialog straight to the captured
 * helper's shareTo, with no filtering or change of the destination object.
 */
package com.dalviza.melribex.widget;

import com.dalviza.melribex.dialog.ShareMelribexDialog;

final class MelribexShareHelper$$Lambda$2 implements ShareMelribexDialog.OnShareDestinationSelectedListener {
    private final MelribexShareHelper helper;

    private MelribexShareHelper$$Lambda$2(MelribexShareHelper helper) {
        this.helper = helper;
    }

    /**
     * Every call returns a new listener bound to the given helper, so different helpers never
     * share a listener.
     */
    public static ShareMelribexDialog.OnShareDestinationSelectedListener create(MelribexShareHelper helper) {
        return new MelribexShareHelper$$Lambda$2(helper);
    }

    @Override
    public void onDestinationSelected(MelribexShareHelper.ShareDestination shareDestination) {
        this.helper.shareTo(shareDestination);
    }
}
