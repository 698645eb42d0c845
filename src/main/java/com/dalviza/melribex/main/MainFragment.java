/*
 * Casts the host activity to AbstractMainActivity and answers whether this fragment, or any
 * fragment it sits inside, is that activity's current main fragment. Subclasses override the
 * hooks, and getLogTag, to react when the activity reports selection or scroll changes.
 */
package com.dalviza.melribex.main;

import android.support.v4.app.Fragment;

import com.dalviza.melribex.AbstractMainActivity;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.fragment.RxBaseFragment;

/**
 * Base for fragments hosted by AbstractMainActivity. The onMainFragment* hooks only log by default.
 */
public class MainFragment extends RxBaseFragment {
    /**
     * Returns null while the fragment is not attached to an activity, and throws
     * ClassCastException if the host is any other activity type.
     */
    public final AbstractMainActivity getMainActivity() {
        return (AbstractMainActivity) super.getActivity();
    }

    public final boolean isActiveMainFragment() {
        final AbstractMainActivity activity = getMainActivity();
        if (activity == null) return false;
        final MainFragment mainFragment = activity.getMainFragment();
        if (mainFragment == null) return false;
        // Walks up the parent chain, so a child fragment nested inside the main fragment also
        // counts as active.
        for (Fragment fragment = this; fragment != null; fragment = fragment.getParentFragment()) {
            if (mainFragment == fragment) return true;
        }
        return false;
    }

    /**
     * The log tag of the concrete fragment, e.g. "Fg/LibraryFragment".
     */
    protected String getLogTag() {
        return "Fg/" + getClass().getSimpleName();
    }

    /**
     * The hex identity hash tells apart several live instances of the same class in the log.
     */
    public void onMainFragmentSelected() {
        Log.d(getLogTag(), "onMainFragmentSelected("+ Integer.toHexString(System.identityHashCode(this)) + ")");
    }

    public void onMainFragmentReSelected() {
        Log.d(getLogTag(), "onMainFragmentReSelected(" + Integer.toHexString(System.identityHashCode(this)) + ")");
    }

    public void onMainFragmentUnSelected() {
        Log.d(getLogTag(), "onMainFragmentUnSelected("+ Integer.toHexString(System.identityHashCode(this)) + ")");
    }

    public void onMainFragmentScrollComplete() {
        Log.d(getLogTag(), "onMainFragmentScrollComplete("+ Integer.toHexString(System.identityHashCode(this)) + ")");
    }
}
