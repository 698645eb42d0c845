/*
 * On Android N and later, passes the Uri to getFileProviderUri before setting it; a different
 * returned Uri is set instead of the original. Replaces Intent.setData calls through the Proxy and
 * TargetClass annotations.
 */
package com.ss.android.ugc.live.shortvideo.ksong.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.ss.android.ugc.live.g.b;

import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

/**
 * <p> Android 7.0 上传递 Uri 时候要用 FileProvider
 */
class KSongMusicFragment$_lancet {

  private KSongMusicFragment$_lancet() {}

  @Proxy("setData")
  @TargetClass("android.content.Intent")
  static Intent com_ss_android_ugc_live_lancet_Target26Lancet$IntentLancet_setData(Intent intent, Uri uri) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      Uri wrap = b.a.getFileProviderUri(uri);
      if (wrap != uri) {
        return intent.setData(wrap);
      }
    }

    return intent.setData(uri);
  }
}
