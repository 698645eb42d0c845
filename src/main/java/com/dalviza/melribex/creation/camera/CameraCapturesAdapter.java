/*
 * RecyclerView adapter that shows captured media as square tiles, each loaded from the item's
 * thumbnail URI through Glide with circle-crop and grayscale transformations at 60% alpha. Tapping
 * a tile passes its MediaItem to the listener. The owning screen reads and edits items and the
 * photo and video counters directly. addItem and addItems append and count, but only addItem
 * notifies.
 */
package com.dalviza.melribex.creation.camera;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.transition.ViewAnimationFactory;
import com.dalviza.melribex.api.creation.MediaItem;
import com.dalviza.melribex.glide.CropCircleTransformation;
import com.dalviza.melribex.glide.GlideApp;
import com.dalviza.melribex.glide.GrayscaleImageTransformation;
import com.dalviza.melribex.widget.BasicViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CameraCapturesAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Pixel width and height of every tile created in onCreateViewHolder.
     */
    private int tileSize;
    /**
     * The captures shown, oldest first; the screens that own the strip edit it directly and then
     * notify.
     */
    List<MediaItem> items = new ArrayList<>();
    /**
     * How many photos and videos the strip holds; kept by addItem(s) and by the owning screen when
     * it removes one.
     */
    int photoCount;
    int videoCount;

    private CropCircleTransformation cropCircleTransform;
    private GrayscaleImageTransformation grayscaleTransform;
    /**
     * Called with the tapped tile's item; it is used without a null check, so it must be non-null.
     */
    private final OnItemClickedListener listener;

    public interface OnItemClickedListener {
        void onItemClicked(MediaItem item);
    }

    public CameraCapturesAdapter(Context context, OnItemClickedListener listener, int tileSize) {
        this.context = context;
        this.listener = listener;
        this.tileSize = tileSize;
        this.cropCircleTransform = new CropCircleTransformation();
        this.grayscaleTransform = new GrayscaleImageTransformation();
    }

    /**
     * Appends item at the end of the strip and counts it as a photo or a video.
     */
    public final void addItem(MediaItem item) {
        items.add(item);
        count(item);
        // Only the new last position is notified; for example, appending to two items inserts at
        // 2.
        notifyItemInserted(items.size() - 1);
    }

    /**
     * Appends the items in order; the caller notifies the change.
     */
    public final void addItems(List<MediaItem> newItems) {
        for (MediaItem item : newItems) {
            items.add(item);
            count(item);
        }
    }

    /**
     * isVideo decides the counter, so each added item raises exactly one of the two.
     */
    private void count(MediaItem item) {
        if (item.isVideo()) {
            videoCount++;
        } else {
            photoCount++;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(parent.getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(tileSize, tileSize);

        view.setLayoutParams(params);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        // 0.6 × 255 gives an alpha of 153 out of 255.
        view.setImageAlpha((int) (0.6f * 255));
        return new BasicViewHolder<>(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BasicViewHolder basicHolder = (BasicViewHolder) holder;
        MediaItem mediaItem = items.get(position);
        ImageView imageView = (ImageView) basicHolder.view;
        // The thumbnail is circle-cropped and then made gray, and it fades in with the platform
        // fade_in animation.
        GlideApp.with(context).asBitmap()
                .load(mediaItem.getThumbUri())
                .noAnimation()
                .withTransformations(cropCircleTransform, grayscaleTransform)
                .transition(BitmapTransitionOptions.with(new ViewAnimationFactory<>(android.R.anim.fade_in)))
                .into(imageView);
        // The click listener is reset on every bind, so a recycled tile reports its current item.
        imageView.setOnClickListener(v -> listener.onItemClicked(mediaItem));
    }

    @Override
    public final int getItemCount() {
        // Returns 0 rather than failing if items was set to null.
        return (items != null) ? items.size() : 0;
    }
}
