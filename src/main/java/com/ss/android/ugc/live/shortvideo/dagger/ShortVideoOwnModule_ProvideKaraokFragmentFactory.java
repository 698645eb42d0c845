/*
 * Dagger factory that supplies an IKaraokFragment by delegating to
 * ShortVideoOwnModule.provideKaraokFragment. It can be used as an instance through create and get,
 * or through the static proxy method without a factory. Both paths reject a null result.
 */
package com.ss.android.ugc.live.shortvideo.dagger;

import com.ss.android.ugc.live.shortvideo.karaok.model.IKaraokFragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ShortVideoOwnModule_ProvideKaraokFragmentFactory implements Factory<IKaraokFragment> {
    private final ShortVideoOwnModule module;

    public ShortVideoOwnModule_ProvideKaraokFragmentFactory(ShortVideoOwnModule module) {
        this.module = module;
    }

    @Override
    public IKaraokFragment get() {
        // checkNotNull throws NullPointerException with this message if the module returns null.
        return Preconditions.checkNotNull(module.provideKaraokFragment(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ShortVideoOwnModule_ProvideKaraokFragmentFactory create(ShortVideoOwnModule module) {
        return new ShortVideoOwnModule_ProvideKaraokFragmentFactory(module);
    }

    /**
     * Static route for callers that hold the module directly; it applies the same null check as
     * get.
     */
    public static IKaraokFragment proxyProvideKaraokFragment(ShortVideoOwnModule instance) {
        return Preconditions.checkNotNull(instance.provideKaraokFragment(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
