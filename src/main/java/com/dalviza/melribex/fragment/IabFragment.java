package com.dalviza.melribex.fragment;

import android.os.Bundle;
import android.os.Handler;

import com.dalviza.melribex.Config;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.iab.IabHelper;
import com.dalviza.melribex.iab.IabResult;
import com.dalviza.melribex.iab.Inventory;
import com.dalviza.melribex.iab.Purchase;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * UI-less fragment that holds the shared {@link IabHelper}, makes sure it is set up before an
 * {@link IabOperation} runs, and reports progress, errors and results to its {@link Callbacks}.
 */
public class IabFragment extends BaseFragment {

    private Handler mHandler;
    public IabHelper iabHelper = MelribexApplication.getInstance().iabHelper;
    public AtomicBoolean operationInFlight = new AtomicBoolean(false);
    public Callbacks callbacks = noOpCallbacks;
    private static Callbacks noOpCallbacks = new Callbacks() {
        @Override public void showProgress() { }
        @Override public void hideProgress() { }
        @Override public void showError(String message) { }
        @Override public void onInventoryResult(IabResult result, Inventory inventory) { }
        @Override public void onPurchaseResult(IabResult result, Purchase purchase) { }
    };

    public IabFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMenuVisibility( false );
        setHasOptionsMenu(false);
        mHandler = new Handler();
    }

    /**
     * Task to run with primed {@link IabHelper} on the main thread
     */
    public abstract static class IabOperation implements Runnable {

        public IabOperation() {
        }
    }

    /**
     * Receives progress, error and result notifications of the IAB operations.
     */
    public interface Callbacks {
        void showProgress();
        void hideProgress();
        void showError(String message);
        void onInventoryResult(IabResult result, Inventory inventory);
        void onPurchaseResult(IabResult result, Purchase purchase);
    }

    /**
     * Returns whether in-app billing is available for this build's app store (Google Play or dev).
     */
    public static boolean isGooglePlayBuild() {
        return Config.currentStore.equals(Config.AppStore.GP) || Config.currentStore.equals(Config.AppStore.DEV);
    }

    /**
     * Prime iabHelper and runs the passed in task on the main thread.
     * If the iabHelper is already primed, the passed in Runnable is
     * simply run directly.
     *
     * @param iabOperation
     *           The task to perform next
     */
    public final void runWhenReady(final IabOperation iabOperation) {
        // Make sure we are already prepared
        if (iabHelper.isSetupDone()) {
            iabOperation.run();

        } else {
            getString(R.string.fg_string_iab_preparing);
            callbacks.showProgress();

            // But we might be in the middle of an operation and just not know it yet
            if (operationInFlight.compareAndSet(false, true) == true) {

                // Now it's in flight, I promise
                iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    @Override
                    public void onIabSetupFinished(IabResult result) {
                        operationInFlight.set(false);
                        callbacks.hideProgress();

                        boolean isSuccess = result.isSuccess();

                        if (! isSuccess) {
                            final String errorMessage = getString(R.string.fg_string_iab_unavailable, result.getMessage());
                            callbacks.showError(errorMessage);
                        } else {
                            mHandler.post(iabOperation);
                        }

                    }
                });
            }

        }
    }

    /**
     * Queries the inventory, including the SKU details, for the given SKUs.
     */
    public static class QueryInventoryOperation extends IabOperation {
        final IabFragment fragment;
        final boolean querySkuDetails;
        final String[] skus;

        public QueryInventoryOperation(IabFragment fragment, String[] skus) {
            this.fragment = fragment;
            this.querySkuDetails = true;
            this.skus = skus;
        }

        @Override
        public void run() {
            if (fragment.isAdded()) {
                Callbacks callbacks = fragment.callbacks;
                fragment.getString(R.string.fg_string_iab_querying_iaps);
                callbacks.showProgress();
                if (fragment.operationInFlight.compareAndSet(false, true)) {
                    fragment.iabHelper.queryInventoryAsync(querySkuDetails, Arrays.asList(skus), new IabHelper.QueryInventoryFinishedListener() {
                        @Override
                        public final void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                            fragment.operationInFlight.set(false);
                            fragment.callbacks.hideProgress();
                            fragment.callbacks.onInventoryResult(result, inventory);
                        }
                    });
                }
            }
        }
    }

    /**
     * Launches the purchase flow for the given SKU.
     */
    public static class PurchaseOperation extends IabOperation {
        final IabFragment fragment;
        final String sku;
        final int requestCode;

        public PurchaseOperation(IabFragment fragment, String sku) {
            this.fragment = fragment;
            this.sku = sku;
            this.requestCode = 420;
        }

        @Override
        public void run() {
            if (fragment.isAdded()) {
                Callbacks callbacks = fragment.callbacks;
                fragment.getString(R.string.fg_string_iab_launching_purchase_flow);
                callbacks.showProgress();
                if (fragment.operationInFlight.compareAndSet(false, true)) {
                    fragment.iabHelper.launchPurchaseFlow(fragment.getActivity(), sku, requestCode, new IabHelper.OnIabPurchaseFinishedListener() {
                        @Override
                        public final void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                            fragment.operationInFlight.set(false);
                            fragment.callbacks.hideProgress();
                            fragment.callbacks.onPurchaseResult(result, purchase);
                        }
                    });
                }
            }
        }
    }
}
