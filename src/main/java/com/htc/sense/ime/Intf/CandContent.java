/*
 * Holds one candidate entry: its text, an index, type and source fields, an optional
 * DictionaryItem, and a small integer spelling buffer that code in the same package reads.
 */
package com.htc.sense.ime.Intf;

import com.daltedex.smartinput.engine5.DictionaryItem;

public class CandContent {
    int mCompPhraseSpellIndex;
    int[] mCompSpells;
    int mCompSpellsCount;
    public String mContent;
    public int mIndex;
    public DictionaryItem mItem;
    public int mPhraseSource;
    int mSpellType;
    int mTone;
    public int mType;

    public CandContent(String value) {
        this.mType = 0;
        this.mSpellType = 0;
        this.mIndex = 0;
        this.mContent = value;
        this.mPhraseSource = 0;
        this.mItem = null;
        // The spelling buffer always starts with 10 slots. mCompSpellsCount starts at 0 and tracks
        // how many of those slots are filled.
        this.mCompSpells = new int[10];
        this.mCompSpellsCount = 0;
        this.mCompPhraseSpellIndex = 0;
    }

    /**
     * Unlike the String constructor, this one never assigns mItem, which stays null by Java's
     * default, and it sets mContent to the empty string.
     */
    public CandContent() {
        this.mType = 0;
        this.mSpellType = 0;
        this.mIndex = 0;
        this.mContent = "";
        this.mPhraseSource = 0;
        this.mCompSpells = new int[10];
        this.mCompSpellsCount = 0;
        this.mCompPhraseSpellIndex = 0;
    }
}
