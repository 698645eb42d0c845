/*
 * Fills the six view fields of a HashtagHeaderView from its inflated layout and clears them again.
 * bind looks up each id under the given source through the ButterKnife finder and casts it to
 * TextView or UserAvatarView where the field needs that type; unbind nulls the same fields.
 */
package com.dalviza.melribex.hashtag;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.user.UserAvatarView;

public class HashtagHeaderView$$ViewBinder<T extends HashtagHeaderView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The quoted text names the field in the error the finder raises when this id is absent, so
    // the layout must contain every id bound here.
    target.createdByText = (View) finder.findRequiredView(source, R.id.created_by, "field 'createdByText'");
    target.creatorContainer = (View) finder.findRequiredView(source, R.id.creator_container, "field 'creatorContainer'");
    target.followButton = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.follow_button, "field 'followButton'"), R.id.follow_button, "field 'followButton'");
    target.body = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.body, "field 'body'"), R.id.body, "field 'body'");
    target.avatar = (UserAvatarView) finder.castView((View) finder.findRequiredView(source, R.id.avatar, "field 'avatar'"), R.id.avatar, "field 'avatar'");
    target.creatorName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.creator_name, "field 'creatorName'"), R.id.creator_name, "field 'creatorName'");
  }

  /**
   * Nulls exactly the fields bind filled, so the target stops holding the views.
   */
  @Override public void unbind(final T target) {
    target.createdByText = null;
    target.creatorContainer = null;
    target.followButton = null;
    target.body = null;
    target.avatar = null;
    target.creatorName = null;
  }
}
