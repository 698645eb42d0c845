/*
 * Shows one of two child fragments, chosen by whether UserManager reports a logged-in user. The
 * fragments given through the setters are put into two stacked FrameLayouts when the activity is
 * created, and each later visibility change only hides one container and shows the other. The
 * setters must therefore be called before onActivityCreated. While the fragment is resumed it
 * listens on the application EventBus for login and logout events. On each resume it also checks
 * the login state again, to catch changes made while it was not listening.
 */
package com.dalviza.melribex.fragment.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.fragment.BaseFragment;
import com.dalviza.melribex.util.UserManager;

import de.greenrobot.event.EventBus;

/**
 * This fragment displays a different fragment based on whether the user is logged in or logged out.
 */
public class LoginStateHostFragment extends BaseFragment {
    private EventBus eventBus;

    private FrameLayout loggedInView;
    private FrameLayout loggedOutView;

    private Fragment loggedInFragment;
    private Fragment loggedOutFragment;


    public LoginStateHostFragment(){
        super();
        // The bus is taken from the application singleton here, but it is registered only from
        // onResume to onPause.
        this.eventBus = MelribexApplication.getInstance().getEventBus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loginstate_host, container, false);

        this.loggedInView = (FrameLayout) view.findViewById(R.id.loggedIn);
        this.loggedOutView = (FrameLayout) view.findViewById(R.id.loggedOut);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // replace swaps in whatever fragment the container already holds. commitAllowingStateLoss
        // lets the commit go ahead even after state was saved, at the cost of losing the
        // transaction if the host is restored.
        if (loggedInFragment != null && loggedInFragment.getId() >= 0) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.loggedIn, loggedInFragment)
                    .commitAllowingStateLoss();
        }
        if (loggedOutFragment != null && loggedOutFragment.getId() >= 0) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.loggedOut, loggedOutFragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering only while resumed keeps events from reaching views that are not on screen.
        eventBus.register(this);

        // Any login or logout that happened while paused was missed by the bus, so the state is
        // read again here.
        updateVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
        eventBus.unregister(this);
    }

    /**
     * Needs onCreateView to have run so both containers exist. GONE also takes the hidden
     * container out of the layout.
     */
    private void updateVisibility() {
        if (UserManager.getInstance().isLoggedIn()) {
            loggedInView.setVisibility(View.VISIBLE);
            loggedOutView.setVisibility(View.GONE);
        } else {
            loggedInView.setVisibility(View.GONE);
            loggedOutView.setVisibility(View.VISIBLE);
        }
    }

    public final void setLoggedInFragment(Fragment fragment) {
        loggedInFragment = fragment;
    }

    public final void setLoggedOutFragment(Fragment fragment) {
        loggedOutFragment = fragment;
    }

    /**
     * EventBus calls onEventMainThread on the UI thread, so touching views here is allowed.
     */
    public void onEventMainThread(UserManager.UserLoggedInEvent event) {
        updateVisibility();
    }

    public void onEventMainThread(UserManager.UserLoggedOutEvent event) {
        updateVisibility();
    }
}
