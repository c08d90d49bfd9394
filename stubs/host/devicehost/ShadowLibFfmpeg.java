// Stands in for the prebuilt native libraries behind video.cutter.LibFfmpeg (FraunhoferAAC ...
// cutter-1), which can't be had: each native call is done with Debian's ffmpeg and ffprobe, as its
// callers expect. One job runs at a time; its Process is kept so getProgress can report
// it and cancelProcess can stop it.
package devicehost;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import video.cutter.LibFfmpeg;

@Implements(LibFfmpeg.class)
public class ShadowLibFfmpeg {
    /** What the callers take for "an input has no audio stream". */
    static final int NO_AUDIO = 1000000;

    private static final Object JOB = new Object();
    private static volatile Process running;
    /** The running job's output so far, and the length it is expected to reach, in µs. */
    private static volatile long doneUs;
    private static volatile long expectedUs;

    /** Replaces the block that loads the native libraries. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    /** "<output time in ms>,<percent>" of the running (or last) job. */
    @Implementation
    public static String getProgress() {
        long done = doneUs;
        long expected = expectedUs;
        long percent = expected <= 0 ? 0 : Math.min(100, done * 100 / expected);
        return (done / 1000) + "," + percent;
    }

    @Implementation
    public static String resetProgress() {
        doneUs = 0;
        return getProgress();
    }

    /** Stops the running ffmpeg: 0 when one was running, 1 when nothing ran. */
    @Implementation
    public static int cancelProcess() {
        Process p = running;
        if (p == null || !p.isAlive()) {
            return 1;
        }
        p.destroy();
        return 0;
    }

    /** "WIDTHxHEIGHT" of the picture (video or still image); "" when the file has none. */
    @Implementation
    public static String getWHInfo(String filePath) {
        MediaProbe probe = MediaProbe.of(filePath);
        return probe == null || !probe.hasVideo() ? "" : probe.width + "x" + probe.height;
    }

    /** The music segment [start, start + duration) into an mp3; times as HH:MM:SS (or seconds). */
    @Implementation
    public static int cut(String inputPath, String outputPath, String startTime, String duration) {
        return ffmpeg(segmentUs(inputPath, startTime, duration), "-ss", startTime, "-t", duration,
                "-i", inputPath, "-vn", "-c:a", "libmp3lame", outputPath);
    }

    /** The video segment [start, start + duration), re-encoded; times in seconds ("1.5"). */
    @Implementation
    public static int cutWithCodec(String inputPath, String outputPath, String startTime, String duration) {
        return ffmpeg(segmentUs(inputPath, startTime, duration), "-ss", startTime, "-t", duration,
                "-i", inputPath, outputPath);
    }

    /**
     * The music mixed into the video's own sound at volumes videoVolume and musicVolume (0 to 1),
     * the picture kept as it is, for the video's length.
     */
    @Implementation
    public static int mergeAudio(String videoPath, String audioPath, String outputPath,
                                 String videoVolume, String musicVolume) {
        MediaProbe video = MediaProbe.of(videoPath);
        if (video != null && !video.hasAudio) {
            return NO_AUDIO;
        }
        String mix;
        try {
            mix = String.format(Locale.ROOT,
                    "[0:a]volume=%s[v];[1:a]volume=%s[m];[v][m]amix=inputs=2:duration=first:normalize=0[a]",
                    Double.parseDouble(videoVolume.trim()), Double.parseDouble(musicVolume.trim()));
        } catch (RuntimeException notAVolume) {
            return -1;
        }
        return ffmpeg(video == null ? 0 : video.durationMs * 1000,
                "-i", videoPath, "-i", audioPath, "-filter_complex", mix,
                "-map", "0:v?", "-map", "[a]", "-c:v", "copy", outputPath);
    }

    /** The clips joined in order, re-encoded; options are not used. */
    @Implementation
    public static int concat(String[] inputPaths, String outputPath, String options) {
        List<String> args = new ArrayList<>();
        StringBuilder graph = new StringBuilder();
        long totalUs = 0;
        for (int i = 0; i < inputPaths.length; i++) {
            MediaProbe clip = MediaProbe.of(inputPaths[i]);
            if (clip != null && !clip.hasAudio) {
                return NO_AUDIO;
            }
            totalUs += clip == null ? 0 : clip.durationMs * 1000;
            args.addAll(Arrays.asList("-i", inputPaths[i]));
            graph.append('[').append(i).append(":v][").append(i).append(":a]");
        }
        graph.append("concat=n=").append(inputPaths.length).append(":v=1:a=1[v][a]");
        args.addAll(Arrays.asList("-filter_complex", graph.toString(), "-map", "[v]", "-map", "[a]",
                outputPath));
        return ffmpeg(totalUs, args.toArray(new String[0]));
    }

    /**
     * Runs ffmpeg with args, reading its -progress output into doneUs, and returns its exit code
     * (non-zero when it failed or was stopped).
     */
    private static int ffmpeg(long lengthUs, String... args) {
        List<String> cmd = new ArrayList<>(Arrays.asList(
                "ffmpeg", "-hide_banner", "-nostdin", "-v", "error", "-y", "-progress", "pipe:1"));
        cmd.addAll(Arrays.asList(args));
        synchronized (JOB) {
            doneUs = 0;
            expectedUs = lengthUs;
            try {
                Process p = new ProcessBuilder(cmd)
                        .redirectError(ProcessBuilder.Redirect.INHERIT)
                        .start();
                running = p;
                try (BufferedReader out = new BufferedReader(
                        new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = out.readLine()) != null) {
                        if (line.startsWith("out_time_us=")) {
                            try {
                                doneUs = Long.parseLong(line.substring("out_time_us=".length()));
                            } catch (NumberFormatException notYet) {
                                // "N/A" before the first frame
                            }
                        }
                    }
                } catch (IOException stopped) {
                    // cancelProcess closed the pipe; waitFor gives the exit code
                }
                int code = p.waitFor();
                if (code == 0 && expectedUs > 0) {
                    doneUs = expectedUs;
                }
                return code;
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            } finally {
                running = null;
            }
        }
    }

    /** The length of the segment [start, start + duration) that input holds, in µs. */
    private static long segmentUs(String inputPath, String start, String duration) {
        long us = micros(duration);
        MediaProbe input = MediaProbe.of(inputPath);
        if (input != null && input.durationMs >= 0) {
            us = Math.min(us, Math.max(0, input.durationMs * 1000 - micros(start)));
        }
        return us;
    }

    /** A time text, "HH:MM:SS" or seconds ("1.5"), in µs; 0 when it can't be read. */
    private static long micros(String time) {
        double seconds = 0;
        try {
            for (String part : time.trim().split(":")) {
                seconds = seconds * 60 + Double.parseDouble(part);
            }
        } catch (RuntimeException e) {
            return 0;
        }
        return Math.round(seconds * 1_000_000);
    }
}
