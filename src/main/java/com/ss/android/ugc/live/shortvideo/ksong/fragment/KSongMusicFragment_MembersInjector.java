/*
 * Sets the three @Inject fields of KSongMusicFragment. injectMembers takes one instance from each
 * provider and assigns it through the static inject methods: dialog helper first, then Fresco
 * helper, then live stream service. Every injectMembers call asks the providers again, so their
 * scoping decides whether instances are shared between fragments.
 */
package com.ss.android.ugc.live.shortvideo.ksong.fragment;

import com.ss.android.ugc.live.shortvideo.bridge.depend.IFrescoHelper;
import com.ss.android.ugc.live.shortvideo.bridge.depend.ILiveStreamService;
import com.ss.android.ugc.live.shortvideo.util.ProgressDialogHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class KSongMusicFragment_MembersInjector
    implements MembersInjector<KSongMusicFragment> {
  private final Provider<ProgressDialogHelper> progressDialogHelperProvider;

  private final Provider<IFrescoHelper> iFrescoHelperProvider;

  private final Provider<ILiveStreamService> iLiveStreamServiceProvider;

  public KSongMusicFragment_MembersInjector(
      Provider<ProgressDialogHelper> progressDialogHelperProvider,
      Provider<IFrescoHelper> iFrescoHelperProvider,
      Provider<ILiveStreamService> iLiveStreamServiceProvider) {
    this.progressDialogHelperProvider = progressDialogHelperProvider;
    this.iFrescoHelperProvider = iFrescoHelperProvider;
    this.iLiveStreamServiceProvider = iLiveStreamServiceProvider;
  }

  /**
   * Factory equivalent to the constructor. It only keeps the providers and resolves nothing until
   * injectMembers runs.
   */
  public static MembersInjector<KSongMusicFragment> create(
      Provider<ProgressDialogHelper> progressDialogHelperProvider,
      Provider<IFrescoHelper> iFrescoHelperProvider,
      Provider<ILiveStreamService> iLiveStreamServiceProvider) {
    return new KSongMusicFragment_MembersInjector(
        progressDialogHelperProvider, iFrescoHelperProvider, iLiveStreamServiceProvider);
  }

  @Override
  public void injectMembers(KSongMusicFragment instance) {
    injectProgressDialogHelper(instance, progressDialogHelperProvider.get());
    injectIFrescoHelper(instance, iFrescoHelperProvider.get());
    injectILiveStreamService(instance, iLiveStreamServiceProvider.get());
  }

  /**
   * The static setters write the fragment's fields directly, which works only because those fields
   * are package-private rather than private.
   */
  public static void injectProgressDialogHelper(
      KSongMusicFragment instance, ProgressDialogHelper progressDialogHelper) {
    instance.progressDialogHelper = progressDialogHelper;
  }

  public static void injectIFrescoHelper(
      KSongMusicFragment instance, IFrescoHelper iFrescoHelper) {
    instance.iFrescoHelper = iFrescoHelper;
  }

  public static void injectILiveStreamService(
      KSongMusicFragment instance, ILiveStreamService iLiveStreamService) {
    instance.iLiveStreamService = iLiveStreamService;
  }
}
