/*
 * Displays either one circular avatar or two overlapping small circular avatars, taken from
 * drawable resources, URIs or User objects. Every public setter follows the same rule: two inputs
 * show the back and front small views and hide the single view, one input shows only the single
 * view, and no input shows the placeholder in the single view. Images load through Glide with a
 * circle-crop transformation, bordered for the small pair and borderless for the single view. init
 * must run first, because it inflates the child views and builds the transformations that the
 * setters use; in the layout editor it decodes bitmaps directly instead of using Glide.
 */
package com.dalviza.melribex.user;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.annimon.stream.Collectors;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Predicate;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.api.melribex.Assets;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.glide.CropCircleTransformation;
import com.dalviza.melribex.glide.GlideApp;
import com.dalviza.melribex.util.Styles;

import java.util.List;

/**
 * Instances of this class represent user avatars: either a single avatar or two
 * overlapping small avatars.
 */
public class UserAvatarView extends FrameLayout {

  /**
   * Child views found in the inflated layout; each setter toggles their visibility together so
   * that either the single view or the front/back pair is shown.
   */
  private ImageView singleAvatarView;
  private ImageView smallAvatarFrontView;
  private ImageView smallAvatarBackView;
  /**
   * Drawable shown when no image is given, and passed to every Glide request as its placeholder,
   * error and fallback image.
   */
  private int placeholderResource;
  /**
   * Circle crop for the small pair, carrying the configured border width and colour; the
   * single-view transformation below is given a zero border.
   */
  private CropCircleTransformation smallAvatarTransformation;
  private CropCircleTransformation singleAvatarTransformation;

  public UserAvatarView(Context context) {
    super(context);
    init(context, null, 0);
  }

  public UserAvatarView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs, 0);
  }

  public UserAvatarView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context, attrs, defStyle);
  }

  @TargetApi(21)
  public UserAvatarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init(context, attrs, defStyleAttr);
  }

  @TargetApi(16)
  private void init(Context context, AttributeSet attrs, int defStyle) {
    inflate(context, R.layout.view_user_avatar, this);

    singleAvatarView = (ImageView) findViewById(R.id.singleAvatar);
    smallAvatarFrontView = (ImageView) findViewById(R.id.smallAvatarFront);
    smallAvatarBackView = (ImageView) findViewById(R.id.smallAvatarBack);

    // Styleable values are read by position: 0 is the back image, 1 the front image, 2 the
    // placeholder, 3 the border size and 4 the border colour; -1 marks an absent image resource.
    int frontResId, backResId, placeholderResId, borderColor;
    // Default border width, kept when no attributes are given or the border-size attribute is
    // missing.
    int borderSize = (int) Styles.dipToPixels(context, 2.0f);
    if (attrs != null) {
      TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.UserAvatarView, defStyle, 0);
      try {
        backResId = array.getResourceId(0, -1);
        frontResId = array.getResourceId(1, -1);
        placeholderResId = array.getResourceId(2, R.drawable.fg_icon_no_profile_photo);
        borderColor = array.getColor(4, 0xFFFFFFFF);
        borderSize = array.getDimensionPixelSize(3, borderSize);
      } finally {
        // Recycling in finally releases the TypedArray even if one of the reads throws.
        array.recycle();
      }
    } else {
      frontResId = -1;
      backResId = -1;
      placeholderResId = R.drawable.fg_icon_no_profile_photo;
      borderColor = 0xFFFFFFFF;
    }

    // The transformations must exist before setBorderSize writes into one, and the placeholder
    // must be set before setAvatarResources, whose no-image branch loads it.
    if (! isInEditMode()) {
      smallAvatarTransformation = new CropCircleTransformation();
      smallAvatarTransformation.setBorder(borderSize, borderColor);
      singleAvatarTransformation = new CropCircleTransformation();
      singleAvatarTransformation.setBorder(0, 0);

      setBorderSize(borderSize);
      setPlaceholderResource(placeholderResId);
      setAvatarResources(backResId, frontResId);
    } else {
      // In the layout editor no Glide request is made; resources are decoded and circle-cropped
      // synchronously with the same two/one/none rule, hiding unused views with GONE rather than
      // INVISIBLE.
      Bitmap frontBitmap, backBitmap, singleBitmap;
      if (backResId != -1 && frontResId != -1) {
        backBitmap = BitmapFactory.decodeResource(context.getResources(), backResId);
        frontBitmap = BitmapFactory.decodeResource(context.getResources(), frontResId);
        singleBitmap = null;
      } else if (backResId != -1 || frontResId != -1) {
        // With exactly one resource set, the back one is preferred; for example back=-1 with a
        // front id puts the front drawable in the single view.
        singleBitmap = BitmapFactory.decodeResource(context.getResources(), backResId != -1 ? backResId : frontResId);
        backBitmap = frontBitmap = null;
      } else {
        singleBitmap = BitmapFactory.decodeResource(context.getResources(), placeholderResId);
        backBitmap = frontBitmap = null;
      }

      // Unlike the runtime path, the single image here is also cropped with the configured border.
      if (singleBitmap != null) {
        singleBitmap = CropCircleTransformation.cropCircle(singleBitmap, borderSize, borderColor);
      } else if (backBitmap != null && frontBitmap != null) {
        backBitmap = CropCircleTransformation.cropCircle(backBitmap, borderSize, borderColor);
        frontBitmap = CropCircleTransformation.cropCircle(frontBitmap, borderSize, borderColor);
      }

      smallAvatarBackView.setVisibility(backBitmap == null ? GONE : VISIBLE);
      smallAvatarFrontView.setVisibility(frontBitmap == null ? GONE : VISIBLE);
      singleAvatarView.setVisibility(singleBitmap == null ? GONE : VISIBLE);
      singleAvatarView.setImageBitmap(singleBitmap);
      smallAvatarBackView.setImageBitmap(backBitmap);
      smallAvatarFrontView.setImageBitmap(frontBitmap);
    }
  }

  /**
   * The enabled state is pushed to all three children, and they fade to 20% opacity when disabled,
   * because the children rather than this frame draw the images.
   */
  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    singleAvatarView.setEnabled(enabled);
    smallAvatarBackView.setEnabled(enabled);
    smallAvatarFrontView.setEnabled(enabled);

    singleAvatarView.setAlpha(enabled ? 1.0f : 0.2f);
    smallAvatarBackView.setAlpha(enabled ? 1.0f : 0.2f);
    smallAvatarFrontView.setAlpha(enabled ? 1.0f : 0.2f);
  }

  public void setPlaceholderResource(@DrawableRes int res) {
    placeholderResource = res;
  }

  /**
   * Changes the existing small-avatar transformation in place, so it affects only later
   * small-avatar loads; it needs the transformation that init creates.
   */
  public void setBorderSize(int size) {
    this.smallAvatarTransformation.borderSize = size;
  }

  /**
   * Shows a single avatar; a null URI falls through to the placeholder branch.
   */
  public void setAvatarUri(Uri avatarUri) {
    setAvatarUris(avatarUri, null);
  }

  public void setAvatarUri(String uri) {
    setAvatarUris(uri, null);
  }

  /**
   * Null strings stay null instead of being parsed, so they count as absent in the two/one/none
   * choice.
   */
  private void setAvatarUris(String backUriString, String frontUriString) {
    setAvatarUris(Optional.ofNullable(backUriString).map(Uri::parse).orElse(null),
                  Optional.ofNullable(frontUriString).map(Uri::parse).orElse(null));
  }

  /**
   * Two URIs load back then front into the bordered pair; none loads the placeholder into the
   * single view; exactly one shows whichever is non-null, with back preferred, in the single view.
   */
  private void setAvatarUris(Uri backAvatarUri, Uri frontAvatarUri) {
    if (backAvatarUri != null && frontAvatarUri != null) {
      smallAvatarFrontView.setVisibility(VISIBLE);
      smallAvatarBackView.setVisibility(VISIBLE);
      singleAvatarView.setVisibility(INVISIBLE);
      loadSmallAvatar(smallAvatarBackView, backAvatarUri);
      loadSmallAvatar(smallAvatarFrontView, frontAvatarUri);
    } else if (backAvatarUri == null && frontAvatarUri == null) {
      smallAvatarFrontView.setVisibility(INVISIBLE);
      smallAvatarBackView.setVisibility(INVISIBLE);
      singleAvatarView.setVisibility(VISIBLE);
      loadAvatar(singleAvatarView, placeholderResource);
    } else {
      Uri singleAvatarUri = backAvatarUri != null ? backAvatarUri : frontAvatarUri;
      smallAvatarFrontView.setVisibility(INVISIBLE);
      smallAvatarBackView.setVisibility(INVISIBLE);
      singleAvatarView.setVisibility(VISIBLE);
      loadAvatar(singleAvatarView, singleAvatarUri);
    }
  }

  /**
   * Passes -1 as the front, so a real resource takes the single-view branch and -1 takes the
   * placeholder branch.
   */
  public void setAvatarResource(@DrawableRes int resource) {
    setAvatarResources(resource, -1);
  }

  /**
   * -1 means no resource, the same marker init uses for absent attributes.
   */
  public void setAvatarResources(@DrawableRes int backResource, @DrawableRes int frontResource) {
    if (backResource != -1 && frontResource != -1) {
      smallAvatarFrontView.setVisibility(VISIBLE);
      smallAvatarBackView.setVisibility(VISIBLE);
      singleAvatarView.setVisibility(INVISIBLE);
      loadSmallAvatar(smallAvatarBackView, backResource);
      loadSmallAvatar(smallAvatarFrontView, frontResource);
    } else if (backResource == -1 && frontResource == -1) {
      smallAvatarFrontView.setVisibility(INVISIBLE);
      smallAvatarBackView.setVisibility(INVISIBLE);
      singleAvatarView.setVisibility(VISIBLE);
      loadAvatar(singleAvatarView, placeholderResource);
    } else {
      int singleResource = backResource != -1 ? backResource : frontResource;
      smallAvatarFrontView.setVisibility(INVISIBLE);
      smallAvatarBackView.setVisibility(INVISIBLE);
      singleAvatarView.setVisibility(VISIBLE);
      loadAvatar(singleAvatarView, singleResource);
    }
  }

  /**
   * Nulls are dropped before the filter runs, and only the first two matches are used, in list
   * order. For example, [null, A, B, C] with a filter that accepts all gives A as back and B as
   * front; no match at all shows the placeholder.
   */
  public void setAvatarFromUsers(List<User> users, Predicate<User> filter) {
    List<User> matchedUsers = Stream.of(users)
                                    .filter(u -> u != null)
                                    .filter(filter)
                                    .collect(Collectors.toList());
    setUsers(matchedUsers.size() > 0 ? matchedUsers.get(0) : null,
             matchedUsers.size() > 1 ? matchedUsers.get(1) : null);
  }

  public void setUser(@Nullable User user) {
    setUsers(user, null);
  }

  /**
   * user goes to the back view and user2 to the front; when only one is non-null, that one is
   * shown alone.
   */
  public void setUsers(@Nullable User user, @Nullable User user2) {
    if (user != null && user2 != null) {
      smallAvatarFrontView.setVisibility(VISIBLE);
      smallAvatarBackView.setVisibility(VISIBLE);
      singleAvatarView.setVisibility(INVISIBLE);
      loadSmallAvatar(smallAvatarBackView, resolveAvatarUri(user));
      loadSmallAvatar(smallAvatarFrontView, resolveAvatarUri(user2));
    } else if (user == null && user2 == null) {
      smallAvatarFrontView.setVisibility(INVISIBLE);
      smallAvatarBackView.setVisibility(INVISIBLE);
      singleAvatarView.setVisibility(VISIBLE);
      loadAvatar(singleAvatarView, placeholderResource);
    } else {
      User user3 = Optional.ofNullable(user).orElse(user2);
      smallAvatarFrontView.setVisibility(INVISIBLE);
      smallAvatarBackView.setVisibility(INVISIBLE);
      singleAvatarView.setVisibility(VISIBLE);
      loadAvatar(singleAvatarView, resolveAvatarUri(user3));
    }
  }

  /**
   * Picks the avatar asset best matching the view's current (or laid out) size,
   * falling back to the user's default avatar URL.
   */
  private Uri resolveAvatarUri(@NonNull User user) {
    Uri   defaultAvatarUrl = user.getAvatarUrl();
    final ViewGroup.LayoutParams lp1  = getLayoutParams();
    // Before layout getWidth() is 0, so the layout params width is used instead; MATCH_PARENT and
    // WRAP_CONTENT are negative and therefore count as 0.
    final int          width0         = getWidth()
                                        > 0
                                        ? getWidth()
                                        : (lp1
                                           != null && lp1.width > 0
                                           ? lp1.width
                                           : 0);
    final ViewGroup.LayoutParams lp2  = getLayoutParams();
    final int          height0        = getHeight()
                                        > 0
                                        ? getHeight()
                                        : (lp2
                                           != null && lp2.height > 0
                                           ? lp2.height
                                           : 0);
    // The larger side picks the asset. For example, an unlaid view with params 48 × WRAP_CONTENT
    // gives 48 and 0, so the asset closest to 48 px is chosen; if both sides are 0 or the user has
    // no avatar list, the default avatar URL is used.
    final int          maxDimension   = Math.max(width0, height0);
    Uri                selectedAvatar = maxDimension > 0 && user.getAvatars() != null && user.getAvatars().size() > 0 ?
                                        Assets.findClosestSize(user.getAvatars(), maxDimension).getUrl() : defaultAvatarUrl;
    return selectedAvatar;
  }

  private void loadAvatar(ImageView view, Uri avatarUri) {
    loadAvatarImage(view, avatarUri, singleAvatarTransformation);
  }

  private void loadSmallAvatar(ImageView view, Uri avatarUri) {
    loadAvatarImage(view, avatarUri, smallAvatarTransformation);
  }

  /**
   * Nothing is loaded once Activities reports the context's activity destroyed. A null URI goes to
   * showPlaceholder, which resets the whole view to the single placeholder, not just this child.
   */
  private void loadAvatarImage(ImageView view, Uri avatarUri, BitmapTransformation bitmapTransformation) {
    if (!Activities.isActivityDestroyed(getContext())) {
      if (avatarUri == null) {
        showPlaceholder();
      }
      else {
        // The placeholder resource serves as the in-progress, error and null-model image;
        // animation is disabled so a new image replaces the old one at once.
        GlideApp.with(getContext())
                .load(avatarUri)
                .withPlaceholderId(placeholderResource)
                .withErrorId(placeholderResource)
                .withFallbackId(placeholderResource)
                .noAnimation()
                .withTransformation(bitmapTransformation)
                .into(view);
      }
    }
  }

  private void loadAvatar(ImageView view, @DrawableRes int avatarRes) {
    loadAvatarImage(view, avatarRes, singleAvatarTransformation);
  }

  private void loadSmallAvatar(ImageView view, @DrawableRes int avatarRes) {
    loadAvatarImage(view, avatarRes, smallAvatarTransformation);
  }

  /**
   * Resource variant of the loader: -1 goes to the placeholder; otherwise the drawable id is
   * loaded as a bitmap so that the BitmapTransformation can crop it.
   */
  private void loadAvatarImage(ImageView view, @DrawableRes int avatarRes, BitmapTransformation bitmapTransformation) {
    if (!Activities.isActivityDestroyed(getContext())) {
      if (avatarRes == -1) {
        showPlaceholder();
      }
      else {
        GlideApp.with(getContext())
                .asBitmap()
                .load(Integer.valueOf(avatarRes))
                .withPlaceholderId(placeholderResource)
                .withErrorId(placeholderResource)
                .withFallbackId(placeholderResource)
                .noAnimation()
                .withTransformation(bitmapTransformation)
                .into(view);
      }
    }
  }

  /**
   * Routes through setAvatarResource, so it switches visibility to the single view and loads
   * placeholderResource there.
   */
  private void showPlaceholder() {
    setAvatarResource(placeholderResource);
  }
}
