/*
 * Connects FullScreenMelribexDetailView to its inflated layout for ButterKnife. bind looks up each
 * required view by id in the source and casts it to the field's declared type where that type is
 * narrower than View. It stores the view on the target and, for ids that have a handler, attaches
 * a debouncing click listener that calls the target's method. unbind undoes only the field half,
 * setting each bound field back to null. The target reaches this class through its own
 * ButterKnife.bind call in initView, which runs right after inflating the layout, so every id
 * below must exist in that layout by then.
 */
package com.dalviza.melribex.feed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalviza.melribex.R;
import com.dalviza.melribex.player.VideoAssetView;
import com.dalviza.melribex.user.UserAvatarView;
import com.dalviza.melribex.view.PosterAssetView;
import com.dalviza.melribex.view.RichTextView;

/**
 * Assigns every bound field and click handler of FullScreenMelribexDetailView from its inflated
 * layout. The fields carry no access modifier, so this class in the same package can set them
 * directly.
 */
public class FullScreenMelribexDetailView$$ViewBinder<T extends FullScreenMelribexDetailView> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup goes through findRequiredView, so a layout without one of these ids makes bind
   * throw, with the quoted description naming the field or method. Fields assigned before that
   * point stay set. The one local view is reused for every id. Each listener captures target
   * rather than view, so reassigning view never changes which method a listener calls.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Fields declared as plain View are stored without castView. The two gradients are only faded
    // in and out, or shown and hidden, together with the rest of the chrome in the target's
    // setChromeVisible.
    view = finder.findRequiredView(source, R.id.top_gradient, "field 'topGradient'");
    target.topGradient = view;
    view = finder.findRequiredView(source, R.id.bottom_gradient, "field 'bottomGradient'");
    target.bottomGradient = view;
    // castView casts to the field's declared type, here PosterAssetView. A layout element of
    // another class fails at this point with the field description, not later with a bare
    // ClassCastException.
    view = finder.findRequiredView(source, R.id.cover_image, "field 'coverImage'");
    target.coverImage = finder.castView(view, R.id.cover_image, "field 'coverImage'");
    view = finder.findRequiredView(source, R.id.video, "field 'video'");
    target.video = finder.castView(view, R.id.video, "field 'video'");
    // music_attribution and music_attribution_icon both call onMusicIconClicked. Tapping either
    // the holder or the icon therefore sends the same events and opens the same music dialog.
    view = finder.findRequiredView(source, R.id.music_attribution, "field 'musicAttributionHolder' and method 'onMusicIconClicked'");
    target.musicAttributionHolder = view;
    // DebouncingOnClickListener keeps one enabled flag shared by all its instances and re-enables
    // it with a post to the main thread. A second click on any of these views that arrives before
    // that post runs is dropped, so two handlers cannot fire from one burst of taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onMusicIconClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.music_details, "field 'musicDetails'");
    target.musicDetails = finder.castView(view, R.id.music_details, "field 'musicDetails'");
    view = finder.findRequiredView(source, R.id.music_attribution_icon, "field 'musicAttributionIcon' and method 'onMusicIconClicked'");
    target.musicAttributionIcon = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onMusicIconClicked();
      }
    });
    // The follow view is cast to ImageView because the target later swaps its image in
    // updateFollowButton. Its click only reaches the target's followListener, so with no listener
    // set the tap has no effect.
    view = finder.findRequiredView(source, R.id.follow, "field 'follow' and method 'onFollowCreatedByUser'");
    target.follow = finder.castView(view, R.id.follow, "field 'follow'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onFollowCreatedByUser();
      }
    });
    // share_icon and share get separate handlers, but in the target both call share with the same
    // source label and no dismiss listener. Tapping either opens the same share dialog.
    view = finder.findRequiredView(source, R.id.share_icon, "field 'shareIcon' and method 'onShareIconClicked'");
    target.shareIcon = finder.castView(view, R.id.share_icon, "field 'shareIcon'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onShareIconClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.share, "field 'shareTextView' and method 'onShareTextClicked'");
    target.shareTextView = finder.castView(view, R.id.share, "field 'shareTextView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onShareTextClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.featureBadge, "field 'featureBadge'");
    target.featureBadge = finder.castView(view, R.id.featureBadge, "field 'featureBadge'");
    view = finder.findRequiredView(source, R.id.featuredDescription, "field 'featuredDescription'");
    target.featuredDescription = view;
    // like_count_icon gets a field but no listener here. The target subscribes to its clicks
    // through RxView with a 500 ms throttle, which sets the view's click listener itself.
    // reflip_count_icon below is handled the same way.
    view = finder.findRequiredView(source, R.id.like_count_icon, "field 'likeIcon'");
    target.likeIcon = finder.castView(view, R.id.like_count_icon, "field 'likeIcon'");
    // like_count opens the list of likers through onLikeCountClicked. It does not toggle the like;
    // only the icon and a double tap on the video reach the like listener.
    view = finder.findRequiredView(source, R.id.like_count, "field 'likeCountView' and method 'onLikeCountClicked'");
    target.likeCountView = finder.castView(view, R.id.like_count, "field 'likeCountView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onLikeCountClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.reflip_count, "field 'reflipCountView' and method 'onReflipCountClicked'");
    target.reflipCountView = finder.castView(view, R.id.reflip_count, "field 'reflipCountView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onReflipCountClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.reflip_icon, "field 'reflipIcon'");
    target.reflipIcon = finder.castView(view, R.id.reflip_icon, "field 'reflipIcon'");
    // The field named reflip holds the reflip_count_icon view. reflip_icon, bound just above, goes
    // to reflipIcon, which only marks a reflip in the attribution row.
    view = finder.findRequiredView(source, R.id.reflip_count_icon, "field 'reflip'");
    target.reflip = finder.castView(view, R.id.reflip_count_icon, "field 'reflip'");
    view = finder.findRequiredView(source, R.id.comment_count_icon, "field 'commentCountIcon' and method 'onCommentClicked'");
    target.commentCountIcon = finder.castView(view, R.id.comment_count_icon, "field 'commentCountIcon'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onCommentClicked();
      }
    });
    // comment_count here and comment_count_icon above both call onCommentClicked. The target's
    // caption click also ends up in that method.
    view = finder.findRequiredView(source, R.id.comment_count, "field 'commentCountView' and method 'onCommentClicked'");
    target.commentCountView = finder.castView(view, R.id.comment_count, "field 'commentCountView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onCommentClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.view_count, "field 'viewCountView'");
    target.viewCountView = finder.castView(view, R.id.view_count, "field 'viewCountView'");
    view = finder.findRequiredView(source, R.id.icon_view_count, "field 'viewCountIcon'");
    target.viewCountIcon = finder.castView(view, R.id.icon_view_count, "field 'viewCountIcon'");
    view = finder.findRequiredView(source, R.id.hidden_text, "field 'hiddenText'");
    target.hiddenText = finder.castView(view, R.id.hidden_text, "field 'hiddenText'");
    view = finder.findRequiredView(source, R.id.icon_hidden_lock, "field 'hiddenLockIcon'");
    target.hiddenLockIcon = finder.castView(view, R.id.icon_hidden_lock, "field 'hiddenLockIcon'");
    view = finder.findRequiredView(source, R.id.verified_badge, "field 'reflipVerifyBadge'");
    target.reflipVerifyBadge = finder.castView(view, R.id.verified_badge, "field 'reflipVerifyBadge'");
    view = finder.findRequiredView(source, R.id.user_verified_badge, "field 'userVerifyBadge'");
    target.userVerifyBadge = finder.castView(view, R.id.user_verified_badge, "field 'userVerifyBadge'");
    view = finder.findRequiredView(source, R.id.caption, "field 'caption'");
    target.caption = finder.castView(view, R.id.caption, "field 'caption'");
    // outlink is stored as a plain View. The target shows it only when the melribex has an outlink
    // URL, so this listener is reachable only in that case unless the view is shown some other
    // way.
    view = finder.findRequiredView(source, R.id.outlink, "field 'outlink' and method 'onOutLinkClicked'");
    target.outlink = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onOutLinkClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.circular_burger, "field 'moreIcon' and method 'onBurgerClicked'");
    target.moreIcon = finder.castView(view, R.id.circular_burger, "field 'moreIcon'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onBurgerClicked();
      }
    });
    // user_avatar and user_flip_info, bound at the end of this method, both call onAvatarClicked,
    // so both open the creator's profile.
    view = finder.findRequiredView(source, R.id.user_avatar, "field 'userAvatar' and method 'onAvatarClicked'");
    target.userAvatar = finder.castView(view, R.id.user_avatar, "field 'userAvatar'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onAvatarClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.attribution, "field 'attribution'");
    target.attribution = finder.castView(view, R.id.attribution, "field 'attribution'");
    view = finder.findRequiredView(source, R.id.melribex_info, "field 'melribexInfo'");
    target.melribexInfo = finder.castView(view, R.id.melribex_info, "field 'melribexInfo'");
    // In the target, onAttributionClick has an empty body, so a tap on melribex_info_top is
    // consumed here with no further effect.
    view = finder.findRequiredView(source, R.id.melribex_info_top, "field 'melribexInfoTop' and method 'onAttributionClick'");
    target.melribexInfoTop = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onAttributionClick();
      }
    });
    view = finder.findRequiredView(source, R.id.user_name, "field 'userName'");
    target.userName = finder.castView(view, R.id.user_name, "field 'userName'");
    view = finder.findRequiredView(source, R.id.attribution_container, "field 'reflipAttributionLayout'");
    target.reflipAttributionLayout = finder.castView(view, R.id.attribution_container, "field 'reflipAttributionLayout'");
    view = finder.findRequiredView(source, R.id.melribex_artist_attribution, "field 'artistAttributionLayout'");
    target.artistAttributionLayout = finder.castView(view, R.id.melribex_artist_attribution, "field 'artistAttributionLayout'");
    view = finder.findRequiredView(source, R.id.artist_attribution, "field 'artistAttribution'");
    target.artistAttribution = finder.castView(view, R.id.artist_attribution, "field 'artistAttribution'");
    view = finder.findRequiredView(source, R.id.play_progress, "field 'playProgress'");
    target.playProgress = finder.castView(view, R.id.play_progress, "field 'playProgress'");
    view = finder.findRequiredView(source, R.id.buffer_progress, "field 'bufferProgress'");
    target.bufferProgress = finder.castView(view, R.id.buffer_progress, "field 'bufferProgress'");
    view = finder.findRequiredView(source, R.id.working_indicator, "field 'workingIndicator'");
    target.workingIndicator = finder.castView(view, R.id.working_indicator, "field 'workingIndicator'");
    // pause_state_control is both the overlay and its tap target. onPauseStateControl pauses while
    // playing and otherwise resumes through onPauseStateClose.
    view = finder.findRequiredView(source, R.id.pause_state_control, "field 'pausedStateControl' and method 'onPauseStateControl'");
    target.pausedStateControl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onPauseStateControl();
      }
    });
    view = finder.findRequiredView(source, R.id.back_button, "field 'backButton' and method 'onBackButtonPressed'");
    target.backButton = finder.castView(view, R.id.back_button, "field 'backButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onBackButtonPressed();
      }
    });
    view = finder.findRequiredView(source, R.id.pause_state_close, "field 'pauseStateClose' and method 'onPauseStateClose'");
    target.pauseStateClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onPauseStateClose();
      }
    });
    view = finder.findRequiredView(source, R.id.heart, "field 'heart'");
    target.heart = finder.castView(view, R.id.heart, "field 'heart'");
    // user_flip_info is bound only for its click and has no field. unbind therefore has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.user_flip_info, "method 'onAvatarClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onAvatarClicked();
      }
    });
  }

  /**
   * Only field references are nulled. Listeners attached in bind stay on their views and still
   * capture target.
   */
  @Override public void unbind(T target) {
    target.topGradient = null;
    target.bottomGradient = null;
    target.coverImage = null;
    target.video = null;
    target.musicAttributionHolder = null;
    target.musicDetails = null;
    target.musicAttributionIcon = null;
    target.follow = null;
    target.shareIcon = null;
    target.shareTextView = null;
    target.featureBadge = null;
    target.featuredDescription = null;
    target.likeIcon = null;
    target.likeCountView = null;
    target.reflipCountView = null;
    target.reflipIcon = null;
    target.reflip = null;
    target.commentCountIcon = null;
    target.commentCountView = null;
    target.viewCountView = null;
    target.viewCountIcon = null;
    target.hiddenText = null;
    target.hiddenLockIcon = null;
    target.reflipVerifyBadge = null;
    target.userVerifyBadge = null;
    target.caption = null;
    target.outlink = null;
    target.moreIcon = null;
    target.userAvatar = null;
    target.attribution = null;
    target.melribexInfo = null;
    target.melribexInfoTop = null;
    target.userName = null;
    target.reflipAttributionLayout = null;
    target.artistAttributionLayout = null;
    target.artistAttribution = null;
    target.playProgress = null;
    target.bufferProgress = null;
    target.workingIndicator = null;
    target.pausedStateControl = null;
    target.backButton = null;
    target.pauseStateClose = null;
    target.heart = null;
  }
}
