/*
 * Stand-in for com.ss.android.medialib.FaceBeautyInvoker of the vendor media SDK (no source or
 * artifact here). The real class binds the native effects engine (libeffect, libst_mobile), which
 * this build does not have: every engine call does nothing and returns ERROR_UNAVAILABLE, and the
 * init listener is told so when the engine is set up. The callers given to it are kept.
 */
package com.ss.android.medialib;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.ss.android.medialib.common.Common;
import com.ss.android.medialib.listener.NativeInitListener;

/**
 * Holds the init listener in one static field shared by all instances, and keeps each instance's
 * callers without calling them; initFaceBeautyPlay reads the listener once into a local so that a
 * concurrent reset to null between the check and the call cannot throw; getEndFrameTime gives 0;
 * and getErrorByCode returns a fixed sentence for ERROR_UNAVAILABLE and "Effects engine error "
 * plus the number for any other code.
 */
public class FaceBeautyInvoker {
    /** The native engine is not there. */
    public static final int ERROR_UNAVAILABLE = -1;

    private static volatile NativeInitListener nativeInitListener;
    private AVCEncoderInterface encoderCaller;
    private D3StickerInterface stickerCaller;
    private Common.IOnOpenGLCallback openGLCallback;

    public static void setNativeInitListener(NativeInitListener listener) {
        nativeInitListener = listener;
    }

    public void setEncoderCaller(AVCEncoderInterface caller) {
        this.encoderCaller = caller;
    }

    public void set3DStickerCaller(D3StickerInterface caller) {
        this.stickerCaller = caller;
    }

    public void initD3StickerCaller() {
        // no engine
    }

    public void uninitD3StickerCaller() {
        // no engine
    }

    public int initFaceBeautyPlay(Context context, int videoWidth, int videoHeight, int touchX, int touchY, String beautyModelPath, String beautyFilterPath, String captureBeautyPath, boolean isCameraPortrait, int gpuLevel, String appKey, AssetManager assetManager) {
        NativeInitListener listener = nativeInitListener;
        if (listener != null) {
            listener.onNativeInitCallBack(ERROR_UNAVAILABLE);
        }
        return ERROR_UNAVAILABLE;
    }

    public int uninitFaceBeautyPlay() {
        return ERROR_UNAVAILABLE;
    }

    public int startPlay(Surface surface, int videoRotate, int videoEncoderType, int videoEncodeLevel, String captureFilterPath, String captureBeautyPath, float endFrame, int frameRate, String appKey, int outputW, String extraConfig) {
        return ERROR_UNAVAILABLE;
    }

    public int onDrawFrame(byte[] videoData) {
        return ERROR_UNAVAILABLE;
    }

    public int onFrameAvailable(int textureId, float[] transform) {
        return ERROR_UNAVAILABLE;
    }

    public void updateRotation(float pitch, float yaw, float roll) {
        // no engine
    }

    public void setDeviceRotation(float[] matrix) {
        // no engine
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        // no engine
    }

    public int stopPlay() {
        return ERROR_UNAVAILABLE;
    }

    public int setFilter(String filterPath) {
        return ERROR_UNAVAILABLE;
    }

    public int switchFilter(String srcFilter, String dstFilter, float value) {
        return ERROR_UNAVAILABLE;
    }

    public int setFilterPos(float moveProgress) {
        return ERROR_UNAVAILABLE;
    }

    public int setFaceProfile(int flag) {
        return ERROR_UNAVAILABLE;
    }

    public int setBeautyFace(int type, String realPath) {
        return ERROR_UNAVAILABLE;
    }

    public int setBeautyFace(int type) {
        return ERROR_UNAVAILABLE;
    }

    public int setBeautyFaceIntensity(float skinIntensity, float deformationIntensity) {
        return ERROR_UNAVAILABLE;
    }

    public int setReshape(String realPath) {
        return ERROR_UNAVAILABLE;
    }

    public int setReshapeIntensity(float intensity) {
        return ERROR_UNAVAILABLE;
    }

    public int setStickerPath(String stickerPath, boolean agreement) {
        return ERROR_UNAVAILABLE;
    }

    public int startRecord(String filePath, double framerateScale, boolean isHardEncoder, float videoScale, boolean isAdjustVideoRotate) {
        return ERROR_UNAVAILABLE;
    }

    public int tryRestore(int hardDecode, String fragName) {
        return ERROR_UNAVAILABLE;
    }

    public int stopRecord() {
        return ERROR_UNAVAILABLE;
    }

    public int stopRecordImmediately() {
        return ERROR_UNAVAILABLE;
    }

    public int writeFile(byte[] videoData, int videoDataLen, int videoType, int isEncoded) {
        return ERROR_UNAVAILABLE;
    }

    public int setHardEncoderStatus(boolean hardEncoder) {
        return ERROR_UNAVAILABLE;
    }

    public int concat(String src1, String src2, String outName) {
        return ERROR_UNAVAILABLE;
    }

    public int concatFragments(String videoPath, String[] fragments, String outPutFile) {
        return ERROR_UNAVAILABLE;
    }

    public int initWavFile(int channelNumber, int sampleRate, double timeStart) {
        return ERROR_UNAVAILABLE;
    }

    public int addPCMData(byte[] pcmData, int pcmDataLen) {
        return ERROR_UNAVAILABLE;
    }

    public int closeWavFile() {
        return ERROR_UNAVAILABLE;
    }

    public int resetStartTime(long startTime, long endTime) {
        return ERROR_UNAVAILABLE;
    }

    public long getEndFrameTime() {
        return 0L;
    }

    public int deleteLastFrag() {
        return ERROR_UNAVAILABLE;
    }

    public int clearFragFile() {
        return ERROR_UNAVAILABLE;
    }

    public int putFragment(String[] fragments) {
        return ERROR_UNAVAILABLE;
    }

    public int setPlayLength(long lengthMs) {
        return ERROR_UNAVAILABLE;
    }

    public int setCameraInfo(int rotation, int cameraId) {
        return ERROR_UNAVAILABLE;
    }

    public int initMediaCodecSurface(Surface surface) {
        return ERROR_UNAVAILABLE;
    }

    public String getErrorByCode(int errorCode) {
        return errorCode == ERROR_UNAVAILABLE
                ? "The native effects engine is not available on this build"
                : "Effects engine error " + errorCode;
    }

    public void setColorFormat(int format) {
        // no engine
    }

    public int updateVolumeTaps(float[] taps, int size) {
        return ERROR_UNAVAILABLE;
    }

    public int startVibePreview(int beatType, String filePath) {
        return ERROR_UNAVAILABLE;
    }

    public void stopVibePreview() {
        // no engine
    }

    public int startVibe(int beatType, String filePath) {
        return ERROR_UNAVAILABLE;
    }

    public void stopVibe() {
        // no engine
    }

    public void setCodecConfig(byte[] data, int size) {
        // no engine
    }

    public void setOnOpenGLCallback(Common.IOnOpenGLCallback callback) {
        this.openGLCallback = callback;
    }
}
