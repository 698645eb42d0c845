/*
 * Lists a melribex's music buy links in a bottom sheet, one row per link. Tapping a row sends a
 * music attribution conversion event built from the link's store and from the melribex's music and
 * track, then opens the link URL with a view intent. The context and melribex fields must be set
 * before the adapter is used, and the row count comes from the music's link list.
 */
package com.dalviza.melribex.feed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.annimon.stream.Optional;
import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.music.Music;
import com.dalviza.melribex.api.music.MusicLink;
import com.dalviza.melribex.api.music.Track;
import com.dalviza.melribex.glide.GlideApp;
import com.dalviza.melribex.metrics.events.music.MusicAttributionConversionEvent;
import com.dalviza.melribex.util.LayoutParamsBuilder;
import com.dalviza.melribex.view.BottomSheetListItem;

import java.util.List;
import java.util.Locale;

public class BuyLinkAdapter extends RecyclerView.Adapter {

    Context context;
    Melribex melribex;


    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BottomSheetListItem item = new BottomSheetListItem(context);
        // Each row fills the parent's width with its icon off; binding replaces the generic buy
        // label.
        item.setLayoutParams(LayoutParamsBuilder.newLinearParams().width(ViewGroup.LayoutParams.MATCH_PARENT).height(ViewGroup.LayoutParams.WRAP_CONTENT).params);
        item.setIconEnabled(false);
        item.setLabelText(context.getString(R.string.fg_string_buy_track));
        return new BuyLinkViewHolder(item);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BuyLinkViewHolder buyHolder = (BuyLinkViewHolder) holder;
        MusicLink link = melribex.getMusic().getBuyLinks().get(position);
        buyHolder.item.setOnClickListener(view -> {
            String url = link.getBuyUrl();
            String store = link.getStoreName();
            MusicAttributionConversionEvent event = new MusicAttributionConversionEvent()
                    .setArtist(melribex.getMusic().getArtistName())
                    .setTitle(melribex.getMusic().getTrackTitle());
            // Store names are upper-cased in the US locale so the match does not depend on the
            // device language; Apple Music maps to the term MUSIC and the channel AppleMusic, and
            // other stores keep their own name.
            event.term = store.toUpperCase(Locale.US);
            if (event.term.equals("APPLE MUSIC")) {
                event.term = "MUSIC";
                store = "AppleMusic";
            }
            event.properties.put("Music Channel", store);
            event.source = melribex.getId();
            // content is null when the melribex has no creator.
            event.content = Optional.ofNullable(melribex.getCreatedBy()).map(user -> user.getId()).orElse(null);
            // When a track is present, its fields override the music-level artist, title and
            // campaign set just before, and its id is added as the medium.
            if (melribex.getMusic() != null) {
                Music music = melribex.getMusic();
                event.setArtist(music.getArtistName());
                event.campaign = music.getArtistId();
                event.setTitle(music.getTrackTitle());
                Track t = music.getTrack();
                if (t != null) {
                    event.setArtist(t.getArtistName());
                    event.campaign = t.getArtistId();
                    event.setTitle(t.getTitle());
                    event.medium = t.getId();
                }
            }
            event.send();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            Activities.startActivity(context, intent);
        });
        // Uses the link's own action label when present, otherwise a localized buy-now text naming
        // the store.
        String action = link.getAction() != null ?
                link.getAction() : context.getString(R.string.fg_string_buy_now_on, link.getStoreName());
        buyHolder.item.setLabelText(action);
        GlideApp.with(context)
                .load(link.getBuyUrl())
                .into(buyHolder.item.iconView);
    }

    @Override
    public final int getItemCount() {
        // Zero rows when the melribex has no music or no buy link list.
        return Optional.ofNullable(melribex.getMusic())
                .map(Music::getBuyLinks)
                .map(List::size)
                .orElse(0);
    }

    public class BuyLinkViewHolder extends RecyclerView.ViewHolder {
        private BottomSheetListItem item;

        public BuyLinkViewHolder(BottomSheetListItem v) {
            super(v);
            this.item = v;
            ButterKnife.bind(this, v);
        }
    }
}
