package com.dalviza.melribex.widget;

/**
 * A tab of a {@link TabViewPager}: the id of its tab view and the index of its page.
 */
final class Tab {
    final TabViewPager pager;
    final int id;
    final int index;

    Tab(TabViewPager pager, int id, int index) {
        this.pager = pager;
        this.id = id;
        this.index = index;
    }
}
