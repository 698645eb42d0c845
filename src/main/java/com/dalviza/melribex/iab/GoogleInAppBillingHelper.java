/*
 * Runs the watermark upgrade through Google Play billing, acting as the callbacks of an
 * IabFragment. enable() finds or attaches the fragment, and startFlow() queues an inventory query
 * for the watermark SKU. onInventoryResult() either records an owned purchase or shows an offer
 * built from the store's title, description and price, whose button queues a purchase.
 * onPurchaseResult() saves the flag and notifies the listener. enable() must run before the other
 * methods, the activity must be a BaseActivity because of the casts, and activity results must be
 * forwarded to handleActivityResult().
 */
package com.dalviza.melribex.iab;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.dalviza.melribex.BaseActivity;
import com.dalviza.melribex.Config;
import com.dalviza.melribex.R;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.fragment.IabFragment;
import com.dalviza.melribex.util.Prefs;

public class GoogleInAppBillingHelper extends InAppBillingHelper implements IabFragment.Callbacks {

    /**
     * Set only by enable(); every later method reaches the fragment through this field.
     */
    private IabFragment iabFragment;
    private Activity activity;
    private FragmentManager fm;

    public GoogleInAppBillingHelper(Activity activity, FragmentManager fm) {
        this.activity = activity;
        this.fm = fm;
    }

    @Override
    public final void enable() {
        // Checked here rather than in the constructor, so a helper built without an activity fails
        // on first use.
        if (activity == null) {
            throw new IllegalStateException("Iab must have a hosting activity!");
        }
        // An existing fragment found under the tag is reused as is; only a newly created one gets
        // this helper as its callbacks.
        iabFragment = (IabFragment) fm.findFragmentByTag("iabFragment");
        if (iabFragment == null) {
            iabFragment = new IabFragment();
            iabFragment.callbacks = this;
            fm.beginTransaction().add(iabFragment, "iabFragment").commit();
        }
    }

    /**
     * Starts the in-app billing flow.
     *
     * @param userInitiated Whether the user asked to restore the purchase
     */
    @Override
    public final void startFlow(boolean userInitiated) {
        // Stored before the checks so onInventoryResult() can choose between the not-found dialog
        // and the purchase offer.
        this.userInitiated = userInitiated;
        // Builds for other stores get a message and stop; no query is made.
        if (!Config.currentStore.equals(Config.AppStore.GP)) {
            Dialogs.createMessageDialogByResId(activity, R.string.fg_string_iab_unavailable_for_non_gp);
            return;
        }
        if (!IabFragment.isGooglePlayBuild()) {
            Dialogs.createMessageDialogByResId(activity, R.string.fg_string_iab_unavailable);
            return;
        }

        // Returns silently when Dialogs reports the activity unusable.
        if (!Dialogs.isActivityUsable(activity)) {
            return;
        }

        ((BaseActivity) activity).getLoadingDialog().setMessage2(activity.getString(R.string.fg_string_please_wait));
        // Sets up the helper if needed, then queries only the watermark SKU; the answer arrives in
        // onInventoryResult().
        iabFragment.runWhenReady(new IabFragment.QueryInventoryOperation(iabFragment, new String[]{Products.WATERMARK_SKU}));
    }

    @Override
    public final void showProgress() {
        if (Dialogs.isActivityUsable(activity)) {
            ((BaseActivity) activity).getLoadingDialog().setMessage2(activity.getString(R.string.fg_string_please_wait));
        }
    }

    @Override
    public final void hideProgress() {
        ((BaseActivity) activity).hideLoadingDialog();
    }

    @Override
    public final void showError(String message) {
        ((BaseActivity) activity).hideLoadingDialog();
        Dialogs.createMessageDialog(activity, activity.getString(R.string.fg_string_iab_failed, message));
    }

    @Override
    public final void onInventoryResult(IabResult result, Inventory inventory) {
        boolean isSuccess = result.isSuccess();
        // Grab the metadata for the current watermark SKU, if available in the store
        if (isSuccess && inventory.hasDetails(Products.WATERMARK_SKU)) {
            // Store metadata overwrites the inherited title, message and price label; on failure
            // or missing details those fields keep their earlier values.
            SkuDetails watermarkSkuDetails = inventory.getSkuDetails(Products.WATERMARK_SKU);
            title = watermarkSkuDetails.getTitle();
            message = watermarkSkuDetails.getDescription();
            positiveLabel = watermarkSkuDetails.getPrice();
        }

        // Branches in order: failure, owned purchase, user-initiated restore, offer. For example a
        // successful query with no purchase and userInitiated false skips the first three and
        // shows the offer.
        if (!isSuccess) {
            ((BaseActivity) activity).hideLoadingDialog();
            Dialogs.createMessageDialogByResId(activity, R.string.fg_string_iab_error);
        } else if (inventory.hasPurchase(Products.WATERMARK_SKU)) { // does the user have the premium upgrade?

            ((BaseActivity) activity).hideLoadingDialog();
            // Saving the flag makes isWatermarkUnlocked() return true from then on.
            Prefs.setWatermarkPurchased(true);
            Dialogs.createMessageDialogByResId(activity, R.string.fg_string_iab_restored);
            if (listener != null) {
                listener.onPurchaseRestored();
            }
        } else if (userInitiated) {

            // user initiated a restore; don't prompt for purchase
            ((BaseActivity) activity).hideLoadingDialog();
            if (Dialogs.isActivityUsable(activity)) {
                new AlertDialog.Builder(activity).setTitle(R.string.fg_string_iab_not_found_title).setMessage(R.string.fg_string_iab_not_found_description).setNeutralButton(R.string.fg_string_ok, null).show();
            }

        } else if (!inventory.hasPurchase(Products.WATERMARK_SKU)) { // does the user have the premium upgrade?
            ((BaseActivity) activity).hideLoadingDialog();

            if (Dialogs.isActivityUsable(activity)) {
                // The positive button carries the store price and starts the purchase; the neutral
                // button only dismisses.
                new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setNeutralButton(R.string.fg_string_no, null).setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {

                        if (Dialogs.isActivityUsable(activity)) {
                            ((BaseActivity) activity).getLoadingDialog().setMessage2(activity.getString(R.string.fg_string_please_wait));
                            // The purchase outcome comes back through the fragment in
                            // onPurchaseResult().
                            iabFragment.runWhenReady(new IabFragment.PurchaseOperation(iabFragment, Products.WATERMARK_SKU));
                        }

                    }
                }).show();
            }

        }
    }

    @Override
    public final void onPurchaseResult(IabResult result, Purchase purchase) {
        // Counts only a successful, non-null purchase of the watermark SKU; success for another
        // SKU matches neither branch and does nothing.
        if (result.isSuccess() && purchase != null && purchase.getSku().equals(Products.WATERMARK_SKU)) {
            Prefs.setWatermarkPurchased(true);
            if (Dialogs.isActivityUsable(activity)) {
                new AlertDialog.Builder(activity).setTitle(title).setMessage(R.string.fg_string_iab_watermark_purchase_success).setPositiveButton(R.string.fg_string_ok, null).show();
            }
            if (listener != null) {
                listener.onPurchaseRestored();
            }
        } else if (!result.isSuccess()) {

            switch (result.getResponse()) {
            case -1005: // user cancelled
                // do nothing
                break;
            case 7: // item already owned
                // Saves the same flag as a successful purchase and shows the success message.
                Prefs.setWatermarkPurchased(true);
                Dialogs.createMessageDialogByResId(activity, R.string.fg_string_iab_watermark_purchase_success);
                break;
            default:
                if (Dialogs.isActivityUsable(activity)) {
                    new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.fg_string_error).setMessage(activity.getString(R.string.fg_string_iab_failed, result.getMessage())).setPositiveButton(R.string.fg_string_ok, null).show();
                }
                break;
            }
        }
    }

    @Override
    public final boolean isCallInProgress() {
        // True while setup, a query or a purchase flow is pending, since the fragment sets the
        // flag before each and clears it in each callback.
        return iabFragment.operationInFlight.get();
    }

    @Override
    public final boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Delegates to the shared IabHelper; the return value tells the caller whether it handled
        // the result.
        return iabFragment.iabHelper.handleActivityResult(requestCode, resultCode, data);
    }
}
