/*
 * Acts as an Action1 that passes each emitted String, along with the captured fragment, to the
 * static lambda$configureRichTextTechnology$8. create makes a new instance each time because each
 * one holds its fragment.
 */
package com.dalviza.melribex.feed;

import rx.functions.Action1;

final class MelribexDetailFragment$$Lambda$3 implements Action1 {
    private final MelribexDetailFragment arg$1;

    private MelribexDetailFragment$$Lambda$3(MelribexDetailFragment melribexDetailFragment) {
        this.arg$1 = melribexDetailFragment;
    }

    public static Action1 create(MelribexDetailFragment melribexDetailFragment) {
        return new MelribexDetailFragment$$Lambda$3(melribexDetailFragment);
    }

    @Override
    public void call(Object obj) {
        MelribexDetailFragment.lambda$configureRichTextTechnology$8(this.arg$1, (String) obj);
    }
}
