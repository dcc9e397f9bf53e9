/*
 * Keeps an ordered circle of (sip, lang) entries, built from bitmask preferences, and applies the
 * chosen entry to the shared static fields of HTCIMMData and to the service. At construction,
 * initSettings seeds missing preferences through LoadDefaultList, then loadSetting reads the masks
 * and initSwitchCircle builds the list. After that, updateCircle rebuilds the list only when the
 * stored masks change. switchSIP either steps to the next entry or jumps to a chosen one, then
 * applies it. A content-type override in CSS can point at a different entry than mSwitchPosition;
 * getCurSIPId, getStatusIcon, showSwitchMenu and the next switch read it, and a switch clears it.
 */
package com.htc.sense.ime.switcher;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.NonAndroidSDK;
import com.htc.sense.ime.NonAndroidSDK.HtcAlertDialogWrapper;
import com.htc.sense.ime.R;
import com.htc.sense.ime.switcher.ContentSensitiveChecker.CS_State;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.SIPUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The instance is tied to one service whose resources and preferences it reads. The list must hold
 * at least one entry before switchSIP, getCurSIPId, getStatusIcon or updateCircle is called.
 */
public class SIPSwitcherHWKB {
    private static final String TAG = "SIPSwitcherHWKB";
    private static final int DEBUG = 2;

    /**
     * Bit i set means sip i joins the circle; createSwitchCircle reads bits 0 to 6 only.
     */
    int mSIPSelect = 0;
    int mSIPType = 0;
    /**
     * For sip 0 only, bit j set adds entry (0, j); createSwitchCircle reads bits 0 to 38, so a
     * long is needed.
     */
    long mEIMELangSelect = 0;
    /**
     * For sip 3 only, bits 0 and 1 add entries (3, 0) and (3, 1).
     */
    int mCANGJIESelect = 0;
    /**
     * One-hot masks (1 << sip, 1L << lang) of the remembered entry. After a rebuild they are used
     * to find that entry again and set mSwitchPosition.
     */
    int mSIPSelectDef = 0;
    long mEIMELangSelectDef = 0;
    /**
     * Preference key names, resolved from resources in initSettings and reused by loadSetting,
     * updateCircle and forceLoadDefaultSIP.
     */
    String mSIPSwitchKey;
    String mEIMELangKey;
    String mCANGJIEKey;
    String mSIPSwitchKeyDef;
    String mEIMELangKeyDef;

    HTCIMEService mHTCIMMService;
    HTCIMMData mData;
    NonAndroidSDK.HtcAlertDialogBuilderWrapper mDialogBuilder;
    NonAndroidSDK.HtcAlertDialogWrapper mSwitchingDialog;

    /**
     * Ordered by sip ascending, then lang ascending, because of the nested loops in
     * createSwitchCircle; this is the switching order.
     */
    protected List<switchPair> mSwitchSIPList;
    /**
     * Index into mSwitchSIPList. createSwitchCircle and forceLoadDefaultSIP keep it in range for a
     * non-empty list.
     */
    protected int mSwitchPosition;

    /**
     * Override chosen per field content type. When mStatus is not CS_OFF, mPosition is used in
     * place of mSwitchPosition.
     */
    private ContentSensitiveStatus CSS = new ContentSensitiveStatus();

    /**
     * initSettings reads resources and preferences through aService right away, so a null service
     * fails here.
     */
    public SIPSwitcherHWKB(final HTCIMEService aService) {
        mHTCIMMService = aService;
        initSettings();
    }

    /**
     * Steps one entry forward and wraps with modulo. For example, with 3 entries and position 2,
     * (2 + 1) % 3 = 0. The list must not be empty.
     */
    public void switchSIP() {
        if (IMELog.isLoggable(DEBUG)) {
            IMELog.i(false, "SIPSwitcherHWKB", "switchSIP() - CSS.mStatus - " + CSS.mStatus + ", CSS.mPosition - " +
                CSS.mPosition + ", mSwitchPosition - " + mSwitchPosition);
        }

        if (CSS.mStatus == CS_State.CS_OFF) {
            switchSIP((mSwitchPosition + 1) % mSwitchSIPList.size(), true);
        } else {
            // While an override is active, the step starts from the override entry rather than the
            // remembered one, so one press moves relative to what the user currently sees.
            switchSIP((CSS.mPosition + 1) % mSwitchSIPList.size(), true);
            // Cleared after the switch, since switchSIP(int, boolean) does not read CSS and has
            // already moved mSwitchPosition to the new entry.
            CSS.clearStatus();
        }
    }

    /**
     * Applies the entry at switch_position and makes it current. With doInputStart, input restarts
     * even when the language is unchanged; both calls in this class pass true.
     */
    private void switchSIP(int switch_position, boolean doInputStart) {
        if (IMELog.isLoggable(DEBUG)) {
            IMELog.d(false, "SIPSwitcherHWKB", "switchSIP(specific) - switch_position - " + switch_position + ", mSwitchSIPList.size() - " + mSwitchSIPList.size() + ", mSwitchPosition - " + mSwitchPosition + ", mData.mOrientation - " + HTCIMMData.mOrientation);
        }

        if (mHTCIMMService == null) {
            Log.w(TAG, "null service when switch");
            return;
        }

        // An out-of-range index is logged and ignored, and every field stays as it was.
        if (switch_position >= 0 && switch_position < mSwitchSIPList.size()) {
            // Read before mSwitchPosition is overwritten, because the branch below compares the
            // old entry with the new one.
            switchPair oldSP = mSwitchSIPList.get(mSwitchPosition);

            mSwitchPosition = switch_position;

            switchPair newSP = mSwitchSIPList.get(mSwitchPosition);

            if (IMELog.isLoggable(3)) {
                IMELog.i(false, "SIPSwitcherHWKB", "mOldSP - " + oldSP.toString() + ", mNewSP - " + newSP.toString());
            }

            Context context = mHTCIMMService;
            SharedPreferences sp = SIPUtils.getDefaultSharedPreferences(mHTCIMMService);
            // A move between two sip 0 entries keeps the current SIP and only swaps mLanguage.
            // Input restarts on mCurrSIP when the language differs or a restart is forced.
            if (newSP.sip == 0 && oldSP.sip == 0) {
                if (newSP.lang != oldSP.lang || doInputStart) {
                    HTCIMMData.mLanguage = newSP.lang;
                    HTCIMMData.mCurrSIP.startInput();
                }
            } else {
                if (newSP.sip == 0) {
                    HTCIMMData.mLanguage = newSP.lang;
                }
                else if (newSP.sip == 3) {
                    sp.edit().putBoolean(context.getResources().getString(R.string.default_SIP_hwkb_CANJIE), newSP.lang == 0 ? true : false).apply();
                }

                // Looks up the one-hot sip mask; for example, sip 2 uses key 4. The map must
                // contain a key for every sip in the list, because the Integer result is unboxed.
                int newLandPrimarySIP = SIPSwitcherData.IME_INPUTMETHOD_MAP_LAND.get(1 << newSP.sip);

                // A mapped value of 9 is folded into 3 so that it takes the setSIP branch below.
                if (9 == newLandPrimarySIP) {
                    newLandPrimarySIP = 3;
                }
                HTCIMMData.mLandPrimarySIP = newLandPrimarySIP;

                // Value 3 goes through setSIP with mbUseHWkeyboard false. Every other value goes
                // through setSIPForHWKB with the flag true.
                if (3 == newLandPrimarySIP) {
                    // Switch IME to use SWKB directly.
                    HTCIMMData.mbUseHWkeyboard = false;
                    mHTCIMMService.setSIP(newLandPrimarySIP, false);
                } else {
                    HTCIMMData.mbUseHWkeyboard = true;
                    mHTCIMMService.setSIPForHWKB(newLandPrimarySIP);
                }
            }

            if (IMELog.isLoggable(3)) {
                IMELog.i(false, "SIPSwitcherHWKB", "new_sp=" + newSP.toString());
            }

            // Stored in memory only. updateCircle replaces these from preferences when it
            // rebuilds, and forceLoadDefaultSIP replaces them with the stored values.
            mSIPSelectDef = 1 << newSP.sip;
            mEIMELangSelectDef = 1L << newSP.lang;
        } else {
            Log.w(TAG, "switch pos out of bound");
        }
    }

    /**
     * The keys must be resolved before loadSetting reads them, and loadSetting must run before
     * initSwitchCircle builds the list from the masks.
     */
    private void initSettings() {
        Resources res = mHTCIMMService.getResources();
        mSIPSwitchKey = res.getString(R.string.KEY_SIP_SWITCH_CIRCLE_HWKB);
        mEIMELangKey = res.getString(R.string.KEY_SIP_EIME_LANG_HWKB_LatinIME);
        mCANGJIEKey = res.getString(R.string.KEY_SIP_CANGJIE_LANG_HWKB);
        mSIPSwitchKeyDef = res.getString(R.string.KEY_SIP_SWITCH_CIRCLE_DEF_HWKB);
        mEIMELangKeyDef = res.getString(R.string.KEY_SIP_EIME_LANG_HWKB_DEF_LatinIME);

        loadSetting();
        initSwitchCircle();
    }

    private void initSwitchCircle() {
        if (IMELog.isLoggable(DEBUG)) {
            IMELog.i(false, "SIPSwitcherHWKB", "initSwitchCircle");
        }

        mSwitchSIPList = new ArrayList<switchPair>();
        createSwitchCircle();
        DBGLOG();
    }

    /**
     * Rebuilds the list from the three masks. For example, mSIPSelect 9 (bits 0 and 3),
     * mEIMELangSelect 5 (bits 0 and 2) and mCANGJIESelect 3 give [(0,0), (0,2), (3,0), (3,1)].
     */
    private void createSwitchCircle() {
        if (IMELog.isLoggable(DEBUG)) {
            IMELog.i(false, "SIPSwitcherHWKB", "createSwitchCircle - mSIPSelect - " + mSIPSelect + ", mEIMELangSelect - " + mEIMELangSelect);
        }

        mSwitchSIPList.clear();
        // Old override positions may point at different entries after a rebuild, so the override
        // is dropped.
        CSS.clearStatus();

        for (int i = 0; i < 7; i++) {
            if ((mSIPSelect & 1 << i) != 0) {
                if (i == 0) {
                    for (int j = 0; j < 39; j++) {
                        if ((mEIMELangSelect & 1L << j) != 0) {
                            mSwitchSIPList.add(new switchPair(i, j));
                        }
                    }
                } else if (i == 3) {
                    for (int j = 0; j < 2; j++) {
                        if ((mCANGJIESelect & 1 << j) != 0) {
                            mSwitchSIPList.add(new switchPair(i, j));
                        }
                    }
                } else {
                    // A sip with no per-language mask gets one entry, with lang 0.
                    mSwitchSIPList.add(new switchPair(i, 0));
                }
            }
        }

        if (IMELog.isLoggable(DEBUG)) {
            IMELog.i(false, "SIPSwitcherHWKB", "createSwitchCircle - mSwitchSIPList.size() - " + mSwitchSIPList.size() + ", mSIPSelectDef - " + mSIPSelectDef + ", mEIMELangSelectDef - " + mEIMELangSelectDef);
        }

        // Make sure mSwitchPosition not overflow the mSwitchSIPList, -1 == not match
        mSwitchPosition = -1;
        int t = mSwitchSIPList.size();
        // Finds the entry matching both remembered masks. In the example above, mSIPSelectDef 8
        // and mEIMELangSelectDef 1 select (3,0) at index 2.
        for (int i=0; i<t; i++) {
            if (1 << mSwitchSIPList.get(i).sip == mSIPSelectDef && 1L << mSwitchSIPList.get(i).lang == mEIMELangSelectDef) {
                mSwitchPosition = i;
                break;
            }
        }

        // When nothing matches, the first entry is used and the remembered masks are rewritten to
        // match it, so later searches stay consistent. get(0) requires the masks to yield at least
        // one entry.
        if (mSwitchPosition == -1) {
            mSwitchPosition = 0;
            switchPair p = mSwitchSIPList.get(mSwitchPosition);
            mSIPSelectDef = 1 << p.sip;
            mEIMELangSelectDef = 1L << p.lang;
        }

        // set default input Language
        switchPair sp = mSwitchSIPList.get(mSwitchPosition);
        if (IMELog.isLoggable(DEBUG)) {
            IMELog.i(false, "SIPSwitcherHWKB", "createSwitchCircle - sp - " + sp.toString());
        }

        // Only a sip 0 entry sets mLanguage at build time; other entries leave it as it was.
        if (sp.sip == 0) {
            HTCIMMData.mLanguage = sp.lang;
            if (IMELog.isLoggable(DEBUG)) {
                IMELog.i(false, "SIPSwitcherHWKB", "mData.mLanguage - " + HTCIMMData.mLanguage);
            }
        }
    }

    /**
     * Re-reads the preferences and rebuilds only when one of the three selection masks changed or
     * SIPSwitcherData.Language_Change is set. A change to only the two default keys does not
     * trigger a rebuild.
     */
    public void updateCircle() {
        SharedPreferences sp = SIPUtils.getDefaultSharedPreferences(mHTCIMMService);
        // With no preferences object, nothing is updated.
        if (sp != null) {
            int newSIPSelect = sp.getInt(mSIPSwitchKey, -1);
            long newLatinLangSelect = SIPUtils.getSPLongOrInt(sp, mEIMELangKey, -1L);
            int newCANGJIESelect = sp.getInt(mCANGJIEKey, -1);
            int newSIPSelectDef = sp.getInt(mSIPSwitchKeyDef, -1);
            long newLatinLangSelectDef = SIPUtils.getSPLongOrInt(sp, mEIMELangKeyDef, -1L);

            if (IMELog.isLoggable(DEBUG)) {
                IMELog.i(false, "SIPSwitcherHWKB", "updateCircle, newSIPSelect - " + newSIPSelect + ", mSIPSelect - " + mSIPSelect + ", newLatinLangSelect - " + newLatinLangSelect + ", mEIMELangSelect - " + mEIMELangSelect);
                IMELog.i(false, "SIPSwitcherHWKB", "updateCircle, SIPSelectDef - " + newSIPSelectDef + ", mSIPSelectDef - " + mSIPSelectDef + ", LatinLangSelectDef - " + newLatinLangSelectDef + ", mEIMELangSelectDef - " + mEIMELangSelectDef);
                IMELog.i(false, "SIPSwitcherHWKB", "updateCircle, mData.mLanguage - " + HTCIMMData.mLanguage + ", curr=" + mSwitchSIPList.get(mSwitchPosition).toString());
            }

            // A missing key (or a stored -1) falls back to 1, that is, bit 0 only.
            if (newSIPSelect == -1) {
                newSIPSelect = 1;
            }
            if (newLatinLangSelect == -1) {
                newLatinLangSelect = 1;
            }
            if (newCANGJIESelect == -1) {
                newCANGJIESelect = 1;
            }
            if (newSIPSelectDef == -1) {
                newSIPSelectDef = 1;
            }
            if (newLatinLangSelectDef == -1) {
                newLatinLangSelectDef = 1;
            }

            if (newSIPSelect != mSIPSelect || newLatinLangSelect != mEIMELangSelect || newCANGJIESelect != mCANGJIESelect || SIPSwitcherData.Language_Change == true) {
                mSIPSelect = newSIPSelect;
                mEIMELangSelect = newLatinLangSelect;
                mCANGJIESelect = newCANGJIESelect;
                // The stored defaults are assigned before createSwitchCircle, so its search
                // relocates to the stored default entry rather than the last switched one.
                mSIPSelectDef = newSIPSelectDef;
                mEIMELangSelectDef = newLatinLangSelectDef;

                createSwitchCircle();
                DBGLOG();

                // Reset after the rebuild, so one raised flag causes exactly one rebuild.
                SIPSwitcherData.Language_Change = false;
            } else {

                if (IMELog.isLoggable(3)) {
                    IMELog.d(false, "SIPSwitcherHWKB", "...SKIP update switch circle...");
                }

                // Resyncs mLanguage to the remembered entry, ignoring any override. For a non-0
                // sip entry, lang is 0 or a mCANGJIESelect bit index, and that value is written
                // too.
                if (HTCIMMData.mLanguage != mSwitchSIPList.get(mSwitchPosition).lang) {
                    Log.w(TAG, "IME Service language not equal to switcher, mData.mLanguage - " + HTCIMMData.mLanguage + ", mSwitchSIPList.lang - " + mSwitchSIPList.get(mSwitchPosition).lang);
                    HTCIMMData.mLanguage = mSwitchSIPList.get(mSwitchPosition).lang;
                }
            }
        }
    }

    /**
     * LoadDefaultList runs first so that missing keys are seeded and written; the reads below then
     * return the seeded values rather than the fallback 1.
     */
    private void loadSetting() {
        SharedPreferences sp = SIPUtils.getDefaultSharedPreferences(mHTCIMMService);
        if (sp != null) {
            LoadDefaultList(mHTCIMMService);
            mSIPSelect = sp.getInt(mSIPSwitchKey, 1);
            mEIMELangSelect = SIPUtils.getSPLongOrInt(sp, mEIMELangKey, 1L);
            mCANGJIESelect = sp.getInt(mCANGJIEKey, 1);
            mSIPSelectDef = sp.getInt(mSIPSwitchKeyDef, 1);
            mEIMELangSelectDef = SIPUtils.getSPLongOrInt(sp, mEIMELangKeyDef, 1L);
            if (IMELog.isLoggable(DEBUG)) {
                IMELog.i(false, "SIPSwitcherHWKB", "loadSetting(), mSIPSelect - " + mSIPSelect + ", mEIMELangSelect - " + mEIMELangSelect + ", mSIPSelectDef - " + mSIPSelectDef + ", mEIMELangSelectDef - " + mEIMELangSelectDef);
            }
        }
    }

    /**
     * Logs the current entry and the whole list. This requires a valid mSwitchPosition when
     * logging is on.
     */
    private void DBGLOG() {
        if (IMELog.isLoggable(DEBUG)) {
            IMELog.i(false, "SIPSwitcherHWKB", "mSwitchSIPList.size() = " + mSwitchSIPList.size() + ", mSwitchPosition - " + mSwitchPosition + ", mSwitchSIPList.get(mSwitchPosition) - " + mSwitchSIPList.get(mSwitchPosition));
            IMELog.i(false, "SIPSwitcherHWKB", "Content of SIP list -------------------- ");
            SIPSwitcherHWKB.switchPair tempS;
            for (int i = 0; i < mSwitchSIPList.size(); i++) {
                tempS = mSwitchSIPList.get(i);
                IMELog.i(false, "SIPSwitcherHWKB", "i = " + i + " - " + tempS.toString());
            }
            IMELog.i(false, "SIPSwitcherHWKB", "Content of SIP list end--------------------");
        }
    }

    /**
     * sip is the bit index in mSIPSelect. lang is the bit index in that sip's mask, or 0 for a sip
     * without one. Entries are compared by field, never by identity.
     */
    public class switchPair {
        int sip;
        int lang;

        public switchPair() {
          this(0, 0);
        }

        public switchPair(int sip, int lang) {
          this.sip = sip;
          this.lang = lang;
        }

        public String toString() {
            return "sip = " + Integer.toString(sip) + ", lang = "+ Integer.toString(lang);
        }
    }

    /**
     * With fewer than two entries there is nothing to choose, so the settings screen opens instead
     * of the dialog.
     */
    public void doLanguageOption() {
        if (mSwitchSIPList.size() >= 2) {
            showSwitchMenu();
        } else {
            launchSettings();
        }
    }

    public void hideSwitchMenu() {
        hideSwitchMenuInner();
    }

    /**
     * True only while a dialog built by showSwitchMenu exists and is on screen.
     * hideSwitchMenuInner resets it to false.
     */
    public boolean isShowingSwitchMenu() {
        return (mSwitchingDialog != null && mSwitchingDialog.isShowing());
    }

    // SIP Switch dialog
    CharSequence[] mItems;

    private void showSwitchMenu() {
        if (IMELog.isLoggable(DEBUG)) {
            IMELog.d(false, "SIPSwitcherHWKB", "showSwitchMenu()");
        }

        // Returns early when a dialog is already showing, when the IME view has no window token to
        // attach to, or when the list is empty.
        if (isShowingSwitchMenu()) {
            return;
        }
        if (mHTCIMMService.mHTCIMMView.getWindowToken() == null) {
            return;
        }

        final int m = mSwitchSIPList.size();
        if (m <= 0) {
            Log.w("SIPSwitcherHWKB", "show Switch Menu - no item in the list.");
            return;
        }

        Context context = mHTCIMMService;
        SIPSwitcherMapInfo sessionInfo = SIPSwitcherMapInfo.getSIPSwitcherMapInfo(context);

        Resources res = context.getResources();
        int index = 0;
        int currentIndex = 0;
        mItems = new CharSequence[m];

        final String[] inputMethods = res.getStringArray(R.array.ime_input_method_mode);
        final String[] languages = res.getStringArray(R.array.system_locales);
        final String[] language_code_names = res.getStringArray(R.array.format_enable_input_languages);

        // Builds one label per entry: sip 0 uses SIPSwitcherMapInfo.getDisplay(0, lang), sip 3
        // uses a system_locales name, and any other sip uses inputMethods[sip - 1] (for example,
        // sip 2 reads index 1).
        for (int i = 0; i < m; i++) {
            switchPair sp =  mSwitchSIPList.get(i);

            if (sp.sip == 0) {
                mItems[index++] = sessionInfo.getDisplay(0, sp.lang);
            } else if (sp.sip == 3) {
                // Adds a label for every code that parses to lang. Labels line up with list
                // indexes only when exactly one code matches each entry. A non-numeric code makes
                // parseInt throw NumberFormatException.
                for (int k = 0; k < language_code_names.length; k++) {
                    if (sp.lang == Integer.parseInt(language_code_names[k])) {
                        mItems[index++] = languages[k];
                    }
                }
            } else {
                mItems[index++] = inputMethods[sp.sip - 1];
            }

            // The checked row is the override entry while an override is active, otherwise the
            // remembered entry. It stays 0 if neither index occurs.
            if (CSS.mStatus != CS_State.CS_OFF) {
                if (i == CSS.mPosition) {
                    currentIndex = i;
                }
            } else if (i == mSwitchPosition) {
                currentIndex = i;
            }
        }

        // The neutral button opens settings and closes the dialog. Back or cancel only closes it.
        mDialogBuilder = new NonAndroidSDK.HtcAlertDialogBuilderWrapper(mHTCIMMService, true)
        .setNeutralButton(R.string.txtOption, new DialogInterface.OnClickListener() {
             @Override
             public void onClick(final DialogInterface dialog, final int which) {
                 launchSettings();
                 hideSwitchMenuInner();
             }
        })
        .setTitle(res.getString(R.string.button_switch))
        .setOnCancelListener(new DialogInterface.OnCancelListener() {
             @Override
             public void onCancel(DialogInterface dialog) {
                 hideSwitchMenuInner();
             }
        });

        // The clicked row index is passed straight to switchSIP as a list index, which relies on
        // mItems being aligned with mSwitchSIPList.
        mDialogBuilder.setSingleChoiceItems(mItems, currentIndex, new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int whichButton) {
                 handleSwitchMenuClick(whichButton);
             }
        });

        mSwitchingDialog = new NonAndroidSDK.HtcAlertDialogWrapper(mDialogBuilder.create());
        // The dialog is given the same view whose window token was checked above, before show is
        // called.
        mSwitchingDialog.setAsTopLevel(mHTCIMMService.mHTCIMMView);
        mSwitchingDialog.show();
    }

    /**
     * which is a list index; switchSIP ignores out-of-range values. The override is cleared after
     * the switch, matching switchSIP(), and the service is then asked to refresh with code 10001.
     */
    final void handleSwitchMenuClick(int which) {
        // call swicth SIP to switch
        switchSIP(which, true);
        if (CSS.mStatus != CS_State.CS_OFF)
            CSS.clearStatus();

        hideSwitchMenuInner();
        mHTCIMMService.handleIconShow(10001);
    }

    /**
     * Safe to call with no dialog. The references are dropped so that isShowingSwitchMenu returns
     * false and the next showSwitchMenu builds a fresh dialog and items.
     */
    final void hideSwitchMenuInner() {
        mHTCIMMService.resetMetaState();
        if (mSwitchingDialog != null) {
            mSwitchingDialog.dismiss();
            mSwitchingDialog = null;
        }
        mDialogBuilder = null;
        mItems = null;
    }

    /**
     * The IME view is hidden before the settings activity starts. FLAG_ACTIVITY_NEW_TASK is
     * required because the activity is started from a service context, not an Activity.
     */
    final void launchSettings() {
        mHTCIMMService.mHTCIMMView.hideIMMView();
        Intent i = new Intent();
        i.setClassName("com.htc.sense.ime", "com.htc.sense.ime.settings.KeyboardSettingsHWKBSettings");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("fromMenu", true);
        mHTCIMMService.startActivity(i);
    }

    /**
     * Picks the override entry for CS_ON or CS_UNKONWN, otherwise the remembered entry. The icon
     * depends on sip alone, with R.drawable.ime_zh_btn_switch used when STATUS_ICON_MAP_ZH has no
     * key for it.
     */
    public int getStatusIcon() {
        int sip, lang;

        if (IMELog.isLoggable(DEBUG)) {
            IMELog.i(false, "SIPSwitcherHWKB", "getStatusIcon, CSS.mStatus - " + CSS.mStatus + ", CSS.mPosition - " + CSS.mPosition + ", mSwitchPosition - " + mSwitchPosition + ", mSwitchSIPList.size - " + mSwitchSIPList.size());
        }

        sip = mSwitchSIPList.get((CSS.mStatus==CS_State.CS_ON || CSS.mStatus == CS_State.CS_UNKONWN) ? CSS.mPosition : mSwitchPosition).sip;
        lang = mSwitchSIPList.get((CSS.mStatus==CS_State.CS_ON || CSS.mStatus == CS_State.CS_UNKONWN) ? CSS.mPosition : mSwitchPosition).lang;

        if (IMELog.isLoggable(DEBUG)) {
            IMELog.i(false, "SIPSwitcherHWKB", "getStatusIcon, mSIPSelectDef - " + mSIPSelectDef + ", mEIMELangSelectDef - " + mEIMELangSelectDef + ", getStatusIcon, sip - " + sip + ", lang - " + lang);
        }

        return (SIPSwitcherData.STATUS_ICON_MAP_ZH.containsKey(sip) ? SIPSwitcherData.STATUS_ICON_MAP_ZH.get(sip) : R.drawable.ime_zh_btn_switch);
    }

    /**
     * Returns the mapped id of the active entry. Unlike switchSIP, it does not fold 9 into 3.
     */
    public int getCurSIPId() {
        int sip;
        if (CSS.mStatus == CS_State.CS_OFF) {
            sip = mSwitchSIPList.get(mSwitchPosition).sip;
        } else {
            try {
                // An override whose position is invalid, such as -1 left when a content-type
                // search found no entry, throws here. The override is then cleared and the
                // remembered entry is used.
                sip = mSwitchSIPList.get(CSS.mPosition).sip;
            } catch (Exception e) {
                Log.w(TAG, "switch position error when CS - " + CSS.mPosition);
                CSS.clearStatus();
                sip = mSwitchSIPList.get(mSwitchPosition).sip;
            }
        }

        return SIPSwitcherData.IME_INPUTMETHOD_MAP_LAND.get(1 << sip);
    }

    /**
     * Reloads the remembered default from preferences, falling back to the "sip-lang" string from
     * SwitcherUtils; for example, "2-0" gives masks 4 and 1. It then relocates mSwitchPosition
     * without rebuilding the list or applying the entry.
     */
    public void forceLoadDefaultSIP() {
        SharedPreferences sp = SIPUtils.getDefaultSharedPreferences(mHTCIMMService);
        if (sp != null) {
            String defInputMethod = SwitcherUtils.getHWKBDefInputMethod();
            Pattern p = Pattern.compile("-");
            String[] SIP_LANG = p.split(defInputMethod);
            mSIPSelectDef = sp.getInt(mSIPSwitchKeyDef, 1 << Integer.parseInt(SIP_LANG[0]));
            mEIMELangSelectDef = SIPUtils.getSPLongOrInt(sp, mEIMELangKeyDef, 1L << Integer.parseInt(SIP_LANG[1]));

            if (IMELog.isLoggable(3)) {
                IMELog.i(false, "SIPSwitcherHWKB", "forceLoadDefaultSIP, mSIPSelectDef - " + mSIPSelectDef + ", mEIMELangSelectDef - " + mEIMELangSelectDef);
            }

            // Make sure mSwitchPosition not overflow the mSwitchSIPList, -1 == not match
            mSwitchPosition = -1;
            int t = mSwitchSIPList.size();
            for (int i=0; i<t; i++) {
                if (1 << mSwitchSIPList.get(i).sip == mSIPSelectDef && 1L << mSwitchSIPList.get(i).lang == mEIMELangSelectDef) {
                    mSwitchPosition = i;
                    break;
                }
            }
            // Cleared after the search, so a later getCurSIPId reads the relocated
            // mSwitchPosition.
            CSS.clearStatus();

            // On a miss, the first entry becomes the default, mirroring createSwitchCircle.
            if (mSwitchPosition == -1) {
                if (IMELog.isLoggable(3)) {
                    IMELog.d(false, "SIPSwitcherHWKB", "default setting missed");
                }

                mSwitchPosition = 0;
                switchPair p1 = mSwitchSIPList.get(mSwitchPosition);
                mSIPSelectDef = 1 << p1.sip;
                mEIMELangSelectDef = 1L << p1.lang;
            }
        }
    }

    /**
     * Seeds missing switcher preferences and does not overwrite keys already stored. It returns
     * early when there is no context, resources or preferences object.
     */
    public static void LoadDefaultList(Context context) {
        if (context == null) {
            return;
        }

        Resources res = context.getResources();
        SharedPreferences sp = SIPUtils.getDefaultSharedPreferences(context);

        if (sp == null || res == null) {
            return;
        }

        String mSIPSwitchKey = res.getString(R.string.KEY_SIP_SWITCH_CIRCLE_HWKB);
        String mEIMELangKey = res.getString(R.string.KEY_SIP_EIME_LANG_HWKB_LatinIME);
        String mCANGJIEKey = res.getString(R.string.KEY_SIP_CANGJIE_LANG_HWKB);
        String mSIPType = res.getString(R.string.KEY_SIP_SWITCH_CIRCLE_HWKB_TYPE);

        int mSIPSelect = sp.getInt(mSIPSwitchKey, -1);
        long mEIMELangSelect = SIPUtils.getSPLongOrInt(sp, mEIMELangKey, -1L);
        int mCANGJIESelect = sp.getInt(mCANGJIEKey, -1);

        if (IMELog.isLoggable(3)) {
            IMELog.i(false, "SIPSwitcherHWKB", "LoadDefaultList, mSIPSelect - " + mSIPSelect + ", mEIMELangSelect - " + mEIMELangSelect);
        }

        // If any one of the three masks is missing, all three are rebuilt together from the
        // ";"-separated "sip-lang" mapping. For example, "0-0;0-2;3-1;5-0" gives mSIPSelect 1|8|32
        // = 41, mEIMELangSelect 1|4 = 5 and mCANGJIESelect 2.
        if (mSIPSelect == -1 || mEIMELangSelect == -1 || mCANGJIESelect == -1) {
            String mHWInputMethodMapping = SwitcherUtils.getHWKBInputMethodMapping();
            Pattern p1 = Pattern.compile(";");
            Pattern p2 = Pattern.compile("-");

            if (IMELog.isLoggable(DEBUG)) {
                IMELog.d(false, "SIPSwitcherHWKB", "loadSettingTest  "+mHWInputMethodMapping);
            }

            String[] pair = p1.split(mHWInputMethodMapping);
            mSIPSelect = 0;
            mEIMELangSelect = 0;
            mCANGJIESelect = 0;

            for (int i = 0, l = pair.length; i < l; i++) {
                String[] back = p2.split(pair[i]);
                if (IMELog.isLoggable(DEBUG)) {
                    IMELog.i(false, "SIPSwitcherHWKB", pair[i]+" - sip_lang[0] "+back[0]);
                }
                // Every pair sets its sip bit. The lang part is read only for sip 0 and sip 3, so
                // only those pairs need a second field.
                mSIPSelect |= 1 << Integer.parseInt(back[0]);

                if (Integer.parseInt(back[0]) == 0) {
                    mEIMELangSelect |= 1L << Integer.parseInt(back[1]);
                } else if (Integer.parseInt(back[0]) == 3) {
                    mCANGJIESelect |= 1 << Integer.parseInt(back[1]);
                }
            }

            if (IMELog.isLoggable(DEBUG)) {
                IMELog.i(false, "SIPSwitcherHWKB", "mSIPSelect - " + mSIPSelect + ", mEIMELangKey - " + mEIMELangKey);
            }

            // The same circle mask is also written under the type key. apply updates the in-memory
            // preferences at once, so loadSetting reads these values right after this call.
            sp.edit().putInt(mSIPSwitchKey, mSIPSelect).putInt(mSIPType, mSIPSelect).putLong(mEIMELangKey, mEIMELangSelect).putInt(mCANGJIEKey, mCANGJIESelect).apply();
        }

        String mSIPSwitchKeyDef = res.getString(R.string.KEY_SIP_SWITCH_CIRCLE_DEF_HWKB);
        String mEIMELangKeyDef = res.getString(R.string.KEY_SIP_EIME_LANG_HWKB_DEF_LatinIME);
        String defInputMethod = SwitcherUtils.getHWKBDefInputMethod();
        Pattern p = Pattern.compile("-");
        String[] SIP_LANG = p.split(defInputMethod);
        int mSIPSelectDef = sp.getInt(mSIPSwitchKeyDef, -1);
        long mEIMELangSelectDef = SIPUtils.getSPLongOrInt(sp, mEIMELangKeyDef, -1L);
        // The default entry is seeded separately from the circle and only when either default key
        // is missing.
        if (mSIPSelectDef == -1 || mEIMELangSelectDef == -1) {
            mSIPSelectDef = 1 << Integer.parseInt(SIP_LANG[0]);
            mEIMELangSelectDef = 1L << Integer.parseInt(SIP_LANG[1]);

            sp.edit().putInt(mSIPSwitchKeyDef, mSIPSelectDef).putLong(mEIMELangKeyDef, mEIMELangSelectDef).apply();
        }
    }

    /*
     * Content Sensitive related
     */
    class ContentSensitiveStatus {
        /**
         * mPosition is -1 whenever mStatus is CS_OFF. It indexes mSwitchSIPList otherwise, unless
         * a search found no entry.
         */
        CS_State mStatus;
        int mPosition;

        ContentSensitiveStatus(){
            mStatus = CS_State.CS_OFF;
            mPosition = -1;
        }

        public void clearStatus() {
            mStatus = CS_State.CS_OFF;
            mPosition = -1;
        }
    }

    /**
     * Applies the override for the field type, then pushes the chosen language. A result of 5
     * stores the boolean for SIP 3 instead of setting mLanguage. Any status other than CS_OFF
     * takes the override position, matching getCurSIPId.
     */
    public int getContentSensitiveSIP(int contentType, int mOrientation) {
        if (IMELog.isLoggable(DEBUG)) {
            IMELog.i(false, "SIPSwitcherHWKB", "contentType - " + contentType + ", orientation - " + mOrientation);
        }

        // The Internal call sets CSS before anything is read, so the lang below comes from the
        // same entry whose id is returned.
        int ret = getContentSensitiveSIPInternal(contentType, mOrientation);
        if (ret == 5) {
            Context context = mHTCIMMService;
            int langId = mSwitchSIPList.get(CSS.mStatus != CS_State.CS_OFF ? CSS.mPosition : mSwitchPosition).lang;

            SIPUtils.getDefaultSharedPreferences(context).edit().putBoolean(context.getResources().getString(R.string.default_SIP_hwkb_CANJIE), langId == 0 ? true : false).apply();
        } else {
            HTCIMMData.mLanguage = mSwitchSIPList.get(CSS.mStatus != CS_State.CS_OFF ? CSS.mPosition : mSwitchPosition).lang;
        }

        if (IMELog.isLoggable(DEBUG)) {
            IMELog.i(TAG, "getContentSensitiveSIP, ret - " + ret);
        }

        return ret;
    }

    /**
     * Sets or clears the override for the given content type, resets HTCIMMData.mForceUpdateSIP
     * and returns getCurSIPId for the resulting active entry.
     */
    private int getContentSensitiveSIPInternal (int contentType, int mOrientation) {
        int ret;

        switch (contentType) {
            case 2:
            case 5:
            case 11:
            case 17:
            case 21:
                if (IMELog.isLoggable(DEBUG)) {
                    IMELog.i(false, "SIPSwitcherHWKB", "getContentSensitiveSIPInternal, contentType - " + contentType);
                }
                CSS.mStatus = CS_State.CS_ON;
                switchPair cs = mSwitchSIPList.get(mSwitchPosition);
                // Keeps the remembered entry when it is sip 0 and its lang is not one of the seven
                // listed ids. Otherwise it searches for another entry.
                if (cs.sip == 0
                        && cs.lang!=17
                        && cs.lang!=6
                        && cs.lang!=24
                        && cs.lang!=14
                        && cs.lang!=32
                        && cs.lang!=30
                        && cs.lang!=31)
                {
                    CSS.mPosition = mSwitchPosition;
                } else {
                    int t1 = mSwitchSIPList.size();
                    // When bit 0 of mEIMELangSelect is set, the search compares lang only. Because
                    // sip 0 entries come first, it finds (0,0) whenever sip 0 is in the circle.
                    if ((mEIMELangSelect & 1)!=0) {
                        for (int i=0; i<t1; i++) {
                            if (mSwitchSIPList.get(i).lang == 0) {
                                CSS.mPosition = i;
                                break;
                            }
                        }
                    } else {
                        // If no sip 0 entry exists, mPosition keeps its previous value while the
                        // status is CS_ON, and getCurSIPId then falls back as described there.
                        for (int i=0; i<t1; i++) {
                            if (mSwitchSIPList.get(i).sip == 0) {
                                CSS.mPosition = i;
                                break;
                            }
                        }
                    }
                }
                break;
            case 18:
                if (IMELog.isLoggable(DEBUG)) {
                    IMELog.i(false, "SIPSwitcherHWKB", "getContentSensitiveSIPInternal, contentType - " + contentType);
                }
                CSS.mStatus = CS_State.CS_ON;
                // Same as above, but any sip 0 language is acceptable.
                if (mSwitchSIPList.get(mSwitchPosition).sip == 0) {
                    CSS.mPosition = mSwitchPosition;
                } else {
                    int t1 = mSwitchSIPList.size();
                    for (int i=0; i<t1; i++) {
                        if (mSwitchSIPList.get(i).sip == 0) {
                            CSS.mPosition = i;
                            break;
                        }
                    }
                }
                break;
            case 12:
                if (IMELog.isLoggable(DEBUG)) {
                    IMELog.i(false, "SIPSwitcherHWKB", "getContentSensitiveSIPInternal, unknown");
                }
                // A forced update, a missing field attribute or a nonzero inputType drops the
                // override rather than marking it unknown.
                if (HTCIMMData.mForceUpdateSIP || HTCIMMData.mInputFieldAttribute == null || HTCIMMData.mInputFieldAttribute.inputType != 0) {
                    CSS.clearStatus();
                    break;
                }
                CSS.mStatus = CS_State.CS_UNKONWN;
                // An existing override position is kept, so an unknown field stays on whatever
                // entry the previous override chose.
                if (CSS.mPosition == -1) {
                    CSS.mPosition = mSwitchPosition;
                }
                break;
            default:
                if (IMELog.isLoggable(DEBUG)) {
                    IMELog.i(false, "SIPSwitcherHWKB", "getContentSensitiveSIPInternal, default");
                }
                // Any other content type turns the override off, so the remembered entry is used.
                CSS.clearStatus();
                break;
        }
        // Cleared once the switch has run, so case 12 sees a forced update.
        HTCIMMData.mForceUpdateSIP = false;

        ret = getCurSIPId();
        if (IMELog.isLoggable(DEBUG)) {
            IMELog.i(false, "SIPSwitcherHWKB", "CSS.mPosition - " +  CSS.mPosition + ", CSS.mStatus - " + CSS.mStatus + ", mSwitchPosition - " + mSwitchPosition
                + ", getContentSensitiveSIPInternal, ret - " + ret);
        }
        return ret;
    }
}
