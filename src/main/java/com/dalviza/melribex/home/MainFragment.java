/*
 * Base class for home-screen fragments that owns four publish relays (location, refresh, search,
 * tab) for hosts and subclasses to push events through, plus a one-shot pending location. It also
 * acts as a tracking provider: subclasses override the Optional getters, shouldTrack copies
 * whichever values are present into a TrackingGlobals, and getTrackingGlobals caches the first
 * such result. A fresh screen id is made in onCreate, so tracking globals built earlier carry
 * none.
 */
package com.dalviza.melribex.home;

import android.os.Bundle;
import android.view.Menu;

import com.annimon.stream.Optional;
import com.dalviza.melribex.MainActivity;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.fragment.RxBaseFragment;
import com.dalviza.melribex.metrics.Tab;
import com.dalviza.melribex.metrics.TrackingGlobals;
import com.dalviza.melribex.metrics.TrackingGlobalsGenerator;
import com.dalviza.melribex.metrics.TrackingGlobalsProvider;
import com.jakewharton.rxrelay.PublishRelay;

public abstract class MainFragment extends RxBaseFragment implements TrackingGlobalsGenerator, TrackingGlobalsProvider {

    protected PublishRelay<String> locationRelay;

    protected PublishRelay<Void> refreshRelay;
    protected PublishRelay<String> searchRelay;
    private TrackingGlobals trackingGlobals;
    private Optional<String> pendingLocation;
    protected PublishRelay<Tab> tabRelay;

    private String screenId;

    public MainFragment() {
        // Relays are created in the constructor, so their getters never return null, even before
        // onCreate.
        locationRelay = PublishRelay.create();
        refreshRelay = PublishRelay.create();
        searchRelay = PublishRelay.create();
        tabRelay = PublishRelay.create();
        pendingLocation = Optional.empty();
    }

    public final MainActivity getMainActivity() {
        // Returns null while detached, and throws ClassCastException if the host activity is not a
        // MainActivity.
        return (MainActivity) super.getActivity();
    }

    public Optional<MainActivity> getOptionalActivity() {
        return Optional.ofNullable(getMainActivity());
    }

    public final PublishRelay<Tab> getTabRelay() {
        return tabRelay;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new id is made each time onCreate runs, including when the fragment is re-created.
        screenId = TrackingGlobals.generateNewScreenId();
    }

    public static boolean isTrackingDisabled() {
        return false;
    }

    public void onScreenShown(){}

    public void onScreenHidden(){}

    public Optional<String> getPlaySessionId() {
        return Optional.empty();
    }

    public Optional<String> getScreenId() {
        return Optional.ofNullable(screenId);
    }

    public Optional<User> getLoggedInUser() {
        return Optional.empty();
    }

    public Optional<String> getTab() {
        return Optional.empty();
    }

    public Optional<String> getLocation() {
        // Defaults to the runtime subclass name, e.g. "LoggedOutPlaceholderFragment" for that
        // subclass.
        return Optional.of(getClass().getSimpleName());
    }

    public Optional<String> getSubLocation() {
        return Optional.of("");
    }

    @Override
    public boolean shouldTrack(TrackingGlobals globals) {
        // Getters returning empty leave the matching field of globals unchanged; the method always
        // reports true.
        globals.setShouldTrackEvent(true);
        getPlaySessionId().ifPresent(globals::setPlaySessionId);
        getLoggedInUser().ifPresent(globals::setLoggedInUser);
        getTab().ifPresent(globals::setTab);
        getLocation().ifPresent(globals::setLocation);
        getSubLocation().ifPresent(globals::setSubLocation);
        getLocationId().ifPresent(globals::setLocationId);
        getScreenId().ifPresent(globals::setScreenId);
        return true;
    }

    public Optional<String> getLocationId() {
        return Optional.empty();
    }

    public final void setPendingLocation(String location) {
        // Passing null clears the pending location.
        pendingLocation = Optional.ofNullable(location);
    }

    // Returns the pending location and clears it
    public final Optional<String> consumePendingLocation() {
        // After this call the field is empty, so a second call without a new setPendingLocation
        // returns empty.
        final Optional<String> pendingLocation = this.pendingLocation;
        setPendingLocation(null);
        return pendingLocation;
    }

    public final PublishRelay<String> getLocationRelay() {
        return locationRelay;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Skipped when the fragment is detached; otherwise the toolbar's navigation icon is
        // removed.
        getOptionalActivity().ifPresent(mainActivity -> mainActivity.getToolbar().setNavigationIcon(null));
    }

    public final PublishRelay<Void> getRefreshRelay() {
        return refreshRelay;
    }

    public final PublishRelay<String> getSearchRelay() {
        return searchRelay;
    }

    public final TrackingGlobals getTrackingGlobals() {
        // Built once and cached, so later changes in what the getters return, such as the screen
        // id set in onCreate, are not reflected here.
        if (trackingGlobals == null) {
            trackingGlobals = new TrackingGlobals();
            shouldTrack(trackingGlobals);
        }
        return trackingGlobals;
    }
}
