/*
 * Shows drafts as a grid of cover thumbnails split by full-width section headers, and lets the
 * user toggle drafts on and off. The caller fills the public items list and notifies the adapter.
 * Span size, view type and binding all read that list by position. View type 3 marks headers and 2
 * marks drafts, and both onCreateViewHolder and onBindViewHolder branch on it. A tap adds or
 * removes the draft's melribex id in selectedIds, rebinds that cell and emits the new selection
 * count on selectionChanges.
 */
package com.dalviza.melribex.creation.adapters;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.glide.GlideOptions;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.creation.model.AddMomentsGridItem;
import com.dalviza.melribex.glide.GlideApp;
import com.dalviza.melribex.widget.ViewUtil;
import com.jakewharton.rxrelay.PublishRelay;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Grid of drafts under full-width section headers; selection is tracked by melribex id, not by
 * position.
 */
public class DraftsGridAdapter
    extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Glide loads are tied to this activity's lifecycle.
     */
    public final Activity activity;

    public final List<AddMomentsGridItem> items = new ArrayList<>();

    /**
     * Emits the number of selected ids after every tap, so callers can react to the selection
     * without reading selectedIds.
     */
    public PublishRelay<Integer> selectionChanges = PublishRelay.create();
    /**
     * Keyed by melribex id, so a draft's selected state goes with the draft if items are
     * reordered.
     */
    public Set<String> selectedIds;

    //region Initialization
    public DraftsGridAdapter(final Activity activity, final GridLayoutManager layoutManager) {
        this.activity = activity;

        // Section headers take up the whole row, drafts a single cell.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(final int position) {
                return items.get(position).isSectionHeader() ? layoutManager.getSpanCount() : 1;
            }
        });

        // Starts empty, so no draft is selected until the user taps one.
        selectedIds = new HashSet<>();
    }
    //endregion

    //region Adapter implementation
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Only type 3 gets the header layout; every other type falls through to the draft cell.
        if (viewType == 3) {
            final View view = inflater.inflate(R.layout.creation_add_moments_title_header_v2, parent, false);
            return new SectionHeaderViewHolder(view);
        }

        final View view = inflater.inflate(R.layout.creation_drafts_item_v2, parent, false);
        return new DraftViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final AddMomentsGridItem item = items.get(position);
        if (getItemViewType(position) == 3) {
            ((SectionHeaderViewHolder) holder).title.setText(item.sectionData.title);
        } else {
            final DraftViewHolder draftViewHolder = (DraftViewHolder) holder;
            final CreationMelribex melribex = item.melribex;
            // Clearing first keeps a recycled holder from showing the previous draft's cover while
            // the new thumbnail loads.
            draftViewHolder.coverImage.setImageDrawable(null);
            // The cover is the thumbnail of moment 0, so each draft item needs at least one
            // moment; a failed load shows the broken-image drawable.
            GlideApp.with(activity)
                .load(melribex.getMoment(0).getMediaItem().getThumbUri())
                .withErrorId(R.drawable.fg_image_broken)
                .applyOptions(new GlideOptions().withPresetOption())
                .into(draftViewHolder.coverImage);

            // The listener is replaced on every bind and captures this bind's item and position.
            draftViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    final String id = item.melribex.getId();
                    if (selectedIds.contains(id)) {
                        selectedIds.remove(id);
                    } else {
                        selectedIds.add(id);
                    }

                    // Rebinding the cell makes the overlay and badge match the new selected state.
                    notifyItemChanged(position);

                    // For example, with two drafts selected, tapping a third emits 3, and tapping
                    // one of them again emits 2.
                    selectionChanges.call(selectedIds.size());
                }
            });

            // Selection is looked up by id, so it follows the draft rather than the cell.
            final boolean selected = (selectedIds.contains(item.melribex.getId()));

            // Both views are set either way, so a recycled holder never keeps a previous draft's
            // overlay or badge.
            ViewUtil.setVisible(draftViewHolder.blackOverlay, selected);
            ViewUtil.setVisible(draftViewHolder.selectedBadge, selected);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(final int position) {
        final AddMomentsGridItem item = items.get(position);
        if (item.isSectionHeader()) {
            return 3;
        }
        return 2;
    }
    //endregion

    //region Classes
    static class SectionHeaderViewHolder
        extends RecyclerView.ViewHolder
    {
        /**
         * These fields are filled by the generated SectionHeaderViewHolder binder when
         * ButterKnife.bind runs.
         */
        @Bind(R.id.title) TextView title;
        @Bind(R.id.manage) TextView manage;

        public SectionHeaderViewHolder(final View itemView) {
            super(itemView);
            // Must run before onBindViewHolder reads title; otherwise the field is still null.
            ButterKnife.bind(this, itemView);
        }
    }

    static class DraftViewHolder
        extends RecyclerView.ViewHolder
    {
        @Bind(R.id.draft_cover_image) ImageView coverImage;
        @Bind(R.id.draft_black_overlay) View blackOverlay;
        @Bind(R.id.shade) View shade;
        @Bind(R.id.draft_selected) ImageView selectedBadge;

        public DraftViewHolder(final View itemView) {
            super(itemView);
            // Binding in the constructor means every created draft holder has its views ready
            // before its first bind.
            ButterKnife.bind(this, itemView);
        }
    }
    //endregion
}
