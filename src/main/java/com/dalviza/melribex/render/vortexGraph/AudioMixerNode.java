/*
 * Mixes a clip track and an optional music track into one 16-bit stereo 44100 Hz stream and feeds
 * it to a MediaCodec encoder. onProcess walks the playbook's instructions and pulls buffers from
 * the clip queue, and from the music queue while music is on, through pollInput. mixBuffer sums
 * each buffer into the shared mixBuffer and advances trackFill or musicFill. sendMixed queues the
 * part both sources have covered to the encoder and shifts the remainder down. Encoder tracks get
 * a start message once the first chunk is queued and an end message after the end-of-stream
 * buffer, and onStop pushes type-2 messages so a waiting pollInput returns null.
 */
package com.dalviza.melribex.render.vortexGraph;

import android.media.MediaCodec;
import android.os.Build;
import android.support.annotation.CallSuper;
import android.util.Log;

import com.dalviza.melribex.api.creation.Playbook;
import com.dalviza.melribex.render.ClipInfo.ClipInfoAudio;
import com.dalviza.melribex.render.FlipAudioEncoder;
import com.melribex.vortexgraph.Message;
import com.melribex.vortexgraph.Node;
import com.melribex.vortexgraph.TraceUtil;
import com.melribex.vortexgraph.VortexGraphException;
import com.google.android.exoplayer.melribex.FlipAudioVolumeInfo;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;

public class AudioMixerNode extends Node {
    /**
     * Bytes the mix must reach before sendMixed sends it. 2048 bytes is 512 stereo frames of 4
     * bytes, about 11.6 ms at 44100 Hz; it also caps each silence step.
     */
    private static int chunkSize = 2048;
    /**
     * Length of mixBuffer in shorts (131072 shorts, 262144 bytes); mixBuffer throws rather than
     * write past it.
     */
    private static int mixBufferSize = 1024 * 128;

    private final int clipTrack;
    private final int musicTrack;
    /**
     * Queues that receive an AudioEncoderMessage of type 0 on start and type 1 after end of
     * stream.
     */
    private final int[] encoderTracks;
    /**
     * Queue that gets the volume levels of each music buffer; 0 means no levels are sent.
     */
    private final int videoOutput;

    private final Playbook playbook;
    private final FlipAudioEncoder encoder;

    private final FlipAudioVolumeInfo volumeInfo;

    private boolean startSent = false;
    /**
     * True only when the playbook has a music track. It is cleared on the music end marker or a
     * failed poll, and while it is true sendMixed waits for both sources.
     */
    private boolean musicEnabled = false;

    /**
     * Running total of bytes queued to the encoder, from which each presentation timestamp is
     * derived.
     */
    private long encodedBytes = 0L;

    private short[] mixBuffer = new short[mixBufferSize];
    /**
     * Bytes from the start of mixBuffer already written by the clip track and by the music track.
     * Both sources sum into the same array, so the region below the smaller count holds both.
     */
    private int trackFill = 0;
    private int musicFill = 0;

    /**
     * Once set, later onProcess calls return at once.
     */
    private boolean finished = false;

    public AudioMixerNode(int clipTrack, int musicTrack, Playbook playbook, FlipAudioEncoder encoder, int videoOutput, int... encoderTracks) {
        super();

        this.clipTrack = clipTrack;
        this.musicTrack = musicTrack;
        this.encoderTracks = encoderTracks;
        this.videoOutput = videoOutput;

        this.playbook = playbook;
        this.encoder = encoder;
        this.encoder.configureEncoder();

        this.volumeInfo = new FlipAudioVolumeInfo();
        this.volumeInfo.setFormat(44100, 2);

        this.musicEnabled = null != playbook.audioTrack;
    }

    @Override
    public final void onProcess() {
        super.onProcess();

        // On stop, acknowledge and then keep emptying both input queues until the engine sets
        // stopped; a negative track id means there is no such queue.
        if (stopRequested.get()) {
            engine.acknowledgeStop(this);
            while (!stopped.get()) {
                if (clipTrack >= 0)
                    engine.clearQueue(clipTrack);
                if (musicTrack >= 0)
                    engine.clearQueue(musicTrack);
            }
            return;
        } else if (finished) {
            return;
        }

        ClipInfoAudio musicClipInfo = playbook.audioTrack;
        for (Playbook.Instruction instruction : playbook.instructions) {
            // Instruction length in frames and bytes, e.g. 1,000,000 µs gives 44100 frames and
            // 176400 bytes of 16-bit stereo.
            long trackDuration = (long) ((instruction.clip.duration * 1e-6d) * 44100d);
            long byteDuration = trackDuration * 2L * 2L;

            if (byteDuration % 4 != 0) {
                throw new AssertionError("clip audio byte duration needs to be multiple of 4");
            }

            // isSilent counts down byteDuration without reading audio; isLastClip ends this
            // instruction when the clip end marker arrives.
            boolean isSilent = false;
            boolean isLastClip = false;

            while (!isLastClip) {
                if (stopRequested.get())
                    return;
                // Handle music track.
                if (musicEnabled) {
                    if (null == musicClipInfo)
                        throw new AssertionError("musicClipInfo is NULL");

                    // Music is polled only while musicFill is at most one chunk, so it cannot run
                    // far ahead of the clip track in mixBuffer.
                    if (musicFill > chunkSize) {
                        musicEnabled = true;
                    } else {
                        AudioMixerMessage message = pollInput(musicTrack);
                        // A null poll means a stop message or an engine exception, so the node
                        // requests its own stop.
                        if (message == null) {
                            stopRequested.set(true);
                            musicEnabled = false;
                        } else {
                            TraceUtil.beginTrace("processInput/AudioMixerNode");
                            // After the music end marker, sendMixed counts trackFill alone.
                            if (message.type == 3) {
                                musicEnabled = false;
                                Log.i(tag, "end of music clip");
                            } else {
                                Log.i(tag, "process MUSIC");
                                mixBuffer(message, 1);
                                Log.i(tag, "process done MUSIC");
                                // Reading through a short view in mixBuffer left this byte
                                // buffer's position alone, so the levels still see the whole
                                // buffer.
                                ArrayList<Float> volumeLevels = volumeInfo.getVolumeLevels(message.buffer);
                                if (videoOutput != 0) {
                                    offerMessage(videoOutput, new VideoRenderMessage(volumeLevels));
                                }
                                TraceUtil.endTrace();
                                musicEnabled = true;
                            }
                        }
                    }
                    if (stopRequested.get()) return;
                }
                // Silence adds no samples; it only moves trackFill, leaving whatever was already
                // summed there, or zeros. Example: 5000 bytes owed takes steps of 2048, 2048 and
                // 904, then isSilent clears.
                if (isSilent) {
                    if (trackFill < chunkSize) {
                        Log.i(tag, "silence, " + byteDuration + " bytes remaining");
                        int advance = chunkSize > byteDuration ? (int) byteDuration : chunkSize;
                        trackFill += advance;
                        Log.i(tag, "silence, " + advance + " bytes advanced");
                        byteDuration -= advance;
                        if (0 == byteDuration) {
                            isSilent = false;
                        } else if (byteDuration < 0L) {
                            throw new AssertionError("It's too quiet in here.");
                        }
                    }
                } else if (trackFill < chunkSize) {
                    // A null clip poll ends the node without sending end of stream.
                    AudioMixerMessage message = pollInput(clipTrack);
                    if (null == message) {
                        finished = true;
                        return;
                    }
                    TraceUtil.beginTrace("processInput/AudioMixerNode");
                    if (message.type == 3) {
                        isLastClip = true;
                        Log.i(tag, "end of clip received from track " + clipTrack);
                    } else {
                        // For a clip with the enabled flag, the rest of this instruction's
                        // byteDuration is filled by the silence branch.
                        if (message.clipInfo.enabled) {
                            isSilent = true;
                        } else {
                            // Trims the buffer's limit to byteDuration so a clip adds no more than
                            // the bytes still owed for its instruction.
                            if (message.buffer.remaining() > byteDuration) {
                                ((Buffer) message.buffer).limit((int)byteDuration);
                            }
                            Log.i(tag, "process for track " + clipTrack);
                            mixBuffer(message, 0);
                            Log.i(tag, "process done for track " + clipTrack);
                            // remaining() still equals the bytes just mixed, because the short
                            // view does not move this buffer's position.
                            byteDuration -= message.buffer.remaining();
                        }
                    }
                    TraceUtil.endTrace();
                }
                // Called on every pass; it does nothing until at least chunkSize bytes are
                // covered.
                sendMixed();
            }
        }

        Log.i(tag, "signalEndOfStream");
        sendEndOfStream();

        for (int audioEncoder: encoderTracks) {
            // The type-1 messages follow the end-of-stream buffer queued by sendEndOfStream.
            offerMessage(audioEncoder, new AudioEncoderMessage(1));
        }

        finished = true;
    }

    @Override
    @CallSuper
    public final void onStop() {
        super.onStop();

        if (clipTrack >= 0)
            engine.enqueue(clipTrack, new Message(2));
        if (musicTrack >= 0)
            engine.enqueue(musicTrack, new Message(2));
    }

    @Override
    public final String getNodeName() {
        return "AudioMixerNode";
    }

    /**
     * Sends all bytes covered by every active source, not just one chunk. Example with music:
     * trackFill 3000 and musicFill 2500 send 2500 bytes (1250 shorts), leaving trackFill 500 and
     * musicFill 0.
     */
    private void sendMixed() {
        int chunksAvailable = (musicEnabled) ? Math.min(trackFill, musicFill) : trackFill;
        int shorts = chunksAvailable / 2;
        if (chunksAvailable >= chunkSize) {
            int buf = -1;
            // Spins until the encoder gives an input buffer; on stop it returns with the fill
            // counts untouched.
            while (buf < 0) {
                if (stopRequested.get()) {
                    return;
                }
                buf = encoder.dequeueInputBuffer();
            }

            ByteBuffer[] inputBuffers = encoder.codec.getInputBuffers();
            ByteBuffer encodeBuffer = null;
            if (buf >= 0) {
                // From Lollipop the codec hands out the buffer by index; older releases index the
                // getInputBuffers array.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    encodeBuffer = encoder.codec.getInputBuffer(buf);
                } else {
                    encodeBuffer = inputBuffers[buf];
                }
            }

            // Writes the mixed shorts in native order, then sets position 0 and the limit to the
            // byte count sent.
            encodeBuffer.order(ByteOrder.nativeOrder()).asShortBuffer().put(mixBuffer, 0, shorts);
            ((Buffer) encodeBuffer).position(0);
            ((Buffer) encodeBuffer).limit(chunksAvailable);

            // Timestamp example: encodedBytes 176400 is 44100 frames, giving 1,000,000 µs;
            // encodedBytes is a long, so the product does not overflow int.
            MediaCodec.BufferInfo encodeBufferInfo = new MediaCodec.BufferInfo();
            encodeBufferInfo.size = chunksAvailable;
            // 4 bytes per 16-bit stereo frame at 44.1 kHz, converted to microseconds.
            encodeBufferInfo.presentationTimeUs = encodedBytes/4 * 1000000 / 44100;

            encoder.codec.queueInputBuffer(buf, 0, encodeBufferInfo.size, encodeBufferInfo.presentationTimeUs, encodeBufferInfo.flags);
            // Start is sent only after the first chunk is queued.
            sendEncoderStart();

            encodedBytes += chunksAvailable;

            // Shifts the unsent samples to the front and zeroes the freed tail, so later sums
            // start from silence.
            System.arraycopy(mixBuffer, shorts, mixBuffer, 0, mixBuffer.length - shorts);
            Arrays.fill(mixBuffer, mixBuffer.length - shorts, mixBuffer.length, (short) 0);

            trackFill -= chunksAvailable;
            musicFill -= chunksAvailable;
            // Without music musicFill stays 0 and the subtraction would make it negative, so it is
            // clamped.
            if (musicFill < 0) musicFill = 0;
        }
    }

    /**
     * Sums a type-0 buffer into mixBuffer at the source's fill offset and clamps to 16 bits, e.g.
     * 30000 + 10000 gives 32767. Source 0 is the clip track and any other value is music. The
     * short view uses the message buffer's byte order.
     */
    private void mixBuffer(AudioMixerMessage message, int source) {
        if (0 == message.type) {
            if (null == message.buffer) {
                throw new AssertionError("bytes to encode is NULL");
            }

            Log.i(tag, "Got buffer of size: " + message.buffer.remaining());

            ShortBuffer inputShorts = message.buffer.asShortBuffer();

            // The fill counts are in bytes, so shifting by one gives the offset in shorts.
            int offset = (0 == source) ? trackFill >> 1 : musicFill >> 1;

            int bytesFilled = message.buffer.remaining();
            int shortsFilled = inputShorts.remaining();

            if (offset + shortsFilled > mixBuffer.length) {
                throw new AssertionError("Buffer overflow accumulating buffer of size " + shortsFilled + " to mixer buffer of size " + mixBuffer.length + " at offset " + offset);
            }

            for (int i = 0; i < shortsFilled; i++) {
                int mixVal = mixBuffer[offset] + inputShorts.get();
                if (mixVal > Short.MAX_VALUE)
                    mixVal = Short.MAX_VALUE;
                else if (mixVal < Short.MIN_VALUE)
                    mixVal = Short.MIN_VALUE;
                mixBuffer[offset++] = (short) mixVal;
            }

            if (0 == source) {
                trackFill += bytesFilled;
            } else {
                musicFill += bytesFilled;
            }
        } else {
            throw new AssertionError("Unsupported message type in mixBuffer");
        }
    }

    /**
     * Sends start to every encoder track on the first call only.
     */
    private void sendEncoderStart() {
        if (!startSent) {
            for (int i : encoderTracks) {
                offerMessage(i, new AudioEncoderMessage(0));
            }
            startSent = true;
        }
    }

    /**
     * Sends start first so encoders get it even when no chunk was ever queued, then queues an
     * empty buffer flagged end of stream. On stop it returns without queuing.
     */
    private void sendEndOfStream() {
        sendEncoderStart();
        int bufferIndex = -1;
        while (bufferIndex < 0) {
            if (stopRequested.get()) {
                return;
            }
            bufferIndex = encoder.dequeueInputBuffer();
        }
        encoder.codec.queueInputBuffer(bufferIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    }

    /**
     * Spins on the queue until a message arrives. It returns null for a type-2 stop message or a
     * VortexGraphException, and otherwise requires an AudioMixerMessage.
     */
    private AudioMixerMessage pollInput(int queueId) {
        TraceUtil.beginTrace("pollInput/AudioMixerNode/" + queueId);

        Message msg = null;

        try {
            for (; msg == null ; msg = (Message) engine.poll(queueId)){} // Truly busy waiting!
            if (msg.type == 2) {
                return null;
            }
        } catch (VortexGraphException e) {return null;}

        TraceUtil.endTrace();

        if (!AudioMixerMessage.class.isInstance(msg))
            throw new AssertionError("Message must be of type AudioMixerMessage");

        AudioMixerMessage message = (AudioMixerMessage) msg;

        if (message == null) {
            throw new AssertionError("AudioMixerMessage is NULL");
        }

        return message;
    }

    /**
     * Returns false without enqueuing once stop is requested. It closes the caller's open trace
     * section, traces the offer on its own, then opens a new section for the caller's later
     * endTrace.
     */
    private <T> boolean offerMessage(int queueId, T msgObj) {
        if (stopRequested.get()) {
            return false;
        }

        TraceUtil.endTrace();
        TraceUtil.beginTrace("offer/AudioMixerNode");

        boolean result = engine.offerToQueue(queueId, msgObj);

        TraceUtil.endTrace();
        TraceUtil.beginTrace("processInputAfterOffer/AudioMixerNode");

        return result;
    }
}
