/*
 * Expands an input code into the characters the engine may treat as corrections of it. When the
 * owning IME's keyboard-map loader reports it is expandable, the loader's key map for that code is
 * used; otherwise the code itself is returned as a one-character array. The loop over the
 * expansion only logs each character.
 */
package com.htc.sense.ime.TPIME;

import com.htc.sense.ime.util.IMELog;

// For table correction conversion
abstract class KeyCodeHandler implements TouchpalEngine.KeyCodeHandlerCallback
{
    final TouchPalIME touchPalIME;

    KeyCodeHandler(TouchPalIME touchpalime)
    {
    	touchPalIME = touchpalime;
    }

    /**
     * The result is never null. When expansion is on but the loader has no entry, the code still
     * comes back alone. The int is cast to char, so only its low 16 bits are kept; for example
     * 0x10061 becomes 0x0061.
     */
    public char[] onCorrectionExpandInputCode(int i)
    {
        char ac[];
        if(touchPalIME.mKBMapLoader.isExpandable())
        {
            if(IMELog.isLoggable(1))
                IMELog.i(false, "TOUCHPAL_J", "[initialEngine]Dictionary(0x" + Integer.toHexString(i) + ") Expanding........");
            
            ac = touchPalIME.mKBMapLoader.getKeyMapArray((char)i);
            if(ac != null)
            {
                char ac1[] = ac;
                int j = ac1.length;
                for(int k = 0; k < j; k++)
                {
                    char c = ac1[k];
                    if(IMELog.isLoggable(1))
                        IMELog.i("TOUCHPAL_J", "[initialEngine]Dictionary(0x" + Integer.toHexString(i) + ") Expanding result=" + c);
                    
                }

            } else
            {
                if(IMELog.isLoggable(3))
                    IMELog.i(false, "TOUCHPAL_J", "[initialEngine]Dictionary(0x" + Integer.toHexString(i) + ") Expanding NULL.........");
                
                ac = (new char[] {
                    (char)i
                });
            }
        } else
        {
            ac = (new char[] {
                (char)i
            });
        }
        return ac;
    }

}
