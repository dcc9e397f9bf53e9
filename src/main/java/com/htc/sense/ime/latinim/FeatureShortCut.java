/*
 * Keeps a flag that enable and disable switch on and off, together with the user dictionary
 * handler, and guards reads of the current shortcut entry. isExistent, getPhrase and getShortcut
 * look at the entry only while the flag is on.
 */
package com.htc.sense.ime.latinim;

import android.util.Log;

import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.UDBEntry;

public class FeatureShortCut {
    private static final String TAG = FeatureShortCut.class.getSimpleName();
    boolean isEnabled = false;
    UDBEntry shortcutInfo;
    HtcUserDictionaryManager htcUDBHandler;
    private static final String EMPTY_STR = "";
    public void enable(HtcUserDictionaryManager udbHandler) {
    	// A null handler returns early and leaves both the flag and any earlier handler unchanged.
    	if(udbHandler==null) {
    		if(IMELog.isLoggable(Log.DEBUG)) {
    			IMELog.w(false, TAG, "[Shortcut.enable] Disable htcudbhandler due to null");
    		}
    		return;
    	}
    	if(IMELog.isLoggable(Log.DEBUG)) {
    		IMELog.d(false, TAG, "[Shortcut.enable]");
    	}
    	htcUDBHandler = udbHandler;
        isEnabled = true;
    }

    public void disable () {
    	if(IMELog.isLoggable(Log.DEBUG)) {
    		IMELog.d(false, TAG, "[Shortcut.disable]");
    	}
        isEnabled = false;
        // shortcutInfo is not cleared here, but the flag being off hides it from every getter.
        htcUDBHandler = null;
    }

    public void onPrediction (String req) {
    	if(!isEnabled) {
    		return;
    	}
    	shortcutInfo = null;
        if(shortcutInfo!=null && IMELog.isLoggable(Log.INFO)) {
        	IMELog.d(true, TAG, "[Shortcut.onPrediction] <"+req+"> => <"+shortcutInfo.getWord()+">");
        }
    }
    public void onResetPD() {
    	if(!isEnabled) {
    		return;
    	}
    	if(IMELog.isLoggable(1)) {
    		IMELog.d(false, TAG, "[Shortcut.onResetPD]");
    	}
        shortcutInfo = null;
    }

    public boolean isExistent () {
    	return isEnabled && (shortcutInfo != null);
    }

    public String getPhrase () {
    	if(!isEnabled) {
    		return EMPTY_STR;
    	}
    	// This returns an empty string when the feature is off or there is no entry, while
    	// getShortcut returns null in those cases.
    	return shortcutInfo==null ? EMPTY_STR : shortcutInfo.getWord();
    }

    /**
     * Obtain the shortcut corresponding to the phrase.
     * @return Shortcut of phrase or null if invalid.
     */
    public String getShortcut () {
    	return (isEnabled && shortcutInfo!= null) ? shortcutInfo.getShortcut() : null;
    }

}
