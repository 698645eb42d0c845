/*
 * Lets the user reorder, sort, shuffle and delete the moments of the melribex published by
 * CreationApi, working on the grid adapter's moments list. onCreate subscribes to melribexSubject,
 * sets up the toolbar and the sort dialog, then builds the adapter and grid, attaches the drag
 * callback and listens for the adapter's edit and delete clicks. Drags, sort choices and confirmed
 * deletes mutate adapter.moments and notify the adapter. canExitWithoutSaving compares that list
 * with the melribex's moments and offers to save, and onDone copies the list back and republishes
 * the melribex.
 */
package com.dalviza.melribex.creation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.creation.CreationMoment;
import com.dalviza.melribex.api.creation.Dimension;
import com.dalviza.melribex.creation.adapters.OrderMomentsGridAdapter;
import com.dalviza.melribex.rx.Lambdas;
import com.dalviza.melribex.util.Graphics;
import com.dalviza.melribex.view.CustomActionSpinner;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.Collections;
import java.util.Comparator;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Screen for reordering the current melribex's moments. Changes are made on the adapter's list
 * and only written back in onDone.
 */
public class OrderMomentsActivity extends RxBaseActivity {

    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Bind(R.id.sort_options)
    CustomActionSpinner sortOptions;

    @Bind(R.id.moments_grid)
    RecyclerView momentsGrid;

    /**
     * Shared instance whose melribexSubject feeds this screen and whose setMelribex receives the
     * edited result.
     */
    private final CreationApi creationApi = CreationApi.getInstance();

    /**
     * Latest non-null value from melribexSubject. It is read to pick the column count, to build
     * the adapter, to compare on exit and to receive the new order in onDone.
     */
    CreationMelribex melribex;
    OrderMomentsGridAdapter adapter;

    private ItemTouchHelper.Callback touchCallback = new ItemTouchHelper.Callback() {

        @Override
        public int getMovementFlags(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
            // Grants drag in all four directions and passes no swipe flags, so a grid item can
            // move to any neighbouring cell.
            return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END);
        }

        @Override
        public boolean onMove(final RecyclerView recyclerView,
                              final RecyclerView.ViewHolder viewHolder,
                              final RecyclerView.ViewHolder target) {
            // Moves the item by removing it and reinserting it at the target index, which keeps
            // the relative order of the others. For example, dragging from 0 to 2 in [A,B,C,D]
            // gives [B,C,A,D]. Returning true reports the move as done, so the drag carries on
            // from the new position.
            OrderMomentsGridAdapter gridAdapter = adapter;
            int fromPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            CreationMoment moment = gridAdapter.moments.remove(fromPosition);
            gridAdapter.moments.add(toPosition, moment);
            gridAdapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onSwiped(final RecyclerView.ViewHolder viewHolder, final int i) {
            // Not used
        }

        @Override
        public void onChildDraw(final Canvas c, final RecyclerView recyclerView,
                                final RecyclerView.ViewHolder viewHolder,
                                final float dX, final float dY, final int actionState, final boolean isCurrentlyActive) {
            // Draws the usual drag translation, then pushes whether the drag is active into the
            // holder's dragging subject. The cast expects every holder in this grid to be a
            // MomentViewHolder.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            ((OrderMomentsGridAdapter.MomentViewHolder) viewHolder).dragging.onNext(isCurrentlyActive);
        }
    };

    @Override protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creation_order_moments);
        ButterKnife.bind(this);

        // Listen for changes
        creationApi.melribexSubject.asObservable()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .filter(Lambdas::notNull)
                .subscribe(o -> melribex = o);

        // Must run before getSupportActionBar, which returns the action bar set here.
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        Graphics.tint(toolbar.getNavigationIcon(), getResources().getColor(android.R.color.white));

        sortOptions.setAdapter(CustomActionSpinner.createAdapter(this));
        // Shows a dialog of SortOption labels. The chosen index maps back through values()[which]
        // because getLabels builds the labels in that same order.
        sortOptions.setPerformClickAction(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setNegativeButton(R.string.fg_string_cancel, null);
            builder.setItems(SortOption.getLabels(getResources()), (dialog, which) -> {
                final SortOption option = SortOption.values()[which];
                // SHUFFLE has no comparator, so it is shuffled instead of sorted. Both branches
                // rewrite the whole order, hence notifyDataSetChanged rather than item-level
                // notifications.
                if (option.equals(SortOption.SHUFFLE)) {
                    OrderMomentsGridAdapter gridAdapter = adapter;
                    Collections.shuffle(gridAdapter.moments);
                    gridAdapter.notifyDataSetChanged();
                } else {
                    OrderMomentsGridAdapter gridAdapter = adapter;
                    // Collections.sort is stable, so moments with equal keys keep their current
                    // relative order.
                    Collections.sort(gridAdapter.moments, option.comparator);
                    gridAdapter.notifyDataSetChanged();
                }
            });
            builder.show();
        });

        // melribex is only assigned by the subscription above, so it must have delivered a
        // non-null value by this point. LANDSCAPE uses 2 columns and every other dimension uses 3.
        final int columns = melribex.getDimension() == Dimension.LANDSCAPE ? 2 : 3;
        adapter = new OrderMomentsGridAdapter(melribex, this);
        // Pushes later melribex values to the adapter on the main thread for the activity's
        // lifetime.
        creationApi.melribexSubject.asObservable()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .filter(Lambdas::notNull)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(adapter::setMelribex);

        momentsGrid.setHasFixedSize(true);
        // Uses the column count chosen from the melribex's dimension.
        momentsGrid.setLayoutManager(new GridLayoutManager(this, columns));
        momentsGrid.setAdapter(adapter);

        new ItemTouchHelper(touchCallback).attachToRecyclerView(momentsGrid);

        // Each edit click emits a value that is passed on as-is to EditMomentsActivity.start.
        adapter.editClicks.asObservable().compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(i -> EditMomentsActivity.start(this, i));

        // Delete clicks emit an adapter position, and the moment is removed only after the user
        // confirms.
        adapter.deleteClicks.asObservable().compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(pos -> {
            AlertDialog.Builder deleteMomentPrompt = new AlertDialog.Builder(this);
            deleteMomentPrompt.setMessage("Delete this moment?");
            deleteMomentPrompt.setPositiveButton(R.string.fg_string_yes, (dialog, which) -> {
                OrderMomentsGridAdapter gridAdapter = adapter;
                // The int cast selects List.remove(int index); a boxed Integer would call
                // remove(Object) and look for an equal element instead.
                gridAdapter.moments.remove((int) pos);
                gridAdapter.notifyItemRemoved(pos);
            });
            deleteMomentPrompt.setNegativeButton(R.string.fg_string_cancel, null);
            deleteMomentPrompt.show();
        });
    }

    /**
     * List.equals compares element by element in order, so a pure reordering already counts as
     * unsaved. When the lists differ, the method returns false and leaves the choice to the
     * dialog: No finishes without saving, Yes saves through onDone, and Cancel stays on the
     * screen.
     */
    @Override protected final boolean canExitWithoutSaving() {
        if (melribex.getMoments().equals(adapter.moments)) {
            return true;
        } else {
            new AlertDialog.Builder(this)
                    .setCancelable(true)
                    .setMessage(R.string.fg_string_save_your_changes)
                    .setNegativeButton(R.string.fg_string_no, (dialog, which) -> finish())
                    .setNeutralButton(R.string.fg_string_cancel, null)
                    .setPositiveButton(R.string.fg_string_yes, (dialog, which) -> onDone())
                    .show();
            return false;
        }
    }

    @OnClick(R.id.done)
    protected void onDone() {
        // Hands the adapter's edited list to the melribex.
        melribex.setMoments(adapter.moments);
        // Publishing here also reaches the melribexSubject subscribers above, until DESTROY
        // unbinds them.
        creationApi.setMelribex(melribex);
        finish();
    }

    /**
     * Passes no extras because the screen takes its melribex from CreationApi.
     */
    public static void start(final Activity activity) {
        activity.startActivity(new Intent(activity, OrderMomentsActivity.class));
    }

    /**
     * Declaration order is also the order of the labels in the sort dialog.
     */
    enum SortOption {

        /**
         * MANUAL, OLDEST and SELECTION sort ascending on their key, and NEWEST swaps m1 and m2 to
         * sort descending. For dates 5 and 9, OLDEST puts 5 first and NEWEST puts 9 first.
         */
        MANUAL(R.string.fg_creation_sort_manual, (m1, m2) -> Integer.valueOf(m1.getManualOrder()).compareTo(m2.getManualOrder())),
        OLDEST(R.string.fg_creation_sort_oldest, (m1, m2) -> Long.valueOf(m1.getMediaItem().getDateTaken()).compareTo(m2.getMediaItem().getDateTaken())),
        NEWEST(R.string.fg_creation_sort_newest, (m1, m2) -> Long.valueOf(m2.getMediaItem().getDateTaken()).compareTo(m1.getMediaItem().getDateTaken())),
        SELECTION(R.string.fg_creation_sort_selection, (m1, m2) -> Integer.valueOf(m1.getSelectionOrder()).compareTo(m2.getSelectionOrder())),
        /**
         * The null comparator is never used, because the dialog handles SHUFFLE before it reaches
         * the comparator.
         */
        SHUFFLE(R.string.fg_creation_sort_shuffle, null);

        private final int labelRes;
        private final Comparator<CreationMoment> comparator;

        SortOption(final int labelRes, final Comparator<CreationMoment> comparator) {
            this.labelRes = labelRes;
            this.comparator = comparator;
        }

        /**
         * Resolves each label in values() order, so entry i belongs to values()[i].
         */
        public static String[] getLabels(final Resources resources) {
            int length = values().length;
            String[] labels = new String[length];
            for (int i = 0; i < length; i++) {
                labels[i] = resources.getString(values()[i].labelRes);
            }
            return labels;
        }
    }
}
