/*
 * Subclasses Glide's RequestOptions so that chained option calls can keep the GlideOptions type.
 * Each overridden RequestOptions setter forwards to a public with... method. That method calls the
 * superclass version directly and casts the result back to GlideOptions. GlideRequest and
 * GlideRequests copy plain RequestOptions onto a fresh GlideOptions through withOptions, then call
 * these with... methods on it.
 */
package com.dalviza.melribex.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request options whose fluent calls keep returning {@link GlideOptions}.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {

    /**
     * Each override forwards to the named method of the same shape, so callers
     * holding a RequestOptions reference still get this subclass's results.
     */
    @Override
    @CheckResult
    public final RequestOptions placeholder(@DrawableRes int resourceId) {
        // The int overload goes to withPlaceholderId, while the Drawable overload below goes to
        // withPlaceholder, so each reaches the matching superclass overload.
        return withPlaceholderId(resourceId);
    }

    @Override
    @CheckResult
    public final RequestOptions override(int width, int height) {
        // Width and height pass through unchanged; this class adds no range check of its own.
        return withOverrideSize(width, height);
    }

    @Override
    @CheckResult
    public final RequestOptions frame(@IntRange(from = 0) long frameTimeMicros) {
        return withFrameTime(frameTimeMicros);
    }

    @Override
    @CheckResult
    public final RequestOptions placeholder(@Nullable Drawable drawable) {
        return withPlaceholder(drawable);
    }

    @Override
    @CheckResult
    public final RequestOptions transform(@NonNull Transformation transformation) {
        // The raw Transformation is passed to withTransformation's Transformation<Bitmap>
        // parameter by unchecked conversion.
        return withTransformation(transformation);
    }

    @Override
    @CheckResult
    public final RequestOptions apply(@NonNull RequestOptions other) {
        // The other options are merged into these through withOptions, the same call the request
        // classes use to turn plain RequestOptions into GlideOptions.
        return withOptions(other);
    }

    @SafeVarargs
    @Override
    @CheckResult
    public final RequestOptions transforms(@NonNull Transformation... transformations) {
        // The varargs array is handed on as is; @SafeVarargs is allowed here only because the
        // method is final.
        return withTransformations(transformations);
    }

    @Override
    @CheckResult
    public final RequestOptions error(@DrawableRes int resourceId) {
        return withErrorId(resourceId);
    }

    @Override
    @CheckResult
    public final RequestOptions signature(@NonNull Key signature) {
        return withSignature(signature);
    }

    @Override
    @CheckResult
    public final RequestOptions fallback(@DrawableRes int resourceId) {
        return withFallbackId(resourceId);
    }

    /**
     * The covariant return type lets callers copy options without casting the result themselves.
     */
    @Override
    @CheckResult
    public final GlideOptions clone() {
        // Throws ClassCastException if super.clone() yields anything but a GlideOptions.
        return (GlideOptions) super.clone();
    }

    /**
     * The named methods call super rather than this, so they never loop back into the
     * overrides above. Each cast throws ClassCastException unless the superclass
     * call returns a GlideOptions.
     */
    @CheckResult
    public final GlideOptions withPlaceholder(@Nullable Drawable drawable) {
        return (GlideOptions) super.placeholder(drawable);
    }

    @CheckResult
    public final GlideOptions withPlaceholderId(@DrawableRes int resourceId) {
        return (GlideOptions) super.placeholder(resourceId);
    }

    @CheckResult
    public final GlideOptions withErrorId(@DrawableRes int resourceId) {
        return (GlideOptions) super.error(resourceId);
    }

    @CheckResult
    public final GlideOptions withFallbackId(@DrawableRes int resourceId) {
        return (GlideOptions) super.fallback(resourceId);
    }

    @CheckResult
    public final GlideOptions withOverrideSize(int width, int height) {
        return (GlideOptions) super.override(width, height);
    }

    @CheckResult
    public final GlideOptions withSignature(@NonNull Key signature) {
        return (GlideOptions) super.signature(signature);
    }

    @CheckResult
    public final GlideOptions withFrameTime(@IntRange(from = 0) long frameTimeMicros) {
        return (GlideOptions) super.frame(frameTimeMicros);
    }

    /**
     * Named dontAnimate like the method it overrides: RequestOptions already has a static
     * noAnimation().
     */
    @Override
    @CheckResult
    public final GlideOptions dontAnimate() {
        // GlideRequest.noAnimation reaches the superclass through this method.
        return (GlideOptions) super.dontAnimate();
    }

    @CheckResult
    public final GlideOptions withPresetOption() {
        // Applies the superclass centerCrop setting.
        return (GlideOptions) super.centerCrop();
    }

    @CheckResult
    public final GlideOptions withFitCenter() {
        // Applies the superclass fitCenter setting; GlideRequest.withFitCenter calls this.
        return (GlideOptions) super.fitCenter();
    }

    @CheckResult
    public final GlideOptions withTransformation(@NonNull Transformation<Bitmap> transformation) {
        return (GlideOptions) super.transform(transformation);
    }

    @SafeVarargs
    @CheckResult
    public final GlideOptions withTransformations(@NonNull Transformation<Bitmap>... transformations) {
        return (GlideOptions) super.transforms(transformations);
    }

    @CheckResult
    public final GlideOptions withAlternatePresetOption() {
        // Applies the superclass circleCrop setting.
        return (GlideOptions) super.circleCrop();
    }

    @CheckResult
    public final GlideOptions withOptions(@NonNull RequestOptions options) {
        // The settings of options are merged into this instance by the superclass, and the result
        // is cast back. A new GlideOptions followed by this call is how plain options are
        // converted to this type.
        return (GlideOptions) super.apply(options);
    }
}
