/*
 * Picks the SIP id for an input field from its content type, the incoming SIP id and the
 * orientation. An exclusion rule on the incoming id can decide first. Otherwise a handler chosen
 * by content type sets the shared status and position in mCSS, adjusts global HTCIMMData flags and
 * then asks the SIPSwitcher for the current SIP id. After the handler runs, HTCIMMData.mLanguage
 * is taken from the chosen list position. The status object lives for the whole checker, so
 * positions pinned by one call carry over to later calls until it is cleared.
 */
package com.htc.sense.ime.switcher;

import android.content.Context;
import android.content.res.Configuration;
import android.text.InputType;
import android.util.Log;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.util.IMELog;

public class ContentSensitiveChecker {
    private String TAG = "CSS";

    private SIPSwitcher mSwitcher;
    /**
     * One status object per checker; it starts at CS_OFF with position -1.
     */
    private ContentSensitiveChecker$ContentSensitiveStatus mCSS = new ContentSensitiveChecker$ContentSensitiveStatus(this);

    ContentSensitiveChecker(Context context, SIPSwitcher owner) {
        mSwitcher = owner;
    }

    /**
     * Does nothing when already CS_OFF, so the hardware keyboard flag is then left as it is.
     */
    public void clearCSSStatus() {
        if (mCSS.mStatus != ContentSensitiveChecker.CS_State.CS_OFF) {
            mCSS.clearStatus();
        }
    }

    public ContentSensitiveChecker$ContentSensitiveStatus getCSS() {
        return mCSS;
    }

    public ContentSensitiveChecker.CS_State getCSSStatus() {
        return mCSS.mStatus;
    }

    public int getCSPosition() {
        return mCSS.mPosition;
    }

    public int getContentSensitiveSIP(int contentType, int sip_id, int orientation) {
        // The incoming SIP id is passed as the rule's first argument. For example, landscape with
        // sip_id 2 returns 1 at once, leaving mCSS and mLanguage unchanged.
        int SIP_ID = checkCSExcludeRule(sip_id, orientation);
        if (SIP_ID == -1) {
            SIP_ID = getContentSensitiveSIPInternal(contentType);

            // Any status but CS_OFF takes the language from the chosen position, as getCurSIPID
            // takes the layout; getCurSIPID has already cleared a status with a bad position.
            HTCIMMData.mLanguage = mSwitcher.getSwitchSIPList().get(((mCSS.mStatus != ContentSensitiveChecker.CS_State.CS_OFF)) ? mCSS.mPosition : mSwitcher.getSwitchPosition()).getlang();
            if (SIP_ID == -1) {
                // A handler result of -1 falls back to the incoming sip_id.
                SIP_ID = sip_id;
            }
        }

      	if (IMELog.isLoggable(Log.DEBUG)) {
				IMELog.i(false, TAG, "contentType - " + contentType + ", sip_id - " + sip_id + ", orientation - " + orientation + "getContentSensitiveSIP, ret - " + SIP_ID);
			}
        return SIP_ID;
    }

    /**
     * Returns -1 when no exclusion applies: a symbol SIP id stays as it is; landscape and portrait
     * exclude different SIP ids.
     */
    private int checkCSExcludeRule(int contentType, int orientation) {
        // Portrait traces: 19 returns 19; 4 returns 3 only on a large tablet and -1 elsewhere.
        int ret = -1;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            switch (contentType) {
                case 1:
                case 8:
                    ret = contentType;
                    break;

                case 2:
                    ret = 1;
                    break;
                default:
                    break;
            }
        } else {
            switch (contentType) {
                case 3:
                case 18:
                case 19:
                case 20:
                case 27:
                    ret = contentType;
                    break;
                case 4:
                    if(HTCIMMData.mIsLargeTablet) {
                        ret = 3;
                    }
                    break;
                default:
                    break;
            }
        }
        return ret;
    }

    private int getContentSensitiveSIPInternal(int contentType) {
        // Runs before the switch so every content type, including the default path, updates the
        // hardware keyboard flag.
        setHWCSFlagInCSSIPInternal(contentType);
        int ret;
        // Types 2, 5, 11 and 21 run doCHSCustomization first, then share the type 17 path.
        switch (contentType) {
            case 18:
                ret = getCSForHTCADDWORD();
                break;
            case 2:
            case 5:
            case 11:
            case 21:
                doCHSCustomization();
                // falls through
            case 17:
                if (IMELog.isLoggable(Log.DEBUG)) {
                    IMELog.i(false, TAG, "getContentSensitiveSIPInternal, contentType - " + contentType);
                }
                ret = getCSForSpecific();
                break;
            case 12:
                ret = getCSForUnknown();
                break;
            default:
                ret = getCSForDefault();
                break;
        }
        // Cleared once the handlers have run, so getCSForUnknown sees a forced update.
        HTCIMMData.mForceUpdateSIP = false;
        return ret;
    }

    private void doCHSCustomization() {
        // No customization is applied.
    }

    /**
     * Marks CS_ON. If the current entry's sip is not 0, it pins the first entry whose sip is 0;
     * with no such entry the position keeps its previous value, possibly -1.
     */
    private int getCSForHTCADDWORD() {
        if (IMELog.isLoggable(Log.DEBUG)) {
            IMELog.i(false, TAG, "getContentSensitiveSIPInternal, htc addword");
        }
        mCSS.mStatus = ContentSensitiveChecker.CS_State.CS_ON;
        if (mSwitcher.getSwitchSIPList().get(mSwitcher.getSwitchPosition()).getsip() != 0) {
            int size = mSwitcher.getSwitchSIPList().size();
            for (int i = 0; i < size; i++) {
                if (mSwitcher.getSwitchSIPList().get(i).getsip() == 0) {
                    mCSS.mPosition = i;
                    break;
                }
            }
        } else {
            mCSS.mPosition = mSwitcher.getSwitchPosition();
        }

        return mSwitcher.getCurSIPID();
    }

    /**
     * Clears the status on a forced update, the null-token flag, a missing field attribute or any
     * input type other than TYPE_NULL. Otherwise it marks CS_UNKONWN and pins the switch position
     * only when none is set yet, so a pin survives repeated calls.
     */
    private int getCSForUnknown() {
        if (IMELog.isLoggable(Log.DEBUG)) {
            IMELog.i(false, TAG, "getContentSensitiveSIPInternal, unknown");
        }
        if (HTCIMMData.mForceUpdateSIP || HTCIMMData.mKBViewNullTokenException || HTCIMMData.mInputFieldAttribute == null || !(HTCIMMData.mInputFieldAttribute.inputType == InputType.TYPE_NULL)) {
            mCSS.clearStatus();
        } else {
            mCSS.mStatus = ContentSensitiveChecker.CS_State.CS_UNKONWN;
            if (mCSS.mPosition == -1) {
                mCSS.mPosition = mSwitcher.getSwitchPosition();
            }
        }

        return mSwitcher.getCurSIPID();
    }

    private int getCSForDefault() {
        if (IMELog.isLoggable(Log.DEBUG)) {
            IMELog.i(false, TAG, "getContentSensitiveSIPInternal, default");
        }
        mCSS.clearStatus();

        return mSwitcher.getCurSIPID();
    }

    /**
     * Marks CS_ON and keeps the current position when it is a Latin ABC entry; otherwise it
     * searches the list, and if nothing matches the previous position stays.
     */
    private int getCSForSpecific() {
        mCSS.mStatus = ContentSensitiveChecker.CS_State.CS_ON;
        if (!isLatinABCSIP(mSwitcher.getSwitchPosition())) {
            int size = mSwitcher.getSwitchSIPList().size();
            // Tests bit 0 only: a value of 5 searches for the first entry with lang 0, while 4
            // searches for the first entry with sip 0 that isLatinABCSIP accepts.
            if ((mSwitcher.getELangSelect() & 1L) != 0) {
                for (int i = 0; i < size; i++) {
                    if (mSwitcher.getSwitchSIPList().get(i).getlang() == 0) {
                        mCSS.mPosition = i;
                        break;
                    }
                }
            } else {
                for (int i = 0; i < size; i++) {
                    if (mSwitcher.getSwitchSIPList().get(i).getsip() == 0 && isLatinABCSIP(i)) {
                        mCSS.mPosition = i;
                        break;
                    }
                }
            }
        } else {
           mCSS.mPosition = mSwitcher.getSwitchPosition();
        }

        return mSwitcher.getCurSIPID();
    }

    private boolean isLatinABCSIP(final int pos) {
        final boolean ret;
        final SwitchObj obj = mSwitcher.getSwitchSIPList().get(pos);
        final int lang = obj.getlang();
        // True only when sip is 0 and lang is none of the ten listed values.
        ret = obj.getsip() == 0
                && lang != 17
                && lang != 6
                && lang != 24
                && lang != 14
                && lang != 32
                && lang != 30
                && lang != 31
                && lang != 33
                && lang != 36
                && lang != 37 ;
        return ret;

    }

    private void setHWCSFlagInCSSIPInternal(int contentType) {
        // Only with both flags set: types 2, 5, 11, 17, 18 and 21 take the CS_ON keyboard value,
        // and every other type takes the CS_OFF value.
        if (HTCIMMData.mbUseHWkeyboard && HTCIMMData.mbUseExternalHWKB) {
            switch (contentType) {
                case 2:
                case 5:
                case 11:
                case 17:
                case 18:
                case 21:
                    HTCIMMData.mbUseHWkeyboard = HTCIMMData.mbUseHWkeyboard_CS_ON;
                    break;
                default:
                    HTCIMMData.mbUseHWkeyboard = HTCIMMData.mbUseHWkeyboard_CS_OFF;
                    break;
            }
        }
    }

/**
 * CS_UNKONWN is set only by getCSForUnknown; CS_ON is set by the add-word and specific handlers.
 */
public enum CS_State {
    CS_OFF,
    CS_ON,
    CS_UNKONWN;
}
}
