/*
 * Builds an Rx function, bound to a FindMusicPresenter for its MusicApi, that finds the first
 * section with a non-empty id, loads that category's tracks and appends them to it, then emits the
 * same list. If no section has an id, the list is emitted unchanged at once.
 */
package com.dalviza.melribex.music;

import com.dalviza.melribex.api.music.MusicItem;
import com.dalviza.melribex.api.music.MusicSectionV2;
import com.dalviza.melribex.api.music.MusicTrack;
import com.dalviza.melribex.util.Strings;

import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

final class SearchSectionFunc implements Func1<List<MusicSectionV2>, Observable<List<MusicSectionV2>>> {
    private final FindMusicPresenter presenter;

    private SearchSectionFunc(FindMusicPresenter presenter) {
        this.presenter = presenter;
    }

    public static Func1<List<MusicSectionV2>, Observable<List<MusicSectionV2>>> create(FindMusicPresenter presenter) {
        return new SearchSectionFunc(presenter);
    }

    @Override
    public final Observable<List<MusicSectionV2>> call(List<MusicSectionV2> sections) {
        MusicSectionV2 found = null;
        MusicSectionV2 searchSection = null;

        // Tracks are loaded into the first section that has an id
        Iterator<MusicSectionV2> itr = sections.iterator();
        // The loop ends at the first match, so for sections [categories with empty id, A, B]
        // tracks load only into A.
        while (itr.hasNext() && found == null) {
            searchSection = itr.next();
            if (!Strings.isEmpty(searchSection.sectionId)) {
                found = searchSection;
            }
        }

        if (found != null) {
            // A final copy is needed so the lambda can capture the found section.
            final MusicSectionV2 foundSection = found;
            return presenter.musicApi.loadCategoryTracks(foundSection.sectionId).map(
                    (List<MusicTrack> musicTracks) -> {
                        for (MusicTrack track : musicTracks) {
                            // Items are added to the section in place, and each emission of
                            // loadCategoryTracks appends again.
                            foundSection.addItem(new MusicItem(track));
                        }

                        // The same list instance is emitted, now holding the filled section.
                        return sections;
                    });
        } else {
            return Observable.just(sections);
        }
    }
}
