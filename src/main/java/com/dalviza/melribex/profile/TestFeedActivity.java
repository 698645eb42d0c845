/*
 * Inflates the test feed layout, then finds the staggered feed fragment in it and turns on
 * featured mode.
 */
package com.dalviza.melribex.profile;

import android.os.Bundle;

import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.home.StaggeredFeedFragment;

public class TestFeedActivity extends RxBaseActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_feed);

        // This lookup comes after setContentView so that the layout's fragment already exists to
        // be found.
        final StaggeredFeedFragment feedFragment = (StaggeredFeedFragment) getSupportFragmentManager()
                .findFragmentById(R.id.test_feed);
        feedFragment.setFeaturedMode(true);
    }
}
