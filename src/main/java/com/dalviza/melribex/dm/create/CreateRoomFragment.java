/*
 * Builds a picker where the user chooses an existing chat room and/or users and phone or email
 * contacts to message. onCreateView wires it all: one shared, debounced search-text stream fans
 * out to room, contact and user lookups on io threads. Each lookup pushes into a BehaviorSubject,
 * and the list adapter reads from those subjects on the main thread. Selection changes flow from
 * UserListAdapter listeners into SelectedUserListAdapter, whose contents form the SelectionState
 * saved in onSaveInstanceState. Which lookups run depends on flags in
 * DirectMessageCreateRoomOptions, which must come from the arguments or the saved state.
 * beginLoading and endLoading count outstanding loads into loadingSubject.
 */
package com.dalviza.melribex.dm.create;

import android.Manifest;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.annimon.stream.Collectors;
import com.annimon.stream.Objects;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.ApiCursor;
import com.dalviza.melribex.api.AbstractApi;
import com.dalviza.melribex.api.PaginatedData;
import com.dalviza.melribex.api.contacts.ContactsDao;
import com.dalviza.melribex.api.contacts.ContactsDao$$Lambda$5;
import com.dalviza.melribex.api.contacts.ContactsDao$$Lambda$6;
import com.dalviza.melribex.api.contacts.ContactsDao$$Lambda$7;
import com.dalviza.melribex.api.contacts.UserOrContact;
import com.dalviza.melribex.api.dm.ChatRoom;
import com.dalviza.melribex.api.dm.DirectMessageApi;
import com.dalviza.melribex.api.dm.DirectMessageDao;
import com.dalviza.melribex.api.dm.DirectMessageTracking;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.api.user.UserApi;
import com.dalviza.melribex.creation.view.NeedsPermissionsView;
import com.dalviza.melribex.db.CursorListAdapter;
import com.dalviza.melribex.fragment.RxBaseFragment;
import com.dalviza.melribex.rx.Lambdas;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.Bundles;
import com.dalviza.melribex.util.Graphics;
import com.dalviza.melribex.util.PermissionHelper;
import com.dalviza.melribex.util.StringSearches;
import com.dalviza.melribex.util.Strings;
import com.dalviza.melribex.util.Styles;
import com.dalviza.melribex.util.Views;
import com.dalviza.melribex.view.SectionedRecyclerViewAdapter;
import com.jakewharton.rxbinding.support.v7.widget.RxRecyclerViewAdapter;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxrelay.PublishRelay;
import com.squareup.sqlbrite.SqlBrite;
import com.trello.rxlifecycle.FragmentEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.internal.operators.OperatorAsObservable;
import rx.internal.operators.OperatorDistinctUntilChanged;
import rx.internal.operators.OperatorOnBackpressureBuffer;
import rx.internal.operators.OperatorPublish;
import rx.internal.operators.OperatorToObservableList;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

public class CreateRoomFragment
    extends
    RxBaseFragment {

    /**
     * Bundle key for the options parcelable; onCreateView reads it, and onSaveInstanceState writes
     * it back with the current selection folded in.
     */
    public static final String OPTIONS_KEY       = ActivityConstants.extraName("OPTIONS");
    public static final String SELECTION_STATE_KEY = ActivityConstants.extraName("SELECTION_STATE");

    /**
     * Filled in by ButterKnife.bind in onCreateView; onResume shows it only while the contacts
     * permission is not granted.
     */
    @Bind(R.id.create_room_needs_permissions)
    NeedsPermissionsView needsPermissionsView;

    /**
     * Its flags decide which search pipelines onCreateView subscribes, and it carries the
     * selection across recreation.
     */
    DirectMessageCreateRoomOptions options;

    TextView noneSelectedLabel;
    EditText searchText;
    RecyclerView userList;
    RecyclerView selectedNamesList;

    UserListAdapter userListAdapter;
    SelectedUserListAdapter selectedUserListAdapter;

    UserApi userApi;
    DirectMessageApi directMessageApi;
    PaginatedData<ChatRoom> chatRoomPages;
    ContactsDao contactsDao;

    /**
     * Loads started by beginLoading and not yet ended. The counter is atomic because both calls
     * run on main and io threads.
     */
    private AtomicInteger loadingCount  = new AtomicInteger(0);
    /**
     * Incremented once per distinct debounced typed query; refresh emissions don't count. Reported
     * through SelectionState.
     */
    int searchCount = 0;
    /**
     * These subjects replay their latest value to late subscribers. Results are pushed here from
     * io threads and consumed on the main thread by the subscriptions in onCreateView.
     */
    private BehaviorSubject<List<ChatRoom>>   roomsSubject     = BehaviorSubject.create();
    private BehaviorSubject<List<User>>       usersSubject     = BehaviorSubject.create();
    private BehaviorSubject<SqlBrite.Query>   querySubject     = BehaviorSubject.create();
    private BehaviorSubject<Void>          refreshSubject   = BehaviorSubject.create();
    /**
     * Its only subscriber here fires a tracking event whenever an emitted state has users or
     * contacts.
     */
    public  BehaviorSubject<SelectionState>   selectionStateSubject = BehaviorSubject.create();
    /**
     * Emits true on every beginLoading and false only when the outstanding count falls to zero.
     */
    BehaviorSubject<Boolean>      loadingSubject   = BehaviorSubject.create();

    /**
     * Emits null whenever the permissions view's request relay fires, throttled to one event per
     * 250 ms.
     */
    public PublishRelay<Void> refreshRelay = PublishRelay.create();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final FragmentActivity context = getActivity();
        final View view = inflater.inflate(R.layout.fragment_direct_message_create_room, container, false);

        // Has to run before needsPermissionsView is used by the requestPermissionRelay
        // subscription at the end of this method.
        ButterKnife.bind(this, view);

        // Options come from the arguments or the saved-state bundle. requireNonNull throws
        // "options are required" when neither bundle holds them.
        Bundle initialArgs = Bundles.coalesce(getArguments(), savedInstanceState);
        options = Objects.requireNonNull(initialArgs.getParcelable(OPTIONS_KEY), "options are required");

        directMessageApi = new DirectMessageApi(context);
        // Paginated rooms are kept as a cursor list mapped through chatRoomMapper, which also
        // turns rows into ChatRoom in the room search below.
        chatRoomPages = new PaginatedData<>(new CursorListAdapter(DirectMessageDao.chatRoomMapper));

        userApi     = new UserApi();
        contactsDao = new ContactsDao(context);

        userListAdapter = new UserListAdapter(context, options);

        // Selecting or deselecting a room replaces the room chip. When existing rooms are allowed,
        // the search box stays disabled while a room is selected, so the text, and with it the
        // room list, cannot change underneath the selection.
        userListAdapter.roomSelectionListener = adapter -> {
            selectedUserListAdapter.setRoom(adapter.getSelectedRoom().orElse(null));
            if (options.isAllowSelectExistingRoom()) {
                searchText.setEnabled(!adapter.getSelectedRoom().isPresent());
            }
        };

        // The chips get a read-only view over the adapter's live selection list, then scroll to
        // the newest chip at the end. The emptiness check avoids scrolling to position -1.
        userListAdapter.userSelectionListener = (adapter) -> {
            selectedUserListAdapter.setUsers(Collections.unmodifiableList(adapter.selectedItems));
            if (!selectedUserListAdapter.selectedUsers.isEmpty()) {
                selectedNamesList.smoothScrollToPosition(selectedUserListAdapter.getItemCount() - 1);
            }
        };

        userListAdapter.contactSelectionListener = adapter -> {
            selectedUserListAdapter.setUsers(Collections.unmodifiableList(adapter.selectedItems));
            if (!selectedUserListAdapter.selectedUsers.isEmpty()) {
                selectedNamesList.smoothScrollToPosition(selectedUserListAdapter.getItemCount() - 1);
            }
        };

        // This listener reads the fragment's adapter field rather than its argument; the chip
        // removal below calls it to re-sync the chips.
        userListAdapter.clearSelectionListener = adapter -> {
            selectedUserListAdapter.setUsers(Collections.unmodifiableList(CreateRoomFragment.this.userListAdapter.selectedItems));
        };

        selectedUserListAdapter = new SelectedUserListAdapter(context);
        // Removing a chip removes the same item from the main list's selection. Only when it was
        // actually there does it re-sync the chips and redraw the main list; an unknown item
        // changes nothing.
        selectedUserListAdapter.removeListener = (userOrContact) -> {
            if (userListAdapter.selectedItems.remove(userOrContact)) {
                if (userListAdapter.clearSelectionListener != null) {
                    userListAdapter.clearSelectionListener.call(userListAdapter);
                }

                userListAdapter.notifyDataSetChanged();
            }
        };

        noneSelectedLabel = (TextView) Views.findView(view, R.id.noneSelectedLabel);
        // Text shown while nothing is selected comes from the options.
        noneSelectedLabel.setText(options.getEmptyStateString());

        searchText = (EditText) Views.findView(view, R.id.searchText);
        Graphics.tintCompoundDrawables(searchText, getResources().getColor(R.color.fg_color_grey40));
        // Search box icons are tinted grey and sized to 16 dp square, converted to pixels.
        Graphics.setCompoundDrawableBounds(searchText, (int) Styles.dipToPixels(getContext(), 16.0F), (int) Styles.dipToPixels(getContext(), 16.0F));

        userList = (RecyclerView) Views.findView(view, R.id.userList);
        userList.setHasFixedSize(true);
        userList.setAdapter(userListAdapter);
        // The user list scrolls vertically, while the selected-names list below scrolls
        // horizontally as a row of chips.
        userList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        selectedNamesList = (RecyclerView) Views.findView(view, R.id.selectedNamesList);
        selectedNamesList.setHasFixedSize(true);
        selectedNamesList.setAdapter(selectedUserListAdapter);
        selectedNamesList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        // Each result stream ends one load when a result arrives, pairing with the beginLoading
        // calls in the search pipelines further down. Null values are filtered out and end
        // nothing.
        roomsSubject.compose(bindUntilEvent(FragmentEvent.DESTROY))
                    .filter(lists -> null != lists)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(lists -> endLoading())
                    .subscribe(userListAdapter::setRooms);

        usersSubject.compose(bindUntilEvent(FragmentEvent.DESTROY))
                    .filter(lists -> lists != null)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(lists -> endLoading())
                    .subscribe(users -> {
                        // The cast assumes the user section's delegate is a ListSection. Filtered
                        // user ids from the options are dropped before the results replace the
                        // section's items: with filtered ids {7} and results [5, 7, 9], the
                        // section shows [5, 9].
                        SectionedRecyclerViewAdapter.ListSection<User> userSection = (SectionedRecyclerViewAdapter.ListSection<User>) userListAdapter.getUserSection().delegate;
                        if (userListAdapter.options.getFilteredUserIds() != null && !userListAdapter.options.getFilteredUserIds().isEmpty()) {
                            userSection.items = Stream.of(users)
                                                      .filter(user -> !userListAdapter.options.getFilteredUserIds().contains(user.getId()))
                                                      .collect(Collectors.<User>toList());
                        }
                        else {
                            userSection.items = users;
                        }
                        userListAdapter.notifyDataSetChanged();
                    });

        querySubject.compose(bindUntilEvent(FragmentEvent.DESTROY))
                    .filter(query -> query != null)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(query -> endLoading())
                    .subscribe(userListAdapter::setContactsCursor);

        // Clearing the pagination refetches the first page. Loading starts on the main thread,
        // then rooms are fetched with a null cursor on io, saved, loading ends, and the returned
        // cursor becomes the next-page position. The query pipeline below triggers the clear.
        chatRoomPages.clearedSubject.lift(OperatorAsObservable.instance())
                                    .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doOnNext(o -> beginLoading())
                                    .observeOn(Schedulers.io())
                                    .flatMap((o) -> directMessageApi.fetchRooms((String) null)
                                                              .compose(applyErrorHandling()))
                                    .doOnNext(directMessageApi::saveRooms)
                                    .doOnNext(o -> endLoading())
                                    .map(page -> page.cursor)
                                    .subscribe(chatRoomPages::setCursor);

        // Loading the next page runs only when a cursor exists. Its last entry is the position to
        // fetch after, and the result is stored with saveNextPage rather than saveRooms.
        chatRoomPages.loadedSubject.lift(OperatorAsObservable.instance())
                                   .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                                   .observeOn(AndroidSchedulers.mainThread())
                                   .map(o -> o.cursor)
                                   .filter(Lambdas::isNotNull)
                                   .doOnNext(o -> beginLoading())
                                   .observeOn(Schedulers.io())
                                   .map(ApiCursor::getLast)
                                   .flatMap((nextCursor) -> directMessageApi.fetchRooms(nextCursor)
                                                                      .compose(applyErrorHandling()))
                                   .doOnNext(directMessageApi::saveNextPage)
                                   .doOnNext(o -> endLoading())
                                   .map(page -> page.cursor)
                                   .subscribe(chatRoomPages::setCursor);

        // onBackpressureBuffer queues every emission while the main thread is busy, instead of
        // failing with a backpressure error.
        chatRoomPages.dataSubject.lift(OperatorAsObservable.<PaginatedData<ChatRoom>>instance())
                                        .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                                        .onBackpressureBuffer()
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .map(o -> o.data)
                                        .subscribe(userListAdapter::setRooms);

        // Whenever the chips change, the empty-state label and the chips list swap visibility. The
        // chips scroll back to the start once they are empty.
        RxRecyclerViewAdapter.dataChanges(selectedUserListAdapter)
                             .compose(bindUntilEvent(FragmentEvent.DESTROY))
                             .observeOn(AndroidSchedulers.mainThread())
                             .subscribe(adapter -> {
                                 boolean hasSelections = adapter.getItemCount() > 0;
                                 noneSelectedLabel.setVisibility(hasSelections ? View.GONE : View.VISIBLE);
                                 selectedNamesList.setVisibility(hasSelections ? View.VISIBLE : View.GONE);
                                 if (!hasSelections) {
                                     selectedNamesList.scrollTo(0, 0);
                                 }
                             });
        // Any change to the main list scrolls it back to the top, so fresh results are seen from
        // their first row.
        RxRecyclerViewAdapter.dataChanges(userListAdapter)
                             .compose(bindUntilEvent(FragmentEvent.DESTROY))
                             .observeOn(AndroidSchedulers.mainThread())
                             .subscribe(adapter -> userList.smoothScrollToPosition(0));

        // Tracking runs on io so the event call stays off the main thread.
        selectionStateSubject.compose(bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(Schedulers.io())
                .subscribe((selectionState) -> {
                    if (selectionState.hasUsersOrContacts()) {
                        DirectMessageTracking.trackUserAddedEvent();
                    }
                });

        // Search text, emitted on explicit refresh and on (debounced) typing
        Observable<String> queryObservable = Observable.merge(
            refreshSubject.compose(bindUntilEvent(FragmentEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread())
                          .map(o -> searchText.getText())
                          .map(Object::toString),
            RxTextView.textChanges(searchText).compose(bindUntilEvent(FragmentEvent.DESTROY))
                                  .debounce(300L, TimeUnit.MILLISECONDS)
                                  .map(CharSequence::toString)
                                  .lift(OperatorDistinctUntilChanged.instance())
                                  .doOnNext(str -> searchCount++))
                                                       .publish().refCount();

        // The merged text stream is shared through publish().refCount(), so the debounce and
        // distinct steps run once for all subscribers below. Refresh emissions bypass the distinct
        // step, so the same text can be searched again. Here pending is true only for non-blank
        // text: "  ab " trims to "ab" and gives true, while "   " trims to null and gives false.
        queryObservable.compose(bindUntilEvent(FragmentEvent.DESTROY))
                       .observeOn(AndroidSchedulers.mainThread())
                       .map(Strings::trimToNull)
                       .map(Lambdas::isNotNull)
                       .subscribe(value -> {
                           userListAdapter.pending = value;
                           userListAdapter.notifyDataSetChanged();
                       });

        // Seeds rooms with an empty list so the adapter has a value before any search. Its
        // endLoading has no matching begin, and the clamp in endLoading absorbs it.
        roomsSubject.onNext(Collections.emptyList());
        if (options.isAllowSelectExistingRoom()) {
            // switchMap drops the previous room query when new text arrives. An empty query
            // observes stored rooms, hands each query to chatRoomPages and maps the rows to
            // ChatRoom. Any other text yields an empty list, so rooms show only while not
            // searching.
            queryObservable.compose(bindUntilEvent(FragmentEvent.DESTROY))
                           .observeOn(Schedulers.io())
                           .doOnNext(o -> beginLoading())
                           .switchMap((viewQuery) -> {
                               if (Strings.isEmpty(viewQuery)) {
                                       return directMessageApi.observeRooms().doOnNext(chatRoomPages::setDataFromQuery)
                                                          .observeOn(Schedulers.io())
                                                          .flatMap(querySrc -> querySrc.asRows(DirectMessageDao.chatRoomMapper).toList())
                                                          .compose(this.<List<ChatRoom>>applyErrorHandling());
                               }

                               return Observable.just(Collections.<ChatRoom>emptyList());
                           })
                           .subscribe(roomsSubject::onNext);
            // Each query clears the pagination while more pages remain, which starts the
            // first-page refetch wired to clearedSubject above.
            queryObservable.compose(bindUntilEvent(FragmentEvent.DESTROY))
                           .filter(o -> chatRoomPages.hasMore())
                           .subscribe(o -> chatRoomPages.clear());
        }

        // The null seed is dropped by the filter on querySubject, so the adapter keeps no contacts
        // cursor until a contact query returns.
        querySubject.onNext(null);
        if (options.isAllowContactsSelection()) {
            // Allowed MIME types are collected in a fixed order: email first, then phone.
            List<String> contentTypes = new ArrayList<>();
            if (options.isAllowEmailContactSelection()) {
                contentTypes.add(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
            }

            if (options.isAllowPhoneContactSelection()) {
                contentTypes.add(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            }

            // Contact lookups run only while READ_CONTACTS passes PermissionHelper's gate.
            // switchMap replaces any running contact query with the one for the newest text.
            queryObservable.compose(bindUntilEvent(FragmentEvent.DESTROY))
                           .compose(PermissionHelper.<String>permissionGate(Manifest.permission.READ_CONTACTS))
                           .observeOn(Schedulers.io())
                           .doOnNext(o -> beginLoading())
                           .switchMap((name) -> {
                               // Contacts with a non-blank data1 of the allowed content types
                               ContactsDao dao = contactsDao;
                               // The trimmed name and its search terms are passed to the final
                               // mapping step, which turns the raw query into the result.
                               String trimmedName = Strings.trimToNull(name);
                               String[] mimeTypes = contentTypes.toArray(new String[0]);
                               List<String> selectionArgs = new ArrayList<>();
                               Set<String> searchTerms = StringSearches.tokenize(trimmedName);
                               searchTerms.isEmpty();
                               // Parts are joined with " or " inside " and (" and ") ", so two
                               // types give " and (a or b) " and one type gives " and (a) ".
                               String mimeTypeSelection = (String) Stream.of(mimeTypes)
                                                                         .map(ContactsDao$$Lambda$5.create(selectionArgs))
                                                                         .map(ContactsDao$$Lambda$6.instance())
                                                                         .collect(Collectors.joining(" or ", " and (", ") "));
                               // A live content-provider query over the contacts data table: rows
                               // must match an allowed type and have a non-blank data1, sorted by
                               // lowercased display name.
                               return dao.sqlBrite.wrapContentProvider(dao.context.getContentResolver(), Schedulers.io())
                                                  .createQuery(ContactsContract.Data.CONTENT_URI, ContactsDao.columns,
                                                     "(1) " + mimeTypeSelection + " and data1 is not null  and trim(data1) <> '' ",
                                                     selectionArgs.toArray(new String[selectionArgs.size()]), "lower(display_name) asc", false)
                                                  .map(query -> (SqlBrite.Query) ContactsDao$$Lambda$7.create(dao, searchTerms, trimmedName).call(query))
                                                  .compose(this.<SqlBrite.Query>applyErrorHandling());
                           })
                           .subscribe(querySubject::onNext);
        }
        // Seeds users with an empty list, with the same unmatched endLoading as the rooms seed.
        usersSubject.onNext(Collections.emptyList());
        if (options.isAllowUserSelection()) {
            // flatMap keeps every query's request running and pushes each result as it arrives.
            // Blank text loads the accounts being followed, while other text searches users with
            // the follower, following and all-users flags from the options.
            queryObservable.compose(bindUntilEvent(FragmentEvent.DESTROY))
                           .observeOn(Schedulers.io())
                           .doOnNext(o -> beginLoading())
                           .flatMap((name) -> Strings.isNotBlank(name) ? userApi.searchUsers(name,
                                                                                        options.isAllowFollowingUserSelection(),
                                                                                        options.isAllowFollowerUserSelection(),
                                                                                        options.isAllowAllUserSelection(),
                                                                                        20)
                                                                             .compose(applyErrorHandling())
                                                                     : userApi.relationshipService
                               .getFollowings()
                               .subscribeOn(Schedulers.io())
                               .compose(AbstractApi.checkResponse())
                               .map(response -> response.getDataList(User.class, "users"))
                               .compose(applyErrorHandling()))
                           .subscribe(usersSubject::onNext);
        }

        // Restoring a saved selection rebuilds both the chips and the main list's selection from
        // the same users and contacts. Post-to-profile stays on only if the options still allow
        // it, and initialRoomId records the saved room's id.
        SelectionState selectionState = options.getSelectionState();
        if (selectionState != null) {
            selectedUserListAdapter.setRoom(selectionState.room.isPresent() ? selectionState.room.get() : null);
            selectedUserListAdapter.setUsers(UserOrContact.merge(selectionState.users, selectionState.contacts));

            userListAdapter.setPostToProfileSelected(options.isAllowPostToProfile() && selectionState.postToProfile);

            userListAdapter.selectedItems    = UserOrContact.merge(selectionState.users, selectionState.contacts);
            userListAdapter.notifyDataSetChanged();
            userListAdapter.initialRoomId     = selectionState.hasRoom() ? selectionState.room.get().getId() : null;
            userListAdapter.notifyDataSetChanged();
        }
        else {
            // Without a saved selection, post-to-profile starts on only when it is allowed and no
            // room id was preselected.
            boolean defaultPost = options.isAllowPostToProfile() && options.getSelectedRoomId() == null;
            userListAdapter.setPostToProfileSelected(defaultPost);
        }

        // Bursts of permission requests within 250 ms collapse into the first one before being
        // forwarded to refreshRelay.
        needsPermissionsView.requestPermissionRelay
            .throttleFirst(250L, TimeUnit.MILLISECONDS)
            .compose(bindUntilEvent(FragmentEvent.DESTROY))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe((o) -> refreshRelay.call(null));

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The current selection is stored in the options before they are written, so onCreateView
        // takes its restore branch after recreation.
        options.withSelectionState(getSelectionState());
        outState.putParcelable(OPTIONS_KEY, options);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null cursor detaches the contacts query results from the adapter once the fragment is
        // destroyed.
        userListAdapter.setContactsCursor(null);
    }

    /**
     * Pairs with endLoading. Two begins followed by two ends emit true, true, and then false only
     * on the second end.
     */
    final void beginLoading() {
        loadingCount.incrementAndGet();
        loadingSubject.onNext(true);
    }

    final void endLoading() {
        // Clamping to zero absorbs end calls without a matching begin, such as the seeded empty
        // lists. For example, a count at 0 that drops to -1 is reset to 0 and emits false.
        if (loadingCount.decrementAndGet() <= 0) {
            loadingCount.set(0);
            loadingSubject.onNext(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume, so a permission granted while the fragment was paused hides the
        // prompt.
        boolean granted = PermissionHelper.isGranted(Manifest.permission.READ_CONTACTS);
        if (Manifest.permission.READ_CONTACTS == Manifest.permission.READ_CONTACTS) {
            if (granted) {
                needsPermissionsView.setVisibility(View.GONE);
            }
            else {
                needsPermissionsView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Rebuilds the selection from the chips adapter. split separates users (first) from contacts
     * (second), and the result adds the post-to-profile flag and searchCount.
     */
    public final SelectionState getSelectionState() {
        Optional<ChatRoom>       room = selectedUserListAdapter.room;
        Pair pair = UserOrContact.split(selectedUserListAdapter.selectedUsers);
        return new SelectionState(room,
                                  (List) pair.first,
                                  (List) pair.second,
                                  userListAdapter.postToProfileSelected,
                                  searchCount);
    }

    /**
     * Rereads the search box and runs every search pipeline again, even when the text is
     * unchanged.
     */
    public final void triggerRefresh() {
        refreshSubject.onNext(null);
    }
}
