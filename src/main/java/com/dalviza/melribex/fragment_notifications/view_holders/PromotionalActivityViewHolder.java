/*
 * A RecyclerView row holder with an image view on each side and a rich text view in the center.
 * Its constructor binds these views, takes the shared DeepLinkManager instance and builds a
 * rounded-corner image transformation. The public fields can be set or read from outside the
 * class.
 */
package com.dalviza.melribex.fragment_notifications.view_holders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.api.activity.NotificationActivity;
import com.dalviza.melribex.glide.RoundedCornerTransformation;
import com.dalviza.melribex.navigation.DeepLinkManager;
import com.dalviza.melribex.util.Styles;
import com.dalviza.melribex.view.RichTextView;

public class PromotionalActivityViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.left_view) public ImageView             leftView;
    @Bind(R.id.center_view) public RichTextView richTextView;
    @Bind(R.id.right_view) public ImageView             rightView;

    public  NotificationActivity notification;
    public  RoundedCornerTransformation cornerTransformation;
    /**
     * Package-private so the action classes in this package can reach it when they handle a Uri.
     */
    DeepLinkManager deepLinkManager;

    public PromotionalActivityViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);

        Context context = itemView.getContext();

        this.deepLinkManager = DeepLinkManager.getInstance();
        // The radius is 3 dp converted to pixels for the item view's context and truncated to an
        // int. All four corners are rounded.
        this.cornerTransformation = new RoundedCornerTransformation(
                context, (int) Styles.dipToPixels(context, 3.0F), RoundedCornerTransformation.CornerType.ALL);
    }
}
