/*
 * Shows the logged-in user's own profile as a staggered grid feed with two columns, or three when
 * ABTest.isThreeColumnTest() is true. onCreateView inflates and binds the view, wires feedView to
 * the inherited profileAdapter, subscribes to the adapter's visible-data, permission-denied and
 * edit-profile streams, adds an image preloader and logs a "Screen Shown" event. loadUser fetches
 * the current user and pushes it into the adapter and the activity title. onHiddenChanged repeats
 * that from AuthApi.getCurrentUser() when the fragment is shown again.
 */
package com.dalviza.melribex.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.bumptech.glide.ListPreloader;
import com.dalviza.melribex.R;
import com.dalviza.melribex.glide.GlideApp;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.activity.user.EditProfileActivity;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.metrics.MetricsClient;
import com.dalviza.melribex.metrics.MetricsGlobals;
import com.dalviza.melribex.profile.ProfileAdapterV3;
import com.dalviza.melribex.util.ABTest;
import com.dalviza.melribex.util.Graphics;
import com.dalviza.melribex.view.MelribexStaggeredGridRecyclerViewItemPreloader;
import com.dalviza.melribex.widget.MelribexStaggeredGridLayoutManager;
import com.trello.rxlifecycle.FragmentEvent;
import com.trello.rxlifecycle.RxLifecycle;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;

public class MyProfileSoloFragmentV3 extends MyProfileFragmentV3 {

    /**
     * Fixed once per instance when the field is set; the same value feeds both the layout manager
     * and the spacing decoration, so the gaps match the column count.
     */
    private int                        spanCount       = ABTest.isThreeColumnTest() ? 3 : 2;

    // -----------------Lifecycle-----------------
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // A null user leaves the adapter and title unchanged, as does hiding the fragment.
        User currentUser = AuthApi.getCurrentUser();

        if (!hidden && currentUser != null) {
            // Refresh the adapter and title with the current user when shown again.
            profileAdapter.setUser(currentUser);
            getActivity().setTitle(currentUser.getUsername());
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Leaves the options menu untouched on this screen.
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_profile, container, false);

        // Remove padding from the root view.
        view.setPadding(0, 0, 0, 0);

        // Must run before feedView is used below, since binding is what sets feedView.
        ButterKnife.bind(this, view);

        feedView.setLayoutManager(new MelribexStaggeredGridLayoutManager(spanCount,
                StaggeredGridLayoutManager.VERTICAL));
        feedView.setAdapter(profileAdapter);
        // spanCount is passed as well, so the 3 dp spacing is laid out for the same number of
        // columns as the layout manager.
        feedView.addItemDecoration(new ProfileAdapterV3.SpacesItemDecoration(Graphics.dpToPx(3), spanCount));


        // Each time the adapter reports visible data, the metrics provider is re-applied from this
        // fragment; the lambda's parameter is the emitted value, not the field. bindFragment ends
        // this stream at the teardown event that matches the point where it was subscribed.
        profileAdapter.visibleDataSubject
                .compose(RxLifecycle.bindFragment(lifecycleSubject))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(profileAdapter -> {
                    MetricsGlobals.applyProvider(this);
                });

        // A storage permission denial reported by the adapter triggers requestStoragePermission;
        // this stream lasts until the fragment's DESTROY event, not DESTROY_VIEW.
        profileAdapter.permissionDeniedRelay
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pv -> requestStoragePermission());
        // The header's edit button opens the profile editor, as the menu's edit item does. Ends at
        // the next DESTROY_VIEW; the lifecycle replays its last event, DESTROY_VIEW when the view
        // is made again, so that one is skipped.
        profileAdapter.editProfileRelay
                .compose(RxLifecycle.bindUntilEvent(lifecycle().skip(1), FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pv -> Activities.startFragmentActivity(this, new Intent(getContext(), EditProfileActivity.class)));

        // As the feed scrolls, Glide preloads images for up to 10 items ahead; profileAdapter
        // supplies both the items to preload and their sizes.
        feedView.addOnScrollListener(new MelribexStaggeredGridRecyclerViewItemPreloader(new ListPreloader<>(GlideApp.with(this), profileAdapter, profileAdapter, 10)));

        Map<String, Object> params = new HashMap<>();
        params.put("Screen", "ProfileActivity");
        new StringBuilder("trackAmplitudeEvent(Screen Shown").append(params).append(")");
        // Sent each time the view is created, with Screen set to "ProfileActivity".
        MetricsClient.logEvent("Screen Shown", params);

        return view;
    }

    /**
     * The callback sets the activity title and the adapter's user from the fetched user once
     * AuthApi hands it back.
     */
    @Override
    protected final void loadUser() {
        // The hosting activity must be an RxBaseActivity or this cast throws ClassCastException.
        AuthApi.fetchCurrentUser((RxBaseActivity) getActivity(), currentUser -> {
            getActivity().setTitle(currentUser.getUsername());
            profileAdapter.setUser(currentUser);
        });
    }
}
