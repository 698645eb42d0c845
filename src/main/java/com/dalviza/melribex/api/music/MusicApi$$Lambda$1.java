/*
 * Maps a list of MusicCategory into the section list for the music screen. It reuses the api's
 * shared for-you and discover sections and rebuilds their contents on each call. The list must
 * hold at least one category, since element 0 is read without a check.
 */
package com.dalviza.melribex.api.music;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Func1;

public final class MusicApi$$Lambda$1
        implements Func1 {
    private final MusicApi api;

    private MusicApi$$Lambda$1(MusicApi api) {
        this.api = api;
    }

    public static Func1 create(MusicApi api) {
        return new MusicApi$$Lambda$1(api);
    }

    @Override
    public final Object call(Object object) {
        List list = (List)object;
        ArrayList<MusicSection> sections = new ArrayList<MusicSection>();

        MusicCategory category = (MusicCategory)list.get(0);
        sections.add(new MusicSection(category.getId(), category.getName()));
        // The first category gets its own section; the remaining ones go into "discover"
        sections.add(this.api.forYouSection);
        sections.add(this.api.discoverSection);
        // The shared sections are emptied first, so loading again replaces their items.
        this.api.forYouSection.clear();
        this.api.discoverSection.clear();
        this.api.forYouSection.addItem(this.api.yourMusicItem);

        // Starts at 1 because element 0 already became the leading section. With three categories,
        // discover ends up with two items and for-you holds only yourMusicItem.
        for (int i = 1; i < list.size(); i++) {
            MusicCategory item = (MusicCategory) list.get(i);
            this.api.discoverSection.addItem(new MusicItem(item.getId(), item.getName(), item.getThumbnailUrl()));
        }

        return sections;
    }
}
