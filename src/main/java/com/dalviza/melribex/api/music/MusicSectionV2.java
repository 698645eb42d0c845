/*
 * A titled group of MusicItems whose row count depends on two flags. Both flags are off by
 * default, so a new section counts zero rows.
 */
package com.dalviza.melribex.api.music;

import java.util.ArrayList;
import java.util.List;

public class MusicSectionV2 {
    public String title;
    public String sectionId;
    public List<MusicItem> items;
    public boolean hasHeader = false;
    public boolean showItems = false;

    public MusicSectionV2(String sectionId, String title) {
        this.sectionId = sectionId;
        this.title = title;
        this.items = new ArrayList<>(0);
    }

    public final void addItem(MusicItem item) {
        this.items.add(item);
    }

    /**
     * With hasHeader on, showItems off and five items the count is 1; with both flags on it is 6.
     */
    public int getItemCount() {
        int count = 0;

        if (hasHeader) {
            count ++;
        }

        if (showItems) {
            count += this.items.size();
        }

        return count;
    }
}
