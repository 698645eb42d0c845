package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.integration.okhttp3.OkHttpLibraryGlideModule;
import com.dalviza.melribex.glide.MelribexGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * The app's Glide setup as Glide's annotation processor would generate it (the processor does not
 * run in this build): Glide looks this class up by name, applies MelribexGlideModule's options and
 * components after the OkHttp library module's, and builds its request managers as GlideRequests.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final MelribexGlideModule appGlideModule;

    GeneratedAppGlideModuleImpl() {
        appGlideModule = new MelribexGlideModule();
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        new OkHttpLibraryGlideModule().registerComponents(context, glide, registry);
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    GeneratedRequestManagerFactory getRequestManagerFactory() {
        return new GeneratedRequestManagerFactory();
    }
}
