/*
 * Screen where the user reorders, deletes and opens the moments of the current melribex in a grid,
 * and picks its orientation. A loaded melribex is cached and saved on an io thread, then shown
 * through an OrderMomentsGridAdapter whose position 0 is a header, while an ItemTouchHelper moves
 * entries in the adapter's moments list. Drops and deletions feed two relays that are merged and
 * debounced into saveMelribex, which writes the adapter's order back to the melribex. A third
 * relay drives the show and hide animations of the orientation options, and the next button
 * continues into the preview flow.
 */
package com.dalviza.melribex.creation;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.annimon.stream.Optional;
import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.creation.CreationFlipagrams;
import com.dalviza.melribex.api.creation.CreationMoment;
import com.dalviza.melribex.api.creation.Dimension;
import com.dalviza.melribex.creation.adapters.OrderMomentsGridAdapter;
import com.dalviza.melribex.rx.OnlyNextObserver;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.PermissionHelper;
import com.dalviza.melribex.util.Toasts;
import com.dalviza.melribex.view.animation.AbstractAnimatorListener;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxrelay.PublishRelay;
import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.RxLifecycle;

import java.io.File;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.internal.operators.OperatorAsObservable;
import rx.internal.operators.OperatorDistinctUntilChanged;
import rx.schedulers.Schedulers;

public class OrganizeMomentsActivity extends AbstractCreationActivity {

    /**
     * Sort choices, each pairing a label resource with a comparator over moments. MANUAL and
     * SELECTION compare stored order numbers in ascending order, and OLDEST compares date taken in
     * ascending order. SHUFFLE carries a null comparator.
     */
    public enum SortOption {
        MANUAL(R.string.fg_creation_sort_manual, (moment, moment2) ->
                Integer.valueOf(moment.getManualOrder()).compareTo(moment2.getManualOrder())),

        OLDEST(R.string.fg_creation_sort_oldest, (moment, moment2) ->
                ((Long) moment.getMediaItem().getDateTaken()).compareTo(moment2.getMediaItem().getDateTaken())),

        /**
         * The operands are swapped relative to OLDEST, so later dates come first.
         */
        NEWEST(R.string.fg_creation_sort_newest, (moment, moment2) ->
                ((Long) moment2.getMediaItem().getDateTaken()).compareTo(moment.getMediaItem().getDateTaken())),

        SELECTION(R.string.fg_creation_sort_selection, (moment, moment2) ->
                Integer.valueOf(moment.getSelectionOrder()).compareTo(moment2.getSelectionOrder())),

        SHUFFLE(R.string.fg_creation_sort_shuffle, null);

        private final int labelResId;
        public final Comparator<CreationMoment> comparator;

        SortOption(int labelResId, Comparator<CreationMoment> comparator) {
            this.labelResId = labelResId;
            this.comparator = comparator;
        }
    }

    public enum DisplayStyleOption {
        FIT,
        FILL;
    }

    /**
     * Filled by the generated ViewBinder when ButterKnife.bind runs in onCreate.
     */
    @Bind(R.id.organize_moments_moments_grid)      RecyclerView momentsGrid;
    @Bind(R.id.organize_moments_close)             ImageView    organizeMomentsClose;
    @Bind(R.id.organize_moments_next)              TextView     next;
    @Bind(R.id.organize_moments_orientation)       TextView     organizeMomentsOrientation;

    @Bind(R.id.orientation_vertical_indicator)            View orientationVerticalIndicator;
    @Bind(R.id.orientation_vertical_container)            View orientationVerticalContainer;

    @Bind(R.id.orientation_square_indicator)              View orientationSquareIndicator;
    @Bind(R.id.orientation_square_container)              View orientationSquareContainer;

    @Bind(R.id.orientation_landscape_indicator)           View orientationLandscapeIndicator;
    @Bind(R.id.orientation_landscape_container)           View orientationLandscapeContainer;

    @Bind(R.id.orientation_options)                       View orientationOptions;
    @Bind(R.id.orientation_text_container)                View orientationTextContainer;
    @Bind(R.id.orientation_chevron)                       View orientationChevron;
    @Bind(R.id.orientation_options_interceptor)           View orientationOptionsInterceptor;

    /**
     * Created by setUpGrid and replaced on each orientation change. It stays null until the first
     * load, and onMelribexLoaded uses that to decide whether to build the grid.
     */
    OrderMomentsGridAdapter adapter;

    /**
     * Used for the saves in saveMelribex and after an orientation change.
     */
    final CreationApi creationApi3 = CreationApi.getInstance();

    private final PublishRelay<Boolean> dragStateRelay = PublishRelay.create();  // true for dragged, false for dropped
    /**
     * Fired after a deletion. It is merged with drop events into the debounced save built in
     * onCreate.
     */
    final PublishRelay<Void> momentsChangedRelay = PublishRelay.create();

    /**
     * Requested visibility of the orientation options. It is filtered by distinctUntilChanged
     * before animating, and the orientation text toggle reads it back to flip the state.
     */
    final PublishRelay<Boolean> optionsVisibleRelay = PublishRelay.create();

    /**
     * saveMelribex clears this flag, and onMelribexLoaded reads it and sets it again.
     */
    final AtomicBoolean initialLoad = new AtomicBoolean(true);

    /**
     * Both sets are built once in onCreate. The visibility subscriber cancels both before starting
     * one, so a quick toggle never leaves a show and a hide running on the same views.
     */
    AnimatorSet showOptionsAnimator;
    AnimatorSet   hideOptionsAnimator;

    ItemTouchHelper.Callback dragCallback = new ItemTouchHelper.Callback() {
        @Override
        public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Only moment cells return drag flags, so the header and any other cell type stay
            // where they are.
            if (viewHolder instanceof OrderMomentsGridAdapter.MomentViewHolder) {
                // Drag flags for up, down, start and end
                return 3342336;
            } else {
                // Other view types are not draggable
                return 0;
            }
        }

        @Override
        public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder fromViewHolder, RecyclerView.ViewHolder toViewHolder) {
            // Check that we're not switching with header
            if (fromViewHolder.getAdapterPosition() != 0 && toViewHolder.getAdapterPosition() != 0) {
                OrderMomentsGridAdapter adapter = OrganizeMomentsActivity.this.adapter;
                // Adapter positions count the header at 0, so one is subtracted to index moments.
                // For example, dragging from position 3 to position 1 gives coordinateFrom 2 and
                // coordinateTo 0: moments[2] is removed, inserted at index 0, and the move from 3
                // to 1 is notified.
                final int offset = 1;  // Position 0 holds the header
                int coordinateFrom = fromViewHolder.getAdapterPosition() - offset;
                int coordinateTo = toViewHolder.getAdapterPosition() - offset;

                // A source index past the list leaves it unchanged. A target index at or past the
                // end (after the removal) appends the moment instead of inserting it.
                if (coordinateFrom < adapter.moments.size()) {
                    final CreationMoment moment = adapter.moments.remove(coordinateFrom);

                    if (coordinateTo < adapter.moments.size()) {
                        adapter.moments.add(coordinateTo, moment);
                    } else {
                        adapter.moments.add(moment);
                    }
                }

                adapter.emptyItemClicks.call(null);

                adapter.notifyItemMoved(coordinateFrom + offset, coordinateTo + offset);
            }

            // True is returned even when the header was involved and nothing moved.
            return true;
        }

        @Override
        public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // no-op
        }

        @Override
        public final void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // This callback is called repeatedly while a cell is drawn, so the same
            // isCurrentlyActive value arrives many times per drag. The drag-state stream applies
            // distinctUntilChanged, so only a change from true to false counts as a drop and
            // triggers a save. The cell's own relay is told whether it is being dragged.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

            if (viewHolder instanceof OrderMomentsGridAdapter.MomentViewHolder) {
                ((OrderMomentsGridAdapter.MomentViewHolder) viewHolder).selectionRelay.call(isCurrentlyActive);

                dragStateRelay.call(isCurrentlyActive);
            }
        }
    };

    /**
     * Clears any activities above an existing instance and records whether the flow came from the
     * chat room. The next button later forwards that value to the preview.
     */
    public static void launch(Activity fromActivity, boolean launchedFromChatRoom) {
        Intent intent = new Intent(fromActivity, OrganizeMomentsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(ActivityConstants.EXTRA_FROM_CHATROOM, launchedFromChatRoom);
        Activities.startActivity(fromActivity, intent);
    }

    /**
     * Starts the creation flow for this melribex's id with a preview back stack set to this
     * activity, clearing activities above it.
     */
    public static void launchForMelribex(AbstractCreationActivity fromActivity, final CreationMelribex creationMelribex) {
        CreationFlowHelper flowHelper = new CreationFlowHelper(fromActivity);
        flowHelper.melribexId = creationMelribex.getId();
        CreationFlowHelper backStackFlowHelper = flowHelper.withPreviewBackStack()
                .setBackStack(OrganizeMomentsActivity.class);
        backStackFlowHelper.launchFlags = Intent.FLAG_ACTIVITY_CLEAR_TOP;
        backStackFlowHelper.launch();
    }

    @Override
    protected final void onMelribexSet(@NonNull Optional<CreationMelribex> previousMelribex,
                                           @NonNull CreationMelribex melribex) {
        Dimension dimension = melribex.getDimension();
        // All three indicators are hidden first so that only the one for the current dimension
        // ends up visible. A dimension outside the three cases leaves them all hidden and the
        // label text unchanged.
        orientationVerticalIndicator.setVisibility(View.INVISIBLE);
        orientationSquareIndicator.setVisibility(View.INVISIBLE);
        orientationLandscapeIndicator.setVisibility(View.INVISIBLE);

        switch (dimension) {
            case PORTRAIT:
                organizeMomentsOrientation.setText(R.string.fg_string_vertical);
                orientationVerticalIndicator.setVisibility(View.VISIBLE);
                break;
            case SQUARE:
                organizeMomentsOrientation.setText(R.string.fg_string_square);
                orientationSquareIndicator.setVisibility(View.VISIBLE);
                break;
            case LANDSCAPE:
                organizeMomentsOrientation.setText(R.string.fg_string_landscape);
                orientationLandscapeIndicator.setVisibility(View.VISIBLE);
                break;
            default:
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without storage read permission, this screen closes and AddMomentsActivity opens,
        // sliding in from the bottom.
        if (!PermissionHelper.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            finish();
            Activities.startActivityWithTransition(this,
                    new Intent(this.getApplicationContext(), AddMomentsActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), R.anim.fg_slide_in_from_bottom, 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // FTUE dialog
        SharedPreferences moreMusicPrefs = getSharedPreferences("ReorderVideo", Activity.MODE_PRIVATE);
        // The introduction dialog is shown when the stored counter is 0 or missing. The counter is
        // then written as 1, so the dialog does not appear again while these preferences are kept.
        int ftueTimesRun = moreMusicPrefs.getInt("OrganizeMomentsActivity-ftue", 0);
        if (ftueTimesRun <= 0) {
            ReorderEditDialogFragment.newInstance().show(getSupportFragmentManager(), "ReorderEditDialogFragment");
            moreMusicPrefs.edit().putInt("OrganizeMomentsActivity-ftue", 1).apply();
        }

        // The icon color is applied on every resume and again in onPrepareOptionsMenu, so it stays
        // opaque black after the menu is rebuilt.
        setNavigationIconColor(0xFF000000);

        // If the melribex has no moments left, the user sees a toast and is sent back to add
        // moments, with activities above that screen cleared.
        currentMelribex.ifPresent(melribex -> {
            if (!melribex.hasMoments()) {
                Toasts.forResource(R.string.fg_string_no_more_moments_to_edit).show();
                finish();
                Activities.startActivity(this, new Intent(this, AddMomentsActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        });
    }

    @Override
    public final void onMelribexLoaded(@NonNull CreationMelribex loadedMelribex) {
        // Only the first value is taken, bound to the activity lifecycle. Moments are cached and
        // saved on the io scheduler, and the result returns to the main thread before any view is
        // touched.
        Observable.just(loadedMelribex)
                .first()
                .compose(RxLifecycle.bindActivity(lifecycleSubject))
                .observeOn(Schedulers.io())
                .map(melribex -> CreationFlipagrams.cacheMomentsAndSave(this, creationApi, melribex))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(OnlyNextObserver.create(loaded -> {
                    // The first load has no adapter yet, so the touch helper is attached once here
                    // and the grid is built. Later loads reuse that grid and its touch helper.
                    if (adapter == null) {
                        momentsGrid.setHasFixedSize(true);

                        ItemTouchHelper touchHelper = new ItemTouchHelper(dragCallback);
                        touchHelper.attachToRecyclerView(momentsGrid);

                        setUpGrid(loaded);
                    } else if (initialLoad.getAndSet(true)) {
                        // getAndSet reads the flag and restores it in one step. A load right after
                        // saveMelribex cleared the flag skips resetting the adapter, so the user's
                        // order stays. Any later load, with the flag back at true, replaces the
                        // adapter's data.
                        adapter.setMelribex(loaded);
                    }
                }));
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        setNavigationIconColor(0xFF000000);

        return true;
    }

    private void setUpGrid(CreationMelribex presetMelribex) {
        // The grid uses three columns by default and two for landscape. It is rebuilt in full on
        // every call, including each orientation change.
        int gridWidth = 3;
        if (presetMelribex.getDimension() == Dimension.LANDSCAPE) {
            gridWidth = 2;
        }
        momentsGrid.setLayoutManager(new GridLayoutManager(OrganizeMomentsActivity.this, gridWidth));

        // This callback runs when the add-moments cell is tapped. Saving first stores the current
        // order in the melribex before AddMomentsActivity opens.
        adapter = new OrderMomentsGridAdapter(presetMelribex, this, position -> {
            // Save the current order before switching to add moments
            saveMelribex();
            Intent launchingIntent = new Intent(this, AddMomentsActivity.class);
            launchingIntent.putExtra("addMoreMoments", true);
            Activities.startActivity(this, launchingIntent);
        });
        momentsGrid.setAdapter(adapter);

        // Both click streams are tied to DESTROY, and -1 values from the adapter are dropped
        // before acting.
        adapter.momentClicks
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .filter(momentId -> momentId != -1)
                .subscribe(moment -> EditMomentsActivity.start(OrganizeMomentsActivity.this, moment));
        adapter.deleteClicks
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .filter(imgToRemovePos -> imgToRemovePos != -1)
                .subscribe(imgToRemovePos -> {
                    AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
                    deleteDialog.setMessage(getString(R.string.fg_string_delete_moment_warning));
                    deleteDialog.setPositiveButton(R.string.fg_string_yes, (dialog, which) -> {
                        // imgToRemovePos is an adapter position, so one is subtracted for the
                        // header: deleting position 2 removes moments[1]. The range notification
                        // then refreshes the later cells whose positions shifted.
                        final CreationMoment moment = adapter.moments.get(imgToRemovePos - 1);
                        File source = new File(moment.getMediaItem().getSourceUri().getPath());
                        adapter.moments.remove(imgToRemovePos - 1);
                        adapter.notifyItemRemoved(imgToRemovePos);
                        adapter.notifyItemRangeChanged(imgToRemovePos, adapter.moments.size());

                        // Starts the debounced save of the shortened list.
                        momentsChangedRelay.call(null);

                        // Clean up camera source files
                        int duplicateSources = 0;
                        // The source file is deleted only when it exists, no remaining moment uses
                        // the same path, and the moment came from the CAMERA provider. For
                        // example, two moments sharing one camera file keep it until the second of
                        // them is deleted.
                        for (CreationMoment momentInGrid : adapter.moments) {
                            duplicateSources += momentInGrid.getMediaItem().getSourceUri().getPath().equals(source.getPath()) ? 1 : 0;
                        }

                        if (source.exists() && duplicateSources == 0 && "CAMERA".equals(moment.getMediaItem().getProviderSourceName())) {
                            source.delete();
                        }
                    });
                    // Cancel has no listener, so it only closes the dialog.
                    deleteDialog.setNegativeButton(R.string.fg_string_cancel, null);
                    deleteDialog.show();
                });
    }

    /**
     * Stores the adapter's order in the current melribex, sets the sort-order lock and saves it.
     * Clearing initialLoad keeps the next load from resetting the adapter. With no moments left,
     * the user is sent back to AddMomentsActivity. This is called on the main thread by the
     * debounced save and before adding moments.
     */
    final void saveMelribex() {
        if (currentMelribex.isPresent()) {
            CreationMelribex melribexToSave = currentMelribex.get();
            melribexToSave.setMoments(adapter.moments);
            initialLoad.set(false);

            melribexToSave.setLockSortOrder(true);
            creationApi3.saveAsCurrent(melribexToSave);
            // This check runs after saving, so an empty melribex is still stored before the screen
            // leaves.
            if (!melribexToSave.hasMoments()) {
                finish();
                Activities.startActivity(this, new Intent(this, AddMomentsActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers storage read permission with the permission helper. onStart separately closes
        // this screen when the permission is not granted.
        permissionHelper.addPendingPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        setContentView(R.layout.activity_organize_moments);
        ButterKnife.bind(this);

        organizeMomentsClose.setOnClickListener((view) -> onBackPressed());

        // Orientation options animations
        orientationOptions.setPivotY(0);
        // With the pivot at the top, the options unfold downward. The show set scales them in,
        // turns the chevron 180 degrees and fades in the interceptor, making both views visible
        // when it starts. Only the scale animator gets the short system duration.
        int duration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        ObjectAnimator orientationOptionsAnimator = ObjectAnimator.ofFloat(orientationOptions, View.SCALE_Y, 0f, 1f).setDuration(duration);
        ObjectAnimator chevronAnimator = ObjectAnimator.ofFloat(orientationChevron, View.ROTATION, 0f, 180f);
        ObjectAnimator optionsInterceptorAnimator = ObjectAnimator.ofFloat(orientationOptionsInterceptor, View.ALPHA, 0f, 1f);
        optionsInterceptorAnimator.addListener(new AbstractAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                orientationOptionsInterceptor.setVisibility(View.VISIBLE);
                orientationOptions.setVisibility(View.VISIBLE);
            }
        });
        showOptionsAnimator = new AnimatorSet();
        showOptionsAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        showOptionsAnimator.playTogether(orientationOptionsAnimator, chevronAnimator, optionsInterceptorAnimator);

        // The hide set reverses each animation and sets both views GONE when it ends, so a closed
        // panel takes no layout space and no longer receives taps.
        orientationOptionsAnimator = ObjectAnimator.ofFloat(orientationOptions, View.SCALE_Y, 1f, 0f).setDuration(duration);
        chevronAnimator = ObjectAnimator.ofFloat(orientationChevron, View.ROTATION, 180f, 0f);
        optionsInterceptorAnimator = ObjectAnimator.ofFloat(orientationOptionsInterceptor, View.ALPHA, 1f, 0f);
        optionsInterceptorAnimator.addListener(new AbstractAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                orientationOptionsInterceptor.setVisibility(View.GONE);
                orientationOptions.setVisibility(View.GONE);
            }
        });
        hideOptionsAnimator = new AnimatorSet();
        hideOptionsAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        hideOptionsAnimator.playTogether(orientationOptionsAnimator, chevronAnimator, optionsInterceptorAnimator);

        //
        // Save the melribex when:
        //    reordering is done (i.e. when the user lifts
        //                         his finger from the drag handle)
        //                                             OR
        //    the moments have changed
        Observable.merge(
                dragStateRelay.lift(OperatorDistinctUntilChanged.instance()).filter(dragStarted -> !dragStarted),
                momentsChangedRelay)
                .debounce(300, TimeUnit.MILLISECONDS)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vHolder -> saveMelribex());

        // Any click first hides the options. A melribex with no moments just closes this screen;
        // otherwise the preview flow opens with the chat-room flag taken from the launching
        // intent.
        RxView.clicks(findViewById(R.id.organize_moments_next))
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .doOnNext(ignored -> optionsVisibleRelay.call(false))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(click -> currentMelribex.ifPresent(melribex -> {
                    if (!melribex.hasMoments()) {
                        OrganizeMomentsActivity.this.finish();
                    } else {
                        CreationFlowHelper flowHelper = new CreationFlowHelper(OrganizeMomentsActivity.this);
                        flowHelper.melribexId = melribex.getId();
                        CreationFlowHelper previewFlowHelper = flowHelper.withPreviewBackStack();
                        previewFlowHelper.extraFlag = getIntent().getBooleanExtra(ActivityConstants.EXTRA_FROM_CHATROOM, false);
                        previewFlowHelper.launchFlags = Intent.FLAG_ACTIVITY_CLEAR_TOP;
                        previewFlowHelper.launch();
                    }
                }));

        // Orientation taps are mapped to dimensions, throttled to one per 100 ms, and hide the
        // options. distinctUntilChanged then drops a repeat of the last chosen dimension, so
        // tapping the same orientation twice applies it once.
        Observable.merge(
                RxView.clicks(orientationVerticalContainer)
                    .map(click -> Dimension.PORTRAIT),
                RxView.clicks(orientationSquareContainer)
                    .map(click -> Dimension.SQUARE),
                RxView.clicks(orientationLandscapeContainer)
                    .map(click -> Dimension.LANDSCAPE)
        ).throttleFirst(100, TimeUnit.MILLISECONDS)
                .doOnNext(ignored -> optionsVisibleRelay.call(false))
                .lift(OperatorDistinctUntilChanged.instance())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(dimension -> currentMelribex.ifPresent(melribex -> {
                    // The dimension is applied and saved, then the grid is rebuilt because its
                    // column count depends on the dimension. The new adapter gets fresh click
                    // subscriptions.
                    CreationFlipagrams.applyDimension(melribex, dimension);
                    creationApi3.saveAsCurrent(melribex);
                    setUpGrid(melribex);
                }));

        // An animation starts only when the requested visibility changes. Both sets are cancelled
        // first, so a show and a hide never overlap.
        optionsVisibleRelay.lift(OperatorDistinctUntilChanged.instance())
                .compose(RxLifecycle.bindActivity(lifecycleSubject))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isVisible -> {
                    showOptionsAnimator.cancel();
                    hideOptionsAnimator.cancel();
                    if (isVisible) {
                        showOptionsAnimator.start();
                    } else {
                        hideOptionsAnimator.start();
                    }
                });

        // This value is sent after the subscriber above exists, so it starts the hide animation
        // and leaves the panel GONE.
        optionsVisibleRelay.call(false);

        // PublishRelay keeps no last value, so startWith(false) gives the toggle a starting state.
        // Each throttled tap emits the opposite of the latest visibility back into the relay; for
        // example, with the options shown, a tap emits false and starts the hide set.
        RxView.clicks(orientationTextContainer)
                .throttleFirst(100, TimeUnit.MILLISECONDS)
                .withLatestFrom(
                        optionsVisibleRelay.lift(OperatorAsObservable.instance()).startWith(false),
                        (click, isVisible) -> !isVisible
                )
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(optionsVisibleRelay);
        // Tapping the interceptor closes the options.
        RxView.clicks(orientationOptionsInterceptor)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(click -> optionsVisibleRelay.call(false));

        // On this screen the close button is hidden and the next button reads done.
        organizeMomentsClose.setVisibility(View.GONE);
        next.setText(R.string.fg_string_done);
    }
}
