package com.dalviza.melribex.feed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;

import com.dalviza.melribex.view.FragmentStatePagerAdapter;

public class ViewPagerMelribexAdapter extends FragmentStatePagerAdapter{

    /**
     * Keys are page positions; createItem, and so getItem, returns null for a position with no entry.
     */
    SparseArray<Fragment> fragments = new SparseArray<>();

    ViewPagerMelribexAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public final Fragment createItem(int position) {
        return fragments.get(position);
    }

    @Override
    public final int getCount() {
        // Count is the entry count, so keys must run from 0 without gaps.
        return fragments.size();
    }
}
