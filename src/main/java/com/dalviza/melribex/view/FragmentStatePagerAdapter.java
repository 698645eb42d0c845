package com.dalviza.melribex.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.ViewGroup;

public abstract class FragmentStatePagerAdapter<T extends Fragment> extends android.support.v4.app.FragmentStatePagerAdapter {

    private SparseArray<T> fragments = new SparseArray<>();

    public FragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public final Fragment getItem(int position) {
        // Try to return what we have
        Fragment fragment = fragments.get(position);

        // If we don't have it, create it
        if (fragment == null) {
            fragment = createItem(position);
            fragments.put(position, (T) fragment);
        }

        // Return
        return fragment;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        // Ensure the object is removed
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /** Creates the fragment for the given position. */
    public abstract T createItem(int position);

}
