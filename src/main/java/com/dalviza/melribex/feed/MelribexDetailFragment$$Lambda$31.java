/*
 * Acts as an Action1 bound to one MelribexDetailViewAdapter that appends each received Page to
 * that adapter's pages through addPage.
 */
package com.dalviza.melribex.feed;

import com.dalviza.melribex.api.Page;

import rx.functions.Action1;

final class MelribexDetailFragment$$Lambda$31 implements Action1 {
    private final MelribexDetailViewAdapter arg$1;

    private MelribexDetailFragment$$Lambda$31(MelribexDetailViewAdapter melribexDetailViewAdapter) {
        this.arg$1 = melribexDetailViewAdapter;
    }

    public static Action1 create(MelribexDetailViewAdapter melribexDetailViewAdapter) {
        return new MelribexDetailFragment$$Lambda$31(melribexDetailViewAdapter);
    }

    @Override
    public void call(Object obj) {
        // pages is read again on every call, so it has to be non-null whenever a Page arrives or
        // the call throws NullPointerException.
        this.arg$1.pages.addPage((Page) obj);
    }
}
