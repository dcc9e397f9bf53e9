/*
 * Wraps a native predictive-text engine loaded from the "t9" library and adds one extra candidate,
 * a shortcut phrase, in front of the native candidate list. The constructor initialises the native
 * side with the application's assets, and setShortcut must be called before any method that
 * consults the shortcut, since those dereference it without a null check. When the shortcut
 * reports itself as existent, candidate slot 1 belongs to its phrase, and every caller index above
 * 1 is shifted down by one before it reaches native code. All public instance methods are
 * synchronized on the engine. Two static helpers strip or detect the angle-bracket auto-complete
 * mark in candidate strings.
 */
package com.htc.sense.ime.XT9IME;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.latinim.FeatureShortCut;
import com.htc.sense.ime.latinim.LatinIM;
import com.htc.sense.ime.util.IMELog;

import java.io.FileDescriptor;

public class XT9Engine
{

    private static final String TAG = XT9Engine.class.getSimpleName();

    /**
     * A failed load only prints a warning, so the class still loads; every later native call then
     * throws UnsatisfiedLinkError.
     */
    static
    {
        try
        {
            System.loadLibrary("t9");
        }
        catch (UnsatisfiedLinkError e)
        {
            System.err.println("WARNING: Could not load libt9.so");
        }
    }
    /**
     * Kept only to reach the AssetManager passed to native initialisation.
     */
    protected Context mAPPContext = null;


    /**
     * Left null until setShortcut is called; most synchronized methods below call into it
     * unconditionally.
     */
    private FeatureShortCut shortcut;

    ////////////////////
    // Native Methods //
    ////////////////////

    private static native int nativeInitial(AssetManager am);

    private static native void nativeReleaseBuffer();

    private static native void nativeSetLanguage(int[] langID, FileDescriptor[] dblFd, long[] startOffset, long[] dblLenght);

    private static native int nativeDLMReload();

    private static native int nativeContextFill(String word);

    private static native int nativeContextBreak();

    private static native void nativeSetInputMode(int mode);

    private static native void nativeSetShiftMode(int mode);

    private static native int nativeProcessKey(int keyCode);

    private static native void nativeAddSymbol(int hitCount);

    private static native int nativeBuildCandList();

    private static native void nativeClearOneSymb();

    private static native void nativeClearAllSymb();

    private static native int nativeGetActiveWordIndex();

    private static native int nativeGetCandCount();

    private static native String nativeGetCandString(int TreeNode);

    private static native int nativeGetWordSrcType(int index);

    private static native int nativeIsKnownWord(char[] wordInfo, int saveWord);

    private static native void nativeSetExactInList(int exactInList);

    private static native void nativeSetSelLstMode(int mode);

    private static native void nativeEnableAutoDownshift(int autoDownShift);

    private static native void nativeEnableWordStem(int wordStem);

    private static native void nativeAddSymbolOnly(int hitCount, int extraVerticalPixelMod);

    private static native int nativeProcessKeyOnly(int keyCode);

    private static native void nativeClearOneSymbOnly();

    private static native int nativeProcessKeyBySymbol(char symbol, boolean multigraphSeparator);

    private static native int nativeProcessKeyBySymbolOnly(char symbol, boolean multigraphSeparator);

    private static native void nativeSetAutoAppend(int autoAppend);

    private static native int nativeSetAutoSubstitute(int symbol, int autoSubstitute);

    private static native void nativeDisableSubstituteString(int symbol);

    private static native String nativeGetSubstituteString(int symbol);

    private static native int nativeSetKdb(
        int totalX,
        int totalY,
        int flags,
        int keyGap,
        boolean tiltedKeys,
        float hardwareOffset);

    private static native void nativeSetKdbPage(int pageID, int pageType);

    private static native int nativeNoteCandAccept(int wordID);

    private static native int nativeNoteWordCommit(String word);

    private static native int nativeNoteWordChanged(String orgWord,
                                                    int candId,
                                                    int candId2,
                                                    String newWord);

    private static native int nativeReselectWord(String word);
    
    private static native String nativeGetExactWord();

    private static native String nativeGetWCLString();

    private static native int nativeSetContextBasedPD(boolean enableCBPD);

    private static native void nativeSetAmbigiousMode();

    private static native int nativeSetNextWordPD(boolean enable);

    private static native boolean nativeIsNextWordPDEnabled();

    private static native void nativeSetWordComplete(int mode);

    private static native void nativeSetWordCompletePoint(int mode);

    private static native boolean nativeIsSCWord(int wordID);

    private static native int nativeSetSpellCorrectionMode(int mode);

    private static native int nativeEnableMDB(boolean mdbEnable);

    private static native boolean nativeIsMDBEnabled();

    private static native void nativeSetMDB(int mdbType);

    private static native int nativeLockWord(int wordIndex);

    private static native int nativeProcessTrace(int[] points);

    private static native int nativeProcessTap(int x, int y, int hitcount);

    private static native int nativeProcessTapOnly(int x, int y, int hitcount);

    private static native int nativePreRegCorrect(int enable, int penUp);

    private static native void nativePreRegCorrectDone();

    private static native void nativeSetMultiTapMode();

    private static native void nativeSetMultiTapDone();

    private static native char nativeSTMGetKeySymbol(int hitcount, int index);

    private static native int nativeSTMFlush();

    private static native int nativeSTMReset();

    private static native int nativeScanArticleForCustomWord(char[] articleString);

    private static native int nativeASDBAddWord(char[] word, char[] phrase);

    private static native int nativeSMEinit(String contents);

    private static native String nativeSMEgetCandidate(int wordID);

    private static native int nativeSMEfinish();

    private static native int nativeSMEfindNextError(Integer errorWordID,
                                                     Integer errorBegin,
                                                     Integer errorEnd);

    /**
     * setSpellCorrectionMode sends ordinal(), so OFF is 0 and LIMITED is 3; reordering these
     * constants changes the values passed to native code.
     */
    public enum ET9ASPCMODE
    {
        ET9ASPCMODE_OFF,
        ET9ASPCMODE_EXACT,
        ET9ASPCMODE_REGIONAL,
        ET9ASPCMODE_LIMITED
    }

    public XT9Engine(Context APP)
    {
        if (IMELog.isLoggable(1)) IMELog.i(false, TAG, "Do constructor");

        mAPPContext = APP;

        // Throwable is caught so that an UnsatisfiedLinkError from a library that failed to load
        // sets the shared failure flag instead of aborting construction; the int returned by
        // nativeInitial is ignored.
        try
        {
            nativeInitial(mAPPContext.getAssets());
        }
        catch (Throwable e)
        {
            HTCIMMData.mIsLoadingNativeFail = true;
            e.printStackTrace();
        }
    }

    public void setShortcut(FeatureShortCut shortcut)
    {
        this.shortcut = shortcut;
    }

    /**
     * Strips the auto-complete mark, records the accepted candidate through the shortcut-aware
     * mapping, commits the stripped word, then clears all symbols, which also resets the shortcut;
     * the body is identical to notifyWordCommit.
     */
    public synchronized void notifyWordCommitFirm(String word, int candid)
    {
        String pureWord = pureCandStr(word);
        noteCandAccept(candid);
        nativeNoteWordCommit(pureWord);

        clearAllSymb();
    }

    public synchronized void notifyWordCommit(String word, int candid)
    {
        String pureWord = pureCandStr(word);
        noteCandAccept(candid);
        
        nativeNoteWordCommit(pureWord);

        // for shortcut
        clearAllSymb();
    }

    /**
     * Unlike the commit methods, the original word is passed unstripped, org_list and orgIndex go
     * to the native candId and candId2 parameters, and no symbols are cleared.
     */
    public synchronized void notifyWordCommitFirm_Reselection(String org, int org_list, int orgIndex, String newWord,
        int selectPos)
    {
        noteCandAccept(selectPos);
        nativeNoteWordChanged(org, org_list, orgIndex, newWord);
    }

    public synchronized int reselectWord(String word)
    {
        int ret = nativeReselectWord(word);

        // After the native reselection, the engine's exact word is pushed to the shortcut so it
        // can update its phrase for the new input.
        shortcut.onPrediction(nativeGetExactWord());

        return ret;
    }

    public synchronized void clearAllSymb()
    {
        nativeClearAllSymb();

        // for shortcut
        //
        shortcut.onResetPD();
    }

    /**
     * Choosing slot 1 returns 0 without informing native code, because that slot is the shortcut
     * phrase. A higher slot is shifted, so caller index 3 is reported natively as 2; index 0 and
     * negatives pass through unchanged.
     */
    public synchronized int noteCandAccept(int wordID)
    {
        int ret;

        if (shortcut.isExistent())
        {
            switch (wordID)
            {
            case 1:
                return 0;
            default:
                // All CandIndex are decreased by one
                // for shortcut in word cand list
                //
                if (wordID > 1)
                {
                    wordID--;
                }
                break;
            }
        }

        ret = nativeNoteCandAccept(wordID);

        return ret;
    }

    public synchronized int getCandCount()
    {
        int ret;
        // The shortcut phrase adds one entry, so 4 native candidates are reported as 5.
        if (shortcut.isExistent())
        {
            //
            //  All CandIndex are increased by one
            //  for shortcut in candidate list
            //
            ret = nativeGetCandCount() + 1;
        }
        else
        {
            ret = nativeGetCandCount();
        }

        return ret;
    }

    public synchronized int getActiveWordIndex()
    {
        int ret;
        // With a shortcut present the phrase in slot 1 is always reported as active, and native
        // code is not consulted.
        if (shortcut.isExistent())
        {
            //
            //  ID of shortcut string is always 1
            //  Index in WordCandList is 1 always.
            ret = 1;
        }
        else
        {
            ret = nativeGetActiveWordIndex();
        }

        return ret;
    }

    public synchronized String getCandString(int TreeNode)
    {
        String ret = "";

        // Slot 1 returns the shortcut's phrase; for example slot 2 maps to native node 1, so
        // native entries start right after the phrase.
        if (shortcut.isExistent())
        {
            switch (TreeNode)
            {
            case 1:
                ret = shortcut.getPhrase();
                break;
            default:
                // All CandIndex are decreased by one
                // for shortcut in word cand list
                //
                if (TreeNode > 1)
                {
                    TreeNode--;
                }
                ret = nativeGetCandString(TreeNode);
                break;
            }
        }
        else
        {
            ret = nativeGetCandString(TreeNode);
        }

        return ret;
    }

    public synchronized String getWCLString()
    {
        /*
         * When a shortcut exists, its phrase is inserted as the second
         * entry of the word candidate list returned from the native layer.
         */
        StringBuilder sb;

        String ret = nativeGetWCLString();

        // With limit 2, s[0] is the text before the first pattern match and s[1] is everything
        // after it, untouched. Without a match s has one element, so the result is ret followed by
        // '|' and the phrase. The shortcut's phrase and the rest are joined with a literal '|',
        // not with the matched separator text.
        if (shortcut.isExistent())
        {
        	/**
        	 * To prevent the body section of the ret string 
        	 * from being taken as the divided pattern.
        	 * So, limit the split number to 2 !!!!!!  
        	 */            
        	final String[] s = LatinIM.WCL_DIVIDE_PATTERN.split(ret,2);

            sb = new StringBuilder(s[0]);
            sb.append('|').append(shortcut.getPhrase());
            if (s.length == 2)
            {
                sb.append('|').append(s[1]);
            }

            if( IMELog.isLoggable(1) )
            {
                IMELog.d(TAG, "[getWCLString] slectionList : "+ ret);
                IMELog.d(TAG, "[getWCLString] slectionList with shortcut: "+ sb.toString());
            }
            ret = sb.toString();
        }
        return ret;
    }

    public synchronized boolean isSCWord(int wordID)
    {
        boolean ret = false;

        // Slot 1 is the shortcut phrase, so it is never reported as such a word by native code;
        // other slots use the same shift as noteCandAccept.
        if (shortcut.isExistent())
        {
            switch (wordID)
            {
            case 1:
                return false;
            default:
                // All CandIndex are decreased by one
                // for shortcut
                //
                if (wordID > 1)
                {
                    wordID--;
                }
                break;
            }
        }

        ret = nativeIsSCWord(wordID);

        return ret;
    }

    public synchronized int getWordSrcType(int index)
    {
        int ret;

        if (shortcut.isExistent())
        {
            //
            //  All CandIndex are decreased by one
            //  for shortcut in candidate list
            //
            switch (index)
            {
            case 1:
                // A fixed source type is returned for the shortcut slot instead of asking native
                // code.
                ret = 0x0101;
                break;
            default:
                if (index > 1)
                {
                    index--;
                }
                ret = nativeGetWordSrcType(index);
                break;
            }
        }
        else
        {
            ret = nativeGetWordSrcType(index);
        }

        return ret;
    }

    /**
     * Sets the spell-correction mode in the native layer.
     *
     * @param mode : 1. ET9ASPCMODE_OFF
     *               2. ET9ASPCMODE_EXACT
     *               3. ET9ASPCMODE_REGIONAL
     *               4. ET9ASPCMODE_LIMITED
     * @return the native result
     */
    public synchronized int setSpellCorrectionMode(ET9ASPCMODE mode)
    {
        // Sends the enum's zero-based ordinal, so EXACT is sent as 1.
        return nativeSetSpellCorrectionMode(mode.ordinal());
    }

    public synchronized boolean isKnowWord(String word)
    {
        if (null == word)
        {
            IMELog.w(false, TAG, "word is null pointer.");
            return false;
        }
        final String pureWord = pureCandStr(word);
        // The mark is stripped first so an auto-completed candidate is checked as its plain text;
        // the word's length goes in the saveWord argument, and only a native result of exactly 1
        // counts as known.
        boolean ret = nativeIsKnownWord(pureWord.toCharArray(), pureWord.length()) == 1 ? true : false;
        return ret;
    }

    /**
     * Remove the auto complete pattern from specific candidate string.
     * 
     * @param candStr
     * @return the pure candidate string without special mark
     */
    public static String pureCandStr(String candStr)
    {
        // Null is logged with a stack trace and turned into an empty string, so callers always
        // receive a non-null result.
        if (candStr == null)
        {
        	Log.w(TAG, "[pureCandStr] CandString is null. Change it to empty string.");
        	(new Exception()).printStackTrace();
        	candStr = "";
        }
        else
        {
            final int idx_start = candStr.indexOf('<');
            final int idx_end = candStr.indexOf('>');

            // Uses only the first '<' and the first '>'. "ab<cd>ef" becomes "ab" + "cd" = "abcd",
            // dropping everything from '>' onward; ">a<" is returned unchanged because '>' comes
            // before '<'.
            if (-1 != idx_start && -1 != idx_end && idx_start < idx_end)
            {
                candStr = candStr.substring(0, idx_start).concat(candStr.substring(idx_start + 1, idx_end));
            }
        }
        return candStr;
    }

    /**
     * Check the specific candidate string is auto-completed pattern or not
     * 
     * @param candStr
     * @return the result
     */
    public static boolean isAutoCompleted(String candStr)
    {
        boolean isAutoCompeted = false;
        if (candStr != null)
        {
            final int idx_start = candStr.indexOf('<');
            final int idx_end = candStr.indexOf('>');

            if (-1 != idx_start && -1 != idx_end && idx_start < idx_end)
            {
                isAutoCompeted = true;
            }
        }
        return isAutoCompeted;
    }

}
