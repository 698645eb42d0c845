/*
 * Tells StickyHeaderDecoration which comment-list positions start a section and what header text
 * each one shows. Both answers depend on whether the screen's currentComment is set.
 */
package com.dalviza.melribex.feed;

import android.view.View;

import com.annimon.stream.Optional;
import com.dalviza.melribex.R;
import com.dalviza.melribex.widget.StickyHeaderDecoration;

class MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$1 implements StickyHeaderDecoration.SectionCallback {
    final MelribexDetailViewAdapter.MelribexDetailCommentsAdapterVFullScreen this$0;
    final View val$view;

    MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$1(MelribexDetailViewAdapter.MelribexDetailCommentsAdapterVFullScreen screen, View view) {
        this.this$0 = screen;
        this.val$view = view;
    }

    @Override // com.dalviza.melribex.widget.StickyHeaderDecoration.SectionCallback
    public final boolean isSection(int i) {
        // With no currentComment only position 0 is a section; otherwise positions 0 and 1 are, so
        // that, for example, position 2 gives false in both cases.
        return (this.this$0.currentComment == null) ? i == 0 : i < 2;
    }

    @Override // com.dalviza.melribex.widget.StickyHeaderDecoration.SectionCallback
    public final CharSequence getSectionHeader(int i) {
        // Position 0 with a currentComment gets the current-comment label. Every other position
        // gets the count title, whose number comes from an Optional chain over commentCount
        // through Lambda$16 and Lambda$17 with 0L passed to its last call. With a currentComment,
        // position 1 shows the count title.
        return (i != 0 || this.this$0.currentComment == null) ? this.val$view.getContext().getString(R.string.fg_string_comment_count_title, Long.valueOf(((Long) Optional.b(this.this$0.commentCount).a(MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$$Lambda$16.lambdaFactory$()).a(MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$$Lambda$17.lambdaFactory$()).c(0L)).longValue())) : this.val$view.getContext().getString(R.string.fg_string_current_comment);
    }
}
