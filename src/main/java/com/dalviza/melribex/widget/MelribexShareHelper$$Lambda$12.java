/*
 * Collects ShareDestination values one at a time into the caller's list, which is held by
 * reference, so the caller sees every added item.
 */
package com.dalviza.melribex.widget;

import com.annimon.stream.function.Consumer;

import java.util.List;

final class MelribexShareHelper$$Lambda$12 implements Consumer {
    private final List list;

    private MelribexShareHelper$$Lambda$12(List list) {
        this.list = list;
    }

    public static Consumer create(List list) {
        return new MelribexShareHelper$$Lambda$12(list);
    }

    @Override
    public void accept(Object destination) {
        this.list.add((MelribexShareHelper.ShareDestination) destination);
    }
}
