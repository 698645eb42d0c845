/*
 * Lets the user rearrange a melribex's moments in a grid and writes each new order back.
 * loadMelribex builds the adapter, the grid layout and the drag helper on its first call, and only
 * passes later melribex values to the adapter. Drags, deletions and sort choices edit the
 * adapter's moment list in place. Drag ends and momentsChangedRelay events feed a stream, set up
 * in onCreateView, that posts saveMomentOrder to the grid; display style choices call it directly.
 * The needsReload flag, shared by loading and saving, stops the load that follows a save from
 * applying the melribex again.
 */
package com.dalviza.melribex.creation;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.creation.CreationMoment;
import com.dalviza.melribex.api.creation.Dimension;
import com.dalviza.melribex.creation.adapters.OrderMomentsGridAdapter;
import com.dalviza.melribex.creation.camera.CameraAddMomentsActivity;
import com.dalviza.melribex.view.BottomSheetDialogs;
import com.jakewharton.rxrelay.PublishRelay;
import com.trello.rxlifecycle.FragmentEvent;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.internal.operators.OperatorDistinctUntilChanged;
import rx.schedulers.Schedulers;

/**
 * Grid screen for reordering, deleting and sorting a melribex's moments. Every change is written
 * back to the current melribex through saveMomentOrder.
 */
public class OrderMomentsFragment extends AbstractCreationFragment {

    public enum DisplayStyleOption {
        FIT,
        FILL
    }

    public enum SortOption {
        /**
         * Each comparator sorts its key in ascending order. NEWEST swaps r and l, so dates 100 and
         * 200 come out as 200 then 100, while OLDEST gives 100 then 200.
         */
        MANUAL(R.string.fg_creation_sort_manual, (l, r) -> {
            return Integer.valueOf(l.getManualOrder()).compareTo(r.getManualOrder());
        }),
        OLDEST(R.string.fg_creation_sort_oldest, (l, r) -> {
            return ((Long) l.getMediaItem().getDateTaken()).compareTo(r.getMediaItem().getDateTaken());
        }),
        NEWEST(R.string.fg_creation_sort_newest, (l, r) -> {
            return ((Long) r.getMediaItem().getDateTaken()).compareTo(l.getMediaItem().getDateTaken());
        }),
        SELECTION(R.string.fg_creation_sort_selection, (l, r) -> {
            return Integer.valueOf(l.getSelectionOrder()).compareTo(r.getSelectionOrder());
        }),
        /**
         * SHUFFLE carries no comparator, so showSortOptions must send it down its own shuffle
         * branch.
         */
        SHUFFLE(R.string.fg_creation_sort_shuffle, null);

        private final int labelRes;
        public final Comparator<CreationMoment> comparator;

        SortOption(int labelRes, Comparator<CreationMoment> comparator) {
            this.labelRes = labelRes;
            this.comparator = comparator;
        }
    }

    private final CreationApi creationApi = CreationApi.getInstance();
    /**
     * Receives isCurrentlyActive from touchCallback each time a dragged item is drawn.
     */
    private final PublishRelay<Boolean> draggingRelay = PublishRelay.create();
    /**
     * Fired with null after a delete or a sort; each event leads to a save through the stream
     * built in onCreateView.
     */
    final PublishRelay<Void> momentsChangedRelay = PublishRelay.create();

    @Bind(R.id.moments_grid)
    RecyclerView momentsGrid;

    /**
     * Stays null until the first loadMelribex call, which is also where the grid gets its layout
     * manager and adapter.
     */
    OrderMomentsGridAdapter gridAdapter;

    /**
     * Starts true so the first load after creation applies the melribex. saveMomentOrder clears
     * it so the next load keeps the grid as it is, because the grid already holds that order.
     */
    private final AtomicBoolean needsReload = new AtomicBoolean(true);

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_creation_order_moments, container, false);
        // Binding has to come first because the subscriber below reads momentsGrid. Dragging
        // values pass through distinct-until-changed and then the lambda, so only a change to
        // false, meaning the end of a drag, goes on. A drag that reports true on many frames
        // therefore yields one save. The subscription ends at the fragment's DESTROY event, and
        // View.post runs saveMomentOrder on the main thread, where the adapter list is edited.
        ButterKnife.bind(this, view);

        // save the order once a drag ends or the moments change
        Observable.b(
            draggingRelay.lift(OperatorDistinctUntilChanged.instance()).c((dragging) -> !dragging),
            momentsChangedRelay)
            .b(300L, TimeUnit.MILLISECONDS)
            .a(bindUntilEvent(FragmentEvent.DESTROY))
            .a(Schedulers.d())
            .c((s) -> momentsGrid.post(this::saveMomentOrder));

        return view;
    }

    @Override
    protected final void loadMelribex(@NonNull final CreationMelribex melribex) {
        // Setup runs only once per fragment. Later loads only hand the new melribex to the
        // existing adapter.
        if (gridAdapter == null) {
            // Landscape melribexes get two columns; every other dimension gets three.
            final int spanCount = melribex.getDimension() == Dimension.LANDSCAPE ? 2 : 3;
            gridAdapter = new OrderMomentsGridAdapter(melribex, getCreationActivity());

            momentsGrid.setHasFixedSize(true);
            momentsGrid.setLayoutManager(new GridLayoutManager(getCreationActivity(), spanCount));
            momentsGrid.setAdapter(gridAdapter);

            // touchCallback handles reordering, and the helper is attached once, together with the
            // adapter.
            final ItemTouchHelper helper = new ItemTouchHelper(touchCallback);
            helper.attachToRecyclerView(momentsGrid);

            gridAdapter.momentClicks
                .a(bindUntilEvent(FragmentEvent.DESTROY))
                .c((position) -> {
                    // The hosting activity must be an EditMomentsActivity, or this cast throws
                    // ClassCastException.
                    final EditMomentsActivity activity = (EditMomentsActivity) getCreationActivity();
                    final int intValue = position;
                    activity.viewPager.setCurrentItem(0);
                    activity.momentsPager.showMoment(intValue, true);
                });

            gridAdapter.deleteClicks
                .a(bindUntilEvent(FragmentEvent.DESTROY))
                .c((position) -> {
                    new AlertDialog.Builder(getCreationActivity())
                                   .setMessage(getString(R.string.fg_string_delete_moment_warning))
                                   .setPositiveButton(R.string.fg_string_yes, (dialog, which) -> {
                                       // The moment is read at the position captured when delete
                                       // was tapped. Its source file is deleted only when it
                                       // exists and the moment's provider is CAMERA; files from
                                       // other providers stay on disk.
                                       final CreationMoment moment = gridAdapter.moments.get(position);
                                       final File sourceFile = new File(moment.getMediaItem().getSourceUri().getPath());
                                       if (sourceFile.exists() && "CAMERA".equals(moment.getMediaItem().getProviderSourceName())) {
                                           sourceFile.delete();
                                       }

                                       // The int cast selects List.remove(int index). With the
                                       // boxed Integer, the remove(Object) overload would run
                                       // instead.
                                       gridAdapter.moments.remove((int) position);
                                       gridAdapter.notifyItemRemoved(position);
                                       // Triggers a save; if this was the last moment,
                                       // saveMomentOrder then leaves for the camera screen.
                                       momentsChangedRelay.call(null);
                                   })
                                   .setNegativeButton(R.string.fg_string_cancel, null)
                                   .show();
                });
        } else if (needsReload.getAndSet(true)) {
            // getAndSet(true) returns the old value and leaves the flag true either way. After a
            // save sets it false, the next load skips setMelribex but re-arms the flag, and the
            // load after that applies the melribex again.
            gridAdapter.setMelribex(melribex);
        }
    }

    @OnClick(R.id.style_options)
    protected void showDisplayStyleOptions() {
        new BottomSheetDialogs.Builder(getContext())
            .addOption(R.string.fg_string_fit, (v) -> {
                gridAdapter.setDisplayStyle(DisplayStyleOption.FIT);
                // Saves at once rather than through momentsChangedRelay and the posted stream.
                saveMomentOrder();
            })
            .addOption(R.string.fg_string_fill, (v) -> {
                gridAdapter.setDisplayStyle(DisplayStyleOption.FILL);
                saveMomentOrder();
            })
            .build()
            .show();
    }

    @OnClick(R.id.sort_options)
    protected void showSortOptions() {
        final BottomSheetDialogs.Builder builder = new BottomSheetDialogs.Builder(getContext());
        final int length = SortOption.values().length;

        for (int i = 0; i < length; i++) {
            // Each option's lambda captures its own SortOption, so a tap applies the matching
            // sort.
            final SortOption so = SortOption.values()[i];
            builder.addOption(so.labelRes, (v) -> {
                if (so.equals(SortOption.SHUFFLE)) {
                    Collections.shuffle(gridAdapter.moments);
                    gridAdapter.notifyDataSetChanged();
                } else {
                    // Sorting rearranges gridAdapter.moments in place, so notifyDataSetChanged
                    // redraws every cell from the new order.
                    Collections.sort(gridAdapter.moments, so.comparator);
                    gridAdapter.notifyDataSetChanged();
                }
                momentsChangedRelay.call(null);
            });
        }

        builder.build().show();
    }

    final void saveMomentOrder() {
        // Nothing is saved while no melribex is loaded.
        if (getCreationActivity().currentMelribex.hasValue()) {
            final CreationMelribex melribex = getCreationActivity().currentMelribex.getValue();
            // Hands the adapter's current list to the melribex, so the grid's order is the order
            // that gets saved.
            melribex.setMoments(gridAdapter.moments);
            // Cleared before saving, so the next loadMelribex call leaves the adapter alone
            // instead of applying the melribex again.
            needsReload.set(false);
            melribex.setLockSortOrder(true);
            creationApi.save(melribex);

            // Once the last moment is gone, this screen's activity finishes and the camera add
            // screen starts. FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing
            // instance of that screen in the task.
            if (!melribex.hasMoments()) {
                getCreationActivity().finish();
                Activities.start(getActivity(), new Intent(getCreationActivity(), CameraAddMomentsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        }
    }

    private ItemTouchHelper.Callback touchCallback = new ItemTouchHelper.Callback() {
        // movement flags: drag up, down, start and end; no swipe
        @Override
        public final int a() {
            return 3342336;
        }

        // moves the dragged moment to the target position
        @Override
        public final boolean a(final RecyclerView.ViewHolder source, final RecyclerView.ViewHolder target) {
            final int fromPosition = source.getAdapterPosition();
            final int toPosition = target.getAdapterPosition();
            // Removing before inserting shifts the later items, so the target index lands
            // correctly. Moving from 0 to 2 in A, B, C gives B, C after the removal and B, C, A
            // after the insert.
            final CreationMoment moment = gridAdapter.moments.remove(fromPosition);
            gridAdapter.moments.add(toPosition, moment);
            gridAdapter.notifyItemMoved(fromPosition, toPosition);
            // Returning true accepts the move, which notifyItemMoved above has already reported to
            // the grid.
            return true;
        }

        @Override
        public final void a(final Canvas c, final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final float dX, final float dY, final int actionState, final boolean isCurrentlyActive) {
            super.a(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

            // Every holder in this grid is expected to be a MomentViewHolder; the cast throws
            // otherwise.
            final OrderMomentsGridAdapter.MomentViewHolder holder = (OrderMomentsGridAdapter.MomentViewHolder) viewHolder;
            holder.draggingAction.call(isCurrentlyActive);

            // This runs on every draw, so the relay sees repeated true values during a drag; the
            // stream in onCreateView drops the repeats.
            draggingRelay.call(isCurrentlyActive);
        }

        @Override
        public final void h() {
        }
    };
}
