package com.zalbelia.bydauto.cam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaExtractor;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import device.ShadowJcodecExtractor;
import device.ShadowJcodecMuxer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowJcodecExtractor.class, ShadowJcodecMuxer.class})
public class SegMergeProbeTest {
    private static final long T = 1_700_000_000_000L;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A segment of 25 fps frames, last modified at the given time. */
    private File segment(String name, int width, int frames, long modifiedMs) throws Exception {
        final File f = tmp.newFile(name);
        final SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(f, 25);
        for (int i = 0; i < frames; i++) encoder.encodeNativeFrame(Picture.create(width, 48, ColorSpace.RGB));
        encoder.finish();
        f.setLastModified(modifiedMs);
        return f;
    }

    @Test
    public void probeMergesTwoSegmentsOnTheDevice() throws Exception {
        final File out = new File(tmp.getRoot(), "out");
        final Process p = new ProcessBuilder("bash", "stubs/device", SegMergeProbe.class.getName(),
                out.getPath(), segment("a.mp4", 64, 5, T).getPath(), segment("b.mp4", 64, 4, T).getPath())
                .redirectErrorStream(true).start();
        final String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(output, 0, p.waitFor());
        assertTrue(output, output.contains("vs 产物 9  ✅"));
    }

    @Test
    public void unreadableAndOtherSizeSegmentsAreLeftOut() throws Exception {
        final File a = segment("a.mp4", 64, 5, T);
        final File bad = tmp.newFile("bad.mp4");
        Files.write(bad.toPath(), "not a video".getBytes(StandardCharsets.UTF_8));
        final File b = segment("b.mp4", 64, 4, T);
        final File other = segment("other.mp4", 32, 3, T);
        final SegmentMerger.MergeResult res =
                SegmentMerger.merge(Arrays.asList(a, bad, b, other), tmp.newFolder("out"));
        assertTrue(res.note, res.ok());
        assertEquals(Arrays.asList(a, b), res.consumed);
        assertEquals(9, res.samples);
        assertTrue(res.note, res.note.contains("bad.mp4") && res.note.contains("other.mp4"));
        assertEquals(0, res.unchecked);
    }

    @Test
    public void fewerThanTwoToMergeWritesNothing() throws Exception {
        final File out = new File(tmp.getRoot(), "out");
        final SegmentMerger.MergeResult res = SegmentMerger.merge(
                Arrays.asList(segment("a.mp4", 64, 5, T), segment("other.mp4", 32, 3, T)), out);
        assertFalse(res.ok());
        assertNull(res.output);
        assertTrue(res.consumed.isEmpty());
        assertFalse(out.exists());
    }

    @Test
    public void writeErrorDeletesTheProductAndNamesTheError() throws Exception {
        final File notADirectory = tmp.newFile("out");
        final SegmentMerger.MergeResult res = SegmentMerger.merge(
                Arrays.asList(segment("a.mp4", 64, 5, T), segment("b.mp4", 64, 4, T)), notADirectory);
        assertFalse(res.ok());
        assertTrue(res.note, res.note.startsWith("FileNotFoundException"));
    }

    @Test
    public void segmentsKeepTheirWallClockPlace() throws Exception {
        // b (160 ms) ends 10 s after a (200 ms), so it starts 10.04 s after a. c overlaps b, so it
        // follows b's last sample by one frame (40 ms).
        final List<File> segs = Arrays.asList(segment("a.mp4", 64, 5, T),
                segment("b.mp4", 64, 4, T + 10_000), segment("c.mp4", 64, 2, T + 10_000));
        final SegmentMerger.MergeResult res = SegmentMerger.merge(segs, tmp.newFolder("out"));
        final long[] times = sampleTimesUs(res.output);
        assertEquals(11, times.length);
        assertEquals(160_000, times[4]);
        assertEquals(10_040_000, times[5]);
        assertEquals(10_160_000, times[8]);
        assertEquals(10_200_000, times[9]);
    }

    private static long[] sampleTimesUs(File f) throws Exception {
        final MediaExtractor ex = new MediaExtractor();
        ex.setDataSource(f.getPath());
        ex.selectTrack(0);
        final ByteBuffer buf = ByteBuffer.allocate(1 << 16);
        long[] times = new long[0];
        while (ex.readSampleData(buf, 0) >= 0) {
            times = Arrays.copyOf(times, times.length + 1);
            times[times.length - 1] = ex.getSampleTime();
            ex.advance();
        }
        ex.release();
        return times;
    }
}
