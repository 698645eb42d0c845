/*
 * Lists face stickers as tappable icons, tracks one selected position and pushes each tapped
 * sticker into a relay supplied by the caller. The stickers list is given at construction and read
 * by position. Each bind loads the sticker's value into the circular icon through Glide. It also
 * replaces the holder's click stream, which is bound to the activity's lifecycle and ends at
 * DESTROY. selectedPosition starts at 0, the first sticker, and changes only on a tap at a
 * different position.
 */
package com.dalviza.melribex.creation.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.creation.model.FaceSticker;
import com.dalviza.melribex.glide.GlideApp;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxrelay.PublishRelay;
import com.trello.rxlifecycle.ActivityEvent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import rx.Subscription;

public class FaceStickersAdapter
        extends RecyclerView.Adapter {

    private RxBaseActivity activity;
    private PublishRelay<FaceSticker> selectionRelay;
    private List<FaceSticker> stickers;
    /**
     * Starts at the int default 0, so the first sticker counts as selected before any tap.
     */
    int selectedPosition;

    public FaceStickersAdapter(final RxBaseActivity activity,
                               final PublishRelay<FaceSticker> selectionRelay,
                               final List<FaceSticker> stickers) {
        this.activity = activity;
        this.selectionRelay = selectionRelay;
        this.stickers = stickers;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_face_sticker, parent, false);
        return new FaceStickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        FaceStickerViewHolder vh = (FaceStickerViewHolder)holder;
        FaceSticker sticker = stickers.get(position);
        GlideApp.with(activity)
                .load(sticker.value)
                .into(vh.icon);

        // Clicks select this sticker, refresh the old and new selection and forward the sticker.
        if (vh.clickSubscription != null) {
            // A recycled holder still carries the stream from its earlier bind. Without cancelling
            // it, one tap would also emit the sticker the holder showed before.
            vh.clickSubscription.unsubscribe();
        }
        // The click event is replaced by the sticker captured at this bind. The relay receives
        // every tap, including a repeat tap on the already selected sticker, because doOnNext only
        // guards the refresh.
        vh.clickSubscription = RxView.clicks(vh.itemView)
          .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
          .map(unused -> sticker)
          .doOnNext(unused -> {
              // For example, with 0 selected and a tap on 3, lastPosition is 0, selectedPosition
              // becomes 3, and cells 0 and 3 are refreshed. Tapping 3 again refreshes nothing but
              // still emits.
              if (selectedPosition != position) {
                  // Old position is saved before it is overwritten so both the old and the new
                  // cell are passed to notifyItemChanged.
                  int lastPosition = selectedPosition;
                  selectedPosition = position;
                  notifyItemChanged(lastPosition);
                  notifyItemChanged(selectedPosition);
              }
          })
          .subscribe(selectionRelay);

    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    static class FaceStickerViewHolder
        extends RecyclerView.ViewHolder
    {
        @Bind(R.id.icon) CircleImageView icon;
        /**
         * Holds the current click stream so the next bind of this holder can cancel it.
         */
        Subscription clickSubscription;

        public FaceStickerViewHolder(final View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
