/*
 * Connects MelribexDetailView's view fields to the views of its layout by resource id and releases
 * them afterwards. bind looks up each id in source through the given Finder, casts the result
 * where the field is narrower than View, assigns it on target, and installs one click handler that
 * routes back-button taps to target.onBackButtonPressed. unbind reverses only the field
 * assignments. The generic T lets the binder serve subclasses, and because fields are written
 * directly they cannot be private.
 */
package com.dalviza.melribex.feed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalviza.melribex.R;
import com.dalviza.melribex.player.VideoAssetView;
import com.dalviza.melribex.user.UserAvatarView;
import com.dalviza.melribex.view.MarqueeView;
import com.dalviza.melribex.view.PosterAssetView;
import com.dalviza.melribex.view.RichTextView;
import com.dalviza.melribex.view.VolumeAdjustView;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Binds every annotated view field of MelribexDetailView to its layout view, and clears them all
 * again on unbind.
 */
public class MelribexDetailView$$ViewBinder<T extends MelribexDetailView> implements ButterKnife.ViewBinder<T> {
    /**
     * Assignments run one after another with no rollback: findRequiredView fails when an id is
     * absent from source and castView fails when the view has the wrong type, so any field
     * assigned before such a failure stays set while later ones keep their old values. The quoted
     * text in each call is the description used in those failure messages.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Every lookup in bind is required, so source must contain a view for each of these ids;
        // nothing here tolerates an absent view.
        target.layout = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.layout, "field 'layout'"), R.id.layout, "field 'layout'");
        // coverImage and video must be the custom PosterAssetView and VideoAssetView; castView
        // fails if the layout uses another class at those ids.
        target.coverImage = (PosterAssetView) finder.castView((View) finder.findRequiredView(source, R.id.cover_image, "field 'coverImage'"), R.id.cover_image, "field 'coverImage'");
        target.video = (VideoAssetView) finder.castView((View) finder.findRequiredView(source, R.id.video, "field 'video'"), R.id.video, "field 'video'");
        // Fields typed as plain View skip castView, since findRequiredView already yields a View;
        // narrower fields such as ViewGroup, ImageView or the custom view classes go through
        // castView.
        target.followContainer = (View) finder.findRequiredView(source, R.id.followContainer, "field 'followContainer'");
        target.followedCheckMark = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.followed_check_mark, "field 'followedCheckMark'"), R.id.followed_check_mark, "field 'followedCheckMark'");
        target.followText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.follow_text, "field 'followText'"), R.id.follow_text, "field 'followText'");
        target.likeIcon = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.like_count_icon, "field 'likeIcon'"), R.id.like_count_icon, "field 'likeIcon'");
        target.likeContainer = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.like_container, "field 'likeContainer'"), R.id.like_container, "field 'likeContainer'");
        target.shareContainer = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.share_container, "field 'shareContainer'"), R.id.share_container, "field 'shareContainer'");
        target.userAvatarContainer = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.user_avatar_container, "field 'userAvatarContainer'"), R.id.user_avatar_container, "field 'userAvatarContainer'");
        target.commentContainer = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.comment_container, "field 'commentContainer'"), R.id.comment_container, "field 'commentContainer'");
        target.commentCountIcon = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.comment_count_icon, "field 'commentCountIcon'"), R.id.comment_count_icon, "field 'commentCountIcon'");
        target.shareIcon = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.share_icon, "field 'shareIcon'"), R.id.share_icon, "field 'shareIcon'");
        // Description strings name the Java field, not the id, so failure messages point at the
        // field; shareIconOnOwnFLip binds to share_icon_own_flip, and renaming either side means
        // editing both the id and the quoted text.
        target.shareIconOnOwnFLip = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.share_icon_own_flip, "field 'shareIconOnOwnFLip'"), R.id.share_icon_own_flip, "field 'shareIconOnOwnFLip'");
        target.userAvatar = (UserAvatarView) finder.castView((View) finder.findRequiredView(source, R.id.user_avatar, "field 'userAvatar'"), R.id.user_avatar, "field 'userAvatar'");
        target.userName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.user_name, "field 'userName'"), R.id.user_name, "field 'userName'");
        target.userVerifiedBadge = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.user_verified_badge, "field 'userVerifiedBadge'"), R.id.user_verified_badge, "field 'userVerifiedBadge'");
        target.workingIndicator = (ProgressBar) finder.castView((View) finder.findRequiredView(source, R.id.working_indicator, "field 'workingIndicator'"), R.id.working_indicator, "field 'workingIndicator'");
        target.backContainer = (View) finder.findRequiredView(source, R.id.back_container, "field 'backContainer'");
        // The back button is looked up once and used twice, as the backButton field and as the
        // host for the click handler, which is why its description names both the field and the
        // method.
        View view = (View) finder.findRequiredView(source, R.id.back_button, "field 'backButton' and method 'onBackButtonPressed'");
        target.backButton = view;
        // target is final so the anonymous listener can capture it; the listener keeps a reference
        // to target for as long as the back button holds it, and ButterKnife's
        // DebouncingOnClickListener filters rapid repeat clicks before calling doClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                // The clicked view argument is ignored; onBackButtonPressed takes no arguments and
                // must be visible from this package.
                target.onBackButtonPressed();
            }
        });
        target.downVoteButton = (View) finder.findRequiredView(source, R.id.downvote_button, "field 'downVoteButton'");
        // volumeLayout stays a plain View, while volume inside it must be a VolumeAdjustView or
        // castView fails.
        target.volumeLayout = (View) finder.findRequiredView(source, R.id.volumeLayout, "field 'volumeLayout'");
        target.volume = (VolumeAdjustView) finder.castView((View) finder.findRequiredView(source, R.id.volume, "field 'volume'"), R.id.volume, "field 'volume'");
        target.heart = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.heart, "field 'heart'"), R.id.heart, "field 'heart'");
        target.playerViews = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.player_views, "field 'playerViews'"), R.id.player_views, "field 'playerViews'");
        target.likeCountTruncated = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.like_count_truncated, "field 'likeCountTruncated'"), R.id.like_count_truncated, "field 'likeCountTruncated'");
        target.commentCountTruncated = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.comment_count_truncated, "field 'commentCountTruncated'"), R.id.comment_count_truncated, "field 'commentCountTruncated'");
        target.shareCountTruncated = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.share_count_truncated, "field 'shareCountTruncated'"), R.id.share_count_truncated, "field 'shareCountTruncated'");
        target.playerProgress = (ProgressBar) finder.castView((View) finder.findRequiredView(source, R.id.play_progress, "field 'playerProgress'"), R.id.play_progress, "field 'playerProgress'");
        // flipInfoFooter takes the view with id melribex_info_container; field and id names also
        // differ for likeIcon, playerProgress, arrow, replay and several others, so look ids up in
        // this binder rather than guessing them from field names.
        target.flipInfoFooter = (View) finder.findRequiredView(source, R.id.melribex_info_container, "field 'flipInfoFooter'");
        target.likeCommentShare = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.like_comment_share, "field 'likeCommentShare'"), R.id.like_comment_share, "field 'likeCommentShare'");
        target.userCaptionContainer = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.user_caption_container, "field 'userCaptionContainer'"), R.id.user_caption_container, "field 'userCaptionContainer'");
        target.overflowIcon = (View) finder.findRequiredView(source, R.id.overflow, "field 'overflowIcon'");
        target.commentText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.comment_text, "field 'commentText'"), R.id.comment_text, "field 'commentText'");
        target.caption = (RichTextView) finder.castView((View) finder.findRequiredView(source, R.id.caption, "field 'caption'"), R.id.caption, "field 'caption'");
        target.tagsContainer = (View) finder.findRequiredView(source, R.id.tagsContainer, "field 'tagsContainer'");
        target.tags = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tags, "field 'tags'"), R.id.tags, "field 'tags'");
        target.musicContainer = (View) finder.findRequiredView(source, R.id.music_container, "field 'musicContainer'");
        target.musicName = (MarqueeView) finder.castView((View) finder.findRequiredView(source, R.id.music_name, "field 'musicName'"), R.id.music_name, "field 'musicName'");
        target.stickerContainer = (View) finder.findRequiredView(source, R.id.sticker_container, "field 'stickerContainer'");
        // stickerIcon must be de.hdodenhof's CircleImageView, so a plain ImageView at sticker_icon
        // fails castView.
        target.stickerIcon = (CircleImageView) finder.castView((View) finder.findRequiredView(source, R.id.sticker_icon, "field 'stickerIcon'"), R.id.sticker_icon, "field 'stickerIcon'");
        target.stickerName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.sticker_name, "field 'stickerName'"), R.id.sticker_name, "field 'stickerName'");
        target.shareTooltip = (View) finder.findRequiredView(source, R.id.share_tooltip, "field 'shareTooltip'");
        target.bottomGradient = (View) finder.findRequiredView(source, R.id.bottom_gradient, "field 'bottomGradient'");
        target.shareGuideLayout = (View) finder.findRequiredView(source, R.id.layout_share_guide, "field 'shareGuideLayout'");
        target.swipeGuideLayout = (View) finder.findRequiredView(source, R.id.layout_swipe_up_guide, "field 'swipeGuideLayout'");
        target.arrow = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.img_arrow, "field 'arrow'"), R.id.img_arrow, "field 'arrow'");
        // The four share layouts are bound as ViewGroup, so their views in the layout must be
        // ViewGroup subclasses or castView fails.
        target.shareFacebook = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.layout_share_facebook, "field 'shareFacebook'"), R.id.layout_share_facebook, "field 'shareFacebook'");
        target.shareInstagram = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.layout_share_instagram, "field 'shareInstagram'"), R.id.layout_share_instagram, "field 'shareInstagram'");
        target.shareMessenger = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.layout_share_messenger, "field 'shareMessenger'"), R.id.layout_share_messenger, "field 'shareMessenger'");
        target.shareWhatsapp = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.layout_share_whatsapp, "field 'shareWhatsapp'"), R.id.layout_share_whatsapp, "field 'shareWhatsapp'");
        target.replay = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.layout_replay, "field 'replay'"), R.id.layout_replay, "field 'replay'");
        // swipeLeftGuideLayout is typed ViewGroup while swipeGuideLayout above is plain View, so
        // only this guide's view must be a container.
        target.swipeLeftGuideLayout = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.layout_swipe_left_guide, "field 'swipeLeftGuideLayout'"), R.id.layout_swipe_left_guide, "field 'swipeLeftGuideLayout'");
    }

    /**
     * Only target's fields change and no view is touched, so the back button keeps its click
     * listener and that listener still refers to target; calling unbind twice just writes null
     * again.
     */
    @Override
    public void unbind(T target) {
        // Order mirrors bind; after unbind every one of these fields reads null, so code that may
        // run after unbind has to check before using them.
        target.layout = null;
        target.coverImage = null;
        target.video = null;
        target.followContainer = null;
        target.followedCheckMark = null;
        target.followText = null;
        target.likeIcon = null;
        target.likeContainer = null;
        target.shareContainer = null;
        target.userAvatarContainer = null;
        target.commentContainer = null;
        target.commentCountIcon = null;
        target.shareIcon = null;
        target.shareIconOnOwnFLip = null;
        target.userAvatar = null;
        target.userName = null;
        target.userVerifiedBadge = null;
        target.workingIndicator = null;
        target.backContainer = null;
        target.backButton = null;
        target.downVoteButton = null;
        target.volumeLayout = null;
        target.volume = null;
        target.heart = null;
        target.playerViews = null;
        target.likeCountTruncated = null;
        target.commentCountTruncated = null;
        target.shareCountTruncated = null;
        target.playerProgress = null;
        target.flipInfoFooter = null;
        target.likeCommentShare = null;
        target.userCaptionContainer = null;
        target.overflowIcon = null;
        target.commentText = null;
        target.caption = null;
        target.tagsContainer = null;
        target.tags = null;
        target.musicContainer = null;
        target.musicName = null;
        target.stickerContainer = null;
        target.stickerIcon = null;
        target.stickerName = null;
        target.shareTooltip = null;
        target.bottomGradient = null;
        target.shareGuideLayout = null;
        target.swipeGuideLayout = null;
        target.arrow = null;
        target.shareFacebook = null;
        target.shareInstagram = null;
        target.shareMessenger = null;
        target.shareWhatsapp = null;
        target.replay = null;
        // The fields cleared here match the fields assigned in bind one for one, so a field added
        // to bind needs a matching null assignment here.
        target.swipeLeftGuideLayout = null;
    }
}
