/*
 * Stand-in for the device's MediaExtractor (a Robolectric shadow): Robolectric's own shadow only
 * replays injected bytes, so this one reads real MP4 files through jcodec. Only the members that
 * SegMergeProbe and SegmentMerger call; H.264 video (no B-frames). As on Android: csd-0 / csd-1
 * are the SPS / PPS with a start code, samples come out in Annex-B form, times are in
 * microseconds and key frames carry SAMPLE_FLAG_SYNC.
 */
package device;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.codecs.h264.mp4.AvcCBox;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.MP4TrackType;
import org.jcodec.containers.mp4.boxes.VideoSampleEntry;
import org.jcodec.containers.mp4.demuxer.AbstractMP4DemuxerTrack;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Reads real MP4 files through jcodec: setDataSource lists the tracks, selectTrack rewinds one
 * track and loads its first packet, and each advance replaces that single held sample, which the
 * getters then report.
 */
@Implements(MediaExtractor.class)
public class ShadowJcodecExtractor {
    private SeekableByteChannel channel;
    private List<AbstractMP4DemuxerTrack> tracks;
    private AbstractMP4DemuxerTrack selected;
    private AvcCBox avcC;
    private ByteBuffer sample;
    private long sampleTimeUs;
    private boolean sync;

    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected void setDataSource(String path) throws IOException {
        // Only local file paths work here, whereas Android's setDataSource(String) also accepts an
        // http URL.
        channel = NIOUtils.readableChannel(new File(path));
        try {
            tracks = MP4Demuxer.createRawMP4Demuxer(channel).getTracks();
        } catch (Exception e) {
            channel.close();
            throw new IOException("Failed to instantiate extractor.", e);
        }
    }

    @Implementation
    protected int getTrackCount() {
        return tracks.size();
    }

    @Implementation
    protected MediaFormat getTrackFormat(int index) {
        final AbstractMP4DemuxerTrack track = tracks.get(index);
        final MediaFormat format = new MediaFormat();
        format.setLong(MediaFormat.KEY_DURATION,
                track.getBox().getMediaDuration() * 1_000_000L / track.getTimescale());
        final AvcCBox avc = avcC(track);
        if (avc == null) {
            final String kind = track.getType() == MP4TrackType.VIDEO ? "video/"
                    : track.getType() == MP4TrackType.SOUND ? "audio/" : "application/";
            // The MIME type is the track kind plus the raw fourcc, so an AAC track reads
            // audio/mp4a rather than Android's audio/mp4a-latm.
            format.setString(MediaFormat.KEY_MIME, kind + track.getFourcc());
            return format;
        }
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        final ByteBuffer sps = avc.getSpsList().get(0);
        final Size size = H264Utils.getPicSize(H264Utils.readSPS(sps.duplicate()));
        format.setInteger(MediaFormat.KEY_WIDTH, size.getWidth());
        format.setInteger(MediaFormat.KEY_HEIGHT, size.getHeight());
        format.setByteBuffer("csd-0", nalUnit(0x67, sps));
        format.setByteBuffer("csd-1", nalUnit(0x68, avc.getPpsList().get(0)));
        return format;
    }

    @Implementation
    protected void selectTrack(int index) throws IOException {
        // Only one track is kept, so selecting another replaces it, unlike Android, which
        // interleaves the samples of all selected tracks.
        selected = tracks.get(index);
        avcC = avcC(selected);
        selected.gotoFrame(0);
        load();
    }

    @Implementation
    protected int readSampleData(ByteBuffer buffer, int offset) {
        if (sample == null) return -1;
        buffer.clear();
        buffer.position(offset);
        buffer.put(sample.duplicate());
        buffer.limit(buffer.position());
        buffer.position(offset);
        return sample.remaining();
    }

    @Implementation
    protected boolean advance() throws IOException {
        load();
        return sample != null;
    }

    @Implementation
    protected long getSampleTime() {
        return sample == null ? -1 : sampleTimeUs;
    }

    @Implementation
    protected int getSampleFlags() {
        return sample != null && sync ? MediaExtractor.SAMPLE_FLAG_SYNC : 0;
    }

    @Implementation
    protected void release() {
        NIOUtils.closeQuietly(channel);
    }

    private void load() throws IOException {
        final Packet packet = selected == null ? null : selected.nextFrame();
        if (packet == null) {
            sample = null;
            return;
        }
        sample = avcC == null ? packet.getData() : H264Utils.decodeMOVPacket(packet.getData(), avcC);
        sampleTimeUs = packet.getPts() * 1_000_000L / packet.getTimescale();
        sync = packet.isKeyFrame();
    }

    private static AvcCBox avcC(AbstractMP4DemuxerTrack track) {
        return "avc1".equals(track.getFourcc())
                ? H264Utils.parseAVCC((VideoSampleEntry) track.getSampleEntries()[0]) : null;
    }

    /** A parameter set with its NAL header byte, behind a 00 00 00 01 start code. */
    private static ByteBuffer nalUnit(int header, ByteBuffer body) {
        final ByteBuffer out = ByteBuffer.allocate(5 + body.remaining());
        out.put(new byte[]{0, 0, 0, 1, (byte) header}).put(body.duplicate());
        out.flip();
        return out;
    }
}
