/*
 * Shows one direct-message room: a reversed list of stored messages, a text box with send and
 * heart buttons, and a connection status line. onCreate wires the view streams until destroy.
 * onResume loads the room, builds and connects a DirectMessageClient through showRoom and
 * connectClient, registers a notification interceptor for this room, and runs a one-second ticker
 * that shows a five-second reconnect countdown. Messages from the client are written through
 * DirectMessageApi.saveMessage rather than added to the list; the list shows only what the
 * observeMessages query emits. The inner adapter picks a row layout per message and handles taps,
 * long presses and deletion.
 */
package com.dalviza.melribex.dm.thread;

import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.annimon.stream.Optional;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.api.dm.ChatRoom;
import com.dalviza.melribex.api.dm.DirectMessage;
import com.dalviza.melribex.api.dm.DirectMessageApi;
import com.dalviza.melribex.api.dm.DirectMessageClient;
import com.dalviza.melribex.api.dm.DirectMessageDao;
import com.dalviza.melribex.api.dm.EmoticonMessage;
import com.dalviza.melribex.api.dm.MelribexMessage;
import com.dalviza.melribex.api.dm.PrintableSystemMessage;
import com.dalviza.melribex.api.dm.UserConnectedMessage;
import com.dalviza.melribex.api.dm.UserDisconnectedMessage;
import com.dalviza.melribex.api.dm.UserJoinedMessage;
import com.dalviza.melribex.api.dm.UserLeftMessage;
import com.dalviza.melribex.api.dm.UserMessage;
import com.dalviza.melribex.api.dm.UserTextMessage;
import com.dalviza.melribex.api.melribex.RichTextItem;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.api.user.Users;
import com.dalviza.melribex.creation.CreationFlowHelper;
import com.dalviza.melribex.db.CursorListAdapter;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.dm.info.DirectMessageRoomInfoActivity;
import com.dalviza.melribex.feed.MelribexDetailActivity;
import com.dalviza.melribex.metrics.events.creation.MelribexStartedEvent;
import com.dalviza.melribex.notifications.LocalNotificationManager;
import com.dalviza.melribex.profile.ProfileActivity;
import com.dalviza.melribex.hashtag.HashtagActivity;
import com.dalviza.melribex.user.UserListAdapter;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.Args;
import com.dalviza.melribex.util.Bundles;
import com.dalviza.melribex.util.KeyboardUtil;
import com.dalviza.melribex.util.LayoutParamsBuilder;
import com.dalviza.melribex.util.Strings;
import com.dalviza.melribex.util.Toasts;
import com.dalviza.melribex.rx.Lambdas;
import com.dalviza.melribex.view.BottomSheetDialogs;
import com.dalviza.melribex.view.Menus;
import com.dalviza.melribex.widget.BasicViewHolder;
import com.jakewharton.rxbinding.support.v7.widget.RxRecyclerViewAdapter;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.squareup.sqlbrite.SqlBrite;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * The room is identified by a UUID passed in the intent; the activity's state beyond that id is
 * rebuilt from the API and database on each create and resume.
 */
public class DirectMessageThreadActivity extends RxBaseActivity {
    /**
     * Also used as the key in onSaveInstanceState, so a recreated activity finds the room id under
     * the same name.
     */
    public static final  String        EXTRA_CHAT_ROOM_ID = ActivityConstants.extraName("EXTRA_CHAT_ROOM_ID");

    private              UUID           roomId;
    private              DirectMessageApi directMessageApi;

    private              ChatRoom        chatRoom;
    /**
     * Created in connectClient and set to null in onPause; every reader checks for null first.
     */
    private              DirectMessageClient   client;

    private              RecyclerView    messageList;
    MessageListAdapter   messageAdapter;
    private              EditText        messageEditText;
    private              ImageView       startMelribexView;
    private              TextView        statusMessage;
    private              TextView        sendView;
    private              ImageView        heartView;
    /**
     * Built anew on every resume; onPause removes this same instance, so the field must not be
     * replaced between the two calls.
     */
    private Func2<Intent, Notification, Boolean> notificationFilter;
    /**
     * Cleared while the message bottom sheet is showing and set again when it is dismissed;
     * handleRichTextClick ignores taps while it is false.
     */
    private boolean      richTextClickable = true;

    /**
     * The UUID goes in as a Serializable extra; onCreate reads it back with getSerializable and a
     * cast to UUID.
     */
    public static void start(
        final Context context,
        final UUID    roomId
    ) {
        Activities.startActivity(
            context,
            new Intent(context, DirectMessageThreadActivity.class).putExtra(EXTRA_CHAT_ROOM_ID, roomId)
        );
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_direct_message_thread);
        configureActionBar(false, true);

        // The id is read as a Serializable and cast, so anything other than a UUID stored under
        // this key would fail with a ClassCastException here.
        this.roomId = (UUID) Bundles.getActivityExtras(this, savedInstanceState).getSerializable(EXTRA_CHAT_ROOM_ID);

        this.directMessageApi = new DirectMessageApi(this);

        this.statusMessage    = findTypedView(R.id.statusMessage);
        this.messageList      = findTypedView(R.id.messageList);
        this.sendView         = findTypedView(R.id.send);
        this.heartView        = findTypedView(R.id.heart);
        this.messageEditText  = findTypedView(R.id.messageEditText);
        this.startMelribexView = findTypedView(R.id.startMelribex);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Messages come newest first; position 0 (the latest) sits at the bottom.
        layoutManager.setReverseLayout(true);

        this.messageList.setLayoutManager(layoutManager);
        this.messageAdapter = new MessageListAdapter();
        messageList.setAdapter(messageAdapter);

        messageEditText.requestFocus();
        KeyboardUtil.showKeyboard(messageEditText);

        UserListAdapter.createPopup(this, messageEditText);

        // Every adapter change, including each new query result and each refresh after a delete,
        // moves the list back to the newest message.
        RxRecyclerViewAdapter.dataChanges(messageAdapter)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> scrollToLatest(o));

        RxView.clicks(startMelribexView)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> createMelribex(o));

        // Clicks are dropped while there is no connected client. The text is trimmed and blank
        // input is discarded, so "  hi " sends "hi" while "   " sends nothing and stays in the
        // box.
        RxView.clicks(sendView)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .filter(o -> canSendMessage(o))
                .map(o -> getMessageText(o))
                .map(o -> Strings.trimToEmpty(o))
                .filter(o -> !o.isEmpty())
                .subscribe(o -> sendMessage(o));

        // The heart emoticon is sent only while a client exists and is connected.
        RxView.clicks(heartView)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .filter(o -> canSendHeart(o))
                .subscribe(o -> sendHeart(o));

        // Runs on every text edit so exactly one of the heart and send buttons is visible.
        RxTextView.afterTextChangeEvents(messageEditText)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .map(o -> o.editable())
                .map(o -> String.valueOf(o))
                .subscribe(o -> updateSendControls(o));

        // The list is driven only by this database query; each emission replaces the adapter's
        // cursor and redraws every row.
        directMessageApi.observeMessages(roomId)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> messageAdapter.onQueryChanged(o));
    }

    /**
     * The adapter argument is unused; position 0 is always the newest message.
     */
    private void scrollToLatest(final MessageListAdapter adapter) {
        messageList.scrollToPosition(0);
    }

    private void createMelribex(final Void o) {
        // The room id is stored as a string under this fixed key before the creation flow is
        // launched.
        Args.putString("ChatRoomHelper.selectedRoomId", roomId.toString());

        new CreationFlowHelper(this)
                .setStartedEvent(new MelribexStartedEvent(MelribexStartedEvent.EntryPoint.DMRoom))
                .launch();
    }

    private Boolean canSendMessage(final Void o) {
        return client != null && client.isConnected();
    }

    private String getMessageText(final Void o) {
        return messageEditText.getEditableText().toString();
    }

    /**
     * The box is cleared only if sendText returns without throwing; on any Throwable a network
     * error toast is shown and the text is kept so it can be sent again.
     */
    private void sendMessage(final String o) {
        try {
            client.sendText(o);
            messageEditText.setText("");
        } catch (Throwable t) {
            Toasts.forResource(R.string.fg_string_error_network).show();
        }
    }

    private Boolean canSendHeart(final Void o) {
        return client != null && client.isConnected();
    }

    /**
     * Same error handling as sendMessage; the heart button is only visible while the box is empty.
     */
    private void sendHeart(final Void o) {
        try {
            client.sendEmoticon("❤");
            messageEditText.setText("");
        } catch (Throwable t) {
            Toasts.forResource(R.string.fg_string_error_network).show();
        }
    }

    /**
     * The check uses the untrimmed text, so a single space shows the send button even though the
     * send pipeline will drop it.
     */
    private void updateSendControls(final String text) {
        if (!text.isEmpty()) {
            // has a message entered
            heartView.setVisibility(View.INVISIBLE);
            sendView.setVisibility(View.VISIBLE);
        } else {
            // no message entered
            heartView.setVisibility(View.VISIBLE);
            sendView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Matches the "dm" scheme and this room's "rooms/<id>" path and is active only between
        // resume and pause.
        notificationFilter = LocalNotificationManager.createUriInterceptor("dm", "rooms/" + roomId.toString());
        LocalNotificationManager.addInterceptor(notificationFilter);

        // Bound until pause, so each resume asks again. A null room means the user is not a
        // member; an error ends the screen after a dialog.
        directMessageApi.observeRoom(roomId)
                .compose(bindUntilEvent(ActivityEvent.PAUSE))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> showRoom(o), o -> showErrorDialog(o));

        // Ticks every second off the main thread; late ticks are dropped. Counting from 0 on each
        // resume, nextRetryDelay turns ticks 0,1,2,3,4,5 into 5,4,3,2,1,5, the status line shows
        // that count, and only the tick mapped to 1 may call reconnect, at most once per five
        // seconds.
        Observable.interval(1L, TimeUnit.SECONDS, Schedulers.io())
                .onBackpressureDrop()
                .compose(bindUntilEvent(ActivityEvent.PAUSE))
                .observeOn(AndroidSchedulers.mainThread())
                .map(o -> nextRetryDelay(o))
                .doOnNext(o -> updateConnectionStatus(o))
                .filter(o -> isLastCountdownTick(o))
                .filter(o -> canReconnect(o))
                .subscribe(o -> reconnect(o));
    }

    /**
     * Each non-null room replaces chatRoom and sets the title before connectClient, which reuses
     * an existing client.
     */
    private void showRoom(final ChatRoom o) {
        if (o == null) {
            // Not cancelable, so the only way out is the OK button, which finishes the activity.
            new AlertDialog.Builder(this)
                .setMessage(R.string.fg_string_you_arent_a_member_of_this_room)
                .setCancelable(false)
                .setPositiveButton(
                    R.string.fg_string_ok,
                    this::onNotMemberDismissed
                )
                .show();
        } else {
            this.chatRoom = o;
            setTitle(chatRoom.getName());

            connectClient();
        }
    }

    /**
     * Ends the activity once the user acknowledges not being a member.
     */
    final void onNotMemberDismissed(final DialogInterface dialogInterface, final int arg) {
        finish();
    }

    /**
     * Any error from observeRoom leads here; dismissing the dialog finishes the activity.
     */
    private void showErrorDialog(final Throwable error) {
        new AlertDialog.Builder(this)
            .setMessage(R.string.fg_string_error_unexpected)
            .setCancelable(false)
            .setPositiveButton(
                R.string.fg_string_ok,
                this::onErrorDismissed
            )
            .show();
    }

    private void onErrorDismissed(final DialogInterface dialogInterface, final int arg) {
        finish();
    }

    /**
     * Counts down from 5 to 1 and repeats: 0 gives 5, 4 gives 1, 7 gives 5 - 2 = 3.
     */
    private static Long nextRetryDelay(final Long seconds) {
        return 5 - (seconds % 5);
    }

    /**
     * Hides the status line while connected. Otherwise a count of 0 shows the connecting text and
     * any other count fills the reconnecting string's format argument, such as 3.
     */
    private void updateConnectionStatus(final Long seconds) {
        if (client != null && client.isConnected()) {
            statusMessage.setVisibility(View.GONE);
        } else {
            if (seconds == 0) {
                statusMessage.setText(getString(R.string.fg_string_connecting));
                statusMessage.setVisibility(View.VISIBLE);
            } else {
                statusMessage.setText(getString(R.string.fg_string_reconnecting_in_x_seconds, seconds));
                statusMessage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * True for ticks 4, 9, 14 and so on, the last step of each five-second countdown.
     */
    private static Boolean isLastCountdownTick(final Long seconds) {
        return seconds == 1L;
    }

    /**
     * The client decides whether a reconnect is due; with no client nothing is attempted.
     */
    private Boolean canReconnect(final Long seconds) {
        return client != null && client.needsReconnect();
    }

    /**
     * Only reached after canReconnect confirmed the client is non-null on the main thread.
     */
    private void reconnect(final Long seconds) {
        client.connect();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Must run before the client is dropped so notifications for this room are no longer
        // intercepted after the screen leaves the foreground.
        LocalNotificationManager.removeInterceptor(notificationFilter);

        // The client is dropped on every pause, so each resume builds a new one through
        // observeRoom, showRoom and connectClient. Everything that checks the client must allow
        // for null.
        if (client != null) {
            client.disconnect();
            client = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null makes onQueryChanged give the CursorListAdapter a null cursor, detaching
        // the list from its last query result.
        messageAdapter.onQueryChanged(null);
    }

    @CallSuper
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the id so onCreate can restore it after the activity is recreated.
        outState.putSerializable(EXTRA_CHAT_ROOM_ID, roomId);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Repeats the action bar setup from onCreate each time the menu is prepared.
        configureActionBar(false, true);

        // The room info item is shown for every room.
        Menus.setVisible(menu, R.id.menu_item_group_info, true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_group_info:
                // The result comes back to onActivityResult under REQUEST_GROUP_INFO.
                DirectMessageRoomInfoActivity.start(this, roomId, REQUEST_GROUP_INFO);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Finishes only when the info screen returned RESULT_OK with data whose leftRoomExtra is
        // true; a missing extra counts as false.
        switch (requestCode) {
            case REQUEST_GROUP_INFO:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        boolean leftRoom = data.getBooleanExtra(DirectMessageRoomInfoActivity.leftRoomExtra, false);

                        if (leftRoom) {
                            finish();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Request code pairing the info screen's result with onActivityResult.
     */
    private static final int REQUEST_GROUP_INFO = 187;

    /**
     * A client is created only when none exists, so repeated room emissions during one resume
     * reuse it and only reconnect if needed. Its message stream is bound until pause, matching the
     * disconnect in onPause, and each message is saved to the database instead of shown directly.
     */
    private synchronized void connectClient() {
        if (client == null) {
            client = new DirectMessageClient(chatRoom);
            client.messages()
                  .compose(bindUntilEvent(ActivityEvent.PAUSE))
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(o -> directMessageApi.saveMessage(o));
        }
        if (!client.isConnected()) {
            client.connect();
        }
    }

    class MessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Rows come from the current cursor, mapped to DirectMessage objects by the DAO's mapper;
         * with a null cursor the list is treated as empty by getItemCount.
         */
        private CursorListAdapter<DirectMessage> items = new CursorListAdapter<>(DirectMessageDao.directMessageMapper);

        private MessageListAdapter() {}

        /**
         * Runs the query to get a fresh cursor, or uses null when the query is null, then redraws
         * every row.
         */
        public void onQueryChanged(final SqlBrite.Query query) {
            items.setCursor(Optional.ofNullable(query).map(SqlBrite.Query::run).orElse(null));
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int i) {
            bindMessageViewHolder((BasicViewHolder<View>) holder, i);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            return createMessageViewHolder(parent, viewType);
        }

        /**
         * Codes: 5 printable system message, 1 own text or emoticon, 3 own melribex, 2 another
         * user's text or emoticon, 4 another user's melribex, 0 anything else. The system check
         * comes first, so a message that is both system and user message gets 5. These codes must
         * match the cases in createMessageViewHolder.
         */
        @Override
        public int getItemViewType(final int position) {
            final int viewType;
            final DirectMessage message = items.get(position);

            if (PrintableSystemMessage.class.isInstance(message)) {
                viewType = 5;
            } else if (UserMessage.class.isInstance(message)) {
                final UserMessage userMessage = UserMessage.class.cast(message);

                if (Users.isCurrentUser(userMessage.getUser())) {
                    if (UserTextMessage.class.isInstance(message) || EmoticonMessage.class.isInstance(message)) {
                        viewType = 1;
                    } else if (MelribexMessage.class.isInstance(message)) {
                        viewType = 3;
                    } else {
                        viewType = 0;
                    }
                } else {
                    if (UserTextMessage.class.isInstance(message) || EmoticonMessage.class.isInstance(message)) {
                        viewType = 2;
                    } else if (MelribexMessage.class.isInstance(message)) {
                        viewType = 4;
                    } else {
                        viewType = 0;
                    }
                }
            } else {
                viewType = 0;
            }

            return viewType;
        }

        public BasicViewHolder<View> createMessageViewHolder(final ViewGroup parent, final int viewType) {
            final BasicViewHolder<View> viewHolder;
            final DirectMessageThreadActivity activity = DirectMessageThreadActivity.this;

            // Side margins are a share of the list width: a 1080 px list gives 360 for text rows
            // and 270 for melribex rows. If the list has no width yet these margins are 0.
            final int px144x4  = messageList.getWidth() / 3;
            final int px144x5  = messageList.getWidth() / 4;

            int marginLeft = 0;
            int marginRight = 0;

            // Own rows get a left margin and sit to the right; other users' rows get a right
            // margin and sit to the left.
            switch (viewType) {
                case 0:
                    // messages without a known view type are shown as system messages
                    viewHolder = new BasicViewHolder<View>(new DirectMessageThreadSystemMessageView(activity));
                    break;
                case 1:
                    final DirectMessageThreadCurrentUserView currentUserView = new DirectMessageThreadCurrentUserView(activity);
                    currentUserView.text.setOnRichTextItemClickedListener(item -> handleRichTextClick(item));
                    // Only own text and emoticon rows open the delete menu on long press; other
                    // users' text rows have no long-press action.
                    currentUserView.setOnLongPressListener((arg0, arg1) -> showMessageMenu(arg0, arg1));
                    viewHolder = new BasicViewHolder<View>(currentUserView);
                    marginLeft = px144x4;
                    break;
                case 2:
                    final DirectMessageThreadOtherUserView otherUserView = new DirectMessageThreadOtherUserView(activity);
                    otherUserView.text.setOnRichTextItemClickedListener(item -> handleRichTextClick(item));
                    viewHolder = new BasicViewHolder<View>(otherUserView);
                    marginRight = px144x4;
                    break;
                case 3:
                    // Own melribex rows open on tap and offer the delete menu on long press.
                    viewHolder = new BasicViewHolder<View>(new DirectMessageThreadMelribexView(activity))
                            .setClickAction(position -> openMelribex(position))
                            .setLongClickAction(position -> onMelribexLongPress(position));
                    marginLeft = px144x5;
                    break;
                case 4:
                    viewHolder = new BasicViewHolder<View>(new DirectMessageThreadMelribexOtherUserView(activity))
                            .setClickAction(position -> openMelribex(position));
                    marginRight = px144x5;
                    break;
                case 5:
                    // Tapping a system row opens the profile of the user it names, if any.
                    viewHolder = new BasicViewHolder<View>(new DirectMessageThreadSystemMessageView(activity))
                            .setClickAction(position -> openUserProfile(position));
                    break;
                default:
                    // Reached only if getItemViewType returns a code missing from this switch.
                    throw new IllegalArgumentException("viewType: " + viewType + " is invalid");
            }

            final RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Vertical spacing is a fixed 5 px above and below each row.
            layoutParams.setMargins(marginLeft, 5, marginRight, 5);
            viewHolder.view.setLayoutParams(layoutParams);

            return viewHolder;
        }

        public void bindMessageViewHolder(final BasicViewHolder<View> viewHolder, final int position) {
            // Every row view created above must implement DirectMessageThreadView or this cast
            // fails.
            final DirectMessageThreadView view = (DirectMessageThreadView) viewHolder.view;
            view.setMessageInfo(items.get(position).getRoomId(), items.get(position).getId());
            // The neighbour passed is the next item in newest-first order, the older message, or
            // null for the oldest row: with 3 items, position 2 gets null.
            view.setDirectMessage(items.get(position), (position + 1 < items.size()) ? items.get(position + 1) : null);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Handles hashtags, mentions and URLs by their text type; other types and taps while the
         * message menu is open do nothing.
         */
        private void handleRichTextClick(final RichTextItem item) {
            if (richTextClickable) {
                switch (item.getTextType()) {
                    case "HASHTAG": {
                        HashtagActivity.launch(DirectMessageThreadActivity.this, item.getToken());
                        break;
                    }

                    case "MENTION": {
                        ProfileActivity.startByUsername(DirectMessageThreadActivity.this, item.getToken());
                        break;
                    }

                    case "URL": {
                        startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(item.getToken())));
                        break;
                    }
                }
            }
        }

        private void openUserProfile(final int position) {
            // Positions outside the current cursor are ignored.
            if (position >= 0 && position < items.size()) {
                final User      user;
                final DirectMessage message = items.get(position);

                // Only join, leave, connect and disconnect messages carry a user; other system
                // messages leave user null and nothing opens.
                if (UserJoinedMessage.class.isInstance(message)) {
                    user = UserJoinedMessage.class.cast(message).getUser();
                } else if (UserLeftMessage.class.isInstance(message)) {
                    user = UserLeftMessage.class.cast(message).getUser();
                } else if (UserConnectedMessage.class.isInstance(message)) {
                    user = UserConnectedMessage.class.cast(message).getUser();
                } else if (UserDisconnectedMessage.class.isInstance(message)) {
                    user = UserDisconnectedMessage.class.cast(message).getUser();
                } else {
                    user = null;
                }

                if (user != null) {
                    ProfileActivity.start(DirectMessageThreadActivity.this, user);
                }
            }
        }

        private void showMessageMenu(final UUID roomId, final UUID messageId) {
            // Blocks rich text taps until onMenuDismissed runs.
            richTextClickable = false;
            final BottomSheetDialog messageMenu = new BottomSheetDialogs.Builder(DirectMessageThreadActivity.this)
                .addItem(R.string.fg_string_message_delete, view -> onDeleteClicked(roomId, messageId, view))
                .create();
            messageMenu.setOnDismissListener(
                dialogInterface -> onMenuDismissed(dialogInterface)
            );
            messageMenu.show();
        }

        final void onDeleteClicked(final UUID roomId, final UUID messageId, final View o) {
            showDeleteConfirmation(roomId, messageId);
        }

        private void onMenuDismissed(final DialogInterface dialogInterface) {
            DirectMessageThreadActivity.this.richTextClickable = true;
        }

        /**
         * The confirm dialog's positive button deletes the message and its negative button cancels
         * the dialog; it is made cancelable only when createConfirmDialog returns one.
         */
        private void showDeleteConfirmation(final UUID roomId, final UUID messageId) {
            final AlertDialog dialog = Dialogs.createConfirmDialog(
                DirectMessageThreadActivity.this,
                R.string.fg_string_message_delete_confirmation,
                R.string.fg_string_delete,
                R.string.fg_string_cancel,
                (dialogInterface, arg) -> onDeleteConfirmed(roomId, messageId, dialogInterface, arg),
                this::dismissDialog
            );
            if (dialog != null) {
                dialog.setCancelable(true);
            }
        }

        final void onDeleteConfirmed(final UUID roomId, final UUID messageId, final DialogInterface dialogInterface, final int arg) {
            deleteMessage(roomId, messageId);
        }

        private void dismissDialog(final DialogInterface dialogInterface, final int arg) {
            dialogInterface.cancel();
        }

        /**
         * The delete runs on the io scheduler and its result is handled on the main thread, bound
         * to the activity lifecycle. The list is redrawn after the delete observable emits.
         */
        private void deleteMessage(final UUID roomId, final UUID messageId) {
            directMessageApi.deleteMessage(roomId, messageId)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .subscribe(o -> refresh(o));
        }

        private void refresh(final Void o) {
            // Redraws from the current cursor; the deleted row disappears once the cursor no
            // longer contains it.
            notifyDataSetChanged();
        }

        final void openMelribex(final int position) {
            // Opens the detail screen only for an in-range melribex message that is not marked
            // deleted and still has its melribex.
            if (position >= 0 && position < items.size()) {
                if (MelribexMessage.class.isInstance(items.get(position))) {
                    final MelribexMessage message = MelribexMessage.class.cast(items.get(position));
                    if (!message.isMelribexDeleted() && message.getMelribex() != null) {
                        MelribexDetailActivity.launchMelribex(DirectMessageThreadActivity.this, message.getMelribex());
                    }
                }
            }
        }

        /**
         * Returns false for anything that is not a melribex so the long press is not consumed.
         * As in openMelribex, the position is range-checked here.
         */
        final boolean onMelribexLongPress(final int position) {
            // Uses the message's own room and message ids for the delete menu rather than the
            // activity's roomId field.
            final boolean handled;
            if (position >= 0 && position < items.size() && MelribexMessage.class.isInstance(items.get(position))) {
                final MelribexMessage message = MelribexMessage.class.cast(items.get(position));
                showMessageMenu(message.getRoomId(), message.getId());
                handled = true;
            } else {
                handled = false;
            }

            return handled;
        }
    }
}
