/*
 * Shows albums in a RecyclerView, one row each with a thumbnail, title, item count and an optional
 * check mark or expand arrow. Callers change the public albums list directly or through
 * removeAlbumsOfType and addAlbumsAfter, and those two methods refresh the whole list. Tapping a
 * row stores its album in selectedAlbum and passes it to the listener. The Facebook and Google
 * Photos root rows show a down arrow while no album of the matching child type is in the list, and
 * an up arrow once one is, so their look depends on the other rows present.
 */
package com.dalviza.melribex.creation.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.glide.GlideOptions;
import com.dalviza.melribex.creation.model.album.Album;
import com.dalviza.melribex.creation.model.album.DraftsAlbum;
import com.dalviza.melribex.creation.model.album.FacebookAlbum;
import com.dalviza.melribex.creation.model.album.FacebookRootAlbum;
import com.dalviza.melribex.creation.model.album.GooglePhotosAlbum;
import com.dalviza.melribex.creation.model.album.GooglePhotosRootAlbum;
import com.dalviza.melribex.glide.GlideApp;
import com.dalviza.melribex.util.Graphics;
import com.dalviza.melribex.widget.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class AlbumsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing list read by position in onBindViewHolder and getItemCount; because it is public, a
     * direct change needs a notify call from the caller before the view follows it.
     */
    public final List<Album> albums = new ArrayList<>();

    private Context context;
    private LayoutInflater inflater;
    /**
     * May be null; clicks then neither update selectedAlbum nor report anything.
     */
    OnAlbumSelectedListener listener;
    /**
     * Set on row click and compared with equals during binding to decide where the check mark
     * goes.
     */
    public Album selectedAlbum;

    public AlbumsAdapter(Context context, OnAlbumSelectedListener listener) {
        this.context = context;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.creation_album_row, parent, false);
        return new AlbumViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder recyclerViewHolder, int position) {
        Album album = albums.get(position);
        AlbumViewHolder viewHolder = (AlbumViewHolder) recyclerViewHolder;
        viewHolder.albumName.setText(album.getTitle());

        // A new listener is set on every bind and captures this row's album, so a recycled view
        // reports the album it was last bound to; the handler redraws nothing, so the check mark
        // moves only when rows are bound again.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    selectedAlbum = album;
                    listener.onAlbumSelected(selectedAlbum);
                }
            }
        });

        // In the root branches the check mark slot always shows an arrow; with no FacebookAlbum in
        // the list the drawable is the down arrow, otherwise the up arrow.
        if (album instanceof FacebookRootAlbum) {
            ViewUtil.setVisible(viewHolder.checkMark, true);
            Drawable drawable = context.getResources().getDrawable(
                    !containsAlbumType(FacebookAlbum.class) ?
                            R.drawable.fg_icon_selector_arrow_down :
                            R.drawable.fg_icon_selector_arrow_up);
            Graphics.tintDrawable(drawable, context.getResources().getColor(R.color.fg_color_333));
            viewHolder.checkMark.setImageDrawable(drawable);
        }

        else if (album instanceof GooglePhotosRootAlbum) {
            ViewUtil.setVisible(viewHolder.checkMark, true);
            Drawable drawable = context.getResources().getDrawable(
                    !containsAlbumType(GooglePhotosAlbum.class) ?
                            R.drawable.fg_icon_selector_arrow_down :
                            R.drawable.fg_icon_selector_arrow_up);
            Graphics.tintDrawable(drawable, context.getResources().getColor(R.color.fg_color_333));
            viewHolder.checkMark.setImageDrawable(drawable);
        }

        else if (selectedAlbum != null && album.equals(selectedAlbum)) {
            ViewUtil.setVisible(viewHolder.checkMark, true);
            viewHolder.checkMark.setImageResource(R.drawable.fg_icon_edit_check);
        }

        else {
            ViewUtil.setVisible(viewHolder.checkMark, false);
        }

        // A count of 0 hides the label, though its text is still formatted and set below.
        ViewUtil.setVisible(viewHolder.momentsCount, album.getCount() > 0);

        String momentCountString = MelribexApplication.getAppContext().getString(R.string.fg_creation_moments_count_format);

        // Drafts use the flipagram count format instead of the moment one; String.format fills
        // either with album.getCount().
        if (album instanceof DraftsAlbum) {
            momentCountString = MelribexApplication.getAppContext().getString(R.string.fg_creation_flipagrams_count_format);
        }
        momentCountString = String.format(momentCountString, album.getCount());


        viewHolder.momentsCount.setText(momentCountString);


        // With no cover, the pending Glide request is cleared and the drawable nulled so a
        // recycled thumbnail does not keep the previous album's image.
        if (album.getCoverUri().isPresent()) {
            GlideApp.with(context)
                .load(album.getCoverUri().get())
                .applyOptions(new GlideOptions().withPresetOption())
                .into(viewHolder.thumbnail);
        } else {
            GlideApp.with(context).clear(viewHolder.thumbnail);
            viewHolder.thumbnail.setImageDrawable(null);
        }
    }

    @Override
    public final int getItemCount() {
        return albums.size();
    }

    /**
     * Linear scan that stops at the first match; isInstance also matches subclasses of cls, and an
     * empty list gives false.
     */
    public final boolean containsAlbumType(Class<? extends Album> cls) {
        boolean result = false;
        for (int i = 0; i < albums.size(); i++) {
            Album album = albums.get(i);
            if (cls.isInstance(album)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public final void removeAlbumsOfType(Class<? extends Album> cls) {
        // ListIterator.remove deletes the current element without skipping the next one or
        // throwing ConcurrentModificationException, which removing from the list inside a for-each
        // loop would risk.
        for (ListIterator<Album> i = albums.listIterator(); i.hasNext();) {
            Album album = i.next();
            if (cls.isInstance(album)) {
                i.remove();
            }
        }
        this.notifyDataSetChanged();
    }

    // Inserts the albums right after the album with the given name, or at the end if there is none.
    public final void addAlbumsAfter(String name, List<Album> albums) {
        // For example, with 5 albums and no name match the new albums go to index 5; a match at
        // index 2 puts them at index 3, and only the first matching name counts.
        int insertIndex = this.albums.size();

        for (int i = 0; i < this.albums.size(); i++) {
            Album album = this.albums.get(i);
            if (album.getName().equals(name)) {
                insertIndex = i + 1;
                break;
            }
        }

        // addAll keeps the given order; the parameter shadows the field, hence this.albums.
        this.albums.addAll(insertIndex, albums);
        this.notifyDataSetChanged();
    }

    static class AlbumViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.thumbnail) ImageView thumbnail;
        @Bind(R.id.album_name) TextView albumName;
        @Bind(R.id.moments_count) TextView momentsCount;
        @Bind(R.id.check_mark) ImageView checkMark;


        public AlbumViewHolder(View view) {
            super(view);
            // ButterKnife.bind fills the four @Bind fields from the row view once per holder, so
            // binds only set their contents.
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Receives the tapped album, which has already been stored in selectedAlbum.
     */
    public interface OnAlbumSelectedListener {
        void onAlbumSelected(Album selectedAlbum);
    }
}
