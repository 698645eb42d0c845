/*
 * Shows one channel as two swipeable tabs, featured and trending, and handles following it from
 * the action bar. onCreate fetches the channel by the id in the launching intent, and only when
 * that result arrives is the pager adapter filled and attached, so the tabs stay empty until then.
 * The same result sets canFollow and following, which onPrepareOptionsMenu turns into the
 * visibility of the follow and following menu items. The follow and unfollow commands flip
 * following and invalidate the menu again, and the tab fragments call back through onShowTrending
 * to switch tabs.
 */
package com.dalviza.melribex.activity.channel;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;

import com.dalviza.melribex.BaseActivity;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.profile.RegisterStartActivity;
import com.dalviza.melribex.client.command.FollowChannelCommand;
import com.dalviza.melribex.client.command.GetChannelCommand;
import com.dalviza.melribex.client.command.UnFollowChannelCommand;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.ReflectionCallbacks;
import com.dalviza.melribex.api.channel.Channel;
import com.dalviza.melribex.util.UserManager;
import com.dalviza.melribex.widget.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class ChannelActivity extends BaseActivity implements FeaturedOrTrendingFragment.OnFooterButtonClickListener {

    /**
     * Set once in onCreate from the intent extra. It is -1 when the extra is absent, and the tab
     * fragments treat that value as a request for popular content rather than a channel.
     */
    private long channelId;
    ViewPager viewPager;
    SlidingTabLayout slidingTabs;

    ChannelActivity.ChannelPagerAdapter pagerAdapter;
    /**
     * Both flags start false, so the follow items stay hidden until the channel result says the
     * channel can be followed.
     */
    boolean canFollow = false;
    boolean following = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        channelId = getIntent().getLongExtra("EXTRA_CHANNEL_ID", -1L);
        setContentView(R.layout.activity_channel);
        configureActionBar(false, true);

        viewPager = (ViewPager) findViewById(R.id.pager);
        slidingTabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        slidingTabs.setCustomTabView(R.layout.view_channel_tab_textview, R.id.channel_tab_textview);
        slidingTabs.setDistributeEvenly(true);
        // Every tab gets the same red indicator color, whatever its position.
        slidingTabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public final int getTabColor(int position) {
                return ChannelActivity.this.getResources().getColor(R.color.fg_color_melribex_red);
            }
        });

        HttpClient httpClient = MelribexApplication.getInstance().httpClient;
        GetChannelCommand command = new GetChannelCommand();
        command.channelId = channelId;
        // Runs when the channel fetch succeeds. Everything the tabs need is copied out of the
        // channel here.
        command.callbacks = new GetChannelCommand.Callbacks() {
            @Override
            @ReflectionCallbacks.Callback(code = 100)
            public void onResult( Channel channel,  List<String> hashtags) {
                setTitle(channel.getName());

                // default color
                int color;
                try {
                    // Channel colors arrive as strings. Anything Color.parseColor rejects falls
                    // back to black and is logged, so a bad color does not stop the screen from
                    // loading.
                    color = Color.parseColor(channel.getColor());
                } catch (IllegalArgumentException ex) {
                    color = ChannelActivity.this.getResources().getColor(android.R.color.black);
                    MelribexApplication.logException(new IllegalStateException("Failed to parse color: " + channel.getColor()));
                }
                canFollow = Boolean.TRUE.equals(channel.getCanFollow());
                following = Boolean.TRUE.equals(channel.getFollowing());
                // When canFollow is false, onPrepareOptionsMenu already hides both items, so the
                // menu only needs rebuilding when one of them may now appear.
                if (canFollow) {
                    invalidateOptionsMenu();
                }

                // FragmentPagerAdapter asks getItem for a page only when the fragment manager does
                // not already hold that fragment, and getItem copies these fields into the
                // fragment arguments, so they must all be set before setAdapter below.
                pagerAdapter = new ChannelActivity.ChannelPagerAdapter(getSupportFragmentManager());
                pagerAdapter.hashtags = (ArrayList<String>) hashtags;
                pagerAdapter.hashtagColor = color;
                pagerAdapter.iconUrl = channel.getIconUrl() != null ? channel.getIconUrl().toString() : null;
                pagerAdapter.channelName = channel.getName();
                pagerAdapter.canFollow = Boolean.TRUE.equals(channel.getCanFollow());
                pagerAdapter.following = Boolean.TRUE.equals(channel.getFollowing());
                pagerAdapter.description = channel.getDescription();
                pagerAdapter.showCreate = Boolean.TRUE.equals(channel.getShowCreate());
                viewPager.setAdapter(pagerAdapter);
                // The tab strip reads its titles from the adapter, so it is bound only after the
                // adapter is attached.
                slidingTabs.setViewPager(viewPager);
            }
        };
        httpClient.execute(command);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // When the channel can be followed, exactly one item shows: follow when not following,
        // following when already following. When it cannot be followed, neither shows.
        setMenuItemVisible(R.id.menu_item_follow, canFollow && !following);
        setMenuItemVisible(R.id.menu_item_following, canFollow && following);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base activity leaves the follow items to the screen.
        if (item.getItemId() == R.id.menu_item_follow) {
            return followChannel();
        } else if (item.getItemId() == R.id.menu_item_following) {
            return unfollowChannel();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Consumes the menu tap in both branches. A logged-in user sends the follow command, and once
     * it succeeds the menu swaps follow for following. A logged-out user is sent to the
     * registration start screen instead, and following stays unchanged.
     */
    protected final boolean followChannel() {
        if (UserManager.getInstance().isLoggedIn()) {
            HttpClient httpClient = MelribexApplication.getInstance().httpClient;
            FollowChannelCommand command = new FollowChannelCommand();
            command.channelId = channelId;
            command.callbacks = new FollowChannelCommand.Callbacks() {
                @Override
                public void onResult() {
                    super.onResult();
                    following = true;
                    invalidateOptionsMenu();
                }
            };
            httpClient.execute(command);
        } else {
            RegisterStartActivity.start(this, R.string.fg_string_get_your_account, RegisterStartActivity.EntryPoint.LoggedOutChannel);
        }
        return true;
    }

    /**
     * Asks for confirmation first, and only the OK button sends the unfollow command. The negative
     * button has a null listener, so it just dismisses the dialog. True is returned as soon as the
     * dialog is shown, before the user answers.
     */
    protected final boolean unfollowChannel() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.fg_string_unfollow_channel_prompt)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,  int which) {
                        HttpClient httpClient = MelribexApplication.getInstance().httpClient;
                        UnFollowChannelCommand command = new UnFollowChannelCommand();
                        command.channelId = channelId;
                        command.callbacks = new UnFollowChannelCommand.Callbacks() {
                            @Override
                            public void onChannelUnfollowed(long channelId) {
                                // Clearing the flag and invalidating makes onPrepareOptionsMenu
                                // show the follow item again.
                                following = false;
                                invalidateOptionsMenu();
                            }
                        };
                        httpClient.execute(command);
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
        return true;
    }

    @Override
    public final void onShowTrending() {
        // Index 1 is the trending page in ChannelPagerAdapter. The featured fragment calls this
        // from its footer button.
        viewPager.setCurrentItem(1);
    }

    /**
     * Holds the channel data copied in by the result callback and builds the two tab fragments
     * from it. getCount keeps the pager at two pages. For any other position, getPageTitle throws
     * and getItem returns null.
     */
    class ChannelPagerAdapter extends FragmentPagerAdapter {

        private FeaturedOrTrendingFragment featuredFragment;
        private FeaturedOrTrendingFragment trendingFragment;

        ArrayList<String>    hashtags;
        int                  hashtagColor;
        String               iconUrl;
        String               channelName;
        boolean              canFollow;
        boolean              following;
        String               description;
        boolean              showCreate;

        public ChannelPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.fg_string_channel_featured);
                case 1:
                    return getString(R.string.fg_string_channel_trending);
            }
            throw new IllegalStateException("Invalid position: " + position);
        }

        /**
         * Each call builds a fresh fragment from the current field values and keeps a reference to
         * the latest one. The true or false passed as the featured flag is what selects that
         * fragment's content.
         */
        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                featuredFragment = FeaturedOrTrendingFragment.newInstance(channelId, true, hashtags, hashtagColor, iconUrl, channelName, description, showCreate);
                return featuredFragment;
            } else if (position == 1) {
                trendingFragment = FeaturedOrTrendingFragment.newInstance(channelId, false, hashtags, hashtagColor, iconUrl, channelName, description, showCreate);
                return trendingFragment;
            }
            return null;
        }
    }
}
