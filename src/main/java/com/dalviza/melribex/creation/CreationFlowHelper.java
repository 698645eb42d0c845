/*
 * Starts the creation flow for a melribex draft: it picks which draft to open, can ask the user
 * whether to resume an unfinished one, caches the draft's moments behind a progress dialog, then
 * starts a stack of activities. Settings live in public fields and fluent setters, and
 * buildBundle() and the Bundle constructor carry them across an Intent. launch() is the entry
 * point and leads to launchMelribex(), which leads to startBackStack(), which ends with
 * finishLauncher(). When the user defers or gives up, pendingAction runs instead of an activity
 * launch.
 */
package com.dalviza.melribex.creation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Pair;

import com.annimon.stream.Objects;
import com.annimon.stream.Optional;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.MainActivity;
import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.creation.CreationFlipagrams;
import com.dalviza.melribex.api.creation.CreationMomentsCache;
import com.dalviza.melribex.api.music.AudioInfo;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.metrics.events.creation.MelribexStartedEvent;
import com.dalviza.melribex.rx.RxUtils;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.Bundles;
import com.dalviza.melribex.util.Storage;
import com.crashlytics.android.Crashlytics;
import com.trello.rxlifecycle.ActivityLifecycleProvider;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

/**
 * Silences the lint warning raised by comparisons such as momentsLost == false in
 * launchMelribex().
 */
@SuppressWarnings("PointlessBooleanExpression")
public class CreationFlowHelper {
    /**
     * These extra keys are written by buildBundle() and read back by the Bundle constructor, so
     * each key must stay the same on both sides.
     */
    private static final String melribexIdKey = ActivityConstants.extraName("MELRIBEX_ID");
    private static final String audioInfoKey = ActivityConstants.extraName("AUDIO_INFO");
    private static final String mainActivityBackStackKey = ActivityConstants.extraName("MAIN_ACTIVITY_BACK_STACK");
    private static final String promptKey = ActivityConstants.extraName("PROMPT");
    private static final String flagsKey = ActivityConstants.extraName("FLAGS");
    private static final String entryPointKey = ActivityConstants.extraName("ENTRY_POINT");
    private static final String entryAnimationKey = ActivityConstants.extraName("ENTRY_ANIMATION");
    private static final String backStackStateKey = ActivityConstants.extraName("BACK_STACK_STATE");

    /**
     * When true, startBackStack() puts a MainActivity intent beneath the back stack, and this also
     * rules out the single-activity launch path.
     */
    public boolean backToMain = false;
    /**
     * When true and the context is an Activity, launch() first checks the current draft and may
     * show the resume dialog.
     */
    public boolean promptResume = false;
    /**
     * Sent as the "showDrafts" extra only on the single-activity path of startBackStack().
     */
    public boolean showDrafts = false;
    /**
     * Put on every back stack intent as EXTRA_FROM_CHATROOM.
     */
    public boolean extraFlag = false;

    /**
     * Zero means no flags. Otherwise the flags are set on the first intent started, which is the
     * MainActivity intent when backToMain is true.
     */
    public int     launchFlags  = 0;

    /** Whether the launcher screen that started the flow closes once the flow is launched. */
    public boolean finishOnLaunch = true;

    /**
     * Id handed to loadMelribex(); it is set to null whenever a fresh draft is started.
     */
    public String melribexId;
    public AudioInfo audioInfo;

    /**
     * Used for the started event when a new or empty draft is launched, and restored from the
     * Bundle with CreationResume as the default.
     */
    MelribexStartedEvent.EntryPoint entryPoint = MelribexStartedEvent.EntryPoint.CreationResume;

    /**
     * Animation resource id for the enter transition; 0 unless withSlideInAnimation() or the
     * Bundle sets it.
     */
    private int entryAnimation;

    Context         context;
    CreationApi     creationApi;

    /**
     * When present, Rx chains are bound to its lifecycle; otherwise an identity transformer leaves
     * them unbound.
     */
    Optional<ActivityLifecycleProvider> lifecycleProvider;
    /**
     * Sent from startBackStack() only when present, after draft counts are filled in.
     */
    private Optional<MelribexStartedEvent> startedEvent;
    /**
     * Runs when the user picks resume later, cancels the resume dialog, declines after lost
     * moments, or confirms that no moments were found. It starts empty, and no code in this class
     * assigns it.
     */
    Optional<Action0>                   pendingAction = Optional.empty();
    /**
     * Set when a caching result has a null b. It is never reset in this class, so a reused helper
     * keeps a previous true.
     */
    boolean                             momentsLost   = false;

    /**
     * Stored on the draft only on the no-moments path of launchMelribex().
     */
    public String chatRoomId = null;

    // The default back stack - no MainActivity is included
    private Class<? extends Activity>[] backStack = new Class[] {AddMomentsActivity.class};

    /**
     * When true, launchMelribex() saves the two start options below onto the draft.
     */
    public boolean              createFromEditor = false;
    public boolean              startWithFaceFilters = false;
    public boolean              startWithBeautify = false;

    /**
     * The context has to be both a Context and an ActivityLifecycleProvider, so it serves as its
     * own lifecycle provider.
     */
    public <T extends Context & ActivityLifecycleProvider> CreationFlowHelper(@NonNull T context) {
        this(context, (ActivityLifecycleProvider) context);
    }

    /**
     * If no provider is given, the context is used when it implements ActivityLifecycleProvider.
     */
    public CreationFlowHelper(@NonNull Context context, @Nullable ActivityLifecycleProvider lifecycleProvider) {
        this.context = context;
        this.creationApi = CreationApi.getInstance();
        this.lifecycleProvider = Optional.ofNullable(lifecycleProvider);
        startedEvent = Optional.empty();
        if (lifecycleProvider == null && ActivityLifecycleProvider.class.isInstance(context)) {
            this.lifecycleProvider = Optional.of(ActivityLifecycleProvider.class.cast(context));
        }
    }

    /**
     * Rebuilds the helper from the extras made by buildBundle(). Absent keys fall back to defaults
     * such as false, 0, CreationResume and null. Only these fields are restored; the others keep
     * their initial values.
     */
    public CreationFlowHelper(Context context, Bundle args) {
        this(context, (ActivityLifecycleProvider) null);

        backToMain    = Bundles.getBoolean(     args, mainActivityBackStackKey  , false);
        promptResume  = Bundles.getBoolean(     args, promptKey                 , false);
        launchFlags   = Bundles.getInt(         args, flagsKey                  , 0);
        entryAnimation = Bundles.getInt(        args, entryAnimationKey         , 0);
        entryPoint    = Bundles.getSerializable(args, entryPointKey, MelribexStartedEvent.EntryPoint.CreationResume);
        melribexId   = Bundles.getString(      args, melribexIdKey            , null);
        audioInfo     = (AudioInfo) Bundles.getParcelable(args, audioInfoKey);
        // A missing list keeps the default back stack of AddMomentsActivity alone.
        ArrayList<String> backStackState = args.getStringArrayList(backStackStateKey);
        if (backStackState != null)
            backStack = loadBackStack(backStackState);
    }

    /**
     * The back stack is stored as class names so that it fits in a Bundle. For example, the
     * default stack becomes a list holding only AddMomentsActivity's fully qualified name.
     */
    private Bundle buildBundle() {
        Bundle result = new Bundle();

        result.putBoolean(     mainActivityBackStackKey , backToMain     );
        result.putBoolean(     promptKey                , promptResume   );
        result.putInt(         flagsKey                 , launchFlags    );
        result.putInt(         entryAnimationKey        , entryAnimation );
        result.putSerializable(entryPointKey            , entryPoint     );
        result.putString(      melribexIdKey           , melribexId    );
        result.putParcelable(  audioInfoKey             , audioInfo      );
        ArrayList<String> backStackState = new ArrayList<>();
        for (int ix = 0; ix < backStack.length; ++ix)
            backStackState.add(backStack[ix].getName());
        result.putStringArrayList(backStackStateKey, backStackState);

        return result;
    }

    /**
     * Resolves each name with Class.forName. If any name fails, the whole list is dropped and the
     * current back stack is returned, so the result is never a partly filled array.
     */
    private Class<? extends Activity>[] loadBackStack(List<String> backStackState) {
        Class<? extends Activity>[] result = backStack;
        int ix = 0;
        try {
            result = new Class[backStackState.size()];
            for (; ix < backStackState.size(); ++ix)
                result[ix] = (Class<? extends Activity>)Class.forName(backStackState.get(ix));
        } catch (ClassNotFoundException e) {
            Log.e("CreationFlowHelper", "Class not found: " + backStackState.get(ix));
            e.printStackTrace();
            result = backStack;
        }

        return result;
    }

    /**
     * A null entry point throws right away instead of failing later when the event is built.
     */
    public final CreationFlowHelper setEntryPoint(MelribexStartedEvent.EntryPoint entryPoint) {
        this.entryPoint = Objects.requireNonNull(entryPoint, "entryPoint is required");
        return this;
    }

    /**
     * Changes the activities in the back stack.
     */
    @SafeVarargs
    public final CreationFlowHelper setBackStack(Class<? extends Activity>... backStack) {
        this.backStack = Objects.requireNonNull(backStack, "backStack is required");
        return this;
    }

    /**
     * Passing null clears any pending started event.
     */
    public final CreationFlowHelper setStartedEvent(MelribexStartedEvent evt) {
        this.startedEvent = Optional.ofNullable(evt);
        return this;
    }

    /**
     * The default back stack is
     * <ol>
     *     <li>AddMomentsActivity</li>
     *     <li>PreviewActivity</li>
     * </ol>
     */
    public final CreationFlowHelper withDefaultBackStack() {
        return setBackStack(AddMomentsActivity.class, PreviewActivity.class);
    }

    /**
     * A one-entry stack, so startBackStack() takes its single-activity path unless backToMain is
     * set.
     */
    public final CreationFlowHelper withPreviewBackStack() {
        return setBackStack(PreviewActivity.class);
    }

    public final CreationFlowHelper withSlideInAnimation() {
        entryAnimation = R.anim.fg_slide_in_from_bottom;
        return this;
    }

    /**
     * Takes one of three routes. A non-Activity context hands off to the launcher activity,
     * promptResume checks the current draft first, and any other case launches straight away.
     */
    public final void launch() {
        // Wait until the stored creation flipagrams have been loaded
        CreationApi.getInstance().observeStoredFlipagrams().toBlocking().subscribe();

        Objects.requireNonNull(backStack, "backStack can't be null");
        Objects.requireNonNull(context, "context can't be null");

        // A non-Activity context cannot build the task directly, so the settings go through the
        // launcher activity. FLAG_ACTIVITY_NEW_TASK is required by Android when starting an
        // activity from such a context.
        if (!Activity.class.isInstance(context)) {
            Intent intent = new Intent(context, CreationFlowLauncherActivity.class);
            intent.putExtras(buildBundle());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Activities.startActivityWithTransition(context, intent, entryAnimation, 0);
        } else if (promptResume) {
            // Takes only the first current draft and finds its unreadable video moments off the
            // main thread, then handles the result on the main thread where dialogs can be shown.
            creationApi.currentMelribexRelay.asObservable()
                .compose(lifecycleProvider.isPresent() ? lifecycleProvider.get().bindToLifecycle() : RxUtils.identityTransformer())
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .first()
                .map(melribex -> new Pair<>(melribex, CreationFlipagrams.findUnreadableVideoMoments(melribex)))
                .subscribe(flipIdAndMissingMoments -> {
                    CreationMelribex melribex = flipIdAndMissingMoments.first;
                    // The dialog appears only if at least one moment is readable. For example, 5
                    // moments with 5 unreadable ones fall through to the else branch and start a
                    // fresh draft, while 5 with 2 unreadable show the dialog.
                    if (melribex != null
                    &&  melribex.hasMoments()
                    &&  melribex.getMoments().size() != flipIdAndMissingMoments.second.size()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                            .setMessage(R.string.fg_string_unfinished_melribex_resume_now_or_later);
                        // Resuming rebuilds the stack as AddMomentsActivity under
                        // OrganizeMomentsActivity and opens the existing draft by its id.
                        builder.setPositiveButton(R.string.fg_string_resume, (di, i) -> {
                            final Action0 act = () -> {
                                setBackStack(AddMomentsActivity.class, OrganizeMomentsActivity.class);
                                setStartedEvent(new MelribexStartedEvent(MelribexStartedEvent.EntryPoint.CreationResume));
                                this.melribexId = melribex.getId();
                                launchMelribex();
                            };
                            // With no unreadable moments it resumes directly. Otherwise the user
                            // is warned, and the draft returned by removeMoments is saved as
                            // current before resuming.
                            if (flipIdAndMissingMoments.second.size() == 0) {
                                act.call();
                            } else {
                                new AlertDialog.Builder(CreationFlowHelper.this.context)
                                    .setMessage(R.string.fg_string_moments_lost)
                                    .setPositiveButton(R.string.fg_string_continue, (di2, i2) -> {
                                        CreationApi.getInstance().saveAsCurrent(CreationFlipagrams.removeMoments(melribex, flipIdAndMissingMoments.second));
                                        act.call();
                                    })
                                    .show();
                            }
                        });
                        // Discarding removes the old draft and clears working storage before a
                        // fresh draft is launched on AddMomentsActivity alone.
                        builder.setNeutralButton(R.string.fg_string_discard_start_new, (di, i) -> {
                            setBackStack(AddMomentsActivity.class);
                            setStartedEvent(new MelribexStartedEvent(MelribexStartedEvent.EntryPoint.DiscardStartNew));
                            Crashlytics.log("CreationFlowHelper launch");
                            // Deletes the draft and clears the working directory before launching.
                            // Nulling melribexId keeps launchMelribex() from loading the
                            // discarded id.
                            creationApi.removeMelribex(melribex.getId());
                            Storage.clearWorkingDir();
                            melribexId = null;
                            launchMelribex();
                        });
                        // Unlike cancelling, resume later does not finish the launcher activity.
                        builder.setNegativeButton(R.string.fg_string_resume_later, (di, i) -> pendingAction.ifPresent(Action0::call));
                        // Back or an outside touch runs the pending action and also closes the
                        // launcher activity.
                        builder.setOnCancelListener(di -> {
                            pendingAction.ifPresent(Action0::call);
                            finishLauncher();
                        });
                        builder.show();
                    } else {
                        // With no usable draft, the user's own entry point is reported and a new
                        // draft is started.
                        setBackStack(AddMomentsActivity.class);
                        setStartedEvent(new MelribexStartedEvent(entryPoint));
                        this.melribexId = null;
                        launchMelribex();
                    }
                });
        } else {
            launchMelribex();
        }
    }

    /**
     * Only closes the context when it is the launcher activity and finishOnLaunch is set. Any
     * other Activity is left open.
     */
    final void finishLauncher() {
        if (finishOnLaunch && CreationFlowLauncherActivity.class.isInstance(context)) {
            Log.d("CreationFlowHelper", "CleanUp");
            CreationFlowLauncherActivity.class.cast(context).finish();
        }
    }

    /**
     * A non-null audioInfo overrides the loaded melribex's audio and is saved as current before
     * the moments are checked.
     */
    final void launchMelribex() {
        // The audio and editor overrides below are each saved as current before the moment check,
        // so the following steps work on the updated draft.
        CreationMelribex melribex = creationApi.loadMelribex(melribexId);
        if (audioInfo != null) {
            melribex.setAudioInfo(audioInfo);
            creationApi.saveAsCurrent(melribex);
        }
        if (createFromEditor) {
            // The two start options are copied from this helper's fields.
            melribex.setCreateFrom(1);
            melribex.setStartWithBeautify(startWithBeautify);
            melribex.setStartWithFaceFilters(startWithFaceFilters);
            creationApi.saveAsCurrent(melribex);
        }
        // A melribex with no moments always starts at AddMomentsActivity alone, whatever back
        // stack was set.
        if (!melribex.hasMoments()) {
            setBackStack(AddMomentsActivity.class);
            setStartedEvent(new MelribexStartedEvent(entryPoint));
            this.melribexId = null;
            // The chat room id is attached before the empty draft is saved, so the new draft
            // carries it.
            melribex.setChatRoomId(chatRoomId);
            creationApi.saveAsCurrent(melribex);
            startBackStack(melribex);
        } else {
            // Make sure all moments are cached before continuing
            ProgressDialog dialog = new ProgressDialog(context);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMessage(context.getString(R.string.fg_string_processing_photos));
            dialog.setProgress(0);
            dialog.setMax(100);
            dialog.setIndeterminate(false);
            // The dialog is not cancelable, so the user cannot leave while caching is in progress.
            dialog.setCancelable(false);
            dialog.show();

            // The cache is cleared first so that it holds only this melribex's moments.
            CreationMomentsCache.getInstance().cancelPending();
            CreationMomentsCache.getInstance()
                .cacheAll(melribex.getMoments())
                .compose(lifecycleProvider.isPresent() ? lifecycleProvider.get().bindToLifecycle() : RxUtils.identityTransformer())
                .onBackpressureBuffer()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tuple -> {
                    if (tuple.b == null)
                        momentsLost = true;
                    // c is used as the progress value on a 0–100 scale. The max is set again on
                    // each item to keep that scale.
                    dialog.setProgress(tuple.c);
                    dialog.setMax(100);
                },

                ex -> {
                    // On an error, pending caching is cancelled and the launcher closes, either
                    // when the error dialog is dismissed or at once if there is no dialog.
                    CreationMomentsCache.getInstance().cancelPending();
                    dialog.dismiss();

                    AlertDialog errorDialog = Dialogs.createErrorDialog(context, ex);
                    if (errorDialog != null) {
                        errorDialog.setOnDismissListener(dialog1 -> finishLauncher());
                        errorDialog.show();
                    } else {
                        finishLauncher();
                    }
                },

                () -> {
                    dialog.dismiss();

                    // When every moment cached, the stack starts at once. Otherwise moments
                    // without a source are removed and the user decides based on what remains.
                    if (momentsLost == false) {
                        startBackStack(melribex);
                    } else {
                        CreationFlipagrams.removeUnsourcedMoments(melribex);
                        if (melribex.hasMoments()) {
                            // Some moments remain, so the user can continue with them or give up,
                            // which runs the pending action.
                            Dialogs.createConfirmDialog(
                                context,
                                R.string.fg_string_moments_lost,
                                R.string.fg_string_continue, R.string.fg_string_cancel,
                                (di, iwhich) -> {
                                    di.cancel();
                                    startBackStack(melribex);
                                },
                                (di, iwhich) -> {
                                    di.cancel();
                                    pendingAction.ifPresent(Action0::call);
                                });
                        } else {
                            Dialogs.createOkDialogWithListenerByResId(
                                context,
                                R.string.fg_string_no_moments_found,
                                (di, iwhich) -> {
                                    di.cancel();

                                    // Delete the bad creation melribex
                                    Crashlytics.log("CreationFlowHelper doLaunch");
                                    // No moments are left, so the draft is removed and nothing is
                                    // launched.
                                    creationApi.removeMelribex(melribex.getId());
                                    pendingAction.ifPresent(Action0::call);
                                });
                        }
                    }
                });
        }
    }

    final void startBackStack(CreationMelribex melribex) {
        // A draft with moments has its dimension detected again and its video render cleared, then
        // it is saved before the screens open.
        if (melribex.hasMoments()) {
            CreationFlipagrams.autoDetectDimension(melribex);
            melribex.setVideoRender(null);
            creationApi.saveAsCurrent(melribex);
        }

        // The started event is sent asynchronously after the draft count and the count of all
        // flipagrams are attached. The activities start without waiting for it, and this chain is
        // not bound to any lifecycle.
        startedEvent.ifPresent(event -> {
            CreationApi.getInstance().observeDrafts()
                    .doOnNext(draftFlipagrams -> {
                        event.withDraftCount(draftFlipagrams.size());
                    })
                    .flatMap(flipagrams -> {
                        return CreationApi.getInstance().observeAllFlipagrams();
                    })
                    .doOnNext(flipagrams -> {
                        event.withFailedUploadCount(flipagrams.size());
                    })
                    .subscribe(flipagrams -> {
                        event.send();
                    });
        });
        // One slot is added for MainActivity when backToMain is set. For example, with
        // AddMomentsActivity and OrganizeMomentsActivity and backToMain true, there are 3 intents:
        // MainActivity, AddMomentsActivity, OrganizeMomentsActivity.
        Intent[] intents = new Intent[backToMain ? backStack.length + 1 : backStack.length];
        int ixCurrent = 0;
        if (backToMain) {
            intents[ixCurrent++] = new Intent(context, MainActivity.class)
                    .setAction(Intent.ACTION_MAIN)
                    .setFlags(launchFlags);
        }
        for (Class<? extends Activity> activityClass : backStack) {
            Intent intent = new Intent(context, activityClass);
            intent.putExtra(ActivityConstants.EXTRA_FROM_CHATROOM, extraFlag);
            // Only the first intent gets the flags. With backToMain, ixCurrent is already 1 here,
            // so no back stack intent gets them.
            if (ixCurrent == 0 && launchFlags != 0)
                intent.setFlags(launchFlags);
            intents[ixCurrent++] = intent;
        }
        // A single activity without MainActivity is started on its own with the showDrafts extra.
        // The prepared intents array is not used on this path.
        if (backStack.length == 1 && !backToMain) {
            Intent intent = new Intent(context, backStack[0]);
            intent.putExtra("showDrafts", showDrafts);
            intent.putExtra(ActivityConstants.EXTRA_FROM_CHATROOM, extraFlag);
            if (launchFlags != 0)
                intent.setFlags(launchFlags);
            Activities.startActivityWithTransition(context, intent, entryAnimation, 0);
        } else {
            // Starts the whole array at once with the last intent on top. The enter animation can
            // only be applied when the context is an Activity.
            ContextCompat.startActivities(context, intents, null);
            if (Activity.class.isInstance(context))
                Activity.class.cast(context).overridePendingTransition(entryAnimation, 0);
        }

        // The launcher is closed only after the new activities have been requested.
        finishLauncher();
    }
}
