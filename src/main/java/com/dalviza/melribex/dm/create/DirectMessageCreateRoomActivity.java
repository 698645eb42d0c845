/*
 * Hosts a CreateRoomFragment inside a swipe-to-refresh layout and hands the user's selection back
 * to the caller as the activity result. The fragment is built from a required options parcel. The
 * activity then wires the fragment's streams: pull gestures call triggerRefresh, loadingSubject
 * drives the spinner, and refreshRelay asks for contacts permission, whose result refreshes the
 * fragment again. A selection comes either from the next button, which reads the fragment's
 * current state, or from selectionStateSubject. Every subscription is bound to end at DESTROY.
 */
package com.dalviza.melribex.dm.create;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;

import com.annimon.stream.Objects;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.rx.RxSwipeRefreshLayout;
import com.dalviza.melribex.util.Bundles;
import com.jakewharton.rxbinding.view.RxView;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * DirectMessageCreateRoomActivity will host the contact and user selection UIs.
 */
public class DirectMessageCreateRoomActivity extends RxBaseActivity {

    /**
     * Required; written back in onSaveInstanceState under OPTIONS_KEY so the same value is read
     * again after recreation.
     */
    private DirectMessageCreateRoomOptions options;

    private SwipeRefreshLayout refreshLayout;
    CreateRoomFragment roomFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read contacts permissions required for this view to function.
        permissionHelper.addPendingPermissions(Manifest.permission.READ_CONTACTS);

        setContentView(R.layout.activity_direct_message_create_room);

        configureActionBar(false, true);

        final Bundle extras = Bundles.getActivityExtras(this, savedInstanceState);
        // Throws a NullPointerException with the message "options are required" when the bundle
        // holds nothing under OPTIONS_KEY, so nothing below runs without options.
        options = Objects.requireNonNull(extras.getParcelable(CreateRoomFragment.OPTIONS_KEY), "options are required");

        setTitle(options.getTitle());

        refreshLayout = (SwipeRefreshLayout) findTypedView(R.id.refreshLayout);

        // A fresh start adds the fragment; after recreation the fragment manager restores it, so
        // it is found by the same tag rather than added a second time.
        if (savedInstanceState == null) {
            roomFragment = new CreateRoomFragment();
            Bundle args = new Bundle();
            args.putParcelable(CreateRoomFragment.OPTIONS_KEY, options);
            roomFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.refreshLayout, roomFragment, "createRoomFragment").commit();
        } else {
            roomFragment = (CreateRoomFragment) getSupportFragmentManager().findFragmentByTag("createRoomFragment");
        }

        RxSwipeRefreshLayout.refreshes(refreshLayout).compose(bindUntilEvent(ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> roomFragment.triggerRefresh());

        // Each emission sets the result and finishes; the next button reads the fragment's
        // selection state at the moment of the click.
        Observable.merge(
                RxView.clicks(findTypedView(R.id.next_button)).map(unused -> roomFragment.getSelectionState()),
                roomFragment.selectionStateSubject)
                .compose(bindUntilEvent(ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread())
                .subscribe(state -> {
                    // The caller reads it under SELECTION_STATE_KEY.
                    setResult(RESULT_OK, new Intent().putExtra(CreateRoomFragment.SELECTION_STATE_KEY, state));
                    finish();
                });

        roomFragment.loadingSubject.compose(bindUntilEvent(ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread()).subscribe(refreshLayout::setRefreshing);

        // throttleFirst passes the first request and drops the rest for 250 ms: requests at 0, 100
        // and 300 ms give checks at 0 and 300 ms. 99 is the request code.
        roomFragment.refreshRelay.throttleFirst(250, TimeUnit.MILLISECONDS).compose(bindUntilEvent(ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread()).subscribe(
                source -> permissionHelper.checkOrRequest(99, Manifest.permission.READ_CONTACTS)
        );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Refreshes after every permission result, whatever the request code or grant outcome.
        roomFragment.triggerRefresh();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(CreateRoomFragment.OPTIONS_KEY, options);
    }
}
