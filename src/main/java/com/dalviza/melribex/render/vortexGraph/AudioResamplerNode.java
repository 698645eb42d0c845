/*
 * Turns each decoded clip buffer into 16-bit stereo at 44100 Hz and offers it to every output
 * queue as an AudioMixerMessage. Mono is duplicated into both channels and six channels are
 * downmixed to two. Other rates go through FlipResampler or the float path of AudioResampler,
 * depending on resamplingEnabled. End markers are passed on, type 1 is dropped, and clips with the
 * enabled flag go out as a clip-info-only message with no audio.
 */
package com.dalviza.melribex.render.vortexGraph;

import android.media.MediaCodec;

import com.dalviza.melribex.render.AudioResampler;
import com.dalviza.melribex.render.ClipInfo.ClipInfoAudio;
import com.dalviza.melribex.render.FlipResampler;
import com.melribex.vortexgraph.QueueProcessorNode;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class AudioResamplerNode extends QueueProcessorNode {
    private final int[] outputTracks;
    /**
     * Reassigned for every message, so a buffer already offered downstream is not refilled by the
     * next input.
     */
    private ByteBuffer resampleBuffer;
    private AudioResampler resampler;

    public AudioResamplerNode(int queueId, int... outputTracks) {
        super(queueId);
        this.outputTracks = outputTracks;
        resampler = new AudioResampler();
    }

    @Override
    public final String getNodeName() {
        return "AudioResamplerNode";
    }

    @Override
    protected final void processInput(Object msgObj) {
        AudioResamplerMessage message = (AudioResamplerMessage) msgObj;
        if (message.type == 3) {
            for (int i : outputTracks) {
                offerToQueue(i, new AudioMixerMessage());
            }
            return;
        } else if (message.type == 1) {
            return;
        }

        ClipInfoAudio clipInfo = message.clipInfo;
        if (clipInfo.enabled) {
            for (int i : outputTracks) {
                offerToQueue(i, new AudioMixerMessage(clipInfo));
            }
            return;
        }

        // Room for AudioResampler.bufferSize << 1 bytes, written little-endian.
        resampleBuffer = ByteBuffer.allocate(AudioResampler.bufferSize << 1);
        resampleBuffer.order(ByteOrder.LITTLE_ENDIAN);

        ByteBuffer input = message.buffer;
        MediaCodec.BufferInfo bufferInfo = message.bufferInfo;
        int sampleRate = message.sampleRate;
        int channelCount = message.channelCount;
        ((Buffer) resampleBuffer).position(0);

        // Input already at 44100 Hz only needs its channels converted.
        if (sampleRate == 44100) {
            if (channelCount == 1) {
                // Duplicate each mono sample into both stereo channels.
                byte[] mono = new byte[bufferInfo.size];
                input.get(mono, 0, bufferInfo.size);
                byte[] stereo = new byte[bufferInfo.size * 2];
                // Each 2-byte sample is written twice, e.g. mono bytes a0 a1 b0 b1 become a0 a1 a0
                // a1 b0 b1 b0 b1. The count comes from bufferInfo.size, not input.remaining().
                int size = bufferInfo.size;
                for (int i = 0; i < size; i += 2) {
                    stereo[i * 2 + 0] = mono[i];
                    stereo[i * 2 + 1] = mono[i + 1];
                    stereo[i * 2 + 2] = mono[i];
                    stereo[i * 2 + 3] = mono[i + 1];
                }
                resampleBuffer.put(stereo);
            } else if (channelCount == 2) {
                // Stereo input is copied as is, from its position to its limit.
                resampleBuffer.put(input);
            } else if (channelCount == 6) {
                // Downmix 5.1 to stereo.
                ShortBuffer samples = input.asShortBuffer();
                int limit = samples.limit();
                // Six shorts per frame become two, so the output is a third of the input length.
                short[] downmixed = new short[limit / 3];
                int outCount = 0;
                for (int i = 0; i < limit; i += 6) {
                    // Example: front left 10000, centre 10000 and surround 10000 give 10000 +
                    // 0.7071 × 20000 = 24142, then clamped to the 16-bit range.
                    int left = (int) (samples.get(i) + 0.7071 * (samples.get(i + 2) + samples.get(i + 4)));
                    int right = (int) (samples.get(i + 1) + 0.7071 * (samples.get(i + 2) + samples.get(i + 5)));
                    if (left > Short.MAX_VALUE) {
                        left = Short.MAX_VALUE;
                    } else if (left < Short.MIN_VALUE) {
                        left = Short.MIN_VALUE;
                    }
                    if (right > Short.MAX_VALUE) {
                        right = Short.MAX_VALUE;
                    } else if (right < Short.MIN_VALUE) {
                        right = Short.MIN_VALUE;
                    }
                    downmixed[outCount++] = (short) left;
                    downmixed[outCount++] = (short) right;
                }
                ByteBuffer downmixedBytes = ByteBuffer.allocate(outCount * 2);
                downmixedBytes.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(downmixed, 0, outCount);
                byte[] stereo = new byte[outCount * 2];
                downmixedBytes.get(stereo);
                resampleBuffer.put(stereo);
            } else {
                throw new AssertionError("No of audio channels not supported: " + channelCount);
            }
        } else {
            byte[] stereo;
            if (channelCount == 1) {
                // Duplicate each mono sample into both stereo channels.
                byte[] mono = new byte[bufferInfo.size];
                input.get(mono, 0, bufferInfo.size);
                stereo = new byte[mono.length * 2];
                int length = mono.length;
                for (int i = 0; i < length; i += 2) {
                    stereo[i * 2 + 0] = mono[i];
                    stereo[i * 2 + 1] = mono[i + 1];
                    stereo[i * 2 + 2] = mono[i];
                    stereo[i * 2 + 3] = mono[i + 1];
                }
            } else if (channelCount == 2) {
                stereo = new byte[bufferInfo.size];
                // After copying, flip resets the input's position to 0, with its limit at the
                // bytes read.
                input.get(stereo, 0, bufferInfo.size);
                ((Buffer) input).flip();
            } else if (channelCount == 6) {
                // Downmix 5.1 to stereo.
                ShortBuffer samples = input.asShortBuffer();
                int limit = samples.limit();
                short[] downmixed = new short[limit / 3];
                int outCount = 0;
                for (int i = 0; i < limit; i += 6) {
                    int left = (int) (samples.get(i) + 0.7071 * (samples.get(i + 2) + samples.get(i + 4)));
                    int right = (int) (samples.get(i + 1) + 0.7071 * (samples.get(i + 2) + samples.get(i + 5)));
                    if (left > Short.MAX_VALUE) {
                        left = Short.MAX_VALUE;
                    } else if (left < Short.MIN_VALUE) {
                        left = Short.MIN_VALUE;
                    }
                    if (right > Short.MAX_VALUE) {
                        right = Short.MAX_VALUE;
                    } else if (right < Short.MIN_VALUE) {
                        right = Short.MIN_VALUE;
                    }
                    downmixed[outCount++] = (short) left;
                    downmixed[outCount++] = (short) right;
                }
                ByteBuffer downmixedBytes = ByteBuffer.allocate(outCount * 2);
                downmixedBytes.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(downmixed, 0, outCount);
                stereo = new byte[outCount * 2];
                downmixedBytes.get(stereo);
            } else {
                throw new AssertionError("No of audio channels not supported: " + channelCount);
            }

            // Picks FlipResampler when resamplingEnabled is false, and the float AudioResampler
            // path otherwise.
            if (!resampler.resamplingEnabled) {
                resampleBuffer.put(FlipResampler.resample(stereo, sampleRate));
            } else {
                // Example: 48000 Hz gives a factor of 0.91875, so 4096 bytes (1024 frames) yield
                // 940 output frames and 1880 floats.
                double factor = 44100.0 / sampleRate;
                ByteBuffer stereoBytes = ByteBuffer.wrap(stereo);
                stereoBytes.order(ByteOrder.nativeOrder());
                int outputFrames = (int) ((stereo.length >> 2) * factor);
                FloatBuffer floatInput = AudioResampler.pcm16ToFloat(stereoBytes);
                ((Buffer) floatInput).flip();
                FloatBuffer floatOutput = FloatBuffer.allocate(outputFrames * 2);
                boolean done = false;
                // process is called repeatedly until it reports done.
                while (!done) {
                    done = resampler.resampler.process(factor, floatInput, floatOutput);
                }
                ((Buffer) floatOutput).flip();
                ByteBuffer resampled = AudioResampler.floatToPcm16(floatOutput);
                ((Buffer) resampled).flip();
                resampleBuffer.put(resampled);
            }
        }

        ((Buffer) resampleBuffer).flip();
        // The flip above leaves position 0 and the limit at the bytes written; the incoming
        // BufferInfo is updated to that size.
        bufferInfo.size = resampleBuffer.limit();

        AudioUtil.checkSampleCount(resampleBuffer.remaining());

        // Every output queue gets the same ByteBuffer object, so they share its position and
        // limit.
        for (int i : outputTracks) {
            offerToQueue(i, new AudioMixerMessage(0, clipInfo, resampleBuffer));
        }
    }
}
