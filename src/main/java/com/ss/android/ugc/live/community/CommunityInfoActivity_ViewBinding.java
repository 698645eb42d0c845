/*
 * Binds CommunityInfoActivity's views and click handlers. The constructor looks up each required
 * view in the given root, casts it into the target's field, and attaches a debouncing listener
 * that calls the matching handler, keeping each clickable view. unbind clears every field and
 * listener and drops the target, after which a second unbind throws IllegalStateException.
 */
package com.ss.android.ugc.live.community;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.R;
import com.ss.android.ugc.core.widget.HSImageView;

public class CommunityInfoActivity_ViewBinding<T extends CommunityInfoActivity> implements Unbinder {
    /**
     * Null once unbind has run, which is how a repeated unbind is detected.
     */
    protected T target;
    /**
     * These clickable views are kept only so unbind can remove their listeners.
     */
    private View coverView;
    private View announcementView;
    private View backView;
    private View coverArrowView;
    private View announcementArrowView;

    public CommunityInfoActivity_ViewBinding(final T target, View view) {
        this.target = target;
        // findRequiredViewAsType fails with the quoted description if the view is absent or of
        // another type.
        target.titleTv = Utils.findRequiredViewAsType(view, R.id.title, "field 'titleTv'", TextView.class);
        target.hashtagNameTv = Utils.findRequiredViewAsType(view, com.ss.android.ugc.live.R.id.hashtag_name_tv,
                "field 'hashtagNameTv'", TextView.class);
        target.hashtagOwnerTv = Utils.findRequiredViewAsType(view, com.ss.android.ugc.live.R.id.hashtag_owner,
                "field 'hashtagOwnerTv'", TextView.class);
        // The cover image is both a field and a click target, so it is looked up once as a View
        // and then cast; the description names both uses.
        View clickView = Utils.findRequiredView(view, com.ss.android.ugc.live.R.id.hashtag_cover_iv,
                "field 'hashtagCoverIv' and " + "method 'clickToSelectCover'");
        target.hashtagCoverIv = Utils.castView(clickView, com.ss.android.ugc.live.R.id.hashtag_cover_iv,
                "field 'hashtagCoverIv'", HSImageView.class);
        this.coverView = clickView;
        // Tapping the cover image or its arrow calls clickToSelectCover; tapping the announcement
        // text or its arrow calls clickBulletin.
        clickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickToSelectCover();
            }
        });
        clickView = Utils.findRequiredView(view, com.ss.android.ugc.live.R.id.hashtag_announcement_tv,
                "field 'hashtagAnnouncementTv' and " + "method 'clickBulletin'");
        target.hashtagAnnouncementTv = Utils.castView(clickView, com.ss.android.ugc.live.R.id.hashtag_announcement_tv,
                "field " + "'hashtagAnnouncementTv'", TextView.class);
        this.announcementView = clickView;
        clickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickBulletin();
            }
        });
        // The back view has no field; only its click is bound.
        clickView = Utils.findRequiredView(view, com.ss.android.ugc.share.R.id.back, "method 'clickBack'");
        this.backView = clickView;
        clickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickBack();
            }
        });
        clickView = Utils.findRequiredView(view, com.ss.android.ugc.live.R.id.right_arrow_cover,
                "method 'clickToSelectCover'");
        this.coverArrowView = clickView;
        clickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickToSelectCover();
            }
        });
        clickView = Utils.findRequiredView(view, com.ss.android.ugc.live.R.id.right_arrow_announcement,
                "method 'clickBulletin'");
        this.announcementArrowView = clickView;
        clickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickBulletin();
            }
        });
    }

    @Override
    public void unbind() {
        CommunityInfoActivity activity = (CommunityInfoActivity) this.target;
        // target is cleared at the end of unbind, so a second call lands here.
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            activity.titleTv = null;
            activity.hashtagNameTv = null;
            activity.hashtagOwnerTv = null;
            activity.hashtagCoverIv = null;
            activity.hashtagAnnouncementTv = null;
            // Listeners are removed before the references are dropped, so the views stop calling
            // into the activity.
            this.coverView.setOnClickListener(null);
            this.coverView = null;
            this.announcementView.setOnClickListener(null);
            this.announcementView = null;
            this.backView.setOnClickListener(null);
            this.backView = null;
            this.coverArrowView.setOnClickListener(null);
            this.coverArrowView = null;
            this.announcementArrowView.setOnClickListener(null);
            this.announcementArrowView = null;
            this.target = null;
        }
    }
}
