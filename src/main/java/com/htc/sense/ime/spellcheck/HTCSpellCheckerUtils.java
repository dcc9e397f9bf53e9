/*
 * Static helpers for the spell checker. They read the current input language and push a locale
 * assignment through content-provider URIs. They turn a CID into a locale and test whether a CID
 * is supported, using two static maps that are filled lazily, on the first call that finds them
 * empty, from SIPSwitcherMapInfo. They also move the system spell checker to a subtype chosen by a
 * resource locale when the selected subtype setting is "0", and they read the bilingual
 * preference.
 */
package com.htc.sense.ime.spellcheck;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.textservice.SpellCheckerInfo;
import android.view.textservice.SpellCheckerSubtype;
import android.view.textservice.TextServicesManager;

import com.htc.sense.ime.NonAndroidSDK.AISettings.AISecure;
import com.htc.sense.ime.NonAndroidSDK;
import com.htc.sense.ime.R;
import com.htc.sense.ime.provider.HTCIMEProvider;
import com.htc.sense.ime.provider.HTCIMEProviderLatin;
import com.htc.sense.ime.switcher.SIPSwitcherMapInfo;
import com.htc.sense.ime.switcher.SIPSwitcherMapInfo.LanguageMapInfo;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.SIPUtils;

import java.util.HashMap;
import java.util.Set;

public class HTCSpellCheckerUtils {
    private static final String TAG = "HTCSpellCheckerUtils";
    public static final String LANGUAGE_NOTSUPPORT = "LANG_NOT_SUPPORT";
    public static final String BILINGUAL_UNCHANGE = "UNCHANGE";
    /**
     * A query on this URI yields the current input language in the first column of its first row.
     */
    private static final Uri CUR_INPUT_URI = Uri.withAppendedPath(HTCIMEProvider.CONTENT_URI, "get_current_input_language");
    private static final Uri SC_LOCALE_URI = Uri.withAppendedPath(HTCIMEProviderLatin.CONTENT_URI, "sc_locale_assign");
    /**
     * Maps locale to CID and is filled in the same loop as sCID_LOCALE_MAP; in the shown code it
     * is read only for debug logging.
     */
    private static final HashMap<String, String> sLOCLAE_CID_MAP = new HashMap<String, String>();
    /**
     * Maps CID to locale; it is static, so every caller in the process shares it once loaded.
     */
    private static final HashMap<String, String> sCID_LOCALE_MAP = new HashMap<String, String>();

    /**
     * Returns "English" when context is null, when the query gives no cursor or when the cursor
     * has no rows; otherwise it returns the string in column 0 of the first row.
     */
    public static String queryCurInputLangauge(Context context) {
        String ret = "English";
        if (context == null || ret == null) {
            return ret;
        }

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(CUR_INPUT_URI, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    ret = cursor.getString(0);
                    if (IMELog.isLoggable(Log.DEBUG)) {
                        IMELog.i(false, TAG, "queryCurInputLanguage result=" + ret);
                    }
                }
            } else {
                Log.w(TAG, "cursor access error");
            }
        } finally {
            // Runs in finally so the cursor is closed even if the query result or getString
            // throws.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return ret;
    }

    /**
     * Same as the three-argument form with an empty bilingual CID.
     */
    public static void querySCLocaleAssign(Context context, String languageCid) {
        querySCLocaleAssign(context, languageCid, "");
    }

    public static void querySCLocaleAssign(Context context, String languageCid, String bilingualCid) {
        if (IMELog.isLoggable(Log.DEBUG)) {
            IMELog.d(false, TAG, "querySCLocaleAssign language_cid=" + languageCid + ", bilingual_cid=" + bilingualCid);
        }
        if (context != null && languageCid != null) {
            // The ContentValues is empty, so the two CIDs reach the provider only as the selection
            // arguments; a null bilingualCid is passed through as is.
            context.getContentResolver().update(SC_LOCALE_URI, new ContentValues(), null, new String[] { languageCid, bilingualCid });
        }
    }

    /**
     * Returns "" for a null context or cid, and "en" for a cid missing from the map, for example
     * an unknown "xyz".
     */
    public static String convertToLocale(Context context, String cid) {
    	String ret="";
    	if(context != null && cid != null) {
        	// Loads the maps lazily on first use, so the map info is read only when the map is
        	// still empty.
        	if (sCID_LOCALE_MAP.size() == 0) {
                loadHTCIMEMapping(context);
            }
            ret = sCID_LOCALE_MAP.get(cid);
            if(ret==null) {
                ret="en";
            }
        }
        return ret;
    }
    
    private static void loadHTCIMEMapping(Context context) {
        if (IMELog.isLoggable(Log.DEBUG)) {
            IMELog.d(false, TAG, "loadHTCIMESIE()");
        }
        // If getLanguageMapInfo returns an empty array the maps stay empty, and each later
        // convertToLocale or isSCSupport call tries again.
        if (sLOCLAE_CID_MAP.size() == 0 || sCID_LOCALE_MAP.size() == 0) {
            SIPSwitcherMapInfo.LanguageMapInfo[] languageMapInfos = SIPSwitcherMapInfo.getSIPSwitcherMapInfo(context).getLanguageMapInfo(0);
            for (SIPSwitcherMapInfo.LanguageMapInfo languageMapInfo : languageMapInfos) {
                // With duplicate locales or CIDs a later entry overwrites an earlier one, so the
                // two maps need not be exact inverses.
                sLOCLAE_CID_MAP.put(languageMapInfo.getLocale(), languageMapInfo.getCID());
                sCID_LOCALE_MAP.put(languageMapInfo.getCID(), languageMapInfo.getLocale());
            }
            if(IMELog.isLoggable(Log.DEBUG)){
                Set<String> keys = sLOCLAE_CID_MAP.keySet();
                for(String key: keys)
                    IMELog.d(TAG,"cid-locale:"+key+"-"+sLOCLAE_CID_MAP.get(key));
            }
        }
    }

    /**
     * Acts only when the selected checker is this package's HTCSpellCheckerService and the subtype
     * setting is "0". It then sets each subtype of the current spell checker whose locale equals
     * the resource locale, ignoring case; the loop doesn't stop, so the last match is applied
     * last.
     */
    public static void initSpellCheckValue(Context context) {
        String curSpellCheckerId = Settings.Secure.getString(context.getContentResolver(), NonAndroidSDK.AISettings.AISecure.SELECTED_SPELL_CHECKER);
        String subtypeHashCodeStr = Settings.Secure.getString(context.getContentResolver(), NonAndroidSDK.AISettings.AISecure.SELECTED_SPELL_CHECKER_SUBTYPE);
        if (IMELog.isLoggable(Log.DEBUG)) {
            IMELog.d(TAG, "curSpellCheckerId:" + curSpellCheckerId + ", subtypeHashCodeStr:" + subtypeHashCodeStr);
        }
        if ("com.htc.sense.ime/.spellcheck.HTCSpellCheckerService".equalsIgnoreCase(curSpellCheckerId) && "0".equalsIgnoreCase(subtypeHashCodeStr)) {
            String LOCALE = context.getResources().getString(R.string.spellchecker_initiallocale);
            TextServicesManager tm = (TextServicesManager) context.getSystemService(Context.TEXT_SERVICES_MANAGER_SERVICE);
            SpellCheckerInfo spellCheckerInfo = NonAndroidSDK.AITextServicesManager.getCurrentSpellChecker(tm);
            // A null SpellCheckerInfo gives a count of 0, so the loop is skipped.
            int scCount = spellCheckerInfo != null ? spellCheckerInfo.getSubtypeCount() : 0;
            for (int j = 0; j < scCount; j++) {
                SpellCheckerSubtype scs = spellCheckerInfo.getSubtypeAt(j);
                if (scs != null && LOCALE.equalsIgnoreCase(scs.getLocale())) {
                    if (IMELog.isLoggable(Log.DEBUG)) {
                        IMELog.d(TAG, "set SpellChecker to:" + scs.getLocale());
                    }
                    NonAndroidSDK.AITextServicesManager.setSpellCheckerSubtype(scs, tm);
                }
            }
        }
    }
    
    /**
     * Returns the stored bilingual preference, "" when the key is unset, and null when the stored
     * value is "-1".
     */
    public static String getBilingual(Context context){
        String ret = "";
        SharedPreferences sp = SIPUtils.forceGetLatestSP(context);
        String bilingualKey=context.getResources().getString(R.string.pref_key_settings_switch_bilingual);
        String bilingual = sp.getString(bilingualKey, "");
        if(IMELog.isLoggable(Log.DEBUG)){
            IMELog.d(false, TAG, "bilingual="+bilingual);
        }
        if ("-1".compareTo(bilingual) == 0) {
        	bilingual = null;
        }
        
        ret = bilingual;
        if(IMELog.isLoggable(Log.DEBUG)){
            IMELog.d(false, TAG, "ret="+ret);
        }
        
        return ret;
    }
    
    /**
     * False for a null context or cid; otherwise true only when the cid is a key of the loaded
     * CID-to-locale map.
     */
    public static boolean isSCSupport(Context context,String cid){
    	boolean ret = false;
    	if(context == null || cid == null){
    		return ret;
    	}
    	if (sCID_LOCALE_MAP.size() == 0) {
            loadHTCIMEMapping(context);
        }
        if(IMELog.isLoggable(Log.DEBUG)){
            IMELog.d(TAG,"isSCSupport cid="+cid+" sCID_LOCALE_MAP.containsKey(cid)="+sCID_LOCALE_MAP.containsKey(cid));
        }
    	ret = sCID_LOCALE_MAP.containsKey(cid);
    	return ret;    	
    }

    
}
