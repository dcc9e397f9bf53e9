/*
 * Translates between numeric dictionary IDs (LDBIDs), language names, dictionary names and Java
 * locales for the Latin input method. Two static maps filled at class load hold the names: a
 * primary ID-to-name map and a smaller override map for the dictionary names of a few languages. A
 * third map, from LDBID to Locale, is built lazily on the first getLocale call from the switcher's
 * language map info, with each entry's IMM index turned into an LDBID by GetSysLocale. That lazy
 * build needs the running HTCIMEService instance; until it exists, getLocale answers English and
 * retries the build on the next call.
 */
package com.htc.sense.ime.latinim;

import android.util.Log;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.switcher.SIPSwitcherMapInfo;
import com.htc.sense.ime.switcher.SIPSwitcherMapInfo.LanguageMapInfo;
import com.htc.sense.ime.util.IMELog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map.Entry;
import java.util.Set;

public class LDBInfo
{
	private static final String TAG = LDBInfo.class.getSimpleName();

	/**
	 * Not present in either name map, so isLdbIDSupported(0) is false; GetSysLocale returns it
	 * only for index -1.
	 */
	public static final int HTC_LDBID_NONE	= 0;
	public static final int HTC_LDBID_ENG	= 265;
	public static final int HTC_LDBID_FRE	= 268;
	public static final int HTC_LDBID_GER	= 263;
	public static final int HTC_LDBID_ITA	= 272;
	public static final int HTC_LDBID_SPA	= 266;
	public static final int HTC_LDBID_POR	= 278;
	public static final int HTC_LDBID_RUS	= 281;
	public static final int HTC_LDBID_CZE	= 261;
	public static final int HTC_LDBID_DAN	= 262;
	public static final int HTC_LDBID_SWE	= 285;
	public static final int HTC_LDBID_NOR	= 276;
	public static final int HTC_LDBID_DUT	= 275;
	public static final int HTC_LDBID_FIN	= 267;
	public static final int HTC_LDBID_POL	= 277;
	public static final int HTC_LDBID_ARA	= 257;
	public static final int HTC_LDBID_TUR	= 287;
	public static final int HTC_LDBID_RUM	= 280;
	public static final int HTC_LDBID_GRE	= 264;
	public static final int HTC_LDBID_HUN	= 270;
	public static final int HTC_LDBID_SLO	= 283; // Slovak
	public static final int HTC_LDBID_SLV	= 292; // Slovene (Slovenian)
	public static final int HTC_LDBID_SRP	= 384; // Serbian
	public static final int HTC_LDBID_HRV	= 345; // Croatian
	public static final int HTC_LDBID_BUL	= 258;
	public static final int HTC_LDBID_EST	= 293;
	public static final int HTC_LDBID_LAV	= 294;
	public static final int HTC_LDBID_LIT	= 295;
	public static final int HTC_LDBID_IND	= 289; // Indonesia
	public static final int HTC_LDBID_MAY	= 318; // Malay
	public static final int HTC_LDBID_KAZ	= 353; // Kazakhstan
	public static final int HTC_LDBID_UKR	= 290; // Ukrainian
	public static final int HTC_LDBID_HEB	= 269;
	public static final int HTC_LDBID_ARM	= 346;
	public static final int HTC_LDBID_CAT	= 259;
	public static final int HTC_LDBID_ENG_UK= 2057;
	public static final int HTC_LDBID_PER	= 297; // Farsi
	public static final int HTC_LDBID_THA	= 286; // Thai
	public static final int HTC_LDBID_VIE	= 298; // Vietnamese

	/**
	 * True only for IDs put into the primary map by the static block below; NONE or any unlisted
	 * number gives false.
	 */
	public static boolean isLdbIDSupported(int ldbID)
	{
		return(sHM_LDBInfo.get(ldbID) != null);
	}

	/**
	 * Returns null for an unknown ID; French and Portuguese come back as "France" and "Portugal",
	 * the names the primary map stores.
	 */
	public static String getLanguageName(int ldbID)
	{
		return(sHM_LDBInfo.get(ldbID));
	}

	/**
	 * Returns the lower-cased dictionary name for the given LDBID.
	 * Some languages use a dictionary name that differs from the name
	 * returned by getLanguageName().
	 */
	public static String getDictionaryName(int ldbID){
		// The override map wins, e.g. HTC_LDBID_ENG_UK gives "English" here instead of
		// "English_UK", so UK English shares the English dictionary name.
		String dicName = sHM_LDBInfo_FixForCIDfault.get(ldbID);
		if(dicName == null){
			dicName = sHM_LDBInfo.get(ldbID);
		}
		// Callers must pass an ID present in one of the two maps, otherwise dicName is still null
		// here; e.g. HTC_LDBID_GER falls through to "German" and returns "german".
		return dicName.toLowerCase(Locale.ENGLISH);
	}

	public static Integer getLDBID(String languageName)
	{
		// Turns the usual names into the ones the primary map stores, so both "French" and
		// "France" resolve to 268; languageName must not be null.
		if(languageName.equals("French"))
			languageName = "France";
		else if(languageName.equals("Portuguese"))
			languageName = "Portugal";

		Integer ldbID = null;
		// Linear reverse lookup over the primary map; its values are all distinct, so the first
		// match is the only one, and a name with no entry, such as the override name "Malaysian",
		// returns null.
		Set<Entry<Integer, String>> sHM_LDBInfo_ItemSet = sHM_LDBInfo.entrySet();
		Iterator<Entry<Integer, String>> it = sHM_LDBInfo_ItemSet.iterator();
		while(it.hasNext())
		{
			Entry<Integer, String> entry = it.next();
			if(languageName.equals(entry.getValue()))
			{
				ldbID = entry.getKey();
				break;
			}
		}

		return(ldbID);
	}

	/**
	 * Primary ID-to-name map read by isLdbIDSupported, getLanguageName, getLDBID and as the
	 * fallback in getDictionaryName.
	 */
	private static final HashMap<Integer, String> sHM_LDBInfo = new HashMap<Integer, String>();
	static
	{
		sHM_LDBInfo.put(HTC_LDBID_ENG,	"English");
		sHM_LDBInfo.put(HTC_LDBID_FRE,	"France");
		sHM_LDBInfo.put(HTC_LDBID_GER,	"German");
		sHM_LDBInfo.put(HTC_LDBID_ITA,	"Italian");
		sHM_LDBInfo.put(HTC_LDBID_SPA,	"Spanish");
		sHM_LDBInfo.put(HTC_LDBID_POR,	"Portugal");
		sHM_LDBInfo.put(HTC_LDBID_RUS,	"Russian");
		sHM_LDBInfo.put(HTC_LDBID_CZE,	"Czech");
		sHM_LDBInfo.put(HTC_LDBID_DAN,	"Danish");
		sHM_LDBInfo.put(HTC_LDBID_SWE,	"Swedish");
		sHM_LDBInfo.put(HTC_LDBID_NOR,	"Norwegian");
		sHM_LDBInfo.put(HTC_LDBID_DUT,	"Dutch");
		sHM_LDBInfo.put(HTC_LDBID_FIN,	"Finnish");
		sHM_LDBInfo.put(HTC_LDBID_POL,	"Polish");
		sHM_LDBInfo.put(HTC_LDBID_ARA,	"Arabic");
		sHM_LDBInfo.put(HTC_LDBID_TUR,	"Turkish");
		sHM_LDBInfo.put(HTC_LDBID_RUM,	"Romanian");
		sHM_LDBInfo.put(HTC_LDBID_GRE,	"Greek");
		sHM_LDBInfo.put(HTC_LDBID_HUN,	"Hungarian");
		sHM_LDBInfo.put(HTC_LDBID_SLO,	"Slovak");
		sHM_LDBInfo.put(HTC_LDBID_SLV,	"Slovenian");
		sHM_LDBInfo.put(HTC_LDBID_SRP,	"Serbian");
		sHM_LDBInfo.put(HTC_LDBID_HRV,	"Croatian");
		sHM_LDBInfo.put(HTC_LDBID_BUL,	"Bulgarian");
		sHM_LDBInfo.put(HTC_LDBID_EST,	"Estonian");
		sHM_LDBInfo.put(HTC_LDBID_LAV,	"Latvian");
		sHM_LDBInfo.put(HTC_LDBID_LIT,	"Lithuanian");
		sHM_LDBInfo.put(HTC_LDBID_IND,	"Indonesian");
		sHM_LDBInfo.put(HTC_LDBID_MAY,	"Malay");
		sHM_LDBInfo.put(HTC_LDBID_KAZ,	"Kazakh");
		sHM_LDBInfo.put(HTC_LDBID_UKR,	"Ukrainian");
		sHM_LDBInfo.put(HTC_LDBID_HEB,	"Hebrew");
		sHM_LDBInfo.put(HTC_LDBID_ARM,	"Armenian");
		sHM_LDBInfo.put(HTC_LDBID_CAT,	"Catalan");
		sHM_LDBInfo.put(HTC_LDBID_ENG_UK,"English_UK");
		sHM_LDBInfo.put(HTC_LDBID_PER,	"Farsi");
		sHM_LDBInfo.put(HTC_LDBID_THA,  "Thai");
		sHM_LDBInfo.put(HTC_LDBID_VIE,  "Vietnamese");
	}

	// Key is the LDBID, value is the dictionary name for languages whose
	// dictionary name differs from the name kept for getLanguageName().
	private static final HashMap<Integer, String> sHM_LDBInfo_FixForCIDfault = new HashMap<Integer, String>();
	static
	{
		sHM_LDBInfo_FixForCIDfault.put(HTC_LDBID_FRE,	"French");
		sHM_LDBInfo_FixForCIDfault.put(HTC_LDBID_POR,	"Portuguese");
		sHM_LDBInfo_FixForCIDfault.put(HTC_LDBID_MAY,	"Malaysian");
		sHM_LDBInfo_FixForCIDfault.put(HTC_LDBID_CAT,  	"Catalonia");
		// Only these five IDs have a dictionary name different from the primary map; every other
		// ID uses its primary name.
		sHM_LDBInfo_FixForCIDfault.put(HTC_LDBID_ENG_UK,"English");
	}

	// Maps an IMM language index to its LDBID; unknown indexes fall back to English.
	public static int GetSysLocale(int nImmLdb) {
        int nLocale = LDBInfo.HTC_LDBID_ENG;
        switch (nImmLdb) {
		// -1 yields NONE, which neither name map contains; 0 and any index above 38 keep the
		// English default set above.
		case -1:
		    nLocale = LDBInfo.HTC_LDBID_NONE;
	    	break;
        case 1:
            nLocale = LDBInfo.HTC_LDBID_FRE;
            break;
        case 2:
            nLocale = LDBInfo.HTC_LDBID_GER;
            break;
        case 3:
            nLocale = LDBInfo.HTC_LDBID_ITA;
            break;
        case 4:
            nLocale = LDBInfo.HTC_LDBID_SPA;
            break;
        case 5:
            nLocale = LDBInfo.HTC_LDBID_POR;
            break;
        case 6:
            nLocale = LDBInfo.HTC_LDBID_RUS;
            break;
        case 7:
            nLocale = LDBInfo.HTC_LDBID_CZE;
            break;
        case 8:
            nLocale = LDBInfo.HTC_LDBID_DAN;
            break;
        case 9:
            nLocale = LDBInfo.HTC_LDBID_SWE;
            break;
        case 10:
            nLocale = LDBInfo.HTC_LDBID_NOR;
            break;
        case 11:
            nLocale = LDBInfo.HTC_LDBID_DUT;
            break;
        case 12:
            nLocale = LDBInfo.HTC_LDBID_FIN;
            break;
        case 13:
            nLocale = LDBInfo.HTC_LDBID_POL;
            break;
        case 14:
            nLocale = LDBInfo.HTC_LDBID_ARA;
            break;
        case 15:
            nLocale = LDBInfo.HTC_LDBID_TUR;
            break;
        case 16:
            nLocale = LDBInfo.HTC_LDBID_RUM;
            break;
        case 17:
            nLocale = LDBInfo.HTC_LDBID_GRE;
            break;
        case 18:
            nLocale = LDBInfo.HTC_LDBID_HUN;
            break;
        case 19:
            nLocale = LDBInfo.HTC_LDBID_SLO;
            break;
        // Index 20 also yields the French ID, so indexes 1 and 20 give the same 268.
        case 20:
            nLocale = LDBInfo.HTC_LDBID_FRE;
            break;
        case 21:
            nLocale = LDBInfo.HTC_LDBID_SLV;
            break;
        case 22:
            nLocale = LDBInfo.HTC_LDBID_SRP;
            break;
        case 23:
            nLocale = LDBInfo.HTC_LDBID_HRV;
            break;
        case 24:
            nLocale = LDBInfo.HTC_LDBID_BUL;
            break;
        case 25:
            nLocale = LDBInfo.HTC_LDBID_EST;
            break;
        case 26:
            nLocale = LDBInfo.HTC_LDBID_LAV;
            break;
        case 27:
            nLocale = LDBInfo.HTC_LDBID_LIT;
            break;
        case 28:
            nLocale = LDBInfo.HTC_LDBID_IND;
            break;
        case 29:
        	nLocale = LDBInfo.HTC_LDBID_MAY;
            break;
        case 30:
            nLocale = LDBInfo.HTC_LDBID_KAZ;
            break;
        case 31:
            nLocale = LDBInfo.HTC_LDBID_UKR;
            break;
        case 32:
            nLocale = LDBInfo.HTC_LDBID_HEB;
            break;
        case 33:
            nLocale = LDBInfo.HTC_LDBID_ARM;
            break;
        case 34:
            nLocale = LDBInfo.HTC_LDBID_CAT;
            break;
        case 35:
            nLocale = LDBInfo.HTC_LDBID_ENG_UK;
            break;
        case 36:
            nLocale = LDBInfo.HTC_LDBID_PER;
            break;
        case 37:
            nLocale = LDBInfo.HTC_LDBID_THA;
            break;
        case 38:
            nLocale = LDBInfo.HTC_LDBID_VIE;
            break;
		}
        return nLocale;
	}

	/**
	 * Null until createLDBID2LocaleMAP succeeds; after that it is reused and never rebuilt.
	 */
	private static HashMap<Integer, Locale> sHM_LDBID2Locale = null;

	public static Locale getLocale(int nLDBID)
	{
		Locale retLocale = null;

		// The short-circuit calls the builder only while the map is still null; a failed build
		// leaves it null, so the next call tries again.
		if(sHM_LDBID2Locale == null && !createLDBID2LocaleMAP())
		{
			IMELog.w(TAG, "[getLocale] createLDBID2LocaleMAP() fail, english locale instead.");
			retLocale = new Locale("en");
		}
		else
		{
			// An ID the switcher info never produced, such as NONE, is not in the map and falls
			// back to English below.
			retLocale = sHM_LDBID2Locale.get(nLDBID);
			if(retLocale == null)
			{
				IMELog.w(TAG, "[getLocale] unKnown LDBID = 0x" + Integer.toHexString(nLDBID) + ", english locale instead.");
				retLocale = new Locale("en");
			}
		}

		return(retLocale);
	}

	private static boolean createLDBID2LocaleMAP()
	{
		// The switcher info needs the service instance, so before the service exists the build
		// fails and nothing is cached.
		HTCIMEService hktn = HTCIMEService.peekInstance();
		if(hktn == null)
		{
			IMELog.w(TAG, "[createLDBID2LocaleMAP] HTCIMEService is not inited, return null locale.");
			return(false);
		}

		SIPSwitcherMapInfo sipSwitcherMapInfo = SIPSwitcherMapInfo.getSIPSwitcherMapInfo(hktn);
		LanguageMapInfo[] languageMapInfo = sipSwitcherMapInfo.getLanguageMapInfo(0);
		// Assigned before the loop fills it, so the map is non-null from here on even though it
		// starts empty.
		sHM_LDBID2Locale = new HashMap<Integer, Locale>();
		for(LanguageMapInfo lmi : languageMapInfo)
		{
			// The switcher's locale string is used as the language argument of the Locale
			// constructor.
			Locale locale = new Locale(lmi.getLocale());
			// The key goes through GetSysLocale, so two entries whose IMM indexes give the same
			// LDBID (1 and 20 both give 268) share one key and the later entry replaces the
			// earlier.
			sHM_LDBID2Locale.put(GetSysLocale(lmi.getIMMID()), locale);
		}
		// The dump of every ID-to-locale pair runs only when verbose logging is enabled, and IDs
		// are printed in hex to match the getLocale warning.
		if(IMELog.isLoggable(Log.VERBOSE))
		{
			for(Entry<Integer, Locale> entry : sHM_LDBID2Locale.entrySet())
			{
				IMELog.d(false, TAG, "[createLDBID2LocaleMAP] 0x" + Integer.toHexString(entry.getKey()) + " -> " + entry.getValue());
			}
		}
		return(true);
	}

}
