/*
 * Takes the section list and fetches the tracks of the first section by its sectionId. The
 * returned Observable appends one track item per track to that section, then emits the same list.
 */
package com.dalviza.melribex.api.music;

import java.util.List;

import rx.functions.Func1;

public final class MusicApi$$Lambda$2
        implements Func1 {
    private final MusicApi api;

    private MusicApi$$Lambda$2(MusicApi api) {
        this.api = api;
    }

    public static Func1 create(MusicApi api) {
        return new MusicApi$$Lambda$2(api);
    }

    @Override
    @SuppressWarnings("unchecked")
    public final Object call(Object object) {
        List list = (List)object;
        // Nothing here clears the first section, so the tracks are added after any items it
        // already holds.
        return this.api.loadCategoryTracks(((MusicSection)list.get(0)).sectionId).map(tracks -> {
            MusicSection section = (MusicSection)list.get(0);
            for (MusicTrack musicTrack : tracks) {
                section.addItem(new MusicItem(musicTrack));
            }
            return list;
        });
    }
}
