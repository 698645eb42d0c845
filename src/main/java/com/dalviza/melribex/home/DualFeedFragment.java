/*
 * Home screen that holds two staggered feed pages in a ViewPager under a tab strip: Following at
 * index 0 and Featured at index 1, with Featured opening first. feedFragment tracks the current
 * page; page selection and onResume set it, and the metrics and location getters forward to it,
 * falling back to Home and Featured defaults while it is null. A page change finishes impressions,
 * notifies the page, logs a screen event, stops players and refreshes the page when its tab shows
 * a badge. Badge counts reach tab 0 only while the A/B test flag is on.
 */
package com.dalviza.melribex.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.annimon.stream.Optional;
import com.annimon.stream.function.Consumer;
import com.annimon.stream.function.Function;
import com.annimon.stream.function.Predicate;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.melribex.MelribexFeedDao;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.feed.FeedScrollingCoordinator;
import com.dalviza.melribex.metrics.MetricsClient;
import com.dalviza.melribex.metrics.MetricsGlobals;
import com.dalviza.melribex.metrics.StaggeredFeedGridImpressionMetricsHelper;
import com.dalviza.melribex.metrics.events.melribex.MelribexTTFeedFollowClickEvent;
import com.dalviza.melribex.notifications.NotificationBadgeManager;
import com.dalviza.melribex.player.OnlyOnePlayerPlayingHelper;
import com.dalviza.melribex.util.ByteDanceABTest;
import com.dalviza.melribex.util.LayoutParamsBuilder;
import com.dalviza.melribex.util.StatusBars;
import com.dalviza.melribex.widget.PagerSlidingTabStrip;
import com.trello.rxlifecycle.RxLifecycle;

import java.util.HashMap;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class DualFeedFragment extends MainFragment {
    @Bind(R.id.feedTabs)
    PagerSlidingTabStrip tabStrip;
    @Bind(R.id.viewpager)
    ViewPager viewPager;
    @Bind(R.id.status_bar_spacer)
    View statusBarSpacer;

    /**
     * Obtained in onCreate; the pager adapter's constructor uses it, so it must be set before
     * onCreateView builds the adapter.
     */
    private StaggeredFeedGridImpressionMetricsHelper metricsHelper;
    private DualFeedPagerAdapter pagerAdapter;
    /**
     * Null until a page is selected or onResume runs; refresh assumes it is set.
     */
    private StaggeredFeedFragment feedFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        this.metricsHelper = StaggeredFeedGridImpressionMetricsHelper.getInstance();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dual_feed, container, false);
        ButterKnife.bind(this, v);

        // Sizes the spacer to the status bar height so the tabs sit below it.
        statusBarSpacer.setLayoutParams(
                LayoutParamsBuilder.forParams(statusBarSpacer.getLayoutParams())
                    .height(StatusBars.getHeight(getResources()))
                    .params
        );

        // Pages are child fragments; building the adapter also starts the Home/Featured metrics
        // event.
        pagerAdapter = new DualFeedPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // This happens before the page-change listener is attached, so the initial selection does
        // not run that listener and feedFragment stays null until onResume.
        viewPager.setCurrentItem(1);

        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (metricsHelper != null) {
                    // The metrics label follows the newly selected position: 1 is Featured,
                    // anything else Following.
                    metricsHelper.finishImpressions(position == 1 ? "Featured" : "Following");
                }
                feedFragment = (StaggeredFeedFragment) pagerAdapter.fragments[position];
                feedFragment.onScreenShown();

                updateFeedState();
                // The follow-click event sends "0" when the tab shows a badge, and "1" otherwise. Only
                // a page whose tab shows a badge is refreshed.
                boolean isCurrent = tabStrip.hasBadge(position);
                if (position == 0) {
                    MelribexTTFeedFollowClickEvent event = new MelribexTTFeedFollowClickEvent();
                    event.status = (isCurrent ? "0" : "1");
                    event.send();
                }
                if (isCurrent) {
                    feedFragment.refresh();
                }
            }
        });

        // Shows the badge on the following tab only when the A/B test enables it
        Observable.just(ByteDanceABTest.getInstance().isEnabled(ByteDanceABTest.ABTestVar.FOLLOW_SHOW_RED_BADGE))
                .filter(bool -> bool)
                .flatMap(o -> NotificationBadgeManager.getInstance().pushEnabledRelay)
                .compose(RxLifecycle.bindFragment(lifecycleSubject))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(count -> {
                    // The badge goes on tab 0, Following.
                    tabStrip.setBadge(0, count);
                });

        return v;
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The action bar is reconfigured only while this fragment is visible.
        if (!isHidden()) {
            getMainActivity().configureActionBar(false, false);
            getMainActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getMainActivity().getToolbar().setTitle("");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Does nothing before any page is current. When shown again, it restarts the metrics event
        // for the current page and tells that page it is on screen.
        if (feedFragment != null && !hidden) {
            feedFragment.setUserVisibleHint(true);
            metricsHelper.startEvent("Home", viewPager.getCurrentItem() == 1 ? "Featured" : "Following");
            feedFragment.onScreenShown();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a pending location equal to "following" maps to page 0; any other value, or none,
        // leaves pageIndex empty.
        Optional<Integer> pageIndex = consumePendingLocation().filter((Predicate<String>) pageName -> "following".equals(pageName)).map((Function<String, Integer>) pageName -> 0);

        // On the first resume the current page is 0 for a pending "following" location and 1
        // otherwise, matching the pager's initial item.
        if (feedFragment == null) {
            feedFragment = (StaggeredFeedFragment) pagerAdapter.fragments[
                    pageIndex.orElseGet(
                            () -> 1
                    )
            ];
            updateFeedState();
        }

        // Switches the pager only when a pending location mapped to a page.
        pageIndex.ifPresent((Consumer<Integer>) viewPager::setCurrentItem);
    }

    /**
     * Requires a current page, which exists once onResume or a page selection has run.
     */
    public final void refresh() {
        feedFragment.refresh();
    }

    /**
     * Holds both page fragments, created up front; getItem returns these same instances rather
     * than new ones.
     */
    public class DualFeedPagerAdapter extends FragmentPagerAdapter {
        MainFragment[] fragments;
        private int[] titleResIds;

        public DualFeedPagerAdapter(FragmentManager fm) {
            super(fm);
            StaggeredFeedFragment followingFragment = new StaggeredFeedFragment();
            Bundle followingArgs = new Bundle();
            // The feedType argument is what distinguishes the two pages: the home feed key for
            // Following and the featured key for Featured.
            followingArgs.putString("feedType", MelribexFeedDao.homeFeedKey());
            followingFragment.setArguments(followingArgs);

            StaggeredFeedFragment featuredFragment = new StaggeredFeedFragment();
            Bundle featuredArgs = new Bundle();
            featuredArgs.putString("feedType", MelribexFeedDao.featuredHomeFeedKey());
            featuredFragment.setArguments(featuredArgs);

            fragments = new MainFragment[2];
            titleResIds = new int[2];

            fragments[0] = followingFragment;
            fragments[1] = featuredFragment;
            titleResIds[0] = R.string.fg_string_feed_following;
            titleResIds[1] = R.string.fg_string_feed_for_you;
            // Starts the metrics event for Featured, the page the pager opens on.
            metricsHelper.startEvent("Home", "Featured");

        }

        @Override
        public final Fragment getItem(int position) {
            return this.fragments[position];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return DualFeedFragment.this.getResources().getString(this.titleResIds[position]);
        }

        @Override
        public int getCount() {
            return this.fragments.length;
        }
    }

    /**
     * In order, it resets the scrolling coordinator, applies the current page as the metrics
     * provider, and logs "Screen Shown" with the page's location only when one is present. Players
     * are stopped even when no page is current.
     */
    public final void updateFeedState() {
        FeedScrollingCoordinator.getInstance().setState(FeedScrollingCoordinator.State.DEFAULT);
        if (feedFragment != null) {
            HashMap trackData = new HashMap();
            MetricsGlobals.applyProvider(feedFragment);
            feedFragment.getLocation().ifPresent(screen -> {
                trackData.put("Screen", screen);
                new StringBuilder("trackAmplitudeEvent(Screen Shown").append(trackData).append(")");
                MetricsClient.logEvent("Screen Shown", trackData);
            });
        }

        OnlyOnePlayerPlayingHelper.stopAllPlayers();
    }

    @Override
    public final Optional<String> getLocation() {
        // Each getter forwards to the current page; with none yet, it reports the Home tab's
        // Featured defaults or the superclass value.
        return feedFragment != null ? feedFragment.getLocation() : Optional.of("Home - Featured");
    }

    @Override
    public final Optional<String> getScreenId() {
        return feedFragment != null ? feedFragment.getScreenId() : super.getScreenId();
    }

    @Override
    public final Optional<User> getLoggedInUser() {
        return feedFragment != null ? feedFragment.getLoggedInUser() : super.getLoggedInUser();
    }

    @Override
    public final Optional<String> getTab() {
        return feedFragment != null ? feedFragment.getTab() : Optional.of("Home");
    }

    @Override
    public final Optional<String> getSubLocation() {
        return feedFragment != null ? feedFragment.getSubLocation() : Optional.of("Featured");
    }

    @Override
    public final Optional<String> getLocationId() {
        return feedFragment != null ? feedFragment.getLocationId() : super.getLocationId();
    }
}
