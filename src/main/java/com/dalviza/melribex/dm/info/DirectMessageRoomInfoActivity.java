/*
 * Shows one direct-message chat room's details (name, participant count, members and invitees, a
 * mute switch and a leave button) in a single list, and turns taps on that list into server calls.
 * The room id comes from the launch intent or saved state. Each resume loads the room and
 * subscribes four PublishSubjects (mute, follow, rename, leave) until the next pause. Adapter
 * handlers push values into those subjects; each pipeline runs its API call on the io scheduler,
 * drops failures, then updates the adapter on the main thread. Leaving the room ends the activity
 * with a result, and adding people goes through chatRoomHelper, which receives the loaded room and
 * the forwarded activity results.
 */
package com.dalviza.melribex.dm.info;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.api.dm.ChatRoom;
import com.dalviza.melribex.api.dm.DirectMessageApi;
import com.dalviza.melribex.api.dm.DirectMessageTracking;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.api.user.UserApi;
import com.dalviza.melribex.api.user.Users;
import com.dalviza.melribex.dm.create.ChatRoomHelper;
import com.dalviza.melribex.profile.ProfileActivity;
import com.dalviza.melribex.user.FollowUserButtonView;
import com.dalviza.melribex.user.FollowUserListItemView;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.Bundles;
import com.dalviza.melribex.util.Coloring;
import com.dalviza.melribex.util.KeyboardUtil;
import com.dalviza.melribex.util.LayoutParamsBuilder;
import com.dalviza.melribex.util.Styles;
import com.dalviza.melribex.util.Toasts;
import com.dalviza.melribex.widget.BasicViewHolder;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class DirectMessageRoomInfoActivity extends RxBaseActivity {
    /**
     * Result extra that finishWithResult sets to true just before the activity finishes.
     */
    public static final String leftRoomExtra = ActivityConstants.extraName("LEFT_ROOM");
    public static final String chatRoomIdExtra = ActivityConstants.extraName("EXTRA_CHAT_ROOM_ID");

    /**
     * Started for a result so the caller can read leftRoomExtra; the UUID travels as a
     * Serializable extra, matching the getSerializable read in onCreate.
     */
    public static void start(Activity activity, UUID chatRoomId, int requestCode) {
        Activities.startActivityForResult(activity, new Intent(activity, DirectMessageRoomInfoActivity.class)
                .putExtra(chatRoomIdExtra, chatRoomId), requestCode);
    }

    private DirectMessageApi directMessageApi;
    private UserApi userApi;
    private ChatRoomHelper chatRoomHelper;

    private RoomInfoAdapter adapter;

    /**
     * Each subject carries one kind of user action from the adapter to a pipeline built in
     * onResume; a value pushed while paused has no subscriber and is dropped.
     */
    private PublishSubject<Boolean> muteSubject = PublishSubject.create();
    private PublishSubject<User> userSubject = PublishSubject.create();
    private PublishSubject<ChatRoom> leaveSubject = PublishSubject.create();
    private PublishSubject<String> nameSubject = PublishSubject.create();

    /**
     * Set in onCreate; every API call here uses it except leaveRoom, which takes the id from the
     * room object.
     */
    private UUID roomId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_direct_message_room_info);
        configureActionBar(false, true);

        chatRoomHelper = ChatRoomHelper.forAddPeople(this);
        // The picked users are invited to the room shown here (set by updateRoom).
        chatRoomHelper.inviteUsers = true;
        RecyclerView itemList = (RecyclerView) findTypedView(R.id.itemList);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        itemList.setLayoutManager(lm);

        directMessageApi = new DirectMessageApi(this);
        userApi = new UserApi();

        // onSaveInstanceState stores roomId under this same key, so the id can also be read from
        // savedInstanceState when the activity is recreated.
        Bundle args = Bundles.getActivityExtras(this, savedInstanceState);
        roomId = (UUID) args.getSerializable(chatRoomIdExtra);

        // The adapter starts with no room, so only the header and footer show, with placeholders,
        // until getRoom returns.
        adapter = new RoomInfoAdapter();
        itemList.setAdapter(adapter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable(chatRoomIdExtra, roomId);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads the room on every resume and stops at pause; errors are ignored, so the list
        // keeps its previous data or placeholders.
        directMessageApi.getRoom(roomId)
                .observeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .compose(bindUntilEvent(ActivityEvent.PAUSE))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((room) -> updateRoom(room), (error) -> { });

        // These subscriptions are rebuilt on each resume and torn down at pause, so each subject
        // has at most one live subscriber. onErrorResumeNext inside flatMap turns a failed call
        // into an empty result, keeping the outer stream alive for later taps instead of
        // terminating it.
        muteSubject.compose(bindUntilEvent(ActivityEvent.PAUSE))
                .observeOn(Schedulers.io())
                .flatMap((mute) -> toggleMute(mute).onErrorResumeNext(Observable.empty()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((room) -> onRoomMuteChanged((ChatRoom) room));

        // Follow then re-fetch: after a successful follow the room is loaded again so the member
        // rows are rebound with fresh data; a failed follow skips the reload.
        userSubject.compose(bindUntilEvent(ActivityEvent.PAUSE))
                .observeOn(Schedulers.io())
                .flatMap((user) -> followUser(user).onErrorResumeNext(Observable.empty()))
                .flatMap((user) -> loadRoom(null).onErrorResumeNext(Observable.empty()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((room) -> adapter.setRoom((ChatRoom) room));

        // After a successful rename the returned room replaces the adapter's data and a name
        // change is tracked.
        nameSubject.compose(bindUntilEvent(ActivityEvent.PAUSE))
                .observeOn(Schedulers.io())
                .flatMap((name) -> renameRoom(name).onErrorResumeNext(Observable.empty()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((room) -> onRoomLeft((ChatRoom) room));

        // A successful leave finishes the activity with a result; a failure is swallowed and the
        // screen stays open.
        leaveSubject.compose(bindUntilEvent(ActivityEvent.PAUSE))
                .observeOn(Schedulers.io())
                .flatMap((room) -> leaveRoom(room).onErrorResumeNext(Observable.empty()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((leftRoom) -> finishWithResult((Boolean) leftRoom));
    }

    /**
     * Only the onResume load passes through here; the mute, follow and rename pipelines call
     * adapter.setRoom directly and leave chatRoomHelper.room unchanged.
     */
    private void updateRoom(ChatRoom room) {
        chatRoomHelper.room = room;
        adapter.setRoom(room);
    }

    /**
     * mute is true when the switch is now checked, meaning notifications off, so it calls
     * disableNotifications; false turns them back on.
     */
    private Observable toggleMute(Boolean mute) {
        if (mute) {
            return directMessageApi.disableNotifications(roomId).compose(bindToLifecycle());
        } else {
            return directMessageApi.enableNotifications(roomId).compose(bindToLifecycle());
        }
    }

    /**
     * The toast and tracking event follow the notification flag of the room the server returned,
     * not the value that was requested.
     */
    private void onRoomMuteChanged(ChatRoom room) {
        adapter.setRoom(room);

        if (room.getNotificationsEnabled()) {
            DirectMessageTracking.trackUnmuteNotifications();
            Toasts.forResource(R.string.fg_string_room_unmuted).show();
        } else {
            DirectMessageTracking.trackMuteNotifications();
            Toasts.forResource(R.string.fg_string_room_muted).show();
        }
    }

    private Observable followUser(User user) {
        return userApi.followUser(user.getId())
                .compose(bindToLifecycle());
    }

    private Observable loadRoom(User user) {
        return directMessageApi.getRoom(roomId)
                .compose(bindToLifecycle());
    }

    private Observable renameRoom(String name) {
        return directMessageApi.renameRoom(roomId, name)
                .compose(bindToLifecycle());
    }

    /**
     * Reached after a rename: records the name change and shows the renamed room.
     */
    private void onRoomLeft(ChatRoom room) {
        DirectMessageTracking.trackRoomNameChanged();
        adapter.setRoom(room);
    }

    /**
     * Uses the id of the room passed in from the adapter rather than roomId.
     */
    private Observable leaveRoom(ChatRoom room) {
        return directMessageApi.leaveRoom(room.getId())
               .compose(bindToLifecycle());
    }

    /**
     * The extra is always true here, since this is only reached after leaveRoom emits.
     */
    private void finishWithResult(Boolean left) {
        DirectMessageTracking.trackUserLeft();
        setResult(RESULT_OK, (new Intent()).putExtra(DirectMessageRoomInfoActivity.leftRoomExtra, true));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is forwarded so chatRoomHelper can finish the add-people flow that
        // onAddPeopleClick starts.
        chatRoomHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Row layout: position 0 is the header, then one row per member or invitee, and the last
     * position is the footer.
     */
    class RoomInfoAdapter extends RecyclerView.Adapter<BasicViewHolder<View>> {
        private ChatRoom room;
        private List<User> members;

        private RoomInfoAdapter() {
        }

        /**
         * Builds a new list on each call, so sorting never touches the room's own lists; a null
         * room leaves the list empty, and members and invitees are sorted together by
         * Users.sortUsers.
         */
        public void setRoom(ChatRoom room) {
            this.room = room;
            this.members = new ArrayList<User>();
            if (room != null) {
                this.members.addAll(room.getMembers());
                this.members.addAll(room.getInvited());
            }
            Users.sortUsers(this.members);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Example: a room with 3 members and 1 invitee gives 6 rows: header, 4 user rows,
            // footer; with no room there are exactly 2.
            return room == null ? 2 : members.size() + 2;
        }

        // 0: header, 1: member row, 2: footer
        @Override
        public int getItemViewType(int position) {
            // The header check runs first; with only two rows, position 1 equals getItemCount() -
            // 1 and so is the footer.
            if (position == 0) {
                return 0;
            } else if (position == getItemCount() - 1) {
                return 2;
            } else {
                return 1;
            }
        }

        @Override
        public BasicViewHolder<View> onCreateViewHolder(ViewGroup parent, int viewType) {
            BasicViewHolder<View> holder;

            switch (viewType) {
                case 0: {
                    View header = View.inflate(DirectMessageRoomInfoActivity.this, R.layout.layout_room_info_header, null);
                    // Explicit RecyclerView params are set because inflating with a null parent
                    // drops the layout root's own params.
                    header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    EditText groupNameEdit = (EditText) header.findViewById(R.id.groupNameEdit);
                    View groupNameEditContainer = header.findViewById(R.id.groupNameEditContainer);
                    TextView groupName = (TextView) header.findViewById(R.id.groupName);
                    TextView addPeople = (TextView) header.findViewById(R.id.addPeople);
                    ImageView cancelGroupNameEdit = (ImageView) header.findViewById(R.id.cancelGroupNameEdit);

                    // Init the editor
                    groupName.setVisibility(View.VISIBLE);
                    groupNameEditContainer.setVisibility(View.GONE);

                    // These actions capture this header's views, so the name click, cancel and
                    // Done handlers share the same show and hide logic without looking the views
                    // up again.
                    Action0 showEditor = () -> showGroupNameEditor(groupName, groupNameEditContainer, groupNameEdit);
                    Action0 hideEditor = () -> hideGroupNameEditor(groupNameEdit, groupName, groupNameEditContainer);

                    cancelGroupNameEdit.setOnClickListener(v -> onCancelNameEditClick(hideEditor, v));

                    // Attach listeners
                    addPeople.setOnClickListener(v -> onAddPeopleClick(v));
                    groupName.setOnClickListener(v -> onGroupNameClick(showEditor, v));
                    groupNameEdit.setOnEditorActionListener((v, actionId, event) -> onEditorAction(hideEditor, v, actionId, event));

                    holder = new BasicViewHolder<>(header);

                    break;
                }
                case 1: {
                    // User rows hide their follow button for users already followed; the
                    // transparent background with control colors gives rows a pressed state.
                    FollowUserListItemView userView = new FollowUserListItemView(DirectMessageRoomInfoActivity.this);
                    Coloring.applyBackground(userView, android.R.color.transparent, Styles.getControlNormalColor(DirectMessageRoomInfoActivity.this), Styles.getControlNormalColor(DirectMessageRoomInfoActivity.this));
                    userView.setHideButtonIfFollowing(true);
                    userView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    holder = new BasicViewHolder<View>(userView)
                            .setClickAction((id) -> openProfile(id));

                    // The position is read at click time rather than bind time, because rows shift
                    // when setRoom rebuilds the list; NO_POSITION, for a row being removed or data
                    // just changed, is ignored.
                    BasicViewHolder finalHolder = holder;
                    userView.setFollowUserButtonListener(new FollowUserButtonView.FollowUserButtonListener() {
                        @Override
                        public void onFollow(FollowUserButtonView view) {
                            int position = finalHolder.getAdapterPosition();
                            if (position != RecyclerView.NO_POSITION) {
                                onFollowRequested(position);
                            }
                        }

                        @Override
                        public void onUnfollow(FollowUserButtonView view) {
                        }
                    });

                    break;
                }
                case 2: {
                    View footer = View.inflate(DirectMessageRoomInfoActivity.this, R.layout.layout_room_info_footer, null);
                    footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    // A click listener is used, not a checked-change listener, so setChecked in
                    // onBindViewHolder never fires a mute request.
                    footer.findViewById(R.id.muteSwitch).setOnClickListener(v -> onMuteSwitchChanged(v));
                    footer.findViewById(R.id.leaveGroupButton).setOnClickListener(v -> onLeaveClick(v));

                    holder = new BasicViewHolder<>(footer);

                    break;
                }
                default:
                    throw new IllegalArgumentException("Invalid viewType");
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(BasicViewHolder<View> holder, int position) {
            if (position == 0) {
                View headerView = holder.view;

                TextView groupNameView = (TextView) headerView.findViewById(R.id.groupName);
                TextView participantCountView = (TextView) headerView.findViewById(R.id.participantCount);

                if (room != null) {
                    groupNameView.setText(room.getName());
                    // The count covers members only, so invitees shown in the list aren't counted;
                    // the size is passed twice, once to pick the plural form and once as the
                    // format argument.
                    participantCountView.setText(getResources().getQuantityString(R.plurals.fg_string_participants, room.getMembers().size(), room.getMembers().size()));
                } else {
                    // Placeholders shown until the room has loaded.
                    groupNameView.setText("...");
                    participantCountView.setText("...");
                }
            } else if (position == getItemCount() - 1) {
                Switch muteSwitch = Switch.class.cast(holder.view.findViewById(R.id.muteSwitch));
                if (room != null) {
                    // Checked means muted, so the switch shows the inverse of the notifications
                    // flag.
                    muteSwitch.setChecked(!room.getNotificationsEnabled());
                } else {
                    muteSwitch.setChecked(false);
                }
            } else {
                FollowUserListItemView user = (FollowUserListItemView) holder.view;

                // position - 1 skips the header; for example, position 1 shows members.get(0).
                user.setUser(members.get(position - 1));
            }
        }

        private void onAddPeopleClick(View view) {
            chatRoomHelper.launch(DirectMessageRoomInfoActivity.this);
        }

        private void onMuteSwitchChanged(View view) {
            Switch muteSwitch = Switch.class.cast(view);
            boolean enabled = muteSwitch.isChecked();

            // Sends a request only when the switch disagrees with the room's muted state (muted is
            // !notificationsEnabled); with no room loaded nothing is sent.
            if (room != null && enabled != !room.getNotificationsEnabled()) {
                muteSubject.onNext(enabled);
            }
        }

        final void onLeaveClick(View view) {
            // The negative button has no listener, so Cancel only dismisses the dialog.
            new AlertDialog.Builder(DirectMessageRoomInfoActivity.this)
                    .setTitle(R.string.fg_string_leave_group_question)
                    .setMessage(R.string.fg_string_leave_group_body)
                    .setPositiveButton(R.string.fg_string_leave, (dialog, which) -> onLeaveConfirmed(dialog, which))
                    .setNegativeButton(R.string.fg_string_cancel, null)
                    .show();
        }

        private void onLeaveConfirmed(DialogInterface dialog, int which) {
            // Ignores the confirmation if the room hasn't loaded; the room object is sent because
            // leaveRoom reads its id.
            if (room != null) {
                leaveSubject.onNext(room);
            }
        }

        private void openProfile(int position) {
            // Subtracts 1 for the header row, the same mapping onBindViewHolder uses.
            User user = members.get(position - 1);
            ProfileActivity.start(DirectMessageRoomInfoActivity.this, user);
        }

        private void onFollowRequested(int position) {
            User user = members.get(position - 1);
            userSubject.onNext(user);
        }

        final void showGroupNameEditor(TextView groupName, View groupNameEditContainer, EditText groupNameEdit) {
            groupName.setVisibility(View.GONE);
            groupNameEditContainer.setVisibility(View.VISIBLE);
            // Prefills only a name the user set; otherwise the field starts empty rather than
            // showing the room's default name.
            groupNameEdit.setText(room != null && room.isNamedByUser() ? room.getName() : "");
            // Focus is requested before showing the keyboard so that input goes to this field.
            groupNameEdit.requestFocus();
            KeyboardUtil.showKeyboard(groupNameEdit);
        }

        void hideGroupNameEditor(EditText groupNameEdit, TextView groupName, View groupNameEditContainer) {
            // The keyboard is hidden before the field container is removed from view.
            KeyboardUtil.hideKeyboard(groupNameEdit);
            groupName.setVisibility(View.VISIBLE);
            groupNameEditContainer.setVisibility(View.GONE);
        }

        void onGroupNameClick(Action0 showEditor, View view) {
            showEditor.call();
        }

        void onCancelNameEditClick(Action0 hideEditor, View v) {
            hideEditor.call();
        }

        final boolean onEditorAction(Action0 hideEditor, TextView view, int actionId, KeyEvent event) {
            // Only the Done action commits: the editor is hidden first, then the text, possibly
            // empty, is sent for renaming. Returning true consumes the action; false leaves other
            // IME actions to default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                hideEditor.call();
                nameSubject.onNext(view.getText().toString());
                return true;
            }
            return false;
        }
    }
}
