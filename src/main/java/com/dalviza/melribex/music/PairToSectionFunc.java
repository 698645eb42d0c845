/*
 * Stateless singleton that turns a track list, paired with the MusicItem it was loaded for, into a
 * headed section showing its items. The section's id and name come from the item's category
 * fields, and each track becomes one item.
 */
package com.dalviza.melribex.music;

import android.support.v4.util.Pair;

import com.dalviza.melribex.api.music.MusicItem;
import com.dalviza.melribex.api.music.MusicSectionV2;
import com.dalviza.melribex.api.music.MusicTrack;

import java.util.List;

import rx.functions.Func1;

final class PairToSectionFunc implements Func1<Pair<List<MusicTrack>, MusicItem>, MusicSectionV2> {
    private static final PairToSectionFunc INSTANCE = new PairToSectionFunc();
    private PairToSectionFunc() {}

    public static Func1<Pair<List<MusicTrack>, MusicItem>, MusicSectionV2> instance() {
        return INSTANCE;
    }

    @Override
    public final MusicSectionV2 call(Pair<List<MusicTrack>, MusicItem> shippingZone) {
        // The parameter's first holds the tracks and its second holds the requesting item.
        List<MusicTrack> list = shippingZone.first;
        MusicItem item = shippingZone.second;
        MusicSectionV2 resultSection = new MusicSectionV2(item.categoryId, item.categoryName);
        resultSection.hasHeader = true;
        resultSection.showItems = true;
        // An empty list yields a headed section with no items; a null list would throw here.
        for (MusicTrack track : list) {
            resultSection.addItem(new MusicItem(track));
        }
        return resultSection;
    }
}
