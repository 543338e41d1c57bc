/*
 * Command-line self-check for segment remuxing: each input is probed with MediaExtractor to count
 * its video samples, the list goes to SegmentMerger.merge, and the merged output is probed the
 * same way. A pass needs three things: every input was readable, the merge reported ok, and the
 * output's sample count equals the sum of the inputs' counts. Declared durations are only logged
 * for reference. Every step is reported through Logger, and the process always ends through
 * System.exit with 0, 1 or 2.
 */
package com.zalbelia.bydauto.cam;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 片段重封装自检探针：
 *   读 2+ 个视频段 → 合成一个产物 → 复读产物，看读不读得动、帧数守不守恒。
 *
 *   SegMergeProbe <产物目录> <段1> [段2 …]
 * 退出码 0=合成且读回校过 / 1=没合成或校验不过 / 2=参数不够。
 */
public final class SegMergeProbe {

    public static void main(String[] args) {
        Logger.log("[mergeprobe] ★ 重封装自检开始 uid=" + android.os.Process.myUid()
                + " pid=" + android.os.Process.myPid());
        // args[0] is the output directory, so two arguments already means a single segment; with
        // fewer than two, the probe exits with code 2 before any file is opened.
        if (args.length < 2) {
            Logger.log("[mergeprobe] ✘ 用法：SegMergeProbe <产物目录> <段1> [段2 …]");
            System.exit(2);
        }
        final File outDir = new File(args[0]);
        final List<File> segs = new ArrayList<>();
        for (int i = 1; i < args.length; i++) segs.add(new File(args[i]));

        Logger.log("[mergeprobe] 输入 " + segs.size() + " 个：");
        // Only inputs probed without error add to the sum and the readable count. A file that
        // fails partway keeps its partial count in the log line but contributes nothing here,
        // which later makes allReadable false.
        int readableCount = 0;
        long sumSamples = 0;
        for (int i = 0; i < segs.size(); i++) {
            final ProbeResult r = probeVideo(segs.get(i));
            Logger.log("[mergeprobe]   " + (i + 1) + " " + segs.get(i).getName()
                    + "  " + r.fileLength + "B  轨=" + r.trackCount + " " + r.mime
                    + " csd=" + r.csdSize + "B 声明 " + (r.durationUs / 1000) + "ms"
                    + " 样本 " + r.sampleCount
                    + (r.error == null ? "" : "  ⚠读不动：" + r.error));
            if (r.error == null) { sumSamples += r.sampleCount; readableCount++; }
        }

        final long t0 = System.currentTimeMillis();
        final SegmentMerger.MergeResult res = SegmentMerger.merge(segs, outDir);
        Logger.log("[mergeprobe] merge -> ok=" + res.ok()
                + " consumed=" + res.consumed.size()
                + " samples=" + res.samples
                + " ms=" + res.elapsedMs
                + " unchecked=" + res.unchecked
                + " note=" + res.note);
        // A failed merge exits with 1 before res.output is read, so the output is probed only when
        // ok() is true.
        if (!res.ok()) {
            Logger.log("[mergeprobe] 判定：这次没合成（上面 note 是原因）。做否定对照时这一行**就是期望结果**");
            System.exit(1);
        }

        final ProbeResult merged = probeVideo(res.output);
        Logger.log("[mergeprobe] 产物复读: " + res.output.getName() + "  " + merged.fileLength + "B"
                + "  轨=" + merged.trackCount + " " + merged.mime + " csd=" + merged.csdSize + "B"
                + " 声明 " + (merged.durationUs / 1000) + "ms 样本 " + merged.sampleCount
                + (merged.error == null ? "" : "  ⚠读不动：" + merged.error));

        final boolean allReadable = readableCount == segs.size();
        // Conservation must be exact: inputs of 300 and 299 samples need the output to read back
        // exactly 599. An output that errored fails even if its partial count happens to match.
        final boolean frameOk = merged.error == null && merged.sampleCount == sumSamples;

        // 声明时长之和仅供参考（样本守恒才是判据），各段重新探一遍取声明时长
        long sumDurUs = 0;
        // Each segment is opened and scanned a second time just to sum declared durations;
        // unreadable ones are left out of this sum.
        for (File seg : segs) {
            final ProbeResult r = probeVideo(seg);
            if (r.error == null) sumDurUs += r.durationUs;
        }
        Logger.log("[mergeprobe] 判定: 样本 " + sumSamples + "（各输入之和） vs 产物 " + merged.sampleCount
                + (frameOk ? "  ✅ 相等、一帧不差" : "  ✘ 不相等"));
        Logger.log("[mergeprobe] 参考: 各段声明之和 " + (sumDurUs / 1000) + "ms vs 产物声明 "
                + (merged.durationUs / 1000) + "ms（差 = 段之间那些没画面的墙钟缺口，**不是**判据）");

        // Unreadable input is checked before conservation, so it is reported as undecidable even
        // when frameOk is true.
        if (!allReadable) {
            Logger.log("[mergeprobe] ✘ 判不了：有输入连读都读不动，上面的和是残缺的");
            System.exit(1);
        }
        if (!frameOk) {
            Logger.log("[mergeprobe] ✘ 帧数守恒不成立 —— 合并**不能**上线，先查 csd/flags/pts");
            System.exit(1);
        }
        Logger.log("[mergeprobe] ✔ 通过：这条路在这台 ROM 上成立（" + res.elapsedMs + "ms / "
                + (res.output.length() / 1024) + "KB）");
        System.exit(0);
    }

    /** 用 MediaExtractor 探结构：轨数、视频 mime、csd 大小、声明时长、样本数 */
    private static ProbeResult probeVideo(File f) {
        // The result is built before the extractor opens the file, so fileLength is recorded even
        // when setDataSource throws; File.length() gives 0 for a missing file.
        final ProbeResult r = new ProbeResult(f);
        final MediaExtractor ex = new MediaExtractor();
        try {
            ex.setDataSource(f.getAbsolutePath());
            r.trackCount = ex.getTrackCount();
            int track = -1;
            for (int i = 0; i < r.trackCount; i++) {
                MediaFormat fmt = ex.getTrackFormat(i);
                String mime = fmt.getString(MediaFormat.KEY_MIME);
                // Only the first track whose mime starts with video/ is used. csdSize and
                // durationUs stay 0 when its format lacks those keys.
                if (mime != null && mime.startsWith("video/")) {
                    track = i;
                    r.mime = mime;
                    if (fmt.containsKey("csd-0")) {
                        final Buffer csd = fmt.getByteBuffer("csd-0");
                        r.csdSize = csd == null ? 0 : csd.remaining();
                    }
                    if (fmt.containsKey(MediaFormat.KEY_DURATION))
                        r.durationUs = fmt.getLong(MediaFormat.KEY_DURATION);
                    break;
                }
            }
            if (track < 0) {
                r.error = "没有视频轨";
                return r;
            }
            ex.selectTrack(track);
            // One 1 MiB direct buffer is reused for every sample. The loop ends on a negative read
            // size or when advance() returns false, so sampleCount is the number of samples
            // actually read.
            final ByteBuffer buf = ByteBuffer.allocateDirect(1 << 20);
            do {
                if (ex.readSampleData(buf, 0) < 0) break;
                r.sampleCount++;
            } while (ex.advance());
        } catch (Throwable e) {
            // Any Throwable, including one thrown while reading samples, becomes the error string;
            // sampleCount keeps whatever was counted before it.
            r.error = Logger.describe(e);
        } finally {
            // The extractor is released on every path, and a failure while releasing is swallowed
            // so it cannot replace the probe result.
            try { ex.release(); } catch (Throwable ignored) {}
        }
        return r;
    }

    /**
     * Holder for one probe. error == null is the only success signal main checks, and mime stays
     * "?" when no video track is found.
     */
    private static final class ProbeResult {
        long fileLength;
        int trackCount, csdSize;
        String mime = "?", error;
        long durationUs, sampleCount;

        ProbeResult(File f) { this.fileLength = f.length(); }
    }
}
