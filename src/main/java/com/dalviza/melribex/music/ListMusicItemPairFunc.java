/*
 * Stateless singleton Func2 that pairs a track list with a string; FindMusicPresenter.search uses
 * it in zipWith to carry the search category alongside the tracks.
 */
package com.dalviza.melribex.music;

import android.support.v4.util.Pair;

import com.dalviza.melribex.api.music.MusicTrack;

import java.util.List;

import rx.functions.Func2;

final class ListMusicItemPairFunc implements Func2<List<MusicTrack>, String, Pair<List<MusicTrack>, String>> {
    private static final ListMusicItemPairFunc INSTANCE = new ListMusicItemPairFunc();
    private ListMusicItemPairFunc() {}

    public static Func2<List<MusicTrack>, String, Pair<List<MusicTrack>, String>> instance() {
        return INSTANCE;
    }

    @Override
    public final Pair<List<MusicTrack>, String> call(List<MusicTrack> list, String string) {
        return Pair.create(list, string);
    }
}
