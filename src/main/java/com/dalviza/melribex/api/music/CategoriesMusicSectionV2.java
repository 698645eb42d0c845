package com.dalviza.melribex.api.music;

import java.util.ArrayList;
import java.util.List;

/**
 * The section of the music picker that lists the categories (one tile each) in a single grid row.
 * It takes one row of the list when it holds any category, none otherwise.
 */
public class CategoriesMusicSectionV2 extends MusicSectionV2 {
    public final List<MusicItem> categoryItems = new ArrayList<>();

    public CategoriesMusicSectionV2(String sectionId, String title) {
        super(sectionId, title);
    }

    /**
     * The number of categories in the grid.
     */
    public int getCategoryCount() {
        return categoryItems.size();
    }

    @Override
    public int getItemCount() {
        return categoryItems.isEmpty() ? 0 : 1;
    }
}
