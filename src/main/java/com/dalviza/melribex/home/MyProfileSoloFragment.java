/*
 * Shows the signed-in user's own profile as a three-column staggered grid of feed items. The view
 * is inflated and bound, then the adapter is created and wired to the RecyclerView with item-click
 * metrics, a storage-permission request on load-more events and Glide preloading. A "Screen Shown"
 * event is logged on each view creation. The user comes from AuthApi, either fetched in loadUser
 * or read from the cached current user when the fragment is shown again.
 */
package com.dalviza.melribex.home;

import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.bumptech.glide.ListPreloader;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.glide.GlideApp;
import com.dalviza.melribex.metrics.MetricsClient;
import com.dalviza.melribex.metrics.MetricsGlobals;
import com.dalviza.melribex.util.StaggeredGridLayoutItemDecoration;
import com.dalviza.melribex.view.MelribexStaggeredGridRecyclerViewItemPreloader;
import com.dalviza.melribex.widget.MelribexStaggeredGridLayoutManager;
import com.trello.rxlifecycle.FragmentEvent;
import com.trello.rxlifecycle.RxLifecycle;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;

public class MyProfileSoloFragment extends MyProfileFragment {

    /**
     * Empty and without a super call, so any menu preparation in superclasses is skipped.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        final User currentUser = AuthApi.getCurrentUser();
        // Only refreshes when becoming visible; if AuthApi has no current user, the adapter and
        // title keep their previous values.
        if( ! hidden && currentUser != null ){
            profileAdapter.setUser(currentUser);
            getActivity().setTitle(currentUser.getUsername());
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_profile, container, false);
        // Clears whatever padding the layout sets on its root.
        v.setPadding(0,0,0,0);

        // Binding must happen before feedRecyclerView is used, and setUpAdapter before
        // profileAdapter is read.
        ButterKnife.bind(this, v);
        setUpAdapter();

        // Set up the feed RecyclerView
        feedRecyclerView.setLayoutManager(new MelribexStaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        feedRecyclerView.setAdapter(profileAdapter);
        feedRecyclerView.addItemDecoration(new StaggeredGridLayoutItemDecoration());

        profileAdapter.itemClicks
                .a(RxLifecycle.bindFragment(lifecycleSubject))
                .a(AndroidSchedulers.mainThread())
                .c(any -> MetricsGlobals.applyProvider(MyProfileSoloFragment.this));

        profileAdapter.loadMoreEvents
                .a(bindUntilEvent(FragmentEvent.DESTROY))
                .a(AndroidSchedulers.mainThread())
                .c(requestId -> {
                    // The load-more request id is ignored; every event only requests storage
                    // permission.
                    requestStoragePermission();
                });

        // Set up preloading of feed items
        feedRecyclerView.addItemDecoration(new MelribexStaggeredGridRecyclerViewItemPreloader(
                new ListPreloader<>(
                        GlideApp.with(getContext()),
                        profileAdapter,
                        profileAdapter
                )
        ));

        // Logged on each onCreateView, so re-creating the view logs the event again.
        final Map<String, Object> props = new HashMap<>();
        props.put("Screen", "ProfileActivity");
        new StringBuilder("trackAmplitudeEvent(Screen Shown").append(props).append(")");
        MetricsClient.logEvent("Screen Shown", props);

        return v;
    }

    @Override
    protected final void loadUser() {
        // Assumes the host activity is an RxBaseActivity; on success the title and adapter are
        // updated with the fetched user.
        AuthApi.fetchCurrentUser(((RxBaseActivity) getActivity()), user -> {
            getActivity().setTitle(user.getUsername());
            profileAdapter.setUser(user);
        });
    }

}
