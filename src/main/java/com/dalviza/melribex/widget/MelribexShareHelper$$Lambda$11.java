/*
 * Appends each ShareDestination it receives to the list captured at creation, so a stream's
 * forEach can collect destinations into a list the caller owns.
 */
package com.dalviza.melribex.widget;

import com.annimon.stream.function.Consumer;

import java.util.List;

final class MelribexShareHelper$$Lambda$11 implements Consumer {
    private final List list;

    private MelribexShareHelper$$Lambda$11(List list) {
        this.list = list;
    }

    public static Consumer create(List list) {
        return new MelribexShareHelper$$Lambda$11(list);
    }

    @Override
    public void accept(Object destination) {
        this.list.add((MelribexShareHelper.ShareDestination) destination);
    }
}
