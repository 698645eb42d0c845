/*
 * Consumer that adds each ShareDestination it receives to the captured list, in the order the
 * values arrive.
 */
package com.dalviza.melribex.widget;

import com.annimon.stream.function.Consumer;

import java.util.List;

final class MelribexShareHelper$$Lambda$13 implements Consumer {
    private final List list;

    private MelribexShareHelper$$Lambda$13(List list) {
        this.list = list;
    }

    public static Consumer create(List list) {
        return new MelribexShareHelper$$Lambda$13(list);
    }

    @Override
    public void accept(Object destination) {
        this.list.add((MelribexShareHelper.ShareDestination) destination);
    }
}
