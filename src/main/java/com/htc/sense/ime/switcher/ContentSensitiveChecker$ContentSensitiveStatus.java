/*
 * Holds a ContentSensitiveChecker's status and chosen list position; clearStatus resets them to
 * CS_OFF and -1 and, with an external keyboard, restores mbUseHWkeyboard to its CS_OFF value.
 */
package com.htc.sense.ime.switcher;

import com.htc.sense.ime.HTCIMMData;

class ContentSensitiveChecker$ContentSensitiveStatus {
    final ContentSensitiveChecker owner;
    ContentSensitiveChecker.CS_State mStatus;
    int mPosition;

    ContentSensitiveChecker$ContentSensitiveStatus(ContentSensitiveChecker owner) {
        this.owner = owner;
        mStatus = ContentSensitiveChecker.CS_State.CS_OFF;
        mPosition = -1;
    }

    public void clearStatus() {
        mStatus = ContentSensitiveChecker.CS_State.CS_OFF;
        if (HTCIMMData.mbUseExternalHWKB) {
            HTCIMMData.mbUseHWkeyboard = HTCIMMData.mbUseHWkeyboard_CS_OFF;
        }
        mPosition = -1;
    }
}
