package com.dalviza.melribex.view;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;

import com.dalviza.melribex.R;
import com.dalviza.melribex.util.Graphics;

/**
 * Helpers for options menus. Every method takes a null menu, or an id the menu lacks, as a no-op,
 * since menus are prepared before and after the screens fill them.
 */
public final class Menus {

    private Menus() {
    }

    public static void setVisible(@Nullable final Menu menu, final int itemId, final boolean visible) {
        if (menu == null) {
            return;
        }
        final MenuItem item = menu.findItem(itemId);
        if (item != null) {
            item.setVisible(visible);
        }
    }

    /** Same as {@link #setVisible(Menu, int, boolean)}. */
    public static void setItemVisible(@Nullable final Menu menu, final int itemId, final boolean visible) {
        setVisible(menu, itemId, visible);
    }

    /** Same as {@link #setVisible(Menu, int, boolean)}. */
    public static void setMenuItemVisible(@Nullable final Menu menu, final int itemId, final boolean visible) {
        setVisible(menu, itemId, visible);
    }

    /**
     * Hides every item, so that the screen preparing the menu shows only the items it sets
     * visible afterwards.
     */
    public static void setup(@Nullable final Menu menu) {
        if (menu == null) {
            return;
        }
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(false);
        }
    }

    /**
     * While loading, the item shows a spinner in place of its icon and can't be tapped.
     */
    public static void setLoading(@Nullable final Menu menu, final int itemId, final boolean loading) {
        if (menu == null) {
            return;
        }
        final MenuItem item = menu.findItem(itemId);
        if (item != null) {
            if (loading) {
                item.setActionView(R.layout.fg_menu_item_loading);
            } else {
                item.setActionView(null);
            }
            item.setEnabled(!loading);
        }
    }

    /**
     * Tints the icon of every item with the given colour.
     */
    public static void tintMenu(@Nullable final Menu menu, final int color) {
        if (menu == null) {
            return;
        }
        for (int i = 0; i < menu.size(); i++) {
            final Drawable icon = menu.getItem(i).getIcon();
            if (icon != null) {
                menu.getItem(i).setIcon(Graphics.tintDrawable(icon.mutate(), color));
            }
        }
    }

    /**
     * Tints the item's icon white, the colour of the toolbar's foreground.
     */
    public static void tintMenuItem(@Nullable final MenuItem item) {
        if (item == null) {
            return;
        }
        final Drawable icon = item.getIcon();
        if (icon != null) {
            item.setIcon(Graphics.tintDrawable(icon.mutate(), Color.WHITE));
        }
    }
}
