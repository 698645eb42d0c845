/*
 * Runs when a comment page arrives. It hands the page to the adapter, opens a share dialog if a
 * share is pending, and sets the toolbar title from the comment count.
 */
package com.dalviza.melribex.feed.v2;

import android.content.DialogInterface;

import com.annimon.stream.Optional;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.api.Page;
import com.dalviza.melribex.metrics.events.creation.ShareAttemptedEvent;
import com.dalviza.melribex.util.Ints;
import com.dalviza.melribex.util.Strings;
import com.dalviza.melribex.widget.MelribexShareHelper;

import rx.functions.Action1;

public final class PageLoadedAction implements Action1 {
    private final MelribexDetailFragmentV2 fragment;

    private PageLoadedAction(final MelribexDetailFragmentV2 fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(final MelribexDetailFragmentV2 fragment) {
        return new PageLoadedAction(fragment);
    }

    @Override
    public final void call(final Object o) {
        // The raw Action1 passes Object, so the value must be a Page.
        final Page page = (Page)o;
        MelribexShareHelper shareHelper;
        fragment.adapter.setCommentPage(page);
        // A pending share opens the dialog only once the melribex is also loaded. The video is
        // paused while the dialog is shown and resumed on dismiss. Clearing pendingShareId keeps
        // later pages from opening the dialog again.
        if (fragment.pendingShareId != null && fragment.melribex != null) {
            new ShareAttemptedEvent().withMelribex(fragment.melribex).withLocation(ShareAttemptedEvent.Location.CreationFlow).send();
            shareHelper = new MelribexShareHelper((RxBaseActivity) fragment.getActivity(), fragment.pendingShareId);
            shareHelper.setMelribex(fragment.melribex);
            shareHelper.showShareDialog(Optional.of((DialogInterface.OnDismissListener) dialog -> fragment.adapter.resumeVideo()), null);
            fragment.adapter.pauseVideo();
            fragment.pendingShareId = null;
        }

        // The comment count picks the plural form and is also formatted for display. The melribex
        // must be non-null by this point.
        fragment.toolbar.setTitle(fragment.getResources().getQuantityString(R.plurals.fg_string_comments, Ints.clampToInt(fragment.melribex.getCounts().getComments()), Strings.formatNumber(fragment.melribex.getCounts().getComments())));
    }
}
