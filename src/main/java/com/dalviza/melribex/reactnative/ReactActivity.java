/*
 * Hosts one ReactFragment that renders the NodeReactMobile React Native module. The static helpers
 * build an intent carrying moduleName, launchOptions and configuration extras, then start this
 * activity. The open helpers differ only in the component (and tab) strings they put in
 * launchOptions. On first creation, onCreate turns those extras into arguments for a new retained
 * fragment; on recreation it looks up the existing fragment by its tag instead.
 */
package com.dalviza.melribex.reactnative;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.annimon.stream.Objects;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.metrics.TrackingGlobals;

// Open activity that always uses the same React component NodeReactMobile.
public class ReactActivity extends RxBaseActivity {

    /**
     * Either a newly added fragment or the one found under the tag "reactFragment". It is non-null
     * after onCreate returns, because requireNonNull throws otherwise.
     */
    public ReactFragment reactFragment;

    public static void openPopularFlips(Context context) {
        Bundle launchOptions = new Bundle();
        launchOptions.putString("component", "popularFlips");
        Activities.startActivity(context, createIntent(context, launchOptions));
    }

    public static void openMusicExplore(Context context) {
        Bundle launchOptions = new Bundle();
        launchOptions.putString("component", "explore");
        launchOptions.putString("tab","music");
        Activities.startActivity(context, createIntent(context, launchOptions));
    }

    public static void openGlobalLeaderboard(Context context) {
        Bundle launchOptions = new Bundle();
        launchOptions.putString("component", "globalLeaderboard");
        Activities.startActivity(context, createIntent(context, launchOptions));
    }

    /**
     * Null bundles are stored as null extras, so onCreate reads null back and ReactFragment falls
     * back to empty bundles.
     */
    private static Intent createModuleIntent(Context context, @Nullable String moduleName, @Nullable Bundle launchOptions, @Nullable Bundle configuration) {
        Intent intent = new Intent(context, ReactActivity.class);
        intent.putExtra("moduleName", moduleName);
        intent.putExtra("launchOptions", launchOptions);
        intent.putExtra("configuration", configuration);
        return intent;
    }

    private static Intent createIntent(Context context, @Nullable Bundle launchOptions) {
        // configuration stays null here, so the fragment starts with an empty configuration and no
        // title or colors from it.
        return createModuleIntent(context, "NodeReactMobile", launchOptions, null);
    }

    public static void startReactActivity(Context context, @Nullable Bundle launchOptions, @Nullable Bundle configuration) {
        Activities.startActivity(context, createModuleIntent(context, "NodeReactMobile", launchOptions, configuration));
    }

    /**
     * Tracking is turned off, and the override is final so subclasses can't turn it back on.
     */
    @Override
    public final boolean shouldTrack(TrackingGlobals tg) {
        return false;
    }

    @Override
    public final boolean shouldTrackEvent() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_react);

        configureActionBar(false, true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.main_status_bar));
        }

        // Only a fresh start adds the fragment. After recreation the fragment manager has already
        // restored it, and adding another would put a second React root in the container.
        if (savedInstanceState == null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle == null) {
                // Each intent built by the helpers carries extras, so this only fails when the
                // activity is started some other way.
                throw new IllegalArgumentException("Bundle not found");
            }
            String moduleName = bundle.getString("moduleName");
            Bundle launchOptions = bundle.getBundle("launchOptions");
            Bundle configuration = bundle.getBundle("configuration");
            reactFragment = new ReactFragment();
            // The same fragment object is kept across configuration changes instead of being
            // rebuilt.
            reactFragment.setRetainInstance(true);
            reactFragment.setArguments(ReactFragment.createArguments(moduleName, launchOptions, configuration));
            getSupportFragmentManager().beginTransaction().add(R.id.react_container, reactFragment, "reactFragment").commit();
        } else {
            reactFragment = (ReactFragment) getSupportFragmentManager().findFragmentByTag("reactFragment");
        }
        Objects.requireNonNull(reactFragment, "reactFragment required");
    }

}
