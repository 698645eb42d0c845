/*
 * Lets the user pick people to tag, both app users and phone contacts, and returns the picks to
 * the calling activity. The caller's lists arrive as intent extras and seed a CreateRoomFragment
 * that does the actual picking, restricted by its options to following users and phone contacts.
 * Either a tap on the next button or an emission from the fragment's selection subject ends the
 * screen. Each end records a completion event, sets RESULT_OK with the chosen users and contacts,
 * and finishes with the configured exit animation. Permission results and throttled refresh
 * requests from the fragment go through the shared permission helper.
 */
package com.dalviza.melribex.creation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.AnimRes;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.widget.TextView;

import com.annimon.stream.Optional;
import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.api.contacts.Contact;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.dm.create.CreateRoomFragment;
import com.dalviza.melribex.dm.create.DirectMessageCreateRoomOptions;
import com.dalviza.melribex.dm.create.SelectionState;
import com.dalviza.melribex.metrics.events.creation.PeopleTaggingCompletedEvent;
import com.dalviza.melribex.metrics.events.creation.PeopleTaggingStartedEvent;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.Bundles;
import com.dalviza.melribex.util.PermissionHelper;
import com.dalviza.melribex.util.Styles;
import com.jakewharton.rxbinding.view.RxView;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class PeopleTaggingActivity extends AbstractCreationActivity {
    /**
     * The same keys serve three roles: they name the launch extras, the result extras and the
     * saved-state entries.
     */
    public static final String EXTRA_USERS = ActivityConstants.extraName("USERS");
    public static final String EXTRA_CONTACTS = ActivityConstants.extraName("CONTACTS");
    public static final String EXTRA_NEXT_BUTTON_TEXT = ActivityConstants.extraName("NEXT_BUTTON_TEXT");
    public static final String EXTRA_EXIT_ANIMATION = ActivityConstants.extraName("EXIT_ANIMATION");

    /**
     * Package-private, not private. It is set only in onCreate, either as a new fragment or as the
     * restored one found by tag, so every later callback depends on onCreate having run first.
     */
    CreateRoomFragment roomFragment;
    private TextView titleView;
    private TextView nextButton;
    /**
     * Used by finish() as the closing transition. The constructor sets a default, and onCreate
     * replaces it with the launch extra or the saved value.
     */
    @AnimRes
    private int exitAnimation;

    public PeopleTaggingActivity() {
        this.exitAnimation = R.anim.fg_slide_out_to_bottom;
    }

    /**
     * Opens the screen with the given tags selected. The chosen tags come back as the result of
     * request code 420.
     */
    public static void start(final Activity activity, final List<User> users, final List<Contact> contacts) {
        startForResult(activity, 420, users, contacts);
    }

    /**
     * The screen slides in from the bottom and leaves the same way; the result carries the chosen
     * users and contacts under EXTRA_USERS and EXTRA_CONTACTS.
     */
    public static void startForResult(final Activity activity, final int requestCode, final List<User> users, final List<Contact> contacts) {
        // The lists are copied into ArrayLists because putParcelableArrayListExtra accepts only
        // ArrayList, whatever List type the caller passes.
        final Intent intent = new Intent(activity, PeopleTaggingActivity.class)
                .putParcelableArrayListExtra(EXTRA_USERS, new ArrayList<User>(users))
                .putParcelableArrayListExtra(EXTRA_CONTACTS, new ArrayList<Contact>(contacts))
                .putExtra(EXTRA_EXIT_ANIMATION, R.anim.fg_slide_out_to_bottom);
        Activities.startActivityForResultWithTransition(activity, intent, requestCode, R.anim.fg_slide_in_from_bottom);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.permissionHelper.checkPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.READ_CONTACTS");
        this.setContentView(R.layout.activity_tag_people);
        final ActionBar actionBar = this.configureActionBar(false, true);
        // Move the action bar title into the custom title view
        final String title = Optional.ofNullable(actionBar.getTitle()).orElse("").toString();
        actionBar.setTitle("");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().setStatusBarColor(this.getResources().getColor(R.color.main_status_bar));
        }
        this.nextButton = (TextView) this.findTypedView(R.id.next_button);
        this.titleView = (TextView) this.findTypedView(R.id.title);
        this.titleView.setText(title);
        // onSaveInstanceState writes the same three keys, so a restored bundle and a fresh intent
        // expose the exit animation under one key.
        final Bundle extras = Bundles.getActivityExtrasOrEmpty(this, savedInstanceState);
        // Either list may be null if the bundle lacks the key. It is passed unchanged into the
        // initial SelectionState.
        final ArrayList<User> users = extras.getParcelableArrayList(EXTRA_USERS);
        final ArrayList<Contact> contacts = extras.getParcelableArrayList(EXTRA_CONTACTS);
        this.exitAnimation = extras.getInt(EXTRA_EXIT_ANIMATION, R.anim.fg_slide_out_to_bottom);
        // Only on first creation. After a restore the fragment manager brings back the fragment it
        // already holds, and adding another would stack a duplicate in the container.
        if (savedInstanceState == null) {
            final DirectMessageCreateRoomOptions directMessageCreateRoomOptions = new DirectMessageCreateRoomOptions().
                    withUserListHeader(R.string.fg_string_on_melribex).
                    withContactListHeader(R.string.fg_string_contacts).
                    withEmptyStateString(R.string.fg_string_no_friends_currently_tagged).
                    withAllowUserSelection(true).
                    withAllowFollowingUserSelection(true).
                    withAllowFollowerUserSelection(false).
                    withAllowAllUserSelection(false).
                    withAllowContactsSelection(true).
                    withAllowEmailContactSelection(false).
                    withAllowPhoneContactSelection(true).
                    withAllowCreateNewRoom(false).
                    withAllowPostToProfile(false).
                    withAllowSelectExistingRoom(false).
                    withSelectionState(new SelectionState(Optional.empty(), users, contacts, false, 0));
            this.roomFragment = new CreateRoomFragment();
            Bundle arguments = new Bundle();
            arguments.putParcelable(CreateRoomFragment.OPTIONS_KEY, directMessageCreateRoomOptions);
            this.roomFragment.setArguments(arguments);
            this.getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, this.roomFragment, "createRoomFragment").commit();
        }
        else {
            // The tag must match the one passed to add() above, or roomFragment stays null and the
            // subscriptions below fail.
            this.roomFragment = (CreateRoomFragment) this.getSupportFragmentManager().findFragmentByTag("createRoomFragment");
        }
        // Two triggers are merged. A next-button tap reads the fragment's current selection, and
        // the fragment's subject can push a selection on its own. Whichever comes first sets the
        // result and finishes. Both are bound to DESTROY so neither fires into a dead activity.
        Observable.merge(RxView.clicks(this.nextButton).map(object -> this.roomFragment.
                getSelectionState()).
                compose(this.bindUntilEvent(ActivityEvent.DESTROY)),
                this.roomFragment.selectionStateSubject.compose(this.bindUntilEvent(ActivityEvent.DESTROY))).
                observeOn(AndroidSchedulers.mainThread()).subscribe(selectionState -> {
            final PeopleTaggingCompletedEvent peopleTaggingCompletedEvent = new PeopleTaggingCompletedEvent();
            peopleTaggingCompletedEvent.location = "Caption";
            // Contacts count as off-network tags and users as on-network tags. Both counts come
            // from the fragment's current state, not from the emitted one.
            peopleTaggingCompletedEvent.offNetworkTags = this.roomFragment.getSelectionState().contacts.size();
            peopleTaggingCompletedEvent.onNetworkTags = this.roomFragment.getSelectionState().users.size();
            peopleTaggingCompletedEvent.send();
            // The result carries users and contacts as Parcelable arrays under the same keys the
            // launch intent uses.
            this.setResult(Activity.RESULT_OK, new Intent()
                    .putExtra(EXTRA_USERS, (Parcelable[]) selectionState.users.toArray(new User[0]))
                    .putExtra(EXTRA_CONTACTS, (Parcelable[]) selectionState.contacts.toArray(new Contact[0])));
            this.finish();
        });
        // throttleFirst passes the first refresh in each 250 ms window and drops the rest. For
        // example, refreshes at 0, 100 and 300 ms lead to permission checks at 0 and 300 only.
        // Request code 99 is the one whose result reaches onRequestPermissionsResult.
        this.roomFragment.refreshRelay.throttleFirst(250L, TimeUnit.MILLISECONDS).compose(this.bindUntilEvent(ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread()).subscribe(activityEvent -> this.permissionHelper.checkOrRequest(99, new String[]{"android.permission.READ_CONTACTS"}));
    }

    @Override
    protected void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The current fragment selection is saved rather than the launch lists, so the bundle
        // reflects the user's edits.
        final SelectionState selectionState = this.roomFragment.getSelectionState();
        bundle.putInt(EXTRA_EXIT_ANIMATION, this.exitAnimation);
        bundle.putParcelableArrayList(EXTRA_USERS, new ArrayList<>(selectionState.users));
        bundle.putParcelableArrayList(EXTRA_CONTACTS, new ArrayList<>(selectionState.contacts));
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        final boolean onPrepareOptionsMenu = super.onPrepareOptionsMenu(menu);
        // Runs on every menu preparation, so the navigation icon tint is reapplied whenever the
        // menu is rebuilt.
        this.setNavigationIconColor(Styles.getControlNormalColor(this));
        return onPrepareOptionsMenu;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume, not once per launch, so returning from a permission dialog or
        // another app records another start.
        final PeopleTaggingStartedEvent peopleTaggingStartedEvent = new PeopleTaggingStartedEvent();
        peopleTaggingStartedEvent.location = "Caption";
        peopleTaggingStartedEvent.send();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish(). It gives no enter animation to the activity underneath and
        // runs exitAnimation on this one, which covers both the result path and the
        // permission-denied path.
        this.overridePendingTransition(0, this.exitAnimation);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A refresh is triggered for every permission result, whatever the request code or grant
        // outcome.
        this.roomFragment.triggerRefresh();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Without storage access this screen cannot proceed, so it closes and opens
        // AddMomentsActivity. FLAG_ACTIVITY_CLEAR_TOP brings an existing instance forward and
        // drops the activities above it.
        if (!PermissionHelper.isGranted("android.permission.READ_EXTERNAL_STORAGE")) {
            this.finish();
            // finish() runs first, so this screen is already leaving while AddMomentsActivity
            // slides in from the bottom with no exit animation of its own.
            Activities.startActivityWithTransition((Context) this, new Intent(this.getApplicationContext(), AddMomentsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), R.anim.fg_slide_in_from_bottom, 0);
        }
    }
}
