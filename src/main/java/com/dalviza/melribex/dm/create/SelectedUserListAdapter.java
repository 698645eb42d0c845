/*
 * Feeds a RecyclerView with one row per selected user or contact, each showing a name and a remove
 * icon. setUsers replaces the list and clears the room, while setRoom stores the room and empties
 * the list, so the adapter then reports zero rows. Both end with notifyDataSetChanged so every
 * visible row is rebound. Rows come from the inner holder, which reads the adapter's list and
 * removeListener directly.
 */
package com.dalviza.melribex.dm.create;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.annimon.stream.Optional;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.contacts.UserOrContact;
import com.dalviza.melribex.api.dm.ChatRoom;
import com.dalviza.melribex.api.user.Users;
import com.dalviza.melribex.util.LayoutParamsBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import rx.functions.Action1;

public class SelectedUserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Activity activity;
    /**
     * Resolved once from resources here and shown for any entry that has no display name.
     */
    private final String unknownLabel;

    public SelectedUserListAdapter(Activity activity) {
        this.activity = activity;
        this.unknownLabel = activity.getString(R.string.fg_string_unknown);
    }

    List<UserOrContact> selectedUsers = new ArrayList<>();
    /**
     * Package-private and starts as a no-op, so a tap before a listener is assigned does nothing;
     * the holder still checks for null in case it is set to null.
     */
    Action1<UserOrContact> removeListener = (u) -> {};

    Optional<ChatRoom> room = Optional.empty();

    public void setRoom(ChatRoom room) {
        this.selectedUsers.clear();
        this.room = Optional.ofNullable(room);
        notifyDataSetChanged();
    }

    public void setUsers(Collection<UserOrContact> users) {
        this.room = Optional.empty();
        this.selectedUsers.clear();
        this.selectedUsers.addAll(users);
        notifyDataSetChanged();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // The second argument is ignored: every row uses the same holder type, built on a freshly
        // inflated layout.
        return new SelectedUserViewHolder(activity);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SelectedUserViewHolder userViewHolder = (SelectedUserViewHolder) holder;

        final UserOrContact user = selectedUsers.get(position);
        // A linked user is named through Users.getDisplayName; otherwise the contact's optional
        // display name is used, and an empty one falls back to unknownLabel.
        final Optional<String> name = user.hasUser() ?
                Optional.of(Users.getDisplayName(user.user)) :
                user.contact.displayName();

        userViewHolder.labelView.setText(
                name.orElse(unknownLabel));
    }

    @Override
    public final int getItemCount() {
        return selectedUsers.size();
    }

    /**
     * Inner, not static, so the click handler can read selectedUsers and removeListener from the
     * adapter that created it.
     */
    public class SelectedUserViewHolder extends RecyclerView.ViewHolder {

        private final TextView labelView;
        private final View removeIcon;

        public SelectedUserViewHolder(Context context) {
            super(View.inflate(context, R.layout.layout_selected_item_x, null));
            LayoutParamsBuilder.newLinearParams()
                    .width(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .height(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .gravity(Gravity.CENTER_VERTICAL)
                    .applyTo(itemView);
            labelView = (TextView) itemView.findViewById(R.id.label);
            removeIcon = itemView.findViewById(R.id.removeIcon);
            removeIcon.setOnClickListener((v)-> {
                Optional<Integer> adapterPosition = Optional.ofNullable(getAdapterPosition());
                // getAdapterPosition returns RecyclerView.NO_POSITION, which is -1, when the
                // holder is unbound or its position is pending, so the >= 0 test skips such taps
                // instead of indexing the list with -1.
                if ( adapterPosition.isPresent() && adapterPosition.get() >= 0 && removeListener != null ) {
                    removeListener.call(selectedUsers.get(adapterPosition.get()));
                }
            });
        }
    }

}
