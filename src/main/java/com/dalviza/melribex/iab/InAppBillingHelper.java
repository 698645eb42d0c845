/*
 * Base of the billing helpers: create() picks the Google Play implementation for the GP store and
 * a no-op one otherwise, and subclasses share the offer text fields, the userInitiated flag and an
 * optional listener.
 */
package com.dalviza.melribex.iab;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentManager;

import com.dalviza.melribex.Config;
import com.dalviza.melribex.util.Prefs;

public abstract class InAppBillingHelper {

    /**
     * Filled from store metadata by the Google helper and shown in its offer dialog.
     */
    protected String title;
    protected String message;
    protected String positiveLabel;
    protected boolean userInitiated = false;
    protected InAppBillingListener listener;

    public static interface InAppBillingListener {

        /**
         * Called when the watermark upgrade is purchased or restored.
         */
        void onPurchaseRestored();
    }

    public static InAppBillingHelper create(Activity activity, FragmentManager fm) {
        if (Config.currentStore.equals(Config.AppStore.GP)) {
            return new GoogleInAppBillingHelper(activity, fm);
        } else {
            return new NoOpBillingHelper();
        }
    }

    public static boolean isGooglePlayStore() {
        return Config.currentStore.equals(Config.AppStore.GP);
    }

    /**
     * Unlocked when either the purchased flag or the separate granted flag is set.
     */
    public static boolean isWatermarkUnlocked() {
        return Prefs.isWatermarkPurchased() || Prefs.isWatermarkGranted();
    }

    public abstract void enable();

    public abstract void startFlow(boolean userInitiated);

    public abstract boolean isCallInProgress();

    public abstract boolean handleActivityResult(int requestCode, int resultCode, Intent data);
}
