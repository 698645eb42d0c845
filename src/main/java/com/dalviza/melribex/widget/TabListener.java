package com.dalviza.melribex.widget;

/**
 * Told when a tab of a {@link TabViewPager} is selected, or tapped again while selected.
 */
public interface TabListener {
    /**
     * id is the id of the selected tab's view.
     */
    void onTabSelected(int id);

    /**
     * index is the page index of the tab tapped again.
     */
    void onTabReselected(int index);
}
