/*
 * Replaces the engine's candidate list with scripted tables so that a tutorial word always shows
 * the same suggestions. Keys go to the normal XT9 handler until the edited word nears the end of
 * the active row, and from then on handleQWERTYKey_Regn feeds the key to the native engine and
 * calls buildWCL_QW_FakePD. That method shows the scripted list, pastes the engine's exact word
 * inline and records it as pasted, so a later commit, space or enter key swaps in the highlighted
 * scripted entry. The static activeString picks the row in all three FakePD tables and must stay
 * within their four rows.
 */
package com.htc.sense.ime.XT9IME;

import android.os.DeadObjectException;
import android.os.SystemClock;
import android.util.AndroidException;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.latinim.LatinIM.Position;
import com.htc.sense.ime.util.IMELog;

public class XT9IMETutorial extends XT9IME {
    
    private static final String CLTAG = "XT9IMETutorial";
    /**
     * Shared by every instance; set it before typing starts so that all table lookups use the same
     * row.
     */
    public static int activeString = 0;


    /**
     * Reads the function code from bits 16–23 of fn, so 0x00170000 gives 23; code 2 is swallowed
     * and returns true, and code 23 runs the base handler, then turns next-word prediction off in
     * the native engine, the flag and the info object, and returns true whatever the base handler
     * returned.
     */
    @Override
    public boolean handleFNKeyDown(InputConnection ic, int fn, KeyEvent e) {
        if (IMELog.isLoggable(2)) IMELog.i(CLTAG ,"[handleFNKeyDown]: InputConnection="+ic+", FnInfo="+fn+", event"+e);
        boolean bStatus = true;
        switch ((fn & 0x00FF0000) >> 16) {            
            case 2:
               break;
            case 23:
                super.handleFNKeyDown(ic, fn, e);
                //disable next word prediction
                nativeSetContextBasedPD(false);
                mNextWordPredict = false;
                mHTCIMEInfo.nextWordPD.disable();               
                break;             
            default:                 
                bStatus = super.handleFNKeyDown(ic,fn,e);
                break;
        }         
      
        return bStatus;
    }

    /**
     * Shows the scripted list for the current word length and returns its candidate count, or
     * clears the inline text and list and returns 0.
     */
    int buildWCL_QW_FakePD(InputConnection InputConnection) {
        if (IMELog.isLoggable(2)) IMELog.i(false, CLTAG ,"[buildWCL_QW_FakePD]");
        int candidate_count = 0;
        
        candidate_count = FakePD.CAND_COUNT[activeString][mIMData.imEditWordLen];
        if (candidate_count > 0) {
                String exactWord = mNativeInfo.nativeGetCandString(mNativeInfo.exactWordPos);
                if (IMELog.isLoggable(2)) IMELog.i(CLTAG, "[buildWCL_QW_FakePD] exacted word = " + exactWord + ",  mNativeInfo.exactWordPos = " + mNativeInfo.exactWordPos);
                // The list is the engine's exact word followed by everything after the first | of
                // the entry, so for row 0 at length 5 the placeholder SIMPLR is replaced and
                // SIMPLE becomes the second item.
                String wcl = exactWord + "|";
                String[] StringSplit = FakePD.STRING[activeString][mIMData.imEditWordLen].split("\\|", 2);
                wcl += StringSplit[1];
                mHTCIMEInfo.idxEngAdvised = FakePD.ACTIVE_WORD_IDX[activeString][mIMData.imEditWordLen];                
                mHTCIMM.setWCLText(wcl, -1, 0);
                mWCLDisplay = true;
                
                // The else branch runs only when both values are equal, so either way both indexes
                // end up equal to the scripted ACTIVE_WORD_IDX value.
                if (mHTCIMEInfo.idxEngAdvised != mNativeInfo.exactWordPos) {
                    mHTCIMEInfo.idxIMEAdvised = mHTCIMEInfo.idxEngAdvised;
                    mHTCIMEInfo.idxWCLActived = mHTCIMEInfo.idxIMEAdvised;
                } else {
                    mHTCIMEInfo.idxIMEAdvised = mNativeInfo.exactWordPos;
                    mHTCIMEInfo.idxWCLActived = mNativeInfo.exactWordPos;
                }
                mHTCIMM.setWCLSelByIndex(mHTCIMEInfo.idxWCLActived);   
                                
                // The exact word is pasted as entry 0 while the highlight is usually 1, and commit
                // keys compare these indexes to decide whether to swap in the highlighted entry.
                replaceInlineString(InputConnection, mPasteCandString, exactWord, true); 
                mHTCIMEInfo.idxPastedCand = 0;                
                mPasteCandString = exactWord;
                if (IMELog.isLoggable(2)) 
                {
                    IMELog.i(false, CLTAG ,"[buildWCL_QW_FakePD] candidate_count=" + candidate_count);
                    IMELog.i(false, CLTAG ,"[buildWCL_QW_FakePD] XT9 idx = " + mHTCIMEInfo.idxEngAdvised + ", IME idx = " +  mHTCIMEInfo.idxIMEAdvised + ", pasted idx = " +  mHTCIMEInfo.idxPastedCand + ", WCL idx = " + mHTCIMEInfo.idxWCLActived);
                    IMELog.i(CLTAG ,"[buildWCL_QW_FakePD] Selection List ["+mNativeInfo.nativeGetWCLString()+ "]");                    
                }
            } else {
                if (mPasteCandString != null) {
                    replaceInlineString(InputConnection, mPasteCandString, "", true);
                    mPasteCandString = null;
                }                
                mPasteCandString = null;
                clearWCL();
            }

        // Set in both branches, including when the list was just cleared.
        mWCLSELECTION = WCLSELECTION.WORDS;
        
        return candidate_count;
    }
    
    /**
     * For row 0, with 6 entries, lengths 0–4 go to the base handler and any longer length takes
     * the scripted path, where bStatus stays true.
     */
    @Override
    public boolean handleQWERTYKey_Regn(InputConnection ic, int unicode, Position position, KeyEvent e, boolean landscape) {        
        boolean bStatus = true;
        if (IMELog.isLoggable(2)) IMELog.i(CLTAG ,"[handleQWERTYKey_Regn] len = " + mIMData.imEditWordLen + " , FakePD.STRING.length = " + FakePD.STRING.length);
        if (mIMData.imEditWordLen+1 < FakePD.STRING[activeString].length ) {
            bStatus = super.handleQWERTYKey_Regn(ic, unicode, position, e, landscape);
        } else {
            if (IMELog.isLoggable(2)) IMELog.i(CLTAG ,"[handleQWERTYKey_Regn]: InputConnection="+ic+", unicode="+unicode+", pos="+position+", event"+e+", landScape="+landscape);
            try {
                int nXTKeyID = mapQWERTYKdbIndex(unicode, landscape);
                switch (nXTKeyID) {
    
                    // The key code comes from mapQWERTYKdbIndex; 101 is ignored.
                    case 101:
                        break;
                    case 102:
                        // Commit the candidate followed by the typed character
                        if (mPasteCandString != null) {
                            // Entry i is taken from a split limited to i+2 parts so that it is a
                            // whole item: with the highlight at 1 on "SIMPLR|SIMPLE|SIMPLE<R>|…"
                            // the parts are SIMPLR, SIMPLE and the rest, giving SIMPLE; the entry
                            // is read at length minus one, unlike the list builder.
                            if (mPasteCandString.length() >= 1 && mHTCIMEInfo.idxPastedCand != mHTCIMEInfo.idxIMEAdvised) {
                                mHTCIMEInfo.idxPastedCand = mHTCIMEInfo.idxWCLActived;
                                String[] StringSplit = FakePD.STRING[activeString][mIMData.imEditWordLen-1].split("\\|", (mHTCIMEInfo.idxPastedCand+2));
                                mPasteCandString = StringSplit[mHTCIMEInfo.idxPastedCand];
                            }
                            // Commits the chosen word with the typed character and resets the
                            // engine's symbols and the list for the next word.
                            replaceInlineString(ic, mPasteCandString, mPasteCandString + (char) unicode, false);
                            mPasteCandString = null;
                            mNativeInfo.nativeClearAllSymb();
                            clearWCL();
                        } else {
                            replaceInlineString(ic, "", String.valueOf((char) unicode), false);
                        }
                        break;
                    case 104:

                        if (mPasteCandString != null) {
                            // Same swap as above, but checked against the highlighted index rather
                            // than the advised one.
                            if (mPasteCandString != null && mPasteCandString.length() >= 1 && mHTCIMEInfo.idxPastedCand != mHTCIMEInfo.idxWCLActived) {
                                mHTCIMEInfo.idxPastedCand = mHTCIMEInfo.idxWCLActived;
                                String[] StringSplit = FakePD.STRING[activeString][mIMData.imEditWordLen-1].split("\\|", (mHTCIMEInfo.idxPastedCand+2));
                                mPasteCandString = StringSplit[mHTCIMEInfo.idxPastedCand];                                
                            }
                            if (IMELog.isLoggable(2)) IMELog.i(CLTAG, "idxPastedCand = " + mHTCIMEInfo.idxPastedCand + ",  mPasteCandString = " + mPasteCandString);
                            replaceInlineString(ic, mPasteCandString, mPasteCandString + " ", false);
                            mPasteCandString = null;
                            mNativeInfo.nativeClearAllSymb();
                            clearWCL();
                        } else {
                            // Try the double-space-to-period feature
                            if (doubleSpaceForPreiod(mInputConnection)) {
                                // Remove the first space with a delete operation
                                mHTCIMM.deleteSurroundingText(1, 0);
                                replaceInlineString(mInputConnection,"",". " ,false);
                            } else {
                                replaceInlineString(ic,""," " ,false);
                            }
                        }
                        // Recorded after both the commit and the plain-space paths.
                        mLastSpaceTime = SystemClock.uptimeMillis();
    
                        break;
                    case 103:
                        // Delete a character left of the cursor position
                        if (mPasteCandString != null) {
                            // Backspace shortens the word by one and shows the first item of the
                            // entry at the new length minus one, the typed form rather than a
                            // suggestion; at length 0 the inline text is removed.
                            mIMData.imEditWordLen--;
                            if (mIMData.imEditWordLen > 0) {
                                candidate_count = FakePD.CAND_COUNT[activeString][mIMData.imEditWordLen-1];
                                String[] StringSplit = FakePD.STRING[activeString][mIMData.imEditWordLen-1].split("\\|", 2);
                                mPasteCandString = StringSplit[0];                                
                                replaceInlineString(ic, mPasteCandString, mPasteCandString, true);           
                                clearWCL();
                            } else {
                                clearWCL();
                                replaceInlineString(ic, mPasteCandString, "", true);
                                mPasteCandString = null ;                    
                            }
                        } else {
                            doNormalKey(KeyEvent.KEYCODE_DEL);
                        }
                        break;
                    case 105:
                        // Enter with a pending word commits it, swapped for the highlighted entry
                        // if needed, with no trailing character; with no pending word it sends a
                        // newline.
                        if (mPasteCandString != null) {
                            if (mPasteCandString != null && mPasteCandString.length() >= 1 && mHTCIMEInfo.idxPastedCand != mHTCIMEInfo.idxWCLActived) {
                                mHTCIMEInfo.idxPastedCand = mHTCIMEInfo.idxWCLActived;
                                String[] StringSplit = FakePD.STRING[activeString][mIMData.imEditWordLen-1].split("\\|", (mHTCIMEInfo.idxPastedCand+2));
                                mPasteCandString = StringSplit[mHTCIMEInfo.idxPastedCand];                                
                            }
                            replaceInlineString(ic, mPasteCandString, mPasteCandString ,false);
                            mPasteCandString = null;
                            mNativeInfo.nativeClearAllSymb();
                            clearWCL();
                        } else {
                            mHTCIMM.sendKeyChar('\n');                                
                        }                            
                        break;                            
    
                    default:
                         
    
                        // Keys past the row's last column, or any key while
                        // InternalTest_EnlargeKey is set, change nothing.
                        if ((!HTCIMMData.InternalTest_EnlargeKey)&&(mIMData.imEditWordLen < FakePD.STRING[activeString].length)) {
                            // The symbol under the touch point is preferred, and the key's own
                            // unicode is used when it returns 0.
                            int ch = nativeSTMGetKeySymbol(position.x, position.y);
                            if (ch == 0) {
                                ch = unicode;
                            }
                            // Digits go through the plain key call; other symbols go through the
                            // tap call with the touch coordinates, then the scripted list is
                            // rebuilt.
                            if (Character.isDigit(ch)) {
                                mNativeInfo.nativeProcessKey(nXTKeyID);
                            }
                            else {
                                mNativeInfo.nativeProcessTap(nXTKeyID, position.x, position.y);
                            }
                            candidate_count = buildWCL_QW_FakePD(ic);
                        }
                        break;
                }
            } catch (DeadObjectException ex) {
            } catch (AndroidException remote){
            }
        }                    
        // DeadObjectException and AndroidException from the calls above are caught without action,
        // so this path still returns true.
        return bStatus;
    }

}
