package com.htc.sense.ime.stubs;

import com.daltedex.smartinput.engine5.DictionaryItem;
import com.daltedex.smartinput.engine5.Result;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for libdaltedex_pte_oem, the phone's native prediction engine, used only under
 * Robolectric: the native methods of engine5's Result. ShadowEngine5Dictionary fills a result
 * with the candidates of one search; the result hands them out in that order and tells the
 * spelling of the typed keys, the spellings the candidates offer (filters), and the Bopomofo tones
 * that may follow the keys.
 */
@Implements(Result.class)
public class ShadowEngine5Result {

    private static final char[] BOPOMOFO_TONES = {'\u02c9', '\u02ca', '\u02c7', '\u02cb', '\u02d9'};

    /** One candidate of a search. */
    static final class Candidate {
        final String word;
        final CharSequence[] evidence;
        final int evidenceCount;
        final int tag;
        final int nCorrection;
        final int source;

        Candidate(String word, CharSequence[] evidence, int evidenceCount, int tag, int nCorrection,
                int source) {
            this.word = word;
            this.evidence = evidence;
            this.evidenceCount = evidenceCount;
            this.tag = tag;
            this.nCorrection = nCorrection;
            this.source = source;
        }
    }

    private List<Candidate> mCandidates = new ArrayList<>();
    private int mNext = 0;
    private String mTyped = "";
    private CharSequence[] mEvidence = new CharSequence[0];

    void fill(List<Candidate> candidates, String typed, CharSequence[] evidence) {
        mCandidates = candidates;
        mNext = 0;
        mTyped = typed;
        mEvidence = evidence;
    }

    @Implementation
    protected boolean hasNext() {
        return mNext < mCandidates.size();
    }

    @Implementation
    protected DictionaryItem jniNext(DictionaryItem item) {
        if (mNext >= mCandidates.size()) {
            return null;
        }
        Candidate c = mCandidates.get(mNext);
        item.setData(c.word, Engine5Image.newHandle(), c.tag, mNext, c.source, c.evidenceCount,
                c.nCorrection);
        ShadowEngine5DictionaryItem shadowItem = Shadow.extract(item);
        shadowItem.setEvidence(c.evidence);
        mNext++;
        return item;
    }

    /** The spellings that the candidates give the typed keys, each once, in candidate order. */
    @Implementation
    protected CharSequence[] getFilterList() {
        List<String> filters = new ArrayList<>();
        for (Candidate c : mCandidates) {
            String spelling = String.join("", c.evidence).toLowerCase();
            if (!spelling.isEmpty() && !filters.contains(spelling)) {
                filters.add(spelling);
            }
        }
        return filters.toArray(new CharSequence[0]);
    }

    /** A Bopomofo syllable may take any of the five tones; after anything else no tone follows. */
    @Implementation
    protected char[] getNextBoPoMoFoTone() {
        if (mTyped.isEmpty()) {
            return new char[0];
        }
        char last = mTyped.charAt(mTyped.length() - 1);
        return last >= '\u3105' && last <= '\u312f' ? BOPOMOFO_TONES.clone() : new char[0];
    }

    @Implementation
    protected CharSequence[] getDisplayEvidence() {
        return mEvidence.clone();
    }
}
