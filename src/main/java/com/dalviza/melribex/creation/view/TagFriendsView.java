/*
 * A LinearLayout for choosing friends to tag, which must be hosted by an RxBaseActivity. The
 * constructor inflates its layout into itself and binds the toolbar and add button.
 * onFinishInflate then turns back navigation and add-button clicks into false values on
 * cancelRelay. setMelribex embeds a CreateRoomFragment seeded with the melribex's current tags and
 * forwards its throttled refresh events into doneRelay. Click and refresh subscriptions end when
 * the activity reaches DESTROY.
 */
package com.dalviza.melribex.creation.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.annimon.stream.Optional;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.dm.create.CreateRoomFragment;
import com.dalviza.melribex.dm.create.DirectMessageCreateRoomOptions;
import com.dalviza.melribex.dm.create.SelectionState;
import com.dalviza.melribex.rx.OnlyNextObserver;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxrelay.PublishRelay;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class TagFriendsView extends LinearLayout {

    /**
     * The hosting activity, which supplies the fragment manager and the DESTROY lifecycle binding.
     */
    private RxBaseActivity activity;
    /**
     * Stays null until the first setMelribex call, which is how later calls know to do nothing.
     */
    private CreateRoomFragment roomFragment;

    /**
     * Package-visible so the binder class can assign these fields.
     */
    @Bind(R.id.tag_friends_toolbar) Toolbar toolbar;
    @Bind(R.id.add_tagged_friends) View addTaggedFriends;

    /**
     * A PublishRelay delivers each value only to the subscribers present at that moment, and it
     * never completes or errors.
     */
    final PublishRelay<Boolean> cancelRelay = PublishRelay.create();
    private final PublishRelay<Void> doneRelay = PublishRelay.create();

    public TagFriendsView(Context context) {
        this(context, null);
    }

    public TagFriendsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagFriendsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The cast below and the lifecycle bindings need an RxBaseActivity, so any other context
        // fails construction with IllegalStateException.
        if (!RxBaseActivity.class.isInstance(context)) {
            throw new IllegalStateException("This class requires an AbstractCreationActivity as Context");
        }

        activity = (RxBaseActivity) context;

        // Inflating must come before ButterKnife.bind, because bind looks up the ids among these
        // newly added children.
        View.inflate(getContext(), R.layout.include_finish_melribex_tag_friends, this);
        ButterKnife.bind(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        toolbar.setTitle(R.string.fg_string_cover_image_tag_friends);
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
        toolbar.setNavigationOnClickListener(v -> cancelRelay.call(false));

        // The subscription is tied to activity DESTROY, so it stops delivering clicks once the
        // activity is destroyed.
        RxView.clicks(addTaggedFriends)
                .compose(activity.<Void>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(OnlyNextObserver.create(ignore -> cancelRelay.call(false)));
    }

    /**
     * melribex must be non-null on the first call, because its user and contact tags are read to
     * seed the selection.
     */
    public void setMelribex(CreationMelribex melribex) {
        // Only the first call builds the fragment. Later calls ignore their melribex, so tags
        // changed afterwards are not reloaded here.
        if (roomFragment == null) {
            // The selection starts from the melribex's existing user and contact tags. Only
            // followed users and phone contacts can be picked, and room creation and posting stay
            // off.
            DirectMessageCreateRoomOptions options = new DirectMessageCreateRoomOptions()
                    .withUserListHeader(R.string.fg_string_on_melribex)
                    .withContactListHeader(R.string.fg_string_contacts)
                    .withEmptyStateString(R.string.fg_string_no_friends_currently_tagged)
                    .withAllowUserSelection(true)
                    .withAllowFollowingUserSelection(true)
                    .withAllowFollowerUserSelection(false)
                    .withAllowAllUserSelection(false)
                    .withAllowContactsSelection(true)
                    .withAllowEmailContactSelection(false)
                    .withAllowPhoneContactSelection(true)
                    .withAllowCreateNewRoom(false)
                    .withAllowPostToProfile(false)
                    .withAllowSelectExistingRoom(false)
                    .withSelectionState(new SelectionState(
                            Optional.empty(),
                            melribex.getUserTags(),
                            melribex.getContactTags(),
                            false,
                            0
                    ));

            roomFragment = new CreateRoomFragment();
            Bundle args = new Bundle();
            // The fragment reads its configuration from this arguments bundle under OPTIONS_KEY,
            // which works because the options object is Parcelable.
            args.putParcelable(CreateRoomFragment.OPTIONS_KEY, options);
            roomFragment.setArguments(args);
            // commit schedules the add, so the fragment is attached to fragment_container later on
            // the main thread rather than by the time this method returns.
            activity.getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, roomFragment, "createRoomFragment")
                    .commit();
            // throttleFirst keeps the first refresh in each 250 ms window and drops the rest, so
            // refreshes at 0, 100 and 300 ms let through only those at 0 and 300.
            Observable roomRefreshes = roomFragment.refreshRelay.throttleFirst(250L, TimeUnit.MILLISECONDS)
                    .compose(activity.<Void>bindUntilEvent(ActivityEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread());

            // forward the fragment's events to doneRelay
            roomRefreshes.subscribe(o -> doneRelay.call((Void) o));
        }
    }
}
