/*
 * Forwards camera preview, recording, WAV capture, fragment concatenation, playback and face,
 * filter and sticker settings to the FaceBeautyManager singleton, and owns one AudioPlayerFS for
 * background music. Setup runs initFaceBeautyPlay, which starts the manager and then the audio
 * player; finish tears them down in the reverse order. Concatenation results go back to the
 * IMediaConcatView given to the constructor, while the vibe calls switch a flag on the audio
 * player alongside the manager call. Most other methods return or drop the manager's result
 * unchanged.
 */
package com.ss.android.medialib.presenter;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.ss.android.medialib.FaceBeautyManager;
import com.ss.android.medialib.common.Common;
import com.ss.android.medialib.common.LogUtil;
import com.ss.android.medialib.listener.NativeInitListener;

import org.libsdl.app.AudioPlayerFS;

public class MediaProcessPresenter {
    private static final String TAG = MediaProcessPresenter.class.getSimpleName();
    /**
     * Receives onConcatFinished from concat and concatFragments, so it must be non-null before
     * either of them is called.
     */
    private IMediaConcatView mIMediaConcatView;
    /**
     * Created in the constructor and kept for the presenter's life; only init, playMusic, the two
     * music stop calls, the vibe calls and finish touch it.
     */
    private AudioPlayerFS mAudioPlayerFS;

    private String[] mFilterNames = new String[]{
            "2D_angel",
            "2D_glass",
            "3D_Bandeau",
            "3D_Hat_A01",
            "3D_Helmet",
            "FaceDistortion_Ugly",
            "Matting_happy",
            "xin"
    };
    private String[] mGlobalFilterNames = new String[] {
            "/sdcard/aweme/sticker/resources/Filter_01",
            "/sdcard/aweme/sticker/resources/Filter_02",
            "/sdcard/aweme/sticker/resources/Filter_03",
            "/sdcard/aweme/sticker/resources/Filter_04",
    };

    private int miFilterIndex = 0;
    private int miGlobalFilterIndex = 0;

    public MediaProcessPresenter(IMediaConcatView iMediaConcatView) {
        this.mIMediaConcatView = iMediaConcatView;
        this.mAudioPlayerFS = new AudioPlayerFS();
    }

    /**
     * The manager's return code is only logged under TAG, and the audio player is initialized
     * whatever that code is, so the caller never receives the result.
     */
    public void initFaceBeautyPlay(Context context, int cameraWidth, int cameraHeight, int encodeWidth, int endodeHeight, String FileName, String assetManager, String licenseName, boolean codecType, int rotate, String module) {
        int ret = FaceBeautyManager.getInstance().initFaceBeautyPlay(context, cameraWidth, cameraHeight, encodeWidth, endodeHeight, FileName, assetManager, licenseName, codecType, rotate, module);

        mAudioPlayerFS.initAudioPlayerFS();

        LogUtil.d(TAG, "init ret = " + ret);
    }

    public int tryRestore(int iIndex, String filePath) {
        return FaceBeautyManager.getInstance().tryRestore(iIndex, filePath);
    }


    public void setSurfaceTexture(SurfaceTexture preview) {
        FaceBeautyManager.getInstance().setSurfaceTexture(preview);
    }

    public void setNativeInitListener(NativeInitListener listener) {
        FaceBeautyManager.getInstance().setNativeInitListener(listener);
    }

    /**
     * Raw byte frame path; the overload below takes a texture id and its transform matrix instead,
     * and both return the manager's code unchanged.
     */
    public int onDrawFrame(final byte[] data) {
        return FaceBeautyManager.getInstance().onDrawFrame(data);
    }

    public int onDrawFrame(final int textureId, final float[] matrix) {
        return FaceBeautyManager.getInstance().onDrawFrame(textureId, matrix);
    }

    @Deprecated
    public void updateRotation(float rotationX, float rotationY, float rotationZ) {
        FaceBeautyManager.getInstance().updateRotation(rotationX, rotationY, rotationZ);
    }

    public void setDeviceRotation(float[] matrix) {
        FaceBeautyManager.getInstance().setDeviceRotation(matrix);
    }

    public void updateDeviceRotation(float[] matrix) {
        FaceBeautyManager.getInstance().updateDeviceRotation(matrix);
    }

    /**
     * Only asks the manager to clear its fragment files; nothing on the audio player is reset.
     */
    public void clearEnv() {
        FaceBeautyManager.getInstance().clearFragFile();
    }

    public void unInitFaceBeautyPlay() {
        FaceBeautyManager.getInstance().uninitFaceBeautyPlay();
    }

    public long getEndFrameTime() {
        return FaceBeautyManager.getInstance().getEndFrameTime();
    }

    public void deleteLastFrag() {
        FaceBeautyManager.getInstance().deleteLastFrag();
    }

    /**
     * Works with addPCMData and closeWavFile on the same singleton; each returns the manager's
     * code unchanged.
     */
    public int initWavFile(int sampleRateInHz, int channelConfig, double duration) {
        return FaceBeautyManager.getInstance().initWavFile(sampleRateInHz, channelConfig, duration);
    }

    public void startRecord(String path, double eyeSynParamX, boolean boRig, float throuScale, boolean videoOnly) {
        FaceBeautyManager.getInstance().startRecord(path, eyeSynParamX, boRig, throuScale, videoOnly);
    }

    public void stopRecord() {
        FaceBeautyManager.getInstance().stopRecord();
    }

    public void stopRecordImmediately() {
        FaceBeautyManager.getInstance().stopRecordImmediately();
    }

    public int addPCMData(final byte[] data, final int iShouldRead) {
        return FaceBeautyManager.getInstance().addPCMData(data, iShouldRead);
    }

    public int closeWavFile() {
        return FaceBeautyManager.getInstance().closeWavFile();
    }

    /**
     * Blocks until the manager finishes, then reports its return code to the view on this same
     * thread; the code is not returned to the caller.
     */
    public void concat(String configFile, String concatFile, String savePath) {
        int ret = FaceBeautyManager.getInstance().concat(configFile, concatFile, savePath);
        mIMediaConcatView.onConcatFinished(ret);
    }

    /**
     * Same reporting as concat, but joins the listed fragment files and also passes a thumbnail
     * path.
     */
    public void concatFragments(String savePath, String[] fragmentsFiles, String thumbFile) {
        int ret = FaceBeautyManager.getInstance().concatFragments(savePath, fragmentsFiles, thumbFile);
        mIMediaConcatView.onConcatFinished(ret);
    }

    /**
     * Music playback goes to the audio player, not the manager; offset, the local video range and
     * speeds are passed through untouched.
     */
    public int playMusic(String fileName, double offset, long localVideoStart, long localVideoEnd, float[] speeds) {
        return mAudioPlayerFS.playAudio(fileName, offset, localVideoStart, localVideoEnd, speeds);
    }

    public void stopMusic() {
        mAudioPlayerFS.stopAudio();
    }

    public void stopMusicImmediately() {
        mAudioPlayerFS.stopAudioImmediately();
    }

    /**
     * Releases the audio player first, then the manager through unInitFaceBeautyPlay; recording
     * and playback are not stopped here.
     */
    public void finish() {
        mAudioPlayerFS.uninitAudioPlayerFS();
        unInitFaceBeautyPlay();
    }


    /**
     * The return code is logged under a fixed tag rather than TAG and then dropped.
     */
    public void startPlay(Surface surface, int width, int height, int type, String fragFile, String assetManager, float throuScale, int rotate, String musicFilePath, int soundTouchFlag, String module) {
        int ret = FaceBeautyManager.getInstance().startPlay(surface, width, height, type, fragFile, assetManager, throuScale, rotate, musicFilePath, soundTouchFlag, module);
        LogUtil.d("MediaPresenter", "Start Play ret = " + ret);
    }

    public void stopPlay() {
        FaceBeautyManager.getInstance().stopPlay();
    }

    public void setBeautyFace(int type) {
        FaceBeautyManager.getInstance().setBeautyFace(type);
    }

    /**
     * Unlike the single-argument overload, this one logs the type before forwarding it with the
     * asset path.
     */
    public void setBeautyFace(int type, String assetManager) {
        LogUtil.d(TAG, "setBeautyFace: " + type);
        FaceBeautyManager.getInstance().setBeautyFace(type, assetManager);
    }
    public int setBeautyFaceIntensity(float skinIntensity, float deformationIntensity) {
        return FaceBeautyManager.getInstance().setBeautyFaceIntensity(skinIntensity, deformationIntensity);
    }

    public int setReshape(String path) {
        return FaceBeautyManager.getInstance().setReshape(path);
    }

    public int setReshapeIntensity(float intensity) {
        return FaceBeautyManager.getInstance().setReshapeIntensity(intensity);
    }

    public int setCameraInfo(int cameraFacing, int cameraOrientation) {
        return FaceBeautyManager.getInstance().setCameraInfo(cameraFacing, cameraOrientation);
    }

    public int setStickerPath(String path, boolean needSetDuration) {
        return FaceBeautyManager.getInstance().setStickerPath(path, needSetDuration);
    }

    public void setFilter(String module) {
        FaceBeautyManager.getInstance().setFilter(module);
    }
    public void setFilter(String filterPath, String resPath, float intensity) {
        FaceBeautyManager.getInstance().setFilter(filterPath,resPath, intensity);
    }
    public void setFilterPos(float pos) {
        FaceBeautyManager.getInstance().setFilterPos(pos);
    }

    public void setOnOpenGLCallback(Common.IOnOpenGLCallback onOpenGLCallback) {
        FaceBeautyManager.getInstance().setOnOpenGLCallback(onOpenGLCallback);
    }

    /**
     * Preview variant that leaves the audio player's vibe flag untouched, unlike startVibe.
     */
    public int startVibePreview(int index, String filePath) {
        return FaceBeautyManager.getInstance().startVibePreview(index, filePath);
    }

    public void stopVibePreview() {
        FaceBeautyManager.getInstance().stopVibePreview();
    }

    /**
     * Turns vibe on in the audio player first, then returns the manager's start result; stopVibe
     * clears the flag in the same order.
     */
    public int startVibe(int index, String filePath) {
        mAudioPlayerFS.setEnableVibe(true);
        return FaceBeautyManager.getInstance().startVibe(index, filePath);
    }

    public void stopVibe() {
        mAudioPlayerFS.setEnableVibe(false);
        FaceBeautyManager.getInstance().stopVibe();
    }

}
