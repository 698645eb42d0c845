package com.dalviza.melribex.renderer;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * NewApi is suppressed class-wide; Build.SUPPORTED_ABIS, which exists only from API 21, is read
 * only behind the SDK_INT check in the static block.
 */
@SuppressLint("NewApi")
public class FlipRenderer
{
	private static final String TAG = "Melribex/FlipRenderer";
	
	/**
	 * Constant order is significant: getState() maps native state codes to these constants by
	 * ordinal.
	 */
	public static enum State
	{
		SSHOW_STATE_STOPPED,
		
		SSHOW_STATE_PREFETCHING,
		
		SSHOW_STATE_STARTED,
		
		SSHOW_STATE_PAUSED,
		
		/**
		 * The native encoder has been disposed.
		 */
		SSHOW_DISPOSED
	}
	
	public interface Callback
	{
		void onStarted();
		void onProgress(float progress0to1);
		void onPaused();
		void onResumed();
		void onSeekStarted();
		void onSeekCompleted();
		void onError(String msg, int error);
		void onComplete();
		
		/**
		 * The slideshow was stopped by {@link FlipRenderer#stop()}.
		 */
		void onStopped();
		
		/**
		 * Requests a composite bitmap of the given width and height.
		 * 
		 * @param durationMillis
		 *            the requested duration
		 * @param width
		 *            the requested width
		 * @param height
		 *            the requested height
		 * @return null or a bitmap for the requested size
		 */
		Bitmap requestCompositeBitmap(int durationMillis, int width, int height);
	}
	
	/**
	 * No-op adapter: every notification is ignored and requestCompositeBitmap returns null.
	 */
	public static class SimpleCallback implements Callback
	{
		@Override
		public void onStarted() {}
		
		@Override
		public void onProgress(float progress0to1) {}
		
		@Override
		public void onPaused() {}
		
		@Override
		public void onResumed() {}
		
		@Override
		public void onSeekStarted() {}
		
		@Override
		public void onSeekCompleted() {}
		
		@Override
		public void onError(String msg, int error) {}
		
		@Override
		public void onComplete() {}
		
		@Override
		public void onStopped() {}
		
		@Override
		public Bitmap requestCompositeBitmap(int durationMillis, int width, int height)
		{
			return null;
		}
	}

	/**
	 * Whether the OMX wrapper library loaded without error.
	 */
	private static final boolean loadedOMX;

	/**
	 * Calling this forces the native libraries to be loaded.
	 */
	static void init() {}
	
	/**
	 * @return whether {@link #loadedOMX} is true.
	 */
	public static boolean isOMXLoaded()
	{
		// Calling this also triggers the static block, so the libraries are loaded first.
		return loadedOMX;
	}
	
	static
	{
		// These loads are not guarded, so a missing library here makes class initialization fail
		// outright, unlike the optional loads below.
		System.loadLibrary("stlport_shared");
		System.loadLibrary("smart_ptr");
		System.loadLibrary("rutil");
		
		String sdkMessage = "";
		boolean chkOMX = false;
		try
		{
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				System.loadLibrary("omxwrap_15");
				chkOMX = true;
			}
			
			else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
				System.loadLibrary("omxwrap_16");
				chkOMX = true;
			}
			
			else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
				System.loadLibrary("omxwrap_17");
				chkOMX = true;
			}
			
			else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
				System.loadLibrary("omxwrap_18");
				chkOMX = true;
			}
			
			else {
				// Every level not matched above that is at most 20, including those below 15,
				// loads omxwrap_19.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
					System.loadLibrary("omxwrap_19");
				}
				// On API 21 and above no wrapper library is loaded, yet chkOMX is still set, so
				// isOMXLoaded() reports true there.
				chkOMX = true;
			}
		}
		catch (Throwable t)
		{
			// The stack trace is kept as text so it can be passed to initLibNative; a failure
			// while formatting it is swallowed so the class still loads.
			try
			{
				StringWriter writer = new StringWriter();
				PrintWriter printer = new PrintWriter(writer);
				t.printStackTrace(printer);
				printer.flush();
				sdkMessage = writer.toString();
				printer.close();
			}
			catch (Throwable t2)
			{
				// ignore
			}
		}

		// A failure here only adds its stack trace to sdkMessage; it does not affect loadedOMX.
		try
		{
			int sdk = Build.VERSION.SDK_INT;
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
				System.loadLibrary("ndkmediacodec_16");
			}
			else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
				System.loadLibrary("ndkmediacodec_17");
			}
			
			else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
				System.loadLibrary("ndkmediacodec_18");
			}
			
			else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
				System.loadLibrary("ndkmediacodec_19");
			}
			
			else {
				System.loadLibrary("ndkmediacodec_21");
			}
		}
		catch (Throwable t)
		{
			try
			{
				StringWriter writer = new StringWriter();
				PrintWriter printer = new PrintWriter(writer);
				t.printStackTrace(printer);
				printer.flush();
				sdkMessage += writer.toString();
				printer.close();
			}
			catch (Throwable t2)
			{
				// keep moving
			}
		}
		// Assigned here, outside both try blocks, because a static final field must be assigned
		// exactly once on every path. It is false only when one of the wrapper loads above threw.
		loadedOMX = chkOMX;
		// Also unguarded; it has to be loaded before initLibNative below is called.
		System.loadLibrary("rendererjni");
		
		// sdkMessage carries the concatenated stack traces of any failed optional loads.
		initLibNative(Build.MODEL, Build.MANUFACTURER, Build.VERSION.SDK_INT, Build.FINGERPRINT,
			Build.BOARD, sdkMessage);
		
		Log.i(TAG, "Device info:");
		
		Log.i(TAG, "mfg:            " + Build.MANUFACTURER);
		Log.i(TAG, "model:          " + Build.MODEL);
		Log.i(TAG, "product         " + Build.PRODUCT);
		
		Log.i(TAG, "api:            " + Build.VERSION.SDK_INT);
		
		// SUPPORTED_ABIS exists only from API 21; older levels report CPU_ABI and CPU_ABI2
		// instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			Log.i(TAG, "supported abis: " + Arrays.toString(Build.SUPPORTED_ABIS));
		}
		else
		{
			Log.i(TAG, "abis:           " + Build.CPU_ABI + ", " + Build.CPU_ABI2);
		}
		
		Log.i(TAG, "device:         " + Build.DEVICE);
		Log.i(TAG, "build:          " + Build.DISPLAY);
		Log.i(TAG, "fingerprint:    " + Build.FINGERPRINT);
		
		Log.i(TAG, "board:          " + Build.BOARD);
		
		Log.i(TAG, "build type:     " + Build.TYPE);
		Log.i(TAG, "build tags:     " + Build.TAGS);
		Log.i(TAG, "build time:     " + Build.TIME);
	}
	
	/**
	 * Whether hardware encoding is supported.
	 */
	public static native boolean supportsHardwareEncoding();
	public static native boolean supportsHardwareDecoding();
	public static native boolean hasUsableDecoderColorFormat();
	public static native boolean hasQcomTiledFormatOnly();
	
	private static native void initLibNative(String model, String mfg, int api, String fingerprint,
		String board, String sdkMessage);
	
	/**
	 * Sent to native by ordinal; keep the constant order fixed.
	 */
	public static enum HardwareUsage
	{
		NEVER,
		TEST,
		ALWAYS
	}
	
	public static enum HardwareSupportStatus
	{
		UNSPECIFIED,
		YES,
		NO,
		MAYBE
	}
	
	public static void setHardwareCodecsOn(boolean hardware)
	{
		setHardwareCodecsUsage(hardware ? HardwareUsage.TEST : HardwareUsage.NEVER);
	}
	public static void setHardwareCodecsUsage(HardwareUsage usage) {
		Log.i(TAG, "setHardwareCodecsUsage(" + usage + ")");
		// The ordinal is what crosses to native (NEVER 0, TEST 1, ALWAYS 2), so HardwareUsage's
		// constant order is part of the native contract.
		setHardwareCodecsUsageNative(usage.ordinal());
	}
	private static native void setHardwareCodecsUsageNative(int /* HardwareUsage */ usage);
	
	/**
	 * Native encoder reference.
	 */
	private long encoder = 0;
	
	/**
	 * The callback we are using.
	 */
	private Callback callback;
	
	private SlideshowOutput output;
	
	/**
	 * Set while a safeMutate call has stopped playback and has not yet restored it.
	 */
	private AtomicBoolean isMutating = new AtomicBoolean(false);
	
	/**
	 * Stops the slideshow if it is running, runs the mutation, and then restores the previous position and play state.
	 * Exceptions thrown by the mutation are wrapped in a RuntimeException.
	 * 
	 * @param mutation
	 *            what you want to do while the slideshow is stopped
	 * @return whatever mutation.call() returns
	 */
	public <T> T safeMutateQuietly(Callable<T> mutation)
	{
		return safeMutateQuietly(true, mutation);
	}
	
	/**
	 * Like {@link #safeMutateQuietly(Callable)}; the {@code resume} flag is not consulted.
	 * 
	 * @param resume
	 *            currently unused
	 * @param mutation
	 *            what you want to do
	 * @return whatever mutation.call() returns
	 */
	public <T> T safeMutateQuietly(boolean resume, Callable<T> mutation)
	{
		try
		{
			return safeMutate(resume, mutation);
		}
		catch (Exception ex)
		{
			throw new RuntimeException(ex);
		}
	}
	
	/**
	 * Stops the slideshow if it is running, runs the mutation, and then restores the previous position and play state.
	 * 
	 * Nested calls only stop and restore the slideshow once, at the outermost level.
	 * 
	 * @return whatever mutation.call() returns.
	 * @throws Exception
	 *             anything thrown by the mutation
	 */
	public <T> T safeMutate(Callable<T> mutation) throws Exception
	{
		return safeMutate(true, mutation);
	}
	
	/**
	 * Like {@link #safeMutate(Callable)}; the {@code resume} flag is not consulted.
	 * 
	 * @param resume
	 *            currently unused
	 * @param mutation
	 *            what you want to do
	 * @return whatever mutation.call() returns
	 */
	public <T> T safeMutate(boolean resume, Callable<T> mutation) throws Exception
	{
		// Both flags are read before anything is stopped; they decide whether and how playback is
		// restored afterwards.
		boolean stopped = isStopped();
		boolean wasPlaying = isPlaying();
		long postime = 0L;
		
		boolean owner = isMutating.compareAndSet(false, true);
		if (owner)
		{
			if (!stopped)
			{
				// The position, in microseconds, is captured before stop() so that seek() can
				// return to it after the mutation.
				postime = getPositionUs();
				stop();
			}
		}
		
		// if this throws, the outermost call still clears isMutating and restores the slideshow
		T retVal;
		try
		{
			retVal = mutation.call();
		}
		finally
		{
			if (owner)
			{
				isMutating.set(false);
				if (!stopped)
				{
					seek(postime);
					
					// Anything other than STARTED (PAUSED or PREFETCHING) comes back through
					// startPaused(), at the saved position.
					if (wasPlaying)
					{
						start();
					}
					else
					{
						startPaused();
					}
				}
			}
		}
		
		return retVal;
	}
	
	private Timer timer;
	public synchronized void setProgressUpdatesEnabled(boolean enabled)
	{
		if (!enabled && timer != null)
		{
			timer.cancel();
			timer = null;
		}
		else if (enabled && timer == null)
		{
			// The thread name includes the output mode current when updates are enabled.
			timer = new Timer("ProgressTimer-" + getMode());
			// The first tick comes after 100 ms, then every 33 ms, about 30 per second. Ticks run
			// on the Timer's own thread, so onProgress is never called on the thread that enabled
			// updates.
			timer.scheduleAtFixedRate(new TimerTask()
			{
				@Override
				public void run()
				{
					// A tick already running when the timer is cancelled still finishes; the null
					// check skips its work after updates were disabled.
					if (timer != null)
					{
						State state = getState();
						
						if (callback != null && (state == State.SSHOW_STATE_STARTED || state == State.SSHOW_STATE_PAUSED))
						{
							// Example: 2,500,000 µs of 10,000,000 µs gives 0.25. The division is
							// in float, so a zero duration yields NaN or Infinity rather than
							// throwing.
							float progress = (float) getPositionUs() / getDurationUs();
							callback.onProgress(progress);
						}
					}
				}
			}, 100, 33);
		}
	}
	
	public synchronized void addWatermarkComposite(File watermarkImage, float x, float y, float scale, float rotateRadians)
	{
		if (encoder == 0)
		{
			throw new IllegalStateException("Already disposed.");
		}
		
		// Edits are made only while stopped; a running or paused slideshow is stopped first and is
		// not restarted here.
		if (!isStopped())
		{
			stop();
		}
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap bmp = BitmapFactory.decodeFile(watermarkImage.getAbsolutePath(), opts);
		
		if (bmp == null)
		{
			throw new IllegalArgumentException("Could not decode file '" + watermarkImage.getAbsolutePath() + "'.");
		}
		
		// Watermarks must carry an alpha channel; an opaque image is rejected rather than
		// composited.
		if (!bmp.hasAlpha())
		{
			throw new IllegalArgumentException("File '" + watermarkImage.getAbsolutePath() + "' does not have an alpha channel");
		}
		
		setWatermarkNative(encoder, bmp, x, y, scale, rotateRadians);
		// The bitmap is recycled right after the native call; the Java side keeps no reference to
		// it.
		bmp.recycle();
	}
	
	/**
	 * Renders a frame grab of the given slide into the bitmap.
	 * 
	 * @param bitmap
	 *            the bitmap to render the frame grab into
	 * @param slideIndex
	 *            the index of the slide
	 * @param expand
	 *            passed through to the native renderer
	 * @param slideOffsetUs
	 *            the time offset within the slide
	 */
	public synchronized boolean getFrameGrab(Bitmap bitmap, int slideIndex, boolean expand, long slideOffsetUs)
	{
		return grabFrameNative(encoder, bitmap, slideIndex, expand, slideOffsetUs);
	}
	
	/**
	 * The poster is slide 0 at offset 0 with expand off.
	 */
	public synchronized boolean getPosterImage(Bitmap bitmap)
	{
		// just do a raw slice grab from the first frame of the first slide
		return getFrameGrab(bitmap, 0, false, 0);
	}
	
	public synchronized boolean saveFrameGrab(String where, int jpgQuality,
		int width, int height,
		int slideIndex,
		boolean expand,
		long timeoffset) throws IOException
	{
		boolean retVal = false;
		// createBitmap throws IllegalArgumentException when width or height is zero or negative.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		
		if (bitmap == null)
		{
			Log.e(TAG, "Error creating bitmap.");
		}
		else if (!grabFrameNative(encoder, bitmap, slideIndex, expand, timeoffset))
		{
			Log.e(TAG, "Error drawing frame grab.");
		}
		else
		{
			retVal = saveBitmap(bitmap, where, jpgQuality);
		}
		
		return retVal;
	}
	
	/**
	 * Set the optional effect filter for this renderer.
	 * This loads the bitmap data from the resource.
	 * @param name the filter name.
	 * @param effectID the resource ID. 0 passes no bitmap.
	 * @param resources the android resources from which to load it.
	 */
	public synchronized void setEffectFilter(String name, int effectID, Resources resources)
	{
		if (encoder == 0)
		{
			throw new IllegalStateException("Already disposed.");
		}
		if (!isStopped())
		{
			stop();
		}
		// An effectID of 0 yields a null bitmap, which is passed to native as is; a non-zero ID
		// that cannot be decoded throws IllegalArgumentException.
		Bitmap bitmap = getBitmap(effectID, resources);
		setEffectFilterNative(encoder, name, bitmap);
		if (bitmap != null)
		{
			bitmap.recycle();
		}
	}
	
	/**
	 * Add a new input audio track to the slideshow.
	 * Any existing input audio track is removed first.
	 * 
	 * @param trackPath
	 *            the file path to load the track
	 * @return a new AudioTrack (a Java wrapper around the native class) that you should use to manipulate the audio track
	 */
	public synchronized AudioTrack createInputAudioTrack(String trackPath) throws UnsupportedMediaException
	{
		if (encoder == 0)
		{
			throw new IllegalStateException("Already disposed.");
		}
		if (!isStopped())
		{
			stop();
		}
		
		File f = new File(trackPath);
		
		// Each check throws UnsupportedMediaException, so a caller sees one exception type whether
		// the file is missing, a directory, unreadable or undecodable.
		if (!f.exists())
		{
			throw new UnsupportedMediaException("Cannot create track with non-existant file: " + trackPath);
		}
		
		if (f.isDirectory())
		{
			throw new UnsupportedMediaException("Not a file: " + trackPath);
		}
		
		if (!f.canRead())
		{
			throw new UnsupportedMediaException("Cannot read file: " + trackPath);
		}
		
		if (!Util.canDecode(trackPath, 0L)) {
			Log.e(TAG, "Cannot decode " + trackPath);
			throw new UnsupportedMediaException("Cannot decode");
		}
		
		// Only one input audio track is kept: any existing one, at index 0, is removed before the
		// new one is created.
		if (getNumAudioTracksNative(encoder) != 0)
		{
			Log.w(TAG, "createInputAudioTrack: removing existing audio track");
			removeAudioTrack(encoder, getAudioTrackNative(encoder, 0));
		}
		
		long handle = createAudioTrack(encoder, trackPath);
		return new AudioTrack(handle, this);
	}
	
	/**
	 * Get an audio track by index within the slideshow.
	 */
	public synchronized AudioTrack getInputAudioTrack(int index)
	{
		if (encoder == 0)
		{
			throw new IllegalStateException("Already disposed.");
		}
		
		int numTracks = getNumAudioTracksNative(encoder);
		
		if (index >= numTracks)
		{
			throw new IndexOutOfBoundsException("Audio track " + index + " out of bounds. Count: " + numTracks);
		}
		
		long handle = getAudioTrackNative(encoder, index);
		
		if (handle == 0)
		{
			throw new NullPointerException("No audio track ref for valid track.");
		}
		
		return new AudioTrack(handle, this);
	}
	
	/**
	 * Returns the number of native input audio tracks.
	 */
	public synchronized int getInputAudioTrackCount()
	{
		if (encoder == 0)
		{
			throw new IllegalStateException("Already disposed.");
		}
		
		return getNumAudioTracksNative(encoder);
	}
	
	/**
	 * Remove an audio track object from the slideshow's input tracks.
	 */
	public synchronized void removeInputAudioTrack(com.dalviza.melribex.renderer.AudioTrack track)
	{
		if (encoder == 0)
		{
			throw new IllegalStateException("Already disposed.");
		}
		
		if (!isStopped())
		{
			stop();
		}
		
		removeAudioTrack(encoder, track.nativeHandle);
	}
	
	/**
	 * Sets whether this renderer will render a fade at the end for slides and audio.
	 */
	public synchronized void setFadesAtEnd(boolean fade)
	{
		if (encoder == 0)
		{
			throw new IllegalStateException("Already disposed.");
		}
		
		setFadesAtEndNative(encoder, fade);
	}
	
	/**
	 * Returns whether we fade at the end.
	 */
	public synchronized boolean fadesAtEnd()
	{
		if (encoder == 0)
		{
			throw new IllegalStateException("Already disposed.");
		}
		
		return fadesAtEndNative(encoder);
	}
	
	public synchronized SlideshowOutput.SlideshowMode getMode()
	{
		return output == null ? SlideshowOutput.SlideshowMode.NOT_SET : output.getMode(); 
	}
	
	public synchronized Slide createSlide(String path)
	{
		if (encoder == 0)
		{
			throw new IllegalStateException("Already disposed.");
		}
		
		if (!isStopped())
		{
			stop();
		}
		
		File f = new File(path);
		
		// Unlike audio tracks, bad slide files are reported as IllegalArgumentException.
		if (!f.exists())
		{
			throw new IllegalArgumentException("Cannot create slide with non-existant file: " + path);
		}
		
		if (f.isDirectory())
		{
			throw new IllegalArgumentException("Not a file: " + path);
		}
		
		if (!f.canRead())
		{
			throw new IllegalArgumentException("Cannot read file: " + path);
		}
		
		// The new slide always goes after the existing slides.
		long handle = createSlideAtEnd(encoder, path);
		return new Slide(handle);
	}
	
	public synchronized Slide getSlide(int slideIndex)
	{
		if (encoder == 0)
		{
			throw new IllegalStateException("Already disposed.");
		}
		
		int numSlides = getNumSlidesNative(encoder);
		
		if (slideIndex >= numSlides)
		{
			throw new IndexOutOfBoundsException("Slide " + slideIndex + " out of bounds. Count: " + numSlides);
		}
		
		long handle = getSlideNative(encoder, slideIndex);
		
		if (handle == 0)
		{
			throw new NullPointerException("No slide ref for valid slide.");
		}
		
		return new Slide(handle);
	}
	
	public synchronized void moveSlide(Slide fromIndex, int toIndex)
	{
		if (encoder == 0)
		{
			throw new IllegalStateException("Already disposed.");
		}
		
		if (!isStopped())
		{
			stop();
		}
		
		moveSlide(encoder, fromIndex.nativeHandle, toIndex);
	}
	
	public synchronized int getSlideCount()
	{
		if (encoder == 0)
		{
			throw new IllegalStateException("Already disposed.");
		}
		
		return getNumSlidesNative(encoder);
	}

	public synchronized void removeSlide(Slide slide)
	{
		if (encoder == 0)
		{
			throw new IllegalStateException("Already disposed.");
		}
		
		if (!isStopped())
		{
			stop();
		}
		
		removeSlide(encoder, slide.nativeHandle);
	}
	
	public synchronized void setCallback(Callback callback)
	{
		this.callback = callback;
	}
	
	public synchronized void setSlideshowOutput(SlideshowOutput output)
	{
		this.output = output;
	}
	
	public synchronized void seek(long slideshowOffsetMillis)
	{
		if (encoder == 0)
		{
			throw new IllegalStateException("Already disposed.");
		}
		
		seekNative(encoder, slideshowOffsetMillis);
	}
	
	public synchronized void reset()
	{
		if (encoder == 0)
		{
			throw new IllegalStateException("Already disposed.");
		}
		
		stopSlideshowNative(encoder);
		resetNative(encoder);
	}
	
	public synchronized boolean isDisposed()
	{
		return getState() == State.SSHOW_DISPOSED;
	}
	
	public synchronized boolean isPlaying()
	{
		return getState() == State.SSHOW_STATE_STARTED;
	}
	
	public synchronized boolean isStopped()
	{
		return getState() == State.SSHOW_STATE_STOPPED;
	}
	
	public synchronized boolean isPaused()
	{
		return getState() == State.SSHOW_STATE_PAUSED;
	}
	
	public synchronized boolean isPrefetching()
	{
		return getState() == State.SSHOW_STATE_PREFETCHING;
	}
	
	public synchronized long getPositionUs()
	{
		if (encoder == 0)
		{
			throw new IllegalStateException("Already disposed.");
		}
		
		return getSlideshowTimeNative(encoder);
	}
	
	public synchronized long getPositionMillis()
	{
		// Conversion truncates: 1,999,999 µs gives 1999 ms and 1 s.
		return TimeUnit.MICROSECONDS.toMillis(getPositionUs());
	}

	public synchronized long getPositionSeconds()
	{
		return TimeUnit.MICROSECONDS.toSeconds(getPositionUs());
	}
	
	public synchronized long getDurationUs()
	{
		if (encoder == 0)
		{
			throw new IllegalStateException("Already disposed.");
		}
		
		return getSlideshowDurationUs(encoder);
	}
	
	public synchronized long getDurationMillis()
	{
		return TimeUnit.MICROSECONDS.toMillis(getDurationUs());
	}

	public synchronized long getDurationSeconds()
	{
		return TimeUnit.MICROSECONDS.toSeconds(getDurationUs());
	}
	
	public synchronized float getPositionPercent()
	{
		// Float division, so 0/0 gives NaN and x/0 gives Infinity; for example 3,000,000 /
		// 12,000,000 gives 0.25.
		return (float) getPositionUs() / getDurationUs();
	}
	
	/**
	 * Called to see if we are in the necessary state to call {@link #start()} {@link #startPaused()} {@link #resume()} {@link #pause()} or {@link #stop()}.
	 * this is true if you have set the output and if you have a non-zero slide count.
	 * 
	 * @return true if you can resume, pause, stop, etc.
	 */
	public synchronized boolean canStart()
	{
		if (encoder == 0)
		{
			throw new IllegalStateException("Already disposed.");
		}
		
		// Checks the same preconditions as start(boolean) but returns false instead of throwing;
		// it still throws once disposed.
		return output != null &&
				output.nativeRef != 0 &&
				getNumSlidesNative(encoder) != 0;
	}
	
	/**
	 * @param paused
	 *            if true, start paused
	 */
	private synchronized void start(boolean paused)
	{
		if (output == null)
		{
			throw new NullPointerException("Must set slideshow output before starting slideshow.");
		}
		
		if (output.nativeRef == 0)
		{
			throw new NullPointerException("No native reference in SlideshowOutput.");
		}
		
		if (encoder == 0)
		{
			throw new IllegalStateException("Already disposed.");
		}
		
		if (getNumSlidesNative(encoder) == 0)
		{
			throw new IllegalStateException("Must have at least one slide.");
		}
		
		State state = getState();
		
		// A paused slideshow is resumed whatever the paused flag says, so startPaused() on a
		// paused slideshow resumes playback.
		if (state == State.SSHOW_STATE_PAUSED)
		{
			resume();
		}
		else
		{
			// A running slideshow is stopped and started again from the native start; a
			// prefetching one goes straight to startSlideshowNative.
			if (state == State.SSHOW_STATE_STARTED)
			{
				stop();
			}
			
			startSlideshowNative(encoder, output.nativeRef, paused);
		}
	}
	
	public synchronized void start()
	{
		start(false);
	}
	
	public synchronized void resume()
	{
		if (encoder == 0)
		{
			throw new IllegalStateException("Already disposed.");
		}
		
		resumeNative(encoder);
	}
	
	/**
	 * This is called to start the slideshow in a paused state.
	 */
	public synchronized void startPaused()
	{
		start(true);
	}
	
	public synchronized void pause()
	{
		if (encoder == 0)
		{
			throw new IllegalStateException("Already disposed.");
		}
		
		pauseNative(encoder);
	}
	
	/**
	 * Stops the slideshow.
	 */
	public synchronized void stop()
	{
		if (encoder == 0)
		{
			throw new IllegalStateException("Already disposed.");
		}
		
		stopSlideshowNative(encoder);
		
		if (callback != null)
		{
			callback.onStopped();
		}
	}
	
	public synchronized State getState()
	{
		// A disposed renderer reports SSHOW_DISPOSED without calling into native code.
		if (encoder == 0)
		{
			return State.SSHOW_DISPOSED;
		}
		
		int state = getStateNative(encoder);
		
		// The native state code is matched by ordinal, so the order of State's constants must stay
		// in step with the codes the native side returns; reordering or inserting a constant
		// silently changes every mapping. A code with no matching constant throws
		// IllegalArgumentException.
		for (State s : State.values())
		{
			if (s.ordinal() == state)
			{
				return s;
			}
		}
		
		throw new IllegalArgumentException("Unknown state: " + state);
	}
	
	public FlipRenderer()
	{
		encoder = initNative();
		Log.i(TAG, "Initialized");
	}
	
	/**
	 * Frees native encoder memory. Only do this if you never intend to touch this renderer again.
	 */
	public synchronized void dispose()
	{
		// The timer is cancelled first so no progress tick runs against the encoder while it is
		// being released.
		setProgressUpdatesEnabled(false);
		
		long enc = encoder;
		// The field is cleared before disposeNative, so every later call sees a disposed renderer
		// and a second dispose() skips the native free.
		encoder = 0;
		
		if (enc != 0)
		{
			disposeNative(enc);
		}
		
		disposed();
	}

	/*
	 * callbacks from the jni.
	 */
	
	private void complete()
	{
		// Completion also stops progress updates before the callback runs.
		Log.e(TAG, "complete()");
		
		setProgressUpdatesEnabled(false);
		
		if (callback != null)
		{
			callback.onComplete();
		}
	}
	
	private void error(String msg, int code)
	{
		Log.e(TAG, "error()");
		
		if (callback != null)
		{
			callback.onError(msg, code);
		}
	}
	
	private void started()
	{
		Log.e(TAG, "started()");
		
		if (callback != null)
		{
			callback.onStarted();
		}
	}
	
	private void paused()
	{
		Log.e(TAG, "paused()");
		
		if (callback != null)
		{
			callback.onPaused();
		}
	}
	
	private void resumed()
	{
		Log.e(TAG, "resumed()");
		
		if (callback != null)
		{
			callback.onResumed();
		}
	}
	
	private void seekStarted()
	{
		Log.e(TAG, "seekStarted()");
		
		if (callback != null)
		{
			callback.onSeekStarted();
		}
	}
	
	private void seekCompleted()
	{
		Log.e(TAG, "seekCompleted()");
		
		if (callback != null)
		{
			callback.onSeekCompleted();
		}
	}
	
	private void disposed()
	{
		Log.e(TAG, "disposed()");
	}
	
	private Bitmap requestCompositeBitmap(int durationMillis, int width, int height)
	{
		// With no callback set, the native side receives null.
		return callback == null ? null : callback.requestCompositeBitmap(durationMillis, width, height);
	}
	
	public static boolean renderFrame(Bitmap bitmap,
		int type,
		String slideData,
		String effectData,
		int maskID,
		long timeInUs,
		Bitmap overlayBitmap,
		float overlayCenterX,
		float overlayCenterY,
		float overlayWidth,
		float overlayHeight,
		int slideState,
		Resources resource) {
		return renderFrame(bitmap, type, slideData, effectData, maskID, timeInUs, 0, 0, -1, -1, overlayBitmap, overlayCenterX, overlayCenterY, overlayWidth, overlayHeight, slideState, resource);
	}
	
	public static boolean renderFrame(Bitmap bitmap,
		int type,
		String slideData,
		String effectData,
		int maskID,
		long timeInUs,
		int cropX,
		int cropY,
		int cropWidth,
		int cropHeight,
		Bitmap overlayBitmap,
		float overlayCenterX,
		float overlayCenterY,
		float overlayWidth,
		float overlayHeight,
		int slideState,
		Resources resource) {
		// A maskID of 0 passes a null mask bitmap.
		return renderFrameNative(bitmap, type, slideData, effectData, getBitmap(maskID, resource), timeInUs, cropX, cropY, cropWidth, cropHeight, overlayBitmap, overlayCenterX, overlayCenterY, overlayWidth, overlayHeight, slideState);
	}
	
	private static native boolean renderFrameNative(Bitmap bitmap,
		int type,
		String slideData,
		String effectData,
		Bitmap maskBitmap,
		long timeInUs,
		int cropX,
		int cropY,
		int cropWidth,
		int cropHeight,
		Bitmap overlayBitmap,
		float overlayCenterX,
		float overlayCenterY,
		float overlayWidth,
		float overlayHeight,
		int slideState);
	
	public static boolean saveFrame(String url,
		String where,
		int quality,
		int type,
		String slideData,
		int maskID,
		long timeInUs,
		int cropX,
		int cropY,
		int cropWidth,
		int cropHeight,
		int width,
		int height,
		Bitmap overlayBitmap,
		float overlayCenterX,
		float overlayCenterY,
		float overlayWidth,
		float overlayHeight,
		int slideState,
		Resources resource) throws IOException
	{
		
		boolean retVal = false;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		
		if (bitmap == null)
		{
			Log.e(TAG, "Error creating bitmap.");
		}
		else if (!renderFrameNative(bitmap, type, url, slideData, getBitmap(maskID, resource), timeInUs, cropX, cropY, cropWidth, cropHeight, overlayBitmap, overlayCenterX, overlayCenterY, overlayWidth, overlayHeight, slideState))
		{
			Log.e(TAG, "Error drawing frame grab.");
		}
		else
		{
			retVal = saveBitmap(bitmap, where, quality);
		}
		
		return retVal;
	}
	
	private static boolean saveBitmap(Bitmap bitmap, String path, int jpgQuality) throws IOException
	{
		BufferedOutputStream outStream = null;
		
		try
		{
			outStream = new BufferedOutputStream(new FileOutputStream(path));
			
			// Quality is the Bitmap.compress JPEG quality, 0 to 100. The output file is
			// overwritten, and the stream is closed whether or not compression succeeds.
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, jpgQuality, outStream))
			{
				Log.e(TAG, "Error saving framegrab to: " + path);
				return false;
			}
			
			return true;
		}
		finally
		{
			// always close it on the way out
			if (outStream != null)
			{
				outStream.close();
			}
		}
	}
	
	private static Bitmap getBitmap(int id, Resources res)
	{
		Bitmap retVal;
		
		// ID 0 means no bitmap and returns null; any other ID that does not decode throws.
		if (id == 0)
		{
			retVal = null;
		}
		else
		{
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inDither = false;
			// inScaled false decodes at the resource's own pixel size instead of scaling for
			// screen density.
			opts.inScaled = false;
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			opts.inDither = false;
			opts.inScaled = false;
			
			retVal = BitmapFactory.decodeResource(res, id, opts);
			
			if (retVal == null)
			{
				throw new IllegalArgumentException("Could not decode resource id '" + id + "'.");
			}
		}
		
		return retVal;
	}
	
	private native void setEffectFilterNative(long encoder, String name, Bitmap bitmap);
	
	private native void setWatermarkNative(long encoder, Bitmap bitmap, float x, float y, float scale, float rotateRadians);

	private native long initNative();

	private native void disposeNative(long handle);
	
	private native void startSlideshowNative(long handle, long slideshowOutputDefRef, boolean paused);
	
	private native void pauseNative(long handle);
	
	private native void resumeNative(long handle);
	
	private native void resetNative(long handle);
	
	private native void seekNative(long handle, long timestampMicroseconds);
	
	private native void stopSlideshowNative(long handle);
	
	private native int getStateNative(long handle);
	
	private native long getSlideshowTimeNative(long handle);
	
	private native long getSlideshowDurationUs(long handle);
	
	private native boolean grabFrameNative(long encoder, Bitmap bitmap, int index, boolean expand, long offsetUs);

	private native long getAudioTrackNative(long encoder, int index);

	private native int getNumAudioTracksNative(long encoder);

	private native long getSlideNative(long encoder, int index);

	private native int getNumSlidesNative(long encoder);

	private native AVProfile getEncodingAVProfile(long handle);
	
	private native long createSlideAtEnd(long encoder, String path);
	
	private native long createAudioTrack(long encoder, String path);
	
	private native void setFadesAtEndNative(long encoder, boolean fade);
	
	private native boolean fadesAtEndNative(long encoder);
	
	private native void removeSlide(long encoder, long handle);
	
	private native void moveSlide(long encoder, long handle, int toIndex);
	
	private native void removeAudioTrack(long encoder, long handle);
	
	public AVProfile getOutputProfile()
	{
		return new AVProfile();
	}
}
