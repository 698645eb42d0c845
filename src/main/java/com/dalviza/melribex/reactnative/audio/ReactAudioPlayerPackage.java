/*
 * Exposes one Android MediaPlayer to JavaScript as a native module that loads a URL, plays, pauses
 * and stops, reporting each change as an "fg:audioStatus" event whose "type" field names the new
 * state. loadUrl must come first: it replaces any earlier player, sends ResourceLoading, and
 * prepares asynchronously, so ResourceLoaded arrives later through the prepared listener. The
 * player field is the state shared by every call, and it is released when the host is destroyed.
 */
package com.dalviza.melribex.reactnative.audio;

import android.media.MediaPlayer;
import android.net.Uri;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.reactnative.AbstractReactModule;
import com.dalviza.melribex.reactnative.AbstractSingleModuleReactPackage;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;

import java.io.IOException;

public class ReactAudioPlayerPackage extends AbstractSingleModuleReactPackage {
    @Override
    protected NativeModule createNativeModule(ReactApplicationContext reactContext) {
        return new ReactAudioPlayerModule(reactContext);
    }

    public static class ReactAudioPlayerModule extends AbstractReactModule implements LifecycleEventListener {

        public ReactAudioPlayerModule(ReactApplicationContext reactContext) {
            super(reactContext);
            // Registering as a lifecycle listener is what lets onHostDestroy release the player
            // when the host goes away.
            reactContext.addLifecycleEventListener(this);
        }

        @Override
        public void onHostResume() {
        }

        @Override
        public void onHostPause() {
        }

        @Override
        public void onHostDestroy() {
            // Nulling the field after release keeps a later loadUrl from releasing the same player
            // a second time.
            if (player != null) {
                player.release();
                player = null;
            }
        }

        @Override
        public String getName() {
            return "ReactAudioPlayerModule";
        }

        /**
         * The single active player, replaced by each loadUrl and null before the first load or
         * after host destroy.
         */
        private MediaPlayer player;

        @ReactMethod
        public void loadUrl(String url) throws IOException {
            // Releasing the old player frees its native resources before a new one is built, so
            // only one exists at a time.
            if (player != null) {
                player.release();
            }

            player = new MediaPlayer();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    sendEvent("fg:audioStatus", "type", "ResourceLoaded");
                }
            });

            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    sendEvent("fg:audioStatus", "type", "PlaybackStopped");
                }
            });

            // ResourceLoading is sent before setDataSource, so if that call throws IOException the
            // listener sees loading with no loaded event following.
            sendEvent("fg:audioStatus", "type", "ResourceLoading");
            player.setDataSource(MelribexApplication.getAppContext(), Uri.parse(url));
            player.prepareAsync();
        }

        @ReactMethod
        public void play() {
            player.start();
            sendEvent("fg:audioStatus", "type", "PlaybackStarted");
        }

        @ReactMethod
        public void pause() {
            player.pause();
            sendEvent("fg:audioStatus", "type", "PlaybackPaused");
        }

        @ReactMethod
        public void stop() {
            player.stop();
            // A stopped MediaPlayer must be prepared again before start works; re-preparing here
            // lets play follow stop, and it fires the prepared listener, so ResourceLoaded is sent
            // again.
            player.prepareAsync();
            sendEvent("fg:audioStatus", "type", "PlaybackStopped");
        }
    }
}
