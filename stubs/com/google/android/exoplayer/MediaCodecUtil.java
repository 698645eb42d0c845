// Stand-in for com.google.android.exoplayer.MediaCodecUtil of ExoPlayer r1 (not served): looks the
// decoder for a MIME type up in the platform's MediaCodecList, as r1 did.
package com.google.android.exoplayer;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

public final class MediaCodecUtil {

    /**
     * Thrown when the platform's codec list cannot be read.
     */
    public static class DecoderQueryException extends Exception {
        DecoderQueryException(Throwable cause) {
            super("Failed to query underlying media codecs", cause);
        }
    }

    private MediaCodecUtil() {
    }

    /**
     * The first platform decoder for the MIME type (a secure one when secure is set), or null
     * when the device has none.
     */
    public static DecoderInfo getDecoderInfo(String mimeType, boolean secure) throws DecoderQueryException {
        try {
            final MediaCodecInfo[] codecs = new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos();
            for (MediaCodecInfo info : codecs) {
                if (info.isEncoder()) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if (!type.equalsIgnoreCase(mimeType)) {
                        continue;
                    }
                    final MediaCodecInfo.CodecCapabilities capabilities = info.getCapabilitiesForType(type);
                    final boolean isSecure = capabilities.isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_SecurePlayback);
                    if (secure && !isSecure) {
                        continue;
                    }
                    final boolean adaptive = capabilities.isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_AdaptivePlayback);
                    return new DecoderInfo(secure ? info.getName() + ".secure" : info.getName(), adaptive);
                }
            }
            return null;
        } catch (RuntimeException e) {
            throw new DecoderQueryException(e);
        }
    }
}
