/*
 * Offers a dialog to resume existing drafts now or later. call receives the draft list. With more
 * than one draft, Now opens the drafts screen through CreationFlowHelper; with exactly one, it
 * logs start and edit events and resumes that draft directly. Later cancels the dialog.
 */
package com.dalviza.melribex.dialog;

import com.dalviza.melribex.MainActivity;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.creation.AddMomentsActivity;
import com.dalviza.melribex.creation.CreationFlowHelper;
import com.dalviza.melribex.creation.OrganizeMomentsActivity;
import com.dalviza.melribex.metrics.events.creation.EditDraftEvent;
import com.dalviza.melribex.metrics.events.creation.MelribexStartedEvent;

import java.util.List;

import rx.functions.Action1;

final class ShowExistingFlipagramsDialogAction implements Action1<List<CreationMelribex>> {
    private MainActivity activity;

    ShowExistingFlipagramsDialogAction(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(List<CreationMelribex> flips) {
        // A null or empty list shows nothing.
        if (flips == null || flips.size() == 0) {
            return;
        }

        String title = "";
        // The draft count fills the message's format argument.
        String message = activity.getResources().getString(R.string.fg_string_resume_now_or_later, flips.size());

        Dialogs.createConfirmDialog(activity, title, message, R.string.fg_string_now, R.string.fg_string_later, (dialog, which) -> {
            // With several drafts, the drafts list opens with a slide-in animation and the TabBar
            // entry point, without the resume prompt.
            if (flips.size() > 1) {
                CreationFlowHelper helper = new CreationFlowHelper(activity);
                helper.promptResume = false;
                CreationFlowHelper draftsHelper = helper
                    .withSlideInAnimation()
                    .setEntryPoint(MelribexStartedEvent.EntryPoint.TabBar);
                draftsHelper.showDrafts = true;
                draftsHelper.launch();
            }
            else {
                // With a single draft, the events report one draft and no failed uploads before
                // the flow launches.
                new MelribexStartedEvent(MelribexStartedEvent.EntryPoint.CreationResume)
                    .withDraftCount(flips.size())
                    .withFailedUploadCount(0)
                    .send();
                new EditDraftEvent()
                    .addDraft(0, "Draft")
                    .send();
                CreationMelribex melribex = flips.get(0);
                // createFrom 1 puts AddMomentsActivity on the back stack; any other value uses
                // OrganizeMomentsActivity.
                Class clazz = (melribex.getCreateFrom() == 1) ? AddMomentsActivity.class : OrganizeMomentsActivity.class;
                CreationFlowHelper helper = new CreationFlowHelper(activity);
                helper.melribexId = melribex.getId();
                helper.setBackStack(clazz)
                        .launch();
            }
        }, (dialog, which) -> {
            dialog.cancel();
        })
        .setCancelable(true);
    }
}
