/*
 * Passes renderer callbacks on to the controller's listener, reading controller.listener at the
 * moment each callback runs. The mapping is not name for name: onStop reports onPaused,
 * onSeekComplete and onStart both report onResumed, onResume reports onSeekFinished, and
 * onComplete reports onStopped. onPause only logs. The logged text follows the reported meaning,
 * not the overridden method's name.
 */
package com.dalviza.melribex;

import com.dalviza.melribex.render.MelribexPreviewer;

class PreviewControllerRenderCallbacks extends MelribexPreviewer.SimpleRenderCallbacks {
    final PreviewController controller;

    PreviewControllerRenderCallbacks(PreviewController controller) {
        this.controller = controller;
    }

    @Override
    public final void onStop() {
        Log.debug(PreviewController.LOG_TAG, "onRenderingPaused()");
        controller.listener.onPaused();
    }

    @Override
    public final void onSeekComplete() {
        Log.debug(PreviewController.LOG_TAG, "onRenderingResumed()");
        controller.listener.onResumed();
    }

    @Override
    public final void onPause() {
        Log.debug(PreviewController.LOG_TAG, "onRenderingSeekStarted()");
    }

    @Override
    public final void onResume() {
        Log.debug(PreviewController.LOG_TAG, "onRenderingSeekFinished()");
        // The position reported is the renderer's current percent, read when the callback runs.
        controller.listener.onSeekFinished(controller.previewer.renderer.getPositionPercent());
    }

    @Override
    public final void onStart() {
        Log.debug(PreviewController.LOG_TAG, "onRenderingStarted()");
        controller.listener.onResumed();
    }

    @Override
    public final void onProgress(float positionPercent) {
        Log.debug(PreviewController.LOG_TAG, "onRenderingProgressUpdate(" + positionPercent + ")");
        controller.listener.onProgress(positionPercent);
    }

    @Override
    public final void onFinished() {
        controller.listener.onFinished();
    }

    @Override
    public final void onError(String source, int errorNo, Exception e) {
        Log.debug(PreviewController.LOG_TAG, "onError(" + source + ", " + errorNo + ", " + e + ")");
        // The listener receives the error number with the source string as its message. The
        // exception appears only in the log line.
        controller.listener.onError(errorNo, source);
    }

    @Override
    public final void onComplete() {
        Log.debug(PreviewController.LOG_TAG, "onRenderingStopped()");
        controller.listener.onStopped();
    }

    public final void onPreparingStarted() {
        Log.debug(PreviewController.LOG_TAG, "onPreparingStarted()");
        controller.listener.onPreparingStarted();
    }

    public final void onPreparingProgress(float positionPercent) {
        Log.debug(PreviewController.LOG_TAG, "onPreparingProgress(" + positionPercent + ")");
        controller.listener.onPreparingProgress(positionPercent);
    }

    public final void onPreparingFinished() {
        Log.debug(PreviewController.LOG_TAG, "onPreparingFinished()");
        controller.listener.onPreparingFinished();
    }

    public final void onLoadFailed() {
        Log.debug(PreviewController.LOG_TAG, "onLoadFailed");
        controller.listener.onLoadFailed();
    }
}
