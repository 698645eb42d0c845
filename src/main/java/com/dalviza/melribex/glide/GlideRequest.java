package com.dalviza.melribex.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Builder whose option setters keep the stored options as GlideOptions, so every chained call can
 * use the typed setters.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * The single-letter overrides forward to the named loaders and setters so calls through the
     * base type return a GlideRequest.
     */
    @Override
    @CheckResult
    public final RequestBuilder a(@Nullable Uri model) {
        return loadUri(model);
    }

    @Override
    @CheckResult
    public final RequestBuilder a(@NonNull TransitionOptions transitionOptions) {
        return withTransition(transitionOptions);
    }

    @Override
    @CheckResult
    public final RequestBuilder a(@Nullable RequestListener listener) {
        return withListener(listener);
    }

    @Override
    @CheckResult
    public final RequestBuilder a(@NonNull RequestOptions options) {
        return applyOptions(options);
    }

    @Override
    @CheckResult
    public final RequestBuilder a(@Nullable File model) {
        return loadFile(model);
    }

    @Override
    @CheckResult
    public final RequestBuilder a(@DrawableRes @Nullable @RawRes Integer model) {
        return loadResourceId(model);
    }

    @Override
    @CheckResult
    public final RequestBuilder a(@Nullable String model) {
        return loadString(model);
    }

    @Override
    @CheckResult
    public Object clone() throws CloneNotSupportedException {
        // Throws ClassCastException unless super.b() yields a GlideRequest.
        return (GlideRequest) super.b();
    }

    /**
     * Package-private: outside this package, instances come only through GlideRequests.a(Class).
     */
    GlideRequest(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * If this.a() is not yet a GlideOptions, this.b is first wrapped in a new GlideOptions. After
     * one call b holds a GlideOptions, so later setters take the first branch. The builder itself
     * is changed and returned, not a copy.
     */
    @CheckResult
    public final GlideRequest<TranscodeType> withPlaceholder(@Nullable Drawable drawable) {
        if (this.a() instanceof GlideOptions) {
            b = ((GlideOptions) this.a()).withPlaceholder(drawable);
        } else {
            b = new GlideOptions().withOptions(this.b)
                    .withPlaceholder(drawable);
        }

        return this;
    }

    @CheckResult
    public final GlideRequest<TranscodeType> withPlaceholderId(@DrawableRes int resourceId) {
        if (this.a() instanceof GlideOptions) {
            b = ((GlideOptions) this.a()).withPlaceholderId(resourceId);
        } else {
            b = new GlideOptions().withOptions(this.b)
                    .withPlaceholderId(resourceId);
        }

        return this;
    }

    @CheckResult
    public final GlideRequest<TranscodeType> withErrorId(@DrawableRes int resourceId) {
        if (this.a() instanceof GlideOptions) {
            b = ((GlideOptions) this.a()).withErrorId(resourceId);
        } else {
            b = new GlideOptions().withOptions(this.b)
                    .withErrorId(resourceId);
        }

        return this;
    }

    @CheckResult
    public final GlideRequest<TranscodeType> withFallbackId(@DrawableRes int resourceId) {
        if (this.a() instanceof GlideOptions) {
            b = ((GlideOptions) this.a()).withFallbackId(resourceId);
        } else {
            b = new GlideOptions().withOptions(this.b)
                    .withFallbackId(resourceId);
        }

        return this;
    }

    /**
     * Same wrap-then-set rule as withPlaceholder; width and height pass through unchanged.
     */
    @CheckResult
    public final GlideRequest<TranscodeType> withOverrideSize(int width, int height) {
        if (this.a() instanceof GlideOptions) {
            b = ((GlideOptions) this.a()).withOverrideSize(width, height);
        } else {
            b = new GlideOptions().withOptions(this.b)
                    .withOverrideSize(width, height);
        }

        return this;
    }

    @CheckResult
    public final GlideRequest<TranscodeType> withSignature(@NonNull Key signature) {
        if (this.a() instanceof GlideOptions) {
            b = ((GlideOptions) this.a()).withSignature(signature);
        } else {
            b = new GlideOptions().withOptions(this.b)
                    .withSignature(signature);
        }

        return this;
    }

    /**
     * frameTimeMicros is annotated as at least 0.
     */
    @CheckResult
    public final GlideRequest<TranscodeType> withFrameTime(@IntRange(from = 0) long frameTimeMicros) {
        if (this.a() instanceof GlideOptions) {
            b = ((GlideOptions) this.a()).withFrameTime(frameTimeMicros);
        } else {
            b = new GlideOptions().withOptions(this.b)
                    .withFrameTime(frameTimeMicros);
        }

        return this;
    }

    @CheckResult
    public final GlideRequest<TranscodeType> noAnimation() {
        if (this.a() instanceof GlideOptions) {
            b = ((GlideOptions) this.a()).noAnimation();
        } else {
            b = new GlideOptions().withOptions(this.b)
                    .noAnimation();
        }

        return this;
    }

    @CheckResult
    public final GlideRequest<TranscodeType> withFitCenter() {
        if (this.a() instanceof GlideOptions) {
            b = ((GlideOptions) this.a()).withFitCenter();
        } else {
            b = new GlideOptions().withOptions(this.b)
                    .withFitCenter();
        }

        return this;
    }

    @CheckResult
    public final GlideRequest<TranscodeType> withTransformation(@NonNull Transformation<Bitmap> transformation) {
        if (this.a() instanceof GlideOptions) {
            b = ((GlideOptions) this.a()).withTransformation(transformation);
        } else {
            b = new GlideOptions().withOptions(this.b)
                    .withTransformation(transformation);
        }

        return this;
    }

    /**
     * The whole varargs array is handed on in one call, not applied one element at a time.
     */
    @CheckResult
    public final GlideRequest<TranscodeType> withTransformations(@NonNull Transformation<Bitmap>... transformations) {
        if (this.a() instanceof GlideOptions) {
            b = ((GlideOptions) this.a()).withTransformations(transformations);
        } else {
            b = new GlideOptions().withOptions(this.b)
                    .withTransformations(transformations);
        }

        return this;
    }

    /**
     * Unlike the setters above, these return whatever super returns, cast. The cast throws
     * ClassCastException if that is not a GlideRequest.
     */
    @CheckResult
    public final GlideRequest<TranscodeType> applyOptions(@NonNull RequestOptions options) {
        return (GlideRequest<TranscodeType>) super.a(options);
    }

    @CheckResult
    public final GlideRequest<TranscodeType> withTransition(@NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (GlideRequest<TranscodeType>) super.a(transitionOptions);
    }

    @CheckResult
    public final GlideRequest<TranscodeType> withListener(@Nullable RequestListener<TranscodeType> listener) {
        return (GlideRequest<TranscodeType>) super.a(listener);
    }

    @CheckResult
    public final GlideRequest<TranscodeType> loadString(@Nullable String model) {
        return (GlideRequest<TranscodeType>) super.a(model);
    }

    @CheckResult
    public final GlideRequest<TranscodeType> loadUri(@Nullable Uri model) {
        return (GlideRequest<TranscodeType>) super.a(model);
    }

    @CheckResult
    public final GlideRequest<TranscodeType> loadFile(@Nullable File model) {
        return (GlideRequest<TranscodeType>) super.a(model);
    }

    @CheckResult
    public final GlideRequest<TranscodeType> loadResourceId(@DrawableRes @Nullable @RawRes Integer model) {
        return (GlideRequest<TranscodeType>) super.a(model);
    }
}
