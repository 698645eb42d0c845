/*
 * Binds a melribex to a card. setMelribex stores it, loads its cover into the poster with rounded
 * corners, and shows or hides the creator and caption rows; onMeasure then sizes the poster to the
 * cover's proportions. init inflates the layout. On first use outside the layout editor, it builds
 * two corner transformations held in static fields that every instance shares. The corner shape
 * depends on the info area below the poster: all four corners are rounded when that area is gone,
 * otherwise only the top two.
 */
package com.dalviza.melribex.dm.thread;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalviza.melribex.R;
import com.dalviza.melribex.api.dm.DirectMessage;
import com.dalviza.melribex.api.dm.MelribexMessage;
import com.dalviza.melribex.api.melribex.Asset;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.Flipagrams;
import com.dalviza.melribex.api.melribex.RichText;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.api.user.Users;
import com.dalviza.melribex.glide.GlideApp;
import com.dalviza.melribex.glide.RoundedCornerTransformation;
import com.dalviza.melribex.user.UserAvatarView;
import com.dalviza.melribex.util.Graphics;
import com.dalviza.melribex.util.Strings;
import com.dalviza.melribex.util.Styles;
import com.dalviza.melribex.view.PosterAssetView;
import com.dalviza.melribex.view.RichTextView;

/**
 * Card showing a melribex's poster, creator and caption. It is used as a message row on its own
 * and also nested inside DirectMessageThreadMelribexOtherUserView.
 */
public class DirectMessageThreadMelribexView extends DirectMessageThreadView {

    /**
     * Static: the first instance's init creates them and all later instances reuse them. They are
     * not created in edit mode.
     */
    private static RoundedCornerTransformation topCornerTransformation;
    private static RoundedCornerTransformation allCornerTransformation;

    private PosterAssetView poster;
    private View infoContainer;
    private View userContainer;
    private UserAvatarView avatar;
    private TextView username;
    private RichTextView text;

    /**
     * The melribex bound last. While it is null, onMeasure leaves the poster's size unchanged.
     */
    private Melribex melribex;

    public DirectMessageThreadMelribexView(Context context) {
        super(context);
    }

    public DirectMessageThreadMelribexView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DirectMessageThreadMelribexView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DirectMessageThreadMelribexView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected final void init(Context context) {
        inflate(context, R.layout.view_direct_message_melribex, this);

        poster = (PosterAssetView) findViewById(R.id.poster);
        infoContainer = findViewById(R.id.infoContainer);
        userContainer = findViewById(R.id.userContainer);
        avatar = (UserAvatarView) findViewById(R.id.avatar);
        username = (TextView) findViewById(R.id.username);
        text = (RichTextView) findViewById(R.id.text);

        Graphics.tintCompoundDrawables(username, getResources().getColor(R.color.fg_color_light_grey_text));
        // In the layout editor, fills in a placeholder poster, name and caption, and skips
        // building the transformations.
        if (isInEditMode()) {
            poster.posterView.setImageResource(R.drawable.fg_image_filter_preview);
            poster.posterView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            username.setText("Sample User");
            text.setRichText(new RichText("All your base are belong to #us"));
        } else if (topCornerTransformation == null) {
            // static, so we only do this once for the whole app
            final float radius = Styles.dipToPixels(context, 10f);
            topCornerTransformation = new RoundedCornerTransformation(
                    getContext(), (int) radius, RoundedCornerTransformation.CornerType.TOP);
            allCornerTransformation = new RoundedCornerTransformation(
                    getContext(), (int) radius, RoundedCornerTransformation.CornerType.ALL);
        }
    }

    @Override
    public void setDirectMessage(DirectMessage currentMessage, DirectMessage olderMessage) {
        super.setDirectMessage(currentMessage, olderMessage);
        // Any type other than MelribexMessage throws. A null message fails in getClass with a
        // NullPointerException.
        if (currentMessage instanceof MelribexMessage) {
            final Melribex melribex = MelribexMessage.class.cast(currentMessage).getMelribex();

            setMelribex(melribex);
        } else {
            throw new IllegalArgumentException("Message passed was of type "
                    + currentMessage.getClass().getName());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent measures first, so getMeasuredWidth returns this pass's width, which the
        // poster height is then derived from.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (melribex != null) {
            final int width = getMeasuredWidth();
            final Asset coverAsset = Flipagrams.getCoverAsset(melribex, poster.getWidth());

            float aspectRatio;
            // Every branch yields height divided by width, or 1 for a square, so poster height =
            // width × coverHeight / coverWidth. For example, at a measured width of 300, a 640×480
            // cover gives a ratio of 0.75 and a height of 225, while a 480×640 cover gives about
            // 1.333 and a height of 400.
            if (coverAsset.getWidth() > coverAsset.getHeight()) {
                aspectRatio = (float) coverAsset.getHeight() / (float) coverAsset.getWidth();
            } else if (coverAsset.getWidth() < coverAsset.getHeight()) {
                aspectRatio = (float) coverAsset.getHeight() / (float) coverAsset.getWidth();
            } else {
                aspectRatio = 1;
            }
            // The poster's existing params are changed in place and set again. setLayoutParams
            // also requests a new layout.
            final ViewGroup.LayoutParams params = poster.getLayoutParams();
            params.width = width;
            params.height = (int) (aspectRatio * (float) width);
            poster.setLayoutParams(params);
        }
    }

    /**
     * Passing null hides the creator and caption rows and loads a grey placeholder.
     */
    public void setMelribex(@Nullable Melribex melribex) {
        // Stored first so the next onMeasure sizes the poster from this melribex.
        this.melribex = melribex;

        final User user = melribex != null ? melribex.getCreatedBy() : null;
        final RichText caption = melribex != null ? melribex.getCaption() : null;
        // The cover is chosen using the poster's current width, which is 0 before its first
        // layout.
        final Asset coverAsset = melribex != null ? Flipagrams.getCoverAsset(melribex, poster.getWidth()) : null;

        poster.setPosterFromMelribex(this.melribex, false);
        if (user == null) {
            userContainer.setVisibility(GONE);
        } else {
            userContainer.setVisibility(VISIBLE);
            avatar.setUser(user);
            username.setText(Users.getDisplayName(user));
        }
        // The caption is shown only when it is non-null and its text is not empty.
        if (caption != null && !Strings.isEmpty(caption.getText())) {
            text.setVisibility(VISIBLE);
            text.setRichText(caption);
        } else {
            text.setVisibility(GONE);
        }
        // Derived from the visibilities set just above, so this must run after the user and
        // caption branches. The result also decides which corner transformation is used below.
        final boolean infoHidden = userContainer.getVisibility() == GONE && text.getVisibility() == GONE;
        infoContainer.setVisibility(infoHidden ? GONE : VISIBLE);

        if (coverAsset != null) {
            // The real cover loads without an animation. With no cover, the grey color resource is
            // loaded instead, with the same corner choice.
            GlideApp.with(getContext())
                    .load(coverAsset.getUrl())
                    .noAnimation()
                    .withTransformation(infoHidden ? allCornerTransformation : topCornerTransformation)
                    .into(poster.posterView);
        } else {
            GlideApp.with(getContext())
                    .load(Integer.valueOf(R.color.fg_color_grey40))
                    .withTransformation(infoHidden ? allCornerTransformation : topCornerTransformation)
                    .into(poster.posterView);
        }
    }
}
