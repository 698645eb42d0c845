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
     * Each single-letter override forwards to the named method of the same shape, so callers
     * holding a RequestOptions reference still get this subclass's results.
     */
    @Override
    @CheckResult
    public final RequestOptions a(@DrawableRes int resourceId) {
        return withPlaceholderId(resourceId);
    }

    @Override
    @CheckResult
    public final RequestOptions a(int width, int height) {
        return withOverrideSize(width, height);
    }

    @Override
    @CheckResult
    public final RequestOptions a(@IntRange(from = 0) long frameTimeMicros) {
        return withFrameTime(frameTimeMicros);
    }

    @Override
    @CheckResult
    public final RequestOptions a(@Nullable Drawable drawable) {
        return withPlaceholder(drawable);
    }

    @Override
    @CheckResult
    public final RequestOptions a(@NonNull Transformation transformation) {
        return withTransformation(transformation);
    }

    @Override
    @CheckResult
    public final RequestOptions a(@NonNull RequestOptions other) {
        return withOptions(other);
    }

    @SafeVarargs
    @Override
    @CheckResult
    public final RequestOptions a(@NonNull Transformation... transformations) {
        return withTransformations(transformations);
    }

    @Override
    @CheckResult
    public final RequestOptions b(@DrawableRes int resourceId) {
        return withErrorId(resourceId);
    }

    @Override
    @CheckResult
    public final RequestOptions b(@NonNull Key signature) {
        return withSignature(signature);
    }

    @Override
    @CheckResult
    public final RequestOptions c(@DrawableRes int resourceId) {
        return withFallbackId(resourceId);
    }

    @Override
    @CheckResult
    public final Object clone() throws CloneNotSupportedException {
        // Throws ClassCastException if super.b() yields anything but a GlideOptions.
        return (GlideOptions) super.b();
    }

    /**
     * The named methods call super rather than this, so they never loop back into the
     * single-letter overrides above. Each cast throws ClassCastException unless the superclass
     * call returns a GlideOptions.
     */
    @CheckResult
    public final GlideOptions withPlaceholder(@Nullable Drawable drawable) {
        return (GlideOptions) super.a(drawable);
    }

    @CheckResult
    public final GlideOptions withPlaceholderId(@DrawableRes int resourceId) {
        return (GlideOptions) super.a(resourceId);
    }

    @CheckResult
    public final GlideOptions withErrorId(@DrawableRes int resourceId) {
        return (GlideOptions) super.b(resourceId);
    }

    @CheckResult
    public final GlideOptions withFallbackId(@DrawableRes int resourceId) {
        return (GlideOptions) super.c(resourceId);
    }

    @CheckResult
    public final GlideOptions withOverrideSize(int width, int height) {
        return (GlideOptions) super.a(width, height);
    }

    @CheckResult
    public final GlideOptions withSignature(@NonNull Key signature) {
        return (GlideOptions) super.b(signature);
    }

    @CheckResult
    public final GlideOptions withFrameTime(@IntRange(from = 0) long frameTimeMicros) {
        return (GlideOptions) super.a(frameTimeMicros);
    }

    @CheckResult
    public final GlideOptions noAnimation() {
        return (GlideOptions) super.d();
    }

    @CheckResult
    public final GlideOptions withPresetOption() {
        return (GlideOptions) super.f();
    }

    @CheckResult
    public final GlideOptions withFitCenter() {
        return (GlideOptions) super.h();
    }

    /**
     * The override a(Transformation) passes a raw Transformation here, so the Bitmap type is
     * unchecked on that path.
     */
    @CheckResult
    public final GlideOptions withTransformation(@NonNull Transformation<Bitmap> transformation) {
        return (GlideOptions) super.a(transformation);
    }

    @SafeVarargs
    @CheckResult
    public final GlideOptions withTransformations(@NonNull Transformation<Bitmap>... transformations) {
        return (GlideOptions) super.a(transformations);
    }

    @CheckResult
    public final GlideOptions withAlternatePresetOption() {
        return (GlideOptions) super.j();
    }

    @CheckResult
    public final GlideOptions withOptions(@NonNull RequestOptions options) {
        return (GlideOptions) super.a(options);
    }
}
