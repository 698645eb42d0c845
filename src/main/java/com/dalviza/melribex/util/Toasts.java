package com.dalviza.melribex.util;

import android.content.Context;
import android.content.res.Resources;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.widget.PromptBar;

/**
 * Thin wrapper around Android toasts, snackbars and prompt bars.
 */
public class Toasts {

    /**
     * Shared across instances so a new plain toast can cancel the one before it.
     */
    private static Toast lastToast;

    /**
     * An anchor view to pin a snackbar to
     */
    public View snackbarAnchor = null;

    /**
     * An anchor view to pin a promptbar to
     */
    public View promptBarAnchor = null;

    /**
     * The SnackBar background color to use
     */
    private int backgroundColorRes = R.color.fg_color_dark_grey;

    /**
     * The SnackBar text color to use
     */
    private int textColorRes = android.R.color.white;

    /** The text to present in the toast (mutually exclusive with messageResId) */
    private final String message;

    /** The text to present in the toast (mutually exclusive with message) */
    private final int messageResId;

    /**
     * Always throws; instances come only from forResource or forMessage.
     */
    private Toasts() {
        throw new IllegalArgumentException("can't have no argument Toasts");
    }

    private Toasts(final int messageResId) {
        this.message = null;
        this.messageResId = messageResId;
    }

    private Toasts(final String message) {
        if (message == null) {
            throw new IllegalArgumentException("message can't be null");
        }
        this.message = message;
        // 0 marks "no resource"; show only reads messageResId when message is null.
        this.messageResId = 0;
    }

    public static Toasts forResource(final int messageResourceId) {
        return new Toasts(messageResourceId);
    }

    public static Toasts forMessage(final String message) {
        return new Toasts(message);
    }

    public int duration = Toast.LENGTH_SHORT;

    /**
     * Uses the application context, so it works without an Activity. A snackbar anchor wins when
     * both anchors are set; with neither, a plain toast is shown.
     */
    public final void show() {
        Context ctx = MelribexApplication.getAppContext();
        String textToDisplay;
        if(message != null) {
            textToDisplay = message;
        } else {
            textToDisplay = ctx.getResources().getString(messageResId);
        }

        if (snackbarAnchor == null && promptBarAnchor == null) {
            // Cancel the previous toast so that only one toast is on screen at a time
            if (lastToast != null) {
                lastToast.cancel();
            }
            Toast toastToDisplay = Toast.makeText(ctx, textToDisplay, duration);
            lastToast = toastToDisplay;
            toastToDisplay.show();
        } else if (snackbarAnchor != null) {
            Resources res = ctx.getResources();
            // Any duration other than LENGTH_SHORT, including LENGTH_LONG or a custom millisecond
            // value, maps to Snackbar.LENGTH_LONG.
            Snackbar toastToDisplay = Snackbar.make(snackbarAnchor, textToDisplay, duration != Toast.LENGTH_SHORT ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT);
            View view = toastToDisplay.getView();
            TextView textView = (TextView) view.findViewById(R.id.snackbar_text);
            view.setBackgroundColor(res.getColor(backgroundColorRes)); // fg_color_dark_grey
            textView.setTextColor(res.getColor(textColorRes)); // android.R.color.white
            toastToDisplay.show();
        } else {
            // Same duration mapping as the snackbar branch.
            final PromptBar bar = PromptBar.make(promptBarAnchor, textToDisplay, duration != Toast.LENGTH_SHORT ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT);
            PromptBar.Manager mgr = PromptBar.Manager.getInstance();
            int duration = bar.duration;
            PromptBar.Manager.Callback callback = bar.managerCallback;
            // All reads and writes of the manager's records happen under its lock.
            synchronized (mgr.lock) {
                if (mgr.isCurrent(callback)) {
                    // Means that the callback is already showing. We'll just update the duration
                    mgr.currentRecord.duration = duration;

                    // In this case, we've reinforced the current set duration so we remove any
                    // timeouts to update any ones as necessary later on.
                    mgr.handler.removeCallbacksAndMessages(mgr.currentRecord);
                    mgr.scheduleTimeout(mgr.currentRecord);
                } else {
                    if (mgr.isNext(callback)) {
                        // Means that the callback is already queued up. We'll just update the duration
                        mgr.nextRecord.duration = duration;
                    } else {
                        // Means we've never seen this one before so we'll queue it as the next one
                        // And let the queue handle whether or not to display it now or later.
                        mgr.nextRecord = new PromptBar.Manager.Record(duration, callback);
                    }
                    // Show the next one if nothing is showing or the current one could be cancelled
                    if (mgr.currentRecord == null || mgr.cancelRecord(mgr.currentRecord, 2)) {
                        // Clears the slot before showNextRecord so the queued record becomes
                        // current.
                        mgr.currentRecord = null;
                        mgr.showNextRecord();
                    }
                }
            }
        }
    }

    public static void showNetworkError() {
        Toasts toasts = Toasts.forResource(R.string.fg_string_error_network);
        toasts.duration = Toast.LENGTH_LONG;
        toasts.show();
    }
}
