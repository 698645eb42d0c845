package com.dalviza.melribex.fragment.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.user.ProfileFragmentBuilder;
import com.dalviza.melribex.fragment.BaseFragment;
import com.dalviza.melribex.fragment.LibraryFragment;
import com.dalviza.melribex.fragment.Refreshable;
import com.dalviza.melribex.util.Session2;
import com.dalviza.melribex.util.UserManager;

import de.greenrobot.event.EventBus;

/**
 * Hosts either the profile or the library child fragment in R.id.container, chosen again on every
 * resume and on user-change or logout events.
 */
public class ProfileLibraryFragmentContainer extends BaseFragment implements Refreshable {
    private EventBus eventBus = MelribexApplication.getInstance().eventBus;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_loginstate_host, container, false); // inflate without *attaching* the view to the container; the proper fragment is put into it later
    }
    
    @Override
    public void onResume() {
        super.onResume();
        this.eventBus.register(this);
        // Re-deciding on each resume picks up any login change that happened while paused, since
        // event handling is paired with onResume and onPause.
        this.showProfileOrLibrary();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.eventBus.unregister(this);
    }

    @Override
    public final void refresh() {
        ((Refreshable)this.getChildFragmentManager().findFragmentById(R.id.container)).refresh();
    }

    /**
     * A logged-in session picks the profile branch. An existing child with the same tag is reused so
     * its state survives, and replace leaves exactly one child in the container.
     * commitAllowingStateLoss lets this run even after state was saved; a lost transaction is
     * redone by the next onResume.
     */
    private void showProfileOrLibrary() {
        final Session2 session = Session2.getInstance();
        if (session.isLoggedIn()) {
            Fragment fragment = this.getChildFragmentManager().findFragmentByTag("profileFragment");
            if (fragment == null) {
                fragment = new ProfileFragmentBuilder().myProfile().build();
            }
            this.getChildFragmentManager().beginTransaction().replace(R.id.container, fragment, "profileFragment").commitAllowingStateLoss();

        } else {
            Fragment fragment = this.getChildFragmentManager().findFragmentByTag("libraryFragment");
            if (fragment == null) {
                fragment = new LibraryFragment();
            }
            this.getChildFragmentManager().beginTransaction().replace(R.id.container, fragment, "libraryFragment").commitAllowingStateLoss();
        }
    }

    /**
     * Called on the main thread by greenrobot EventBus, which matches the onEventMainThread name
     * and the event parameter type.
     */
    public void onEventMainThread(final UserManager.LoggedInUserChangedEvent event) {
        this.showProfileOrLibrary();
    }
    
    public void onEventMainThread(final UserManager.UserLoggedOutEvent event) {
        this.showProfileOrLibrary();
    }
}
