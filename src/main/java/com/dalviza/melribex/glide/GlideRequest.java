/*
 * Extends Glide's RequestBuilder so that every chained call, whether a load, listener, transition
 * or option setter, returns GlideRequest rather than the base builder type. Loaders and the
 * listener, transition and apply methods call the superclass and cast its result. Option setters
 * replace the builder's requestOptions field with a GlideOptions that carries the new setting. The
 * first time, they wrap plain RequestOptions in a GlideOptions, and they return this same builder.
 */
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
 * TranscodeType is the resource type the request delivers. For example, GlideRequests.asBitmap
 * yields GlideRequest<Bitmap> and loadAny yields GlideRequest<Drawable>.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * The overrides forward to the named loaders and setters so calls through the
     * base type return a GlideRequest.
     */
    @Override
    @CheckResult
    public final GlideRequest<TranscodeType> load(@Nullable Uri model) {
        // A null Uri passes straight through to the superclass; these overrides make no checks of
        // their own.
        return loadUri(model);
    }

    @Override
    @CheckResult
    public final GlideRequest<TranscodeType> transition(@NonNull TransitionOptions transitionOptions) {
        // The raw TransitionOptions is passed to withTransition's bounded generic parameter by
        // unchecked conversion.
        return withTransition(transitionOptions);
    }

    @Override
    @CheckResult
    public final GlideRequest<TranscodeType> listener(@Nullable RequestListener listener) {
        // The raw RequestListener reaches withListener's RequestListener<TranscodeType> parameter
        // by unchecked conversion, so a listener of another type is not caught here.
        return withListener(listener);
    }

    @Override
    @CheckResult
    public final GlideRequest<TranscodeType> apply(@NonNull RequestOptions options) {
        // Unlike the with... setters below, apply goes straight to the superclass and does not
        // wrap the options in GlideOptions.
        return applyOptions(options);
    }

    @Override
    @CheckResult
    public final GlideRequest<TranscodeType> load(@Nullable File model) {
        return loadFile(model);
    }

    @Override
    @CheckResult
    public final GlideRequest<TranscodeType> load(@DrawableRes @Nullable @RawRes Integer model) {
        // The parameter is a boxed Integer, not an int, so null is accepted and passed on.
        return loadResourceId(model);
    }

    @Override
    @CheckResult
    public final GlideRequest<TranscodeType> load(@Nullable String model) {
        return loadString(model);
    }

    @Override
    @CheckResult
    public GlideRequest<TranscodeType> clone() {
        // Throws ClassCastException unless super.clone() yields a GlideRequest.
        return (GlideRequest<TranscodeType>) super.clone();
    }

    /**
     * Package-private: outside this package, instances come only through GlideRequests.as(Class).
     */
    GlideRequest(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * If getMutableOptions() is not yet a GlideOptions, requestOptions is first wrapped in a new
     * GlideOptions. After one call requestOptions holds a GlideOptions, so later setters take the first branch. The builder itself
     * is changed and returned, not a copy.
     */
    @CheckResult
    public final GlideRequest<TranscodeType> withPlaceholder(@Nullable Drawable drawable) {
        if (getMutableOptions() instanceof GlideOptions) {
            // The field is reassigned to whatever the GlideOptions setter returns, rather than
            // assuming the setter changed the options in place.
            requestOptions = ((GlideOptions) getMutableOptions()).withPlaceholder(drawable);
        } else {
            // withOptions copies the current requestOptions onto an empty GlideOptions, so earlier
            // settings survive the wrapping before the placeholder is set on the copy.
            requestOptions = new GlideOptions().withOptions(this.requestOptions)
                    .withPlaceholder(drawable);
        }

        // Returning this builder is what makes a chain work. For example,
        // withPlaceholder(d).withErrorId(r) sets both values on the one request.
        return this;
    }

    @CheckResult
    public final GlideRequest<TranscodeType> withPlaceholderId(@DrawableRes int resourceId) {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions = ((GlideOptions) getMutableOptions()).withPlaceholderId(resourceId);
        } else {
            requestOptions = new GlideOptions().withOptions(this.requestOptions)
                    .withPlaceholderId(resourceId);
        }

        return this;
    }

    @CheckResult
    public final GlideRequest<TranscodeType> withErrorId(@DrawableRes int resourceId) {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions = ((GlideOptions) getMutableOptions()).withErrorId(resourceId);
        } else {
            requestOptions = new GlideOptions().withOptions(this.requestOptions)
                    .withErrorId(resourceId);
        }

        return this;
    }

    @CheckResult
    public final GlideRequest<TranscodeType> withFallbackId(@DrawableRes int resourceId) {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions = ((GlideOptions) getMutableOptions()).withFallbackId(resourceId);
        } else {
            requestOptions = new GlideOptions().withOptions(this.requestOptions)
                    .withFallbackId(resourceId);
        }

        return this;
    }

    @CheckResult
    public final GlideRequest<TranscodeType> withOverrideSize(int width, int height) {
        if (getMutableOptions() instanceof GlideOptions) {
            // Width and height reach the options unchanged; no range check is made in this
            // builder.
            requestOptions = ((GlideOptions) getMutableOptions()).withOverrideSize(width, height);
        } else {
            requestOptions = new GlideOptions().withOptions(this.requestOptions)
                    .withOverrideSize(width, height);
        }

        return this;
    }

    @CheckResult
    public final GlideRequest<TranscodeType> withSignature(@NonNull Key signature) {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions = ((GlideOptions) getMutableOptions()).withSignature(signature);
        } else {
            requestOptions = new GlideOptions().withOptions(this.requestOptions)
                    .withSignature(signature);
        }

        return this;
    }

    @CheckResult
    public final GlideRequest<TranscodeType> withFrameTime(@IntRange(from = 0) long frameTimeMicros) {
        if (getMutableOptions() instanceof GlideOptions) {
            // Only the annotation states that frameTimeMicros is non-negative; the value is passed
            // through unchanged.
            requestOptions = ((GlideOptions) getMutableOptions()).withFrameTime(frameTimeMicros);
        } else {
            requestOptions = new GlideOptions().withOptions(this.requestOptions)
                    .withFrameTime(frameTimeMicros);
        }

        return this;
    }

    @CheckResult
    public final GlideRequest<TranscodeType> noAnimation() {
        if (getMutableOptions() instanceof GlideOptions) {
            // This builder method is named noAnimation, but the options method it calls is
            // GlideOptions.dontAnimate.
            requestOptions = ((GlideOptions) getMutableOptions()).dontAnimate();
        } else {
            requestOptions = new GlideOptions().withOptions(this.requestOptions)
                    .dontAnimate();
        }

        return this;
    }

    @CheckResult
    public final GlideRequest<TranscodeType> withFitCenter() {
        if (getMutableOptions() instanceof GlideOptions) {
            // Maps to GlideOptions.withFitCenter, which applies the superclass fitCenter setting.
            requestOptions = ((GlideOptions) getMutableOptions()).withFitCenter();
        } else {
            requestOptions = new GlideOptions().withOptions(this.requestOptions)
                    .withFitCenter();
        }

        return this;
    }

    @CheckResult
    public final GlideRequest<TranscodeType> withTransformation(@NonNull Transformation<Bitmap> transformation) {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions = ((GlideOptions) getMutableOptions()).withTransformation(transformation);
        } else {
            requestOptions = new GlideOptions().withOptions(this.requestOptions)
                    .withTransformation(transformation);
        }

        return this;
    }

    @CheckResult
    public final GlideRequest<TranscodeType> withTransformations(@NonNull Transformation<Bitmap>... transformations) {
        if (getMutableOptions() instanceof GlideOptions) {
            // The same varargs array is passed on to GlideOptions.withTransformations in both
            // branches.
            requestOptions = ((GlideOptions) getMutableOptions()).withTransformations(transformations);
        } else {
            requestOptions = new GlideOptions().withOptions(this.requestOptions)
                    .withTransformations(transformations);
        }

        return this;
    }

    @CheckResult
    public final GlideRequest<TranscodeType> applyOptions(@NonNull RequestOptions options) {
        // The cast holds as long as the superclass apply returns this builder; the superclass does
        // the merging.
        return (GlideRequest<TranscodeType>) super.apply(options);
    }

    @CheckResult
    public final GlideRequest<TranscodeType> withTransition(@NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        // The superclass stores the transition; the cast only restores the GlideRequest type for
        // chaining.
        return (GlideRequest<TranscodeType>) super.transition(transitionOptions);
    }

    @CheckResult
    public final GlideRequest<TranscodeType> withListener(@Nullable RequestListener<TranscodeType> listener) {
        // A null listener is passed on unchanged.
        return (GlideRequest<TranscodeType>) super.listener(listener);
    }

    @CheckResult
    public final GlideRequest<TranscodeType> loadString(@Nullable String model) {
        // Each loader sets the model through the superclass overload that matches its parameter's
        // static type. This is why the String, Uri, File and Integer versions stay separate
        // methods.
        return (GlideRequest<TranscodeType>) super.load(model);
    }

    @CheckResult
    public final GlideRequest<TranscodeType> loadUri(@Nullable Uri model) {
        return (GlideRequest<TranscodeType>) super.load(model);
    }

    @CheckResult
    public final GlideRequest<TranscodeType> loadFile(@Nullable File model) {
        return (GlideRequest<TranscodeType>) super.load(model);
    }

    @CheckResult
    public final GlideRequest<TranscodeType> loadResourceId(@DrawableRes @Nullable @RawRes Integer model) {
        return (GlideRequest<TranscodeType>) super.load(model);
    }
}
