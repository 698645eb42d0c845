/*
 * Builds its API client and the two paginated lists in onCreate, so they outlive a recreated view,
 * and wires every stream in onCreateView, each ending at DESTROY_VIEW. A clear of either list
 * starts a first-page fetch on the io scheduler whose result goes back into that list, and load
 * signals on the room list start later-page fetches. Data from the lists updates the banner and
 * the room adapter on the main thread, and API change streams feed both lists. onResume and
 * pull-to-refresh clear both lists, and scrolling near the end asks for more pages. Load errors
 * stop the spinner and are reported.
 */
package com.dalviza.melribex.home;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.api.Page;
import com.dalviza.melribex.api.PaginatedData;
import com.dalviza.melribex.api.dm.ChatRoom;
import com.dalviza.melribex.api.dm.ChatRoomInvite;
import com.dalviza.melribex.api.dm.DirectMessageApi;
import com.dalviza.melribex.api.dm.DirectMessageDao;
import com.dalviza.melribex.db.CursorListAdapter;
import com.dalviza.melribex.dm.inbox.DirectMessageInboxItemView;
import com.dalviza.melribex.dm.invites.DirectMessagePendingInvitesActivity;
import com.dalviza.melribex.dm.thread.DirectMessageThreadActivity;
import com.dalviza.melribex.fragment.RxBaseFragment;
import com.dalviza.melribex.rx.RxRecyclerViews;
import com.dalviza.melribex.rx.RxSwipeRefreshLayout;
import com.dalviza.melribex.rx.RxViews;
import com.dalviza.melribex.util.Styles;
import com.dalviza.melribex.util.Views;
import com.dalviza.melribex.widget.BasicViewHolder;
import com.jakewharton.rxbinding.support.v7.widget.RxRecyclerView;
import com.jakewharton.rxbinding.support.v7.widget.RxRecyclerViewAdapter;
import com.trello.rxlifecycle.FragmentEvent;

import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The Messages page of the notifications tab: the user's chat rooms, with a banner for pending
 * invites. Rooms and invites each live in their own PaginatedData backed by the DM tables, and are
 * fetched again each time the page resumes or is pulled to refresh.
 */
public class MessagesFragment extends RxBaseFragment {

    /**
     * Bound by ButterKnife in onCreateView; null before that.
     */
    @Bind(R.id.pendingMessages) TextView pendingMessages;
    @Bind(R.id.emptyView)       View emptyView;
    @Bind(R.id.chatRoomList)    RecyclerView chatRoomList;
    @Bind(R.id.swipeContainer)  SwipeRefreshLayout swipeContainer;

    /**
     * Created once per fragment in onCreate and used by every fetch and change stream.
     */
    private DirectMessageApi api;
    /**
     * Made in onCreate, so loaded pages survive a view rebuild, while the subscriptions on them
     * end at DESTROY_VIEW and are made again.
     */
    private PaginatedData<ChatRoom> chatRooms;
    private PaginatedData<ChatRoomInvite> invites;
    /**
     * Replaced on each onCreateView, so it belongs to the current RecyclerView.
     */
    private ChatRoomAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = new DirectMessageApi(getActivity());
        // Each list reads its rows from the DM tables through the matching mapper.
        chatRooms = new PaginatedData<ChatRoom>(new CursorListAdapter<>(DirectMessageDao.chatRoomMapper));
        invites = new PaginatedData<ChatRoomInvite>(new CursorListAdapter<>(DirectMessageDao.chatRoomInviteMapper));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_messages, container, false);
        // Views must be bound before any stream below touches them.
        ButterKnife.bind(this, view);

        // The banner starts hidden until the invites stream emits.
        Views.setViewHeight(pendingMessages, 0);
        pendingMessages.setOnClickListener(MessagesFragment$$Lambda$1.lambdaFactory$(this));

        chatRoomList.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ChatRoomAdapter();
        chatRoomList.setAdapter(adapter);

        // Invites: the first page on every clear, then the stored invites feed the banner.
        invites.clearedSubject
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxSwipeRefreshLayout.refreshingOnEmission(swipeContainer))
                .observeOn(Schedulers.io())
                .flatMap(MessagesFragment$$Lambda$2.lambdaFactory$(this))
                .doOnNext(MessagesFragment$$Lambda$3.lambdaFactory$(api))
                .compose(RxSwipeRefreshLayout.refreshingWhileLoading(swipeContainer))
                .map(MessagesFragment$$Lambda$4.lambdaFactory$())
                .subscribe(MessagesFragment$$Lambda$5.lambdaFactory$(invites), error -> onLoadError((Throwable) error));

        // Invite changes from the API pass a filter, then reach invites on the main thread.
        api.observeRoomInvites()
                .filter(MessagesFragment$$Lambda$6.lambdaFactory$())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(MessagesFragment$$Lambda$7.lambdaFactory$(invites));

        invites.dataSubject
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .map(MessagesFragment$$Lambda$8.lambdaFactory$())
                .subscribe(MessagesFragment$$Lambda$9.lambdaFactory$(this));

        // Rooms: the first page on every clear, later pages from the last cursor.
        chatRooms.clearedSubject
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxSwipeRefreshLayout.refreshingOnEmission(swipeContainer))
                .observeOn(Schedulers.io())
                .flatMap(MessagesFragment$$Lambda$10.lambdaFactory$(this))
                .doOnNext(MessagesFragment$$Lambda$11.lambdaFactory$(api))
                .compose(RxSwipeRefreshLayout.refreshingWhileLoading(swipeContainer))
                .map(MessagesFragment$$Lambda$12.lambdaFactory$())
                .subscribe(MessagesFragment$$Lambda$13.lambdaFactory$(chatRooms), error -> onLoadError((Throwable) error));

        // The same spinner helpers wrap this chain; from the io hop on, the mapping, filtering and
        // page fetch run off the main thread.
        chatRooms.loadedSubject
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxSwipeRefreshLayout.refreshingOnEmission(swipeContainer))
                .observeOn(Schedulers.io())
                .map(MessagesFragment$$Lambda$14.lambdaFactory$())
                .filter(MessagesFragment$$Lambda$15.lambdaFactory$())
                .map(MessagesFragment$$Lambda$16.lambdaFactory$())
                .flatMap(MessagesFragment$$Lambda$17.lambdaFactory$(this))
                .doOnNext(MessagesFragment$$Lambda$18.lambdaFactory$(api))
                .compose(RxSwipeRefreshLayout.refreshingWhileLoading(swipeContainer))
                .map(MessagesFragment$$Lambda$19.lambdaFactory$())
                .subscribe(MessagesFragment$$Lambda$20.lambdaFactory$(chatRooms), error -> onLoadError((Throwable) error));

        api.observeRooms()
                .filter(MessagesFragment$$Lambda$21.lambdaFactory$())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(MessagesFragment$$Lambda$22.lambdaFactory$(chatRooms));

        // Room data reaches the adapter on the main thread, which its notifyDataSetChanged needs.
        chatRooms.dataSubject
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .map(MessagesFragment$$Lambda$23.lambdaFactory$())
                .subscribe(MessagesFragment$$Lambda$24.lambdaFactory$(adapter));

        // The empty view shows while the adapter lists no room.
        RxRecyclerViewAdapter.dataChanges(adapter)
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .skip(1)
                .map(MessagesFragment$$Lambda$25.lambdaFactory$())
                .map(MessagesFragment$$Lambda$26.lambdaFactory$())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(RxViews.bindVisibility(visible -> (Boolean) visible, emptyView));

        // Each pull runs two handlers bound to this fragment; since every chain ends at
        // DESTROY_VIEW, a rebuilt view wires fresh ones to the same lists.
        RxSwipeRefreshLayout.refreshes(swipeContainer)
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .doOnNext(MessagesFragment$$Lambda$27.lambdaFactory$(this))
                .subscribe(MessagesFragment$$Lambda$28.lambdaFactory$(this));

        // Scrolling near the end asks each list for its next page, when it has one.
        RxRecyclerView.scrollEvents(chatRoomList)
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .compose(RxRecyclerViews.loadMoreFive())
                .doOnNext(MessagesFragment$$Lambda$29.lambdaFactory$(this))
                .subscribe(MessagesFragment$$Lambda$30.lambdaFactory$(this));
        return view;
    }

    @Override
    public void onResume() {
        // The first resume follows onCreateView, so the cleared-stream chains exist before these
        // clears.
        super.onResume();
        // Coming back to the page behaves like a pull to refresh.
        chatRooms.clear();
        invites.clear();
    }

    /**
     * The null check lets this run when no view is bound.
     */
    private void onLoadError(Throwable error) {
        if (swipeContainer != null) {
            swipeContainer.setRefreshing(false);
        }
        // Reports under the tag Fg/MessagesFragment.
        com.dalviza.melribex.rx.RxErrors.reportError(getActivity(), "Fg/MessagesFragment", error);
    }

    /**
     * One invite names its sender, several are counted, none hide the banner.
     */
    private void updatePendingBanner(List<ChatRoomInvite> pending) {
        if (pending == null || pending.isEmpty()) {
            Views.setViewHeight(pendingMessages, 0);
        } else if (pending.size() > 1) {
            // 50dp in pixels, truncated by the cast, e.g. 50 x 2.625 = 131.25 gives 131.
            Views.setViewHeight(pendingMessages, (int) Styles.dipToPixels(getActivity(), 50));
            // Three invites pass 3 to the count string.
            pendingMessages.setText(getString(R.string.fg_string_x_pending_message_requests, pending.size()));
        } else {
            Views.setViewHeight(pendingMessages, (int) Styles.dipToPixels(getActivity(), 50));
            // A single invite with no display name shows Unknown.
            pendingMessages.setText(getString(R.string.fg_string_pending_message_request_from, pending.get(0).displayName().orElse("Unknown")));
        }
    }

    static void access$6100(MessagesFragment fragment) {
        // Opens the pending invites screen from the attached activity.
        DirectMessagePendingInvitesActivity.start(fragment.getActivity());
    }

    /** The first page of invites. */
    static Object access$6600(MessagesFragment fragment) {
        // A null cursor asks for the first page; an error is reported, then replaced by an empty
        // stream, so the returned stream completes instead of failing.
        return ((Observable) fragment.api.fetchInvites((String) null))
                .doOnError(error -> fragment.onLoadError((Throwable) error))
                .onErrorResumeNext(Observable.empty());
    }

    static void access$6700(MessagesFragment fragment, List pending) {
        fragment.updatePendingBanner((List<ChatRoomInvite>) pending);
    }

    /** The first page of rooms. */
    static Object access$6800(MessagesFragment fragment) {
        return ((Observable) fragment.api.fetchRooms((String) null))
                .doOnError(error -> fragment.onLoadError((Throwable) error))
                .onErrorResumeNext(Observable.empty());
    }

    /** The page of rooms after last. */
    static Object access$6900(MessagesFragment fragment, String last) {
        // No error handling here, unlike the first-page fetches: a failure reaches whatever
        // subscribes.
        return fragment.api.fetchRooms(last);
    }

    static void access$7000(MessagesFragment fragment) {
        // Clearing a list restarts it from its first page.
        fragment.chatRooms.clear();
    }

    static void access$7100(MessagesFragment fragment) {
        fragment.invites.clear();
    }

    static void access$7200(MessagesFragment fragment) {
        // onSuccess runs only while more rooms remain, so scrolling past the last page does
        // nothing here.
        if (fragment.chatRooms.hasMore()) {
            fragment.chatRooms.onSuccess();
        }
    }

    static void access$7300(MessagesFragment fragment) {
        // Same rule for invites: nothing happens once no more remain.
        if (fragment.invites.hasMore()) {
            fragment.invites.onSuccess();
        }
    }

    /**
     * The rooms, each opening its thread on click.
     */
    class ChatRoomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Empty until data arrives, so getItemCount is 0 rather than failing.
         */
        List<ChatRoom> chatRooms = Collections.emptyList();

        public void setChatRooms(List<ChatRoom> chatRooms) {
            // A null list shows as empty.
            this.chatRooms = chatRooms != null ? chatRooms : Collections.<ChatRoom>emptyList();
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each holder wraps a new inbox item view, and its click action passes a position to
            // openRoom.
            return new BasicViewHolder<View>(new DirectMessageInboxItemView(getActivity()))
                    .setClickAction(this::openRoom);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((DirectMessageInboxItemView) ((BasicViewHolder) holder).view).setChatRoom(chatRooms.get(position));
        }

        @Override
        public int getItemCount() {
            return chatRooms.size();
        }

        private void openRoom(int position) {
            // Positions outside the current list, such as -1 or one from a list since replaced,
            // open nothing.
            if (position >= 0 && position < chatRooms.size()) {
                DirectMessageThreadActivity.start(getActivity(), chatRooms.get(position).getId());
            }
        }
    }
}
