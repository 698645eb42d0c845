/*
 * Shows the explore screen: a pull-to-refresh list of trending tags followed by explore rows, plus
 * an options menu for search and finding friends. onCreate subscribes one reactive pipeline to
 * refreshRelay, and onCreateView binds the views, creates the adapter and fires the first refresh,
 * so onCreate must run first. Each refresh fetches both sources on the io scheduler, merges them
 * into one list on the main thread and hands it to the adapter. The trendingTags list goes to the
 * adapter and is also re-emitted by the pipeline's error branch.
 */
package com.dalviza.melribex.home;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.activity.followFriends.FollowFriendsActivity;
import com.dalviza.melribex.activity.search.SearchActivity;
import com.dalviza.melribex.activity.suggestedUsers.SuggestedUsersActivity;
import com.dalviza.melribex.api.AbstractApi$$Lambda$10;
import com.dalviza.melribex.api.AbstractApi$$Lambda$7;
import com.dalviza.melribex.api.explore.ExploreApi;
import com.dalviza.melribex.api.hashtag.HashTagApi;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.explore.ExploreRow;
import com.dalviza.melribex.explore.ExploreRowTrendingTagInterface;
import com.dalviza.melribex.explore.ExploreTrendingTag;
import com.dalviza.melribex.login.LoginLocationType;
import com.dalviza.melribex.rx.Lambdas;
import com.dalviza.melribex.rx.OnlyNextObserver;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.view.Menus;
import com.jakewharton.rxrelay.PublishRelay;
import com.trello.rxlifecycle.RxLifecycle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ExploreNativeFragment extends MainFragment {

    /**
     * Filled by ExploreNativeFragment$$ViewBinder and null until onCreateView binds them, so the
     * pipeline must not emit before then.
     */
    @Bind(R.id.list)    RecyclerView recyclerView;
    @Bind(R.id.refresh) SwipeRefreshLayout refreshLayout;

             HashTagApi hashTagApi;
             ExploreApi exploreApi;
       ExploreAdapter adapter;
    /**
     * Final, so the adapter and the error branch in onCreate hold the same list instance.
     */
    final List<ExploreRowTrendingTagInterface> trendingTags = new ArrayList<>();
     /**
      * PublishRelay keeps no past values, so a call made before the subscription in onCreate
      * exists is lost.
      */
     PublishRelay<Void> refreshRelay = PublishRelay.create();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Subscribing here, before onCreateView makes its first refresh call, ensures that call
        // reaches the pipeline.
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        exploreApi = new ExploreApi();
        // throttleFirst passes one request and ignores others for a second, so rapid pulls start
        // one load. combineLatest emits only once both calls have answered, pairing tags with
        // rows.
        hashTagApi = new HashTagApi();
        // Each refresh request loads trending tags and explore rows together;
        // on error the current items are shown again.
        refreshRelay.throttleFirst(1L, TimeUnit.SECONDS)
                     .observeOn(AndroidSchedulers.mainThread())
                     .doOnNext(ignored -> refreshLayout.setRefreshing(true))
                     .flatMap(ignored -> Observable.combineLatest(hashTagApi.service.trending(Integer.valueOf(2), Integer.valueOf(25))
                                                        .subscribeOn(Schedulers.io())
                                                        .compose(AbstractApi$$Lambda$10.lambdaFactory$())
                                                        .map(AbstractApi$$Lambda$7.create(ExploreTrendingTag.class, "result")),
                                                exploreApi.service.explore()
                                                        .subscribeOn(Schedulers.io())
                                                        .compose(AbstractApi$$Lambda$10.lambdaFactory$())
                                                        .map(AbstractApi$$Lambda$7.create(ExploreRow.class, "rows")),
                                                (trendingTags, exploreRows) -> Pair.create((List) trendingTags, (List) exploreRows))
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .onErrorResumeNext(e -> Observable.just(Pair.create((List) trendingTags, (List) new ArrayList<>()))))
                     .observeOn(AndroidSchedulers.mainThread())
                     .map(o -> {
                        // Flattens the pair into a new list with the tags first, then the rows; 3
                        // tags and 10 rows give 13 items. On error the second half is empty, so
                        // only the contents of the trendingTags field remain, and the filter drops
                        // the list if that is empty too.
                        Pair pair = (Pair) o;
                        List list = new ArrayList<>();
                        list.addAll((Collection) pair.first);
                        list.addAll((Collection) pair.second);
                        return list;
                     })
                     .doOnNext(o -> refreshLayout.setRefreshing(false))
                     .filter(o -> Lambdas.isNotEmpty((List) o))
                     .compose(RxLifecycle.bindFragment(lifecycleSubject))
                     .subscribe(OnlyNextObserver.create(o -> { refreshLayout.setRefreshing(false);
                                                       // Runs only for non-empty lists. The spinner was
                                                       // already cleared by the doOnNext before the filter,
                                                       // so an empty result stops the spinner but keeps the
                                                       // old items.
                                                       adapter.setItems((List) o);}));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_explore_native, container, false);
        ButterKnife.bind(this, view);

        // Throws ClassCastException if the host activity is not an RxBaseActivity.
        adapter = new ExploreAdapter((RxBaseActivity) getActivity(), trendingTags);
        adapter.trackingGlobals = getTrackingGlobals();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // Pulls and the initial call on the next line both pass through the throttled relay, so a
        // pull within a second of the first load is ignored.
        refreshLayout.setOnRefreshListener(() -> refreshRelay.call(null));
        refreshRelay.call(null);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Action bar setup runs only while an activity is attached; the menu visibility below is
        // applied either way.
        getOptionalActivity().ifPresent(activity -> {
            activity.configureActionBar(false, false);
            activity.setToolbarSpacerVisible(true);
            activity.setTitle(R.string.fg_string_discover);
        });

        // Settings, find friends and search stay visible; the overflow settings, refresh and
        // profile items are hidden.
        Menus.setVisible(menu, R.id.menu_item_settings,           true);
        Menus.setVisible(menu, R.id.menu_item_settings_overflow, false);
        Menus.setVisible(menu, R.id.menu_item_find_friends,       true);
        Menus.setVisible(menu, R.id.menu_item_search,             true);
        Menus.setVisible(menu, R.id.menu_item_refresh,           false);
        Menus.setVisible(menu, R.id.menu_item_share_profile,     false);
        Menus.setVisible(menu, R.id.menu_item_copy_profile_link, false);
        Menus.setVisible(menu, R.id.menu_item_edit_profile,      false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the two items handled here; any other id goes to the superclass, whose
        // answer is returned.
        boolean result = true;

        if      (item.getItemId() == R.id.menu_item_search) {
            SearchActivity.start(getActivity());
        }
        else if (item.getItemId() == R.id.menu_item_find_friends) {
            // Logged-in users go to FollowFriendsActivity when the Facebook find-friends
            // preference is on, and to SuggestedUsersActivity otherwise.
            if (AuthApi.isLoggedIn()) {
                if (Prefs.isFindFriendsFacebookEnabled()) {
                    Activities.startFragmentActivity(this,
                                                     FollowFriendsActivity.newIntent(getActivity(),
                                                                                     LoginLocationType.NOT_LOGIN,
                                                                                     "Navigation Bar - Explore"));
                } else {
                    Activities.startActivity(getActivity(),
                                             SuggestedUsersActivity.createIntent(getActivity(),
                                                                                 LoginLocationType.NOT_LOGIN));
                }
            } else {
                // Logged-out users instead get "Add Friends" emitted on the inherited
                // locationRelay.
                locationRelay.call("Add Friends");
            }
        }
        else                                            result = super.onOptionsItemSelected(item);

        return result;
    }

}
