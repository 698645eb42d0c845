/*
 * Turns RichTextView.OnRichTextItemClickedListener callbacks into a stream by pushing each clicked
 * RichTextItem into the captured PublishRelay, whose subscribers then receive the clicks.
 */
package com.dalviza.melribex.feed;

import com.dalviza.melribex.api.melribex.RichTextItem;
import com.dalviza.melribex.view.RichTextView;
import com.jakewharton.rxrelay.PublishRelay;


final /* synthetic */ class MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$$Lambda$11 implements com.dalviza.melribex.view.RichTextView.OnRichTextItemClickedListener {
    private final PublishRelay arg$1;

    private MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$$Lambda$11(PublishRelay publishRelay) {
        this.arg$1 = publishRelay;
    }

    public static RichTextView.OnRichTextItemClickedListener lambdaFactory$(PublishRelay publishRelay) {
        return new MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$$Lambda$11(publishRelay);
    }

    @Override
    public void onItemClicked(RichTextItem richTextItem) {
        // A PublishRelay delivers only to subscribers present at the time of the call and has no
        // terminal state, so clicks made before anyone subscribes are dropped.
        this.arg$1.call(richTextItem);
    }
}
