/*
 * Renders every item of the caller's list as a square PosterAssetView. There is a single view
 * type, so any holder made by onCreateViewHolder can be bound to any position. Taps are pushed to
 * itemClicks, a PublishSubject, so a subscriber sees only the taps made after it subscribes.
 */
package com.dalviza.melribex.tags;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.util.LayoutParamsBuilder;
import com.dalviza.melribex.view.PosterAssetView;
import com.dalviza.melribex.widget.BasicViewHolder;

import java.util.List;

import rx.subjects.PublishSubject;

/**
 * Shows melribex posters in a list and publishes each tap on itemClicks.
 */
public class TagsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list itself is stored, so whoever changes it must notify the adapter.
     */
    final List<Melribex> flipagrams;
    private final Context context;
    final PublishSubject<Melribex> itemClicks = PublishSubject.create();

    public TagsAdapter(final Context context, final List<Melribex> flipagrams) {
        this.context = context;
        this.flipagrams = flipagrams;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final PosterAssetView view = new PosterAssetView(context);
        view.setAspectRatio(1.0F, 1.0F);
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT, so each poster spans the parent's width.
        view.setLayoutParams(LayoutParamsBuilder.newParams().width(-1).height(-2).params);

        return new BasicViewHolder<PosterAssetView>(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final BasicViewHolder<PosterAssetView> posterHolder = (BasicViewHolder) holder;

        final Melribex cardModel = this.flipagrams.get(position);
        posterHolder.view.setPosterFromMelribex(cardModel, false);

        // The listener is replaced on every bind, so a recycled view emits the model for its
        // current position rather than an earlier one.
        holder.itemView.setOnClickListener(view -> itemClicks.onNext(cardModel));
    }

    @Override
    public int getItemCount() {
        return this.flipagrams.size();
    }
}
