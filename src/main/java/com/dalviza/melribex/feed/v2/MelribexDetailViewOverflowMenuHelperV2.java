/*
 * Builds the click listeners for a detail view's overflow menu: sharing, saving to the device,
 * copying a link, editing the caption, switching visibility, deleting and reporting. Actions that
 * change data on the server run as RxJava chains that make the request, switch to the main thread,
 * stay bound to the activity's lifecycle and show errors through RxErrors. On success, each chain
 * publishes its result on one of four relays so that other code can react. The helper takes its
 * activity and its current melribex from the adapter, so server actions use whichever item the
 * adapter holds when the user confirms.
 */
package com.dalviza.melribex.feed.v2;

import android.Manifest;
import android.view.View;

import com.annimon.stream.Optional;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.api.AbstractApi$$Lambda$10;
import com.dalviza.melribex.api.AbstractApi$$Lambda$6;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.MelribexApi;
import com.dalviza.melribex.api.melribex.MelribexApi$$Lambda$27;
import com.dalviza.melribex.api.melribex.MelribexApi$$Lambda$16;
import com.dalviza.melribex.api.melribex.MelribexApi$$Lambda$26;
import com.dalviza.melribex.api.melribex.MelribexApi$$Lambda$5;
import com.dalviza.melribex.api.melribex.MelribexApi$$Lambda$6;
import com.dalviza.melribex.api.melribex.MelribexApi$$Lambda$9;
import com.dalviza.melribex.api.melribex.MelribexStatus;
import com.dalviza.melribex.api.melribex.Flipagrams;
import com.dalviza.melribex.api.melribex.RichText;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.feed.MelribexSaveToDeviceActivity;
import com.dalviza.melribex.metrics.events.creation.ShareAttemptedEvent;
import com.dalviza.melribex.metrics.events.melribex.MelribexTTInteractiveActionEvent;
import com.dalviza.melribex.rx.RxErrors;
import com.dalviza.melribex.util.PermissionHelper;
import com.dalviza.melribex.util.Toasts;
import com.dalviza.melribex.widget.MelribexShareHelper;
import com.jakewharton.rxrelay.PublishRelay;
import com.trello.rxlifecycle.RxLifecycle;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MelribexDetailViewOverflowMenuHelperV2 {

    RxBaseActivity activity;
    MelribexApi api;
    MelribexDetailViewAdapterV2 adapter;
    /**
     * PublishRelay passes values only to subscribers present at the moment of the call, and a
     * relay never ends, so a failed request does not cut off later emissions.
     */
    PublishRelay<Melribex> captionUpdated = PublishRelay.create();
    PublishRelay<Melribex> visibilityChanged = PublishRelay.create();
    /**
     * Carries only the value true, one emission for each delete that succeeds.
     */
    PublishRelay<Boolean> deleted = PublishRelay.create();
    /**
     * Carries a string resource id, always the reported confirmation text.
     */
    PublishRelay<Integer> reported = PublishRelay.create();

    /**
     * The adapter's activity must already be set, because the API client and every dialog and
     * lifecycle binding below depend on it.
     */
    public MelribexDetailViewOverflowMenuHelperV2(MelribexDetailViewAdapterV2 adapter) {
        this.adapter = adapter;
        this.activity = this.adapter.activity;
        api = new MelribexApi(activity);
    }

    /**
     * Returns a listener that does nothing, so a row bound to it ignores taps.
     */
    View.OnClickListener skipThisRowListener() {
        return v -> {};
    }

    View.OnClickListener shareThisMelribexListener(Melribex melribex) {
        return v -> {
            // The attempt event is sent before the dialog opens, so an attempt is counted even if
            // the user then closes the share dialog.
            new ShareAttemptedEvent()
                    .withMelribex(melribex)
                    .withLocation(ShareAttemptedEvent.Location.Overflow)
                    .send();
            MelribexShareHelper shareHelper = new MelribexShareHelper(activity, "Overflow");
            shareHelper.setMelribex(melribex);
            shareHelper.showShareDialog(Optional.empty(), null);
        };
    }

    View.OnClickListener saveToDeviceListener(Melribex melribex) {
        return v -> {
            // Three outcomes: with storage permission and a connection the save screen starts;
            // with permission but no connection an alert is shown; without permission only a
            // request is made.
            if (PermissionHelper.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (MelribexApplication.getInstance().networkMonitor.readCondition().connected) {
                    MelribexSaveToDeviceActivity.start(activity, melribex);
                } else {
                    Dialogs.createAlertDialogByResIds(activity, R.string.fg_string_no_internet_connection, R.string.fg_string_check_connection);
                }
            } else {
                // The permission is added to the pending set before the request is made with code
                // 99, and no save starts in this branch.
                activity.permissionHelper.addPendingPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                activity.permissionHelper.checkOrRequest(99, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
            }
        };
    }

    View.OnClickListener copyLinkToClipboardListener(Melribex melribex) {
        return v -> {
            // The boolean from copyLink picks the message, so one toast reports either success or
            // failure.
            Toasts toasts = Toasts.forResource(Flipagrams.copyLink(melribex)
                    ? R.string.fg_string_copy_share_link_successfully
                    : R.string.fg_string_copy_share_link_fail);
            // The anchor is set before show so that the message attaches to the adapter's list.
            toasts.snackbarAnchor = adapter.recyclerView;
            toasts.show();
        };
    }

    View.OnClickListener editCaptionListener(Melribex melribex) {
        return v -> {
            // The dialog opens with the current caption text, or an empty string when the melribex
            // has no caption.
            Dialogs.createTextInputDialog(activity, Optional
                            .ofNullable(adapter.melribex
                                    .getCaption()).map(RichText::getText).orElse(""),
                    newCaption -> {
                        // Acts on adapter.melribex at the moment the dialog is submitted, and
                        // captionUpdated emits only after the request succeeds, on the main
                        // thread.
                        api.service.updateCaption(adapter.melribex.getId(), newCaption)
                                .subscribeOn(Schedulers.io())
                                .compose(AbstractApi$$Lambda$10.lambdaFactory$())
                                .map(AbstractApi$$Lambda$6.create(Melribex.class, "melribex"))
                                .doOnNext(MelribexApi$$Lambda$9.lambdaFactory$(api))
                                .observeOn(AndroidSchedulers.mainThread())
                                .compose(RxLifecycle.bindActivity(activity.lifecycleSubject))
                                .compose(RxErrors.errorTransformer(activity))
                                .subscribe(updated -> captionUpdated.call((Melribex) updated));
                    })
                    .setCancelable(true)
                    .show();
        };
    }

    View.OnClickListener makeMelribexVisibleToEveryoneListener(Melribex melribex) {
        // The passed melribex is not read, and both visibility entries open the same dialog, which
        // picks its direction from the current status.
        return v -> showVisibilityDialog();
    }

    View.OnClickListener makeMelribexVisibleToYouListener(Melribex melribex) {
        return v -> showVisibilityDialog();
    }

    // Asks for confirmation, then switches the melribex between public and hidden.
    void showVisibilityDialog() {
        // The wording depends on whether the status string equals PUBLIC, while the action below
        // branches on Flipagrams.isNonPublic, so the two checks must stay consistent.
        int messageResId = adapter.melribex.getStatus().equals(MelribexStatus.PUBLIC.name())
                ? R.string.fg_string_hide_melribex_message
                : R.string.fg_string_show_melribex_message;
        // Example: status "PUBLIC" gives the hide message and the Hide label, while any other
        // status, such as "HIDDEN", gives the show wording.
        int labelResId = adapter.melribex.getStatus().equals(MelribexStatus.PUBLIC.name())
                ? R.string.fg_string_hide
                : R.string.fg_string_show;
        Dialogs.createConfirmDialog(activity,
                messageResId,
                labelResId, R.string.fg_string_cancel,
                (di, which) -> {
                    // Reads adapter.melribex when the user confirms, not when the dialog was
                    // built.
                    Observable.just(adapter.melribex)
                            .flatMap(f -> {
                                // A hidden melribex is made PUBLIC and any other one is made
                                // HIDDEN, each with the current user id passed to the follow-up
                                // step.
                                if (Flipagrams.isNonPublic(f)) {
                                    // The user id is fetched inside flatMap, so this happens at
                                    // confirmation; if the call throws, RxJava turns the exception
                                    // into an error for RxErrors to handle.
                                    String userId = MelribexApi.requireUserId();
                                    // The chain passes on the melribex returned by
                                    // setMelribexStatus, and that object is what visibilityChanged
                                    // emits.
                                    return api.setMelribexStatus(f.getId(), MelribexStatus.PUBLIC).doOnNext(MelribexApi$$Lambda$6.lambdaFactory$(api, userId));
                                }
                                String userId = MelribexApi.requireUserId();
                                return api.setMelribexStatus(f.getId(), MelribexStatus.HIDDEN).doOnNext(MelribexApi$$Lambda$5.lambdaFactory$(api, userId));
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(RxLifecycle.bindActivity(activity.lifecycleSubject))
                            .compose(RxErrors.errorTransformer(activity))
                            .subscribe(f -> visibilityChanged.call((Melribex) f));
                },
                (di, which) -> di.cancel())
                .setCancelable(true);
    }

    View.OnClickListener deleteMelribexListener(Melribex melribex) {
        return v -> {
            // Nothing is sent until the user confirms, and cancel only dismisses the dialog.
            Dialogs.createConfirmDialog(activity, R.string.fg_string_delete_melribex_message,
                    R.string.fg_string_delete, R.string.fg_string_cancel,
                    (di, which) -> {
                        // Deletes adapter.melribex, and deleted emits true only after the request
                        // succeeds, on the main thread with errors shown by RxErrors.
                        api.service.delete(adapter.melribex.getId())
                                .subscribeOn(Schedulers.io())
                                .compose(AbstractApi$$Lambda$10.lambdaFactory$())
                                .map(MelribexApi$$Lambda$26.lambdaFactory$())
                                .doOnNext(MelribexApi$$Lambda$27.lambdaFactory$(api, adapter.melribex.getId()))
                                .observeOn(AndroidSchedulers.mainThread())
                                .compose(RxLifecycle.bindActivity(activity.lifecycleSubject))
                                .compose(RxErrors.errorTransformer(activity))
                                .subscribe(r -> deleted.call(true));
                    },
                    (di, which) -> di.cancel())
                    .setCancelable(true);
        };
    }

    View.OnClickListener reportThisMelribexListener(Melribex melribex) {
        return v -> {
            Dialogs.createConfirmDialog(activity, R.string.fg_string_report_melribex_confirmation,
                    R.string.fg_string_report, R.string.fg_string_cancel,
                    (di, which) -> {
                        // Sends a report for adapter.melribex once the user confirms, then emits
                        // the reported string id on the main thread.
                        api.service.reportMelribex(adapter.melribex.getId())
                                .subscribeOn(Schedulers.io())
                                .compose(AbstractApi$$Lambda$10.lambdaFactory$())
                                .map(MelribexApi$$Lambda$16.lambdaFactory$())
                                .observeOn(AndroidSchedulers.mainThread())
                                .compose(RxLifecycle.bindActivity(activity.lifecycleSubject))
                                .compose(RxErrors.errorTransformer(activity))
                                .map(r -> R.string.fg_string_report_melribex_reported)
                                .subscribe(r -> reported.call(R.string.fg_string_report_melribex_reported));
                    },
                    (di, which) -> di.cancel())
                    .setCancelable(true);

            // The report action is tracked as soon as the confirmation is shown.
            MelribexTTInteractiveActionEvent event = MelribexTTInteractiveActionEvent.create();
            // The event targets the melribex passed to this listener, while the report request
            // uses adapter.melribex.
            event.targetId = melribex.getId();
            // Ties the report to the recommendation request id that the melribex carries.
            event.detail = melribex.getRecommendationRequestId();
            event.actionName = "report";
            event.send();
        };
    }
}
