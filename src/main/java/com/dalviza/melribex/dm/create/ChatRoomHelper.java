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
import com.dalviza.melribex.api.AbstractApi$$Lambda$10;
import com.dalviza.melribex.api.AbstractApi$$Lambda$6;
import com.dalviza.melribex.api.contacts.Contact;
import com.dalviza.melribex.api.dm.ChatRoom;
import com.dalviza.melribex.api.dm.DirectMessage;
import com.dalviza.melribex.api.dm.DirectMessageApi;
import com.dalviza.melribex.api.dm.DirectMessageApi$$Lambda$1;
import com.dalviza.melribex.api.dm.DirectMessageApi$$Lambda$19;
import com.dalviza.melribex.api.dm.DirectMessageApi$$Lambda$2;
import com.dalviza.melribex.api.dm.DirectMessageApi$$Lambda$20;
import com.dalviza.melribex.api.dm.DirectMessageApi$$Lambda$3;
import com.dalviza.melribex.api.dm.DirectMessageApi$$Lambda$4;
import com.dalviza.melribex.api.dm.DirectMessageApi$$Lambda$5;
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
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.val;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Action3;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * Configures and runs the direct-message room picker, then acts on its selection: creating or
 * reusing a room, inviting users, sharing text, sending an SMS link, opening the thread and
 * recording tracking events.
 */
public class ChatRoomHelper {
    /**
     * Sent to the picker as an extra by createIntent, so changes must be made before launch.
     */
    public DirectMessageCreateRoomOptions options = new DirectMessageCreateRoomOptions();

    private Action3<Integer, Integer, Intent> resultCallback;
    public Func2<SelectionState, LinkedList<Intent>, Boolean> selectionFilter;
    private boolean openThread = false;
    private boolean smsShare = false;
    public boolean inviteUsers = false;
    boolean useTaskStack = false;

    public String shareText = null;
    public String trackingSource = null;
    public ChatRoom room = null;

    /**
     * Any result code other than this one is treated as a failure and routed to resultCallback
     * instead of being processed.
     */
    private int lastResultCode = Activity.RESULT_OK;
    private int requestCode = 420;

    public static ChatRoomHelper createForSelectedRoom() {
        // The room id is read from global arguments; when none is stored the id is null and SMS
        // sharing is turned on below.
        val selectedRoomId = (UUID) Args.getString("ChatRoomHelper.selectedRoomId").a(id -> UUID.fromString((String) id)).c(null);

        val helper = new ChatRoomHelper();
        helper.openThread = true;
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

    public static ChatRoomHelper forCreateGroup(Context context) {
        val helper = new ChatRoomHelper();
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

    public static ChatRoomHelper forSelectGroup(final Context context) {
        val helper = new ChatRoomHelper();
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

    public static ChatRoomHelper forAddPeople(Context context) {
        val helper = new ChatRoomHelper();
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

    public static void startWithUser(Context context, User user) {
        final AtomicBoolean cancelled = new AtomicBoolean(false);
        final ProgressDialog progressDialog;
        progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(context.getResources().getString(R.string.fg_string_please_wait));
        progressDialog.setCancelable(true); // backButton closes the dialog
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setOnCancelListener(dialog -> cancelled.set(true));
        progressDialog.show();

        // No room, exactly one user, no contacts: the selection is built here, so no picker screen
        // is shown.
        val state = new SelectionState(Optional.a(), Collections.singletonList(user), Collections.emptyList(), false, 0);

        val helper = new ChatRoomHelper();
        helper.openThread = true;
        helper.smsShare = false;
        helper.useTaskStack = false;
        // Dismisses the progress dialog whichever way the flow ends; returning true after a cancel
        // stops the thread from opening.
        helper.selectionFilter = (state2, intents) -> {
            progressDialog.dismiss();
            return cancelled.get();
        };
        // Invoked only from onActivityResult; shows a generic error.
        helper.resultCallback = (code, resultCode, data) -> {
            progressDialog.dismiss();
            Dialogs.createMessageDialogByResId(context, R.string.fg_string_error_unexpected);
        };
        helper.configure(options -> options
                        .withAllowCreateNewRoom(true)
                        .withAllowContactsSelection(false)
                        .withAllowPostToProfile(false)
                        .withAllowSelectExistingRoom(false)
                        .withAllowUserSelection(true)
                        .withSelectionState(state))
                .processSelection(context, state);
    }

    public final void launch(Activity activity) {
        final Intent chatRoomIntent = createIntent(activity);
        Activities.startActivityForResult(activity, chatRoomIntent, requestCode);
    }

    public final Intent createIntent(Context context) {
        return new Intent(context, DirectMessageCreateRoomActivity.class)
                .putExtra(CreateRoomFragment.OPTIONS_KEY, options);
    }

    @CallSuper
    public final boolean onActivityResult(Activity activity, int code, int resultCode, Intent data) {
        // A matching request whose result code differs from lastResultCode goes to the callback
        // and returns false without reading the intent data.
        if (requestCode == code && lastResultCode != resultCode) {
            if (resultCallback != null) {
                resultCallback.a(code, code, data);
            }
        } else if (requestCode == code) {
            val state = (SelectionState) data.getParcelableExtra(CreateRoomFragment.SELECTION_STATE_KEY);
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
        val selectedUsers = selection.users;
        val selectedContacts = selection.contacts;
        // A room is created only when allowed, when no room is held or selected, and when at least
        // one user or contact was picked.
        val newRoom = options.isAllowCreateNewRoom() && this.room == null && !selection.hasRoom() && (!selectedUsers.isEmpty() || !selectedContacts.isEmpty());
        val shouldSaveRoom = newRoom || this.room != null || selection.hasRoom();
        // SMS needs selected contacts because their phone numbers become the message recipients.
        val shouldShareViaSms = smsShare && shouldSaveRoom && !selectedContacts.isEmpty();
        val shouldShareMessage = !Strings.isEmpty(shareText) && shouldSaveRoom;
        // Invites go only to the helper's own room, never to a room created in this call.
        val shouldInvite = inviteUsers && room != null && !selectedUsers.isEmpty();
        val shouldOpenThread = openThread && shouldSaveRoom;

        val directMessageApi = new DirectMessageApi(context);
        // Filled as side effects of the flow stages and started together once the flow emits; the
        // thread intent is added before the SMS intent.
        val chatRoomIntents = new LinkedList<Intent>();
        Observable<ChatRoom> flow;
        if (newRoom) {
            val userIds = selection.userIds();
            val chatRoomName = selection.contactDisplayNames();
            // One request id covers the whole creation request chain.
            val requestId = DirectMessageApi.createRequestId();
            flow = Observable.b(userIds)
                    .f(DirectMessageApi$$Lambda$3.a())
                    .b(DirectMessageApi$$Lambda$4.a(requestId))
                    .e(DirectMessageApi$$Lambda$5.a(directMessageApi, chatRoomName))
                    .a(AbstractApi$$Lambda$10.a())
                    .f(AbstractApi$$Lambda$6.a(ChatRoom.class, "room"))
                    .b(DirectMessageApi$$Lambda$6.a(directMessageApi, requestId))
                    .a(Schedulers.d())
                    .a(RxErrors.errorTransformer(context));
        } else {
            flow = Observable.b(selection.room.c(this.room));
        }

        if (shouldInvite) {
            // Each later stage maps its result back to the same chatRoom, so the next stage still
            // receives the room rather than the invite response.
            flow = flow.e(chatRoom -> {
                val roomId = chatRoom.getId();
                val userIds = Stream.a(selectedUsers).a(User::getId).a(Collectors.b());
                val requestId = DirectMessageApi.createRequestId();
                return directMessageApi.service.inviteUsersToRoom(roomId, userIds)
                        .b(Schedulers.d())
                        .a(AbstractApi$$Lambda$10.a())
                        .f(AbstractApi$$Lambda$6.a(ChatRoom.class, "room"))
                        .b(DirectMessageApi$$Lambda$20.a(directMessageApi, requestId))
                        .a(Schedulers.d())
                        .a(RxErrors.errorTransformer(context))
                        .f(c2 -> chatRoom);
            });
        }

        if (shouldOpenThread) {
            flow = flow
                    .b(chatRoom -> {
                        if (!chatRoom.getMembers().isEmpty()) {
                            // Open the thread only for rooms with members
                            chatRoomIntents.add(new Intent(context, DirectMessageThreadActivity.class)
                                    .putExtra(DirectMessageThreadActivity.EXTRA_ROOM_ID, chatRoom.getId()));
                        }
                    });
        }
        if (shouldShareMessage) {
            flow = flow
                    .e(chatRoom -> {
                        val roomId = chatRoom.getId();
                        // Read when this stage runs, not when the flow is built.
                        val shareText = this.shareText;
                        val requestId = DirectMessageApi.createRequestId();
                        return directMessageApi.service.shareMelribexToRoom(roomId, shareText)
                                .b(Schedulers.d())
                                .a(AbstractApi$$Lambda$10.a())
                                .f(AbstractApi$$Lambda$6.a(DirectMessage.class, "message"))
                                .b(DirectMessageApi$$Lambda$19.a(directMessageApi, requestId))
                                .a(Schedulers.d())
                                .a(RxErrors.errorTransformer(context))
                                .f(directMessage -> chatRoom);
                    });
        }
        if (shouldShareViaSms) {
            flow = flow
                    .e(chatRoom -> {
                        // Share(sms) with deeplink
                        val shareDeeplinkUri = (String) Optional.b(chatRoom.getShareDeeplinkUri()).a(DirectMessageApi$$Lambda$1.a()).c("unknown");
                        val branchUniversalObject = new BranchUniversalObject()
                                .a(shareDeeplinkUri)
                                .b(chatRoom.getName())
                                .a(BranchUniversalObject.CONTENT_INDEX_MODE.PRIVATE)
                                .a("fg_deeplink", chatRoom.getShareDeeplinkUri());
                        val linkProperties = new LinkProperties()
                                .b("sms")
                                .a("sharing")
                                .a("$deeplink_path", shareDeeplinkUri);
                        return Observable.a(DirectMessageApi$$Lambda$2.a(directMessageApi, branchUniversalObject, linkProperties, chatRoom))
                                .a(Schedulers.d())
                                .a(RxErrors.errorTransformer(context))
                                .b(url -> {
                                    // Recipients are the selected contacts' phone numbers, in
                                    // selection order; the array is sized to the contact count.
                                    chatRoomIntents.add(Sms.createIntent(context,
                                            context.getString(R.string.fg_string_share_room, url),
                                            Stream.a(selectedContacts).a(Contact::getPhoneNumber).a(Collectors.a()).toArray(new String[selectedContacts.size()])));
                                })
                                .f(c2 -> chatRoom);
                    });
        }
        // Final handling runs once per emitted room, after every added stage has completed.
        flow
                .a(AndroidSchedulers.a())
                .c(chatRoom -> {
                    // Clear global arguments
                    Args.remove2("ChatRoomHelper.selectedRoomId");

                    // Start the collected intents unless the selection filter handled them
                    if (selectionFilter != null ? !selectionFilter.a(selection, chatRoomIntents) : true) {
                        if (!chatRoomIntents.isEmpty()) {
                            // The task stack places the collected intents in list order, so the
                            // last intent added is shown on top.
                            if (useTaskStack) {
                                val taskStackBuilder = TaskStackBuilder.a(context);
                                for (val chatRoomIntent : chatRoomIntents) {
                                    taskStackBuilder.a(chatRoomIntent);
                                }
                                taskStackBuilder.a();
                            } else {
                                ContextCompat.a(context, chatRoomIntents.toArray(new Intent[chatRoomIntents.size()]), null);
                            }
                        }
                    }

                    // Invite tracking counts users and contacts together.
                    if (shouldInvite) DirectMessageTracking.trackUsersInvited(selection.totalUsersAndContacts());
                    if (newRoom) DirectMessageTracking.trackRoomCreated(chatRoom, selection, trackingSource);
                    // Room selection is tracked for created and existing rooms alike, but only
                    // when a room was emitted.
                    if (chatRoom != null) DirectMessageTracking.trackRoomSelected(chatRoom, selection, trackingSource);
                });
        return true;
    }

    /**
     * The callback runs synchronously on the shared options object; returns this so factory
     * methods can chain.
     */
    public final ChatRoomHelper configure(Action1<DirectMessageCreateRoomOptions> cb) {
        cb.call(options);
        return this;
    }

    /**
     * Counts rooms with new messages, not the messages themselves; an empty list gives 0.
     */
    public static int countNewMessages(List<ChatRoom> chatRooms) {
        int count = 0;
        for (ChatRoom chatRoom : chatRooms) {
            if (chatRoom.hasNewMessages()) count++;
        }
        return count;
    }

}
