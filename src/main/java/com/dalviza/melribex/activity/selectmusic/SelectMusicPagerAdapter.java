/*
 * Supplies two tabs, find music and my music, mapping each position through its title string id to
 * a fragment and a page title.
 */
package com.dalviza.melribex.activity.selectmusic;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;

public class SelectMusicPagerAdapter
        extends FragmentStatePagerAdapter {
    /**
     * Array order sets tab order: position 0 is find music and position 1 is my music.
     */
    private static final int[] titleIds = {
            R.string.fg_string_find_music, R.string.fg_string_my_music};

    public SelectMusicPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Switches on the title id rather than the position, so reordering the array reorders the
        // fragments too.
        switch (titleIds[position]) {
            default:
                // Reached only when titleIds holds an id with no case below.
                throw new RuntimeException("ViewPager position is not mapped properly to a Fragment");
            case R.string.fg_string_find_music:
                return FindMusicFragment.newInstance();
            case R.string.fg_string_my_music:
                return MyMusicFragment.newInstance();
        }

    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Returns the localized string for the same id that getItem switches on, so each tab's
        // title matches its fragment.
        return MelribexApplication.getContext().getString(titleIds[position]);
    }

    @Override
    public int getCount() {
        return titleIds.length;
    }
}
