/*
 * Pushes the keyboard's current input language to the system spell checker, but only when a global
 * flag allows it, the current spell-checker subtype's locale equals a locale string read from
 * resources, and the active checker's id contains a specific service name. The language is
 * resolved and validated through the spell-check utilities, and a fixed placeholder is sent
 * instead when it is missing or unsupported.
 */
package com.htc.sense.ime.switcher;

import android.content.Context;
import android.view.textservice.SpellCheckerInfo;
import android.view.textservice.SpellCheckerSubtype;
import android.view.textservice.TextServicesManager;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.NonAndroidSDK;
import com.htc.sense.ime.R;
import com.htc.sense.ime.spellcheck.HTCSpellCheckerUtils;
import com.htc.sense.ime.util.IMELog;

public class SpellCheckerUpdater {
	
    private String TAG = "SpellCheckerUpdater";
    private Context mContext;
    /**
     * Static, so every construction overwrites it with the resource value for all instances; only
     * updateLanguageToLatinProvider reads it.
     */
    private static String mSpellCheckerBySIP = null;

    public SpellCheckerUpdater(Context context) {

        mContext = context;
        mSpellCheckerBySIP = mContext.getResources().getString(R.string.default_spell_alp);
    }

    public void updateLanguageToLatinProvider() {
        if( !HTCIMMData.mInformSPCChangeOfLang) {
            if(IMELog.isLoggable(3)) IMELog.d(false, TAG, "inform spellchecker false." );
            return;
        }
        //update spell checker locale when switch to latin SIP
        TextServicesManager tsm = (TextServicesManager) mContext.getSystemService(Context.TEXT_SERVICES_MANAGER_SERVICE);
        SpellCheckerInfo sci = NonAndroidSDK.AITextServicesManager.getCurrentSpellChecker(tsm);
        SpellCheckerSubtype scsub = NonAndroidSDK.AITextServicesManager.getCurrentSpellCheckerSubtype(true, tsm);
        if (sci != null && scsub != null) {
            // compareTo returning 0 means an exact, case-sensitive string match.
            if (scsub.getLocale().compareTo(mSpellCheckerBySIP) == 0 ) {
                if(sci.getId().contains("HTCSpellCheckerService")) { // Trigger to modify only on HTC Spell checker.
                    if( mContext != null ) {
                        String lang = HTCSpellCheckerUtils.queryCurInputLangauge(mContext);
                        // A null or unsupported language is replaced by a placeholder, so the
                        // assign call below always receives a non-null value.
                        if(lang == null || !HTCSpellCheckerUtils.isSCSupport(mContext, lang)) {
                            lang = "LANG_NOT_SUPPORT";
                        }
                        if(IMELog.isLoggable(3)) IMELog.d(false, TAG, "scsub.getLocale(): " + scsub.getLocale() + " sci.getId(): " + sci.getId() + "lang: " + lang);
                        HTCSpellCheckerUtils.querySCLocaleAssign(mContext, lang, "UNCHANGE");
                    }
                }
            }
        } else {
            if(IMELog.isLoggable(3)) IMELog.w(false, TAG, "sci is null: " + (sci == null) + "scsub is null: " + (scsub == null));
        }

    }    
}
