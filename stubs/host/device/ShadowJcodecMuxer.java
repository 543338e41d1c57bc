/*
 * Stand-in for the device's MediaMuxer (a Robolectric shadow): Robolectric's own shadow writes raw
 * bytes, so this one writes a real MP4 through jcodec. Only the members that SegmentMerger calls:
 * one H.264 video track, samples in Annex-B form, the format's csd-0 + csd-1 put in front of the
 * first sample. Each sample lasts until the next one's time (one 90 kHz timescale); the last one
 * as long as the one before it.
 */
package device;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaMuxer.class)
public class ShadowJcodecMuxer {
    private SeekableByteChannel channel;
    private MP4Muxer muxer;
    private MuxerTrack track;
    private ByteBuffer csd;
    private ByteBuffer pending;
    private long pendingPts;
    private long lastDuration;
    private boolean pendingKey;
    private int frameNo;

    @Implementation
    protected void __constructor__(String path, int format) throws IOException {
        channel = NIOUtils.writableChannel(new File(path));
        muxer = MP4Muxer.createMP4MuxerToChannel(channel);
    }

    @Implementation
    protected int addTrack(MediaFormat format) {
        final Size size = new Size(format.getInteger(MediaFormat.KEY_WIDTH),
                format.getInteger(MediaFormat.KEY_HEIGHT));
        track = muxer.addVideoTrack(Codec.H264,
                VideoCodecMeta.createSimpleVideoCodecMeta(size, ColorSpace.YUV420));
        final ByteBuffer sps = format.getByteBuffer("csd-0").duplicate();
        final ByteBuffer pps = format.getByteBuffer("csd-1").duplicate();
        csd = ByteBuffer.allocate(sps.remaining() + pps.remaining()).put(sps).put(pps);
        csd.flip();
        return 0;
    }

    @Implementation
    protected void start() {
    }

    @Implementation
    protected void writeSampleData(int trackIndex, ByteBuffer buffer, MediaCodec.BufferInfo info) {
        final ByteBuffer src = buffer.duplicate();
        src.limit(info.offset + info.size).position(info.offset);
        final boolean first = pending == null && frameNo == 0;
        final ByteBuffer data = ByteBuffer.allocate((first ? csd.remaining() : 0) + info.size);
        if (first) data.put(csd.duplicate());
        data.put(src).flip();
        final long pts = info.presentationTimeUs * 9 / 100;
        if (pending != null) lastDuration = pts - pendingPts;
        flush();
        pending = data;
        pendingPts = pts;
        pendingKey = (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
    }

    @Implementation
    protected void stop() {
        flush();
        try {
            muxer.finish();
            channel.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected void release() {
        NIOUtils.closeQuietly(channel);
    }

    private void flush() {
        if (pending == null) return;
        try {
            track.addFrame(Packet.createPacket(pending, pendingPts, 90000, lastDuration, frameNo++,
                    pendingKey ? Packet.FrameType.KEY : Packet.FrameType.INTER, null));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        pending = null;
    }
}
