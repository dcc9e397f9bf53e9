package com.htc.sense.ime.stubs;

import com.htc.sense.ime.PPIME.Pphwr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for libpphwr, the phone's native handwriting recogniser, used only under Robolectric:
 * a shadow of the native methods of PPIME/Pphwr that the code calls.
 *
 * It sorts each written stroke into one of the five stroke classes of Chinese writing by its
 * direction: h (across), s (down), p (down to the left), d (down to the right, or a dot) and
 * z (a stroke that turns a corner), and ranks the characters of the dictionary by the edit
 * distance between their strokes and the written ones. Characters outside the recognise type
 * set by nativeSetLocale are left out; patterns the user taught (nativeBuildAIRecord) come first,
 * then characters picked before (nativeEnhanceRecord), then the dictionary's order.
 * Multiple recognition splits the strokes into characters side by side (strokes whose spans
 * across overlap belong together); overlap recognition splits strokes written over each other
 * into the run of characters that fits them best.
 *
 * Data (R.raw.dict, and R.raw.lite_t or lite_s in lite builds), UTF-8 text, a line starting with
 * '#' is a comment:
 *   dict:   one character per line, then its strokes in order, e.g. "十 hs", "人 pd", "A pdh"
 *   lite:   a character, then the phrases that may follow it, e.g. "中 国 文 间"
 */
@Implements(Pphwr.class)
public class ShadowPphwr {
    private static final int MAX_CANDIDATES = 10;
    private static final int CANDIDATE_SEPARATOR = 0xFFFE;

    private static final List<Integer> sDictCodes = new ArrayList<>();
    private static final List<String> sDictStrokes = new ArrayList<>();
    private static final Map<Integer, String[]> sPhrases = new HashMap<>();
    private static final Map<Integer, List<String>> sAIRecords = new HashMap<>();
    private static final Map<Integer, Integer> sPicked = new HashMap<>();
    private static int sOpened = 0;
    private static int sLocale = 0;
    private static int sFirstType = 1;
    private static int sWidth = 0;
    private static int sHeight = 0;
    private static int[] sMultipleResult = new int[0];
    private static int[] sOverlapResult = new int[0];
    private static List<Integer> sLastChoices = new ArrayList<>();
    // overlap cache: the stroke classes already seen and the ranking of each run of them
    private static String sOverlapStrokes = "";
    private static final Map<String, List<Choice>> sOverlapRuns = new HashMap<>();

    private static final class Choice {
        final int code;
        final int score;

        Choice(int code, int score) {
            this.code = code;
            this.score = score;
        }
    }

    @Implementation
    protected static synchronized int nativeInit(FileDescriptor df, long do1, long dl1, FileDescriptor fd2, long do2, long dl2) {
        if (sOpened++ > 0)
            return 0;
        sDictCodes.clear();
        sDictStrokes.clear();
        sPhrases.clear();
        for (String[] f : readLines(df, do1, dl1)) {
            if (f.length >= 2 && f[0].codePointCount(0, f[0].length()) == 1) {
                sDictCodes.add(f[0].codePointAt(0));
                sDictStrokes.add(f[1]);
            }
        }
        if (fd2 != null) {
            for (String[] f : readLines(fd2, do2, dl2)) {
                if (f.length >= 2)
                    sPhrases.put(f[0].codePointAt(0), Arrays.copyOfRange(f, 1, f.length));
            }
        }
        return sDictCodes.isEmpty() ? -1 : 0;
    }

    @Implementation
    protected static synchronized int nativeFinish() {
        // The engine is freed when the last of its users (the keyboard's and the provider's) ends.
        if (sOpened > 0 && --sOpened == 0) {
            sDictCodes.clear();
            sDictStrokes.clear();
            sPhrases.clear();
            nativeClearOverlapCache();
        }
        return 0;
    }

    @Implementation
    protected static synchronized void nativeSetLocale(int type) {
        sLocale = type;
        sOverlapRuns.clear();
    }

    @Implementation
    protected static synchronized void nativeSetResolution(int nWidth, int nHeight) {
        sWidth = nWidth;
        sHeight = nHeight;
    }

    @Implementation
    protected static synchronized void nativeSetFirstCandidateType(int fcType) {
        sFirstType = fcType;
        sOverlapRuns.clear();
    }

    @Implementation
    protected static synchronized int nativeMultipleRecognize(int[] stroke_array) {
        List<List<int[]>> strokes = parseStrokes(stroke_array, Integer.MAX_VALUE);
        int ref = refSize(strokes, true);
        // characters side by side: a stroke joins the character whose span across it overlaps
        List<List<List<int[]>>> chars = new ArrayList<>();
        List<int[]> spans = new ArrayList<>();
        for (List<int[]> stroke : strokes) {
            int[] box = bounds(Collections.singletonList(stroke));
            int slack = ref / 20;
            int found = -1;
            for (int i = 0; i < spans.size() && found < 0; i++) {
                if (box[0] <= spans.get(i)[1] + slack && box[2] >= spans.get(i)[0] - slack)
                    found = i;
            }
            if (found < 0) {
                chars.add(new ArrayList<>());
                spans.add(new int[] {box[0], box[2]});
                found = chars.size() - 1;
            }
            chars.get(found).add(stroke);
            spans.get(found)[0] = Math.min(spans.get(found)[0], box[0]);
            spans.get(found)[1] = Math.max(spans.get(found)[1], box[2]);
        }
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < chars.size(); i++)
            order.add(i);
        order.sort((a, b) -> Integer.compare(spans.get(a)[0], spans.get(b)[0]));
        List<List<Choice>> ranked = new ArrayList<>();
        for (int i : order)
            ranked.add(rank(classify(chars.get(i), ref)));
        sMultipleResult = toStream(ranked, null);
        return sMultipleResult.length;
    }

    @Implementation
    protected static synchronized int[] nativeGetMultipleRecognizeResult() {
        return sMultipleResult.clone();
    }

    /**
     * kFlappingID is the index of the last finished stroke; strokes after it are still being
     * written and are left out.
     */
    @Implementation
    protected static synchronized int nativeOverlapRecognize(int[] stroke_array, int kFlappingID, int nFlag) {
        List<List<int[]>> strokes = parseStrokes(stroke_array, kFlappingID + 1);
        int ref = refSize(strokes, false);
        StringBuilder classes = new StringBuilder();
        for (List<int[]> stroke : strokes)
            classes.append(strokeClass(stroke, ref));
        String all = classes.toString();
        if (!all.startsWith(sOverlapStrokes))
            sOverlapRuns.clear();
        sOverlapStrokes = all;

        // best split of the strokes into characters, each character costing one step more
        int n = all.length();
        int maxRun = 1;
        for (String s : sDictStrokes)
            maxRun = Math.max(maxRun, s.length() + 1);
        int[] cost = new int[n + 1];
        int[] from = new int[n + 1];
        for (int i = 1; i <= n; i++) {
            cost[i] = Integer.MAX_VALUE;
            for (int j = Math.max(0, i - maxRun); j < i; j++) {
                if (cost[j] == Integer.MAX_VALUE)
                    continue;
                List<Choice> run = overlapRun(all.substring(j, i));
                if (run.isEmpty())
                    continue;
                int c = cost[j] + run.get(0).score + 4;
                if (c < cost[i]) {
                    cost[i] = c;
                    from[i] = j;
                }
            }
        }
        List<List<Choice>> ranked = new ArrayList<>();
        List<Integer> runLengths = new ArrayList<>();
        if (n > 0 && cost[n] != Integer.MAX_VALUE) {
            for (int i = n; i > 0; i = from[i]) {
                ranked.add(0, overlapRun(all.substring(from[i], i)));
                runLengths.add(0, i - from[i]);
            }
        }
        sOverlapResult = toStream(ranked, runLengths);
        return sOverlapResult.length;
    }

    @Implementation
    protected static synchronized int[] nativeGetOverlapRecognizeResult() {
        return sOverlapResult.clone();
    }

    @Implementation
    protected static synchronized void nativeClearOverlapCache() {
        sOverlapStrokes = "";
        sOverlapRuns.clear();
    }

    /**
     * Fills phrase_array with the phrases of the lite list that may follow code, each ended by a
     * space; the rest stays 0.
     */
    @Implementation
    protected static synchronized boolean nativeFindPhrase(int code, int[] phrase_array) {
        String[] phrases = sPhrases.get(code);
        if (phrases == null)
            return false;
        int k = 0;
        for (String phrase : phrases) {
            if (k + phrase.length() + 1 > phrase_array.length)
                break;
            for (int i = 0; i < phrase.length(); i++)
                phrase_array[k++] = phrase.charAt(i);
            phrase_array[k++] = ' ';
        }
        return k > 0;
    }

    /**
     * nIndex is the candidate the user picked from the last result; its last character is
     * preferred among equally close ones from then on.
     */
    @Implementation
    protected static synchronized void nativeEnhanceRecord(int nIndex) {
        if (nIndex >= 0 && nIndex < sLastChoices.size())
            sPicked.merge(sLastChoices.get(nIndex), 1, Integer::sum);
        sOverlapRuns.clear();
    }

    @Implementation
    protected static synchronized int nativeBuildAIRecord(int[] stroke_array, int nCode) {
        List<List<int[]>> strokes = parseStrokes(stroke_array, Integer.MAX_VALUE);
        if (strokes.isEmpty())
            return -1;
        String pattern = classify(strokes, refSize(strokes, false));
        List<String> patterns = sAIRecords.computeIfAbsent(nCode, k -> new ArrayList<>());
        if (!patterns.contains(pattern))
            patterns.add(pattern);
        sOverlapRuns.clear();
        return 0;
    }

    @Implementation
    protected static synchronized int nativeRemoveAIRecord(int nCode) {
        sOverlapRuns.clear();
        return sAIRecords.remove(nCode) != null ? 0 : -1;
    }

    private static List<Choice> overlapRun(String classes) {
        List<Choice> run = sOverlapRuns.get(classes);
        if (run == null) {
            run = rank(classes);
            sOverlapRuns.put(classes, run);
        }
        return run;
    }

    /**
     * The result stream: each candidate's characters end with 0, candidates after the first
     * start with 0xFFFE. With runLengths (overlap), each candidate is followed by the stroke
     * count of each of its characters, also ended by 0. The first candidate takes each
     * character's best match, the others change one character at a time.
     */
    private static int[] toStream(List<List<Choice>> ranked, List<Integer> runLengths) {
        List<int[]> candidates = new ArrayList<>();
        sLastChoices = new ArrayList<>();
        for (List<Choice> r : ranked) {
            if (r.isEmpty())
                return new int[0];
        }
        if (!ranked.isEmpty()) {
            int[] best = new int[ranked.size()];
            for (int i = 0; i < best.length; i++)
                best[i] = ranked.get(i).get(0).code;
            candidates.add(best);
            sLastChoices.add(best[best.length - 1]);
            // then one character changed at a time, the closest alternatives first
            List<int[]> swaps = new ArrayList<>();     // {extra score, position, alternative}
            for (int i = 0; i < ranked.size(); i++) {
                List<Choice> r = ranked.get(i);
                for (int a = 1; a < r.size(); a++)
                    swaps.add(new int[] {r.get(a).score - r.get(0).score, i, a});
            }
            swaps.sort((x, y) -> x[0] != y[0] ? Integer.compare(x[0], y[0])
                    : x[1] != y[1] ? Integer.compare(y[1], x[1]) : Integer.compare(x[2], y[2]));
            for (int k = 0; k < swaps.size() && candidates.size() < MAX_CANDIDATES; k++) {
                int[] c = best.clone();
                c[swaps.get(k)[1]] = ranked.get(swaps.get(k)[1]).get(swaps.get(k)[2]).code;
                candidates.add(c);
                sLastChoices.add(c[c.length - 1]);
            }
        }
        List<Integer> stream = new ArrayList<>();
        for (int k = 0; k < candidates.size(); k++) {
            if (k > 0)
                stream.add(CANDIDATE_SEPARATOR);
            for (int code : candidates.get(k)) {
                if (Character.isBmpCodePoint(code)) {
                    stream.add(code);
                } else {
                    stream.add((int) Character.highSurrogate(code));
                    stream.add((int) Character.lowSurrogate(code));
                }
            }
            stream.add(0);
            if (runLengths != null) {
                for (int len : runLengths)
                    stream.add(len);
                stream.add(0);
            }
        }
        int[] result = new int[stream.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = stream.get(i);
        return result;
    }

    /**
     * Characters allowed by the recognise type, closest first; at most MAX_CANDIDATES. The score
     * is four times the edit distance, less one for each earlier pick (up to three) and four for
     * a taught pattern.
     */
    private static List<Choice> rank(String classes) {
        List<Choice> choices = new ArrayList<>();
        Map<Integer, Integer> seen = new HashMap<>();
        for (Map.Entry<Integer, List<String>> e : sAIRecords.entrySet()) {
            for (String pattern : e.getValue())
                add(choices, seen, e.getKey(), 4 * distance(classes, pattern) - 4);
        }
        for (int i = 0; i < sDictCodes.size(); i++) {
            int code = sDictCodes.get(i);
            String strokes = sDictStrokes.get(i);
            if (!allowed(code) || Math.abs(strokes.length() - classes.length()) > 3)
                continue;
            add(choices, seen, code, 4 * distance(classes, strokes) - Math.min(3, sPicked.getOrDefault(code, 0)));
        }
        // stable: equal scores keep the dictionary's order
        choices.sort((a, b) -> Integer.compare(a.score, b.score));
        if (choices.size() > MAX_CANDIDATES)
            choices = new ArrayList<>(choices.subList(0, MAX_CANDIDATES));
        int first = sFirstType == 2 ? 0x600 : sFirstType == 3 ? 0x3 : 0;
        for (int i = 0; first != 0 && i < choices.size(); i++) {
            if ((category(choices.get(i).code) & first) != 0) {
                choices.add(0, choices.remove(i));
                break;
            }
        }
        return choices;
    }

    private static void add(List<Choice> choices, Map<Integer, Integer> seen, int code, int score) {
        Integer at = seen.get(code);
        if (at == null) {
            seen.put(code, choices.size());
            choices.add(new Choice(code, score));
        } else if (score < choices.get(at).score) {
            choices.set(at, new Choice(code, score));
        }
    }

    private static boolean allowed(int code) {
        return sLocale == 0 || (category(code) & sLocale) != 0;
    }

    /**
     * The recognise type bits of PPRecognize a character belongs to.
     */
    private static int category(int code) {
        if (code >= 'a' && code <= 'z')
            return 0x0001;
        if (code >= 'A' && code <= 'Z')
            return 0x0002;
        if (code >= '0' && code <= '9')
            return 0x0004;
        if ((code >= 0x4E00 && code <= 0x9FFF) || (code >= 0x3400 && code <= 0x4DBF))
            return 0x0200 | 0x0400;
        if (code >= 0x2E80 && code <= 0x2FDF)
            return 0x0100;
        if (code >= 0x3040 && code <= 0x309F)
            return 0x4000;
        if (code >= 0x30A0 && code <= 0x30FF)
            return 0x8000;
        switch (Character.getType(code)) {
            case Character.CONNECTOR_PUNCTUATION:
            case Character.DASH_PUNCTUATION:
            case Character.START_PUNCTUATION:
            case Character.END_PUNCTUATION:
            case Character.INITIAL_QUOTE_PUNCTUATION:
            case Character.FINAL_QUOTE_PUNCTUATION:
            case Character.OTHER_PUNCTUATION:
                return 0x0008 | 0x0010;
            default:
                return 0x0020 | 0x0040;
        }
    }

    /**
     * Edit distance in steps of 2; a stroke read as a near class (s for p or d, h for d) costs 1.
     */
    private static int distance(String a, String b) {
        int[] prev = new int[b.length() + 1];
        int[] cur = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++)
            prev[j] = 2 * j;
        for (int i = 1; i <= a.length(); i++) {
            cur[0] = 2 * i;
            for (int j = 1; j <= b.length(); j++) {
                char x = a.charAt(i - 1), y = b.charAt(j - 1);
                int sub = x == y ? 0 : near(x, y) ? 1 : 2;
                cur[j] = Math.min(prev[j - 1] + sub, Math.min(prev[j], cur[j - 1]) + 2);
            }
            int[] t = prev;
            prev = cur;
            cur = t;
        }
        return prev[b.length()];
    }

    private static boolean near(char x, char y) {
        String pair = "" + (char) Math.min(x, y) + (char) Math.max(x, y);
        return pair.equals("ps") || pair.equals("ds") || pair.equals("dh") || pair.equals("dp");
    }

    private static String classify(List<List<int[]>> strokes, int ref) {
        StringBuilder sb = new StringBuilder();
        for (List<int[]> stroke : strokes)
            sb.append(strokeClass(stroke, ref));
        return sb.toString();
    }

    /**
     * One stroke's class from its direction; y grows downwards. A stroke shorter than an eighth
     * of the writing's size is a dot (d); one that turns by a right angle or more is z.
     */
    private static char strokeClass(List<int[]> stroke, int ref) {
        int[] first = stroke.get(0), last = stroke.get(stroke.size() - 1);
        double length = 0;
        for (int i = 1; i < stroke.size(); i++)
            length += Math.hypot(stroke.get(i)[0] - stroke.get(i - 1)[0], stroke.get(i)[1] - stroke.get(i - 1)[1]);
        if (length < ref / 8.0)
            return 'd';

        // directions in eighths of a turn, along steps of at least a twentieth of the size
        double step = Math.max(2.0, ref / 20.0);
        List<int[]> runs = new ArrayList<>();     // {direction, length}
        int[] from = first;
        for (int i = 1; i < stroke.size(); i++) {
            int[] p = stroke.get(i);
            double d = Math.hypot(p[0] - from[0], p[1] - from[1]);
            if (d < step && i < stroke.size() - 1)
                continue;
            if (d > 0) {
                int dir = (int) Math.round(Math.atan2(p[1] - from[1], p[0] - from[0]) / (Math.PI / 4));
                dir = (dir + 8) % 8;
                if (!runs.isEmpty() && runs.get(runs.size() - 1)[0] == dir)
                    runs.get(runs.size() - 1)[1] += (int) d;
                else
                    runs.add(new int[] {dir, (int) d});
            }
            from = p;
        }
        int prevDir = -1;
        for (int[] run : runs) {
            if (run[1] < length / 5)
                continue;
            if (prevDir >= 0) {
                int turn = Math.abs(run[0] - prevDir);
                if (Math.min(turn, 8 - turn) >= 2)
                    return 'z';
            }
            prevDir = run[0];
        }

        int dx = last[0] - first[0], dy = last[1] - first[1];
        if (Math.abs(dy) <= Math.abs(dx) * 0.577)
            return 'h';
        if (Math.abs(dx) <= Math.abs(dy) * 0.47)
            return 's';
        if (dy > 0)
            return dx < 0 ? 'p' : 'd';
        return dx > 0 ? 'h' : 'p';
    }

    /**
     * Points are x,y pairs; (-1,-1) ends a stroke and (-2,-2) the writing. At most maxStrokes
     * strokes are taken.
     */
    private static List<List<int[]>> parseStrokes(int[] a, int maxStrokes) {
        List<List<int[]>> strokes = new ArrayList<>();
        List<int[]> cur = new ArrayList<>();
        for (int i = 0; i + 1 < a.length && strokes.size() < maxStrokes; i += 2) {
            if (a[i] == -2 && a[i + 1] == -2)
                break;
            if (a[i] == -1 && a[i + 1] == -1) {
                if (!cur.isEmpty())
                    strokes.add(cur);
                cur = new ArrayList<>();
            } else {
                cur.add(new int[] {a[i], a[i + 1]});
            }
        }
        if (!cur.isEmpty() && strokes.size() < maxStrokes && maxStrokes == Integer.MAX_VALUE)
            strokes.add(cur);
        return strokes;
    }

    private static int[] bounds(List<List<int[]>> strokes) {
        int[] box = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
        for (List<int[]> stroke : strokes) {
            for (int[] p : stroke) {
                box[0] = Math.min(box[0], p[0]);
                box[1] = Math.min(box[1], p[1]);
                box[2] = Math.max(box[2], p[0]);
                box[3] = Math.max(box[3], p[1]);
            }
        }
        return box;
    }

    /**
     * The writing's size: the larger side of its bounds (only its height for characters side by
     * side), and at least a third of the panel's shorter side once the resolution is known.
     */
    private static int refSize(List<List<int[]>> strokes, boolean heightOnly) {
        int ref = 1;
        if (!strokes.isEmpty()) {
            int[] box = bounds(strokes);
            ref = Math.max(1, Math.max(heightOnly ? 0 : box[2] - box[0], box[3] - box[1]));
        }
        if (sWidth > 0 && sHeight > 0)
            ref = Math.max(ref, Math.min(sWidth, sHeight) / 3);
        return ref;
    }

    /**
     * Reads length bytes at offset of the descriptor (a raw resource inside the APK) as UTF-8
     * lines split at white space, without moving or closing the descriptor.
     */
    private static List<String[]> readLines(FileDescriptor fd, long offset, long length) {
        List<String[]> lines = new ArrayList<>();
        if (fd == null || length <= 0)
            return lines;
        ByteBuffer buf = ByteBuffer.allocate((int) length);
        try {
            FileChannel channel = new FileInputStream(fd).getChannel();
            while (buf.hasRemaining() && channel.read(buf, offset + buf.position()) > 0) {
            }
        } catch (IOException e) {
            return lines;
        }
        String text = new String(buf.array(), 0, buf.position(), StandardCharsets.UTF_8);
        for (String line : text.split("\n")) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#"))
                lines.add(line.split("\\s+"));
        }
        return lines;
    }
}
