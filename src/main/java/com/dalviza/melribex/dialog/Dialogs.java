/*
 * Static helpers that build support AlertDialogs. Most helpers first check isActivityUsable,
 * return null if the context cannot host a dialog, and otherwise call show() and return the
 * visible dialog. The OK-only variants all go through the private createOkDialog, which adds a
 * single OK button. createTextInputDialog returns an unshown builder instead, so the caller must
 * show it. dismissSafely gives callers a dismiss that does nothing on null or hidden dialogs.
 */
package com.dalviza.melribex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.dalviza.melribex.R;
import com.dalviza.melribex.util.KeyboardUtil;
import com.dalviza.melribex.util.LayoutParamsBuilder;
import com.dalviza.melribex.util.Styles;

import rx.functions.Action1;

public class Dialogs {

    /**
     * Returns a builder with a padded EditText and one OK button. The callback gets the field's
     * text only when OK is tapped, and nothing is delivered if the dialog is closed any other way.
     */
    public static AlertDialog.Builder createTextInputDialog(Context context,
                                                            String initialText,
                                                            final Action1<String> callback) {


        final EditText editText = new EditText(context);

        final FrameLayout frameLayout = new FrameLayout(context);
        // The same 8 dp is converted for each side, and the float result is truncated to whole
        // pixels by the int cast.
        frameLayout.setPadding((int) Styles.dipToPixels(context, 8f),
                               (int) Styles.dipToPixels(context, 8f),
                               (int) Styles.dipToPixels(context, 8f),
                               (int) Styles.dipToPixels(context, 8f));
        frameLayout.setLayoutParams(LayoutParamsBuilder.newFrameParams().width(ViewGroup.LayoutParams.MATCH_PARENT).height(ViewGroup.LayoutParams.WRAP_CONTENT).params);
        frameLayout.addView(editText);

        final AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.fg_string_enter_caption);

        // A null initialText leaves the field empty rather than showing the text "null".
        if (initialText != null) {
            editText.setText(initialText);
        }

        KeyboardUtil.showKeyboard(editText);

        // The lambda reads editText when it runs, so it delivers what the user typed, not
        // initialText.
        return dialog.setView(frameLayout)
                     .setPositiveButton(R.string.fg_string_ok, (dialogInterface, id) -> callback.call(editText.getText().toString()));

    }

    /**
     * Dialogs need an Activity window, so an application or service context gives false, as does
     * an activity that is finishing or has no window.
     */
    public static boolean isActivityUsable(Context context) {
        // Class.isInstance returns false for null, so a null context also ends here.
        if (!Activity.class.isInstance(context))
            return false;

        final Activity activity = Activity.class.cast(context);
        return activity != null && !activity.isFinishing() && activity.getWindow() != null;
    }

    public static AlertDialog createConfirmDialog(Context context,
                                                  @StringRes int messageResId,
                                                  @StringRes int positiveResId,
                                                  @StringRes int negativeResId,
                                                  DialogInterface.OnClickListener positiveListener,
                                                  DialogInterface.OnClickListener negativeListener) {

        // The message string is resolved before the usability check in the overload it calls.
        final String message = context.getString(messageResId);
        // A null title leaves the dialog without a title.
        return createConfirmDialog(context, null, message, positiveResId, negativeResId, positiveListener, negativeListener);
    }

    /**
     * Returns null when the context cannot host a dialog, otherwise the dialog already shown.
     */
    public static AlertDialog createConfirmDialog(Context context, String title, String message, @StringRes int positiveResId, @StringRes int negativeResId, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        if (!isActivityUsable(context))
            return null;

        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveResId, positiveListener)
                .setNegativeButton(negativeResId, negativeListener)
                .show();
    }

    /**
     * Shared body for every OK-only variant: an optional title, the message, and one OK button
     * whose listener may be null.
     */
    private static AlertDialog createOkDialog(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        if (!isActivityUsable(context))
            return null;


        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.fg_string_ok, listener)
                .show();
    }

    /**
     * The check comes before getString, so no resource lookup happens for an unusable context.
     */
    public static AlertDialog createOkDialogByResId(Context context, String title, @StringRes int messageId, DialogInterface.OnClickListener listener) {
        if (!isActivityUsable(context))
            return null;

        return createOkDialog(context, title, context.getString(messageId), listener);
    }

    /**
     * Passing a null listener means tapping OK only closes the dialog.
     */
    public static AlertDialog createMessageDialog(Context context, String message) {
        return createOkDialog(context, null, message, null);
    }

    public static AlertDialog createMessageDialogByResId(Context context, @StringRes int messageResId) {
        return createOkDialogByResId(context, null, messageResId, null);
    }

    public static AlertDialog createOkDialogWithListenerByResId(Context context, @StringRes int messageResId, DialogInterface.OnClickListener listener) {
        return createOkDialogByResId(context, null, messageResId, listener);
    }

    public static AlertDialog createOkDialogWithListener(Context context, String message, DialogInterface.OnClickListener listener) {
        return createOkDialog(context, null, message, listener);
    }

    public static AlertDialog createAlertDialogByResIds(Context context, @StringRes int titleResId, @StringRes int messageResId) {
        if (!isActivityUsable(context))
            return null;

        return createOkDialog(context, context.getString(titleResId), context.getString(messageResId), null);
    }

    /**
     * The message is the generic error text, a blank line, then the throwable's localized message.
     * String concatenation turns a null message into the text "null".
     */
    public static AlertDialog createErrorDialog(Context context, Throwable throwable) {
        if (!isActivityUsable(context))
            return null;

        return createOkDialog(context, null, context.getString(R.string.fg_string_an_unexpected_error) + "\n\n" + throwable.getLocalizedMessage(), null);
    }

    /**
     * Here the generic error text becomes the title and the throwable's message is the body.
     */
    public static AlertDialog createErrorDialogWithTitle(Context context, Throwable throwable) {
        String msg = throwable.getLocalizedMessage();

        if (!isActivityUsable(context))
            return null;

        return createOkDialog(context, context.getString(R.string.fg_string_an_unexpected_error), msg, null);
    }

    /**
     * Does nothing for a null or hidden dialog, and any exception thrown by dismiss is discarded.
     */
    public static void dismissSafely(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {}
        }
    }

}
