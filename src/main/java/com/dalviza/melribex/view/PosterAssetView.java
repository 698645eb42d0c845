/*
 * Shows a cover image inside an AssetView and reports how its loading went. Each setPosterFrom…
 * entry point picks an image source (a melribex cover asset, a promotion or explore asset, a
 * cached creation moment, a video frame or a plain drawable) and sizes the view for it. Remote
 * URIs then go to setPoster, which clears any earlier Glide load, chooses rotation, center-crop or
 * fit-center transformations and attaches a listener. That listener runs the caller's callback and
 * closes the timing in finishCoverLoad. The melribex field, set by setPosterFromMelribex, supplies
 * both the placeholder color and the ids sent with metrics.
 */
package com.dalviza.melribex.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.annimon.stream.Optional;
import com.annimon.stream.function.Function;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.creation.CreationMoment;
import com.dalviza.melribex.api.creation.CreationMomentsCache;
import com.dalviza.melribex.api.creation.Dimension;
import com.dalviza.melribex.api.creation.MediaItem;
import com.dalviza.melribex.api.melribex.Asset;
import com.dalviza.melribex.api.melribex.Assets;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.Flipagrams;
import com.dalviza.melribex.api.melribex.Promotion;
import com.dalviza.melribex.explore.ExploreEntity;
import com.dalviza.melribex.glide.CreationMomentTransformation;
import com.dalviza.melribex.glide.GlideApp;
import com.dalviza.melribex.glide.GlideOptions;
import com.dalviza.melribex.glide.GlideRequest;
import com.dalviza.melribex.glide.RotateTransformation;
import com.dalviza.melribex.glide.RoundedCornerTransformation;
import com.dalviza.melribex.metrics.ImpressionMetricsHelper;
import com.dalviza.melribex.metrics.MetricsMelribexProvider;
import com.dalviza.melribex.metrics.TrackingGlobals;
import com.dalviza.melribex.metrics.events.CoverFinishTimeMonitor;
import com.dalviza.melribex.metrics.events.melribex.MelribexCoverFinishEvent;
import com.dalviza.melribex.metrics.events.melribex.MelribexCoverShowEvent;
import com.dalviza.melribex.metrics.events.melribex.MelribexLoadCoverDurationEvent;
import com.dalviza.melribex.metrics.events.performance.FirstRemoteCoverLoadDurationEvent;
import com.dalviza.melribex.util.LayoutParamsBuilder;
import com.dalviza.melribex.util.Styles;

import java.io.File;
import java.util.concurrent.TimeUnit;

import rx.functions.Action0;

/**
 * getMelribex exposes the currently shown post to metrics code through MetricsMelribexProvider.
 */
public class PosterAssetView extends AssetView implements MetricsMelribexProvider {

    /**
     * Public so other code can reach the image view directly; it is created in readAttributes, so
     * it is null before that call.
     */
    public ImageView posterView;
    /**
     * Post last passed to setPosterFromMelribex, possibly null; later entry points that load other
     * sources do not reset it, so its cover color and id keep being used for placeholders and
     * metrics.
     */
    private Melribex melribex;

    /**
     * Shared by every instance and built once, by the first readAttributes outside edit mode; the
     * null check there looks at roundedCornerTransformation alone.
     */
    private static CenterCrop centerCropTransformation;
    private static RotateTransformation rotateTransformation;
    private static RoundedCornerTransformation roundedCornerTransformation;

    /**
     * Optional override for the Glide placeholder; when null, getPlaceholderDrawable falls back to
     * a color.
     */
    private Drawable placeholderDrawable;

    /**
     * Holds the start time and fields of the load being timed; setPoster starts it and
     * finishCoverLoad sends and resets it.
     */
    private CoverFinishTimeMonitor coverFinishMonitor;

    private TrackingGlobals trackingGlobals;
    private ImpressionMetricsHelper<PosterAssetView> impressionHelper;

    private ImageView playIconView;

    /**
     * Cleared by detach; readAttributes sets it to true before deciding whether to start
     * impression tracking.
     */
    private boolean attached;

    /**
     * Width used to pick asset sizes and to scale setPosterFromDrawable; 0 means
     * setPosterFromMelribex falls back to the view's measured width.
     */
    private int defaultViewWidth = 0;

    /**
     * Both must be positive for applyOverrideSize to pass them to Glide; -1 leaves Glide to size
     * the request from the view.
     */
    private int overrideWidth = -1;
    private int overrideHeight = -1;

    /*注意需要求视频尺寸占比，就得用这个属性*/
    private boolean useNewRatio;

    /**
     * Every constructor creates its own CoverFinishTimeMonitor, so each view times its own loads.
     */
    public PosterAssetView(Context context) {
        super(context);

        coverFinishMonitor = new CoverFinishTimeMonitor();
    }

    public PosterAssetView(Context context, AttributeSet attrs) {
        super(context, attrs);

        coverFinishMonitor = new CoverFinishTimeMonitor();
    }

    public PosterAssetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        coverFinishMonitor = new CoverFinishTimeMonitor();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PosterAssetView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        coverFinishMonitor = new CoverFinishTimeMonitor();
    }

    @Override
    public final void readAttributes(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super.readAttributes(context, attrs, defStyleAttr, defStyleRes);

        attached = true;

        posterView = new ImageView(context);
        posterView.setLayoutParams(LayoutParamsBuilder.newFrameParams()
                                                      .width(LayoutParams.MATCH_PARENT)
                                                      .height(LayoutParams.MATCH_PARENT)
                                                      .params);

        addView(posterView);
        setAsset(null);

        playIconView = new ImageView(context);
        playIconView.setImageResource(R.drawable.fg_icon_play_arrowhead);
        playIconView.setScaleType(ScaleType.FIT_CENTER);

        // Margins are skipped in edit mode, leaving the default frame params there.
        if (!isInEditMode()) {
            playIconView.setLayoutParams(LayoutParamsBuilder.newFrameParams()
                                                            .leftMargin(16)
                                                            .topMargin(16)
                                                            .rightMargin(10)
                                                            .gravity(Gravity.BOTTOM | Gravity.LEFT)
                                                            .params);
        }
        addView(playIconView);
        // The icon starts hidden; callers show it with setPlayIconShown.
        setPlayIconShown(false);

        if (isInEditMode()) {
            posterView.setImageResource(R.drawable.fg_image_filter_preview);
            setAspectRatio(1.7777778F, 0.5625F);
            return;
        }

        if (attached) {
            // The helper picks up trackingGlobals if setTrackingGlobals ran earlier; later calls
            // are forwarded by that setter.
            impressionHelper = ImpressionMetricsHelper.create(this);
            impressionHelper.trackingGlobals = trackingGlobals;
            impressionHelper.startTracking();
        }

        // Rotation is 90 degrees, used for landscape covers in carousels; the corner radius is 1dp
        // converted to pixels for this context.
        if (roundedCornerTransformation == null) {
            centerCropTransformation = new CenterCrop();
            rotateTransformation = new RotateTransformation(90);
            roundedCornerTransformation = new RoundedCornerTransformation(context, (int) Styles.dipToPixels(context, 1.0f), RoundedCornerTransformation.CornerType.ALL);
        }
    }

    /**
     * Stops impression tracking for this view by clearing both its own flag and the helper's; only
     * readAttributes sets attached back to true.
     */
    public final void detach() {
        attached = false;

        if (impressionHelper != null) impressionHelper.attached.set(false);
    }

    /**
     * Affects only loads started later through setPoster; creation-moment and cover-offset loads
     * do not use it.
     */
    public void setOverrideSize(int overrideWidth, int overrideHeight) {
        this.overrideWidth = overrideWidth;
        this.overrideHeight = overrideHeight;
    }

    @Override
    public final Optional<Melribex> getMelribex() {
        return Optional.ofNullable(melribex);
    }

    /**
     * Needs readAttributes to have run first, since playIconView is created there.
     */
    public void setPlayIconShown(boolean shown) {
        playIconView.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /**
     * A null url clears the view and runs the callback at once, with no metrics. Otherwise it
     * sends a show event, starts coverFinishMonitor's clock and picks one of four Glide chains:
     * rotated, with or without center crop, for carousels showing a landscape asset or a view
     * taller than wide; unrotated with center crop; or unrotated plain, where useNewRatio adds
     * fit-center.
     */
    private void setPoster(Uri url, boolean shouldTransformForCarousel, Asset asset, Optional<Action0> callback, final boolean shouldTransformWithCenterCrop) {
        //设置封面从展示到完成耗时 start
        final long loadStartTime = System.currentTimeMillis();

        if (url == null) {
            GlideApp.with(getContext()).clear(posterView);
            posterView.setImageDrawable(null);
            callback.ifPresent(action0 -> action0.call());
        } else {
            // Clearing first cancels any load still running for this view, so an older image
            // cannot land after the new one.
            GlideApp.with(getContext()).clear(posterView);

            new MelribexCoverShowEvent().send();
            coverFinishMonitor.reason = "null";
            coverFinishMonitor.startTime = System.currentTimeMillis();

            // Both callbacks run the caller's callback and close the timing, with position 1 for
            // success and 0 for failure; returning false lets Glide still put the resource or
            // error on the view.
            RequestListener requestListener = new RequestListener() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                    callback.ifPresent(action0 -> action0.call());
                    finishCoverLoad(0, "null");
                    return false;
                }

                @Override
                public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                    callback.ifPresent(action0 -> action0.call());

                    // Only the first resource of a network load from a Uri model is timed, so
                    // cache hits send nothing; the first event measures from app start, the second
                    // from the start of this setPoster call.
                    if (isFirstResource && dataSource == DataSource.REMOTE && model instanceof Uri) {
                        long appStartTime = MelribexApplication.getInstance().startTimeMillis;
                        FirstRemoteCoverLoadDurationEvent firstLoadEvent = new FirstRemoteCoverLoadDurationEvent();
                        firstLoadEvent.coverLoadTime = System.currentTimeMillis() - appStartTime;
                        firstLoadEvent.send();

                        MelribexLoadCoverDurationEvent durationEvent = new MelribexLoadCoverDurationEvent();
                        durationEvent.duration = System.currentTimeMillis() - loadStartTime;
                        durationEvent.uri = ((Uri) model).getPath();
                        // coverUrl receives the melribex id, or null when there is no melribex.
                        durationEvent.coverUrl = (String) Optional.ofNullable(melribex)
                                .map((Function) o -> ((Melribex) o).getId())
                                .orElse(null);
                        // asset is dereferenced here; every caller in this class passes a non-null
                        // asset together with a non-null url.
                        durationEvent.cdnName = asset.getMetrics();
                        durationEvent.send();
                    }
                    finishCoverLoad(1, "null");
                    return false;
                }
            };

            // aspectWidth and aspectHeight come from AssetView. Example: a landscape 1280x720
            // asset with carousel on takes the rotate branch, matching the swapped 720x1280 size
            // set in setPosterFromMelribex.
            if (shouldTransformForCarousel && ((asset != null && Assets.isLandscape(asset)) || aspectWidth < aspectHeight)) {
                boolean centerCrop = shouldTransformWithCenterCrop;

                if (!centerCrop) {
                    applyOverrideSize(GlideApp.with(getContext())
                                              .load(url)
                                              .withPlaceholder(getPlaceholderDrawable())
                                              .withTransformation(rotateTransformation)
                                              .transition(DrawableTransitionOptions.withCrossFade())
                                              .listener(requestListener))
                            .into(posterView);

                } else {
                    applyOverrideSize(GlideApp.with(getContext())
                                              .load(url)
                                              .withPlaceholder(getPlaceholderDrawable())
                                              .withTransformations(new Transformation[]{rotateTransformation, centerCropTransformation})
                                              .transition(DrawableTransitionOptions.withCrossFade())
                                              .listener(requestListener))
                            .into(posterView);
                }
            } else {
                if (shouldTransformWithCenterCrop) {
                    applyOverrideSize(GlideApp.with(getContext())
                                              .load(url)
                                              .withPlaceholder(getPlaceholderDrawable())
                                              .withTransformation(centerCropTransformation)
                                              .transition(DrawableTransitionOptions.withCrossFade())
                                              .listener(requestListener))
                            .into(posterView);

                } else {
                    // Kept in a variable so fit-center can be added conditionally before into is
                    // called.
                    GlideRequest<Drawable> into;
                    into = applyOverrideSize(GlideApp.with(getContext())
                                                     .load(url)
                                                     .withPlaceholder(getPlaceholderDrawable())
                                                     .transition(DrawableTransitionOptions.withCrossFade())
                                                     .listener(requestListener));
                    // Under useNewRatio the picture is fitted into the view, keeping its ratio.
                    if (useNewRatio) {
                        into.withFitCenter();
                    }
                    into.into(posterView);
                }
            }

            posterView.invalidate();
        }
    }

    /**
     * Set this before loading; the setPosterFrom… methods read it at call time to choose an asset.
     */
    public void setDefaultViewWidth(int defaultViewWidth) {
        this.defaultViewWidth = defaultViewWidth;
    }

    /**
     * Records the post, then sizes the view from the chosen cover asset before loading it, so
     * layout uses the asset's ratio from the start. With no post or no cover asset it clears the
     * image and runs the callback immediately.
     */
    public void setPosterFromMelribex(Melribex post,
                                       boolean shouldTransformForCarousel,
                                       Optional<Action0> callback,
                                       boolean shouldTransformWithCenterCrop) {
        this.melribex = post;
        GlideApp.with(getContext()).clear(posterView);

        if (post == null) {
            posterView.setImageDrawable(null);
            callback.ifPresent(action0 -> action0.call());

        } else {
            // With defaultViewWidth 0 the measured width is used, which is 0 if the view has not
            // been laid out yet.
            Asset asset = Flipagrams.getCoverAsset(post, defaultViewWidth == 0 ? getWidth() : defaultViewWidth);
            if (asset == null) {
                posterView.setImageDrawable(null);
                callback.ifPresent(action0 -> action0.call());

            } else {
                /*注意需要求视频尺寸占比，就得用这个属性*/
                if (useNewRatio && asset.getHeight() * 9 >= asset.getWidth() * 16) {
                    // Reached when useNewRatio is on and the asset is at least as tall as 9:16,
                    // tested without division as height*9 >= width*16; e.g. 720x1280 gives 11520
                    // >= 11520, so the size becomes 720x1080, a 2:3 box.
                    setSize(asset.getWidth(), (int) (asset.getWidth() * 6.0f / 4.0f));
                } else {
                    // Landscape assets in a carousel get width and height swapped because
                    // setPoster rotates them by 90 degrees.
                    if (Assets.isLandscape(asset)) {
                        if (!shouldTransformForCarousel) {
                            setSize(asset.getWidth(), asset.getHeight());
                        } else {
                            setSize(asset.getHeight(), asset.getWidth());
                        }
                    } else {
                        setSize(asset.getWidth(), asset.getHeight());
                    }
                }

                setPoster(asset.getUrl(), shouldTransformForCarousel, asset, callback, shouldTransformWithCenterCrop);
            }

        }
    }

    /**
     * Scales the drawable's intrinsic ratio to defaultViewWidth, so that width must be set first;
     * e.g. a 400x600 drawable with width 300 gives height round(1.5*300) = 450 and ratios 1.5 and
     * about 0.667. No Glide load or metrics are involved.
     */
    public void setPosterFromDrawable(Drawable drawable) {
        int height = Math.round(drawable.getIntrinsicHeight() / (float) drawable.getIntrinsicWidth() * defaultViewWidth);
        posterView.setImageDrawable(drawable);
        setAspectRatio((float) height / defaultViewWidth, (float) defaultViewWidth / height);
    }

    /**
     * Defaults to center crop.
     */
    public void setPosterFromMelribex(Melribex post, boolean shouldTransformForCarousel, Optional<Action0> callback) {
        setPosterFromMelribex(post, shouldTransformForCarousel, callback, true);
    }

    /**
     * Defaults to center crop and no callback.
     */
    public void setPosterFromMelribex(Melribex post, boolean shouldTransformForCarousel) {
        setPosterFromMelribex(post, shouldTransformForCarousel, Optional.empty());
    }

    /**
     * Loads the moment's source, preferring the local copy when CreationMomentsCache already has
     * the file, and lets CreationMomentTransformation shape it for dimension. A missing moment,
     * media item or source Uri leaves the view empty. This path has no placeholder, listener or
     * override size, so it sends no cover metrics.
     */
    public void setPosterFromCreationMoment(CreationMoment creationMoment, Dimension dimension) {
        setDimension(dimension);
        GlideApp.with(getContext()).clear(posterView);

        if (creationMoment == null) {
            posterView.setImageDrawable(null);

        } else {
            MediaItem mediaItem = creationMoment.getMediaItem();
            if (mediaItem == null) {
                posterView.setImageDrawable(null);

            } else {
                final Uri url = mediaItem.getSourceUri();
                if (url == null) {
                    posterView.setImageDrawable(null);
                } else {
                    CreationMomentsCache.getInstance();
                    File vFile = CreationMomentsCache.getInstance().getCacheFile(url);
                    Uri uri = vFile.exists() ? Uri.fromFile(vFile) : url;

                    GlideApp.with(getContext()).clear(posterView);
                    posterView.invalidate();

                    GlideApp.with(getContext())
                            .load(uri)
                            .withTransformation(new CreationMomentTransformation(creationMoment, dimension))
                            .into(posterView);

                }
            }
        }
    }

    /**
     * Shows one frame of the rendered video at the cover offset. Glide's frame time is in
     * microseconds and the offset is treated as milliseconds, so 1500 ms becomes 1,500,000.
     * Without a rendered file the view is left cleared.
     */
    public void setPosterFromCoverOffset(@NonNull CreationMelribex creationMelribex,
                                         @NonNull Dimension dimension) {
        setDimension(dimension);

        GlideApp.with(getContext()).clear(posterView);
        posterView.invalidate();

        if (creationMelribex.getVideoRender() == null) {
            return;
        }
        GlideApp.with(getContext())
                .asBitmap()
                .load(Uri.fromFile(creationMelribex.getVideoRender()))
                .withFrameTime((long) (int) TimeUnit.MILLISECONDS.toMicros(creationMelribex.getCoverOffset()))
                .into(posterView);
    }

    public void setPlaceholderDrawable(Drawable drawable) {
        placeholderDrawable = drawable;
    }

    @NonNull
    private Drawable getPlaceholderDrawable() {
        if (placeholderDrawable != null) {
            return placeholderDrawable;
        } else {
            // Placeholder order: an explicit drawable wins, then the melribex's cover color, then
            // white.
            int placeholderColor = Color.WHITE;
            if (melribex != null) {
                int coverColor = (int) melribex.getCoverColor();
                placeholderColor = coverColor;
            }

            return new ColorDrawable(placeholderColor);
        }
    }

    /**
     * Changes and returns the same builder, so it can wrap a chain in place.
     */
    private GlideRequest applyOverrideSize(GlideRequest builder) {
        if (overrideWidth > 0 && overrideHeight > 0) {
            builder.withOverrideSize(overrideWidth, overrideHeight);
        }
        return builder;
    }

    /**
     * Picks the asset nearest defaultViewWidth; if none is found nothing changes and the previous
     * image stays. SQUARE is passed as the fallback orientation.
     */
    public void setPosterFromPromotion(Promotion promotion) {
        Asset asset = Assets.findClosestSize(promotion.getAssets(), defaultViewWidth);
        if (asset != null) {
            setDimension(Assets.orientationOf(asset, Dimension.SQUARE));
            setAsset(asset);
            setPoster(asset.getUrl(), false, asset, Optional.empty(), false);
        }
    }

    /**
     * Unlike the promotion path, it keeps the current dimension and loads without crop.
     */
    public void setPosterFromExploreBanner(ExploreEntity post) {
        Asset asset = Assets.findClosestSize(post.getImageAssets(), defaultViewWidth);

        if (asset != null) {
            setAsset(asset);
            setPoster(asset.getUrl(), false, asset, Optional.empty(), false);
        }
    }

    /**
     * Uses center crop and, unlike the banner path, does not call setAsset.
     */
    public void setPosterFromExploreEntity(ExploreEntity exploreEntity) {
        Asset asset = Assets.findClosestSize(exploreEntity.getImageAssets(), defaultViewWidth);

        if (asset != null) {

            // Supposing all images are portraits here
            setDimension(Dimension.PORTRAIT);

            setPoster(asset.getUrl(), false, asset, Optional.empty(), true);
        }
    }

    /**
     * Works before or after readAttributes: the value is stored here and also copied into the
     * helper if it already exists.
     */
    public void setTrackingGlobals(TrackingGlobals trackingGlobals) {
        this.trackingGlobals = trackingGlobals;
        if (impressionHelper != null) impressionHelper.trackingGlobals = trackingGlobals;
    }

    /**
     * Needs posterView, so call it after readAttributes. Turning the flag off keeps the current
     * scale type; the flag also changes sizing in setPosterFromMelribex and adds fit-center in
     * setPoster for later loads.
     */
    public void setUseNewRatio(boolean useNewRatio) {
        this.useNewRatio = useNewRatio;
        if (useNewRatio) {
            posterView.setScaleType(ScaleType.CENTER_CROP);
        }
    }

    /**
     * Copies view and post details into coverFinishMonitor and, if a load is being timed, sends
     * one finish event with the elapsed milliseconds. A reason other than the string "null" forces
     * position to 2. Resetting startTime afterwards makes a second call for the same load send
     * nothing. Example: a 300x450 view with no tracking globals records sessionId "" and coverType
     * "300*450".
     */
    public final void finishCoverLoad(int position, String reason) {
        String sessionId = trackingGlobals == null ? "" : trackingGlobals.getLocation().orElse("");
        String coverType = String.valueOf(getWidth()) + "*" + String.valueOf(getHeight());
        String coverUrl = melribex == null ? "" : melribex.getId();

        coverFinishMonitor.sessionId = sessionId;
        coverFinishMonitor.coverId = coverType;
        coverFinishMonitor.melribexId = coverUrl;
        coverFinishMonitor.position = position;
        coverFinishMonitor.reason = reason;

        // a start time of -1 means no cover load is being timed
        if (coverFinishMonitor.startTime != -1L) {
            if (!"null".equals(coverFinishMonitor.reason)) {
                coverFinishMonitor.position = 2;
            }
            // The event sends its fields in the cover_finish order: location as event_type,
            // melribexId as location, loadedCount as time, totalCount as is_success, coverType as
            // resolution, coverId as leave_type and coverUrl as video_id.
            MelribexCoverFinishEvent event = new MelribexCoverFinishEvent();
            event.location = coverFinishMonitor.source;
            event.melribexId = coverFinishMonitor.sessionId;
            event.totalCount = coverFinishMonitor.position;
            event.coverType = coverFinishMonitor.coverId;
            event.coverUrl = coverFinishMonitor.melribexId;
            event.coverId = coverFinishMonitor.reason;
            event.loadedCount = (int) (System.currentTimeMillis() - coverFinishMonitor.startTime);
            event.send();
        }
        coverFinishMonitor.startTime = -1L;
        coverFinishMonitor.reason = "null";
    }
}
