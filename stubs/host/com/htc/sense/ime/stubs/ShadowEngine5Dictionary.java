package com.htc.sense.ime.stubs;

import android.icu.text.Transliterator;

import com.daltedex.smartinput.engine5.Dictionary;
import com.daltedex.smartinput.engine5.Result;
import com.daltedex.smartinput.engine5.WordExistException;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.ezsip.Keyboard;
import com.htc.sense.ime.ezsip.KeyboardView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for libdaltedex_pte_oem, the phone's native prediction engine, used only under
 * Robolectric: the native methods of engine5's Dictionary that the Chinese input method
 * (TPIME/TouchpalEngine, TouchPalIME) and the Latin one (latinim/TP/LatinTPEngine) call.
 *
 * A search spells each typed key out through the dictionary's own expand hooks, as the engine
 * does: onPreciseExpandInputCode gives the key's letters (on a phone pad, where it gives none,
 * onCorrectionExpandInputCode does), and with spell checking on (OPT_SPELLCHECK) the correction
 * and vertical correction letters are taken too, each counted as a correction. The candidates are
 * the words of the dictionary's images (see Engine5Image: the words a caller added with
 * addUserWord, the words it committed or taught with learnText, and any image written as text)
 * whose spelling the keys type (a Chinese word also under the sounds the fuzzy Pinyin options
 * take as its own, see fuzzy): whole words first, then longer words the keys begin, each group
 * ranked by fewer corrections, then by use, then shorter first; a Chinese dictionary then offers
 * the words that take only the first keys, and last the keys' own letters. A spell filter keeps
 * the candidates that agree with it. Next-word prediction offers the words committed or taught
 * after the last word of the history, most often first. Simplified and traditional Chinese are
 * converted with ICU, the candidates too as the search's conversion mode asks, and its charset
 * keeps the words whose Chinese characters it holds.
 */
@Implements(Dictionary.class)
public class ShadowEngine5Dictionary {

    private static final int DICT_TYPE_WESTERN = 0;
    private static final int OPT_SPELLCHECK = 0x2000;
    private static final int TAG_NIL = 0;
    private static final int TAG_DEFAULT = 2;
    private static final int TAG_USER = 3;
    private static final int TAG_ASSOCIATION = 5;
    private static final int TAG_SPELL_CHECK = 0x4000;
    /** The fuzzy Pinyin pairs, option bit i for pair i: seven initials, then five finals. */
    private static final String[][] FUZZY_PAIRS = {{"ch", "c"}, {"sh", "s"}, {"zh", "z"},
            {"f", "h"}, {"l", "n"}, {"l", "r"}, {"n", "r"}, {"ang", "an"}, {"eng", "en"},
            {"ing", "in"}, {"iang", "ian"}, {"uang", "uan"}};

    @RealObject
    private Dictionary mReal;

    private int mDictType;
    private final List<Engine5Image> mImages = new ArrayList<>();
    private Engine5Image mUserImage;
    private int mOptions = 0;
    private final Map<Integer, Integer> mSubdictionaryPriority = new HashMap<>();
    private final List<String> mHistory = new ArrayList<>();
    private final Map<String, Map<String, Integer>> mFollowers = new HashMap<>();

    /** The letters a key types exactly, and those it may stand for as a correction. */
    private static final class Key {
        final String exact;
        final String corrections;
        final char first;

        Key(String exact, String corrections) {
            this.exact = exact.toLowerCase();
            this.corrections = corrections.toLowerCase();
            this.first = exact.charAt(0);
        }
    }

    @Resetter
    public static void reset() {
        Engine5Image.reset();
    }

    @Implementation
    protected void jniCreateDictionary(int dictType, int[][] imageDescs) {
        mDictType = dictType;
        for (int[] language : imageDescs) {
            for (int handle : language) {
                Engine5Image image = Engine5Image.get(handle);
                if (image == null) {
                    throw new IllegalArgumentException("Invalid image descriptor " + handle);
                }
                mImages.add(image);
                if (mUserImage == null && image.type == Engine5Image.IMAGE_TYPE_USR) {
                    mUserImage = image;
                }
            }
        }
        if (mUserImage == null) {
            mUserImage = Engine5Image.inMemory();
            mImages.add(mUserImage);
        }
        ReflectionHelpers.setField(mReal, "mJniHandle", Engine5Image.newHandle());
        ReflectionHelpers.setField(mReal, "mJniDict", Engine5Image.newHandle());
    }

    /** Every open image suits every dictionary type here. */
    @Implementation
    protected static boolean jniCheckImageMatch(int dictType, int nativeDescriptor) {
        return Engine5Image.get(nativeDescriptor) != null;
    }

    @Implementation
    protected void jniClose() {
        mImages.clear();
        ReflectionHelpers.setField(mReal, "mJniHandle", 0);
        ReflectionHelpers.setField(mReal, "mJniDict", 0);
    }

    @Implementation
    protected void jniSetOption(int option, boolean enable) {
        mOptions = enable ? (mOptions | option) : (mOptions & ~option);
    }

    /** Returns the priority the sub-dictionary had before. */
    @Implementation
    protected int jniSetSubdictionaryPriority(int dict, int id, int priority) {
        Integer before = mSubdictionaryPriority.put(id, priority);
        return before == null ? 0 : before;
    }

    @Implementation
    protected void jniSearch(int[] inputCodes, CharSequence[] spellQuery, int[] cachedInput,
            Result result) {
        boolean chinese = mDictType != DICT_TYPE_WESTERN;
        int n = inputCodes.length;
        Key[] keys = new Key[n];
        StringBuilder typed = new StringBuilder();
        for (int i = 0; i < n; i++) {
            keys[i] = spellKey(inputCodes[i]);
            typed.append(keys[i].first);
        }
        List<String> filters = new ArrayList<>();
        if (spellQuery != null) {
            for (CharSequence f : spellQuery) {
                filters.add(strip(f.toString()).toLowerCase());
            }
        }
        if (filters.size() == 1) {
            String f = filters.get(0);
            for (int i = 0; i < n && i < f.length(); i++) {
                typed.setCharAt(i, f.charAt(i));
            }
        }

        List<ShadowEngine5Result.Candidate> whole = new ArrayList<>();
        List<ShadowEngine5Result.Candidate> longer = new ArrayList<>();
        List<ShadowEngine5Result.Candidate> shorter = new ArrayList<>();
        Map<ShadowEngine5Result.Candidate, Integer> use = new HashMap<>();
        for (Map.Entry<Engine5Image.Word, Engine5Image> e : words().entrySet()) {
            Engine5Image.Word w = e.getKey();
            String typedAs = typedAs(w.spelling, keys);
            String spelling = strip(typedAs).toLowerCase();
            if (spelling.isEmpty() || (!chinese && spelling.length() < n)
                    || !agrees(spelling, filters)) {
                continue;
            }
            int corrections = corrections(spelling, keys);
            if (corrections < 0) {
                continue;
            }
            int covered = Math.min(spelling.length(), n);
            ShadowEngine5Result.Candidate c = new ShadowEngine5Result.Candidate(w.word,
                    evidence(typedAs, covered), covered,
                    corrections > 0 ? (w.tag | TAG_SPELL_CHECK) : w.tag, corrections,
                    e.getValue().handle);
            use.put(c, w.frequency);
            (spelling.length() == n ? whole : spelling.length() > n ? longer : shorter).add(c);
        }
        Comparator<ShadowEngine5Result.Candidate> rank =
                Comparator.<ShadowEngine5Result.Candidate>comparingInt(c -> c.nCorrection)
                        .thenComparing(c -> -use.get(c));
        whole.sort(rank);
        longer.sort(rank.thenComparingInt(c -> c.word.length()));
        shorter.sort(Comparator.<ShadowEngine5Result.Candidate>comparingInt(c -> -c.evidenceCount)
                .thenComparing(rank));

        List<ShadowEngine5Result.Candidate> candidates = new ArrayList<>(whole);
        candidates.addAll(longer);
        if (chinese) {
            candidates.addAll(shorter);
            if (n > 0) {
                candidates.add(new ShadowEngine5Result.Candidate(typed.toString(),
                        new CharSequence[] {typed.toString()}, n, TAG_NIL, 0, 0));
            }
        }
        List<ShadowEngine5Result.Candidate> distinct = inCharset(candidates, result);
        CharSequence[] evidence = whole.isEmpty()
                ? new CharSequence[] {typed.toString()} : whole.get(0).evidence;
        ShadowEngine5Result shadowResult = Shadow.extract(result);
        shadowResult.fill(distinct, typed.toString(), evidence);
    }

    /**
     * A curve search: the trace's points, which the program scales onto the engine's 480 x 324
     * curve space, go over the key centres of the letter keys of the keyboard shown, scaled the
     * same way. A word is a candidate when its first letter is the key nearest the trace's start,
     * its last letter the key nearest its end, and the trace passes near the key of each of its
     * letters; the candidates are ranked by how close the path through their keys runs to the
     * trace, then by use. A trace that stays on one key spells that key's letter.
     */
    @Implementation
    protected void jniCurveSearch(short[] xs, short[] ys, boolean tail, CharSequence[] spellQuery,
            int[] cachedInput, Result result) {
        Map<Character, float[]> centres = new LinkedHashMap<>();
        float keyWidth = 0;
        if (HTCIMMData.mCurrSIP instanceof KeyboardView) {
            Keyboard kb = ((KeyboardView) HTCIMMData.mCurrSIP).getKeyboard();
            float sx = 480f / kb.getMinWidth(), sy = 324f / kb.getHeightWidthoutDPAD();
            for (Keyboard.Key key : kb.getKeys()) {
                if (key.codes.length > 0 && Character.isLetter(key.codes[0])) {
                    centres.put(Character.toLowerCase((char) key.codes[0]), new float[] {
                            (key.x + key.width / 2f) * sx, (key.y + key.height / 2f) * sy});
                    keyWidth = Math.max(keyWidth, key.width * sx);
                }
            }
        }
        List<float[]> trace = new ArrayList<>();
        for (int i = 0; xs != null && i < xs.length; i++) {
            if (xs[i] >= 0 && ys[i] >= 0) {
                trace.add(new float[] {xs[i], ys[i]});
            }
        }
        StringBuilder passed = new StringBuilder();
        for (float[] p : trace) {
            char k = nearestKey(centres, p);
            if (k != 0 && (passed.length() == 0 || passed.charAt(passed.length() - 1) != k)) {
                passed.append(k);
            }
        }
        List<ShadowEngine5Result.Candidate> candidates = new ArrayList<>();
        if (passed.length() > 0) {
            char first = passed.charAt(0), last = passed.charAt(passed.length() - 1);
            float[][] path = resample(trace, 32);
            Map<ShadowEngine5Result.Candidate, Float> score = new HashMap<>();
            for (Map.Entry<Engine5Image.Word, Engine5Image> e : words().entrySet()) {
                Engine5Image.Word w = e.getKey();
                String spelling = strip(w.spelling).toLowerCase();
                if (spelling.isEmpty() || spelling.charAt(0) != first
                        || spelling.charAt(spelling.length() - 1) != last) {
                    continue;
                }
                List<float[]> keys = new ArrayList<>();
                for (char c : spelling.toCharArray()) {
                    float[] centre = centres.get(c);
                    if (centre == null || distance(centre, trace) > keyWidth * 0.6f) {
                        keys = null;
                        break;
                    }
                    keys.add(centre);
                }
                if (keys == null) {
                    continue;
                }
                float[][] wordPath = resample(keys, 32);
                float d = 0;
                for (int i = 0; i < 32; i++) {
                    d += (float) Math.hypot(wordPath[i][0] - path[i][0], wordPath[i][1] - path[i][1]);
                }
                if (d / 32 > keyWidth) {
                    continue;
                }
                ShadowEngine5Result.Candidate c = new ShadowEngine5Result.Candidate(w.word,
                        evidence(w.spelling, spelling.length()), spelling.length(), w.tag, 0,
                        e.getValue().handle);
                score.put(c, d / 32 / keyWidth - 0.02f * (float) Math.log1p(w.frequency));
                candidates.add(c);
            }
            candidates.sort(Comparator.comparing(score::get));
            if (passed.length() == 1 && candidates.stream().noneMatch(
                    c -> c.word.equalsIgnoreCase(passed.toString()))) {
                candidates.add(new ShadowEngine5Result.Candidate(passed.toString(),
                        new CharSequence[] {passed.toString()}, 1, TAG_NIL, 0, 0));
            }
        }
        ShadowEngine5Result shadowResult = Shadow.extract(result);
        shadowResult.fill(candidates, passed.toString(), new CharSequence[] {passed.toString()});
    }

    private static char nearestKey(Map<Character, float[]> centres, float[] p) {
        char nearest = 0;
        float best = Float.MAX_VALUE;
        for (Map.Entry<Character, float[]> e : centres.entrySet()) {
            float d = (float) Math.hypot(e.getValue()[0] - p[0], e.getValue()[1] - p[1]);
            if (d < best) {
                best = d;
                nearest = e.getKey();
            }
        }
        return nearest;
    }

    /** How near the trace passes the point. */
    private static float distance(float[] point, List<float[]> trace) {
        float best = Float.MAX_VALUE;
        for (float[] p : trace) {
            best = Math.min(best, (float) Math.hypot(point[0] - p[0], point[1] - p[1]));
        }
        return best;
    }

    /** The line through the points, as n points evenly spaced along it. */
    private static float[][] resample(List<float[]> points, int n) {
        float[] along = new float[points.size()];
        for (int i = 1; i < points.size(); i++) {
            along[i] = along[i - 1] + (float) Math.hypot(points.get(i)[0] - points.get(i - 1)[0],
                    points.get(i)[1] - points.get(i - 1)[1]);
        }
        float length = along[along.length - 1];
        float[][] out = new float[n][];
        int j = 0;
        for (int i = 0; i < n; i++) {
            float at = length * i / (n - 1);
            while (j < points.size() - 2 && along[j + 1] < at) {
                j++;
            }
            float[] a = points.get(j), b = points.get(Math.min(j + 1, points.size() - 1));
            float span = j + 1 < along.length ? along[j + 1] - along[j] : 0;
            float t = span > 0 ? Math.min(1, (at - along[j]) / span) : 0;
            out[i] = new float[] {a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t};
        }
        return out;
    }

    @Implementation
    protected void jniRetriveNextWord(Result result) {
        List<ShadowEngine5Result.Candidate> candidates = new ArrayList<>();
        Map<String, Integer> followers =
                mHistory.isEmpty() ? null : mFollowers.get(mHistory.get(0));
        if (followers != null) {
            List<Map.Entry<String, Integer>> next = new ArrayList<>(followers.entrySet());
            next.sort(Comparator.comparingInt(e -> -e.getValue()));
            for (Map.Entry<String, Integer> e : next) {
                candidates.add(new ShadowEngine5Result.Candidate(e.getKey(), new CharSequence[0], 0,
                        TAG_ASSOCIATION, 0, 0));
            }
        }
        ShadowEngine5Result shadowResult = Shadow.extract(result);
        shadowResult.fill(inCharset(candidates, result), "", new CharSequence[0]);
    }

    /**
     * The candidates as the search's charset and conversion mode ask (the Result's): each word in
     * traditional (SimpTradMode_Traditional) or simplified (SimpTradMode_Simple) characters, once,
     * and none with a Chinese character that the charset (GBK, Big5, either with HKSCS) lacks.
     */
    private List<ShadowEngine5Result.Candidate> inCharset(
            List<ShadowEngine5Result.Candidate> candidates, Result result) {
        int charset = ReflectionHelpers.getField(result, "mCharset");
        int mode = ReflectionHelpers.getField(result, "mSimpTradMode");
        List<ShadowEngine5Result.Candidate> distinct = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (ShadowEngine5Result.Candidate c : candidates) {
            String word = mode == Dictionary.SimpTradMode_Traditional ? simpToTrad(c.word)[0].toString()
                    : mode == Dictionary.SimpTradMode_Simple ? tradToSimp(c.word)[0].toString() : c.word;
            if (!seen.contains(word) && encodes(charset, word)) {
                seen.add(word);
                distinct.add(new ShadowEngine5Result.Candidate(word, c.evidence, c.evidenceCount,
                        c.tag, c.nCorrection, c.source));
            }
        }
        return distinct;
    }

    private static boolean encodes(int charset, String word) {
        String[] names = charset == Dictionary.CHARSET_GBK ? new String[] {"GBK"}
                : charset == Dictionary.CHARSET_BIG5 ? new String[] {"Big5"}
                : charset == Dictionary.CHARSET_GBK_HKSCS ? new String[] {"GBK", "Big5-HKSCS"}
                : charset == Dictionary.CHARSET_BIG5_HKSCS ? new String[] {"Big5-HKSCS"}
                : new String[0];
        for (int i = 0; i < word.length() && names.length > 0; i++) {
            char ch = word.charAt(i);
            boolean encoded = Character.UnicodeScript.of(ch) != Character.UnicodeScript.HAN;
            for (String name : names) {
                encoded |= Charset.forName(name).newEncoder().canEncode(ch);
            }
            if (!encoded) {
                return false;
            }
        }
        return true;
    }

    @Implementation
    protected void jniUpdateHistory() {
        List<CharSequence> history = ReflectionHelpers.getField(mReal, "mHistory");
        mHistory.clear();
        for (CharSequence h : history) {
            mHistory.add(h.toString());
        }
    }

    /** The history already holds the word, so the word before it is the second entry. */
    @Implementation
    protected void jniSetWordCommitted(CharSequence word, CharSequence keyStrokes) {
        String w = word.toString();
        if (mHistory.size() > 1) {
            follow(mHistory.get(1), w);
        }
        learn(w, keyStrokes == null ? null : keyStrokes.toString());
    }

    @Implementation
    protected void jniLearnText(String text, int option) {
        String previous = null;
        for (String token : text.split("\\s+")) {
            String w = token.replaceAll("^[^\\p{L}\\p{N}]+|[^\\p{L}\\p{N}]+$", "");
            if (w.isEmpty()) {
                continue;
            }
            learn(w, null);
            if (previous != null) {
                follow(previous, w);
            }
            previous = w;
        }
    }

    @Implementation
    protected void addUserWord(CharSequence Word, CharSequence Evidence, int Option)
            throws WordExistException {
        if (Word == null || Word.length() == 0) {
            throw new IllegalArgumentException("Invalid word");
        }
        String w = Word.toString();
        Engine5Image.Word known = mUserImage.words.get(w);
        if (known != null && known.tag == TAG_USER) {
            throw new WordExistException(w);
        }
        if (known != null) {
            known.tag = TAG_USER;
        } else {
            String spelling = Evidence == null || Evidence.length() == 0 ? w : Evidence.toString();
            mUserImage.words.put(w, new Engine5Image.Word(w, spelling, 0, TAG_USER));
        }
        mUserImage.changed();
    }

    @Implementation
    protected void removeUserWord(CharSequence Word, int Option) {
        Engine5Image.Word known = mUserImage.words.get(Word.toString());
        if (known != null && known.tag == TAG_USER) {
            mUserImage.words.remove(Word.toString());
            mUserImage.changed();
        }
    }

    @Implementation
    protected boolean isUserWord(CharSequence Word) {
        Engine5Image.Word known = mUserImage.words.get(Word.toString());
        return known != null && known.tag == TAG_USER;
    }

    /**
     * A word the user image holds only because it was committed or taught is offered but is no
     * dictionary word: the program offers to add such a word right after committing it.
     */
    @Implementation
    protected boolean doesWordExist(CharSequence Word) {
        for (Engine5Image image : mImages) {
            Engine5Image.Word known = image.words.get(Word.toString());
            if (known != null && (image != mUserImage || known.tag == TAG_USER)) {
                return true;
            }
        }
        return false;
    }

    @Implementation
    protected boolean promotePriority(CharSequence Word) {
        for (Engine5Image image : mImages) {
            Engine5Image.Word known = image.words.get(Word.toString());
            if (known != null) {
                known.frequency++;
                if (image == mUserImage) {
                    image.changed();
                }
                return true;
            }
        }
        return false;
    }

    @Implementation
    protected CharSequence[] tradToSimp(String trad) {
        return new CharSequence[] {Transliterator.getInstance("Hant-Hans").transliterate(trad)};
    }

    @Implementation
    protected CharSequence[] simpToTrad(String simp) {
        return new CharSequence[] {Transliterator.getInstance("Hans-Hant").transliterate(simp)};
    }

    /** Spells one key out through the dictionary's expand hooks. */
    private Key spellKey(int code) {
        char[] precise = expand("onPreciseExpandInputCode", code);
        char[] correction = expand("onCorrectionExpandInputCode", code);
        char[] vertical = expand("onVerticalCorrectionExpandInputCode", code);
        String exact;
        StringBuilder corrections = new StringBuilder();
        if (precise != null && precise.length > 0) {
            exact = new String(precise);
            if (correction != null) {
                corrections.append(correction);
            }
        } else if (correction != null && correction.length > 0) {
            exact = new String(correction);
        } else {
            exact = String.valueOf((char) code);
        }
        if (vertical != null) {
            corrections.append(vertical);
        }
        if ((mOptions & OPT_SPELLCHECK) == 0) {
            corrections.setLength(0);
        }
        return new Key(exact, corrections.toString());
    }

    private char[] expand(String hook, int code) {
        return ReflectionHelpers.callInstanceMethod(mReal, hook,
                ClassParameter.from(int.class, code));
    }

    /** The word's spelling, or the first of its fuzzy Pinyin spellings that the keys type. */
    private String typedAs(String spelling, Key[] keys) {
        for (String s : fuzzy(spelling)) {
            if (corrections(strip(s).toLowerCase(), keys) >= 0) {
                return s;
            }
        }
        return spelling;
    }

    /**
     * The spellings a Chinese word may be typed with: its own, then, with fuzzy Pinyin options on
     * (OPT_AMBIGUOUSPINYIN_*, bit i for FUZZY_PAIRS[i]), each syllable's initial or final swapped
     * for its pair's other sound, e.g. "zhong`guo" also as "zong`guo" with z = zh.
     */
    private List<String> fuzzy(String spelling) {
        List<String> spellings = new ArrayList<>();
        if (mDictType == DICT_TYPE_WESTERN || (mOptions & ((1 << FUZZY_PAIRS.length) - 1)) == 0) {
            spellings.add(spelling);
            return spellings;
        }
        spellings.add("");
        for (String piece : spelling.split("(?<=[`' ])")) {
            String syllable = piece.replaceAll("[`' ]$", "");
            List<String> sounds = new ArrayList<>();
            sounds.add(syllable);
            for (int i = 0; i < FUZZY_PAIRS.length; i++) {
                if ((mOptions & (1 << i)) == 0) {
                    continue;
                }
                String one = FUZZY_PAIRS[i][0], two = FUZZY_PAIRS[i][1];
                for (String s : new ArrayList<>(sounds)) {
                    String other = i < 7
                            ? (s.startsWith(one) ? two + s.substring(one.length())
                                    : s.startsWith(two) ? one + s.substring(two.length()) : null)
                            : (s.endsWith(one) ? s.substring(0, s.length() - one.length()) + two
                                    : s.endsWith(two) ? s.substring(0, s.length() - two.length()) + one : null);
                    if (other != null && !sounds.contains(other)) {
                        sounds.add(other);
                    }
                }
            }
            List<String> longer = new ArrayList<>();
            for (String start : spellings) {
                for (String sound : sounds) {
                    longer.add(start + sound + piece.substring(syllable.length()));
                }
            }
            spellings = longer;
        }
        return spellings;
    }

    /** How many of the keys the spelling needs as a correction, or -1 if the keys can't type it. */
    private static int corrections(String spelling, Key[] keys) {
        int corrections = 0;
        for (int i = 0; i < keys.length && i < spelling.length(); i++) {
            char c = spelling.charAt(i);
            if (keys[i].exact.indexOf(c) >= 0) {
                continue;
            }
            if (keys[i].corrections.indexOf(c) < 0) {
                return -1;
            }
            corrections++;
        }
        return corrections;
    }

    private static boolean agrees(String spelling, List<String> filters) {
        if (filters.isEmpty()) {
            return true;
        }
        for (String f : filters) {
            int common = Math.min(f.length(), spelling.length());
            if (spelling.regionMatches(0, f, 0, common)) {
                return true;
            }
        }
        return false;
    }

    /** The spelling without the marks parting its syllables (in Latin: apostrophes, hyphens). */
    private String strip(String spelling) {
        return mDictType == DICT_TYPE_WESTERN
                ? spelling.replaceAll("['\\-]", "") : spelling.replaceAll("[`' ]", "");
    }

    /** The first count letters of the spelling, one piece per syllable in Chinese. */
    private CharSequence[] evidence(String spelling, int count) {
        List<CharSequence> pieces = new ArrayList<>();
        String[] syllables = mDictType == DICT_TYPE_WESTERN
                ? new String[] {strip(spelling)} : spelling.split("[`' ]+");
        int left = count;
        for (String s : syllables) {
            if (left <= 0) {
                break;
            }
            if (s.isEmpty()) {
                continue;
            }
            String piece = s.length() > left ? s.substring(0, left) : s;
            pieces.add(piece);
            left -= piece.length();
        }
        return pieces.toArray(new CharSequence[0]);
    }

    /**
     * The words of all the images, each spelling of a word once (a character has a Zhuyin and a
     * Cangjie spelling), with the first image that has it.
     */
    private Map<Engine5Image.Word, Engine5Image> words() {
        Map<String, Engine5Image.Word> byWord = new LinkedHashMap<>();
        Map<Engine5Image.Word, Engine5Image> words = new LinkedHashMap<>();
        for (Engine5Image image : mImages) {
            for (Engine5Image.Word w : image.words.values()) {
                if (byWord.putIfAbsent(w.word + '\t' + strip(w.spelling), w) == null) {
                    words.put(w, image);
                }
            }
        }
        return words;
    }

    /**
     * A committed or taught word becomes a word of the user image, or is used once more if the
     * dictionary has it. A Chinese word is learned only with the keys that typed it, and not when
     * those keys are the word itself.
     */
    private void learn(String word, String spelling) {
        if (word.isEmpty()) {
            return;
        }
        for (Engine5Image image : mImages) {
            Engine5Image.Word known = image.words.get(word);
            if (known != null) {
                known.frequency++;
                if (image == mUserImage) {
                    image.changed();
                }
                return;
            }
        }
        if (mDictType != DICT_TYPE_WESTERN) {
            if (spelling == null || strip(spelling).equalsIgnoreCase(word)) {
                return;
            }
        } else {
            spelling = word;
        }
        mUserImage.words.put(word, new Engine5Image.Word(word, spelling, 1, TAG_DEFAULT));
        mUserImage.changed();
    }

    private void follow(String previous, String word) {
        mFollowers.computeIfAbsent(previous, k -> new LinkedHashMap<>())
                .merge(word, 1, Integer::sum);
    }
}
