/*
 * Draws one feed card: a cover image with a title, the creator's avatar and name, featured and
 * verified badges, and an optional full-size overlay for a creation that is still being uploaded.
 * setMelribexWrapper chooses the melribex, promotion or creation path. Each path fills the
 * metadata views and installs the cover click listener, and every path except promotion then
 * recomputes the bottom margins. The bound wrapper stays in feedItemWrapper, where
 * bindCreationPreview, the creation click listener and getMelribex read it later. Clicks and
 * cancel requests leave through the three public relays, and dispatchDraw masks the corners when a
 * corner size is set.
 */
package com.dalviza.melribex.feed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.annimon.stream.Optional;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.creation.Dimension;
import com.dalviza.melribex.api.creation.FeedItemWrapper;
import com.dalviza.melribex.api.melribex.Assets;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.MelribexFeature;
import com.dalviza.melribex.api.melribex.Flipagrams;
import com.dalviza.melribex.api.melribex.Promotion;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.api.user.Users;
import com.dalviza.melribex.creation.UploadCreationMelribexManager;
import com.dalviza.melribex.glide.CropCircleTransformation;
import com.dalviza.melribex.glide.GlideApp;
import com.dalviza.melribex.glide.RoundedCornerTransformation;
import com.dalviza.melribex.metrics.MetricsMelribexProvider;
import com.dalviza.melribex.metrics.TrackingGlobals;
import com.dalviza.melribex.view.PosterAssetView;
import com.dalviza.melribex.view.RichTextView;
import com.dalviza.melribex.widget.ViewUtil;
import com.jakewharton.rxrelay.PublishRelay;
import com.trello.rxlifecycle.ActivityEvent;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Feed card that shows a melribex, a promotion or a not-yet-uploaded creation over a cover image.
 * Creations get a full-size overlay on top. Clicks are sent out through the public relays rather
 * than handled here.
 */
public class MelribexPreviewView extends ConstraintLayout implements MetricsMelribexProvider {
    private static final String TAG = MelribexPreviewView.class.getCanonicalName();

                      @Bind(R.id.cover_image)               public PosterAssetView coverImage;
                      @Bind(R.id.bottom_gradient)             View bottomGradient;
                      @Bind(R.id.melribex_title)             RichTextView melribexTitle;
                      @Bind(R.id.user_avatar)                 ImageView userAvatar;
                      @Bind(R.id.user_name)                   TextView userName;
                      @Bind(R.id.user_verified_badge)         ImageView featuredUserBadge;
                      @Bind(R.id.featured_badge)              ImageView featuredBadge;
                      @Bind(R.id.featured_title)              TextView featuredTitle;
                      @Bind(R.id.offical_text)                View officialText;
                      @Bind(R.id.medal_icon)                  ImageView medalIcon;


    /**
     * Created lazily by bindCreationPreview and added as a full-size child; null until a creation
     * is first shown, and then kept for every later bind.
     */
    private CreationMelribexPreviewView creationPreview;
    /**
     * Read at click time by the creation listener and at bind time by bindCreationPreview, so
     * these always see the most recently set wrapper.
     */
    FeedItemWrapper feedItemWrapper;
    /**
     * Corner radius in canvas pixels; dispatchDraw paints corners only when this value is above 1.
     */
    private float cornerSize = 0f;
    /**
     * The paint, rectangle and path are reused by every dispatchDraw call rather than allocated
     * for each frame.
     */
    private Paint cornerPaint = new Paint();
    private RectF cornerRect = new RectF();
    private Path cornerPath = new Path();

    private TrackingGlobals trackingGlobals;

    public PublishRelay<Melribex>        melribexClicks  = PublishRelay.create();
    /**
     * Passed to the overlay only when the overlay is created, so assigning a new relay to this
     * field afterwards does not reach an existing overlay.
     */
    public PublishRelay<CreationMelribex> cancelRelay      = PublishRelay.create();
    public PublishRelay<Promotion> promotionClicks = PublishRelay.create();

    private CropCircleTransformation avatarTransformation;

    /**
     * At most one subscription to finished uploads; each creation bind unsubscribes the previous
     * one, so a reused card follows only its latest item.
     */
    private Subscription pendingLoadedSubscription;

    /**
     * When false, both bind paths hide the name, the verified badge and the featured views, but
     * the avatar is still loaded and left visible.
     */
    public boolean showUserName = true;

    /**
     * Passed to the overlay on every bindCreationPreview, so a change takes effect only on the
     * next creation bind.
     */
    private int                          shareButtons = 1;
    public MelribexPreviewView(Context context) {
        this(context, null);
    }

    public MelribexPreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MelribexPreviewView(Context context,
                                AttributeSet attrs,
                                int defStyle)
    {
        super(context, attrs, defStyle);

        avatarTransformation = new CropCircleTransformation();

        // The layout is inflated only for an RxBaseActivity context; bindCreationPreview later
        // casts the overlay's context to that type to tie its upload subscription to the activity
        // lifecycle.
        if (context instanceof RxBaseActivity) {
            inflate(context, R.layout.view_melribex_preview, this);
            ButterKnife.bind(this);


            this.cornerPaint.setStyle(Paint.Style.FILL);
            this.cornerPaint.setAntiAlias(true);
            this.cornerPaint.setColor(Color.WHITE);

            // Links in the title are drawn white and do not take clicks, so a tap on the title
            // area does not get consumed by a link.
            melribexTitle.setLinkColor(Color.WHITE);
            melribexTitle.setLinkClickable(false);

        } else {
            throw new IllegalStateException("This class requires an RxBaseActivity as Context");
        }


        if (trackingGlobals != null) {
            coverImage.setTrackingGlobals(trackingGlobals);
        }
    }

    /**
     * Picks the content in a fixed order: melribex first, then promotion, then creation. If all
     * three are null, setCreationMelribex returns at once and the view keeps its previous
     * content.
     */
    public void setMelribexWrapper(FeedItemWrapper wrapper) {
        feedItemWrapper = wrapper;
        // A promotion bound earlier hid the avatar; setPromotion hides it again.
        userAvatar.setVisibility(VISIBLE);
        if (wrapper.melribex != null) {
            setMelribex(wrapper.melribex);
        } else if (wrapper.promotion != null) {
            setPromotion(wrapper.promotion);
        } else {
            setCreationMelribex(wrapper.creationMelribex);
        }
    }

    private void setPromotion(Promotion promotion) {
        this.coverImage.setPosterFromPromotion(promotion);
        // No margin update follows on this path; the metadata views are hidden, so their margins
        // do not matter.
        this.bottomGradient.setVisibility(GONE);

        hideUserMetadata();
        if (creationPreview != null) {
            creationPreview.setVisibility(GONE);
        }

        // Replaces whatever listener an earlier bind installed, so a reused card never reports the
        // previous item.
        coverImage.setOnClickListener(view -> {
            promotionClicks.call(promotion);
        });
    }

    /**
     * Unlike the one-argument overload, this never shows a promotion; a wrapper without a
     * melribex goes straight to the creation path.
     */
    public void setMelribexWrapper(FeedItemWrapper wrapper, Action1<Void> callback) {
        // Unlike the one-argument overload, this does not reset the avatar's visibility before
        // binding.
        feedItemWrapper = wrapper;
        if (wrapper.melribex != null) {
            setMelribex(wrapper.melribex, callback);
        } else {
            setCreationMelribex(wrapper.creationMelribex);
        }
    }

    public void setMelribex(Melribex melribex) {
        setMelribex(melribex, null);
    }

    /**
     * A null melribex leaves the view untouched. When a callback is given, cover clicks go to it
     * with a null argument instead of to melribexClicks.
     */
    public void setMelribex(Melribex melribex, Action1<Void> callback) {
        if (melribex == null) {
            return;
        }

        this.bottomGradient.setVisibility(VISIBLE);


        // Title and caption are shown only for portrait items. For example, a portrait item whose
        // title is empty but whose caption is non-null shows the rich caption. Any non-portrait
        // item hides the title view whatever its text.
        if (!TextUtils.isEmpty(melribex.getTitle()) &&
                Flipagrams.getDimension(melribex) == Dimension.PORTRAIT) {
            melribexTitle.setText(melribex.getTitle());
            melribexTitle.setVisibility(VISIBLE);
        } else if (melribex.getCaption() != null &&
                Flipagrams.getDimension(melribex) == Dimension.PORTRAIT) {

            melribexTitle.setRichText(melribex.getCaption());
            melribexTitle.setVisibility(VISIBLE);
        } else {
            melribexTitle.setVisibility(GONE);
        }

        final User createdBy = melribex.getCreatedBy();
        // The creator may be null; setUserAvatar then shows the placeholder image.
        setUserAvatar(createdBy);
        if (showUserName) {
            // A null creator, or a creator whose display name is null, falls back to the
            // unknown-user string.
            String strH = Optional.ofNullable(createdBy).map(Users::getDisplayName)
                    .orElseGet(() -> getResources().getString(R.string.fg_string_unknown));

            userName.setText(strH);
            userName.setVisibility(VISIBLE);

            // Must run after the name is made visible, because the badge check reads the name
            // view's visibility.
            setUserNameVerifyIcon(createdBy);

            if (Flipagrams.isFeatured(melribex)) {
                // Uses the feature label, or "FEATURED" when the feature or its label is null.
                featuredTitle.setText(Optional.ofNullable(melribex).map(Melribex::getFeature)
                        .map(MelribexFeature::getLabel).orElse("FEATURED"));

                setFeaturedVisibility(true);
            } else {
                setFeaturedVisibility(false);
            }
        } else {
            hideUserAndFeatured();
        }
        this.coverImage.setPosterFromMelribex(melribex, false, Optional.empty(), false);
        // A supplied callback takes the click instead of melribexClicks, so subscribers to the
        // relay see no event for this card.
        if (Optional.ofNullable(callback).isPresent()) {
            coverImage.setOnClickListener((view) -> callback.call(null));
        } else {
            coverImage.setOnClickListener((view) -> melribexClicks.call(melribex));
        }
        // Runs after every visibility above is settled, since the margins are chosen from those
        // visibilities.
        updateMargins();

        // Hides a creation overlay left over from an earlier bind, so it does not cover this
        // melribex.
        if (creationPreview != null) {
            creationPreview.setVisibility(GONE);
        }
    }


    public void setCreationMelribex(CreationMelribex melribex) {
        if (melribex == null) {
            return;
        }

        // The card shows the signed-in user as the creator, not a user taken from the creation.
        final User user = AuthApi.getCurrentUser();
        setUserAvatar(user);
        if (showUserName) {
            String preUserStrH = Optional.ofNullable(user).map(Users::getDisplayName)
                    .orElseGet(() -> getResources().getString(R.string.fg_string_unknown));

            userName.setText(preUserStrH);
            userName.setVisibility(VISIBLE);

            setUserNameVerifyIcon(user);

            setFeaturedVisibility(false);
        } else {
            hideUserAndFeatured();
        }

        coverImage.setPosterFromCoverOffset(melribex, melribex.getDimension());

        // Emits feedItemWrapper.melribex as it is at click time, not the creation that was passed
        // in.
        coverImage.setOnClickListener((view) -> {
            if (feedItemWrapper != null) {
                melribexClicks.call(feedItemWrapper.melribex);
            }
        });

        updateMargins();
        // Margins are set before the overlay is attached, so they follow the metadata views
        // beneath it rather than the overlay.
        bindCreationPreview();
    }

    public final void showCreationPreview() {
        // Makes sure the overlay exists and is bound before its state is changed.
        bindCreationPreview();
        this.creationPreview.updateState(6);

    }

    private void bindCreationPreview() {
        // Created once and added with MATCH_PARENT on both axes so it covers the whole card; later
        // binds reuse it.
        if (this.creationPreview == null) {
            this.creationPreview = new CreationMelribexPreviewView(getContext());
            this.addView(this.creationPreview,
                    new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            this.creationPreview.setCancelRelay(cancelRelay);
        }
        this.creationPreview.setVisibility(VISIBLE);

        this.creationPreview.setShareButtons(shareButtons);
        // Assigned even when the wrapper is null, so the overlay never keeps an older item.
        this.creationPreview.feedItem = feedItemWrapper;
        if (feedItemWrapper != null) {
            if (feedItemWrapper.melribex != null) {
                this.creationPreview.melribexBinder.bindMelribex(feedItemWrapper.melribex);
            } else if (feedItemWrapper.creationMelribex != null) {
                CreationMelribex creationMelribex = feedItemWrapper.creationMelribex;
                if (creationMelribex != null) {
                    // A creation flagged to start uploading begins a new upload and binds its
                    // context. Otherwise the overlay binds an existing context for that id, if the
                    // manager has one.
                    if (creationMelribex.getStartUpload()) {
                        creationPreview.bindUploadContext(
                                UploadCreationMelribexManager.getInstance().beginUpload(creationMelribex.getId()));
                    } else {
                        Optional.ofNullable(UploadCreationMelribexManager.getInstance()
                                .getUploadContext(creationMelribex.getId()))
                                .ifPresent(creationPreview::bindUploadContext);
                    }
                    Optional.ofNullable(UploadCreationMelribexManager.getInstance()
                            .getUploadContext(creationMelribex.getId()))
                            .ifPresent(creationPreview::bindUploadContext);

                    // once the pending upload of this item has finished, show the uploaded melribex
                    final RxBaseActivity activity = (RxBaseActivity) creationPreview.getContext();
                    // Ends the previous item's listener before subscribing again, so one overlay
                    // never follows two uploads.
                    if (pendingLoadedSubscription != null) {
                        pendingLoadedSubscription.unsubscribe();
                    }
                    // A pendingLoaded event passes only when the overlay holds a matching upload
                    // context whose melribex is set. That melribex is then bound on the main
                    // thread, and the stream ends when the activity is destroyed.
                    pendingLoadedSubscription = UploadCreationMelribexManager.getInstance().pendingLoaded
                            .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                            .filter(creationPreview::hasUploadContext)
                            .map(creationPreview::findUploadContext)
                            .filter(uploadContext -> uploadContext != null)
                            .filter(uploadContext -> uploadContext.melribex != null)
                            .map(uploadContext -> uploadContext.melribex)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(melribex -> creationPreview.melribexBinder.bindMelribex(melribex));
                    this.creationPreview.matchParentSize();
                }
            }
        }
    }


    @Override
    public final Optional<Melribex> getMelribex() {
        // Empty when the current wrapper holds a promotion or a creation instead of a melribex.
        return Optional.ofNullable(this.feedItemWrapper.melribex);
    }

    public void setCornerSize(float cornerSize) {
        // Nothing is invalidated here, so the new size appears on the next redraw.
        this.cornerSize = cornerSize;
    }

    public void setShareButtons(int shareButtons) {
        this.shareButtons = shareButtons;
    }

    public void setDefaultViewWidth(int width) {
        coverImage.setDefaultViewWidth(width);

    }

    public final void setOfficialTextVisible(boolean show) {
        ViewUtil.setVisible(officialText, show);
    }

    public final void setMedalIconVisible(boolean show) {
        ViewUtil.setVisible(medalIcon, show);
    }


    public void setMedalIcon(@DrawableRes int resId) {
        medalIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), resId));
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The corners are painted after the children so they cover the cover image.
        super.dispatchDraw(canvas);
        // paints over the four corners so the view appears rounded
        if (cornerSize > 1) {
            // Each corner box is a square with a side of twice cornerSize. For example, cornerSize
            // 8 gives 16x16 boxes, and each quarter arc then has radius 8.
            float radius = cornerSize * 2f;
            cornerRect.set(0,
                    0,
                    radius,
                    radius);
            drawCorner(canvas, cornerRect, RoundedCornerTransformation.CornerType.TOP_LEFT);
            // The right and bottom boxes are placed from the current width and height, so they
            // follow the view's size at each draw.
            cornerRect.set(getWidth() - radius,
                    0,
                    getWidth(),
                    radius);
            drawCorner(canvas, cornerRect, RoundedCornerTransformation.CornerType.TOP_RIGHT);
            cornerRect.set(0,
                    getHeight() - radius,
                    radius,
                    getHeight());
            drawCorner(canvas, cornerRect, RoundedCornerTransformation.CornerType.BOTTOM_LEFT);
            cornerRect.set(getWidth() - radius,
                    getHeight() - radius,
                    getWidth(),
                    getHeight());
            drawCorner(canvas, cornerRect, RoundedCornerTransformation.CornerType.BOTTOM_RIGHT);


        }
    }

    /**
     * Fills the region between the box's outer corner and the quarter arc. For TOP_LEFT with box
     * (0,0,16,16), the path starts at (0,0), goes down to (0,8), arcs from 180° through 90° to
     * (8,0), then closes back to (0,0).
     */
    private void drawCorner(Canvas canvas, RectF cornerRect, RoundedCornerTransformation.CornerType cornerType) {
        cornerPath.reset();
        switch (cornerType) {
            case TOP_LEFT:
                cornerPath.moveTo(cornerRect.left, cornerRect.top);
                cornerPath.lineTo(cornerRect.left, cornerRect.centerY());
                cornerPath.arcTo(cornerRect, 180, 90, false);
                cornerPath.close();
                break;
            case TOP_RIGHT:
                cornerPath.moveTo(cornerRect.right, cornerRect.top);
                cornerPath.lineTo(cornerRect.centerX(), cornerRect.top);
                cornerPath.arcTo(cornerRect, -90, 90, false);
                cornerPath.close();
                break;
            case BOTTOM_LEFT:
                cornerPath.moveTo(cornerRect.left, cornerRect.bottom);
                cornerPath.lineTo(cornerRect.centerX(), cornerRect.bottom);
                cornerPath.arcTo(cornerRect, 90, 90, false);
                cornerPath.close();
                break;
            case BOTTOM_RIGHT:
                cornerPath.moveTo(cornerRect.right, cornerRect.bottom);
                cornerPath.lineTo(cornerRect.right, cornerRect.centerY());
                cornerPath.arcTo(cornerRect, 0, 90, false);
                cornerPath.close();
                break;
            default:
                break;
        }
        // The fill is white, so the corners look rounded only against a white background.
        canvas.drawPath(cornerPath, cornerPaint);
    }

    public void setTrackingGlobals(TrackingGlobals trackingGlobals) {
        // Kept as well as forwarded, so the value is held in this view too.
        this.trackingGlobals = trackingGlobals;
        if (coverImage != null) {
            coverImage.setTrackingGlobals(trackingGlobals);
        }
    }

    public void setUseNewRatio(boolean useNewRatio) {
        coverImage.setUseNewRatio(useNewRatio);
    }

    public void finishCoverLoad(int position, String reason) {
        coverImage.finishCoverLoad(position, reason);
    }

    /**
     * A null user gets the placeholder image. When an avatar list is present, the entry closest to
     * the avatar view's layout width is used instead of getAvatarUrl. With no URL at all, the
     * placeholder image is shown.
     */
    private void setUserAvatar(User user) {
        Uri avatarUrl = user == null ? null : user.getAvatarUrl();
        // A non-empty avatar list overrides getAvatarUrl. The entry is chosen by the width
        // declared in the avatar's layout params, not by the measured width.
        if (user != null && user.getAvatars() != null && user.getAvatars().size() > 0) {
            avatarUrl = Assets.findClosestSize(
                    user.getAvatars(),
                    userAvatar.getLayoutParams().width
            ).getUrl();
        }
        // A null user, or a user without any URL, shows the no-profile-photo drawable directly
        // without a Glide request.
        if (avatarUrl == null) {
            userAvatar.setImageResource(R.drawable.fg_icon_no_profile_photo);
        } else {
            // The same drawable serves as placeholder, error and fallback, so a failed load looks
            // the same as a missing avatar; the image is cropped to a circle.
            GlideApp.with(getContext())
                    .load(avatarUrl)
                    .withPlaceholderId(R.drawable.fg_icon_no_profile_photo)
                    .withErrorId(R.drawable.fg_icon_no_profile_photo)
                    .withFallbackId(R.drawable.fg_icon_no_profile_photo)
                    .noAnimation()
                    .withTransformation(avatarTransformation)
                    .into(userAvatar);

        }
    }

    /**
     * Also hides the title and the avatar, unlike hideUserAndFeatured; the official text and the
     * medal icon are left as they are.
     */
    public final void hideUserMetadata() {
        ViewUtil.setVisible(melribexTitle, false);
        ViewUtil.setVisible(userAvatar,     false);
        ViewUtil.setVisible(userName,       false);
        ViewUtil.setVisible(featuredUserBadge,     false);
        ViewUtil.setVisible(featuredTitle,  false);
        ViewUtil.setVisible(featuredBadge,  false);
    }

    /**
     * Leaves the avatar and the title alone, so the showUserName=false paths still show the
     * avatar.
     */
    private void hideUserAndFeatured() {
        ViewUtil.setVisible(userName,       false);
        ViewUtil.setVisible(featuredUserBadge,     false);
        ViewUtil.setVisible(featuredTitle,  false);
        ViewUtil.setVisible(featuredBadge,  false);
    }

    private void setFeaturedVisibility(boolean visible) {
        ViewUtil.setVisible(featuredTitle, visible);
        ViewUtil.setVisible(featuredBadge, visible);
    }

    private void setUserNameVerifyIcon(final User user) {
        // Shown only for a verified user whose name is visible; a null user or a null verified
        // flag counts as not verified.
        if (Optional.ofNullable(user).map(User::getVerified)
                .orElse(false) && userName.getVisibility() == VISIBLE) {

            featuredUserBadge.setVisibility(VISIBLE);
        } else {
            featuredUserBadge.setVisibility(GONE);
        }
    }

    // adjusts the bottom margins depending on which of the title, user and featured views are shown
    private void updateMargins() {
        // The title gets the "user gone" margin only when the avatar, the name, the featured title
        // and the featured badge are all hidden. The verified badge is not considered.
        if (userAvatar.getVisibility() != VISIBLE
                && userName.getVisibility() != VISIBLE
                && featuredTitle.getVisibility() != VISIBLE
                && featuredBadge.getVisibility() != VISIBLE) {
            ((LayoutParams) melribexTitle.getLayoutParams()).bottomMargin = getContext().getResources().getDimensionPixelSize(R.dimen.fg_preview_title_user_gone_margin_bottom);
        } else {
            ((LayoutParams) melribexTitle.getLayoutParams()).bottomMargin = getContext().getResources().getDimensionPixelSize(R.dimen.fg_preview_title_user_visible_margin_bottom);
        }

        // With showUserName false in setMelribex, the name and featured views are hidden but the
        // avatar stays visible. The title therefore keeps the "visible" margin, and this branch
        // falls to the last case, giving featuredBadge its "gone" margin.
        if (userName.getVisibility() == VISIBLE && featuredTitle.getVisibility() == VISIBLE) {
            ((LayoutParams) userName.getLayoutParams()).bottomMargin = getContext().getResources().getDimensionPixelSize(R.dimen.fg_preview_user_featured_visible_margin_bottom);
            ((LayoutParams) featuredBadge.getLayoutParams()).bottomMargin = getContext().getResources().getDimensionPixelSize(R.dimen.fg_preview_featured_user_visible_margin_bottom);
        } else if (userName.getVisibility() == VISIBLE) {
            ((LayoutParams) userName.getLayoutParams()).bottomMargin = getContext().getResources().getDimensionPixelSize(R.dimen.fg_preview_user_featured_gone_margin_bottom);
        } else {
            ((LayoutParams) featuredBadge.getLayoutParams()).bottomMargin = getContext().getResources().getDimensionPixelSize(R.dimen.fg_preview_featured_user_gone_margin_bottom);

        }
    }
}
