/*
 * Extends Glide's RequestManager so that the builders it creates are GlideRequest instances and
 * its stored options are GlideOptions. as() is where those builders are constructed. asBitmap and
 * loadAny narrow the superclass results by cast. setRequestOptions wraps plain options before
 * storing them.
 */
package com.dalviza.melribex.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequests extends RequestManager {
    @Override
    @CheckResult
    public final <ResourceType> GlideRequest<ResourceType> as(Class<ResourceType> resourceClass) {
        // Passes this manager, together with its glide and context fields, to the package-private
        // GlideRequest constructor. The casts in asBitmap and loadAny rely on the superclass
        // creating its builders through as().
        return new GlideRequest<>(glide, this, resourceClass, context);
    }

    @Override
    @CheckResult
    public final GlideRequest<Drawable> load(@Nullable Object model) {
        // The model may be of any type, or null; the result is a request typed for Drawable.
        return loadAny(model);
    }

    public GlideRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @CheckResult
    public final GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    @CheckResult
    public final GlideRequest<Drawable> loadAny(@Nullable Object model) {
        return (GlideRequest<Drawable>) super.load(model);
    }

    /**
     * Makes sure the stored options are always {@link GlideOptions}, copying plain
     * {@link RequestOptions} into a new {@link GlideOptions} instance.
     *
     * @param toSet options to store
     */
    @Override
    protected final void setRequestOptions(@NonNull RequestOptions toSet) {
        if (toSet instanceof GlideOptions) {
            super.setRequestOptions(toSet);
        } else {
            // withOptions copies toSet's settings onto an empty GlideOptions, so what gets stored
            // is a GlideOptions even when the caller passes plain RequestOptions.
            super.setRequestOptions(new GlideOptions().withOptions(toSet));
        }
    }
}
