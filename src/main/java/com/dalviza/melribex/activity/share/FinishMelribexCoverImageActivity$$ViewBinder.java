/*
 * Binds a FinishMelribexCoverImageActivity's view fields to the views in its layout through
 * ButterKnife, and clears them again. bind looks up each field by resource id in source and casts
 * it to the field's type. unbind sets back to null every field that bind assigns, so the activity
 * keeps no references to those views afterwards. A field added to one method has to be added to
 * the other, or it stays bound after unbind.
 */
package com.dalviza.melribex.activity.share;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.creation.view.AutoCompleteOverlayView;
import com.dalviza.melribex.view.RichEditText;

public class FinishMelribexCoverImageActivity$$ViewBinder<T extends FinishMelribexCoverImageActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * findRequiredView fails when the id is not found in source, and castView fails when the found
     * view is not of the requested type. Both failures use the quoted description string in their
     * message, so bind either assigns every field or stops at the first missing or mismatched
     * view.
     */
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.titleView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.title, "field 'title'"), R.id.title, "field 'title'");
        // Fields typed as plain View need no cast, so they skip castView and take the found view
        // directly.
        target.videoThumbs = (View) finder.findRequiredView(source, R.id.video_thumbs, "field 'videoThumbs'");
        target.videoThumbsContainer = (View) finder.findRequiredView(source, R.id.video_thumbs_container, "field 'videoThumbsContainer'");
        // The description strings only label error messages, so here the text 'progress' appears
        // for a missing render_progress view, not the field name renderProgress.
        target.renderProgress = (ProgressBar) finder.castView((View) finder.findRequiredView(source, R.id.render_progress, "field 'progress'"), R.id.render_progress, "field 'progress'");
        target.progressContainer = (View) finder.findRequiredView(source, R.id.progress_container, "field 'progressContainer'");
        target.coverImageView = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.image, "field 'image'"), R.id.image, "field 'image'");
        target.selectedFrameContainer = (View) finder.findRequiredView(source, R.id.selected_frame_container, "field 'selectedFrameContainer'");
        target.selectedFrame = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.selected_frame, "field 'selectedFrame'"), R.id.selected_frame, "field 'selectedFrame'");
        target.captionEditText = (RichEditText) finder.castView((View) finder.findRequiredView(source, R.id.caption_edit_text, "field 'editTextCaption'"), R.id.caption_edit_text, "field 'editTextCaption'");
        target.ctaView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.cta_view, "field 'ctaTapToAddTitleView'"), R.id.cta_view, "field 'ctaTapToAddTitleView'");
        target.doneButton = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.done_button, "field 'doneButton'"), R.id.done_button, "field 'doneButton'");
        target.contentView = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.content, "field 'content'"), R.id.content, "field 'content'");
        target.coverImageContainer = (View) finder.findRequiredView(source, R.id.cover_image_container, "field 'coverImageContainer'");
        // The overlay is cast to the app's own AutoCompleteOverlayView, so the layout must declare
        // that class for this id or castView fails.
        target.autoCompleteOverlay = (AutoCompleteOverlayView) finder.castView((View) finder.findRequiredView(source, R.id.auto_complete_overlay, "field 'autoCompleteOverlay'"), R.id.auto_complete_overlay, "field 'autoCompleteOverlay'");
        target.audienceContainer = (View) finder.findRequiredView(source, R.id.audience_container, "field 'audienceContainer'");
        target.audienceOptionsContainer = (View) finder.findRequiredView(source, R.id.audience_options_container, "field 'audienceOptionsContainer'");
        target.audienceFollowersContainer = (View) finder.findRequiredView(source, R.id.audience_followers_container, "field 'audienceFollowersContainer'");
        target.audienceHiddenContainer = (View) finder.findRequiredView(source, R.id.audience_hidden_container, "field 'audienceHiddenContainer'");
        target.audienceFollowersIndicator = (View) finder.findRequiredView(source, R.id.audience_followers_indicator, "field 'audienceFollowersIndicator'");
        target.audienceHiddenIndicator = (View) finder.findRequiredView(source, R.id.audience_hidden_indicator, "field 'audienceHiddenIndicator'");
        target.audienceLabel = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.audience, "field 'audience'"), R.id.audience, "field 'audience'");
        target.chevronIcon = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.chevron, "field 'chevron'"), R.id.chevron, "field 'chevron'");
        // The five frame views are bound one by one, each to its own numbered id, video_frame1
        // through video_frame5.
        target.videoFrame1 = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.video_frame1, "field 'videoFrame1'"), R.id.video_frame1, "field 'videoFrame1'");
        target.videoFrame2 = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.video_frame2, "field 'videoFrame2'"), R.id.video_frame2, "field 'videoFrame2'");
        target.videoFrame3 = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.video_frame3, "field 'videoFrame3'"), R.id.video_frame3, "field 'videoFrame3'");
        target.videoFrame4 = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.video_frame4, "field 'videoFrame4'"), R.id.video_frame4, "field 'videoFrame4'");
        target.videoFrame5 = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.video_frame5, "field 'videoFrame5'"), R.id.video_frame5, "field 'videoFrame5'");
    }

    /**
     * Nulls the same fields bind assigned, and in the same order. Accessing any of these views
     * after this runs will hit null.
     */
    @Override
    public void unbind(T target) {
        target.titleView = null;
        target.videoThumbs = null;
        target.videoThumbsContainer = null;
        target.renderProgress = null;
        target.progressContainer = null;
        target.coverImageView = null;
        target.selectedFrameContainer = null;
        target.selectedFrame = null;
        target.captionEditText = null;
        target.ctaView = null;
        target.doneButton = null;
        target.contentView = null;
        target.coverImageContainer = null;
        target.autoCompleteOverlay = null;
        target.audienceContainer = null;
        target.audienceOptionsContainer = null;
        target.audienceFollowersContainer = null;
        target.audienceHiddenContainer = null;
        target.audienceFollowersIndicator = null;
        target.audienceHiddenIndicator = null;
        target.audienceLabel = null;
        target.chevronIcon = null;
        target.videoFrame1 = null;
        target.videoFrame2 = null;
        target.videoFrame3 = null;
        target.videoFrame4 = null;
        target.videoFrame5 = null;
    }
}
