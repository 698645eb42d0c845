/*
 * Builds and runs the overflow menu for the melribex held by an OverflowHelperView. show() reads
 * that melribex and uses the static checks on creator, login and public status to pick which
 * bottom-sheet items appear. It sends edit, hide or show, delete and report either to a registered
 * listener or to the helper's own confirm-then-request methods. Those methods observe on the main
 * thread, bind to the activity lifecycle, pass errors through RxErrors.errorTransformer, and push
 * results into the relays. Share, save and copy link use the melribex captured when the menu
 * opened, while the built-in requests read the view's melribex again when they run.
 */
package com.dalviza.melribex.feed;

import com.annimon.stream.Optional;
import com.dalviza.melribex.MelribexApplication;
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
import com.dalviza.melribex.util.PermissionHelper;
import com.dalviza.melribex.util.Toasts;
import com.dalviza.melribex.view.BottomSheetDialogs;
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
     * A PublishRelay delivers only to subscribers present when it emits, so callers must subscribe
     * before triggering an action or they miss its result. This relay receives the melribex that
     * comes back from editCaption's request.
     */
    PublishRelay<Melribex> captionUpdated = PublishRelay.create();
    /**
     * Receives the melribex emitted by setMelribexStatus after the user confirms in
     * toggleVisibility.
     */
    PublishRelay<Melribex> visibilityChanged = PublishRelay.create();
    /**
     * Only true is ever emitted, once for each successful delete, and the response value itself is
     * dropped.
     */
    PublishRelay<Boolean> deleted = PublishRelay.create();
    /**
     * Carries a string resource id rather than text. The only value emitted here is
     * fg_string_report_melribex_reported.
     */
    PublishRelay<Integer> reportedMessage = PublishRelay.create();

    /**
     * Taken from the view in the constructor. It supplies the dialogs, the lifecycle subject and
     * the permission helper for every action.
     */
    RxBaseActivity activity;
    /**
     * Built once for each helper on the activity. Its service and setMelribexStatus issue every
     * request made by this class.
     */
    MelribexApi api;
    /**
     * Source of the melribex for show() and the built-in actions, and of the recycler view used as
     * the snackbar anchor.
     */
    OverflowHelperView view;

    /**
     * The activity and API are fixed here. Each action reads the melribex from the view when it
     * runs, so it acts on whatever melribex the view holds at that moment.
     */
    MelribexDetailViewOverflowMenuHelper(OverflowHelperView view){
        this.view = view;
        // Read only once, so if the view's activity changes later, this helper and its API keep
        // the old one.
        activity = view.getActivity();
        api = new MelribexApi(activity);
    }

    /**
     * Opens a text input prefilled with the current caption text. On confirm, it sends the new
     * text as the caption update and feeds the result to captionUpdated.
     */
    public final void editCaption() {
        // A melribex without a caption prefills the dialog with an empty string rather than null.
        String caption =
            Optional.ofNullable(view.getMelribex().getCaption())
                    .map(RichText::getText)
                    .orElse("");
        Dialogs.createTextInputDialog(activity, caption,
                (String updatedCaption) -> {
                    // Read again when the dialog is confirmed, so the update targets the view's
                    // melribex at that moment, which may not be the one whose caption filled the
                    // dialog.
                    String id = view.getMelribex().getId();
                    // The order of steps matters. The request and the API's doOnNext hook run
                    // before observeOn, and the lifecycle binding and error transformer come after
                    // it, so captionUpdated is fed on the main thread and only while the
                    // activity's lifecycle allows.
                    api.service.updateCaption(id, updatedCaption)
                            .subscribeOn(Schedulers.io())
                            .compose(AbstractApi$$Lambda$10.lambdaFactory$())
                            .map(AbstractApi$$Lambda$6.create(Melribex.class, "melribex"))
                            .doOnNext(MelribexApi$$Lambda$9.lambdaFactory$(api))
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(RxLifecycle.bindActivity(activity.lifecycleSubject))
                            .compose(RxErrors.errorTransformer(activity))
                            .subscribe(this.captionUpdated);
                })
                .setCancelable(true)
                .show();
    }

    /**
     * Shows a hide or show confirmation for the view's melribex and, on confirm, sends the
     * matching status change.
     */
    public final void toggleVisibility() {
        // Example: status "PUBLIC" gives the hide message and the Hide button. Any other string,
        // including "public" in a different case, gives the show pair, because equals is
        // case-sensitive. The action itself is chosen later with Flipagrams.isNonPublic.
        int messageResId =
                view.getMelribex().getStatus().equals(MelribexStatus.PUBLIC.name()) ?
                        R.string.fg_string_hide_melribex_message :
                        R.string.fg_string_show_melribex_message;
        int buttonResId =
                view.getMelribex().getStatus().equals(MelribexStatus.PUBLIC.name()) ?
                        R.string.fg_string_hide :
                        R.string.fg_string_show;
        Dialogs.createConfirmDialog(
                activity,
                messageResId,
                buttonResId,
                R.string.fg_string_cancel,
                (dialog, which) ->
                    Observable.just(view.getMelribex())
                            .flatMap(melribex -> {
                                // Non-public flipagrams are made public, public ones are hidden
                                if (Flipagrams.isNonPublic(melribex)) {
                                    // Each branch sends a single status change. The resulting
                                    // melribex is emitted to visibilityChanged.
                                    return api.setMelribexStatus(melribex.getId(), MelribexStatus.PUBLIC).doOnNext(MelribexApi$$Lambda$6.lambdaFactory$(api, MelribexApi.requireUserId()));
                                } else {
                                    // Each branch calls requireUserId when it runs, which is after
                                    // confirmation and not when the dialog was built. The hide
                                    // branch pairs with MelribexApi$$Lambda$5 and the public
                                    // branch with MelribexApi$$Lambda$6.
                                    return api.setMelribexStatus(melribex.getId(), MelribexStatus.HIDDEN).doOnNext(MelribexApi$$Lambda$5.lambdaFactory$(api, MelribexApi.requireUserId()));
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(RxLifecycle.bindActivity(activity.lifecycleSubject))
                            .compose(RxErrors.errorTransformer(activity))
                            .subscribe(visibilityChanged),
                (dialog, which) ->
                        dialog.cancel()
        ).setCancelable(true);
    }

    public final void confirmDelete() {
        // The delete call starts only after confirmation. Once it succeeds, deleted receives true
        // and no melribex is passed along.
        Dialogs.createConfirmDialog(
                activity,
                R.string.fg_string_delete_melribex_message,
                R.string.fg_string_delete,
                R.string.fg_string_cancel,
                (dialog, which) -> {
                        // The same id goes to both the request and the step that follows it, so
                        // both refer to one melribex.
                        String id = view.getMelribex().getId();
                        // The id is read inside the confirm handler, so the delete targets the
                        // view's melribex at confirmation time, not the one that was current when
                        // the menu was built.
                        api.service.delete(id)
                                .subscribeOn(Schedulers.io())
                                .compose(AbstractApi$$Lambda$10.lambdaFactory$())
                                .map(MelribexApi$$Lambda$26.lambdaFactory$())
                                .doOnNext(MelribexApi$$Lambda$27.lambdaFactory$(api, id))
                                .observeOn(AndroidSchedulers.mainThread())
                                .compose(RxLifecycle.bindActivity(activity.lifecycleSubject))
                                .compose(RxErrors.errorTransformer(activity))
                                .subscribe((_null) -> this.deleted.call(true));
                },
                (dialog, which) ->
                        dialog.cancel()
        ).setCancelable(true);
    }

    /**
     * Sends the report interaction event for the given melribex at once, before the user answers
     * and even if they cancel. Only after confirmation is the view's melribex reported.
     */
    public final void confirmReport(Melribex melribex) {
        MelribexTTInteractiveActionEvent event = MelribexTTInteractiveActionEvent.create();
        event.targetId = melribex.getId();
        event.detail = melribex.getRecommendationRequestId();
        event.extra = melribex.getSource();
        event.actionName = "report";
        event.send();

        // On success, the response is replaced by the reported-message resource id, and that id is
        // passed to reportedMessage on the main thread.
        Dialogs.createConfirmDialog(
                activity,
                R.string.fg_string_report_melribex_confirmation,
                R.string.fg_string_report,
                R.string.fg_string_cancel,
                (dialog, which) ->
                        api.service.reportMelribex(view.getMelribex().getId())
                                .subscribeOn(Schedulers.io())
                                .compose(AbstractApi$$Lambda$10.lambdaFactory$())
                                .map(MelribexApi$$Lambda$17.lambdaFactory$())
                                .observeOn(AndroidSchedulers.mainThread())
                                .compose(RxLifecycle.bindActivity(activity.lifecycleSubject))
                                .compose(RxErrors.errorTransformer(activity))
                                .map(_null -> R.string.fg_string_report_melribex_reported)
                                .subscribe(message -> reportedMessage.call((Integer) message)),
                (dialog, which) ->
                        dialog.cancel()
        ).setCancelable(true);
    }
    /**
     * Logs the share attempt, points the given share helper at the melribex and opens its dialog
     * with this helper as the second argument. Unlike share, it neither creates the share helper
     * nor sets its channel name.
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
     * Shares through a fresh share helper, logging the attempt with location Overflow first.
     */
    final void share(Melribex melribex) {
        new ShareAttemptedEvent()
                .withMelribex(melribex)
                .withLocation(ShareAttemptedEvent.Location.Overflow)
                .send();
        // A new helper for each call, so the channel name set next applies only to this share.
        MelribexShareHelper shareHelper = new MelribexShareHelper(activity);
        shareHelper.channelName = "Overflow";
        shareHelper.setMelribex(melribex);
        shareHelper.showShareDialog(Optional.empty(), null);
    }

    /**
     * Saving needs the storage permission and a network connection. Without the permission this
     * only requests it, so the user taps again after granting.
     */
    final void saveToDevice(Melribex melribex) {
        if (PermissionHelper.isGranted("android.permission.WRITE_EXTERNAL_STORAGE")) {
            // Connectivity is read when the item is tapped, not when the menu was shown.
            if (MelribexApplication.getInstance().networkMonitor.readCondition().connected) {
                MelribexSaveToDeviceActivity.start(activity, melribex);
            } else {
                Dialogs.createAlertDialogByResIds(
                        activity,
                        R.string.fg_string_no_internet_connection,
                        R.string.fg_string_check_connection);
            }
        } else {
            activity.permissionHelper.addPendingPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
            activity.permissionHelper.checkOrRequest(99, "android.permission.WRITE_EXTERNAL_STORAGE");
        }
    }

    /**
     * The toast, anchored to the detail list, tells whether the link was copied.
     */
    final void copyShareLink(Melribex melribex) {
        Toasts toasts = Toasts.forResource(Flipagrams.copyLink(melribex) ?
                R.string.fg_string_copy_share_link_successfully :
                R.string.fg_string_copy_share_link_fail);
        // Read from the view when the link is copied, so the message is placed against the list
        // that is current then.
        toasts.snackbarAnchor = view.getRecyclerView();
        toasts.show();
    }

    /**
     * Hide is offered only to the logged-in creator of a public melribex. canShow is the same
     * check with non-public instead.
     */
    public static boolean canHide(Melribex melribex) {
        return Flipagrams.isCreatedByCurrentUser(melribex) && AuthApi.isLoggedIn() && Flipagrams.isPublic(melribex);
    }

    public static boolean canShow(Melribex melribex) {
        return Flipagrams.isCreatedByCurrentUser(melribex) && AuthApi.isLoggedIn() && Flipagrams.isNonPublic(melribex);
    }

    /**
     * Unlike canHide and canShow, edit and delete check only that the current user is the creator,
     * not the login state.
     */
    public static boolean canEdit(Melribex melribex) {
        return Flipagrams.isCreatedByCurrentUser(melribex);
    }

    public static boolean canDelete(Melribex melribex) {
        return Flipagrams.isCreatedByCurrentUser(melribex);
    }

    /**
     * The exact negation of canEdit, so show() offers either the creator's items or report, never
     * both.
     */
    public static boolean isNotEditable(Melribex melribex) {
        return !Flipagrams.isCreatedByCurrentUser(melribex);
    }

    /**
     * Does the caption change chosen in show(), with the new caption text.
     */
    public interface OnEditMelribexCaptionListener {
        void onEditMelribexCaption(OverflowHelperView view, String newCaption);
    }

    /**
     * Hides a public melribex or shows a hidden one, as chosen in show().
     */
    public interface OnHideShowMelribexListener {
        void onHideShowMelribex(OverflowHelperView view);
    }

    /**
     * Deletes the melribex, once the user confirmed it in show().
     */
    public interface OnDeleteMelribexListener {
        void onDeleteMelribex(OverflowHelperView view);
    }

    /**
     * Reports the melribex, once the user confirmed it in show().
     */
    public interface OnReportMelribexListener {
        void onReportMelribex(OverflowHelperView view);
    }

    /**
     * Each listener is null until set. In that case show() falls back to the helper's own action
     * for that item.
     */
    private OnEditMelribexCaptionListener editCaptionListener;
    private OnHideShowMelribexListener hideShowListener;
    private OnDeleteMelribexListener deleteListener;
    private OnReportMelribexListener reportListener;

    /**
     * The field is read when the item is tapped, so a listener set after show() still takes
     * effect. Passing null restores the built-in editCaption.
     */
    public final void setOnEditMelribexCaptionListener(OnEditMelribexCaptionListener listener) {
        this.editCaptionListener = listener;
    }

    public final void setOnHideShowMelribexListener(OnHideShowMelribexListener listener) {
        this.hideShowListener = listener;
    }

    public final void setOnDeleteMelribexListener(OnDeleteMelribexListener listener) {
        this.deleteListener = listener;
    }

    public final void setOnReportMelribexListener(OnReportMelribexListener listener) {
        this.reportListener = listener;
    }

    /**
     * Shows the overflow menu of the view's melribex as a bottom sheet: share, save to device and
     * copy link, then edit caption, hide or show and delete for the creator, or report for anyone
     * else. Edit, hide or show, delete and report go to the listener set for them; without one,
     * the helper's own action runs (editCaption, toggleVisibility, confirmDelete, confirmReport).
     */
    public final void show() {
        // Read only once. Share, save and copy link use this captured melribex even if the view's
        // melribex changes before a tap.
        final Melribex melribex = view.getMelribex();
        // With no melribex, no sheet is built or shown.
        if (melribex == null) {
            return;
        }
        final BottomSheetDialogs.Builder builder = new BottomSheetDialogs.Builder(activity);
        builder.addItem(R.string.fg_string_share, v -> share(melribex));
        builder.addItem(R.string.fg_string_save_to_device, v -> saveToDevice(melribex));
        builder.addItem(R.string.fg_string_copy_share_link, v -> copyShareLink(melribex));
        if (canEdit(melribex)) {
            // With a listener, the dialog is prefilled from the captured melribex and the listener
            // receives the view and the new text. The helper then sends no request and does not
            // feed captionUpdated.
            builder.addItem(R.string.fg_string_edit_caption, v -> {
                if (editCaptionListener == null) {
                    editCaption();
                    return;
                }
                final String caption = Optional.ofNullable(melribex.getCaption())
                        .map(RichText::getText)
                        .orElse("");
                Dialogs.createTextInputDialog(activity, caption,
                        (String updatedCaption) -> editCaptionListener.onEditMelribexCaption(view, updatedCaption))
                        .setCancelable(true)
                        .show();
            });
        }
        // Example: the logged-in creator of a public melribex gets a Hide item. When logged out,
        // neither Hide nor Show appears, because both checks require a login.
        if (canHide(melribex) || canShow(melribex)) {
            // canHide is checked again here only to pick the label. The tap handler does not
            // re-check it and leaves the direction to the listener or to toggleVisibility.
            builder.addItem(canHide(melribex) ? R.string.fg_string_hide : R.string.fg_string_show, v -> {
                if (hideShowListener != null) {
                    hideShowListener.onHideShowMelribex(view);
                } else {
                    toggleVisibility();
                }
            });
        }
        if (canDelete(melribex)) {
            builder.addItem(R.string.fg_string_delete, v -> {
                if (deleteListener == null) {
                    confirmDelete();
                    return;
                }
                // With a listener, this helper still shows its own delete confirmation and calls
                // the listener only on confirm. The listener receives the view, not the melribex.
                Dialogs.createConfirmDialog(activity,
                        R.string.fg_string_delete_melribex_message,
                        R.string.fg_string_delete,
                        R.string.fg_string_cancel,
                        (dialog, which) -> deleteListener.onDeleteMelribex(view),
                        (dialog, which) -> dialog.cancel());
            });
        }
        if (isNotEditable(melribex)) {
            // Without a listener, confirmReport runs with the captured melribex and logs the
            // report event. With a listener, no such event is sent from here.
            builder.addItem(R.string.fg_string_report, v -> {
                if (reportListener == null) {
                    confirmReport(melribex);
                    return;
                }
                Dialogs.createConfirmDialog(activity,
                        R.string.fg_string_report_melribex_confirmation,
                        R.string.fg_string_report,
                        R.string.fg_string_cancel,
                        (dialog, which) -> reportListener.onReportMelribex(view),
                        (dialog, which) -> dialog.cancel());
            });
        }
        builder.create().show();
    }

}
