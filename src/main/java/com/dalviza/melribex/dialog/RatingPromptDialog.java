/*
 * Keeps stored counters to decide whether to ask for a rating, and shows that prompt at most once.
 * Each counter method adds one to a counter in Prefs and recomputes the rating_should_show flag.
 * The startup code reads that flag through shouldShowRatingPrompt and, when Rating is chosen,
 * calls showRatingPromptIfNeeded, which stamps rating_dialog_last_shown before showing. Once that
 * stamp is non-zero, eligibility is no longer recomputed and the prompt does not appear again.
 */
package com.dalviza.melribex.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.util.ByteDanceABTest;
import com.dalviza.melribex.util.Prefs;

import rx.Observable;

public class RatingPromptDialog extends DialogFragment {

    /**
     * Adds one to the stored creation count, then rechecks eligibility.
     */
    public static void resetCreationCount() {
        Prefs.incrementCounter("melribex_creation_count");
        updateRatingPromptEligibility();
    }

    /**
     * Adds one to the stored main-activity start count, then rechecks eligibility.
     */
    public static void resetMainActivityStartCount() {
        Prefs.incrementCounter("main_activity_started_count");
        updateRatingPromptEligibility();
    }

    public static void showRatingPromptIfNeeded(final FragmentActivity context) {
        if (Prefs.getLong("rating_dialog_last_shown") == 0) { // Only show rating once!
            if (Prefs.getBoolean("rating_should_show", false)) {
                // The show time is stored before the dialog appears, so the prompt is not offered
                // again even if this dialog is dismissed without a choice.
                Prefs.putLong("rating_dialog_last_shown", System.currentTimeMillis());
                new RatingPromptDialog().show(context.getSupportFragmentManager(), "ratingPromptDialog");
            }
        }
    }

    public static Observable<Boolean> shouldShowRatingPrompt() {
        // Observable.just reads the flag when this method is called, not at subscription, so the
        // stream carries that one value.
        return Observable.just(Prefs.getBoolean("rating_should_show", false));
    }

    private static void updateRatingPromptEligibility() {
        // Skipped when the HIDE_RATING_DIALOG test variable is enabled or the prompt has already
        // been shown.
        if (!ByteDanceABTest.getInstance().isEnabled(ByteDanceABTest.ABTestVar.HIDE_RATING_DIALOG) && Prefs.getLong("rating_dialog_last_shown") == 0) {
            int melribexCount = Prefs.getInt("melribex_creation_count", 0);
            int appCount = Prefs.getInt("main_activity_started_count", 0);

            // Either threshold is enough: 1 creation and 4 starts sets the flag, but 1 creation
            // and 3 starts does not. Nothing here clears the flag once it is set.
            if (melribexCount >= 2 || appCount >= 4) {
                Prefs.putBoolean("rating_should_show", true);
            }
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Cancel only dismisses, and Feedback dismisses and opens a chooser for an email prefilled
        // with the support address, a subject and a greeting.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.fg_string_rating_prompt_title)
                .setMessage(R.string.fg_string_rating_prompt_description)
                .setNegativeButton(R.string.fg_string_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dismiss();
                    }
                })
                .setNeutralButton(R.string.fg_string_feedback, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dismiss();
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setType("text/email");
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.support_email)});
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.fg_string_feedback));
                        emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.fg_string_dear_melribex));
                        Activities.startActivity(getActivity(), Intent.createChooser(emailIntent, getString(R.string.fg_string_send_feedback)));
                    }
                })
                .setPositiveButton(R.string.fg_string_love_it, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The listing is looked up by this app's own package name.
                        Uri uri = Uri.parse("market://details?id=" + getActivity().getApplicationContext().getPackageName());
                        Activities.startActivity(getActivity(), new Intent(Intent.ACTION_VIEW, uri));
                    }
                })
                .create();
    }

}
