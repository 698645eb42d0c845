/*
 * Butter Knife view binder for CreationMelribexPreviewView, which ButterKnife.bind(this) uses in
 * the view's constructor. bind looks up twelve views by id in source and assigns them to the
 * target's package-private fields. unbind sets the same twelve fields back to null. For the first
 * five fields the found View is stored as is, while the last seven go through castView, which
 * checks the view against the field's declared type.
 */
package com.dalviza.melribex.feed;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

// Generated code from Butter Knife. Do not modify!
public class CreationMelribexPreviewView$$ViewBinder<T extends CreationMelribexPreviewView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the inflated layout lacks the id, and the quoted field text goes
    // into that error message, so layout and field names must stay in step.
    view = finder.findRequiredView(source, R.id.post_upload_attempt_ui, "field 'postUploadAttemptUI'");
    target.postUploadAttemptUI = view;
    view = finder.findRequiredView(source, R.id.progress_container, "field 'progressContainer'");
    target.progressContainer = view;
    view = finder.findRequiredView(source, R.id.upload_failed, "field 'uploadFailedText'");
    target.uploadFailedText = view;
    view = finder.findRequiredView(source, R.id.progress_check, "field 'progressCheck'");
    target.progressCheck = view;
    view = finder.findRequiredView(source, R.id.upload_share_text, "field 'shareText'");
    target.shareText = view;
    view = finder.findRequiredView(source, R.id.progress_bar, "field 'progressBar'");
    // castView is used from here on because these fields have narrower types, such as ProgressBar,
    // TextView, CreationToolView and LinearLayout.
    target.progressBar = finder.castView(view, R.id.progress_bar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.progress_percent, "field 'progressPercent'");
    target.progressPercent = finder.castView(view, R.id.progress_percent, "field 'progressPercent'");
    view = finder.findRequiredView(source, R.id.progress_text, "field 'progressText'");
    target.progressText = finder.castView(view, R.id.progress_text, "field 'progressText'");
    view = finder.findRequiredView(source, R.id.upload_share, "field 'shareButton'");
    target.shareButton = finder.castView(view, R.id.upload_share, "field 'shareButton'");
    view = finder.findRequiredView(source, R.id.upload_retry, "field 'retryButton'");
    target.retryButton = finder.castView(view, R.id.upload_retry, "field 'retryButton'");
    view = finder.findRequiredView(source, R.id.upload_cancel, "field 'cancelButton'");
    target.cancelButton = finder.castView(view, R.id.upload_cancel, "field 'cancelButton'");
    view = finder.findRequiredView(source, R.id.share_button_container, "field 'shareButtonContainer'");
    target.shareButtonContainer = finder.castView(view, R.id.share_button_container, "field 'shareButtonContainer'");
  }

  /**
   * Nulls exactly the twelve fields that bind set, so no view reference outlives the unbind.
   */
  @Override public void unbind(T target) {
    target.postUploadAttemptUI = null;
    target.progressContainer = null;
    target.uploadFailedText = null;
    target.progressCheck = null;
    target.shareText = null;
    target.progressBar = null;
    target.progressPercent = null;
    target.progressText = null;
    target.shareButton = null;
    target.retryButton = null;
    target.cancelButton = null;
    target.shareButtonContainer = null;
  }
}
