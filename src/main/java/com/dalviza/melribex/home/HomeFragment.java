/*
 * Hosts the home tab. It shows the feed to a logged-in user and the signed-out screen to everyone
 * else, and swaps between them when the login state changes. While resumed it listens on the
 * application's EventBus for login and logout events. Each event, like each resume, rebuilds the
 * child through refreshContent. The child now shown is the delegate the MainFragmentDelegate base
 * forwards to.
 */
package com.dalviza.melribex.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.main.MainFragment;
import com.dalviza.melribex.main.MainFragmentDelegate;
import com.dalviza.melribex.util.UserManager;

import de.greenrobot.event.EventBus;

public class HomeFragment extends MainFragmentDelegate {
    private EventBus eventBus = MelribexApplication.getInstance().eventBus;

    private MainFragment currentFragment = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A plain FrameLayout with the R.id.container id, so the child transactions in
        // refreshContent have a target.
        FrameLayout layout = new FrameLayout(getActivity());
        layout.setId(R.id.container);
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so events that arrive while paused are
        // missed; the refresh on each resume catches any change.
        eventBus.register(this);
        refreshContent();
    }

    @Override
    public void onPause() {
        super.onPause();
        eventBus.unregister(this);
    }

    @Override
    protected final MainFragment getDelegate() {
        return currentFragment;
    }

    private void refreshContent() {
        MainFragment newFragment;
        if (UserManager.getInstance().isLoggedIn()) {
            // Reuses a child already added under this tag rather than creating a duplicate;
            // replace leaves only the chosen child in the container.
            newFragment = (MainFragment) getChildFragmentManager().findFragmentByTag("feedFragment");
            if (newFragment == null) {
                newFragment = new FeedFragment();
            }
            // commitAllowingStateLoss lets the commit go ahead even after the instance state has
            // been saved.
            getChildFragmentManager().beginTransaction().replace(R.id.container, newFragment, "feedFragment").commitAllowingStateLoss();
        } else {
            newFragment = (MainFragment) getChildFragmentManager().findFragmentByTag("loggedOutFragment");
            if (newFragment == null) {
                newFragment = new LoggedOutFragment();
            }
            getChildFragmentManager().beginTransaction().replace(R.id.container, newFragment, "loggedOutFragment").commitAllowingStateLoss();
        }

        currentFragment = newFragment;
        // The new child gets this fragment's menu visibility and visible hint, which were set on
        // this fragment before the child was swapped in.
        currentFragment.setMenuVisibility(isMenuVisible());
        currentFragment.setUserVisibleHint(getUserVisibleHint());
    }

    /**
     * EventBus delivers these on the main thread, where the fragment transactions in
     * refreshContent must run.
     */
    public void onEventMainThread(UserManager.UserLoggedInEvent event) {
        refreshContent();
    }

    public void onEventMainThread(UserManager.UserLoggedOutEvent event) {
        refreshContent();
    }
}
