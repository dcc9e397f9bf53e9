/*
 * Keeps an ordered circle of keyboard entries, each a SwitchObj holding a keyboard number and a
 * language number, built from bit masks stored in shared preferences, and moves the active entry
 * through it. Construction reads the masks and builds the circle. updateCircle rebuilds it later,
 * but only when the stored values changed. The switch methods all end in switchSIP(int, boolean),
 * which either tells the loaded keyboard about a language change or loads another keyboard through
 * setSIP, then writes the new default as single-bit masks. While the content-sensitive checker
 * reports CS_ON, its position stands in for mSwitchPosition. Much of the working state is in
 * static HTCIMMData fields shared with the rest of the service.
 */
package com.htc.sense.ime.switcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.R;
import com.htc.sense.ime.switcher.ContentSensitiveChecker.CS_State;
import com.htc.sense.ime.switcher.SIPSwitcherMapInfo.LanguageMapInfo;
import com.htc.sense.ime.util.CustomizeUtil;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.LogUtil;
import com.htc.sense.ime.util.SIPUtils;
import com.htc.sense.ime.util.SPUtils;
import com.htc.sense.ime.util.SmartRecoderUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Instance fields hold the enabled masks and the current position. The static *Def fields hold the
 * default entry as single-bit masks and are shared by every instance of this class.
 */
public class SIPSwitcher {
    static final String TAG = "SIPSwitcher";

    final public static int KEYBOARDTYPE_ALL 	= 0;
    final public static int KEYBOARDTYPE_HALF 	= 1;
    final public static int KEYBOARDTYPE_QWERTY = 2;

    /**
     * getLanguageString(INPUTDIR) leaves the position unchanged for CURRENT. switchSIP(INPUTDIR)
     * treats any value other than NEXT as a step backwards.
     */
    public enum INPUTDIR {
        CURRENT,
        NEXT,
        PREV,
    }

    /**
     * Bit i set puts keyboard i (0 to 6) into the circle. readSetting and updateCircleInner
     * replace a stored 0 with 1, so keyboard 0 is enabled when nothing else is.
     */
    int mSIPSelect    =   0;
    /**
     * Set to 2 when the active entry's layout is qwerty, qwertz or azerty and to 1 otherwise, by
     * switchSIP and getCurSIPID. It picks the portrait map key and the type saved by
     * saveCurrentConfig.
     */
    int mSIPType = 0;
    /**
     * Holds 0 (KEYBOARDTYPE_ALL) until isQWERTYSIPStyle first fills it with 0 for qwerty, 1 for
     * azerty or 2 for qwertz.
     */
    int mSIPType_Subtype = KEYBOARDTYPE_ALL;
    /**
     * Bit j (0 to 38) adds keyboard 0 with language j to the circle. A stored 0 is replaced by 1,
     * which means language 0 only.
     */
    long mEIMELangSelect  = 0;
    /**
     * Bit j (0 to 12) adds a keyboard 6 entry with language j.
     */
    long mTalvatixLangSelect = 0;

    /**
     * The default entry as 1 << keyboard number. Together with the two language defaults it
     * chooses the start position in createSwitchCircle, and switchSIP stores it after each switch.
     */
    static int mSIPSelectDef = 0;                    // default keyboard
    static long mEIMELangSelectDef  = 0;  // default keyboard
    static long mIndicLangSelectDef = 0;             // default indic language

    /**
     * True only while switchSIPFromLongPress runs. It stops switchSIP from handing off to
     * RETURN_IME_ID when the target equals mMyanmarInitPosition.
     */
    private boolean mSkipChangeToMMR = false;

    /**
     * Cached index of a keyboard 0 entry for findLatinIMIdx. It is checked again on every call
     * because the circle can be rebuilt in between.
     */
    private int mLatinIMIdx = 0;

    private SwitcherMenu    mSM;
    private SpellCheckerUpdater mSCU;
    private ContentSensitiveChecker mCSChecker;

    /**
     * Never empty once createSwitchCircle has run, because that method adds a keyboard 0, language
     * 0 entry when the masks produce none. mSwitchPosition indexes into this list.
     */
    protected List<SwitchObj> mSwitchSIPList;
    protected int mSwitchPosition;

    HTCIMEService mHTCIMMService;

    /**
     * A value of -1 means unset. extraCircleCheckMMR fills these fields from HTCIMMData,
     * resetMMRParam sets them back to -1, and switchSIP checks them before every switch.
     */
    int mMyanmarStatus = -1;
    int mMyanmarInitPosition = -1;
    int mMyanmarCurPosition = -1;

    /**
     * The service must be stored first, because initSettings builds its helpers and reads
     * preferences through it.
     */
    public SIPSwitcher(HTCIMEService HTCIMMService) {
        mHTCIMMService = HTCIMMService;
        initSettings();
    }

    /**
     * Steps one entry forward and wraps after the last one. In CS mode the step starts at the
     * checker's position: for example, CS position 2 in a 3-entry circle gives (2+1)%3 = 0. The CS
     * state is cleared only after switchSIP, because switchSIP reads it to choose the old entry
     * and the branch.
     */
    public void swicthSIP() {
        if (mCSChecker.getCSSStatus() == CS_State.CS_OFF) {
            switchSIP((mSwitchPosition+1)%mSwitchSIPList.size(), false);
        } else {
            switchSIP((mCSChecker.getCSPosition()+1)%mSwitchSIPList.size(), false);
            mCSChecker.clearCSSStatus();
        }

        /** [User Profiling] */
        if (HTCIMMData.sFeature_UserProfilingLog) {
            // Counts language-key presses for the profiling log.
            LogUtil.mLangKey++;
        }
    }

    /**
     * Switches to the entry whose display name equals strLocale, ignoring case. Nothing happens
     * when strLocale is null or when no entry matches.
     */
    public void switchSIP(String strLocale) {
        if (strLocale == null) {
            return;
        }

        final SIPSwitcherMapInfo sipSwitcherMapInfo = SIPSwitcherMapInfo.getSIPSwitcherMapInfo(mHTCIMMService);
        CustomizeUtil.getIMESettingsData(mHTCIMMService);
        int pos = -1;
        for (int i = 0, n = mSwitchSIPList.size(); i < n; i++) {
            SwitchObj so = mSwitchSIPList.get(i);
            // Keyboard 0 entries are compared against both the display name and the settings name
            // from table 0, keyed by language.
            if (so.getsip() == 0) {
                String ptnDisplay = sipSwitcherMapInfo.getDisplay(0, so.getlang());
                String ptnSettingsDisplay = sipSwitcherMapInfo.getSettingsDisplay(0, so.getlang());
                if (strLocale.equalsIgnoreCase(ptnDisplay) || strLocale.equalsIgnoreCase(ptnSettingsDisplay)) {
                    pos = i;
                    break;
                }
            } else if (so.getsip() == 6) {
                String indicDisplay = sipSwitcherMapInfo.getDisplay(2, so.getlang());
                String indicSettingsDisplay = sipSwitcherMapInfo.getSettingsDisplay(2, so.getlang());
                if (strLocale.equalsIgnoreCase(indicDisplay) || strLocale.equalsIgnoreCase(indicSettingsDisplay)) {
                    pos = i;
                    break;
                }
            } else {
                // Other keyboards use table 1, keyed by the keyboard number, and only its display
                // name.
                String display = sipSwitcherMapInfo.getDisplay(1, so.getsip());
                if (strLocale.equalsIgnoreCase(display)) {
                    pos = i;
                    break;
                } else {
                    // Fallback comparison with SmartRecoderUtil.zh_type indexed by keyboard
                    // number. It records pos without breaking, so the scan continues and a later
                    // match replaces it.
                    if (SmartRecoderUtil.zh_type[so.getsip()].equalsIgnoreCase(strLocale)) {
                        pos = i;
                    }
                }
            }
        }
        if (pos >= 0) {
            switchSIP(pos, false);
        }
    }
    /**
     * Sets the long-press flag only for the duration of one switchSIP call, then resets it.
     */
    public void switchSIPFromLongPress(int switch_position, boolean original_skipChangeToMMR ) {
        mSkipChangeToMMR = true;
        switchSIP(switch_position, original_skipChangeToMMR);
        mSkipChangeToMMR = false;
    }

    /**
     * Makes entry switch_position current. It returns early when the service is null, during an
     * orientation test, or when the index is out of range. Otherwise it picks the old entry, moves
     * mSwitchPosition, and either notifies the loaded keyboard or loads another one. Last, it
     * stores the new defaults and updates the spell checker.
     */
    public void switchSIP(int switch_position, boolean original_skipChangeToMMR ) {
        SwitchObj oldSP, newSP;

        if (HTCIMMData.mEnableProfilingLog)
            IMELog.v(false, "AutoTest", "[AutoProf](301) [OTHER][HTC_IME][SWITCH KEYBOARD][START]");

        if (IMELog.isLoggable(Log.DEBUG))
            IMELog.d(false, TAG, "swicthSIP(specific) - switch_position - " + switch_position
                + ", mSwitchSIPList.size() - " + mSwitchSIPList.size() + ", mSwitchPosition - " + mSwitchPosition);

        if ( mHTCIMMService == null ) {
            Log.w(TAG, "null service when switch");
            return;
        }

        if (HTCIMMData.mDuringOrientationTest) {
            Log.w(TAG, "Orientation change, do not switch!");
            return;
        }
        if ( switch_position < 0 || switch_position >= mSwitchSIPList.size() ) {
            Log.w(TAG, "switch pos out of bound");
            return;
        }
        // In immediate mode, a remembered last typed position overrides the requested one unless
        // it is already current. For example, mMyanmarLastTypedPosition 3 with mSwitchPosition 1
        // switches to 3, whatever was asked.
        boolean bSwitchToMMR = false;
        if (HTCIMMData.mMyanmarLastTypedPosition != -1 && HTCIMMData.mChangeMMRImmediately) {
            if(HTCIMMData.mMyanmarLastTypedPosition != mSwitchPosition) {
                switch_position = HTCIMMData.mMyanmarLastTypedPosition;
                bSwitchToMMR = true;
            }
        }
        // Remembers the position being left, so the next immediate switch can return to it. This
        // runs after the override above.
        if (HTCIMMData.mChangeMMRImmediately) {
            HTCIMMData.mMyanmarLastTypedPosition = mSwitchPosition;
        }

        // In CS mode the entry being left is the checker's position, not mSwitchPosition.
        if (mCSChecker.getCSSStatus() == CS_State.CS_ON) {
            oldSP = mSwitchSIPList.get(mCSChecker.getCSPosition());
        } else {
            oldSP = mSwitchSIPList.get(mSwitchPosition);
        }
        // The position moves before the checks below, so it has already changed even when control
        // passes to another input method.
        mSwitchPosition = switch_position;
        newSP = mSwitchSIPList.get(mSwitchPosition);

        if (HTCIMMData.IS_MMR_PROJECT &&
                IMELog.isLoggable(Log.DEBUG))
            IMELog.d(false, TAG, "mMyanmarStatus: " + mMyanmarStatus + " mMyanmarCurPosition: " + mMyanmarCurPosition + " mSwitchPosition: " + mSwitchPosition);
        // Active only after extraCircleCheckMMR has set mMyanmarStatus. In immediate mode, status
        // -10 hands off to RETURN_IME_ID unless this call is the override from above. Otherwise,
        // reaching mMyanmarInitPosition hands off unless the long-press flag is set. When neither
        // hands off, immediate mode ends and the position is recorded.
        if (mMyanmarStatus != -1) {
            if (HTCIMMData.mChangeMMRImmediately) {
                if (!bSwitchToMMR && mMyanmarStatus == -10) {
                    SIPUtils.doChangeIM(HTCIMMData.RETURN_IME_ID);
                    return;
                }
            } else {
                if (mMyanmarInitPosition == mSwitchPosition && !mSkipChangeToMMR) {
                    SIPUtils.doChangeIM(HTCIMMData.RETURN_IME_ID);
                    return;
                }
            }
            HTCIMMData.mChangeMMRImmediately = false;
            mMyanmarCurPosition = mSwitchPosition;
        }

        // One slot is shared by both calls. The second call overwrites it, so mSIPType_Subtype
        // ends up describing the new entry.
        int []subTypes = new int[1];
        int nOldSipTypes = isQWERTYSIPStyle(mHTCIMMService, oldSP, subTypes, null) ? 2 : 1;
        int nNewSipTypes = isQWERTYSIPStyle(mHTCIMMService, newSP, subTypes, null) ? 2 : 1;
        mSIPType = nNewSipTypes;
        mSIPType_Subtype = subTypes[0];
        // A change of layout family forces a keyboard reload only outside landscape. For example,
        // old 1 and new 2 in portrait gives true; the same pair in landscape gives false, and the
        // loaded keyboard is only notified.
        boolean isSwitchKeyboardType = ((nNewSipTypes != nOldSipTypes)&&
                (HTCIMMData.mOrientation != Configuration.ORIENTATION_LANDSCAPE));

        if ( IMELog.isLoggable(Log.DEBUG) )
            IMELog.i(false, TAG,  "mOldSP - "  + oldSP.toString() + ", mNewSP - " + newSP.toString());

        if (IMELog.isLoggable(Log.DEBUG))
            IMELog.i(false, TAG, "isSwitchKeyboardType - " + isSwitchKeyboardType);

        final Context context = mHTCIMMService;
        final SharedPreferences settings = SIPUtils.getDefaultSharedPreferences(context);
        final Resources res = context.getResources();
        // Leaving CS mode for a keyboard 0 entry. With the loaded sipID 0, 1 or 2, the language is
        // stored and the keyboard is reloaded or notified with code 1002. With any other sipID
        // nothing happens in this branch.
        if (mCSChecker.getCSSStatus() == CS_State.CS_ON && newSP.getsip() == 0) {
            if (HTCIMMData.mCurrSIP.getSIPData().sipID == 2
                || HTCIMMData.mCurrSIP.getSIPData().sipID == 1
                || HTCIMMData.mCurrSIP.getSIPData().sipID == 0) {

                // Cleared before getCurSIPID runs, so that method reads mSwitchPosition rather
                // than the checker's position.
                mCSChecker.clearCSSStatus();

                HTCIMMData.mLanguage = newSP.getlang();
                if (settings != null && res != null) {
                    settings.edit().putString(res.getString(R.string.pref_key_lang_english), Integer.toString(HTCIMMData.mLanguage)).apply();
                }

                if ( isSwitchKeyboardType) {
                    // getCurSIPID computes the id from the new entry and also refreshes mSIPType.
                    int sipId = getCurSIPID();
                    mHTCIMMService.setSIP(sipId, false);
                    HTCIMMData.mPortPrimarySIP = sipId;
                } else {
                    // No layout change: the loaded keyboard is told about the new language with
                    // code 1002 instead of being reloaded.
                    HTCIMMData.mCurrSIP.notify(1002, 0, "");
                }

                mHTCIMMService.mHTCIMMView.refreshIMMView();
            }
        } else if (newSP.getsip() == 0 && oldSP.getsip() == 0){
            if (newSP.getlang() != oldSP.getlang()) {
                if (HTCIMMData.mCurrSIP.getSIPData().sipID == 2
                    || HTCIMMData.mCurrSIP.getSIPData().sipID == 1
                    || HTCIMMData.mCurrSIP.getSIPData().sipID == 0 ) {

                HTCIMMData.mLanguage = newSP.getlang();
                if (settings != null && res != null) {
                    settings.edit().putString(res.getString(R.string.pref_key_lang_english), Integer.toString(HTCIMMData.mLanguage)).apply();
                }

                if ( isSwitchKeyboardType) {
                    int sipId = getCurSIPID();
                    mHTCIMMService.setSIP(sipId, false);
                    HTCIMMData.mPortPrimarySIP = sipId;
                } else {
                    HTCIMMData.mCurrSIP.notify(1002, 0, "");
                }

                mHTCIMMService.mHTCIMMView.refreshIMMView();
                }
            }
        } else if (mCSChecker.getCSSStatus() == CS_State.CS_OFF && newSP.getsip() == 6 && oldSP.getsip() == 6) {    // from Indic lang to other Indic lang
            if (newSP.getlang() != oldSP.getlang()) {
                if (HTCIMMData.mCurrSIP.getSIPData().sipID == 25
                    || HTCIMMData.mCurrSIP.getSIPData().sipID == 13
                    ) {

                    HTCIMMData.mIndicLanguage = newSP.getlang();

                    if ( isSwitchKeyboardType) {
                        int sipId = getCurSIPID();
                        mHTCIMMService.setSIP(sipId, false);
                        HTCIMMData.mPortPrimarySIP = sipId;
                    } else {
                        HTCIMMData.mCurrSIP.notify(1002, 0, "");
                    }

                    mHTCIMMService.mHTCIMMView.refreshIMMView();
                }
            }
        } else {
            // Every other pair of entries, for example keyboard 0 to keyboard 3, loads a new
            // keyboard. The language is published first, then the ids are looked up.
            if ( newSP.getsip() == 0 ) {
                HTCIMMData.mLanguage = newSP.getlang();

                if (settings != null && res != null) {
                    settings.edit().putString(res.getString(R.string.pref_key_lang_english), Integer.toString(HTCIMMData.mLanguage)).apply();
                }
            } else if ( newSP.getsip() == 6 ) {
                HTCIMMData.mIndicLanguage = newSP.getlang();
            }

            int tmpHwrSID;
            // The portrait key adds bit (nNewSipTypes + 16) to the keyboard bit. For example,
            // keyboard 3 with a qwerty-style layout gives (1<<3) + (1<<18) = 262152. Landscape
            // uses the keyboard bit alone.
            if (1 == HTCIMMData.mOrientation) { //Portrait
                tmpHwrSID = SIPSwitcherData.IME_INPUTMETHOD_MAP.get((1<<newSP.getsip()) + (1<<(nNewSipTypes+16)));
            } else { //Landscape
                tmpHwrSID = SIPSwitcherData.IME_INPUTMETHOD_MAP_LAND.get(1<<newSP.getsip());
            }

            // Both primary ids are refreshed whatever the current orientation.
            HTCIMMData.mLandPrimarySIP = SIPSwitcherData.IME_INPUTMETHOD_MAP_LAND.get(1<<newSP.getsip());
            HTCIMMData.mPortPrimarySIP = SIPSwitcherData.IME_INPUTMETHOD_MAP.get((1<<newSP.getsip()) + (1<<(nNewSipTypes+16)));
            // use the current handwriting recognizer SID
            if ( isSIPPPHighPort(tmpHwrSID) ) {
                // Only the primary id of the matching orientation is replaced: 17 in portrait, 9
                // in landscape.
                tmpHwrSID = HTCIMMData.mCurrPortHWRSID;
                HTCIMMData.mPortPrimarySIP = HTCIMMData.mCurrPortHWRSID;
            } else if ( isSIPPPHighLand(tmpHwrSID) ) {
                tmpHwrSID = HTCIMMData.mCurrLandHWRSID;
                HTCIMMData.mLandPrimarySIP = HTCIMMData.mCurrLandHWRSID;
            }
            mHTCIMMService.setSIP(tmpHwrSID, false);

            if(HTCIMMData.mbUseHWkeyboard) {
                // With a hardware keyboard in use, that path gets the same id.
                mHTCIMMService.setSIPForHWKB(tmpHwrSID);
            }
        }

        // Runs on every path that gets past the early returns. For example, keyboard 6 with
        // language 4 gives mSIPSelectDef 64 and mIndicLangSelectDef 16, while the keyboard 0
        // default keeps its previous value.
        mSIPSelectDef = 1 << newSP.getsip();

        if ( newSP.getsip() == 0 ) {
            mEIMELangSelectDef = (1L << newSP.getlang());
        } else if ( newSP.getsip() == 6 ) {
            mIndicLangSelectDef = (1L << newSP.getlang());
        }

        // Update preference
        SPUtils.spPut(settings, res, R.string.pref_key_inputmethod_select_def, mSIPSelectDef);
        SPUtils.spPut(settings, res, R.string.pref_key_inputmethod_latin_select_def, mEIMELangSelectDef);
        SPUtils.spPut(settings, res, R.string.pref_key_inputmethod_indic_select_def, mIndicLangSelectDef);

        // Runs last, after the language state for the new entry has been set.
        mSCU.updateLanguageToLatinProvider();

        if (HTCIMMData.mEnableProfilingLog)
            IMELog.v(false, "AutoTest", "[AutoProf](302) [OTHER][HTC_IME][SWITCH KEYBOARD][FINISH]");
    }

    /**
     * The order matters: mCSChecker must exist before createSwitchCircle clears it, and
     * readSetting must fill the masks before the circle is built.
     */
    private void initSettings() {
        mSM = new SwitcherMenu(mHTCIMMService, this);
        mSCU = mHTCIMMService.getSpellCheckerUpdater();
        mCSChecker = new ContentSensitiveChecker(mHTCIMMService, this);

        // Country code of the configured locale, passed to SwitchObj.constructZHDiaplayMapping
        // before any SwitchObj is created here.
        String lang = mHTCIMMService.getResources().getConfiguration().locale.getCountry();
        SwitchObj.constructZHDiaplayMapping(lang);

        readSetting();
        initSwitchCircle();
    }

    private void initSwitchCircle() {
        if (IMELog.isLoggable(Log.DEBUG))        IMELog.i(false, TAG, "initSwitchCircle");

        mSwitchSIPList = new ArrayList<SwitchObj>();
        createSwitchCircle();
        DBGLOG();
    }

    /**
     * Rebuilds the list from the masks and clears the CS state. It then picks the default position
     * and publishes that entry's language to HTCIMMData.
     */
    private void createSwitchCircle() {
        if (IMELog.isLoggable(Log.DEBUG))
            IMELog.i(false, TAG, "createSwitchCircle - mSIPSelect - " + mSIPSelect + ", mEIMELangSelect - " + mEIMELangSelect);

        mSwitchSIPList.clear();
        mCSChecker.clearCSSStatus();

        final SIPSwitcherMapInfo sipSwitcherMapInfo = SIPSwitcherMapInfo.getSIPSwitcherMapInfo(mHTCIMMService);
        // The circle is built from bit masks: bit i of mSIPSelect enables keyboard i; for i == 0
        // each set bit j of mEIMELangSelect adds one Latin language entry, for i == 6 each set bit
        // of mTalvatixLangSelect adds one Indic entry, and any other i adds a single entry with lang
        // 0. Example: mSIPSelect = 0b1000011 with mEIMELangSelect = 0b101 gives Latin lang 0,
        // Latin lang 2, keyboard 1, then the Indic entries, in that order.
        for ( int i = 0; i < 7; i++ ) {
            if ( (mSIPSelect & (1 << i)) != 0 ) {
                if ( i == 0 ) {
                    // Covers language bits 0 to 38; bits above 38 in mEIMELangSelect are ignored.
                    for ( int j = 0; j < 39; j++ ) {
                        if ( (mEIMELangSelect & (1L << j)) != 0 ) {
                            mSwitchSIPList.add(new SwitchObj(i, j, sipSwitcherMapInfo.getDisplay(0, j)));
                        }
                    }
                } else if ( i == 6 ) {
                    // Covers language bits 0 to 12 of mTalvatixLangSelect.
                    for ( int j = 0; j < 13; j++ ) {
                        if ( (mTalvatixLangSelect & (1L << j)) != 0 ) {
                            mSwitchSIPList.add(new SwitchObj(i, j, sipSwitcherMapInfo.getDisplay(2, j)));
                        }
                    }
                } else {
                    mSwitchSIPList.add(new SwitchObj(i, 0, sipSwitcherMapInfo.getDisplay(1, i)));
                }
            }
        }

        if ( IMELog.isLoggable(Log.DEBUG) )
            IMELog.d(false, TAG,  "createSwitchCircle - mSwitchSIPList.size() - " + mSwitchSIPList.size()
                + ", mSIPSelectDef - " + mSIPSelectDef + ", mEIMELangSelectDef - " + mEIMELangSelectDef);

        // When no entry was produced, one keyboard 0, language 0 entry is added, so later
        // get(mSwitchPosition) calls always have an element.
        if ( mSwitchSIPList.size() == 0 ) {
            mSwitchSIPList.add(new SwitchObj(0, 0, sipSwitcherMapInfo.getDisplay(0, 0)));
            Log.w(TAG, "mSwitchSIPList is empty in createSwitchCircle()");
        }

        // -1 marks that no entry has matched the stored default yet.
        mSwitchPosition = -1;
        int nCount = mSwitchSIPList.size();
        // With keyboard 0 as the default, the entry must also match the single language bit. For
        // example, mEIMELangSelectDef 4 matches the keyboard 0 entry with language 2.
        if ( mSIPSelectDef == (1 << 0)) {
            for ( int i = 0; i < nCount; i++ ) {
                if ((1L << mSwitchSIPList.get(i).getlang()) == mEIMELangSelectDef && mSwitchSIPList.get(i).getsip() == 0) {
                    mSwitchPosition = i;
                    break;
                }
            }
        } else if ( mSIPSelectDef == (1 << 6)) {
            // The keyboard 6 default matches mIndicLangSelectDef in the same way.
            for ( int i = 0; i < nCount; i++ ) {
                if ((1L << mSwitchSIPList.get(i).getlang()) == mIndicLangSelectDef && mSwitchSIPList.get(i).getsip() == 6) {
                    mSwitchPosition = i;
                    break;
                }
            }
        } else {
            // Other keyboards match on the keyboard bit only, so the first entry with that
            // keyboard wins.
            for ( int i = 0; i < nCount; i++ ) {
                if ( (1 << mSwitchSIPList.get(i).getsip()) == mSIPSelectDef ) {
                    mSwitchPosition = i;
                    break;
                }
            }
        }
        // No entry matched, for example when the default language's bit is not set in
        // mEIMELangSelect. The first entry becomes the default and its masks are stored;
        // mIndicLangSelectDef is left as it was.
        if ( mSwitchPosition == -1 ) {
            mSwitchPosition = 0;
            SwitchObj sp = mSwitchSIPList.get(mSwitchPosition);
            mSIPSelectDef = 1 << sp.getsip();
            // Entries for keyboards 1 to 5 carry language 0, so a first entry of that kind sets
            // this to 1.
            mEIMELangSelectDef = (1L << sp.getlang());

            final SharedPreferences settings    = SIPUtils.getDefaultSharedPreferences(mHTCIMMService);
            final Resources res                 = mHTCIMMService.getResources();
            if (settings != null && res != null) {
                SPUtils.spPut(settings, res, R.string.pref_key_inputmethod_select_def, mSIPSelectDef);
                SPUtils.spPut(settings, res, R.string.pref_key_inputmethod_latin_select_def, mEIMELangSelectDef);
            }
        }
        SwitchObj sp = mSwitchSIPList.get(mSwitchPosition);
        if ( IMELog.isLoggable(Log.DEBUG) )
            IMELog.i(false, TAG, "createSwitchCircle - sp - " + sp.toString());

        // The language of the chosen entry is published so the service agrees with the circle.
        if ( sp.getsip() == 0 ) {
            HTCIMMData.mLanguage = sp.getlang();
            if ( IMELog.isLoggable(Log.DEBUG) )
                IMELog.i(false, TAG, "HTCIMMData.mLanguage - " + HTCIMMData.mLanguage);
        }

        if ( sp.getsip() == 6 ) {
            HTCIMMData.mIndicLanguage = sp.getlang();
            if ( IMELog.isLoggable(Log.DEBUG) )
                IMELog.i(false, TAG, "HTCIMMData.mIndicLanguage - " + HTCIMMData.mIndicLanguage);
        }
    }

    /**
     * The casts require SPUtils.spGet to return an Integer for the keyboard key and Longs for the
     * language keys. Without settings or resources the fields keep their values.
     */
    private void readSetting() {
        if ( mHTCIMMService == null ) {
            Log.w(TAG, "null mHTCIMMService.");
            return ;
        } else {
            final SharedPreferences settings = SIPUtils.getDefaultSharedPreferences(mHTCIMMService);
            final Resources res = mHTCIMMService.getResources();

            if (settings != null && res != null) {
                mSIPSelect          = (Integer)SPUtils.spGet(settings, res, R.string.pref_key_inputmethod_select, "Latin");
                mEIMELangSelect     = (Long)SPUtils.spGet(settings, res, R.string.pref_key_inputmethod_latin_select, "English");
                mTalvatixLangSelect   = (Long)SPUtils.spGet(settings, res, R.string.pref_key_inputmethod_indic_select, "");

                if ( IMELog.isLoggable(Log.DEBUG) )
                    IMELog.i(false, TAG, "readSetting(), mEIMELangSelect - " + mEIMELangSelect + ", mSIPSelect - " + mSIPSelect);

                // Default value
                if ( mSIPSelect == 0) {
                    // An empty keyboard mask is replaced by 1, meaning keyboard 0 only, and
                    // written back.
                    mSIPSelect = 1;
                    SPUtils.spPut(settings, res, R.string.pref_key_inputmethod_select, mSIPSelect);
                }

                if( mEIMELangSelect == 0L) {
                    // An empty Latin language mask becomes 1, meaning language 0 only, and is
                    // written back.
                    mEIMELangSelect = 1L;
                    SPUtils.spPut(settings, res, R.string.pref_key_inputmethod_latin_select, mEIMELangSelect);
                }

                // The defaults are read without a zero check; createSwitchCircle falls back to the
                // first entry when a default matches nothing.
                mSIPSelectDef           = (Integer)SPUtils.spGet(settings, res, R.string.pref_key_inputmethod_select_def, "Latin");
                mEIMELangSelectDef      = (Long)SPUtils.spGet(settings, res, R.string.pref_key_inputmethod_latin_select_def, "English");
                mIndicLangSelectDef     = (Long)SPUtils.spGet(settings, res, R.string.pref_key_inputmethod_indic_select_def, "Hindi");

                if ( IMELog.isLoggable(Log.DEBUG) )
                    IMELog.i(false, TAG, "mSIPSelectDef - "  + mSIPSelectDef + ", mEIMELangSelectDef - " + mEIMELangSelectDef);
            }
        }
    }

    /**
     * The rebuild runs first, then the check that may move the position for the mMyanmar state.
     */
    public void updateCircle() {
        updateCircleInner();
        extraCircleCheckMMR();
    }

    /**
     * Reads the six stored values, turns zeros into 1, and rebuilds only when one of the compared
     * values differs or SIPSwitcherData.Language_Change is set.
     */
    private void updateCircleInner() {   // rebuild the circle when the preferences changed
        final SharedPreferences settings    = SIPUtils.getDefaultSharedPreferences(mHTCIMMService);

        if (settings == null) {
            return;
        }

        final Resources res                 = mHTCIMMService.getResources();
        int newSIPSelect          = (Integer)SPUtils.spGet(settings, res, R.string.pref_key_inputmethod_select, "-1");
        long newLatinLangSelect       = (Long)SPUtils.spGet(settings, res, R.string.pref_key_inputmethod_latin_select, "-1");
        long newTalvatixLangSelect      = (Long)SPUtils.spGet(settings, res, R.string.pref_key_inputmethod_indic_select, "-1");

        int newSIPSelectDef       = (Integer)SPUtils.spGet(settings, res, R.string.pref_key_inputmethod_select_def, "-1");
        long newLatinLangSelectDef    = (Long)SPUtils.spGet(settings, res, R.string.pref_key_inputmethod_latin_select_def, "-1");
        long newIndicLangSelectDef    = (Long)SPUtils.spGet(settings, res, R.string.pref_key_inputmethod_indic_select_def, "-1");

        if ( IMELog.isLoggable(Log.DEBUG) ) {
            IMELog.i(false, TAG,  "mSIPSelect - "  + mSIPSelect + ", mEIMELangSelect - " + mEIMELangSelect + ", mTalvatixLangSelect - " + mTalvatixLangSelect
                    + " newSIPSelect - " + newSIPSelect + ", newLatinLangSelect - " + newLatinLangSelect + ", mTalvatixLangSelect - " + newTalvatixLangSelect);
            IMELog.i(false, TAG,  "mSIPSelectDef - "  + mSIPSelectDef + ", mEIMELangSelectDef - " + mEIMELangSelectDef + ", mTalvatixLangSelectDef - " + mIndicLangSelectDef
                    + " SIPSelectDef - " + newSIPSelectDef + ", LatinLangSelectDef - " + newLatinLangSelectDef + ", IndicLangSelectDef - " + newIndicLangSelectDef);
            // Reads the current entry, which relies on the circle already being built.
            IMELog.i(false, TAG, "updateCircle, HTCIMMData.mLanguage - " + HTCIMMData.mLanguage + ", curr= " + mSwitchSIPList.get(mSwitchPosition).toString());
        }

        // keep the current circle when a value could not be read
        if ( newSIPSelect == -1 || newLatinLangSelect == -1 || newTalvatixLangSelect == -1 ||
                newSIPSelectDef == -1 || newLatinLangSelectDef == -1 || newIndicLangSelectDef == -1 ) {
            if ( IMELog.isLoggable(Log.DEBUG) )
            	IMELog.i(false, TAG, "get value error, keep current");
            return;
        }

        // Unlike readSetting, this also raises the keyboard 6 mask and the three defaults from 0
        // to 1.
        if (newSIPSelect == 0) {
            newSIPSelect = 1;
        }
        if (newLatinLangSelect == 0) {
            newLatinLangSelect = 1L;
        }
        if (newTalvatixLangSelect == 0) {
            newTalvatixLangSelect = 1L;
        }
        if (newSIPSelectDef == 0) {
            newSIPSelectDef = 1;
        }
        if (newLatinLangSelectDef == 0) {
            newLatinLangSelectDef = 1L;
        }
        if (newIndicLangSelectDef == 0) {
            newIndicLangSelectDef = 1L;
        }

        if (newSIPSelect == mSIPSelect && newLatinLangSelect == mEIMELangSelect
                && newSIPSelectDef == mSIPSelectDef && newLatinLangSelectDef == mEIMELangSelectDef
                && mTalvatixLangSelect == newTalvatixLangSelect
                && SIPSwitcherData.Language_Change == false) {
            if (IMELog.isLoggable(Log.DEBUG))
                IMELog.i(false, TAG, "...SKIP update switch circle...");
            // With the circle kept, a drifted HTCIMMData.mLanguage is pulled back to the current
            // entry's language.
            if (HTCIMMData.mLanguage != mSwitchSIPList.get(mSwitchPosition).getlang()) {
                Log.w(TAG, "IME Service language not equal to switcher, HTCIMMData.mLanguage - " + HTCIMMData.mLanguage
                        + ", mSwitchSIPList.lang:" + mSwitchSIPList.get(mSwitchPosition).getlang());
                HTCIMMData.mLanguage = mSwitchSIPList.get(mSwitchPosition).getlang();
            }
        } else {
            // The cached values are replaced before createSwitchCircle, which reads them.
            mSIPSelect = newSIPSelect;
            mEIMELangSelect = newLatinLangSelect;
            mTalvatixLangSelect = newTalvatixLangSelect;
            mSIPSelectDef = newSIPSelectDef;
            mEIMELangSelectDef = newLatinLangSelectDef;
            mIndicLangSelectDef = newIndicLangSelectDef;

            createSwitchCircle();
            DBGLOG();

            // Cleared only after a rebuild, so a pending language change forces exactly one
            // rebuild.
            SIPSwitcherData.Language_Change = false;
        }
    }

    /**
     * Works only while HTCIMMData.mMMRFromM is set. It copies mMMRTargetSip into mMyanmarStatus
     * and then chooses a position. With status -10 and a remembered position, that position is
     * used as it is. Otherwise the first keyboard 0, language 0 entry (or index 0) is used on
     * first use, or mMyanmarCurPosition when it is still inside the list.
     */
    private void extraCircleCheckMMR() {
        if (HTCIMMData.mMMRFromM) {
            final Resources res = mHTCIMMService.getResources();

            mMyanmarStatus = HTCIMMData.mMMRTargetSip;
            if (mMyanmarStatus == -10 && HTCIMMData.mMyanmarLastTypedPosition!= -1) {
                // This path writes no defaults and no language.
                mMyanmarCurPosition = mSwitchPosition = HTCIMMData.mMyanmarLastTypedPosition;
                mMyanmarInitPosition = HTCIMMData.mMyanmarLastTypedPosition;
            } else {
                int nCount = mSwitchSIPList.size();
                if (mMyanmarCurPosition == -1) {
                    boolean find = false;
                    int defIdx = -1;
                    for (int i=0;i<nCount; i++) {
                        SwitchObj sp = mSwitchSIPList.get(i);
                        if ( sp.getsip() == 0 &&
                                sp.getlang() == 0) {
                            if (IMELog.isLoggable(Log.DEBUG))
                                IMELog.d(false, TAG, "get default eng: " + i);
                            find = true;
                            defIdx = i;
                            break;
                        }
                    }
                    if (!find) {
                        if (IMELog.isLoggable(Log.DEBUG))
                            IMELog.d(false, TAG, "no ENG, get first one....");
                        defIdx = 0;
                    }
                    mMyanmarCurPosition = mMyanmarInitPosition = defIdx;
                    mSwitchPosition = defIdx;
                } else {
                    // A stored position beyond a smaller circle is ignored, and mSwitchPosition
                    // keeps its current value.
                    if (mMyanmarCurPosition < nCount) {
                        mSwitchPosition = mMyanmarCurPosition;
                    }
                }
                final SharedPreferences settings = SIPUtils.getDefaultSharedPreferences(mHTCIMMService);

                SwitchObj sp = mSwitchSIPList.get(mSwitchPosition);
                // The chosen entry becomes the stored default, as in switchSIP.
                mSIPSelectDef = 1 << sp.getsip();
                if(sp.getsip() == 0) {
                    mEIMELangSelectDef = 1L << sp.getlang();
                } else if (sp.getsip() == 6) {
                    mIndicLangSelectDef = 1L << sp.getlang();
                }
                SPUtils.spPut(settings, res, R.string.pref_key_inputmethod_select_def, mSIPSelectDef);
                SPUtils.spPut(settings, res, R.string.pref_key_inputmethod_latin_select_def, mEIMELangSelectDef);
                SPUtils.spPut(settings, res, R.string.pref_key_inputmethod_indic_select_def, mIndicLangSelectDef);

                if ( IMELog.isLoggable(Log.DEBUG) )
                    IMELog.i(false, TAG, "createSwitchCircle - sp - " + sp.toString());

                if ( sp.getsip() == 0 ) {
                    HTCIMMData.mLanguage = sp.getlang();
                    if ( IMELog.isLoggable(Log.DEBUG) )
                        IMELog.i(false, TAG, "mData.mLanguage - " + HTCIMMData.mLanguage);
                }
            }
        }
    }

    /**
     * Keeps only bit 0 of the enabled keyboards and adds the value from
     * SwitcherUtils.getZHSIPShift. For example, stored mask 9 with a returned 4 gives (9 & 1) + 4
     * = 5. It then rebuilds the circle, moves to the first entry of that keyboard, and switches to
     * it.
     */
    public void forceUpdateZHSIP(int zh_sip_id) {
        if ( mHTCIMMService == null ) {
            Log.w(TAG, "null mHTCIMMService.");
        } else {
            final SharedPreferences settings    = SIPUtils.getDefaultSharedPreferences(mHTCIMMService);
            final Resources res                 = mHTCIMMService.getResources();

            if (settings != null && res != null) {
                int sip_select = ((Integer)SPUtils.spGet(settings, res, R.string.pref_key_inputmethod_select, "Latin")).intValue();

                final int bit_Latin = 1;
                final int bit_zh = SwitcherUtils.getZHSIPShift(zh_sip_id);

                sip_select = (sip_select & bit_Latin) + (bit_zh);
                if (IMELog.isLoggable(Log.DEBUG))
                    IMELog.i(false, TAG, "forceUpdateZHSIP sip_select - " + sip_select + ", zh_sip_id - " + bit_zh);
                SPUtils.spPut(settings, res, R.string.pref_key_inputmethod_select, sip_select);

                // update circle, but do not switch immediately
                updateCircle();

                // If no entry has that keyboard, mSwitchPosition keeps the value updateCircle
                // left.
                int nCount = mSwitchSIPList.size();
                mSIPSelectDef = bit_zh;
                for ( int i = 0; i < nCount; i++ ) {
                    if ( (1 << mSwitchSIPList.get(i).getsip()) == mSIPSelectDef ) {
                        mSwitchPosition = i;
                        break;
                    }
                }

                if (IMELog.isLoggable(Log.DEBUG))
                    IMELog.i(false, TAG, "mSIPSelectDef - " + mSIPSelectDef + ", mSwitchPosition - " + mSwitchPosition);
                switchSIP(mSwitchPosition, false);
            }
        }
    }

    /**
     * The name comes from the checker's position whenever the CS state is not CS_OFF.
     */
    public String getCurSIPDisplay()
    {
        int sp_pos = -1;
        if (IMELog.isLoggable(Log.DEBUG))
            IMELog.i(false, TAG, "getCurSIPDisplay - CSS.mPosition - " + mCSChecker.getCSPosition()
                    + ", CSS.mStatus - " + mCSChecker.getCSSStatus() + ", mSwitchPosition - " + mSwitchPosition);
        if (mCSChecker.getCSSStatus() == CS_State.CS_OFF) {
            sp_pos = mSwitchPosition;
        } else {
            sp_pos = mCSChecker.getCSPosition();
        }
        return mSwitchSIPList.get(sp_pos).getDisplayName();
    }

    /**
     * True for id 17 in orientation 1, which is Configuration.ORIENTATION_PORTRAIT.
     */
    private boolean isSIPPPHighPort( int zhSID)
    {
        return (17 == zhSID) && (1 == HTCIMMData.mOrientation);
    }

    /**
     * True for id 9 in orientation 2, which is Configuration.ORIENTATION_LANDSCAPE.
     */
    private boolean isSIPPPHighLand( int zhSID)
    {
        return (9 == zhSID) && (2 == HTCIMMData.mOrientation);
    }

    /**
     * Computes the keyboard id for the active entry without switching. As a side effect it
     * refreshes mSIPType, mSIPType_Subtype and, for ids 17 and 9, the primary id of that
     * orientation.
     */
    public int getCurSIPID () {
        SwitchObj sp = null;
        if (mCSChecker.getCSSStatus() == CS_State.CS_OFF) {
            sp = mSwitchSIPList.get(mSwitchPosition);
        } else {
            // A CS position outside the list raises IndexOutOfBoundsException. It is caught, the
            // CS state is cleared, and the normal position is used.
            try {
                sp = mSwitchSIPList.get(mCSChecker.getCSPosition());
            } catch (Exception e) {
                Log.e(TAG, "switch position error when CS - " + mCSChecker.getCSPosition());
                mCSChecker.clearCSSStatus();
                sp = mSwitchSIPList.get(mSwitchPosition);
            }
        }
        int []tmpSubType = new int[1];
        mSIPType = isQWERTYSIPStyle(mHTCIMMService, sp, tmpSubType, null) ? 2 : 1;
        mSIPType_Subtype = tmpSubType[0];

        Integer tmpHwrSID;
        if (Configuration.ORIENTATION_LANDSCAPE == HTCIMMData.mOrientation) {
            tmpHwrSID = SIPSwitcherData.IME_INPUTMETHOD_MAP_LAND.get(1<<sp.getsip());
        } else {    // Portrait | Square
            tmpHwrSID = SIPSwitcherData.IME_INPUTMETHOD_MAP.get((1<<sp.getsip()) + (1<<(mSIPType+16)));
        }
        // The 17 and 9 checks below run on the converted id, while switchSIP checks the raw map
        // value.
        int convertedSID = SIPUtils.tempConvertNo12KeySIP(tmpHwrSID);

        if ( isSIPPPHighPort(convertedSID) ) {
            HTCIMMData.mPortPrimarySIP = HTCIMMData.mCurrPortHWRSID;
            return HTCIMMData.mCurrPortHWRSID;
        } else if ( isSIPPPHighLand(convertedSID) ) {
            HTCIMMData.mLandPrimarySIP = HTCIMMData.mCurrLandHWRSID;
            return HTCIMMData.mCurrLandHWRSID;
        }

        return convertedSID;
    }

    /**
     * Returns 0 before the list exists.
     */
    public int getSIPCount () {
        return mSwitchSIPList == null ? 0 : mSwitchSIPList.size();
    }

    public int getSIPPos () {
        return mCSChecker.getCSSStatus() == CS_State.CS_ON ?
                     mCSChecker.getCSPosition() : mSwitchPosition;
    }

    /**
     * Logs the whole circle and the current entry, and only at debug level.
     */
    private void DBGLOG() {
        if (IMELog.isLoggable(Log.DEBUG)) {
            IMELog.i(false, TAG, "mSwitchSIPList.size() = " + mSwitchSIPList.size() + ", mSwitchPosition - "
                    + mSwitchPosition + ", mSwitchSIPList.get(mSwitchPosition) - " + mSwitchSIPList.get(mSwitchPosition));
            IMELog.i(false, TAG, "Content of SIP list -------------------- ");
            for ( int i = 0; i < mSwitchSIPList.size(); i++ ) {
                IMELog.i(false, TAG, "i = " + i + " - " + mSwitchSIPList.get(i).toString());
            }
            IMELog.i(false, TAG, "Content of SIP list end--------------------");
        }
    }

    /**
     * The three lookups only log at debug level. The result reports whether the step wrapped round
     * to index 0.
     */
    public boolean doNextSIP() {
        getLanguageString(INPUTDIR.CURRENT);
        getLanguageString(INPUTDIR.NEXT);
        getLanguageString(INPUTDIR.PREV);
        return switchSIP(INPUTDIR.NEXT);
    }

    /**
     * Adding nCount keeps the sum non-negative before %. For example, position 0 of 4 going back
     * gives (0+4-1)%4 = 3.
     */
    private boolean switchSIP(INPUTDIR direct)
    {
        int position;
        int nCount = mSwitchSIPList.size();
        boolean circleBound = false;

        if (mCSChecker.getCSSStatus() == CS_State.CS_ON)
            position = mCSChecker.getCSPosition();
        else
            position = mSwitchPosition;

        if (direct == INPUTDIR.NEXT)
            position = (position + nCount + 1) % nCount;
        else
            position = (position + nCount - 1) % nCount;

        // For example, NEXT from the last of 4 entries lands on 0 and returns true. In a 1-entry
        // circle, NEXT always returns true.
        if ( (direct == INPUTDIR.NEXT && position == 0) || (direct == INPUTDIR.PREV && position == nCount - 1)) {
            circleBound = true;
        }

        switchSIP(position, false);

        // Cleared after the switch, because switchSIP reads the CS state.
        if (mCSChecker.getCSSStatus() == CS_State.CS_ON)
            mCSChecker.clearCSSStatus();

        if ( IMELog.isLoggable(Log.DEBUG) ) IMELog.d(false, TAG, "circleBound - " + circleBound);

        return circleBound;
    }

    /**
     * Toggles between the first keyboard 0 entry and the entry the user came from. From any other
     * position it stores that position in HTCIMMData.mSwappedIMPos and goes to the keyboard 0
     * index. From the keyboard 0 index it returns to the stored position and clears it, or does
     * nothing when none is stored. It is skipped in CS mode.
     */
    public void doSwapCurIMEng() {
        if(mCSChecker.getCSSStatus() == CS_State.CS_ON) {
            return;
        }
        if(mSwitchSIPList == null) {
            return;
        }

        int idx = findLatinIMIdx();
        boolean isLatinPos = mSwitchPosition == idx ? true : false;
        if(isLatinPos) {
            if (HTCIMMData.mSwappedIMPos != -1) {
                idx = HTCIMMData.mSwappedIMPos;
                HTCIMMData.mSwappedIMPos = -1;
            } else {
                if (IMELog.isLoggable(Log.DEBUG))
                    IMELog.w(false, TAG, "doSwapCurIMEng do nothing");
                return;
            }
        } else {
            HTCIMMData.mSwappedIMPos = mSwitchPosition;
        }
        // % keeps a stored index inside a smaller circle. For example, 5 in a 4-entry circle
        // becomes 1.
        switchSIP(idx % mSwitchSIPList.size(), false);
    }

    /**
     * Returns 0 when the circle has no keyboard 0 entry, and caches whatever it finds.
     */
    public int findLatinIMIdx() {
        int ret = 0;
        if(mLatinIMIdx >= 0 && mLatinIMIdx <  mSwitchSIPList.size() && mSwitchSIPList.get(mLatinIMIdx).getsip() == 0) {
            ret = mLatinIMIdx;
        } else {
            int count = mSwitchSIPList != null ? mSwitchSIPList.size() : 0;
            for(int i = 0; i < count; i++) {
                if(mSwitchSIPList.get(i).getsip() == 0) {
                    ret = i;
                    break;
                }
            }
            mLatinIMIdx = ret;
        }

        return ret;
    }

    /**
     * Adds nCount before %, so PREV from position 0 wraps to the last entry and CURRENT returns
     * the active entry's display name.
     */
    public String getLanguageString(INPUTDIR direct)
    {
        int position;
        int nCount = mSwitchSIPList.size();

        if (mCSChecker.getCSSStatus() == CS_State.CS_ON)
            position = mCSChecker.getCSPosition();
        else
            position = mSwitchPosition;

        if (direct == INPUTDIR.NEXT)
            position = position + nCount + 1;
        else if (direct == INPUTDIR.PREV) {
            position = position + nCount - 1;
        }

        if ( IMELog.isLoggable(Log.DEBUG) )
            IMELog.w(false, TAG, "direction - " + direct + ", display - " + mSwitchSIPList.get(position % nCount).getdisplay());

        return mSwitchSIPList.get(position % nCount).getdisplay();
    }

    public void hideSwitchMenu() {
        mSM.hideSwitchMenu();
    }

    public boolean isShowingSwitchMenu() {
        return mSM.isShowingSwitchMenu();
    }

    public void showSwitchMenu() {
        mSM.showSwitchMenu();
    }

    public void clearCSSStatus() {
        mCSChecker.clearCSSStatus();
    }

    public CS_State getCSSStatus() {
        return mCSChecker.getCSSStatus();
    }

    public int getCSPosition() {
        return mCSChecker.getCSPosition();
    }

    public int getContentSensitiveSIP(int inputType, int variation, int imeOptions) {
        return mCSChecker.getContentSensitiveSIP(inputType, variation, imeOptions);
    }

    /**
     * Walks the circle up to the active position and returns that entry's settings name. Keyboards
     * other than 0 and 6 read ArraySIPDisplay at the keyboard number minus 1; for example,
     * keyboard 3 uses element 2.
     */
    public String getLanguageString() {
        final SIPSwitcherMapInfo sipSwitcherMapInfo = SIPSwitcherMapInfo.getSIPSwitcherMapInfo(mHTCIMMService);
        int cSize = mSwitchSIPList.size();
        String lang = "";
        SwitchObj sp = null;
        String[] mArraySipDisplay = mHTCIMMService.getResources().getStringArray(R.array.ArraySIPDisplay);

        for (int i = 0; i < cSize; i++) {
            sp = mSwitchSIPList.get(i);
            if (sp.getsip() == 0) {
                // The scan keeps the last table row whose IMM id equals the entry's language.
                for (LanguageMapInfo mi : sipSwitcherMapInfo.getLanguageMapInfo(0)) {
                    if (sp.getlang() == mi.getIMMID()) {
                        lang = mi.getSettingDisplay();
                    }
                }
            } else if (sp.getsip() == 6) {
                for (LanguageMapInfo mi : sipSwitcherMapInfo.getLanguageMapInfo(2)) {
                    if (sp.getlang() == mi.getIMMID()) {
                        lang = mi.getSettingDisplay();
                    }
                }
            } else {
                lang = mArraySipDisplay[sp.getsip() - 1];
            }
            if (mCSChecker.getCSSStatus() == CS_State.CS_OFF) {
                if (i == mSwitchPosition) {
                    break;
                }
            } else {
                if (i == mCSChecker.getCSPosition()) {
                    break;
                }
            }
        }

        return lang;
    }

    public int getSIPType() {
        return mSIPType;
    }

    /**
     * Overwrites the value that switchSIP and getCurSIPID compute; the next call to either
     * replaces it.
     */
    public void setSIPType(int sipType) {
        mSIPType = sipType;
    }

    /**
     * Return true if the keyboard type of the item is qwerty, qwertz or azerty
     * @param retSubType : Sub-type ID: 0 : qwerty / 1 : azerty / 2 : qwertz
     */
    private boolean isQWERTYSIPStyle(final Context context, final SwitchObj data, int[] retSubType, String[] retKeyboardType) {
        boolean retValue = false;
        int subType = 0;
        final Resources res = context.getResources();
        SharedPreferences settings = SIPUtils.getDefaultSharedPreferences(context);

        // The keyboard setting is a ';'-separated list of 'id-type' pairs. The first pair whose id
        // equals the entry's country id, ignoring case, gives the layout. For example,
        // "A-qwertz;B-azerty" with id "b" gives azerty, subtype 1 and true.
        String kbSettingValue = settings.getString(res.getString(R.string.pref_key_keyboard_setting), "");

        int[] mLangType = tolanguageType(data);
        // tolanguageType supplies the table number and id used to look up the entry's country id.
        String curCountryStr = SIPSwitcherMapInfo.getSIPSwitcherMapInfo(res).getCIDForIMMID(mLangType[0], mLangType[1]);

        String kbType = null;
        String[] kbLangSet = kbSettingValue.split(";");
        int cSize = kbLangSet.length;
        for(int j = 0; j < cSize; j++){
            String[] kbItem = kbLangSet[j].split("-");
            if(!kbItem[0].equalsIgnoreCase(curCountryStr)){
                continue;
            }
            kbType = kbItem[1];
            break;
        }

        // Without a matching pair, the stored keyboard type is narrowed by what the language
        // supports.
        if(kbType == null) {
            kbType = getDefaultKeyboardType(settings, res, data.getsip(), data.getlang());
        }


        // Any type other than the three qwerty-style names, "phone" included, returns false with
        // subtype 0.
        if ("qwerty".equals(kbType)) {
            subType = 0;
            retValue = true;
        } else if ("qwertz".equals(kbType)) {
            subType = 2;
            retValue = true;
        } else if ("azerty".equals(kbType)) {
            subType = 1;
            retValue = true;
        } else if ("phone".equals(kbType)) {
            retValue = false;
        }
        if ((retSubType != null) && (retSubType.length > 0)) {
            retSubType[0] = subType;
        }
        if ((retKeyboardType != null) && (retKeyboardType.length > 0)) {
            retKeyboardType[0] = kbType + "";
        }

        if (IMELog.isLoggable(Log.DEBUG)) {
            IMELog.d(false, TAG, "isQWERTYSIPStyle cid: " + curCountryStr
                + " device keyboard_type: " + kbSettingValue + " type: " + kbType + "retVal: " + retValue);
        }
        return retValue;
    }

    /**
     * Starts from the stored pref_key_keyboard_type. Support 1 turns azerty or qwertz into qwerty.
     * Support 2 forces phone for keyboard 5 and qwerty for any other keyboard. Support 0 keeps the
     * stored value. Without settings or resources it returns qwerty.
     */
    public static String getDefaultKeyboardType(SharedPreferences settings, Resources res, int sip, int lang) {
        String kbType;
        if (settings != null && res != null) {
            int supportType = getLanguageSupportKeyboardType(sip, lang);
            kbType = (String)SPUtils.spGet(settings, res, R.string.pref_key_keyboard_type, "qwerty");
            if (IMELog.isLoggable(Log.DEBUG))
                IMELog.d(false, TAG, "Default support_kb_type: " + supportType + " sie_kb_type: " + kbType);
            switch (supportType) {
            case 1:
                if ("azerty".equalsIgnoreCase(kbType) || "qwertz".equalsIgnoreCase(kbType)) {
                    kbType = "qwerty";
                }
                break;
            case 2:
                if (sip == 5) {
                    kbType = "phone";
                } else {
                    kbType = "qwerty";
                }
                break;
            default:
                break;
            }
        } else {
            kbType = "qwerty";
        }
        return kbType;
    }

    /**
     * Maps an entry to {table, id} for the map info: keyboard 0 gives {0, lang}, keyboards 1 to 5
     * give {1, keyboard}, and keyboard 6 gives {2, lang}. Any other keyboard gives {0, 0}. These
     * are the tables that switchSIP(String) reads.
     */
    private int[] tolanguageType(SwitchObj data) {
        int[] ret = {0, 0};

        switch(data.getsip()) {
        case 0:
            ret[0] = 0;
            ret[1] = data.getlang();
            break;
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
            ret[0] = 1;
            ret[1] = data.getsip();
            break;
        case 6:
            ret[0] = 2;
            ret[1] = data.getlang();
            break;
        }
        return ret;
    }

    /**
     * @return Sub-type ID: 0 : qwerty / 1 : azerty / 2 : qwertz
     */
    public int getSubType(){
        return mSIPType_Subtype;
    }

    /**
     * Turns the numeric subtype back into its name; any unknown value gives qwerty.
     */
    public String getSubTypeString(){
        String ret = "qwerty";

        switch(mSIPType_Subtype) {
        case 0: ret = "qwerty";  break;
        case 1: ret = "azerty";  break;
        case 2: ret = "qwertz";  break;
        default: ret = "qwerty";
        }
        return ret;
    }

    /**
     * Returns 0, 1 or 2 for getDefaultKeyboardType, and 2 when either argument is -1. For keyboard
     * 0, the languages in the first case list give 1, languages 33, 36 and 37 give 2, and every
     * other language gives 0. Keyboards 2 to 4 give 1; keyboards 1, 5 and 6 and any other value
     * give 2.
     */
    public static int getLanguageSupportKeyboardType(int sip, int lang) {
        int result = 1;
        if (sip == -1 || lang == -1) {
            return 2;
        }
        switch(sip) {
        case 0:
            switch (lang) {
            case 4:
            case 6:
            case 8:
            case 9:
            case 10:
            case 12:
            case 14:
            case 17:
            case 24:
            case 30:
            case 31:
            case 32:
            case 34:
                break;
            case 33:
            case 36:
            case 37:
                result = 2;
                break;
            default:
                result = 0;
                break;
            }
            break;
        case 1:
        case 5:
            result = 2;
            break;
        case 2:
        case 3:
        case 4:
            break;
        case 6:
            result = 2;
            break;
        default:
            result = 2;
        }
        return result;
    }

    public long getELangSelect () {return mEIMELangSelect;};
    /**
     * Returns the live list, not a copy, so callers share the circle's state.
     */
    public List<SwitchObj> getSwitchSIPList() {return mSwitchSIPList;};

    public int getSwitchPosition() {
        return mSwitchPosition;
    }

    /**
     * Returns the three mMyanmar fields to -1, which switches off their checks in switchSIP.
     */
    public void resetMMRParam() {
        mMyanmarStatus = -1;
        mMyanmarInitPosition = -1;
        mMyanmarCurPosition = -1;
    }
    /**
     * CS_UNKONWN also uses the checker's position, whereas the other readers test only for CS_ON
     * or CS_OFF. A keyboard without an entry in STATUS_ICON_MAP_ZH gets the default status bar
     * icon.
     */
    public int getStatusIcon() {
        int ret;
        int tmpPos = mSwitchPosition;
        SwitchObj tmpSP = null;

        if(mCSChecker.getCSSStatus() == CS_State.CS_ON || mCSChecker.getCSSStatus() == CS_State.CS_UNKONWN) {
            tmpPos = mCSChecker.getCSPosition();
        }
        tmpSP = mSwitchSIPList.get(tmpPos);
        if(SIPSwitcherData.STATUS_ICON_MAP_ZH.containsKey(Integer.valueOf(tmpSP.getsip()))) {
           ret = SIPSwitcherData.STATUS_ICON_MAP_ZH.get(Integer.valueOf(tmpSP.getsip())).intValue();
        } else {
            ret = R.drawable.ic_statusbar;
        }
        return ret;
    }


    /**
     * Stores mSIPType 1 as phone and 2 or any other value as qwerty. It also writes the keyboard
     * and Latin masks with their defaults.
     */
    public void saveCurrentConfig(final Resources res, final SharedPreferences settings) {
        if (IMELog.isLoggable(Log.INFO)) {
            IMELog.i(false, TAG, "saveCurrentConfig(), mSIPType=" + mSIPType
                    + ", mSIPSelect=" + mSIPSelect + ", mSIPSelectDef=" + mSIPSelectDef
                    + ", mEIMELangSelect=" + mEIMELangSelect + ", mEIMELangSelectDef=" + mEIMELangSelectDef
                    + ", mTalvatixLangSelect=" + mTalvatixLangSelect + ", mIndicLangSelectDef=" + mIndicLangSelectDef);
        }
        String keyboardType = "qwerty";
        switch (mSIPType){
        case 1:
            keyboardType = "phone";
            break;
        case 2:
            keyboardType = "qwerty";
            break;
        default:
            break;
        }

        SPUtils.spPut(settings, res, R.string.pref_key_keyboard_type, keyboardType);
        SPUtils.spPut(settings, res, R.string.pref_key_inputmethod_select, mSIPSelect);
        SPUtils.spPut(settings, res, R.string.pref_key_inputmethod_select_def, mSIPSelectDef);
        SPUtils.spPut(settings, res, R.string.pref_key_inputmethod_latin_select, mEIMELangSelect);
        SPUtils.spPut(settings, res, R.string.pref_key_inputmethod_latin_select_def, mEIMELangSelectDef);
    }
}
