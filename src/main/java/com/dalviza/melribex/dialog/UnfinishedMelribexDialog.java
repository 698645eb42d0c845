/*
 * Builds and shows an alert with Resume, New and Cancel buttons, and logs an impression before
 * showing it. Resume and New each record tracking events and then call the matching listener. New
 * also deletes submitted melribex data through MelribexDao before notifying. The listener fields
 * are read only when a button is clicked, so they can be assigned before or after show().
 */
package com.dalviza.melribex.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.v7.app.AlertDialog;

import com.dalviza.melribex.R;
import com.dalviza.melribex.db.MelribexDao;
import com.dalviza.melribex.tracking.CustomDimension;
import com.dalviza.melribex.tracking.events.MelribexStartedTrackingEvent;
import com.dalviza.melribex.util.Tracking;

/**
 * Prompt to resume an unfinished melribex, discard it and start new, or cancel. The listeners are
 * optional public fields, and a null listener is skipped.
 */
public class UnfinishedMelribexDialog {

    private final Context context;

    private final MelribexStartedTrackingEvent trackingEvent;

    public OnResumeListener resumeListener;

    public OnNewListener newListener;

    /**
     * Passes nulls to the public constructor; an instance made this way has no context for show()
     * to use.
     */
    private UnfinishedMelribexDialog() {
        this(null, null);
    }

    public UnfinishedMelribexDialog(Context context, MelribexStartedTrackingEvent trackingEvent) {
        this.context = context;
        this.trackingEvent = trackingEvent;
    }

    public final UnfinishedMelribexDialog show() {
        final Resources resources = context.getResources();
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(R.string.fg_string_unfinished_melribex_resume_new_or_later)
                .create();
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, resources.getString(R.string.fg_string_resume), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The resume path tags the started-tracking event with the "Creation Resume" entry
                // point before firing it.
                Tracking.trackGaEvent("ResumeMelribex", "Creation Resume Prompt Action", "Resume", new CustomDimension[0]);
                trackingEvent.creationEntryPoint("Creation Resume").track();
                if (resumeListener != null) resumeListener.onResume();
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, resources.getString(R.string.fg_string_new), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The stored data is deleted before newListener runs, so the listener sees the
                // discarded state.
                new MelribexDao().deleteSubmitted();
                Tracking.trackGaEvent("ResumeMelribex", "Discard and Start New");
                trackingEvent.withProperty("Discarded In Progress", true).track();
                if (newListener != null) newListener.onNew();
            }
        });
        // The empty listener still gives the dialog a Cancel button. Pressing it only closes the
        // dialog, with no tracking and no listener call.
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, resources.getString(R.string.fg_string_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // The impression is logged once per show() call, before the dialog appears.
        Tracking.trackGaEvent("ResumeMelribex", "Creation Resume Prompt Impression");
        dialog.show();
        // Returning this lets callers chain show() in an expression.
        return this;
    }

    public interface OnResumeListener {
        public void onResume();
    }

    public interface OnNewListener {
        public void onNew();
    }
}
