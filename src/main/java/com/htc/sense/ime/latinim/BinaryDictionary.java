/*
 * Dictionary that decides validity from getFrequency: a word is valid when its frequency is 0 or
 * more, so NOT_A_PROBABILITY (-1) means absent. close and finalize both route to closeInternal,
 * which does nothing in this class. Subclasses supply frequency, shortcut lookup and log dumping.
 */
package com.htc.sense.ime.latinim;

import com.htc.sense.ime.util.UDBEntry;

abstract class BinaryDictionary extends Dictionary
{
    @Override
    public boolean isValidWord(CharSequence word)
    {
        // A frequency of 0 still counts as valid; only negative values reject the word.
        return getFrequency(word) >= 0;
    }

    public abstract int getFrequency(CharSequence word);

    @Override
    public synchronized void close()
    {
        closeInternal();
    }

    private void closeInternal()
    {
    }

    @Override protected void finalize() throws Throwable
    {
        try
        {
            closeInternal();
        }
        finally
        {
            super.finalize();
        }
    }

    public abstract UDBEntry getShortcutPair(String input);

    public abstract void dumpLog();
}
