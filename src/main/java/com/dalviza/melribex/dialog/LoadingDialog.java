/*
 * Keeps one ProgressDialog fragment per FragmentManager under a fixed tag. The static show and
 * dismiss methods find that fragment by tag. Settings live in fields so they survive recreation:
 * onSaveInstanceState writes them, and onCreateDialog reads them back before building the dialog.
 * Each setter stores its value and also pushes it to the live dialog when one exists. Cancellation
 * is controlled by the cancelable flag, which onKey reads to swallow the back key and which
 * chooses whether cancelListener is attached.
 */
package com.dalviza.melribex.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

/**
 * A {@link android.support.v4.app.DialogFragment} wrapping a
 * {@link android.app.ProgressDialog} whose settings are saved when the
 * fragment is recreated.
 * <p/>
 * Show the LoadingDialog with the static {@link #show(FragmentActivity)} method.
 * <p/>
 * One instance per activity is kept under a fixed tag.
 */
public class LoadingDialog extends DialogFragment implements DialogInterface.OnKeyListener {
    /**
     * The tag is the only link between the static helpers and the instance, so show and dismiss
     * must use the same value.
     */
    private static final String FRAGMENT_TAG = LoadingDialog.class.getName() + "_loading";


    private String title;

    private String message;

    /**
     * A drawable resource id, 0 by default.
     */
    private int icon;

    /**
     * max and progress only show in the horizontal style, which is used when indeterminate is
     * false.
     */
    private int max;

    private int progress;

    private boolean indeterminate = true;

    /**
     * Passed as-is to setProgressNumberFormat, so it is null unless assigned.
     */
    private String progressNumberFormat = null;

    private boolean cancelable = true;

    /**
     * An empty public constructor lets the framework recreate the fragment after a configuration
     * change.
     */
    public LoadingDialog() {
    }

    /**
     * Shows the loading dialog, reusing the one already added unless it is being removed.
     */
    public static synchronized LoadingDialog show(FragmentActivity activity) {
        final FragmentManager fm = activity.getSupportFragmentManager();
        LoadingDialog f = (LoadingDialog) fm.findFragmentByTag(FRAGMENT_TAG);

        // A fragment that is being dismissed can still be found by tag, so it is treated as absent
        // and a fresh one is added.
        if (f == null || f.isRemoving()) {
            f = new LoadingDialog();
            f.show(fm, FRAGMENT_TAG);
        }

        // Returns either the existing fragment or the new one, so callers can chain the setters on
        // it.
        return f;
    }

    public static synchronized void dismiss(FragmentActivity activity) {
        final FragmentManager fm = activity.getSupportFragmentManager();
        LoadingDialog f = (LoadingDialog) fm.findFragmentByTag(FRAGMENT_TAG);

        // Dismiss only if it's not in the process of or already being destroyed
        if (f != null && !f.isRemoving())
            f.dismiss();
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // A non-null bundle means the fragment is being recreated, and the saved values replace
        // the field defaults.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            message = savedInstanceState.getString("message");
            icon = savedInstanceState.getInt("icon");
            max = savedInstanceState.getInt("max");
            progress = savedInstanceState.getInt("progress");
            // indeterminate was saved as 1 or 0. A missing key reads as 0, which gives false.
            indeterminate = savedInstanceState.getInt("indeterminate") == 1;
            progressNumberFormat = savedInstanceState.getString("progressNumberFormat");
            cancelable = savedInstanceState.getBoolean("cancelable");
        }

        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIcon(icon);
        dialog.setMax(max);
        dialog.setProgress(progress);
        dialog.setIndeterminate(indeterminate);
        dialog.setProgressNumberFormat(progressNumberFormat);
        dialog.setCancelable(cancelable);
        // One flag governs both back-key cancel and touches outside the dialog.
        dialog.setCanceledOnTouchOutside(cancelable);

        // The listener is attached only if cancelable is true at creation, using whatever
        // cancelListener holds at that moment.
        if (cancelable) {
            dialog.setOnCancelListener(cancelListener);
        }

        // The style follows indeterminate: a determinate dialog shows a horizontal bar with max
        // and progress, otherwise a spinner.
        if (!indeterminate) {
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        } else {
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }

        // Registers onKey, which needs cancelable to decide whether to consume the back key.
        dialog.setOnKeyListener(this);

        return dialog;
    }

    /**
     * The keys match the ones onCreateDialog reads when the fragment is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("title", title);
        outState.putString("message", message);
        outState.putInt("icon", icon);
        outState.putInt("max", max);
        outState.putInt("progress", progress);
        outState.putInt("indeterminate", indeterminate ? 1 : 0);
        outState.putBoolean("cancelable", cancelable);

        super.onSaveInstanceState(outState);
    }

    // Swallows the back key while the dialog can't be cancelled
    @Override
    public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
        // Returns true, which consumes the key, only for back while the dialog is not cancelable.
        // Other keys return false, so default handling still runs.
        boolean doNothing = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (!cancelable) {
                    doNothing = true;
                    break;
                }

                break;
        }

        return doNothing;
    }

    /**
     * Called from onCancel when the dialog is cancelled.
     */
    public DialogInterface.OnCancelListener cancelListener = null;

    /**
     * Calls super first, then forwards the cancel to cancelListener if it is set.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    /**
     * Each setter stores the value for recreation and also updates the live dialog if there is
     * one. Before the dialog exists, only the field changes. Returns this for chaining.
     */
    public final LoadingDialog setTitle(String title) {
        this.title = title;

        // getDialog is null before onCreateDialog has run, so early setter calls only change the
        // field.
        Dialog dialog = getDialog();
        if (dialog != null) {
            ProgressDialog.class.cast(dialog).setTitle(title);
        }

        return this;
    }

    public final LoadingDialog setIcon(int icon) {
        this.icon = icon;

        Dialog dialog = getDialog();
        if (dialog != null) {
            ProgressDialog.class.cast(dialog).setIcon(icon);
        }

        return this;
    }

    /**
     * Sets the message text and mirrors it to the live dialog.
     */
    public final LoadingDialog setMessage2(String message) {
        this.message = message;

        Dialog dialog = getDialog();
        if (dialog != null) {
            ProgressDialog.class.cast(dialog).setMessage(message);
        }

        return this;
    }

    public final LoadingDialog setMax(int max) {
        this.max = max;

        Dialog dialog = getDialog();
        if (dialog != null) {
            ProgressDialog.class.cast(dialog).setMax(max);
        }

        return this;
    }

    /**
     * The progress value is visible only in the horizontal style, which needs indeterminate set to
     * false.
     */
    public final LoadingDialog setProgress(int progress) {
        this.progress = progress;

        Dialog dialog = getDialog();
        if (dialog != null) {
            ProgressDialog.class.cast(dialog).setProgress(progress);
        }

        return this;
    }

    /**
     * Also switches the live style so the bar or spinner matches the new mode.
     */
    public final LoadingDialog setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;

        Dialog dialog = getDialog();
        if (dialog != null) {
            ProgressDialog.class.cast(dialog).setIndeterminate(indeterminate);

            if (!indeterminate) {
                ProgressDialog.class.cast(dialog).setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            } else {
                ProgressDialog.class.cast(dialog).setProgressStyle(ProgressDialog.STYLE_SPINNER);
            }
        }

        return this;
    }

    /**
     * No method sets cancelable back to true. Because onKey reads the field on each key press, the
     * back key is swallowed from this point on.
     */
    public final LoadingDialog makeUncancelable() {
        cancelable = false;

        Dialog dialog = getDialog();
        if (dialog != null) {
            ProgressDialog.class.cast(dialog).setCancelable(false);
            ProgressDialog.class.cast(dialog).setCanceledOnTouchOutside(false);
        }

        return this;
    }
}
