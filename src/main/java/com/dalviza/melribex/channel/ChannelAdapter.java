/*
 * Shows a channel page in a grid RecyclerView: an optional channel header row, a tabs row, then
 * one square poster per Melribex in the flipagrams list. Row types are 0 for the header, 1 for the
 * tabs and 2 for a poster, and the header row exists only while channel is set, so getHeaderCount,
 * getItemViewType and toMelribexIndex must agree on whether channel is null. User actions leave
 * the adapter through the PublishRelay fields, carrying poster indexes, selected feed types,
 * create-now clicks and tapped rich-text items, for outside code to subscribe to. setLayoutManager
 * wires ChannelSpanSizeLookup so the leading rows fill the whole grid width.
 */
package com.dalviza.melribex.channel;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.channel.Channel;
import com.dalviza.melribex.api.channel.ChannelApi;
import com.dalviza.melribex.api.channel.Channels;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.util.Coloring;
import com.dalviza.melribex.util.LayoutParamsBuilder;
import com.dalviza.melribex.view.PosterAssetView;
import com.dalviza.melribex.view.RichTextView;
import com.dalviza.melribex.widget.BasicViewHolder;
import com.jakewharton.rxrelay.PublishRelay;

import java.util.List;

public class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * Held as passed in; poster rows read it by index at bind time.
     */
    final List<Melribex> flipagrams;
    /**
     * The relays fire from click callbacks, and a PublishRelay only reaches subscribers present
     * when it fires, with no replay.
     */
    final PublishRelay<Integer> positionClicks = PublishRelay.create();
    final PublishRelay<ChannelApi.FeedType> feedTypeSelected = PublishRelay.create();
    final PublishRelay<Void> createNowClicks = PublishRelay.create();
    final PublishRelay<String> textItemClicks = PublishRelay.create();
    /**
     * Set by outside code; while it is null the header row is dropped and the tabs move to
     * position 0.
     */
    Channel channel;
    GridLayoutManager layoutManager;

    public ChannelAdapter(Context context, List<Melribex> flipagrams) {
        this.context = context;
        this.flipagrams = flipagrams;
    }

    /**
     * Keeps the grid's layout manager and lets the header and tab rows span all its columns.
     */
    public final void setLayoutManager(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        layoutManager.setSpanSizeLookup(new ChannelSpanSizeLookup(this, layoutManager));
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // View types come from getItemViewType: 0 inflates the channel header, 1 the tabs row, and
        // anything else a poster.
        switch (viewType) {
            case 0: {
                View channelHeaderView = layoutInflater.inflate(R.layout.channel_header_view, parent, false);
                return new ChannelDetailsViewHolder(channelHeaderView);
            }

            case 1: {
                View channelTabsView = layoutInflater.inflate(R.layout.channel_tabs_view, parent, false);
                return new ChannelTabsViewHolder(channelTabsView);
            }

            default: {
                // Posters are built in code rather than inflated, at full width with a 1:1 aspect
                // ratio, so each grid cell is square.
                PosterAssetView posterAssetView = new PosterAssetView(context);
                posterAssetView.setAspectRatio(1f, 1f);
                posterAssetView.setLayoutParams(LayoutParamsBuilder.newParams().width(ViewGroup.LayoutParams.MATCH_PARENT)
                        .height(ViewGroup.LayoutParams.WRAP_CONTENT).params);
                return new BasicViewHolder<PosterAssetView>(posterAssetView);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final int index;
        switch (getItemViewType(position)) {
            case 0:
                final ChannelDetailsViewHolder detailsHolder = (ChannelDetailsViewHolder) holder;
                // Only reached when channel is non-null, since getItemViewType gives type 0 only
                // then.
                Glide.with(context)
                     .load(channel.getIconUrl())
                     .apply(RequestOptions.bitmapTransform(new FitCenter()))
                     .listener(new RequestListener() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                                detailsHolder.icon.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                                detailsHolder.icon.setVisibility(View.VISIBLE);
                                return false;
                            }
                     })
                     .into(detailsHolder.icon);
                detailsHolder.description.setRichText(Channels.toRichText(channel));

                detailsHolder.description.setOnRichTextItemClickedListener(t -> textItemClicks.call(t.getText()));
                // Links take the channel's own color, parsed from its string form by Coloring.
                detailsHolder.description.setLinkColor(Coloring.parseColor(channel.getColor()));
                // createNowClicks carries Void, so null is the only value it sends.
                detailsHolder.createNow.setOnClickListener(v -> createNowClicks.call(null));
                break;

            case 1:
                ((ChannelTabsViewHolder) holder).tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public final void onTabSelected(TabLayout.Tab tab) {
                        feedTypeSelected.call(ChannelApi.FeedType.fromIndex(tab.getPosition()));
                    }

                    @Override
                    public final void onTabUnselected(TabLayout.Tab tab) {}

                    @Override
                    public final void onTabReselected(TabLayout.Tab tab) {
                    }
                });
                break;

            case 2:
                // With a channel set, position 5 minus two leading rows gives index 3; without
                // one, position 5 minus one row gives index 4.
                index = toMelribexIndex(position);
                final Melribex melribex = flipagrams.get(index);
                BasicViewHolder<PosterAssetView> posterAssetHolder = (BasicViewHolder<PosterAssetView>) holder;
                // Emits the poster's index within flipagrams, the same value as toMelribexIndex.
                posterAssetHolder.itemView.setOnClickListener(v -> positionClicks.call(position - getHeaderCount()));
                posterAssetHolder.view.setPosterFromMelribex(melribex, false);
                posterAssetHolder.view.setAspectRatio(1.0f, 1.0f);
                break;
        }
    }

    /**
     * Subtracts the number of non-poster rows, found as item count minus list size, which equals
     * getHeaderCount.
     */
    final int toMelribexIndex(int position) {
        return position - (getItemCount() - (flipagrams == null ? 0 : flipagrams.size()));
    }

    /**
     * Two leading rows, header and tabs, when a channel is set; otherwise just the tabs row.
     */
    final int getHeaderCount() {
        return channel != null ? 2 : 1;
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + flipagrams.size();
    }

    /**
     * Position 0 is the header if channel is set; the tabs sit at 0 without a channel or at 1 with
     * one; every later position is a poster. ChannelSpanSizeLookup uses these same values to size
     * the rows.
     */
    public int getItemViewType(int position) {
        if (position == 0 && channel != null) {
            return 0;
        } else if (position == 0 || position == 1 && channel != null) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Its fields are filled by ChannelAdapter$ChannelDetailsViewHolder$$ViewBinder during
     * ButterKnife.bind, so they are package-private and usable only after that call.
     */
    class ChannelDetailsViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.icon)
        ImageView icon;

        @Bind(R.id.description)
        RichTextView description;

        @Bind(R.id.create_now)
        View createNow;

        public ChannelDetailsViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Must follow the bind above, which is what makes description non-null.
            description.setMaxLinksToEmbed(1);
        }
    }

    class ChannelTabsViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.tab_layout)
        TabLayout tabLayout;

        public ChannelTabsViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Tabs are added once per holder, and their order fixes the positions 0 and 1 that
            // onTabSelected turns into feed types.
            this.tabLayout.addTab(tabLayout.newTab().setText(R.string.fg_string_channel_featured));
            this.tabLayout.addTab(tabLayout.newTab().setText(R.string.fg_string_channel_trending));
        }
    }
}
