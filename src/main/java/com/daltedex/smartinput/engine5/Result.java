/*
 * Iterates over native dictionary results: hasNext and jniNext are native, and next wraps each
 * entry in a fresh DictionaryItem and returns null once jniNext yields nothing. Before it returns,
 * next sets UI bit 1 on uncorrected items with tag bit 0x2 set and 0x4000 clear, when their word
 * holds apostrophes or hyphens and the evidence count reaches the number of remaining characters.
 */
package com.daltedex.smartinput.engine5;

import java.util.Iterator;

/**
 * Iterator over native dictionary results.
 */
public class Result implements Iterator<CharSequence>, IDictionaryResult {

    private Dictionary mDict = null;
    private int mIndex = 0;
    private int mCharset = 5;
    private int mSimpTradMode = 0;

    Result() {
        super();
    }

    Result(int charset) {
        super();
        mCharset = charset;
    }

    Result(int charset, int convertMode) {
        super();
        mCharset = charset;
        mSimpTradMode = convertMode;
    }

    @Override
    public DictionaryItem next() {
        DictionaryItem item = new DictionaryItem();
        if (jniNext(item) != null) {
            int t = item.getTag();
            // uncorrected items with tag bits 2 or 3 set and bit 0x4000 clear
            if (((t & 2) == 2 || (t & 3) == 3)
                    && (item.getNCorrection() == 0)
                    && ((item.getTag() & 0x4000) == 0)
                    ) {
                String w = item.toString();
                int countSep = 0;
                for (int i = 0; i < w.length(); i++) {
                    if (w.charAt(i) == '\'' || w.charAt(i) == '-')
                        ++countSep;
                }
                // flag words whose separators are fully covered by the evidence
                if (countSep > 0 && item.getEvidenceCount() >= w.length() - countSep) {
                    item.setUITag(1, true);
                }
            }
        } else {
            // next returns null here instead of throwing NoSuchElementException, so callers must
            // check the result.
            item = null;
        }
        return item;
    }

    public native CharSequence[] getFilterList();

    public native char[] getNextBoPoMoFoTone();

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    void release() {
        mDict = null;
    }

    @Override
    public native boolean hasNext();

    public native DictionaryItem jniNext(DictionaryItem item);

    public native CharSequence[] getDisplayEvidence();
}
