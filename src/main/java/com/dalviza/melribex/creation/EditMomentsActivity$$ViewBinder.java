/*
 * Fills the view fields of an EditMomentsActivity from its layout by id, and clears them again on
 * unbind. ButterKnife's findRequiredView fails on a missing view and uses the field label in its
 * error message.
 */
package com.dalviza.melribex.creation;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class EditMomentsActivity$$ViewBinder<T extends EditMomentsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.done = finder.findRequiredView(source, R.id.edit_moments_done, "field 'done'");
    target.leftArrow = finder.findRequiredView(source, R.id.edit_moments_left_arrow, "field 'leftArrow'");
    target.rightArrow = finder.findRequiredView(source, R.id.edit_moments_right_arrow, "field 'rightArrow'");
    // moments is the one field that needs the ViewPager type, so the found view is cast, with the
    // same id and label used for any cast error.
    target.moments = finder.castView(finder.<View>findRequiredView(source, R.id.edit_moments_moments, "field 'moments'"), R.id.edit_moments_moments, "field 'moments'");
    target.rotateTool = finder.findRequiredView(source, R.id.edit_moments_rotate_tool, "field 'rotateTool'");
    target.duplicateTool = finder.findRequiredView(source, R.id.edit_moments_duplicate_tool, "field 'duplicateTool'");
  }

  /**
   * Nulling every field drops the activity's references to its views, so bind must run again
   * before any of them is used.
   */
  @Override public void unbind(T target) {
    target.done = null;
    target.leftArrow = null;
    target.rightArrow = null;
    target.moments = null;
    target.rotateTool = null;
    target.duplicateTool = null;
  }
}
