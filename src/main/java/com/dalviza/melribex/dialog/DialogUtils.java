package com.dalviza.melribex.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;

import com.dalviza.melribex.R;

/**
 * Older dialog helpers of the legacy screens. Each one shows its dialog only on a context that
 * can still host one (see {@link Dialogs#isActivityUsable}) and returns null otherwise.
 */
public final class DialogUtils {

    private DialogUtils() {
    }

    /**
     * True when the activity is not finishing and still has a window.
     */
    public static boolean canShow(Activity activity) {
        return Dialogs.isActivityUsable(activity);
    }

    /**
     * Same as {@link #canShow(Activity)}.
     */
    public static boolean canShowDialog(Activity activity) {
        return canShow(activity);
    }

    /**
     * Shows a dialog with an optional title, the message and one OK button.
     */
    public static AlertDialog show(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        if (!Dialogs.isActivityUsable(context))
            return null;

        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.fg_string_ok, listener)
                .show();
    }

    /**
     * Shows the message resource with one OK button.
     */
    public static AlertDialog show(Context context, @StringRes int messageResId, DialogInterface.OnClickListener listener) {
        return Dialogs.createOkDialogWithListenerByResId(context, messageResId, listener);
    }

    public static AlertDialog showMessageDialog(Context context, @StringRes int messageResId, DialogInterface.OnClickListener listener) {
        return show(context, messageResId, listener);
    }

}
