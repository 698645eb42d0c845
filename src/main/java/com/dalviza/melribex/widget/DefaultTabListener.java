package com.dalviza.melribex.widget;

/**
 * The TabListener of a {@link TabViewPager} before one is set: tab changes need no response.
 */
final class DefaultTabListener implements TabListener {
    @Override
    public void onTabSelected(int id) {
    }

    @Override
    public void onTabReselected(int index) {
    }
}
