/*
 * Adds every ShareDestination passed to accept onto the list captured at creation, so a stream of
 * destinations can fill a list the caller supplies.
 */
package com.dalviza.melribex.widget;

import com.annimon.stream.function.Consumer;

import java.util.List;

final class MelribexShareHelper$$Lambda$3 implements Consumer {
    private final List list;

    private MelribexShareHelper$$Lambda$3(List list) {
        this.list = list;
    }

    public static Consumer create(List list) {
        return new MelribexShareHelper$$Lambda$3(list);
    }

    @Override
    public void accept(Object destination) {
        this.list.add((MelribexShareHelper.ShareDestination) destination);
    }
}
