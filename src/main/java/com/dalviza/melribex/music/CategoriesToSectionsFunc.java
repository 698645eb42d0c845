/*
 * Converts a list of music categories into display sections: the first category gets its own
 * headed section showing its items, and the remaining categories become items of one categories
 * section placed in front of it. A stateless singleton that fits an Rx map step.
 */
package com.dalviza.melribex.music;

import com.dalviza.melribex.api.music.CategoriesMusicSectionV2;
import com.dalviza.melribex.api.music.MusicCategory;
import com.dalviza.melribex.api.music.MusicItem;
import com.dalviza.melribex.api.music.MusicSectionV2;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Func1;

final class CategoriesToSectionsFunc implements Func1<List<MusicCategory>, List<MusicSectionV2>> {
    private static final CategoriesToSectionsFunc INSTANCE = new CategoriesToSectionsFunc();
    private CategoriesToSectionsFunc() {}

    public static Func1<List<MusicCategory>, List<MusicSectionV2>> instance() {
        return INSTANCE;
    }

    @Override
    public final List<MusicSectionV2> call(List<MusicCategory> musicCategories) {
        List<MusicSectionV2> sections = new ArrayList<>();
        // The first category becomes its own section, the rest are listed in the categories section
        MusicCategory defaultCategory = musicCategories.remove(0);
        // remove(0) changes the caller's list, so the loop below sees only the remaining
        // categories; an empty input list makes remove(0) throw.
        MusicSectionV2 defaultSection = new MusicSectionV2(defaultCategory.getId(), defaultCategory.getName());
        defaultSection.hasHeader = true;
        defaultSection.showItems = true;
        sections.add(defaultSection);

        // The empty id makes SearchSectionFunc skip this section, so tracks load into the default
        // section instead.
        CategoriesMusicSectionV2 categoriesSection = new CategoriesMusicSectionV2("", "");
        for (int i = 0; i < musicCategories.size(); i++) {
            MusicCategory category = musicCategories.get(i);
            MusicItem item = new MusicItem(category.getId(), category.getName(), category.getThumbnailUrl());
            categoriesSection.categoryItems.add(item);
        }

        // Inserting at index 0 puts the categories section first: for categories [A, B, C] the
        // result is [categories section holding B and C, section A].
        sections.add(0, categoriesSection);

        return sections;
    }
}
