/*
 * Callbacks for the user's answer to an agreement prompt. With sFeature_CMCC_Request on, agreeing
 * acts only if the voice permission check passes. It then sends an internal key event picked by
 * whether the current input method id is 7, forces a SIP update, and sets SIP 12 in landscape or
 * 24 otherwise. With the feature off, agreeing asks SubtypeSwitcher to switch to the shortcut IME,
 * and declining only logs.
 */
package com.htc.sense.ime;

import android.content.res.Configuration;

import com.htc.sense.ime.compat.SubtypeSwitcher;
import com.htc.sense.ime.ui.RequestPermissionActivity;
import com.htc.sense.ime.util.IMELog;

class HTCIMEServiceUserAgreeListener implements
        NonAndroidSDK.IMEOnUserClickListener {

    final HTCIMEService service ;
    HTCIMEServiceUserAgreeListener(HTCIMEService s) {
        service = s ;
    }

    public void user_agree() {
        if (HTCIMMData.sFeature_CMCC_Request) {
            if (RequestPermissionActivity.checkVoicePermission(service)) {
                if (HTCIMMData.mCurrIM.getInputMethodData().imID == 7)
                    service.sendInternalKeyEvent(119209984);
                else
                    service.sendInternalKeyEvent(119275520);
                HTCIMMData.mForceUpdateSIP = true;
                if (HTCIMMData.mOrientation == Configuration.ORIENTATION_LANDSCAPE)
                    service.setSIP(12, false);
                else
                    service.setSIP(24, false);
            }
        } else {
            SubtypeSwitcher switcher = SubtypeSwitcher.getInstance();
            // getInstance may return null, in which case agreeing does nothing.
            if (switcher != null) { 
                switcher.switchToShortcutIME();
            }
        }
    }

    public void user_not_agree() {
        if (IMELog.isLoggable(4)) {
            IMELog.i(false, "UserAgree", "result = Not Agree");
        }
    }
}
