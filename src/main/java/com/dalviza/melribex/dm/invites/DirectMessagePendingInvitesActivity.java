/*
 * Keeps the screen's invite list in step with the invites the api stores. onCreate subscribes to
 * the stored invites and hands each new list to the adapter, and each onResume fetches the invites
 * again and saves them through the api. Accept, decline and block each call the server and act on
 * the main thread once it answers. The adapter's declined list is the state these methods share:
 * it tells a row to show its block controls. removeDeclined takes an invite out of that list and
 * deletes the stored invite.
 */
package com.dalviza.melribex.dm.invites;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.api.AbstractApi;
import com.dalviza.melribex.api.dm.ChatRoomInvite;
import com.dalviza.melribex.api.dm.DirectMessageApi;
import com.dalviza.melribex.api.dm.DirectMessageDao;
import com.dalviza.melribex.api.user.UserApi;
import com.dalviza.melribex.dm.thread.DirectMessageThreadActivity;
import com.dalviza.melribex.rx.RxErrors;
import com.dalviza.melribex.widget.BasicViewHolder;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The chat-room invites waiting for the user's answer, newest first. Accepting one joins the room
 * and opens it; declining removes the invite and offers to block the person who sent it.
 */
public class DirectMessagePendingInvitesActivity extends RxBaseActivity {

    private RecyclerView recyclerView;
    private View emptyView;
    private InvitesAdapter adapter;

    /**
     * Both api objects are created in onCreate, and every later method uses them.
     */
    private DirectMessageApi api;
    private UserApi userApi;

    public static void start(final Context context) {
        Activities.startActivity(context, new Intent(context, DirectMessagePendingInvitesActivity.class));
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direct_message_pending_invites);
        configureActionBar(false, true);
        api = new DirectMessageApi(this);
        userApi = new UserApi();

        emptyView = findViewById(R.id.emptyView);
        recyclerView = (RecyclerView) findViewById(R.id.inviteList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new InvitesAdapter();
        recyclerView.setAdapter(adapter);

        // The list shows what the database holds; fetches in onResume update it.
        api.observeRoomInvites()
                .mapToList(DirectMessageDao.chatRoomInviteMapper)
                .compose(this.<List<ChatRoomInvite>>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(adapter::setInvites, error -> RxErrors.showError(this, error));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Bound until PAUSE, so a fetch still running is dropped when the screen leaves the
        // foreground, and each resume starts a new one. The subscriber ignores the pages because
        // doOnNext has already saved each one.
        api.fetchInvites(null)
                .doOnNext(api::saveInvites)
                .compose(bindUntilEvent(ActivityEvent.PAUSE))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(page -> { }, error -> RxErrors.showError(this, error));
    }

    /**
     * Joins the room, drops the invite and opens the room.
     */
    void accept(final ChatRoomInvite invite) {
        // subscribeOn(io) runs the request and the doOnNext removal off the main thread; only
        // opening the room comes after observeOn. The invite is removed only once the server
        // answers, so a failed accept leaves it listed and shows the error.
        api.service.acceptInvite(invite.getRoom().getId())
                .subscribeOn(Schedulers.io())
                .doOnNext(response -> api.dao.removeInvite(AbstractApi.requireUserId(), invite.getRoom().getId()))
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> DirectMessageThreadActivity.start(this, invite.getRoom().getId()),
                        error -> RxErrors.showError(this, error));
    }

    /**
     * Declines the invite; its row then offers to block the sender until the list refreshes.
     */
    void decline(final ChatRoomInvite invite, final DirectMessagePendingInviteView view) {
        // On success this row switches to its block controls at once. Adding the invite to
        // declined makes later binds of the row keep those controls.
        api.service.declineInvite(invite.getRoom().getId())
                .subscribeOn(Schedulers.io())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    view.findViewById(R.id.inviteControls).setVisibility(View.GONE);
                    view.findViewById(R.id.blockControls).setVisibility(View.VISIBLE);
                    view.setOnBlockedListener(() -> block(invite));
                    adapter.declined.add(invite);
                }, error -> RxErrors.showError(this, error));
    }

    /**
     * Blocks the person who sent the invite, then drops the invite from the list.
     */
    void block(final ChatRoomInvite invite) {
        // With no sender there is no one to block, so the invite is only dropped.
        if (invite.getInvitedByUser() == null) {
            removeDeclined(invite);
            return;
        }
        // The invite is dropped only when blocking succeeds; on failure it stays in the list and
        // the error is shown.
        userApi.blockUser(invite.getInvitedByUser().getId())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(user -> removeDeclined(invite), error -> RxErrors.showError(this, error));
    }

    /**
     * The stored invite is deleted on an io worker thread. The row itself goes away only when a
     * new list reaches setInvites, which only the invite subscription calls.
     */
    private void removeDeclined(final ChatRoomInvite invite) {
        adapter.declined.remove(invite);
        Schedulers.io().createWorker().schedule(() -> api.dao.removeInvite(AbstractApi.requireUserId(), invite.getRoom().getId()));
    }

    class InvitesAdapter extends RecyclerView.Adapter<BasicViewHolder<DirectMessagePendingInviteView>> {
        private List<ChatRoomInvite> invites = new ArrayList<>();
        /** Invites declined in this session, whose rows show the block prompt. */
        final List<ChatRoomInvite> declined = new ArrayList<>();

        /**
         * Takes the given list as it is, without a copy, and redraws every row. The declined
         * entries are kept, so a declined invite that is still listed keeps its block controls.
         */
        void setInvites(final List<ChatRoomInvite> invites) {
            this.invites = invites;
            emptyView.setVisibility(invites.isEmpty() ? View.VISIBLE : View.GONE);
            notifyDataSetChanged();
        }

        @Override
        public BasicViewHolder<DirectMessagePendingInviteView> onCreateViewHolder(final ViewGroup parent, final int viewType) {
            final DirectMessagePendingInviteView view = new DirectMessagePendingInviteView(DirectMessagePendingInvitesActivity.this);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new BasicViewHolder<>(view);
        }

        @Override
        public void onBindViewHolder(final BasicViewHolder<DirectMessagePendingInviteView> holder, final int position) {
            final ChatRoomInvite invite = invites.get(position);
            final DirectMessagePendingInviteView view = holder.view;
            // Rows are recycled, so both control groups and all three listeners are set on every
            // bind. Otherwise a reused view could keep another invite's state or callbacks. The
            // match uses contains, which relies on the invite's equals.
            final boolean isDeclined = declined.contains(invite);
            view.setChatRoomInvite(invite);
            view.findViewById(R.id.inviteControls).setVisibility(isDeclined ? View.GONE : View.VISIBLE);
            view.findViewById(R.id.blockControls).setVisibility(isDeclined ? View.VISIBLE : View.GONE);
            view.setOnAcceptedListener(() -> accept(invite));
            view.setOnDeclinedListener(() -> decline(invite, view));
            view.setOnBlockedListener(() -> block(invite));
        }

        @Override
        public int getItemCount() {
            return invites.size();
        }
    }
}
