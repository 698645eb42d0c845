/*
 * Fills and clears ActivityBubbleView's six view fields. Bind looks up each id in the source as a
 * required view, casts it to the field's type and stores it on the target, while unbind sets the
 * same six fields back to null.
 */
package com.dalviza.melribex.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class ActivityBubbleView$$ViewBinder<T extends ActivityBubbleView> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // The quoted description is given to the finder for its error message when the id is
        // missing or the view has another type.
        target.likesText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.activity_bubble_likes, "field 'likes'"), R.id.activity_bubble_likes, "field 'likes'");
        target.commentsText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.activity_bubble_comments, "field 'comments'"), R.id.activity_bubble_comments, "field 'comments'");
        target.followsText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.activity_bubble_follows, "field 'follows'"), R.id.activity_bubble_follows, "field 'follows'");
        target.likesImage = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.activity_bubble_likes_image, "field 'likesIcon'"), R.id.activity_bubble_likes_image, "field 'likesIcon'");
        target.commentsImage = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.activity_bubble_comments_image, "field 'commentsIcon'"), R.id.activity_bubble_comments_image, "field 'commentsIcon'");
        target.followsImage = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.activity_bubble_follows_image, "field 'followsIcon'"), R.id.activity_bubble_follows_image, "field 'followsIcon'");
    }

    @Override
    public void unbind(T target) {
        // After unbind the target no longer holds its views, so bind must run again before
        // setActivityCounts touches them.
        target.likesText = null;
        target.commentsText = null;
        target.followsText = null;
        target.likesImage = null;
        target.commentsImage = null;
        target.followsImage = null;
    }
}
