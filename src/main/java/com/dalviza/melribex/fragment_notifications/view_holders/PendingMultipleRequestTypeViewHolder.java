/*
 * Holder for a list row with two user avatars and a message; taps anywhere on the row are
 * re-emitted as null values on clickRelay, so other code can subscribe without touching the view.
 * users and requestCount are not set here and must be assigned from outside.
 */
package com.dalviza.melribex.fragment_notifications.view_holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.user.UserAvatarView;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxrelay.PublishRelay;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class PendingMultipleRequestTypeViewHolder extends RecyclerView.ViewHolder {
    @Bind(R.id.avatar_view1)
    public UserAvatarView userAvatarView1;
    @Bind(R.id.avatar_view2)
    public UserAvatarView userAvatarView2;
    @Bind(R.id.message)
    public TextView messageView;

    public PublishRelay<Void> clickRelay;
    public List<User> users;
    public int requestCount;

    public PendingMultipleRequestTypeViewHolder(final View itemView) {
        super(itemView);
        // The lambda reads clickRelay only when a click arrives, by which time the next line has
        // assigned it.
        Action1<Void> clickAction = aVoid -> clickRelay.call(null);
        clickRelay = PublishRelay.create();
        ButterKnife.bind(this, itemView);
        RxView.clicks(itemView).observeOn(AndroidSchedulers.mainThread()).subscribe(clickAction);
    }
}
