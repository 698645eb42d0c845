package com.dalviza.melribex.rx;

import rx.Observable;

/**
 * Something (an activity or a fragment) whose activity results can be observed.
 */
public interface ActivityResultLifecycleProvider {
    /** Every activity result it receives, from now on. */
    Observable<ActivityResult> activityResults();
}
