/*
 * Shows the user's direct-message chat rooms in a scrolling list, with a banner above it for
 * pending room invites. Each list lives in a PaginatedData and is driven by Rx pipelines wired in
 * onCreate. Network pages are fetched on the io thread and saved through the api. The list and
 * banner are then filled from the api's observed stored rooms and invites, not from the fetched
 * pages directly. onResume and swipe-to-refresh reset both lists through clear(), and scrolling
 * near the end asks each list for its next page; all subscriptions end at DESTROY.
 */
package com.dalviza.melribex.dm.inbox;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.annimon.stream.Optional;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.api.ApiCursor;
import com.dalviza.melribex.api.Page;
import com.dalviza.melribex.api.PaginatedData;
import com.dalviza.melribex.api.dm.ChatRoom;
import com.dalviza.melribex.api.dm.ChatRoomInvite;
import com.dalviza.melribex.api.dm.DirectMessageApi;
import com.dalviza.melribex.api.dm.DirectMessageDao;
import com.dalviza.melribex.api.dm.DirectMessageTracking;
import com.dalviza.melribex.db.CursorListAdapter;
import com.dalviza.melribex.dm.create.ChatRoomHelper;
import com.dalviza.melribex.dm.invites.DirectMessagePendingInvitesActivity;
import com.dalviza.melribex.dm.thread.DirectMessageThreadActivity;
import com.dalviza.melribex.rx.Lambdas;
import com.dalviza.melribex.rx.RxRecyclerViews;
import com.dalviza.melribex.rx.RxSwipeRefreshLayout;
import com.dalviza.melribex.rx.RxViews;
import com.dalviza.melribex.util.Coloring;
import com.dalviza.melribex.util.Styles;
import com.dalviza.melribex.util.Toasts;
import com.dalviza.melribex.util.Views;
import com.dalviza.melribex.view.Menus;
import com.dalviza.melribex.view.MultiChoiceDialogBuilder;
import com.dalviza.melribex.widget.BasicViewHolder;
import com.jakewharton.rxbinding.support.v7.widget.RecyclerViewScrollEvent;
import com.jakewharton.rxbinding.support.v7.widget.RxRecyclerView;
import com.jakewharton.rxbinding.support.v7.widget.RxRecyclerViewAdapter;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Besides the list, the screen offers a compose action that starts a new group through
 * ChatRoomHelper, and a long-click menu per room to leave or mute it.
 */
public class DirectMessageInboxActivity extends RxBaseActivity {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private ChatRoomAdapter adapter;
    private TextView pendingMessagesView;
    private View emptyView;

    private DirectMessageApi api;

    /**
     * Rooms and invites are paged separately, each adapting stored query rows through its own DAO
     * mapper, so their cursors and hasMore() checks never mix.
     */
    private PaginatedData<ChatRoom> chatRooms;
    private PaginatedData<ChatRoomInvite> invites;

    private ChatRoomHelper  chatRoomHelper;


    /**
     * Static entry point; other screens open the inbox through this instead of building the intent
     * themselves.
     */
    public static void start(final Context context) {
        final Intent intent = new Intent(context, DirectMessageInboxActivity.class);
        Activities.startActivity(context, intent);
    }

    @Override
    protected void onCreate (final Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_direct_message_inbox);
        configureActionBar(false, true);
        api = new DirectMessageApi(this);
        chatRooms = new PaginatedData<ChatRoom>(new CursorListAdapter<>(DirectMessageDao.chatRoomMapper));
        invites = new PaginatedData<ChatRoomInvite>(new CursorListAdapter<>(DirectMessageDao.chatRoomInviteMapper));

        chatRoomHelper = ChatRoomHelper.forCreateGroup(this);
        // Tells the helper which screen started the create-group flow, for its tracking.
        chatRoomHelper.trackingSource = "Inbox";

        pendingMessagesView = (TextView) findTypedView(R.id.pendingMessages);
        // The banner starts collapsed to zero height and stays that way until updatePendingBanner
        // sees at least one invite.
        Views.setViewHeight(pendingMessagesView, 0);
        pendingMessagesView.setOnClickListener(this::onPendingInvitesClick);
        emptyView = findTypedView(R.id.emptyView);

        swipeRefreshLayout = (SwipeRefreshLayout) findTypedView(R.id.swipeContainer);

        recyclerView = (RecyclerView) findTypedView(R.id.chatRoomList);
        {
            // Item views come from the adapter and do not change the list's own size, so the
            // RecyclerView can skip relayout when the data changes.
            recyclerView.setHasFixedSize(true);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new ChatRoomAdapter();
            recyclerView.setAdapter(adapter);

            // First-page pipeline for invites: the spinner is shown on the main thread, then
            // fetchInvites runs on io and ignores the emitted list. The page is saved before its
            // cursor is handed to setCursor, so the stored data already holds the page when the
            // cursor changes.
            invites.clearedSubject
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(RxSwipeRefreshLayout.refreshingOnEmission(swipeRefreshLayout))
                    .observeOn(Schedulers.io())
                    .flatMap(this::fetchInvites)
                    .doOnNext(api::saveInvites)
                    .compose(RxSwipeRefreshLayout.refreshingWhileLoading(swipeRefreshLayout))
                    .map(page -> page.cursor)
                    .subscribe(invites::setCursor);

            // Stored invites are what the UI shows. A null query result is dropped rather than
            // passed to setDataFromQuery, and the rest is applied on the main thread.
            api.observeRoomInvites()
                    .filter(Lambdas::isNotNull)
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(invites::setDataFromQuery);

            // Each new invite list resizes and retitles the banner. Errors are logged here so a
            // failure does not end the pipeline silently.
            invites.dataSubject
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .compose(errorLoggingTransformer())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(data -> data.data)
                    .subscribe(this::updatePendingBanner);

            // Same shape as the invite pipeline above, but for the first page of rooms, saved with
            // saveRooms.
            chatRooms.clearedSubject
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(RxSwipeRefreshLayout.refreshingOnEmission(swipeRefreshLayout))
                    .observeOn(Schedulers.io())
                    .flatMap(this::fetchChatRooms)
                    .doOnNext(api::saveRooms)
                    .compose(RxSwipeRefreshLayout.refreshingWhileLoading(swipeRefreshLayout))
                    .map(page -> page.cursor)
                    .subscribe(chatRooms::setCursor);

            // Next-page pipeline for rooms. A null cursor stops the chain, so no request is made.
            // Otherwise the cursor's last value is the start point for fetchRooms, and the page is
            // stored with saveNextPage rather than saveRooms.
            chatRooms.loadedSubject
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(RxSwipeRefreshLayout.refreshingOnEmission(swipeRefreshLayout))
                    .observeOn(Schedulers.io())
                    .map(data -> data.cursor)
                    .filter(Lambdas::isNotNull)
                    .map(ApiCursor::getLast)
                    .flatMap(this::fetchChatRoomsFrom)
                    .doOnNext(api::saveNextPage)
                    .compose(RxSwipeRefreshLayout.refreshingWhileLoading(swipeRefreshLayout))
                    .map(page -> page.cursor)
                    .subscribe(chatRooms::setCursor);

            // Stored rooms feed the list, with null query results dropped.
            api.observeRooms()
                    .filter(Lambdas::isNotNull)
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(chatRooms::setDataFromQuery);

            // Every data emission replaces the adapter's whole list, so a page load redraws all
            // rows.
            chatRooms.dataSubject
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(data -> data.data)
                    .subscribe(adapter::setRooms);

            // dataChanges emits once at subscribe time, while rooms is still the empty default.
            // skip(1) keeps the empty view from flashing before the first real data arrives. After
            // that, the empty view is visible exactly when the adapter's list is empty.
            RxRecyclerViewAdapter.dataChanges(adapter)
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .skip(1)
                    .map(ChatRoomAdapter::getRooms)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(RxViews.bindVisibility(List::isEmpty, emptyView));

            // A swipe refresh resets rooms first, then invites. Both go through the same clear()
            // call that onResume uses.
            RxSwipeRefreshLayout.refreshes(swipeRefreshLayout)
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .compose(RxSwipeRefreshLayout.refreshingOnEmission(swipeRefreshLayout))
                    .doOnNext(this::refreshChatRooms)
                    .doOnNext(this::refreshInvites)
                    .compose(RxSwipeRefreshLayout.refreshingWhileLoading(swipeRefreshLayout))
                    .subscribe();

            // Scroll events can ask both lists for more data. Each list only asks for its next
            // page when its own hasMore() check passes, so one list being exhausted does not
            // block the other.
            RxRecyclerView.scrollEvents(recyclerView)
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .compose(RxRecyclerViews.loadMoreFive())
                    .compose(RxSwipeRefreshLayout.finishRefreshWhenIdle(swipeRefreshLayout))
                    .doOnNext(this::loadMoreChatRooms)
                    .doOnNext(this::loadMoreInvites)
                    .subscribe();
        }
    }

    /**
     * Opens the full list of pending invites. The banner is the only click source wired to it.
     */
    private void onPendingInvitesClick(final View view) {
        DirectMessagePendingInvitesActivity.start(this);
    }

    /**
     * The argument is ignored. A null cursor always asks for the first page of invites.
     */
    private Observable<Page<List<ChatRoomInvite>>> fetchInvites(PaginatedData<ChatRoomInvite> inv) {
        return api.fetchInvites((String) null).compose(errorLoggingTransformer());
    }

    /**
     * The banner has three states. With 3 invites it is 50dp tall and shows the count string
     * filled with 3. With exactly 1 it names the sender, falling back to "Unknown" when no display
     * name exists. With 0 its height drops back to zero.
     */
    private void updatePendingBanner(List<ChatRoomInvite> invs) {
        if (invs.size() > 1) {
            Views.setViewHeight(pendingMessagesView, (int) Styles.dipToPixels(this, 50));
            pendingMessagesView.setText(getString(R.string.fg_string_x_pending_message_requests, invs.size()));
        } else if (invs.size() == 1) {
            Views.setViewHeight(pendingMessagesView, (int) Styles.dipToPixels(this, 50));
            pendingMessagesView.setText(getString(R.string.fg_string_pending_message_request_from, invs.get(0).displayName().orElse("Unknown")));
        } else {
            Views.setViewHeight(pendingMessagesView, 0);
        }
    }

    /**
     * Like fetchInvites, the argument is unused and a null cursor requests the first page of
     * rooms.
     */
    private Observable<Page<List<ChatRoom>>> fetchChatRooms(PaginatedData<ChatRoom> chats) {
        return api.fetchRooms((String) null).compose(errorLoggingTransformer());
    }

    /**
     * last is the value taken from the previous page's cursor via ApiCursor.getLast in the
     * loadedSubject pipeline.
     */
    private Observable<Page<List<ChatRoom>>> fetchChatRoomsFrom(final String last) {
        return api.fetchRooms(last).compose(errorLoggingTransformer());
    }

    /**
     * The Void parameter exists only so this can be a doOnNext step on the swipe refresh stream.
     */
    private void refreshChatRooms(final Void dummy) {
        chatRooms.clear();
    }

    private void refreshInvites(final Void dummy) {
        invites.clear();
    }

    /**
     * The scroll event itself is unused. onSuccess is only reached when the room list reports more
     * pages, and the invite list is checked separately.
     */
    private void loadMoreChatRooms(final RecyclerViewScrollEvent dummy) {
        if (chatRooms.hasMore()) {
            chatRooms.onSuccess();
        }
    }

    private void loadMoreInvites(final RecyclerViewScrollEvent dummy) {
        if (invites.hasMore()) {
            invites.onSuccess();
        }
    }

    /*
     * Activity Lifecycle
     */

    @Override
    protected void onResume () {
        // Both lists are reset on every return to the foreground, for example after leaving a
        // thread or the invites screen. The inbox therefore reloads from the first page instead of
        // keeping stale counts.
        super.onResume();
        chatRooms.clear();
        invites.clear();
    }

    @Override
    protected void onDestroy () {
        super.onDestroy();
        // Drops the adapter's reference to the room list once the activity is torn down.
        adapter.setRooms(null);
    }

    /*
     * Action Bar Management
     */

    @Override
    public boolean onPrepareOptionsMenu (final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The compose item is forced visible each time the menu is prepared, whatever the base
        // class did to it.
        configureActionBar(false, true);
        Menus.setVisible(menu, R.id.menu_item_compose, true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected (final MenuItem item) {
        // Only the compose item is handled here; every other item id falls through to the base
        // class.
        boolean result;

        switch (item.getItemId()) {
            case R.id.menu_item_compose:
                chatRoomHelper.launch(this);
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the helper so it can act on the result of a screen that launch
        // started.
        chatRoomHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Flat list of rooms with one item view type. Click opens a room and long click offers leave
     * and mute.
     */
    class ChatRoomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Our cached reference to the chat rooms that we are currently listing.
         */
        private List<ChatRoom> rooms = Collections.emptyList();

        private ChatRoomAdapter() {}

        /**
         * notifyDataSetChanged here is also what the dataChanges pipeline in onCreate listens to
         * for toggling the empty view.
         */
        public void setRooms(final List<ChatRoom> rooms) {
            this.rooms = rooms;
            notifyDataSetChanged();
        }

        public List<ChatRoom> getRooms() {
            return rooms;
        }

        /**
         * Returns the view holder for an inbox item.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder (
                final ViewGroup parentView, final int position) {
            // The second argument is passed straight through as createItemViewHolder's parameter.
            return createItemViewHolder(parentView, position);
        }

        @Override
        public void onBindViewHolder (
                final RecyclerView.ViewHolder holder, final int position) {
            bindItemView((BasicViewHolder)holder, position);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getItemCount () {
            return rooms.size();
        }

        /**
         * Creates a new inbox item view holder that opens the room on click
         * and offers further actions on long click.
         *
         * @param parentView
         *            The parent view containing the item.
         */
        public BasicViewHolder<View> createItemViewHolder(final ViewGroup parentView, final int position) {
            // Each holder gets a fresh item view. Its click callbacks receive an adapter position,
            // which openRoom and onRoomLongClick turn back into a room.
            final DirectMessageInboxItemView itemView = new DirectMessageInboxItemView(DirectMessageInboxActivity.this);
            return new BasicViewHolder<View>(itemView)
                    .setClickAction(this::openRoom)
                    .setLongClickAction(this::onRoomLongClick);
        }

        public void bindItemView(final BasicViewHolder<View> holder, final int position) {
            // Unpack the item view and display the chat room data as appropriate.
            final DirectMessageInboxItemView itemView = (DirectMessageInboxItemView) holder.view;
            // The room is re-read from the current list on every bind, so a replaced list shows up
            // on the next rebind.
            final ChatRoom room = rooms.get(position);
            itemView.setChatRoom(room);

            // Restyle the item depending on whether or not it has new messages.
            final boolean hasNewMessages = room.hasNewMessages();

            // Unread rooms get a feint blue base color. Read rooms pass 0 for the base, and both
            // share the same selection color for the remaining two arguments.
            if (hasNewMessages) {
                Coloring.applyBackground(
                        itemView,
                        getResources().getColor(R.color.fg_color_feint_blue_highlight),
                        getResources().getColor(R.color.fg_color_blue_selection),
                        getResources().getColor(R.color.fg_color_blue_selection)
                );
            } else {
                Coloring.applyBackground(
                        itemView,
                        0,
                        getResources().getColor(R.color.fg_color_blue_selection),
                        getResources().getColor(R.color.fg_color_blue_selection)
                );
            }
        }

        /**
         * When a room item is clicked, we should open the chat room.
         *
         * @param position
         *            The index of the room in the adapter.
         */
        private void openRoom(final int position) {
            // The position is checked against the current list, since setRooms may have replaced
            // it with a shorter one between the tap and this call.
            if (position >= 0 && position < rooms.size()) {
                final ChatRoom room = rooms.get(position);
                DirectMessageThreadActivity.start(DirectMessageInboxActivity.this, room.getId());
            }
        }

        /**
         * When a room item is long-clicked, we should present the other
         * actions available for that room.
         *
         * @param position
         *            The index of the room in the adapter.
         */
        final boolean onRoomLongClick(final int position) {
            if (position >= 0 && position < rooms.size()) {
                final ChatRoom room = rooms.get(position);
                // The mute state is captured when the menu opens. Both the option's label and the
                // action toggleMute takes use this snapshot, so they always agree.
                final boolean notificationsEnabled = room.getNotificationsEnabled();

                new MultiChoiceDialogBuilder(DirectMessageInboxActivity.this)
                        .addOption(R.string.fg_string_leave, (view) -> {
                            confirmLeaveRoom(room, view);
                        })
                        .addOption(notificationsEnabled
                                ? R.string.fg_string_mute
                                : R.string.fg_string_unmute,
                                (view) -> {
                                    toggleMute(notificationsEnabled, room, view);
                                })
                        .show();
            }

            // false is returned whether or not the menu was shown.
            return false;
        }

        private void confirmLeaveRoom (final ChatRoom room, final View view) {
            // Leaving is not done straight from the menu. It first needs this confirmation, and
            // Cancel simply closes the dialog.
            new AlertDialog.Builder(DirectMessageInboxActivity.this)
                    .setTitle(R.string.fg_string_leave_group_question)
                    .setMessage(R.string.fg_string_leave_group_body)
                    .setPositiveButton(R.string.fg_string_leave, (dialog, which) -> leaveRoom(room, dialog, which))
                    .setNegativeButton(R.string.fg_string_cancel, null)
                    .show();
        }

        /**
         * The dialog and which arguments are unused. The request result is discarded and only
         * errors are logged.
         */
        private void leaveRoom (final ChatRoom room, final DialogInterface dialog, final int which) {
            api.leaveRoom(room.getId())
                    .compose(errorLoggingTransformer())
                    .subscribe();
        }

        private void toggleMute (final boolean notificationsEnabled, final ChatRoom room, final View view) {
            // Enabled notifications lead to a mute request, and disabled ones to an unmute. The
            // reply is handled on the main thread so the toast can be shown.
            if (notificationsEnabled) {
                api.disableNotifications(room.getId())
                        .compose(errorLoggingTransformer())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onRoomMuted);
            } else {
                api.enableNotifications(room.getId())
                        .compose(errorLoggingTransformer())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onRoomUnmuted);
            }
        }

        /**
         * Records the mute event and confirms it to the user; the returned room is not used.
         */
        void onRoomMuted(final ChatRoom room) {
            DirectMessageTracking.trackMuteNotifications();
            Toasts.forResource(R.string.fg_string_room_muted).show();
        }

        /**
         * The unmute counterpart of onRoomMuted, with its own tracking event and message.
         */
        void onRoomUnmuted(final ChatRoom room) {
            DirectMessageTracking.trackUnmuteNotifications();
            Toasts.forResource(R.string.fg_string_room_unmuted).show();
        }

    }

}
