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

import java.util.List;

/**
 * Shows each MediaItem thumbnail as a square tile of tileSize, cropped to a circle and greyed.
 */
public class CameraCapturesAdapter extends RecyclerView.Adapter {

    private Context context;
    private int tileSize;
    private List<MediaItem> items;

    private CropCircleTransformation cropCircleTransform;
    private GrayscaleImageTransformation grayscaleTransform;

    public interface OnItemClickedListener {
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(parent.getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(tileSize, tileSize);

        view.setLayoutParams(params);
        // FIT_XY stretches the bitmap to the full tileSize square.
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        // 0.6 of full opacity: 0.6f * 255 = 153.
        view.setImageAlpha((int) (0.6f * 255));
        return new BasicViewHolder<>(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BasicViewHolder basicHolder = (BasicViewHolder) holder;
        MediaItem mediaItem = items.get(position);
        ImageView imageView = (ImageView) basicHolder.view;
        // The transforms apply in order: circle crop first, then grayscale.
        GlideApp.with(context).asBitmap()
                .load(mediaItem.getThumbUri())
                .dontAnimate()
                .transform(cropCircleTransform, grayscaleTransform)
                .transition(BitmapTransitionOptions.b(new ViewAnimationFactory<>()))
                .into(imageView);
        imageView.setOnClickListener(v -> {

        });
    }

    @Override
    public final int getItemCount() {
        // A null list counts as empty.
        return (items != null) ? items.size() : 0;
    }
}
