/*
 * Starts a video preload for each bound row and cancels it when the row's view leaves the window,
 * only while an A/B test flag allows it. Binding hashes the row's video URI with MD5, stores the
 * hash as the item view's tag and uses it as the VideoCache key. Detaching reads that tag back to
 * cancel the same preload.
 */
package com.dalviza.melribex.view;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.annimon.stream.Optional;
import com.annimon.stream.function.Predicate;
import com.dalviza.melribex.player.VideoCache;
import com.dalviza.melribex.util.ByteDanceABTest;
import com.ralvotix.proxyserver.util.MD5;

public abstract class PreloadVideoBaseAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    /**
     * Read on every bind and detach, so the flag can change while the list is showing.
     */
    public boolean isPreloadEnabled() {
        return ByteDanceABTest.getInstance().isPreloadVideoNewStrategy();
    }

    @Override
    public void onBindViewHolder(T holder, int position) {
        // Nothing happens when getVideoUri returns null or preloading is off.
        Optional.ofNullable(getVideoUri(position))
                .filter((Predicate) o -> isPreloadEnabled())
                .ifPresent(o -> {
                    Uri uri = (Uri) o;
                    String uriMd5 = MD5.hash(uri.toString());
                    holder.itemView.setTag(uriMd5);
                    VideoCache.getInstance().preload(uriMd5, uri);
                });
    }

    @Override
    public void onViewDetachedFromWindow(T holder) {
        // Only String tags are treated as preload keys, so other tag values are ignored.
        Optional.ofNullable(holder.itemView.getTag())
                .filter((Predicate) o -> isPreloadEnabled())
                .filter((Predicate) o -> o instanceof String)
                .ifPresent(o -> {
                    VideoCache.getInstance().cancelPreload((String) o);
                });
    }

    /**
     * Subclasses return the video for a position, or null when there is nothing to preload.
     */
    @Nullable
    public abstract Uri getVideoUri(int position);
}
