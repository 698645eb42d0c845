/*
 * Drives the step from choosing people or a room on the direct-message compose screen to ending up
 * in a chat room. Static factories set the flags and the options through configure. launch or
 * createIntent starts the compose screen with those options, and onActivityResult turns the
 * returned SelectionState into a processSelection call; startWithUser calls processSelection
 * directly. processSelection builds one Observable chain: create or reuse a room, then optionally
 * invite users, queue a thread intent, post shareText, and queue an SMS link intent. The queued
 * intents start on the main thread unless selectionFilter returns true. The room, shareText,
 * inviteUsers and trackingSource fields are read inside processSelection, so they must be set
 * before it runs.
 */
package com.dalviza.melribex.dm.create;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.CallSuper;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;

import com.annimon.stream.Collectors;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.api.AbstractApi;
import com.dalviza.melribex.api.contacts.Contact;
import com.dalviza.melribex.api.dm.ChatRoom;
import com.dalviza.melribex.api.dm.DirectMessage;
import com.dalviza.melribex.api.dm.DirectMessageApi;
import com.dalviza.melribex.api.dm.DirectMessageApi$$Lambda$19;
import com.dalviza.melribex.api.dm.DirectMessageApi$$Lambda$2;
import com.dalviza.melribex.api.dm.DirectMessageApi$$Lambda$20;
import com.dalviza.melribex.api.dm.DirectMessageApi$$Lambda$6;
import com.dalviza.melribex.api.dm.DirectMessageTracking;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.dm.thread.DirectMessageThreadActivity;
import com.dalviza.melribex.rx.RxErrors;
import com.dalviza.melribex.util.Args;
import com.dalviza.melribex.util.Sms;
import com.dalviza.melribex.util.Strings;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.util.LinkProperties;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Action3;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class ChatRoomHelper {
    /**
     * Mutated in place by configure and sent to the compose screen by createIntent;
     * processSelection reads only isAllowCreateNewRoom from it.
     */
    public DirectMessageCreateRoomOptions options = new DirectMessageCreateRoomOptions();

    /**
     * Called from onActivityResult when a result for requestCode arrives with a code other than
     * lastResultCode.
     */
    private Action3<Integer, Integer, Intent> resultCallback;
    /**
     * Called on the main thread with the selection and the queued intents once the chain emits;
     * returning true keeps the intents from being started, and null means they are always started.
     */
    public Func2<SelectionState, LinkedList<Intent>, Boolean> selectionFilter;
    /**
     * When set and a room exists, an intent for the room's thread is queued.
     */
    private boolean openThread = false;
    /**
     * When set, an SMS intent carrying a share link to the room is queued for the selected
     * contacts.
     */
    private boolean smsShare = false;
    /**
     * Takes effect only when room is also set and users are selected; invites go to that preset
     * room.
     */
    public boolean inviteUsers = false;
    /**
     * Chooses between starting the queued intents through a TaskStackBuilder or through
     * ContextCompat.startActivities.
     */
    boolean useTaskStack = false;

    /**
     * When non-empty and a room exists, this text is posted to the room.
     */
    public String shareText = null;
    public String trackingSource = null;
    /**
     * A preset room: it prevents a new room from being created and is the fallback when the
     * selection carries none.
     */
    public ChatRoom room = null;

    /**
     * Never reassigned, so any result code other than RESULT_OK is routed to resultCallback.
     */
    private int lastResultCode = Activity.RESULT_OK;
    private int requestCode = 420;

    public static ChatRoomHelper createForSelectedRoom() {
        // A missing global argument yields null; a malformed string makes UUID.fromString throw.
        // processSelection removes this argument once its chain emits.
        final UUID selectedRoomId = Args.getString("ChatRoomHelper.selectedRoomId").map(UUID::fromString).orElse(null);

        final ChatRoomHelper helper = new ChatRoomHelper();
        helper.openThread = true;
        // The SMS share is offered only when no room was preselected.
        helper.smsShare = selectedRoomId == null;
        helper.useTaskStack = true;
        helper.trackingSource = "Creation";
        return helper.configure(options -> options
                .withAllowCreateNewRoom(true)
                .withAllowContactsSelection(true)
                .withAllowPostToProfile(true)
                .withAllowSelectExistingRoom(true)
                .withAllowUserSelection(true)
                .withSelectedRoomId(selectedRoomId));
    }

    /**
     * Can only create a room, never pick an existing one, and opens its thread afterwards.
     */
    public static ChatRoomHelper forCreateGroup(Context context) {
        final ChatRoomHelper helper = new ChatRoomHelper();
        helper.openThread = true;
        helper.smsShare = true;
        helper.useTaskStack = false;
        return helper.configure(options -> options
                .withTitle(context.getString(R.string.fg_string_create_group))
                .withAllowCreateNewRoom(true)
                .withAllowContactsSelection(true)
                .withAllowPostToProfile(false)
                .withAllowSelectExistingRoom(false)
                .withAllowUserSelection(true));
    }

    /**
     * Same as forCreateGroup except that an existing room may also be selected.
     */
    public static ChatRoomHelper forSelectGroup(final Context context) {
        final ChatRoomHelper helper = new ChatRoomHelper();
        helper.openThread = true;
        helper.smsShare = true;
        helper.useTaskStack = false;
        return helper.configure(options -> options
                .withTitle(context.getString(R.string.fg_string_select_group))
                .withAllowCreateNewRoom(true)
                .withAllowContactsSelection(true)
                .withAllowPostToProfile(false)
                .withAllowSelectExistingRoom(true)
                .withAllowUserSelection(true));
    }

    /**
     * Cannot create a room and does not open a thread, so processSelection works on the room field
     * or a room in the selection; the picked users are invited only if the caller also sets room
     * and inviteUsers.
     */
    public static ChatRoomHelper forAddPeople(Context context) {
        final ChatRoomHelper helper = new ChatRoomHelper();
        helper.openThread = false;
        helper.smsShare = true;
        helper.useTaskStack = false;
        return helper.configure(options -> options
                .withTitle(context.getString(R.string.fg_string_add_people_no_elipsis))
                .withAllowCreateNewRoom(false)
                .withAllowContactsSelection(true)
                .withAllowPostToProfile(false)
                .withAllowSelectExistingRoom(false)
                .withAllowUserSelection(true));
    }

    /**
     * Skips the compose screen: with one user, no room and room unset, processSelection creates a
     * new room and queues its thread, while a cancellable progress dialog covers the wait.
     */
    public static void startWithUser(Context context, User user) {
        final AtomicBoolean cancelled = new AtomicBoolean(false);
        final ProgressDialog progressDialog;
        progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(context.getResources().getString(R.string.fg_string_please_wait));
        progressDialog.setCancelable(true); // backButton closes the dialog
        progressDialog.setCanceledOnTouchOutside(true);
        // Cancelling only records the fact; the network chain keeps running.
        progressDialog.setOnCancelListener(dialog -> cancelled.set(true));
        progressDialog.show();

        // A selection of just this user, with no room and no contacts.
        final SelectionState state = new SelectionState(Optional.<ChatRoom>empty(), Collections.singletonList(user), Collections.<Contact>emptyList(), false, 0);

        final ChatRoomHelper helper = new ChatRoomHelper();
        helper.openThread = true;
        helper.smsShare = false;
        helper.useTaskStack = false;
        // Runs once the room exists; it closes the dialog and returns the cancel flag, so after a
        // cancel the thread is not opened.
        helper.selectionFilter = (selection, intents) -> {
            progressDialog.dismiss();
            return cancelled.get();
        };
        helper.resultCallback = (code, resultCode, data) -> {
            progressDialog.dismiss();
            Dialogs.createMessageDialogByResId(context, R.string.fg_string_error_unexpected);
        };
        // configure runs before processSelection, so allowCreateNewRoom is already true when
        // newRoom is computed.
        helper.configure(options -> options
                        .withAllowCreateNewRoom(true)
                        .withAllowContactsSelection(false)
                        .withAllowPostToProfile(false)
                        .withAllowSelectExistingRoom(false)
                        .withAllowUserSelection(true)
                        .withSelectionState(state))
                .processSelection(context, state);
    }

    /**
     * The request code the compose screen is started with; onActivityResult handles the result
     * that comes back under it.
     */
    public final int getRequestCode() {
        return requestCode;
    }

    public final void launch(Activity activity) {
        // The intent carries options as they are at this moment.
        final Intent chatRoomIntent = createIntent(activity);
        Activities.startActivityForResult(activity, chatRoomIntent, requestCode);
    }

    public final Intent createIntent(Context context) {
        return new Intent(context, DirectMessageCreateRoomActivity.class)
                .putExtra(CreateRoomFragment.OPTIONS_KEY, options);
    }

    @CallSuper
    public final boolean onActivityResult(Activity activity, int code, int resultCode, Intent data) {
        // Results for other request codes return false. Because lastResultCode is RESULT_OK, a
        // canceled screen goes to the callback and returns false, while an OK result is processed.
        if (requestCode == code && lastResultCode != resultCode) {
            if (resultCallback != null) {
                resultCallback.call(code, resultCode, data);
            }
        } else if (requestCode == code) {
            // The compose screen is expected to return its SelectionState under this key; without
            // it nothing is processed.
            final SelectionState state = (SelectionState) data.getParcelableExtra(CreateRoomFragment.SELECTION_STATE_KEY);
            if (state == null) {
                Log.warn("FG/ChatRoomHelper", "selectionState is null");
                return false;
            }
            return processSelection(activity, state);
        }
        return false;
    }

    // Builds and subscribes the flow for the selection; always returns true
    public final boolean processSelection(final Context context, final SelectionState selection) {
        final List<User> selectedUsers = selection.users;
        final List<Contact> selectedContacts = selection.contacts;
        // For example, with creation allowed, room unset, no room in the selection, one user and
        // zero contacts this is true; with zero users and zero contacts it is false.
        final boolean newRoom = options.isAllowCreateNewRoom() && this.room == null && !selection.hasRoom() && (!selectedUsers.isEmpty() || !selectedContacts.isEmpty());
        // True whenever some room will come out of the chain; every later step except the invite
        // is gated on it.
        final boolean shouldSaveRoom = newRoom || this.room != null || selection.hasRoom();
        final boolean shouldShareViaSms = smsShare && shouldSaveRoom && !selectedContacts.isEmpty();
        final boolean shouldShareMessage = !Strings.isEmpty(shareText) && shouldSaveRoom;
        // Needs the preset room field; a room picked in the selection does not enable invites.
        final boolean shouldInvite = inviteUsers && room != null && !selectedUsers.isEmpty();
        final boolean shouldOpenThread = openThread && shouldSaveRoom;

        final DirectMessageApi directMessageApi = new DirectMessageApi(context);
        // Filled by the thread and SMS steps in the order they are chained, so a thread intent
        // comes before an SMS intent.
        final LinkedList<Intent> chatRoomIntents = new LinkedList<Intent>();
        Observable<ChatRoom> flow;
        if (newRoom) {
            final List<String> userIds = selection.userIds();
            // The contacts' display names are passed to createRoom as its name argument.
            final List<String> chatRoomName = selection.contactDisplayNames();
            // The viewing user joins the room with the picked users and saves it under their id.
            final String viewingUserId = AbstractApi.requireUserId();
            // Copying into a HashSet leaves the selection's list untouched and merges duplicates:
            // ids [a, b] with viewing user a give {a, b}.
            flow = Observable.just(userIds)
                    .map(ids -> new HashSet<String>(ids))
                    .doOnNext(ids -> ids.add(viewingUserId))
                    .flatMap(ids -> directMessageApi.service.createRoom(ids, chatRoomName).subscribeOn(Schedulers.io()))
                    .compose(AbstractApi.checkResponse())
                    .map(AbstractApi.extract(ChatRoom.class, "room"))
                    .doOnNext(DirectMessageApi$$Lambda$6.lambdaFactory$(directMessageApi, viewingUserId))
                    .subscribeOn(Schedulers.io())
                    .compose(RxErrors.<ChatRoom>errorTransformer(context));
        } else {
            // A room in the selection wins over the field. If neither exists, null is emitted, no
            // gated step runs, and the subscriber only clears the argument, calls the filter and
            // skips tracking.
            flow = Observable.just(selection.room.orElse(this.room));
        }

        if (shouldInvite) {
            // The invite response is stored by the API lambda, but the room emitted upstream keeps
            // flowing, so later steps see the room as it was before the invite.
            flow = flow.flatMap(chatRoom -> {
                final UUID roomId = chatRoom.getId();
                final Set<String> userIds = Stream.of(selectedUsers).map(User::getId).collect(Collectors.<String>toSet());
                final String viewingUserId = AbstractApi.requireUserId();
                return directMessageApi.service.inviteUsersToRoom(roomId, userIds)
                        .subscribeOn(Schedulers.io())
                        .compose(AbstractApi.checkResponse())
                        .map(AbstractApi.extract(ChatRoom.class, "room"))
                        .doOnNext(DirectMessageApi$$Lambda$20.lambdaFactory$(directMessageApi, viewingUserId))
                        .subscribeOn(Schedulers.io())
                        .compose(RxErrors.<ChatRoom>errorTransformer(context))
                        .map(invitedRoom -> chatRoom);
            });
        }

        if (shouldOpenThread) {
            flow = flow
                    .doOnNext(chatRoom -> {
                        // This reads the upstream room's members, which after an invite do not
                        // include the newly invited users.
                        if (!chatRoom.getMembers().isEmpty()) {
                            // Open the thread only for rooms with members
                            chatRoomIntents.add(new Intent(context, DirectMessageThreadActivity.class)
                                    .putExtra(DirectMessageThreadActivity.EXTRA_CHAT_ROOM_ID, chatRoom.getId()));
                        }
                    });
        }
        if (shouldShareMessage) {
            flow = flow
                    .flatMap(chatRoom -> {
                        final UUID roomId = chatRoom.getId();
                        // Read when the room is emitted, so a change to shareText after
                        // processSelection but before emission is used.
                        final String shareText = this.shareText;
                        final String viewingUserId = AbstractApi.requireUserId();
                        return directMessageApi.service.shareMelribexToRoom(roomId, shareText)
                                .subscribeOn(Schedulers.io())
                                .compose(AbstractApi.checkResponse())
                                .map(AbstractApi.extract(DirectMessage.class, "message"))
                                .doOnNext(DirectMessageApi$$Lambda$19.lambdaFactory$(directMessageApi, viewingUserId))
                                .subscribeOn(Schedulers.io())
                                .compose(RxErrors.<DirectMessage>errorTransformer(context))
                                .map(directMessage -> chatRoom);
                    });
        }
        if (shouldShareViaSms) {
            flow = flow
                    .flatMap(chatRoom -> {
                        // Share(sms) with deeplink
                        final String shareDeeplinkUri = Optional.ofNullable(chatRoom.getShareDeeplinkUri())
                                .map(uri -> uri.replaceFirst("melribex://", "")).orElse("unknown");
                        final BranchUniversalObject branchUniversalObject = new BranchUniversalObject()
                                .setCanonicalIdentifier(shareDeeplinkUri)
                                .setTitle(chatRoom.getName())
                                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PRIVATE)
                                .addContentMetadata("fg_deeplink", chatRoom.getShareDeeplinkUri());
                        final LinkProperties linkProperties = new LinkProperties()
                                .setChannel("sms")
                                .setFeature("sharing")
                                .addControlParameter("$deeplink_path", shareDeeplinkUri);
                        // The link is produced asynchronously by the API lambda; the resulting url
                        // goes into the share string, and one SMS intent addressed to every
                        // selected contact's phone number is queued.
                        return Observable.<String>create(DirectMessageApi$$Lambda$2.create(directMessageApi, branchUniversalObject, linkProperties, chatRoom))
                                .subscribeOn(Schedulers.io())
                                .compose(RxErrors.<String>errorTransformer(context))
                                .doOnNext(url -> {
                                    chatRoomIntents.add(Sms.createIntent(context,
                                            context.getString(R.string.fg_string_share_room, url),
                                            Stream.of(selectedContacts).map(Contact::getPhoneNumber).collect(Collectors.<String>toList()).toArray(new String[selectedContacts.size()])));
                                })
                                .map(url -> chatRoom);
                    });
        }
        // Both starting activities and the filter's dialog work need the main thread.
        flow
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(chatRoom -> {
                    // Clear global arguments
                    Args.remove("ChatRoomHelper.selectedRoomId");

                    // Start the collected intents unless the selection filter handled them
                    if (selectionFilter != null ? !selectionFilter.call(selection, chatRoomIntents) : true) {
                        // With an empty list nothing is started, but tracking below still runs.
                        if (!chatRoomIntents.isEmpty()) {
                            if (useTaskStack) {
                                // The intents become one back stack, with the thread beneath the
                                // SMS screen.
                                final TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
                                for (Intent chatRoomIntent : chatRoomIntents) {
                                    taskStackBuilder.addNextIntent(chatRoomIntent);
                                }
                                taskStackBuilder.startActivities();
                            } else {
                                ContextCompat.startActivities(context, chatRoomIntents.toArray(new Intent[chatRoomIntents.size()]), null);
                            }
                        }
                    }

                    // Tracking reflects only what this chain decided, and it runs whether or not
                    // the filter consumed the intents.
                    if (shouldInvite) DirectMessageTracking.trackUserAdded(selection.totalUsersAndContacts());
                    if (newRoom) DirectMessageTracking.trackRoomStarted(chatRoom, selection, trackingSource);
                    // Tracking receives the selection's own room, or null when the room came from
                    // creation or the field.
                    if (chatRoom != null) DirectMessageTracking.trackDirectMessageCompleted(selection.room.orElse(null), selection, trackingSource);
                });
        return true;
    }

    /**
     * Runs the callback immediately on the shared options and returns this, so the call can be
     * chained.
     */
    public final ChatRoomHelper configure(Action1<DirectMessageCreateRoomOptions> cb) {
        cb.call(options);
        return this;
    }

    /**
     * Counts the rooms whose hasNewMessages is true: three rooms with two flagged give 2, and an
     * empty list gives 0.
     */
    public static int countNewMessages(List<ChatRoom> chatRooms) {
        int count = 0;
        for (ChatRoom chatRoom : chatRooms) {
            if (chatRoom.hasNewMessages()) count++;
        }
        return count;
    }

}
