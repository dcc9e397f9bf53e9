/*
 * Writes keyboard configuration files for the keyboard of the current SIP, which is cast to
 * KeyboardView. genKDBConf runs once per character-map page, and each pass creates a file in the
 * app-private "db" directory holding a header line with the ID bytes and keyboard size. After the
 * header comes one Key line for each key the character map accepts, with its type, inclusive
 * bounds and hex key codes. toHexStr formats the ID for both file names and logs.
 */
package com.htc.sense.ime.latinim;

import android.content.Context;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.ezsip.Keyboard;
import com.htc.sense.ime.ezsip.Keyboard.Key;
import com.htc.sense.ime.ezsip.KeyboardView;
import com.htc.sense.ime.latinim.Intf.ICharMap;
import com.htc.sense.ime.util.IMELog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class KDBGenerator
{
    private final String TAG = KDBGenerator.class.getSimpleName();
    private final String OUTPUT_DIR = "db";
    private HTCIMEService mHTCIMM = null;

    public KDBGenerator(final HTCIMEService htcime)
    {
        this.mHTCIMM = htcime;
    }
    
    /**
     * Stops at the first page that fails and returns the last page's result, so zero pages gives
     * false.
     */
    protected boolean genKDBConf(final int kdbID, final ICharMap charMap)
    {
        boolean bRet = false;

        for (int iPage = 0; iPage < charMap.getPageSize(); iPage++)
        {
            bRet = genKDBConfInner(kdbID, iPage, charMap);
            if (bRet == false)
            {
                IMELog.e(TAG, "[genKDBConf] KDB=" + toHexStr(kdbID, 4) + " (Page=" + iPage + ") failed to generate");
                break;
            }
        }
        
        return bRet;
    }
    
    /**
     * bRet becomes true whenever charMap is non-null, even after an IOException, which is only
     * printed.
     */
    private boolean genKDBConfInner(final int kdbID, final int iPage, final ICharMap charMap)
    {
        boolean bRet = false;

        if (null != charMap)
        {
            final KeyboardView keyboardView = (KeyboardView)HTCIMMData.mCurrSIP; 
            final Keyboard keyboard = keyboardView.getKeyboard();

            if (IMELog.isLoggable(3))
            {
                IMELog.d(false, TAG, "[genKDBConf] language_ID=" + HTCIMMData.mLanguage 
                    + ", kdbID=0x" + toHexStr(kdbID, 4) + " (Page=" + iPage + "), charMap=" + charMap.toString());
            }

            File outputDir = mHTCIMM.getDir(OUTPUT_DIR, Context.MODE_PRIVATE);
            outputDir.mkdirs();

            // Page 0 gets no suffix: ID 0x409 gives "kdb_0409.cfg" for page 0 and "kdb_0409_2.cfg"
            // for page 2.
            StringBuilder fileNameBuilder = new StringBuilder(20);
            fileNameBuilder.append("kdb_").append(toHexStr(kdbID, 4));
            
            if (iPage > 0)
            {
                fileNameBuilder.append("_").append(Integer.toString(iPage));
            }
            
            fileNameBuilder.append(".cfg");

            File outputFile = new File(outputDir, fileNameBuilder.toString());
            BufferedWriter writeOut = null;

            try
            {
                writeOut = new BufferedWriter(new FileWriter(outputFile));
                
                // Bytes are written in hex without zero padding, so ID 0x0405 gives
                // "keyboard,0x5,0x4,minWidth,height".
                final StringBuilder sbKeyboard = new StringBuilder(256);
                // keyboard,lowByte,highByte,minWidth,height
                sbKeyboard.append("keyboard,")
                          .append("0x").append(Integer.toHexString(kdbID & 0xFF)).append(",")
                          .append("0x").append(Integer.toHexString((kdbID & 0xFF00) >> 8)).append(",")
                          .append(keyboard.getMinWidth()).append(",")
                          .append(keyboard.getHeight()).append('\n');
                writeOut.write(sbKeyboard.toString(), 0, sbKeyboard.length());

                int iValidKey = genKDBConf_Key(iPage, writeOut, charMap, keyboard.getKeys());

                if (IMELog.isLoggable(3))
                {
                    IMELog.d(false, TAG, "[genKDBConf] valid keys count = " + iValidKey);
                }
                
                writeOut.flush();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Closing happens in finally, so the file is released whether or not writing
                // failed.
                if (null != writeOut)
                {
                    try
                    {
                        writeOut.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            bRet = true;
        }

        return bRet;
    }
    
    /**
     * Returns how many keys were written, numbering written keys from 0 without gaps because
     * skipped keys do not advance the counter.
     */
    private int genKDBConf_Key(final int iPage, final BufferedWriter writeOut, final ICharMap charMap, final List<Key> keys) throws IOException
    {
        int iValidKey = 0;

        final StringBuilder sbLine = new StringBuilder(256);
        for (Key key : keys)
        {
            int iKeyCode = key.codes[0];
            // Page 0 always uses codes[0], and a page beyond the key's code array also falls back
            // to codes[0].
            if ((key.codes.length > iPage) && iPage > 0)
            {
                iKeyCode = key.codes[iPage];
            }
            
            if (!charMap.isValid((char)iKeyCode))
            {
                if (IMELog.isLoggable(1))
                {
                    IMELog.d(TAG, "[genKDBConf_Key] key(label=<" + key.label + ">, codes[0]=" + iKeyCode + ") is invalid.");
                }
                continue;
            }

            // One builder is reused for every line, so it is cleared first.
            sbLine.delete(0, sbLine.length());

            // Key,No,Type,left,top,right,bottom,keycode,...
            sbLine.append("Key,").append(iValidKey).append(',')
                  .append(charMap.getKeyType((char)iKeyCode).ordinal()).append(',')
                  .append(key.pos.left).append(',').append(key.pos.top).append(',')
                  .append(key.pos.right - 1).append(',').append(key.pos.bottom - 1).append(',');
            // ..., keycodeCount, KeyCode...
            String str_keycode = charMap.getKeyCodes((char)iKeyCode);
            // The count is the string length, followed by each character's code in hex joined by
            // '|', so "ab" is written as "2,0x61|0x62".
            sbLine.append(str_keycode.length()).append(",").append("0x").append(Integer.toHexString(str_keycode.codePointAt(0)));
            for (int j = 1; j < str_keycode.length(); j++)
            {
                sbLine.append('|').append("0x").append(Integer.toHexString(str_keycode.codePointAt(j)));
            }
            sbLine.append('\n');

            writeOut.write(sbLine.toString(), 0, sbLine.length());
            ++iValidKey;
        }
        
        return iValidKey;
    }
    
    /**
     * Lowercase hex digits, indexed by nibble value in toHexStr.
     */
    private final char[] HEX = 
    {
        '0', '1', '2', '3', '4', '5', '6', '7',
        '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };
    
    /**
     * Fills all 16 nibbles from the right, then skips leading '0's while keeping at least
     * numOfDigits digits; for example 0x409 with 4 yields "0409" and 0x12345 with 4 yields
     * "12345".
     */
    private String toHexStr(long value, int numOfDigits)
    {
        char[] buffer = new char[16];
        
        for (int i = 0; i < 16; i++)
        {
            // get the right most 4 bits
            int digit = (int)(value & 0x0F);
            // assign by reverse order
            buffer[16 - i - 1] = HEX[digit];
            // shift right 4 bits
            value >>= 4;
        }
        
        int posBegin = 0;
        
        // skip leading zeros, keeping at least numOfDigits digits
        for (posBegin = 0; posBegin < 16 - numOfDigits;)
        {
            if (buffer[posBegin++] == '0')
            {
                continue;
            }
            
            // Step back onto the first nonzero digit that the post-increment passed.
            posBegin--;
            break;
        }
        
        return new String(buffer).substring(posBegin);
    }
}
