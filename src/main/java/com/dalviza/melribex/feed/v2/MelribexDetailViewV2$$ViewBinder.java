/*
 * Connects each annotated field of MelribexDetailViewV2 to its view in the inflated layout and
 * routes clicks to the target's handler methods. bind looks up each id through the Finder and
 * casts the view to the field's type. For the six clickable views it also attaches a
 * DebouncingOnClickListener that calls one of four handlers: comment, share, avatar or back.
 * Comment clicks come from both the icon and the truncated count, and avatar clicks come from both
 * the avatar and the name. unbind reverses only the field assignments.
 */
package com.dalviza.melribex.feed.v2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalviza.melribex.R;
import com.dalviza.melribex.player.VideoAssetView;
import com.dalviza.melribex.user.UserAvatarView;
import com.dalviza.melribex.view.PosterAssetView;
import com.dalviza.melribex.view.RichTextView;
import com.dalviza.melribex.view.VolumeAdjustView;

/**
 * Binds every annotated view of MelribexDetailViewV2 and wires its click methods. All of these
 * views are required.
 */
public class MelribexDetailViewV2$$ViewBinder<T extends MelribexDetailViewV2> implements ButterKnife.ViewBinder<T> {
    /**
     * Every lookup uses findRequiredView, so binding stops at the first id missing from the
     * layout, and the error carries that field's description.
     */
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // castView checks the found view against the field's type and reports a mismatch with the
        // same field description. A layout that puts the wrong widget under an id therefore fails
        // here rather than at first use.
        target.layout = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.layout, "field 'layout'"), R.id.layout, "field 'layout'");
        target.coverImage = (PosterAssetView) finder.castView((View) finder.findRequiredView(source, R.id.cover_image, "field 'coverImage'"), R.id.cover_image, "field 'coverImage'");
        target.video = (VideoAssetView) finder.castView((View) finder.findRequiredView(source, R.id.video, "field 'video'"), R.id.video, "field 'video'");
        // Fields declared as plain View skip castView, since findRequiredView already returns a
        // View.
        target.followContainer = (View) finder.findRequiredView(source, R.id.followContainer, "field 'followContainer'");
        target.followedCheckMark = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.followed_check_mark, "field 'followedCheckMark'"), R.id.followed_check_mark, "field 'followedCheckMark'");
        target.followText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.follow_text, "field 'followText'"), R.id.follow_text, "field 'followText'");
        target.likeIcon = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.like_count_icon, "field 'likeIcon'"), R.id.like_count_icon, "field 'likeIcon'");
        // For clickable views the lookup is kept in the local view, so the same instance gets both
        // the field and the listener. The description also names the handler, so a lookup error
        // mentions both uses.
        View view = (View) finder.findRequiredView(source, R.id.comment_count_icon, "field 'commentCountIcon' and method 'onCommentClicked'");
        target.commentCountIcon = (ImageView) finder.castView(view, R.id.comment_count_icon, "field 'commentCountIcon'");
        // DebouncingOnClickListener ignores clicks that arrive before it re-enables itself on the
        // main thread, so a burst of taps reaches onCommentClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCommentClicked();
            }
        });
        // The share icon calls onShareIconClicked, which sends the share event and then opens the
        // share dialog.
        view = (View) finder.findRequiredView(source, R.id.share_icon, "field 'shareIcon' and method 'onShareIconClicked'");
        target.shareIcon = (ImageView) finder.castView(view, R.id.share_icon, "field 'shareIcon'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onShareIconClicked();
            }
        });
        // The avatar and, below it, the name are bound to the same handler, onAvatarClicked,
        // through two separate listeners.
        view = (View) finder.findRequiredView(source, R.id.user_avatar, "field 'userAvatar' and method 'onAvatarClicked'");
        target.userAvatar = (UserAvatarView) finder.castView(view, R.id.user_avatar, "field 'userAvatar'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAvatarClicked();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.user_name, "field 'userName' and method 'onAvatarClicked'");
        target.userName = (TextView) finder.castView(view, R.id.user_name, "field 'userName'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAvatarClicked();
            }
        });
        target.userVerifiedBadge = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.user_verified_badge, "field 'userVerifiedBadge'"), R.id.user_verified_badge, "field 'userVerifiedBadge'");
        target.workingIndicator = (ProgressBar) finder.castView((View) finder.findRequiredView(source, R.id.working_indicator, "field 'workingIndicator'"), R.id.working_indicator, "field 'workingIndicator'");
        // The back button only forwards to onBackButtonPressed, which checks for a listener
        // itself.
        view = (View) finder.findRequiredView(source, R.id.back_button, "field 'backButton' and method 'onBackButtonPressed'");
        target.backButton = (FrameLayout) finder.castView(view, R.id.back_button, "field 'backButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBackButtonPressed();
            }
        });
        target.volumeLayout = (View) finder.findRequiredView(source, R.id.volumeLayout, "field 'volumeLayout'");
        target.volume = (VolumeAdjustView) finder.castView((View) finder.findRequiredView(source, R.id.volume, "field 'volume'"), R.id.volume, "field 'volume'");
        target.heart = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.heart, "field 'heart'"), R.id.heart, "field 'heart'");
        target.playerViews = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.player_views, "field 'playerViews'"), R.id.player_views, "field 'playerViews'");
        target.likeCountTruncated = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.like_count_truncated, "field 'likeCountTruncated'"), R.id.like_count_truncated, "field 'likeCountTruncated'");
        // The truncated comment count repeats the comment icon's wiring, giving two touch targets
        // for the same handler.
        view = (View) finder.findRequiredView(source, R.id.comment_count_truncated, "field 'commentCountTruncated' and method 'onCommentClicked'");
        target.commentCountTruncated = (TextView) finder.castView(view, R.id.comment_count_truncated, "field 'commentCountTruncated'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCommentClicked();
            }
        });
        target.playerProgress = (ProgressBar) finder.castView((View) finder.findRequiredView(source, R.id.play_progress, "field 'playerProgress'"), R.id.play_progress, "field 'playerProgress'");
        // The field flipInfoFooter is bound to R.id.melribex_info_container, so search by that id
        // when tracing this field in the layout.
        target.flipInfoFooter = (View) finder.findRequiredView(source, R.id.melribex_info_container, "field 'flipInfoFooter'");
        target.likeCommentShare = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.like_comment_share, "field 'likeCommentShare'"), R.id.like_comment_share, "field 'likeCommentShare'");
        target.userCaptionContainer = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.user_caption_container, "field 'userCaptionContainer'"), R.id.user_caption_container, "field 'userCaptionContainer'");
        // overflowIcon, tagsContainer and the challenge bubble container and tag are plain Views
        // with no click wiring here. The clicks on the overflow icon and the challenge bubble are
        // subscribed through RxView in the view's constructor instead.
        target.overflowIcon = (View) finder.findRequiredView(source, R.id.overflow, "field 'overflowIcon'");
        target.commentText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.comment_text, "field 'commentText'"), R.id.comment_text, "field 'commentText'");
        target.caption = (RichTextView) finder.castView((View) finder.findRequiredView(source, R.id.caption, "field 'caption'"), R.id.caption, "field 'caption'");
        target.tagsContainer = (View) finder.findRequiredView(source, R.id.tagsContainer, "field 'tagsContainer'");
        target.tags = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tags, "field 'tags'"), R.id.tags, "field 'tags'");
        target.challengeBubbleContainer = (View) finder.findRequiredView(source, R.id.challenge_bubble_container, "field 'challengeBubbleContainer'");
        target.challengeBubbleTag = (View) finder.findRequiredView(source, R.id.challenge_bubble_tag, "field 'challengeBubbleTag'");
        target.challengeBubbleText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.challenge_bubble_text, "field 'challengeBubbleText'"), R.id.challenge_bubble_text, "field 'challengeBubbleText'");
    }

    /**
     * Nulls each field in the same order as bind. The listeners set in bind are not removed and
     * still refer to target.
     */
    @Override
    public void unbind(T target) {
        target.layout = null;
        target.coverImage = null;
        target.video = null;
        target.followContainer = null;
        target.followedCheckMark = null;
        target.followText = null;
        target.likeIcon = null;
        target.commentCountIcon = null;
        target.shareIcon = null;
        target.userAvatar = null;
        target.userName = null;
        target.userVerifiedBadge = null;
        target.workingIndicator = null;
        target.backButton = null;
        target.volumeLayout = null;
        target.volume = null;
        target.heart = null;
        target.playerViews = null;
        target.likeCountTruncated = null;
        target.commentCountTruncated = null;
        target.playerProgress = null;
        target.flipInfoFooter = null;
        target.likeCommentShare = null;
        target.userCaptionContainer = null;
        target.overflowIcon = null;
        target.commentText = null;
        target.caption = null;
        target.tagsContainer = null;
        target.tags = null;
        target.challengeBubbleContainer = null;
        target.challengeBubbleTag = null;
        target.challengeBubbleText = null;
    }
}
