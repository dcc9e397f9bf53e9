/*
 * Keeps an in-memory map from shortcut key to UDBEntry. When a key is added twice, the entry with
 * the higher frequency stays. Lookups go through hasShortcut and getShortcutPair, while the
 * word-suggestion overrides return 0 or nothing.
 */
package com.htc.sense.ime.latinim;

import android.content.Context;

import com.htc.sense.ime.ezsip.ProximityInfo;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.UDBEntry;

import java.util.HashMap;
import java.util.Map;

public class ShortcutBinaryDictionary extends BinaryDictionary
{
    private static final String TAG = "ShortcutBinaryDictionary";
    
    /**
     * Keyed by the first argument of addShortcutPair, the same key that hasShortcut and
     * getShortcutPair look up.
     */
    private HashMap <String, UDBEntry> data;
    
    public ShortcutBinaryDictionary(Context context, int size)
    {
        // size is only the initial capacity of the map.
        this.data = new HashMap<String, UDBEntry>(size);
    }
       
    public boolean hasShortcut(String shortcut)
    {
        return data.get(shortcut) != null;
    }
    
    public void addShortcutPair(final String word, final UDBEntry udbEntry)
    {
        final UDBEntry udbEntryOld = data.get(word);
        if (udbEntryOld == null)
        {
            data.put(word, udbEntry);
            return;
        }
        
        // Replacement needs a strictly higher frequency, so on a tie (old 5, new 5) the existing
        // entry is kept.
        if (udbEntry.getFrequency() > udbEntryOld.getFrequency())
        {
            data.put(word, udbEntry); 
            
            // Logs the entry being replaced, not the new one.
            if (IMELog.isLoggable(3))
            {
                final String strMsg = String.format("[addShortcutPair] Low frequency shortcut pair is replaced : <%s> " +
                    "(<%s>) frequency=%d", udbEntryOld.getWord(), udbEntryOld.getShortcut(), udbEntryOld.getFrequency());
                IMELog.w(true, TAG, strMsg);
            }
        }
        else
        {
            if (IMELog.isLoggable(3))
            {
                final String strMsg = String.format("[addShortcutPair] High frequency shortcut pair already exist : <%s> " + 
                    "(<%s>) frequency=%d", udbEntryOld.getWord(), udbEntryOld.getShortcut(), udbEntryOld.getFrequency());
                IMELog.w(true, TAG, strMsg);
            }
        }
    }
    
    @Override
    public UDBEntry getShortcutPair(String shortcut)
    {
        return data.get(shortcut);
    }

    @Override
    public int getFrequency(CharSequence word)
    {
        // Every word reports frequency 0.
        return 0;
    }

    @Override
    public void getWords(WordComposer codes, CharSequence prevWord, WordCallback callback, ProximityInfo proximityInfo)
    {
        // Not implemented
    }

    @Override
    public void dumpLog()
    {
        // The index counts every entry in HashMap iteration order, whose order is unspecified,
        // even when logging at level 4 is off.
        int iIndex = 0;
        for (Map.Entry<String, UDBEntry> entry : data.entrySet())
        {
            if (IMELog.isLoggable(4))
            {
                final String strMsg = String.format("[dumpLog] #%d <%s> (<%s>) frequency=%d", 
                    iIndex, entry.getValue().getWord(), entry.getValue().getShortcut(), entry.getValue().getFrequency());
                IMELog.d(true, TAG, strMsg);                
            }
            iIndex++;
        }
    }
}
