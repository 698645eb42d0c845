/*
 * Stand-in for com.google.android.exoplayer.extractor.mp4.Mp4Extractor (ExoPlayer r1, not served):
 * reads the "moov" box of an MP4 file for its video and audio tracks: codec, duration, size,
 * rotation, channels and sample rate.
 */
package com.google.android.exoplayer.extractor.mp4;

import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.extractor.Extractor;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public final class Mp4Extractor implements Extractor {
    private static final int MAX_MOOV_SIZE = 64 * 1024 * 1024;

    @Override
    public MediaFormat[] readTrackFormats(InputStream stream, long streamLength) throws IOException {
        DataInputStream input = new DataInputStream(stream);
        boolean first = true;
        while (true) {
            long size;
            int type;
            try {
                size = input.readInt() & 0xFFFFFFFFL;
                type = input.readInt();
            } catch (EOFException e) {
                return null;
            }
            long headerSize = 8;
            if (size == 1) {
                size = input.readLong();
                headerSize = 16;
            }
            if (first && type != fourCc("ftyp") && type != fourCc("moov") && type != fourCc("free")
                    && type != fourCc("wide") && type != fourCc("mdat")) {
                return null;
            }
            first = false;
            if (type == fourCc("moov")) {
                if (size - headerSize > MAX_MOOV_SIZE || size < headerSize) {
                    return null;
                }
                byte[] moov = new byte[(int) (size - headerSize)];
                input.readFully(moov);
                return parseMoov(ByteBuffer.wrap(moov));
            }
            if (size == 0) {
                return null;
            }
            skipFully(input, size - headerSize);
        }
    }

    private static void skipFully(InputStream input, long count) throws IOException {
        while (count > 0) {
            long skipped = input.skip(count);
            if (skipped <= 0) {
                if (input.read() < 0) {
                    throw new EOFException();
                }
                skipped = 1;
            }
            count -= skipped;
        }
    }

    static int fourCc(String name) {
        return (name.charAt(0) << 24) | (name.charAt(1) << 16) | (name.charAt(2) << 8) | name.charAt(3);
    }

    private MediaFormat[] parseMoov(ByteBuffer moov) {
        List<MediaFormat> formats = new ArrayList<>();
        long movieTimescale = 0;
        long movieDuration = 0;
        for (ByteBuffer box : children(moov)) {
            int type = box.getInt(4);
            if (type == fourCc("mvhd")) {
                int version = box.get(8);
                movieTimescale = version == 1 ? box.getInt(28) & 0xFFFFFFFFL : box.getInt(20) & 0xFFFFFFFFL;
                movieDuration = version == 1 ? box.getLong(32) : box.getInt(24) & 0xFFFFFFFFL;
            } else if (type == fourCc("trak")) {
                MediaFormat format = parseTrak(box, movieTimescale, movieDuration);
                if (format != null) {
                    formats.add(format);
                }
            }
        }
        return formats.toArray(new MediaFormat[0]);
    }

    private MediaFormat parseTrak(ByteBuffer trak, long movieTimescale, long movieDuration) {
        int width = MediaFormat.NO_VALUE;
        int height = MediaFormat.NO_VALUE;
        int rotation = 0;
        long durationUs = movieTimescale > 0 ? movieDuration * 1000000L / movieTimescale : -1;
        String handler = null;
        String codec = null;
        int channels = MediaFormat.NO_VALUE;
        int sampleRate = MediaFormat.NO_VALUE;
        for (ByteBuffer box : children(slice(trak, 8))) {
            int type = box.getInt(4);
            if (type == fourCc("tkhd")) {
                int version = box.get(8);
                int matrixOffset = version == 1 ? 60 : 48;
                int a = box.getInt(matrixOffset);
                int b = box.getInt(matrixOffset + 4);
                if (a == 0 && b == 0x10000) {
                    rotation = 90;
                } else if (a == 0 && b == -0x10000) {
                    rotation = 270;
                } else if (a == -0x10000 && b == 0) {
                    rotation = 180;
                }
                // Width and height come from the track header's 16.16 fixed-point display size,
                // where ExoPlayer's MP4 parsing reads them from the visual sample entry in stsd.
                width = box.getInt(matrixOffset + 36) >>> 16;
                height = box.getInt(matrixOffset + 40) >>> 16;
            } else if (type == fourCc("mdia")) {
                for (ByteBuffer mdiaChild : children(slice(box, 8))) {
                    int childType = mdiaChild.getInt(4);
                    if (childType == fourCc("mdhd")) {
                        int version = mdiaChild.get(8);
                        long timescale = version == 1 ? mdiaChild.getInt(28) & 0xFFFFFFFFL : mdiaChild.getInt(20) & 0xFFFFFFFFL;
                        long duration = version == 1 ? mdiaChild.getLong(32) : mdiaChild.getInt(24) & 0xFFFFFFFFL;
                        if (timescale > 0) {
                            durationUs = duration * 1000000L / timescale;
                        }
                    } else if (childType == fourCc("hdlr")) {
                        handler = fourCcName(mdiaChild.getInt(16));
                    } else if (childType == fourCc("minf")) {
                        ByteBuffer stsd = find(find(slice(mdiaChild, 8), "stbl"), "stsd");
                        if (stsd != null && stsd.limit() >= 24) {
                            ByteBuffer entry = slice(stsd, 16);
                            codec = fourCcName(entry.getInt(4));
                            if (entry.limit() >= 36 && "soun".equals(handler)) {
                                channels = entry.getShort(24) & 0xFFFF;
                                // Channels and sample rate come only from the audio sample entry
                                // here. ExoPlayer's parser also reads the esds decoder
                                // configuration, which can override them for AAC.
                                sampleRate = entry.getInt(32) >>> 16;
                            }
                        }
                    }
                }
            }
        }
        if ("vide".equals(handler)) {
            return MediaFormat.createVideoFormat(videoMimeType(codec), MediaFormat.NO_VALUE, MediaFormat.NO_VALUE,
                    durationUs, width, height, rotation);
        } else if ("soun".equals(handler)) {
            return MediaFormat.createAudioFormat(audioMimeType(codec), MediaFormat.NO_VALUE, MediaFormat.NO_VALUE,
                    durationUs, channels, sampleRate);
        }
        return null;
    }

    private static String videoMimeType(String codec) {
        if ("avc1".equals(codec) || "avc3".equals(codec)) {
            return "video/avc";
        } else if ("hvc1".equals(codec) || "hev1".equals(codec)) {
            return "video/hevc";
        } else if ("mp4v".equals(codec)) {
            return "video/mp4v-es";
        } else if ("s263".equals(codec)) {
            return "video/3gpp";
        }
        // Codecs outside this list still yield a track with an x-unknown type, whereas ExoPlayer's
        // MP4 parsing leaves out tracks whose sample entry it does not recognise.
        return "video/x-unknown";
    }

    private static String audioMimeType(String codec) {
        if ("mp4a".equals(codec)) {
            return "audio/mp4a-latm";
        } else if ("ac-3".equals(codec)) {
            return "audio/ac3";
        } else if ("samr".equals(codec)) {
            return "audio/3gpp";
        }
        return "audio/x-unknown";
    }

    private static String fourCcName(int value) {
        return new String(new char[] {(char) ((value >> 24) & 0xFF), (char) ((value >> 16) & 0xFF),
                (char) ((value >> 8) & 0xFF), (char) (value & 0xFF)});
    }

    private static ByteBuffer slice(ByteBuffer box, int from) {
        if (box == null || box.limit() < from) {
            return ByteBuffer.allocate(0);
        }
        ByteBuffer copy = box.duplicate();
        copy.position(from);
        return copy.slice();
    }

    /** The child boxes of a box's content, each a buffer starting at its size field. */
    private static List<ByteBuffer> children(ByteBuffer content) {
        List<ByteBuffer> boxes = new ArrayList<>();
        int position = 0;
        while (position + 8 <= content.limit()) {
            long size = content.getInt(position) & 0xFFFFFFFFL;
            if (size < 8 || position + size > content.limit()) {
                break;
            }
            ByteBuffer box = content.duplicate();
            box.position(position);
            box.limit((int) (position + size));
            boxes.add(box.slice());
            position += (int) size;
        }
        return boxes;
    }

    private static ByteBuffer find(ByteBuffer content, String type) {
        if (content == null) {
            return null;
        }
        for (ByteBuffer box : children(content)) {
            if (box.getInt(4) == fourCc(type)) {
                return type.equals("stsd") ? box : slice(box, 8);
            }
        }
        return null;
    }
}
