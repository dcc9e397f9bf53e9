package com.daltedex.smartinput.engine5;

/**
 * Result of one dictionary search: its candidates one by one, with the spelling filters, the
 * display evidence and the Bopomofo tones that may follow the input.
 */
public interface IDictionaryResult {

    /**
     * True while next() has another candidate to give.
     */
    public boolean hasNext();

    public DictionaryItem next();

    public CharSequence[] getFilterList();

    public CharSequence[] getDisplayEvidence();

    public char[] getNextBoPoMoFoTone();
}
