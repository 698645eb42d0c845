/*
 * Exposes a beauty-camera pipeline by passing each public call straight to one FaceBeautyInvoker
 * and returning its int result. The invoker is built in the constructor and given this object as
 * its encoder caller. In the other direction, the invoker calls the AVCEncoderInterface methods
 * here, which create, feed and release a hardware AVCEncoder. Encoded output and codec config go
 * back to the native side through the same invoker. The encoder sits in a static field, so every
 * instance of this class shares it.
 */
package com.ss.android.medialib;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.ss.android.medialib.common.Common;
import com.ss.android.medialib.listener.NativeInitListener;

import java.nio.ByteBuffer;

public class FaceBeautyManager implements AVCEncoderInterface {

	private static final String TAG = FaceBeautyManager.class.getSimpleName();
	/**
	 * The invoker every public method forwards to; it is assigned once in the constructor and not
	 * reassigned anywhere in this class.
	 */
	private FaceBeautyInvoker mfbInvoker;

	/**
	 * Lazily created shared instance; volatile so a thread that reads a non-null value sees a
	 * fully constructed object.
	 */
	private static volatile FaceBeautyManager fbManager = null;
	
	/**
	 * Static, so the hardware encoder is shared by all FaceBeautyManager instances, not only the
	 * singleton; it is null whenever no encoder is active or the last init failed.
	 */
	private static AVCEncoder mAVCEncoder = null;

	/**
	 * Public, so callers can build instances besides the one from getInstance; each gets its own
	 * invoker wired back to itself as encoder caller.
	 */
	public FaceBeautyManager() {
		mfbInvoker = new FaceBeautyInvoker();
		mfbInvoker.setEncoderCaller(this);
	}

	/**
	 * Creates the instance on the first call while holding the class lock, and returns that same
	 * object on every later call.
	 */
	public static FaceBeautyManager getInstance() {
		synchronized (FaceBeautyManager.class) {
			if (fbManager == null) {
				synchronized (FaceBeautyManager.class) {
					if (fbManager == null) {
						fbManager = new FaceBeautyManager();
					}
				}
			}
		}
		return fbManager;
	}

	public void set3DStickerCaller(D3StickerInterface invoker) {
		if (mfbInvoker != null) {
			mfbInvoker.set3DStickerCaller(invoker);
		}
	}

	/**
	 * Checks this instance's invoker, but the listener is set through a static method, so it
	 * applies to FaceBeautyInvoker as a whole rather than to this instance alone.
	 */
	public void setNativeInitListener(NativeInitListener listener) {
		if (mfbInvoker != null) {
			FaceBeautyInvoker.setNativeInitListener(listener);
		}
	}

	public int initFaceBeautyPlay(Context context, int videoWidth,
			int videoHeight, int touchX, int touchY, String beautyModelPath,
			String beautyFilterPath, String captureBeautyPath,
			boolean isCameraPortrait, int gpuLevel, String appKey) {
		// The 3D sticker caller is set up before the native init, and uninitFaceBeautyPlay tears
		// it down before the native uninit, in mirrored order; the context's AssetManager is
		// passed as the last argument.
		mfbInvoker.initD3StickerCaller();
		return mfbInvoker.initFaceBeautyPlay(context, videoWidth, videoHeight,
				touchX, touchY, beautyModelPath, beautyFilterPath,
				captureBeautyPath, isCameraPortrait, gpuLevel, appKey,
				context.getAssets());
	}

	public int uninitFaceBeautyPlay() {
		mfbInvoker.uninitD3StickerCaller();
		return mfbInvoker.uninitFaceBeautyPlay();
	}

	public int startPlay(Surface surface, int videoRotate, int videoEncoderType,
			int videoEncodeLevel, String captureFilterPath,
			String captureBeautyPath, float endFrame, int frameRate,
			String appKey, int outputW, String extraConfig) {
		return mfbInvoker.startPlay(surface, videoRotate, videoEncoderType,
				videoEncodeLevel, captureFilterPath, captureBeautyPath,
				endFrame, frameRate, appKey, outputW, extraConfig);
	}

	/**
	 * Draws a frame from camera preview data
	 * 
	 * @param videoData
	 *            Byte buffer obtained from camera preview callback
	 */
	public int onDrawFrame(final byte[] videoData) {
		return mfbInvoker.onDrawFrame(videoData);
	}

	/**
	 * Texture-based variant: the GL texture id and its transform matrix go to the invoker's
	 * onFrameAvailable instead of onDrawFrame.
	 */
	public int onDrawFrame(final int textureId, final float[] transform) {
		return mfbInvoker.onFrameAvailable(textureId, transform);
	}

	/**
	 * Ignores the matrix entirely; setDeviceRotation is the method that actually forwards it to
	 * the invoker.
	 */
	public void updateDeviceRotation(float[] matrix) {
		//DO NOTHING
	}
	
	@Deprecated
	public void updateRotation(float pitch, float yaw, float roll) {
		mfbInvoker.updateRotation(pitch, yaw, roll);
	}

	public void setDeviceRotation(float[] matrix) {
		mfbInvoker.setDeviceRotation(matrix);
	}

	public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
		mfbInvoker.setSurfaceTexture(surfaceTexture);
	}
	
	/**
	 * Stops playback of the beautification SDK
	 */
	public int stopPlay() {
		return mfbInvoker.stopPlay();
	}

	/**
	 * Set beauty effects
	 * 
	 * @param filterPath
	 *            Filter path
	 * @return always 0
	 */
	public int setFilter(String filterPath) {
		mfbInvoker.setFilter(filterPath);
		return 0;
	}

	/**
	 * Unlike the single-path overload, this returns the invoker's switchFilter result instead of a
	 * fixed 0.
	 */
	public int setFilter(String srcFilter, String dstFilter, float value) {
		return mfbInvoker.switchFilter(srcFilter, dstFilter, value);
	}

	public int setFilterPos(float moveProgress) {
		return mfbInvoker.setFilterPos(moveProgress);
	}

	public int setFaceProfile(int flag) {
		return mfbInvoker.setFaceProfile(flag);
	}
	
	public int setBeautyFace(int type, String realPath) {
		return mfbInvoker.setBeautyFace(type, realPath);
	}

	public int setBeautyFaceIntensity(float skinIntensity, float deformationIntensity) {
		return mfbInvoker.setBeautyFaceIntensity(skinIntensity, deformationIntensity);
	}

	public int setReshape(String realPath) {
		return mfbInvoker.setReshape(realPath);
	}

	public int setReshapeIntensity(float intensity) {
		return mfbInvoker.setReshapeIntensity(intensity);
	}

	public int setBeautyFace(int type) {
		return mfbInvoker.setBeautyFace(type);
	}
	
	public int setStickerPath(String stickerPath, boolean agreement) {
		return mfbInvoker.setStickerPath(stickerPath, agreement);
	}

	public int startRecord(String filePath, double framerateScale,
			boolean isHardEncoder, float videoScale, boolean isAdustVideoRotate) {
		// Parsed as (isHardEncoder || sdk < JELLY_BEAN_MR2) ? true : false, so hardware encoding
		// is forced on below API 18: on API 17 a false argument becomes true, while on API 18 and
		// above the caller's value is kept.
		isHardEncoder = isHardEncoder || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ? true
				: false;
		return mfbInvoker.startRecord(filePath, framerateScale, isHardEncoder,
				videoScale, isAdustVideoRotate);
	}

	/**
	 * Recovery record
	 * 
	 * @param hardDecode
	 *            hardware decoder
	 * @param fragName
	 *            fragment name
	 * */
	public int tryRestore(int hardDecode, String fragName) {
		return mfbInvoker.tryRestore(hardDecode, fragName);
	}

	public int stopRecord() {
		return mfbInvoker.stopRecord();
	}

	public int stopRecordImmediately() {
		return mfbInvoker.stopRecordImmediately();
	}

	public int writeFile(byte[] videoData, int videoDataLen, int videoType,
			int isEncodered) {
		return mfbInvoker.writeFile(videoData, videoDataLen, videoType,
				isEncodered);
	}

	public int setHardEncoderStatus(boolean hardEncoder) {
		return mfbInvoker.setHardEncoderStatus(hardEncoder);
	}

	public int concat(String src1, String src2, String outName) {
		return mfbInvoker.concat(src1, src2, outName);
	}

	public int concatFragments(String videoPath, String[] fragments,
			String outPutFile) {
		return mfbInvoker.concatFragments(videoPath, fragments, outPutFile);
	}

	public int initWavFile(int channel_number, int sample_rate,
			double time_start) {
		return mfbInvoker.initWavFile(channel_number, sample_rate, time_start);
	}

	public int addPCMData(byte[] pcmData, int pcmDataLen) {
		return mfbInvoker.addPCMData(pcmData, pcmDataLen);
	}

	public int closeWavFile() {
		return mfbInvoker.closeWavFile();
	}

	public int resetStartTime(long startTime, long endTime) {
		return mfbInvoker.resetStartTime(startTime, endTime);
	}

	public long getEndFrameTime() {
		return mfbInvoker.getEndFrameTime();
	}

	/**
	 * Delete the last fragment record
	 */
	public int deleteLastFrag() {
		return mfbInvoker.deleteLastFrag();
	}

	/**
	 * Clear the fragmented video records on the native side
	 */
	public int clearFragFile() {
		return mfbInvoker.clearFragFile();
	}

	public int putFragment(String[] fragments) {
		return mfbInvoker.putFragment(fragments);
	}

	public int setPlayLength(long lengthMs) {
		return mfbInvoker.setPlayLength(lengthMs);
	}

	/**
	 * Passes the current camera's rotation and id to the native side
	 * */
	public int setCameraInfo(int rotation, int cameraID) {
		return mfbInvoker.setCameraInfo(rotation, cameraID);
	}

	public int initMediaCodecSurface(Surface surface) {
		return mfbInvoker.initMediaCodecSurface(surface);
	}

	public String getErrorByCode(int errorCode) {
		return mfbInvoker.getErrorByCode(errorCode);
	}

	@Override
	public void setColorFormat(int format) {
		mfbInvoker.setColorFormat(format);
	}
	
	public int updateVolumeTaps(float[] taps, int size){
		return mfbInvoker.updateVolumeTaps(taps, size);
	}
	
	public int startVibePreview(final int beatType, final String filePath) {
		return mfbInvoker.startVibePreview(beatType, filePath);
	}
	
	public void stopVibePreview() {
		mfbInvoker.stopVibePreview();
	}

	public int startVibe(final int beatType, final String filePath) {
		return mfbInvoker.startVibe(beatType, filePath);
	}
	
	public void stopVibe() {
		mfbInvoker.stopVibe();
	}
	
	@Override
	public Surface onInitHardEncoder(int videoWidth, int videoHeight, int videoBuatrate, int videoFramerate,
                                     boolean isDirectCallback) {
        Log.e("GPUImage", "FaceBeautyManager onInitHardEncoder == enter");
        Log.e("GPUImage", "width = " + videoWidth + "\theight = " + videoHeight);
		// Reuses an encoder left from an earlier call, and only builds a new one when the shared
		// field is null.
		if(mAVCEncoder == null) {
			mAVCEncoder = new AVCEncoder();
		}
		// Re-registered on every call because the encoder object may have survived from an earlier
		// init.
		mAVCEncoder.setEncoderCaller(this);
		Surface surface = mAVCEncoder.initAVCEncoder(videoWidth, videoHeight, videoBuatrate, videoFramerate, isDirectCallback);
		// A null surface means init failed: the encoder is dropped and the invoker is told
		// hardware encoding is off; otherwise it is told it is on. The surface is returned in both
		// cases, so the caller receives null on failure.
		if(surface == null) {
			mAVCEncoder = null;
			setHardEncoderStatus(false);
		} else {
			Log.e("GPUImage", "====== initAVCEncoder succeed ======");
			setHardEncoderStatus(true);
			Log.e("GPUImage", "FaceBeautyManager onInitHardEncoder == exit");
		}
		return surface;
	}
	
	@Override
	public void onUninitHardEncoder() {
        Log.e("GPUImage", "FaceBeautyManager onUninitHardEncoder == enter");
		// Does nothing beyond logging when no encoder exists; otherwise it releases the encoder
		// and clears the shared field so the next onInitHardEncoder builds a fresh one.
		if(mAVCEncoder != null) {
			mAVCEncoder.uninitAVCEncoder();
			mAVCEncoder = null;
			Log.e("GPUImage", "====== uninitAVCEncoder ======");
		}
		Log.e("GPUImage", "FaceBeautyManager onUninitHardEncoder == exit");
	}

	/**
	 * The ByteBuffer variant discards its input; only the byte-array and texture variants reach
	 * the encoder.
	 */
	@Override
	public void onEncoderData(ByteBuffer data, int size, boolean isAudioFrame) {
		
	}
	
	@Override
	public void onEncoderData(byte[] data, int size, boolean isAudioFrame) {
        Log.e("GPUImage", "FaceBeautyManager onEncoderData == enter");
		// Frames that arrive after uninit or after a failed init are dropped, because the encoder
		// field is null.
		if(mAVCEncoder != null) {
			mAVCEncoder.encode(data, size, isAudioFrame);
		}
        Log.e("GPUImage", "FaceBeautyManager onEncoderData == exit");
	}

	@Override
	public int onEncoderData(int inputTexture, int finishedTimeUs, boolean useTexAsynCopy) {
		// Returns the encoder's own result, or 0 when no encoder is active.
		if(mAVCEncoder != null) {
			return mAVCEncoder.encode(inputTexture, finishedTimeUs, useTexAsynCopy);
		}	
		return 0;
	}

	@Override
	public void onWriteFile(final byte[] data, int size, final int index) {
		// Passes data.length as the length argument, with size and index filling the videoType and
		// isEncodered positions of writeFile.
		mfbInvoker.writeFile(data, data.length, size, index);
	}

	@Override
	public void onSetCodecConfig(byte[] data) {
		new StringBuilder("onSetCodecConfig: data size = ").append(data.length);
		// Sends the codec config bytes to the invoker together with their full array length.
		mfbInvoker.setCodecConfig(data, data.length);
	}
	
	public void setOnOpenGLCallback(Common.IOnOpenGLCallback listener) {
		mfbInvoker.setOnOpenGLCallback(listener);
	}
}
