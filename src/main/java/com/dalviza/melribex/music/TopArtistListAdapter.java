/*
 * Feeds a RecyclerView one fixed header row followed by one row per artist held in a CursorState,
 * so each artist's adapter position is its cursor index plus one. Binding an artist row asks the
 * cursor whether more artists should be loaded and, if so, calls onNearEnd on the listener. Clicks
 * on a row report the bound artist through onArtistClicked. The listener is optional and is
 * checked for null before each callback.
 */
package com.dalviza.melribex.music;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dalviza.melribex.R;
import com.dalviza.melribex.api.music.Artist;
import com.dalviza.melribex.api.music.Artists;
import com.dalviza.melribex.glide.GlideApp;
import com.dalviza.melribex.util.Graphics;
import com.dalviza.melribex.util.LayoutParamsBuilder;
import com.dalviza.melribex.widget.BasicViewHolder;
import com.dalviza.melribex.widget.CursorState;

public class TopArtistListAdapter extends RecyclerView.Adapter {
    private CursorState<Artist> artistCursor;

    /**
     * Package-visible and may stay null; callbacks are skipped until it is set.
     */
    TopArtistListAdapterListener listener;

    public TopArtistListAdapter(CursorState<Artist> artistCursor) {
        this.artistCursor = artistCursor;
    }

    @Override
    public final int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        } else {
            return TYPE_NORMAL;
        }
    }

    @Override
    public final int getItemCount() {
        // One extra slot holds the header, so an empty cursor still gives a count of 1 and shows
        // only the header.
        return artistCursor.getSize() + 1;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BasicViewHolder vh;
        switch (viewType) {
            case TYPE_HEADER:
                View header = View.inflate(parent.getContext(), R.layout.view_top_artist_header, null);
                // The values -1 and -2 are the platform's MATCH_PARENT and WRAP_CONTENT: full
                // parent width, with height fitted to the content.
                LayoutParamsBuilder.newLinearParams()
                                   .width(-1)
                                   .height(-2)
                                   .applyTo(header);
                vh = new BasicViewHolder(header);
                break;
            case TYPE_NORMAL:
                TopArtistView artistHolder = new TopArtistView(parent.getContext());
                LayoutParamsBuilder.newLinearParams()
                                   .width(-1)
                                   .height(-2)
                                   .topMargin(Graphics.dpToPx(4))
                                   .bottomMargin(Graphics.dpToPx(4))
                                   .applyTo(artistHolder);
                vh = new BasicViewHolder(artistHolder);
                break;
            default:
                throw new IllegalArgumentException("unknown view type: " + viewType);
        }
        return vh;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BasicViewHolder vh = (BasicViewHolder) holder;
        // position 0 is the header; artists start at position 1
        if (position != 0) {
            int artistPosition = position - 1;
            // The cursor decides from the artist index whether this bind is near enough to the end
            // to fetch more; the adapter only relays that to the listener.
            if (artistCursor.shouldLoadMore(artistPosition)) {
                if (listener != null) {
                    listener.onNearEnd();
                }
            }
            TopArtistView artistHolder = (TopArtistView) vh.view;
            final Artist artist = artistCursor.getItem(artistPosition);
            // Ranks are shown 1-based: adapter position 3 maps to artist index 2 and is labelled
            // "3.".
            artistHolder.setArtistPosition(artistPosition + 1);
            artistHolder.setArtist(artist);
            artistHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        TopArtistListAdapterListener clickListener = listener;
                        TopArtistView.class.cast(v);
                        clickListener.onArtistClicked(artist);
                    }
                }
            });
            // The avatar URL depends on the row's current width; a null URL means there is no
            // image, so the default profile icon is shown instead.
            Uri artistImage = Artists.getAvatarUrl(artist, artistHolder.getWidth());
            if (artistImage != null) {
                GlideApp.with(artistHolder.getContext()).load(artistImage).into(artistHolder.artistImage);
            } else {
                // Clearing first cancels any Glide load still pending for this recycled view, so
                // an earlier artist's image cannot later replace the placeholder.
                GlideApp.with(artistHolder.getContext()).clear(artistHolder.artistImage);
                artistHolder.artistImage.setImageResource(R.drawable.fg_icon_profile);
            }
        }
    }

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_NORMAL = 1;

    public interface TopArtistListAdapterListener {
        void onNearEnd();

        void onArtistClicked(Artist artist);
    }
}
