package com.dalviza.melribex.render;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * H.264 encoder fed through an input Surface. Its output is meant for a shared FlipMuxer.
 */
public class FlipVideoEncoder {

    public FlipMuxer muxer;
    public MediaCodec codec = null;
    public MediaCodec.BufferInfo bufferInfo;
    public int videoTrackIndex = -1;
    public MediaFormat outputFormat = null;
    public int muxerTrackIndex = -1;
    /**
     * Set once the output track has been added to the muxer and until the muxer has started; no
     * output is dequeued in between.
     */
    public boolean pendingMuxerStart = false;
    private int bitRate = 0;
    public boolean endOfStream = false;
    private final boolean enabled;

    public FlipVideoEncoder(int vbr) {
		enabled = true;
    		// vbr is in bits per second and is used as KEY_BIT_RATE.
    		bitRate = vbr;
    }

    /**
     * Configures the encoder and prepares the input Surface.
     */
    public final void configureEncoder(AtomicReference<Surface> surface, int width, int height){
    	
    	    // Create a MediaFormat with the following properties:
    	    //  - MIME_TYPE:        AVC (ie: h.264)
    	    //  - COLOR_FormatSurface
    	    //  - given dimensions and bit rate
    	    //  - Frame Rate = 30fps
    	    //  - I-Frame interval = 1 second
    	    // If configuring throws an IllegalStateException, it is retried once without the bitrate mode.
    	boolean tryingLowQualityOption = false;
    	// Runs at most twice. On API 21 and later, the first try asks for BITRATE_MODE_CQ. An
    	// IllegalStateException repeats the attempt without it, and a second failure or an
    	// IOException ends the loop.
    	do {
    		
    		// Find suitable codec
        int numCodecs = MediaCodecList.getCodecCount();
        MediaCodecInfo codecInfo = null;
        // If no encoder lists video/avc, codecInfo stays null and getName throws
        // NullPointerException.
        for (int i = 0; i < numCodecs && codecInfo == null; i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
        
            if (!info.isEncoder()) {
                continue;
            }
        
            String[] types = info.getSupportedTypes();
            boolean found = false;
            for (int j = 0; j < types.length && !found; j++) {
                if (types[j].equalsIgnoreCase("video/avc")) {
                    found = true;
                }
            }
            if (!found) {
                continue;
            }
            codecInfo = info;
        }
        
	    MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
	    format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
	
	    format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
	    format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
	    // One key frame per second, which at 30 fps is every 30 frames.
	    format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
    
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !tryingLowQualityOption) {
        		format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ);
	    }
	    
		try {
				codec = MediaCodec.createByCodecName(codecInfo.getName());
	        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
	        // createInputSurface has to come after configure and before start.
	        surface.set(codec.createInputSurface());
	        codec.start();
    		bufferInfo = new MediaCodec.BufferInfo();
    		// Cleared so the loop ends after a success, including on the retry.
    		tryingLowQualityOption = false;
		} catch (IllegalStateException e) {
			if (codec != null) {
				codec.release();
				codec = null;
			}
			if (!tryingLowQualityOption)
				tryingLowQualityOption = true;
			else
			{
				tryingLowQualityOption = false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			tryingLowQualityOption = false;
		}
    	} while (tryingLowQualityOption);
        
    }
	
    public final void release() {
    	if (codec != null)
    		codec.release();
    }

}
