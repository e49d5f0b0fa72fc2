// Stand-in for the transcription engine behind the offline speech API: instead of recognising words it
// measures the uploaded audio and describes each stretch of sound it finds.
package stubserver;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static java.nio.charset.StandardCharsets.US_ASCII;

/** Splits 16-bit PCM (raw, or inside a WAV file) into non-silent stretches. */
final class AudioSegments {

    /** One stretch: begin and end in milliseconds, and the text that describes it. */
    record Segment(long bgMs, long edMs, String text) { }

    private static final int FRAME_MS = 20;
    private static final int MAX_GAP_FRAMES = 20;   // pauses shorter than 400 ms join two stretches
    private static final int MIN_FRAMES = 5;        // stretches shorter than 100 ms are dropped

    private AudioSegments() { }

    static List<Segment> analyse(byte[] audio) {
        int sampleRate = 16000;
        int channels = 1;
        int offset = 0;
        int length = audio.length;
        // A WAV file names its own format; anything else is taken as the recorder's raw 16 kHz mono PCM.
        if (audio.length >= 12 && "RIFF".equals(new String(audio, 0, 4, US_ASCII)) && "WAVE".equals(new String(audio, 8, 4, US_ASCII))) {
            ByteBuffer b = ByteBuffer.wrap(audio).order(ByteOrder.LITTLE_ENDIAN);
            for (int pos = 12; pos >= 12 && pos + 8 <= audio.length; pos += 8 + Math.max(0, b.getInt(pos + 4)) + (b.getInt(pos + 4) & 1)) {
                String id = new String(audio, pos, 4, US_ASCII);
                if ("fmt ".equals(id) && pos + 16 <= audio.length) {
                    channels = Math.max(1, b.getShort(pos + 10));
                    sampleRate = Math.max(1, b.getInt(pos + 12));
                } else if ("data".equals(id)) {
                    offset = pos + 8;
                    length = Math.max(0, Math.min(b.getInt(pos + 4), audio.length - offset));
                    break;
                }
            }
        }
        int samples = length / 2;
        int frameSamples = Math.max(1, sampleRate * channels * FRAME_MS / 1000);
        int frames = (samples + frameSamples - 1) / frameSamples;
        double[] rms = new double[frames];
        int[] peak = new int[frames];
        for (int f = 0; f < frames; f++) {
            double sum = 0;
            int end = Math.min(samples, (f + 1) * frameSamples);
            for (int i = f * frameSamples; i < end; i++) {
                int s = (short) ((audio[offset + i * 2] & 0xff) | (audio[offset + i * 2 + 1] << 8));
                sum += (double) s * s;
                peak[f] = Math.max(peak[f], Math.abs(s));
            }
            rms[f] = Math.sqrt(sum / Math.max(1, end - f * frameSamples));
        }
        long totalMs = samples * 1000L / ((long) sampleRate * channels);
        // The threshold follows the quiet floor of the recording, but never drops below about -45 dBFS.
        double[] sorted = rms.clone();
        Arrays.sort(sorted);
        double threshold = Math.max(180, sorted.length == 0 ? 0 : sorted[sorted.length / 10] * 3);

        List<int[]> stretches = new ArrayList<>();
        int start = -1;
        int lastLoud = -1;
        for (int f = 0; f < frames; f++) {
            if (rms[f] < threshold) {
                continue;
            }
            if (start >= 0 && f - lastLoud > MAX_GAP_FRAMES) {
                stretches.add(new int[]{start, lastLoud});
                start = -1;
            }
            start = start < 0 ? f : start;
            lastLoud = f;
        }
        if (start >= 0) {
            stretches.add(new int[]{start, lastLoud});
        }
        stretches.removeIf(s -> s[1] - s[0] + 1 < MIN_FRAMES);

        List<Segment> result = new ArrayList<>();
        if (stretches.isEmpty()) {
            result.add(new Segment(0, totalMs, String.format(Locale.ROOT, "未检测到有声片段：音频共%.1f秒，最大音量%s。",
                    totalMs / 1000.0, db(Arrays.stream(peak).max().orElse(0)))));
        }
        for (int[] s : stretches) {
            double sum = 0;
            int maxPeak = 0;
            for (int f = s[0]; f <= s[1]; f++) {
                sum += rms[f] * rms[f];
                maxPeak = Math.max(maxPeak, peak[f]);
            }
            long bg = (long) s[0] * FRAME_MS;
            long ed = Math.min(totalMs, (long) (s[1] + 1) * FRAME_MS);
            result.add(new Segment(bg, ed, String.format(Locale.ROOT, "第%d段声音：时长%.1f秒，平均音量%s，峰值%s。",
                    result.size() + 1, (ed - bg) / 1000.0, db(Math.sqrt(sum / (s[1] - s[0] + 1))), db(maxPeak))));
        }
        return result;
    }

    private static String db(double level) {
        return level <= 0 ? "静音" : String.format(Locale.ROOT, "%.0f dBFS", 20 * Math.log10(level / 32768.0));
    }
}
