// Stands in for the device's media parser (what MediaStore, MediaPlayer and MediaMetadataRetriever
// read from a file on Android): the facts of one media file, read with Debian's ffprobe.
package devicehost;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class MediaProbe {
    private static final Map<String, MediaProbe> CACHE = new ConcurrentHashMap<>();

    /** Length in ms, or -1 when ffprobe reports none. */
    final long durationMs;
    /** Size of the first picture stream (cover art excluded); 0 when there is none. */
    final int width;
    final int height;
    final boolean hasAudio;
    /** The container's tags (title, artist, album), absent when the file has none. */
    final Map<String, String> tags;

    private MediaProbe(long durationMs, int width, int height, boolean hasAudio, Map<String, String> tags) {
        this.durationMs = durationMs;
        this.width = width;
        this.height = height;
        this.hasAudio = hasAudio;
        this.tags = tags;
    }

    boolean hasVideo() {
        return width > 0 && height > 0;
    }

    /** The facts of the file at path, or null when it is missing or ffprobe can't read it. */
    static MediaProbe of(String path) {
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            return null;
        }
        String key = file.getAbsolutePath() + "|" + file.length() + "|" + file.lastModified();
        MediaProbe probe = CACHE.get(key);
        if (probe == null) {
            probe = run(file.getAbsolutePath());
            if (probe != null) {
                CACHE.put(key, probe);
            }
        }
        return probe;
    }

    private static MediaProbe run(String path) {
        Map<String, String> flat = new HashMap<>();
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error",
                    "-show_entries",
                    "format=duration:format_tags=title,artist,album"
                            + ":stream=codec_type,width,height:stream_disposition=attached_pic",
                    "-of", "flat", path)
                    .redirectError(ProcessBuilder.Redirect.DISCARD)
                    .start();
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    int eq = line.indexOf('=');
                    if (eq > 0) {
                        flat.put(line.substring(0, eq), unquote(line.substring(eq + 1)));
                    }
                }
            }
            if (p.waitFor() != 0) {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
        long durationMs = -1;
        try {
            durationMs = Math.round(Double.parseDouble(flat.get("format.duration")) * 1000);
        } catch (RuntimeException notANumber) {
            // "N/A" or absent
        }
        int width = 0;
        int height = 0;
        boolean hasAudio = false;
        for (int i = 0; flat.containsKey("streams.stream." + i + ".codec_type"); i++) {
            String s = "streams.stream." + i + ".";
            String type = flat.get(s + "codec_type");
            if ("audio".equals(type)) {
                hasAudio = true;
            } else if ("video".equals(type) && width == 0
                    && !"1".equals(flat.get(s + "disposition.attached_pic"))) {
                width = Integer.parseInt(flat.getOrDefault(s + "width", "0"));
                height = Integer.parseInt(flat.getOrDefault(s + "height", "0"));
            }
        }
        Map<String, String> tags = new HashMap<>();
        for (Map.Entry<String, String> e : flat.entrySet()) {
            if (e.getKey().startsWith("format.tags.")) {
                tags.put(e.getKey().substring("format.tags.".length()).toLowerCase(), e.getValue());
            }
        }
        return new MediaProbe(durationMs, width, height, hasAudio, tags);
    }

    /** ffprobe's flat writer quotes strings and escapes quotes and backslashes in them. */
    private static String unquote(String v) {
        if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
            v = v.substring(1, v.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
        }
        return v;
    }
}
