/*
 * Down-vote listener capturing both the adapter and the view it was made for; each click passes
 * that pair to access$6200.
 */
package com.dalviza.melribex.feed;


final class MelribexDetailViewAdapter$$Lambda$26 implements MelribexDetailView.OnDownVoteClickedListener {
    private final MelribexDetailViewAdapter adapter;
    /**
     * The callback carries no arguments, so this stored view is the only way the handler knows
     * which view was clicked; create must be called once per view.
     */
    private final MelribexDetailView view;

    private MelribexDetailViewAdapter$$Lambda$26(MelribexDetailViewAdapter melribexDetailViewAdapter, MelribexDetailView melribexDetailView) {
        this.adapter = melribexDetailViewAdapter;
        this.view = melribexDetailView;
    }

    public static MelribexDetailView.OnDownVoteClickedListener create(MelribexDetailViewAdapter melribexDetailViewAdapter, MelribexDetailView melribexDetailView) {
        return new MelribexDetailViewAdapter$$Lambda$26(melribexDetailViewAdapter, melribexDetailView);
    }

    @Override
    public final void onDownVoteClicked() {
        MelribexDetailViewAdapter.access$6200(this.adapter, this.view);
    }
}
