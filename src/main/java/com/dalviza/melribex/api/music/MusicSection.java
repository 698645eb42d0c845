/*
 * A titled group of MusicItems for SectionedRecyclerViewAdapter, where position 0 is the title row
 * and items start at position 1.
 */
package com.dalviza.melribex.api.music;

import com.dalviza.melribex.view.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class MusicSection implements SectionedRecyclerViewAdapter.Section {
    public String title;
    public String sectionId;
    public List<MusicItem> items;

    public MusicSection(String sectionId, String title) {
        this.sectionId = sectionId;
        this.title = title;
        this.items = new ArrayList<>(0);
    }

    public final void addItem(MusicItem item) {
        this.items.add(item);
    }

    public final void clear() {
        this.items.clear();
    }

    @Override
    public final int getItemCount() {
        return this.items.size() + 1; // +1 for title
    }

    @Override
    public final MusicItem getItem(int position) throws IndexOutOfBoundsException {
        if (position < 0) {
            return null;
        } else {
            // Position 0 would read items.get(-1) and throw, so callers must handle the title row
            // themselves. With two items, positions 1 and 2 map to items 0 and 1.
            return this.items.get(position - 1); // -1 for title
        }
    }
}
