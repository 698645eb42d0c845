/*
 * Chooses at most one dialog for the main activity to show at startup, and shows it.
 * showStartupDialogs combines four sources on an IO thread: rating eligibility from stored
 * preferences, an app-version request over HTTP, stored drafts and a one-day survey timer. It maps
 * the first full set of their values to an enum constant and runs that constant's action on the
 * main thread. The AppVersion action, checkAppVersion, makes its own version request and uses a
 * stored prompt count and denial date to decide whether to show an update dialog. Every terminal
 * path of the subscription re-enables the activity's plus button.
 */
package com.dalviza.melribex.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.annimon.stream.Optional;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.MainActivity;
import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.client.command.AppVersionsCommand;
import com.dalviza.melribex.creation.CreationApi;
import com.dalviza.melribex.http.AbstractHttpCommand;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpCommand;
import com.dalviza.melribex.metrics.MetricsClient;
import com.dalviza.melribex.util.ABTest;
import com.dalviza.melribex.util.Android;
import com.dalviza.melribex.util.Dates;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Version;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Dialogs the main activity may show on startup; Rating is shown only when
 * there's no other dialog.
 */
public enum MainActivityStartupDialog {
    None(null),
    /**
     * Defers to RatingPromptDialog, which rechecks the stored flag itself and records the show
     * time before showing.
     */
    Rating(mainActivity -> RatingPromptDialog.showRatingPromptIfNeeded(mainActivity)),
    AppVersion(mainActivity -> checkAppVersion(mainActivity)),
    Survey(mainActivity -> {
        SurveyDialogFragment.newInstance().show(mainActivity.getSupportFragmentManager(), "MainActivityStartupDialog");
    }),
    RestartMelribex(null);

    /**
     * Empty for None and RestartMelribex, so choosing either of them shows nothing.
     */
    final Optional<Action1<MainActivity>> action;

    /**
     * Optional.ofNullable turns a null action into an empty Optional, so constants without a
     * dialog need no special case where the action is run.
     */
    MainActivityStartupDialog(Action1<MainActivity> action) {
        this.action = Optional.ofNullable(action);
    }

    /**
     * Picks at most one startup dialog by priority (RestartMelribex, then AppVersion, Survey,
     * Rating, else None) and runs its action on the main thread.
     */
    public static void showStartupDialogs(final MainActivity mainActivity, boolean forcedLandingPageView) {
        Observable<Boolean> showRating = RatingPromptDialog.shouldShowRatingPrompt();
        // Emits one value once the version request answers; a failed request ends this stream with
        // an error instead.
        Observable<Boolean> showAppVersion = Observable.create(subscriber -> {
            HttpClient client = HttpClient.getInstance();
            AbstractHttpCommand command = new AppVersionsCommand();
            command.callbacks = new AppVersionsCommand.Callbacks() {
                @Override
                public void onResult(Version latestVersion, Version secondVersion, Version thirdVersion) {
                    // The results are computed but never select the AppVersion dialog
                    if (new Version(Android.getVersionName()).isOlderThan(latestVersion)) {
                        Dates.durationBetween(Prefs.getLastDateUpdateDenied(), Dates.now(), TimeUnit.DAYS);
                        Prefs.getUpdatePromptCount();
                    }
                    // Emits false in every case, so this source mainly gates timing: combineLatest
                    // cannot emit until this request has returned.
                    subscriber.onNext(false);
                    subscriber.onCompleted();
                }

                @Override
                public final void handleError(Throwable e) {
                    // Runs the inherited error handling first, then fails the stream so the
                    // subscriber's error handler logs it and re-enables the plus button.
                    super.handleError(e);
                    subscriber.onError(e);
                }
            };
            client.execute((HttpCommand) command);
        });
        Observable<Boolean> showSurvey = Observable.create(subscriber -> {
            boolean shouldShow = false;
            if (Prefs.shouldShowSurvey() && ABTest.isShowSourceSurvey()) {
                long lastShowSurveyTime = Prefs.getLastDateSurveyShown();
                // A stored time of zero means no survey date exists yet, so this start only
                // records the date and does not show the survey.
                if (lastShowSurveyTime == 0) {
                    Prefs.setLastDateSurveyShown(); // Wait a day until the first survey
                }
                else {
                    long duration = Dates.durationBetween(Dates.fromMillis(lastShowSurveyTime), Dates.now(), TimeUnit.SECONDS);
                    // 86400 seconds is one day; a date stored 90000 seconds ago gives a duration
                    // of 90000 and shows the survey, while one stored 3600 seconds ago keeps it
                    // hidden.
                    if (duration > 86400L) {
                        shouldShow = true;
                    }
                }
            }
            subscriber.onNext(shouldShow);
            subscriber.onCompleted();
        });

        // Stored drafts matter only for the RestartMelribex case below.
        Observable<List<CreationMelribex>> existingDrafts = CreationApi.getInstance().observeDrafts();

        // combineLatest waits until each of the four sources has emitted at least once; the checks
        // then run in priority order, so appVersion false, survey true and rating true yields
        // Survey.
        Observable.combineLatest(showRating, showAppVersion, existingDrafts, showSurvey, (rating, appVersion, drafts, survey) -> {
            // All four conditions must hold; with null or empty drafts, or a logged-out user,
            // selection falls through to the later checks.
            if (forcedLandingPageView && drafts != null && drafts.size() > 0 && AuthApi.isLoggedIn()) {
                return RestartMelribex;
            }
            else if (appVersion) {
                // Show app version
                return AppVersion;
            }
            else if (survey) {
                return Survey;
            }
            else if (rating) {
                // Show rating
                return Rating;
            }
            else {
                return None;
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .first()
        .subscribe(dialog -> {
                    // first() above lets only one choice through even if the draft source emits
                    // again, and observeOn makes this action run on the main thread.
                    dialog.action.ifPresent(action -> {
                        action.call(mainActivity);
                    });
                },
                exception -> {
                    // The button is re-enabled on error as well as on completion, so a failing
                    // source does not leave it disabled.
                    mainActivity.enablePlusButton();
                    MetricsClient.logException(exception);
                    Log.error("MainActivityStartupDialog", "Error doing dialog logic", exception);
                },
                () -> {
                    mainActivity.enablePlusButton();
                });

    }

    /**
     * Sends the error to metrics and to the log under a fixed tag; it shows or dismisses nothing.
     */
    static void onExistingFlipagramsDialogError(Throwable e) {
        MetricsClient.logException(e);
        Log.error("MainActivityStartupDialog", "Error in maybeShowExistingFlipagramsDialog", e);
    }

    /**
     * Makes a version request of its own, separate from the one in showStartupDialogs, and builds
     * the update dialog inside the result callback.
     */
    private static void checkAppVersion(final Activity activity) {
        HttpClient client = HttpClient.getInstance();
        AbstractHttpCommand command = new AppVersionsCommand();
        command.callbacks = new AppVersionsCommand.Callbacks() {
            @Override
            public final void onResult(Version latestVersion, Version secondVersion, Version thirdVersion) {
                Version currentVersion = new Version(Android.getVersionName());
                // There are three outcomes: older than latest may prompt, equal resets the prompt
                // state, and newer changes nothing.
                if (currentVersion.isOlderThan(latestVersion)) {
                    long daysSincePrompt = Dates.durationBetween(Prefs.getLastDateUpdateDenied(), Dates.now(), TimeUnit.DAYS);
                    int promptCount = Prefs.getUpdatePromptCount();
                    // Prompt at most four times, more than 30 days after the last prompt
                    if (daysSincePrompt > 30L && promptCount < 4) {
                        // The count rises when the dialog is shown, whatever the user picks; a
                        // last denial 45 days ago with count 2 shows the dialog and stores 3,
                        // while count 4 blocks it until the count is reset.
                        Prefs.setUpdatePromptCount(Prefs.getUpdatePromptCount() + 1);
                        new AlertDialog.Builder(activity)
                                .setTitle(R.string.fg_string_important_update)
                                .setMessage(R.string.fg_string_update_to_latest_version)
                                .setPositiveButton(R.string.fg_string_update_now, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // Opens the store app's listing; if this throws
                                            // ActivityNotFoundException, the web listing for the
                                            // same package is opened instead.
                                            Activities.startActivity(activity, new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("market://details?id=" + activity.getPackageName())));
                                        } catch (ActivityNotFoundException e) {
                                            Activities.startActivity(activity, new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.fg_string_remind_me_later, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Dates.now().getTime();
                                        // Stamps now as the denial date, which starts the next
                                        // wait of more than 30 days.
                                        Prefs.setLastDateUpdateDenied();
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                }
                else if (currentVersion.compareTo(latestVersion) == 0) {
                    // On the latest version the count goes back to 0 and the denial date becomes
                    // now, so a later release can prompt only after more than 30 days from this
                    // point.
                    Prefs.setUpdatePromptCount(0);
                    Prefs.setLastDateUpdateDenied();
                }
            }
        };
        client.execute((HttpCommand) command);
    }
}
