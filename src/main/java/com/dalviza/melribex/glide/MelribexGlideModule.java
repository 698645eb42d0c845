/*
 * Configures Glide for the app: its own view tag id, a disk cache in internal cache storage, and
 * image downloads through the OkHttp client shared with the Retrofit API.
 */
package com.dalviza.melribex.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.target.ViewTarget;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.RetrofitApiBuilder;

import java.io.InputStream;

public class MelribexGlideModule extends AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Glide stores its request on each view under this id, which leaves the view's plain tag
        // free for other use.
        ViewTarget.setTagId(R.id.glide_tag);
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, "glide_cache", DiskCache.Factory.DEFAULT_DISK_CACHE_SIZE));
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // Replaces the default URL loader, so image downloads go through the same client and
        // settings as API calls.
        registry.replace(GlideUrl.class, InputStream.class,
                new OkHttpUrlLoader.Factory(RetrofitApiBuilder.getHttpClient()));
    }

    // Disable manifest parsing.
    @Override
    public boolean isManifestParsingEnabled() {
        // Returning false means only this module's settings apply, not modules declared in the
        // manifest.
        return false;
    }

}
