package com.dalviza.melribex;

/**
 * Attribute sets of the app's custom views, read with obtainStyledAttributes by index.
 */
public final class StyleableAttributes {
    /**
     * FloatingActionButtonView: 0 tint colour.
     */
    public static final int[] floatingActionButton = R.styleable.FloatingActionButtonView;

    /**
     * TabViewPager: 0 the array of the tab views' ids.
     */
    public static final int[] tabs = R.styleable.TabViewPager;

    private StyleableAttributes() {
    }
}
