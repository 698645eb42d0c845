/*
 * An Action1 that holds a view holder and a Uri. When called, it passes both to the holder's deep
 * link manager, using the context of the right image view.
 */
package com.dalviza.melribex.fragment_notifications.view_holders;

import android.net.Uri;


import rx.functions.Action1;

public final /* synthetic */ class PromotionalActivityViewHolder$$Lambda$9 implements Action1 {
    private final PromotionalActivityViewHolder arg$1;
    private final Uri arg$2;

    private PromotionalActivityViewHolder$$Lambda$9(PromotionalActivityViewHolder promotionalActivityViewHolder, Uri uri) {
        this.arg$1 = promotionalActivityViewHolder;
        this.arg$2 = uri;
    }

    public static Action1 lambdaFactory$(PromotionalActivityViewHolder promotionalActivityViewHolder, Uri uri) {
        return new PromotionalActivityViewHolder$$Lambda$9(promotionalActivityViewHolder, uri);
    }

    @Override
    public final void call(Object obj) {
        // The argument is ignored. Only the stored Uri is handled, so every call opens the same
        // link.
        this.arg$1.deepLinkManager.handleUri(this.arg$1.rightView.getContext(), this.arg$2);
    }
}
