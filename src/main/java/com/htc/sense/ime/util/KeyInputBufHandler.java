/*
 * Keeps the sequence of pressed keys for Chinese input as KeyInfo records holding the key code,
 * touch point, creation time and a cached map code. In non-smart ZY mode each key goes into one of
 * four slots chosen by its code group, and the sequence is rebuilt in slot order, so a new key in
 * a group replaces the old one. In other modes keys are simply appended. The mode is read from
 * HTCIMMData on every call. getMapCodes turns the sequence into map codes through the
 * KeyInitListener and caches each result in its record until a remap is requested.
 */
package com.htc.sense.ime.util;

import android.os.SystemClock;

import com.htc.sense.ime.HTCIMMData;

import java.util.ArrayList;
import java.util.List;

public class KeyInputBufHandler {
    /**
     * Set by setKeyRemapFlag. It makes the next getMapCodes call on a non-empty sequence recompute
     * every code, after which the flag is cleared.
     */
    private boolean mRemapFlag = false;
    private static final String LOG_TAG = "KeyInputBufHandler";
    private static final int DEBUG_DUMP = 3;

    public KeyInputBufHandler() {
        mKeySequence.clear();
        clearNonSmartZYBuf();
    }

    /**
     * False for keyboard number 2820 or the fixed layout resource id. True for input type 1 unless
     * both smart ZY flags are set. False otherwise.
     */
    public boolean isNonSmartZYInput() {
        boolean bRet = true;
        
        // Qwerty, Handwriting and SmartZY input's isNonSmartZY are false
        if (2820 == HTCIMMData.mKBDNum 
                || HTCIMMData.mKBDResID == 2131165362) {
            bRet = false;
        } else if (1 == HTCIMMData.mCPInputType &&
                   !(HTCIMMData.mCPZYSmartInput && HTCIMMData.sFeature_ZY_Phrase_Input)) 
        {
            bRet = true;
        } else bRet = false;

        return bRet;
    }

    /**
     * Only addNonSmartKey fills slots, so this is meaningful only in non-smart ZY mode.
     */
    public boolean hasTone() {
        return ((null != mBuff[3]) ? true : false);
    }

    public List<KeyInfo> mKeySequence = new ArrayList<KeyInfo>();

    /**
     * When null, each key's map code is its own key code.
     */
    KeyInitListener mCB = null;

    /*
     * Buffer slots of non-smart zy input, chosen by index (same as key code):
     * 200~220 => slot 0, 234~236 => slot 1, 221~233 => slot 2, 237~241 (BPMF tone) => slot 3.
     */
    private final int MAX_NONSMARTZY_BUF_SIZE = 4;

    private KeyInfo[] mBuff = new KeyInfo[MAX_NONSMARTZY_BUF_SIZE];

    char[] BPMF_TONE = {
            0x20, 0x2CA, 0x2C7, 0x2CB, 0x2D9
    };

    /**
     * True only for codes 237 to 241.
     */
    public boolean isBPMFTONE_Index(int index) {
        boolean bRet = false;

        switch (index) {
            case 237:
            case 238:
            case 239:
            case 240:
            case 241:
                bRet = true;
                break;

            default:
                break;
        }

        return bRet;
    }

    /**
     * Example: 239 returns BPMF_TONE[2] as a one-character string; any code outside 237 to 241
     * returns an empty string.
     */
    public String getBPMFToneByIndex(int index) {
        StringBuilder b = new StringBuilder();
        switch (index) {
            case 237: {
                b.append(BPMF_TONE[0]);
                break;
            }

            case 238: {
                b.append(BPMF_TONE[1]);
                break;
            }
            case 239: {
                b.append(BPMF_TONE[2]);
                break;
            }
            case 240: {
                b.append(BPMF_TONE[3]);
                break;

            }
            case 241: {
                b.append(BPMF_TONE[4]);
                break;
            }

            default: {
                break;
            }
        }

        return b.toString();
    }

    /**
     * Example: with slot 0 holding key 205, adding 210 replaces it, and then adding 222 fills slot
     * 2, giving [210, 222]. A code outside every range creates a record that is discarded, leaving
     * the sequence unchanged.
     */
    protected void addNonSmartKey(int currentCode, int x, int y) {
        KeyInfo keyInfo;

        keyInfo = new KeyInfo(this, currentCode, x, y);
        if (isBPMFTONE_Index(currentCode))
            mBuff[3] = keyInfo;
        else if (currentCode >= 234 && currentCode <= 236)
            mBuff[1] = keyInfo;
        else if (currentCode >= 221 && currentCode <= 233)
            mBuff[2] = keyInfo;
        else if (currentCode >= 200 && currentCode <= 220)
            mBuff[0] = keyInfo;

        buildNonSmartKeySequence();
    }

    /**
     * The order follows the slots, not the order of key presses; a tone pressed first still ends
     * up last.
     */
    private void buildNonSmartKeySequence() {
        mKeySequence.clear();
        for (int i = 0; i < MAX_NONSMARTZY_BUF_SIZE; i++) {
            if (mBuff[i] != null)
                mKeySequence.add(mBuff[i]);
        }
    }

    public boolean AddKey(int currentCode, int x, int y) {
        if (isNonSmartZYInput()) {
            addNonSmartKey(currentCode, x, y);
        } else {
            mKeySequence.add(new KeyInfo(this, currentCode, x, y));
        }
        return true;
    }

    /**
     * The coordinates -1, -1 are stored as the touch point and passed unchanged to the callback.
     */
    public boolean AddKey(int currentCode) {
        if (isNonSmartZYInput()) {
            addNonSmartKey(currentCode, -1, -1);
        } else {
            mKeySequence.add(new KeyInfo(this, currentCode, -1, -1));
        }
        return true;
    }

    /**
     * In non-smart mode the highest filled slot is cleared, so the tone goes first and then slots
     * 2, 1 and 0, whatever the press order. Returns false only when the sequence is empty.
     */
    public boolean RemoveKey() {
        int index = mKeySequence.size();
        if (index > 0) {
            if (isNonSmartZYInput()) {
                for (int i = MAX_NONSMARTZY_BUF_SIZE - 1; i >= 0; i--) {
                    if (mBuff[i] != null) {
                        mBuff[i] = null;
                        break;
                    }
                }
                buildNonSmartKeySequence();
            } else {
                index--;
                mKeySequence.remove(index);
            }
            return true;
        }
        return false;
    }

    public void RemoveAllKeys() {
        mKeySequence.clear();
        clearNonSmartZYBuf();
    }
    
    protected void clearNonSmartZYBuf() {
        for (int i = 0; i < MAX_NONSMARTZY_BUF_SIZE; i++) {
            mBuff[i] = null;
        }
    }

    /**
     * count keys and tone
     *
     * @return number of keys in the sequence
     */
    public int getKeyCount() {
        return mKeySequence.size();
    }

    /**
     * remove key and tone
     *
     * @param keyCount number of keys to remove
     * @return number of keys left
     */
    public int consumeKeys(int keyCount) {
        int restKeyCount = 0;
        if (isNonSmartZYInput()) {
            RemoveAllKeys();
        } else {
            if (keyCount > mKeySequence.size()) {
                while (mKeySequence.size() > 0)
                    mKeySequence.remove(0);
            } else {
                for (int i = 0; i < keyCount; i++)
                    mKeySequence.remove(0);
                restKeyCount = mKeySequence.size();
            }
        }
        return restKeyCount;
    }

    /**
     * debug key sequence
     */
    public void dump() {
        int keyCount = mKeySequence.size();
        KeyInfo keyInfo;
        for (int i = 0; i < keyCount; i++) {
            keyInfo = mKeySequence.get(i);
            if (IMELog.isLoggable(DEBUG_DUMP)) {
                IMELog.i(false, LOG_TAG, "Element[" + i + "] (index,x,y,map_code)=("+ keyInfo.m_index + "," + keyInfo.m_x 
                        + "," + keyInfo.m_y + "," + keyInfo.m_lastMapCode + ")");
            }
            // The callback result is ignored here, so only the callback's side effects matter.
            if (mCB != null) {
                mCB.getMapKeyCode(keyInfo.m_index, keyInfo.m_x, keyInfo.m_y);
            }
        }
    }

    /*
     * @return : map codes of the key sequence, or null when empty. A code is computed again when
     * none is cached or a remap was requested.
     */ 
    public int[] getMapCodes() {
        int keyCount = mKeySequence.size();
        int[] mapCodeBuf = null;
        KeyInfo keyInfo;
        
        if (keyCount != 0) {
            mapCodeBuf = new int[keyCount];
            for (int i = 0; i < keyCount; i++) {
                keyInfo = mKeySequence.get(i);
                // A cached code is used unless it is -1 or a remap was requested.
                if (keyInfo.m_lastMapCode != -1 && !mRemapFlag) {
                    mapCodeBuf[i] = keyInfo.m_lastMapCode;
                } else {
                    if (null != mCB) {
                        mapCodeBuf[i] = mCB.getMapKeyCode(keyInfo.m_index, keyInfo.m_x, keyInfo.m_y);
                    } else {
                        mapCodeBuf[i] = keyInfo.m_index;
                    }
                    // Inserting the new record at i and removing the old one, now at i+1, keeps
                    // the size and order the same. The new record also gets a fresh m_time.
                    mKeySequence.add(i, new KeyInfo(this, keyInfo.m_index, keyInfo.m_x, keyInfo.m_y, mapCodeBuf[i]));
                    mKeySequence.remove(i + 1);
                }
            }
            // Cleared only when the sequence is non-empty; with an empty sequence a remap request
            // stays pending.
            mRemapFlag = false;
        }
        return mapCodeBuf;
    }

    public void setKeyRemapFlag(boolean request) {
        mRemapFlag = request;
    }

    public void setCallback(KeyInitListener callback) {
        mCB = callback;
    }

    public static class KeyInfo {
        final KeyInputBufHandler owner;
        public int m_x;
        public int m_y;
        public int m_index;
        /**
         * Set when the record is created; a remap replaces the record, so afterwards it holds the
         * remap time.
         */
        public long m_time;
        /**
         * -1 means no map code has been cached yet.
         */
        public int m_lastMapCode;

        public KeyInfo(KeyInputBufHandler keyInputBufHandler, int index, int x, int y) 
        {
            owner = keyInputBufHandler;
            m_x = x;
            m_y = y;
            m_index = index;
            m_time = SystemClock.uptimeMillis();
            m_lastMapCode = -1;
        }

        public KeyInfo(KeyInputBufHandler keyInputBufHandler, int index, int x, int y, int lastMapCode) 
        {
            owner = keyInputBufHandler;
            m_x = x;
            m_y = y;
            m_index = index;
            m_time = SystemClock.uptimeMillis();
            m_lastMapCode = lastMapCode;
        }
    }

    /**
     * Converts a key code and its touch point into a map code.
     */
    public interface KeyInitListener {
        public int getMapKeyCode(int index, int x, int y);
    }
}
