/*
 * Supplies the two pages of the notifications pager from the pageTitleIds array: its length is the
 * page count, each entry gives the tab title, and getItem picks a fragment by matching the title
 * id at that position.
 */
package com.dalviza.melribex.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.fragment.RxBaseFragment;

public class NotificationsPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * The order here sets the page order, so position 0 is the activity page, which the fragment's
     * getSubLocation relies on.
     */
    private static final int[] pageTitleIds = new int[] { R.string.fg_string_activity, R.string.fg_string_messages };

    public NotificationsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public final Fragment getItem(int position) {
        final RxBaseFragment fragment;
        // Switching on the string id rather than the position ties each fragment to its title. A
        // position outside the array throws ArrayIndexOutOfBoundsException before any case is
        // checked.
        switch (NotificationsPagerAdapter.pageTitleIds[position]) {
            case R.string.fg_string_messages:
                fragment =  new MessagesFragment();
                break;
            case R.string.fg_string_activity:
                fragment = new NotificationsFragment();
                break;
            default:
                throw new RuntimeException("ViewPager position is not mapped properly to a Fragment");
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are resolved through the application instance, so no fragment or activity context
        // is needed.
        return MelribexApplication.getInstance().getString(NotificationsPagerAdapter.pageTitleIds[position]);
    }

    @Override
    public int getCount() {
        return NotificationsPagerAdapter.pageTitleIds.length;
    }

}
