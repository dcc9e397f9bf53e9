/*
 * Chooses the second language for bilingual input from static HTCIMMData state. A first language
 * in EXCLUDE_LANG_ID_LIST gets no second language. get2ndLangID turns the choice into a system
 * locale, get2ndKdbID into a 12-key keyboard database id, and isValid1stLang checks the Latin
 * first language saved in preferences against the same list.
 */
package com.htc.sense.ime.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.R;
import com.htc.sense.ime.latinim.KDBInfo;
import com.htc.sense.ime.latinim.LDBInfo;
import com.htc.sense.ime.switcher.SwitcherUtils;

/**
 * Check & get the bilignual info for 1st language | 2nd language
 */
public class BilingualTool
{
	private static final String TAG = "BilingualTool";

	/**
	 * Language IDs which don't provide a 2nd language
	 */
	public static final int[] EXCLUDE_LANG_ID_LIST = new int[] {
			6,
			17,
			24,
			14,
			32,
			30,
			31,
			33,
			36,
			37
	};

	/**
	 * The argument is ignored; every member is static.
	 */
	public BilingualTool(HTCIMEService ims)
	{
	}

	/**
	 * Get current 2ed syslocale
	 */
	public static int get2ndLangID()
	{
		int retLocale;

		// Only QWERTY or 12-key alphabet layouts get a second language. Other layouts, like
		// excluded first languages, get the locale from GetSysLocale(-1).
		if ((HTCIMMData.isQwertyAlphabet() || HTCIMMData.is12KeyAlphabet()))
		{
			for (int i = 0; i < EXCLUDE_LANG_ID_LIST.length; i++)
			{
				if (HTCIMMData.mLanguage == EXCLUDE_LANG_ID_LIST[i])
				{
					retLocale = LDBInfo.GetSysLocale(-1);
					return retLocale;
				}
			}

			retLocale = LDBInfo.GetSysLocale(HTCIMMData.m2ndLanguage);
		} else
		{
			retLocale = LDBInfo.GetSysLocale(-1);
		}

		return retLocale;
	}

	/**
	 * Get current 2ed KDBId
	 */
	public static int get2ndKdbID()
	{
		int id = 0;

		// Only the 12-key alphabet layout gets a second keyboard database id; every other case
		// returns 0.
		if (HTCIMMData.is12KeyAlphabet())
		{
			for (int i = 0; i < EXCLUDE_LANG_ID_LIST.length; i++)
			{
				if (HTCIMMData.mLanguage == EXCLUDE_LANG_ID_LIST[i])
				{
					return id;
				}
			}
			id = KDBInfo.get12KdbID(HTCIMMData.m2ndLanguage);
		}

		return id;
	}
	
	/**
	 * Is the last Latin 1st language valid, i.e. not in the exclude list
	 */
	public static boolean isValid1stLang(Context context, boolean defValue) {
		SharedPreferences sp = SIPUtils.getDefaultSharedPreferences(context);
		Resources res = context.getResources();
		
		boolean isValid = false;
		// A non-Latin SIP leaves isValid false without reading the preference.
		if(SwitcherUtils.isLatinSIP(context, defValue)) {
			// When the preference is missing, defValue true gives "0", which is not excluded, and
			// false gives the first excluded id. Example: defValue false and no stored value gives
			// "6", which is in the list, so the result is false.
			String valStr =  sp.getString(res.getString(R.string.lang_order_current_latin_wizard),
											Integer.toString(defValue ? 0
																	 : BilingualTool.EXCLUDE_LANG_ID_LIST[0]));
			int languageId = Integer.parseInt(valStr);
			if(IMELog.isLoggable(Log.DEBUG)) {
				IMELog.d(false, TAG, "[isValid1stLang] lastLatinLang = " + languageId + " (defValue = " + defValue + ")");
			}
			isValid = true;
			for (int i = 0; i < EXCLUDE_LANG_ID_LIST.length; i++) {
				if (languageId == EXCLUDE_LANG_ID_LIST[i]) {
					isValid = false;
					break;
				}
			}
		}
		return isValid;
	}
}
