package com.dalviza.melribex.feed;

import com.annimon.stream.Optional;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.api.AbstractApi$$Lambda$10;
import com.dalviza.melribex.api.AbstractApi$$Lambda$6;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.MelribexApi;
import com.dalviza.melribex.api.melribex.MelribexApi$$Lambda$17;
import com.dalviza.melribex.api.melribex.MelribexApi$$Lambda$26;
import com.dalviza.melribex.api.melribex.MelribexApi$$Lambda$27;
import com.dalviza.melribex.api.melribex.MelribexApi$$Lambda$5;
import com.dalviza.melribex.api.melribex.MelribexApi$$Lambda$6;
import com.dalviza.melribex.api.melribex.MelribexApi$$Lambda$9;
import com.dalviza.melribex.api.melribex.MelribexStatus;
import com.dalviza.melribex.api.melribex.Flipagrams;
import com.dalviza.melribex.api.melribex.RichText;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.metrics.events.creation.ShareAttemptedEvent;
import com.dalviza.melribex.metrics.events.melribex.MelribexTTInteractiveActionEvent;
import com.dalviza.melribex.rx.RxErrors;
import com.dalviza.melribex.widget.MelribexShareHelper;
import com.jakewharton.rxrelay.PublishRelay;
import com.trello.rxlifecycle.RxLifecycle;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Runs the overflow-menu actions for a melribex detail view. Each action publishes its result
 * through one of the relays below instead of returning it.
 */
public class MelribexDetailViewOverflowMenuHelper {

    /**
     * PublishRelay has no terminal events, so a failed server call never ends these streams for
     * their subscribers.
     */
    PublishRelay<Melribex> captionUpdated = PublishRelay.create();
    PublishRelay<Melribex> visibilityChanged = PublishRelay.create();
    PublishRelay<Boolean> deleted = PublishRelay.create();
    /**
     * Carries a string resource id, not the message text.
     */
    PublishRelay<Integer> reportedMessage = PublishRelay.create();

    RxBaseActivity activity;
    MelribexApi api;
    OverflowHelperView view;

    /**
     * The activity and API are fixed here. Each action reads the melribex from the view when it
     * runs, so it acts on whatever melribex the view holds at that moment.
     */
    MelribexDetailViewOverflowMenuHelper(OverflowHelperView view){
        this.view = view;
        activity = view.getActivity();
        api = new MelribexApi(activity);
    }

    public final void editCaption() {
        // orElse supplies "" when no caption text is present, so the dialog opens empty instead of
        // failing.
        String caption =
            Optional.b(view.getMelribex().getCaption())
                    .a(RichText::getText)
                    .orElse("");
        Dialogs.createTextInputDialog(activity, caption,
                (String updatedCaption) -> {
                    // The id is read when the user submits, not when the dialog opened.
                    String id = view.getMelribex().getId();
                    // Results switch to the main thread before they reach captionUpdated. Errors
                    // pass through RxErrors.errorTransformer for this activity.
                    api.service.updateCaption(id, updatedCaption)
                            .b(Schedulers.d())
                            .a(AbstractApi$$Lambda$10.create())
                            .f(AbstractApi$$Lambda$6.create(Melribex.class, "melribex"))
                            .b(MelribexApi$$Lambda$9.create(api))
                            .a(AndroidSchedulers.mainThread())
                            .a(RxLifecycle.a(activity.lifecycleSubject))
                            .a(RxErrors.errorTransformer(activity))
                            .c(this.captionUpdated);
                })
                .a(true)
                .c();
    }

    public final void toggleVisibility() {
        // Both labels compare the status string with the PUBLIC enum name. Any other status gets
        // the show wording.
        int messageResId =
                view.getMelribex().getStatus().equals(MelribexStatus.PUBLIC.name()) ?
                        R.string.fg_string_hide_melribex_message :
                        R.string.fg_string_show_melribex_message;
        int buttonResId =
                view.getMelribex().getStatus().equals(MelribexStatus.PUBLIC.name()) ?
                        R.string.fg_string_hide :
                        R.string.fg_string_show;
        // Nothing is sent unless the user confirms. Cancel only dismisses the dialog.
        Dialogs.createConfirmDialogByResId(
                activity,
                messageResId,
                buttonResId,
                R.string.fg_string_cancel,
                (dialog, which) ->
                    Observable.just(view.getMelribex())
                            .e(melribex -> {
                                // Non-public flipagrams are made public, public ones are hidden
                                if (Flipagrams.isNonPublic(melribex)) {
                                    // Each branch sends a single status change. The resulting
                                    // melribex is emitted to visibilityChanged.
                                    return api.setMelribexStatus(melribex.getId(), MelribexStatus.PUBLIC).b(MelribexApi$$Lambda$6.create(api, MelribexApi.currentUserId()));
                                } else {
                                    return api.setMelribexStatus(melribex.getId(), MelribexStatus.HIDDEN).b(MelribexApi$$Lambda$5.create(api, MelribexApi.currentUserId()));
                                }
                            })
                            .a(AndroidSchedulers.mainThread())
                            .a(RxLifecycle.a(activity.lifecycleSubject))
                            .a(RxErrors.errorTransformer(activity))
                            .c(visibilityChanged),
                (dialog, which) ->
                        dialog.cancel()
        ).setCancelable(true);
    }

    public final void confirmDelete() {
        // The delete call starts only after confirmation. Once it succeeds, deleted receives true
        // and no melribex is passed along.
        Dialogs.createConfirmDialogByResId(
                activity,
                R.string.fg_string_delete_melribex_message,
                R.string.fg_string_delete,
                R.string.fg_string_cancel,
                (dialog, which) -> {
                        // The same id goes to both the request and the step that follows it, so
                        // both refer to one melribex.
                        String id = view.getMelribex().getId();
                        api.service.delete(id)
                                .b(Schedulers.d())
                                .a(AbstractApi$$Lambda$10.create())
                                .f(MelribexApi$$Lambda$26.create())
                                .b(MelribexApi$$Lambda$27.create(api, id))
                                .a(AndroidSchedulers.mainThread())
                                .a(RxLifecycle.a(activity.lifecycleSubject))
                                .a(RxErrors.errorTransformer(activity))
                                .c((_null) -> this.deleted.call(true));
                },
                (dialog, which) ->
                        dialog.cancel()
        ).setCancelable(true);
    }

    public final void confirmReport(Melribex melribex) {
        // The event is sent as soon as the item is chosen, before the dialog, so it is recorded
        // even if the user cancels.
        MelribexTTInteractiveActionEvent event = MelribexTTInteractiveActionEvent.create();
        event.targetId = melribex.getId();
        event.detail = melribex.getRecommendationRequestId();
        event.extra = melribex.getSource();
        event.actionName = "report";
        event.send();

        // When the call succeeds, the fixed "reported" string resource is emitted, not the server
        // response.
        Dialogs.createConfirmDialogByResId(
                activity,
                R.string.fg_string_report_melribex_confirmation,
                R.string.fg_string_report,
                R.string.fg_string_cancel,
                (dialog, which) ->
                        api.service.reportMelribex(view.getMelribex().getId())
                                .b(Schedulers.d())
                                .a(AbstractApi$$Lambda$10.create())
                                .f(MelribexApi$$Lambda$17.create())
                                .a(AndroidSchedulers.mainThread())
                                .a(RxLifecycle.a(activity.lifecycleSubject))
                                .a(RxErrors.errorTransformer(activity))
                                .f(_null -> R.string.fg_string_report_melribex_reported)
                                .c(message -> reportedMessage.call((Integer) message)),
                (dialog, which) ->
                        dialog.cancel()
        ).setCancelable(true);
    }
    /**
     * The attempt is logged with location Overflow before the dialog opens. This helper is passed
     * as the second argument.
     */
    final void shareMelribex(MelribexShareHelper shareHelper, Melribex melribex) {
        new ShareAttemptedEvent()
                .withMelribex(melribex)
                .withLocation(ShareAttemptedEvent.Location.Overflow)
                .send();
        shareHelper.setMelribex(melribex);
        shareHelper.showShareDialog(Optional.empty(), this);
    }

    /**
     * Hide and show require the creator, a logged-in session and the matching status. Edit and
     * delete only check the creator.
     */
    public static boolean canHide(Melribex melribex) {
        return Flipagrams.isCreatedByCurrentUser(melribex) && AuthApi.isLoggedIn() && Flipagrams.isPublic(melribex);
    }

    /**
     * Same conditions as canHide, but for non-public flipagrams.
     */
    public static boolean canShow(Melribex melribex) {
        return Flipagrams.isCreatedByCurrentUser(melribex) && AuthApi.isLoggedIn() && Flipagrams.isNonPublic(melribex);
    }

    public static boolean canEdit(Melribex melribex) {
        return Flipagrams.isCreatedByCurrentUser(melribex);
    }

    public static boolean canDelete(Melribex melribex) {
        return Flipagrams.isCreatedByCurrentUser(melribex);
    }

    /**
     * Always the negation of canEdit.
     */
    public static boolean isNotEditable(Melribex melribex) {
        return !Flipagrams.isCreatedByCurrentUser(melribex);
    }

}
