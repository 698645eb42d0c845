/*
 * Overflow-click listener bound to one adapter and one view at creation; the callback has no
 * arguments, so the stored view is what access$5600 receives.
 */
package com.dalviza.melribex.feed;


final class MelribexDetailViewAdapter$$Lambda$16 implements MelribexDetailView.OnOverflowClickedListener {
    private final MelribexDetailViewAdapter adapter;
    /**
     * Fixed at construction; the callback does not supply a view, so each view needs its own
     * instance made through create.
     */
    private final MelribexDetailView view;

    private MelribexDetailViewAdapter$$Lambda$16(MelribexDetailViewAdapter melribexDetailViewAdapter, MelribexDetailView melribexDetailView) {
        this.adapter = melribexDetailViewAdapter;
        this.view = melribexDetailView;
    }

    public static MelribexDetailView.OnOverflowClickedListener create(MelribexDetailViewAdapter melribexDetailViewAdapter, MelribexDetailView melribexDetailView) {
        return new MelribexDetailViewAdapter$$Lambda$16(melribexDetailViewAdapter, melribexDetailView);
    }

    @Override
    public final void onOverflowClicked() {
        MelribexDetailViewAdapter.access$5600(this.adapter, this.view);
    }
}
