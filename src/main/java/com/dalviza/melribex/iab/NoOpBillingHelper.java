/*
 * Used on stores other than Google Play: each method only logs its call, and both queries return
 * false, so callers see no call in progress and no handled result.
 */
package com.dalviza.melribex.iab;

import android.content.Intent;

import com.dalviza.melribex.Log;

public class NoOpBillingHelper extends InAppBillingHelper {
    public NoOpBillingHelper() {
    }

    @Override
    public final void enable() {
        Log.info("Fg/NoOpBillingHelper", "enable()");
    }

    @Override
    public final void startFlow(boolean userInitiated) {
        Log.info("Fg/NoOpBillingHelper", "NoOpBillingHelper.startFlow(" + userInitiated + ")");
    }

    @Override
    public final boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.info("Fg/NoOpBillingHelper", "NoOpBillingHelper.handleActivityResult()");
        return false;
    }

    @Override
    public final boolean isCallInProgress() {
        Log.info("Fg/NoOpBillingHelper", "NoOpBillingHelper.isCallInProgress()");
        return false;
    }
}
