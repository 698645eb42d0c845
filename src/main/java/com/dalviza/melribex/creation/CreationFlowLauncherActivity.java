/*
 * Starts the creation flow from this activity's extras. onCreate builds a CreationFlowHelper with
 * this activity as its context and, when the activity is an ActivityLifecycleProvider, as its
 * lifecycle provider, then calls launch. onSaveInstanceState keeps the intent extras, so a later
 * onCreate receives them again in savedInstanceState.
 */
package com.dalviza.melribex.creation;

import android.os.Bundle;

import com.annimon.stream.Optional;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.util.Bundles;
import com.trello.rxlifecycle.ActivityLifecycleProvider;

public class CreationFlowLauncherActivity extends RxBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = Bundles.getActivityExtras(this, savedInstanceState);
        CreationFlowHelper helper = new CreationFlowHelper(this, extras);
        helper.context = this;
        // context and lifecycleProvider are assigned directly after construction and before
        // launch, so launch sees both.
        if (ActivityLifecycleProvider.class.isInstance(this)) {
            Log.d("CreationFlowHelper", "withContext LifecycleProvider not empty");
            helper.lifecycleProvider = Optional.of(ActivityLifecycleProvider.class.cast(this));
        } else if (this == null) {
            Log.d("CreationFlowHelper", "withContext LifecycleProver is empty");
            helper.lifecycleProvider = Optional.empty();
        }
        helper.launch();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Copies the launch intent's extras into outState whenever they exist.
        Bundle extras = getIntent() != null ? getIntent().getExtras() : null;
        if (extras != null) {
            outState.putAll(extras);
        }
        super.onSaveInstanceState(outState);
    }
}
