/*
 * Holder for a row with one avatar, a message and two buttons; its constructor only binds views,
 * leaving users and actionRelay for other code to assign before the row's action callbacks run.
 */
package com.dalviza.melribex.fragment_notifications.view_holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.user.UserAvatarView;
import com.jakewharton.rxrelay.PublishRelay;

import java.util.List;

public class PendingRequestsTypeViewHolder extends RecyclerView.ViewHolder {
    @Bind(R.id.avatar_view)
    public UserAvatarView userAvatarViewSingle;
    @Bind(R.id.message)
    public TextView messageView;
    @Bind(R.id.button_follow_accept)
    public Button buttonAccept;
    @Bind(R.id.button_follow_reject)
    public Button buttonReject;

    public List<User> users;
    /**
     * Receives true or false from the row's action callbacks; it is not created here, so it stays
     * null until assigned.
     */
    public PublishRelay<Boolean> actionRelay;

    public PendingRequestsTypeViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
