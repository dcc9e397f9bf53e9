/*
 * Collects usage-log records and also gathers touch and correction statistics to report through
 * them. An instance wraps one reusable record: category and key/value pairs are added to it, then
 * writeULogData logs and recycles it, after which that instance does nothing, so each record needs
 * a new ULogUtil. The static part counts touches per key in maps keyed by "sip;language".
 * setKeyPointInfo must run before logKeyInfo, because sHitsOfKey starts null. It also reads
 * "_dam.log" files and the correction list, and submitWord appends correction strings from shared
 * static flags.
 */
package com.htc.sense.ime.util;

import android.util.Log;
import android.view.inputmethod.InputConnection;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.NonAndroidSDK;
import com.htc.sense.ime.NonAndroidSDK.HAInputMethodUtil;
import com.htc.sense.ime.NonAndroidSDK.HAWrapULog;
import com.htc.sense.ime.NonAndroidSDK.WrapReusableULogDataWrapper;
import com.htc.sense.ime.ezsip.Keyboard.Key;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class ULogUtil {

	private static final String TAG = "ULogUtil";
	private static final boolean DEBUG = false;
	/**
	 * Set to null after writeULogData, so later add and write calls on the same instance are
	 * ignored.
	 */
	private WrapReusableULogDataWrapper mULogData = null;
	/**
	 * Cleared when creating or setting up the record throws any Throwable; every method then skips
	 * its work.
	 */
	private boolean mIsULogExist = true;

	public ULogUtil() {
		try {
			mULogData = new WrapReusableULogDataWrapper();
			mULogData.setAppId(HTCIMMData.HTC_IME_PACKAGENAME);
		} catch (Throwable t) {
			// Make sure if ULog exists
			if (NonAndroidSDK.IS_HEP_FRAMEWORK)
				Log.w(TAG, "Can not obtain ULogData:" + t);
			mIsULogExist = false;
		}
	}

	public void addULogCategory(String category) {
		if (mIsULogExist) {
			if (mULogData != null)
				mULogData.setCategory(category);
		}
	}

	public void addULogData(String key, String value) {
		if (mIsULogExist) {
			if (mULogData != null)
				mULogData.addData(key, value);
		}
	}

	public void writeULogData() {
		if (mIsULogExist) {
			if (mULogData != null) {
				HAWrapULog.log(mULogData);
				mULogData.recycle();
				mULogData = null;
			}
		}
	}

	/**
	 * Does nothing on an instance that has already written its record.
	 */
	public void writeSinglePairULogData(String category, String key,
			String value) {
		if (mIsULogExist) {
			if (mULogData != null) {
				addULogCategory(category);
				addULogData(key, value);
				writeULogData();
			}
		}
	}

	/**
	 * Touch statistics per key for the current SIP and language.
	 * 
	 * sHitsOfKey maps a key code to its KeyInfo; mSIPLangKeyMap maps
	 * "sipName;language" to such a map. Once a key has collected
	 * mScoringTimming hits, its mean touch point, average distance to the key
	 * center and hit count are logged and the key is removed from sHitsOfKey.
	 */
	// save the key info of sipName
	public static HashMap<Integer, KeyInfo> sHitsOfKey;
	/**
	 * Entries are never removed, so returning to an earlier SIP and language resumes its counts.
	 */
	public static HashMap<String, HashMap<Integer, KeyInfo>> mSIPLangKeyMap = new HashMap<String, HashMap<Integer, KeyInfo>>();
	/**
	 * Number of hits a key needs before its statistics are logged and its entry is dropped.
	 */
	public static int mScoringTimming = 10000;

	/**
	 * Keys are identified by their first code only. Unlabelled keys get a name from their code,
	 * and codes not in the switch use their digits, so -5 becomes "-5". The center uses integer
	 * division: x=100 and width=45 give 122.
	 */
	public static void logKeyInfo(Key key, int x, int y) {
		int code = key.codes[0];
		CharSequence label = key.label;
		KeyInfo keyinfo = null;

		if (sHitsOfKey.containsKey(code)) {
			keyinfo = sHitsOfKey.get(code);
		} else {
			if ((label == null) || label.equals("")) {
				switch (code) {
				case 32: // space
					label = "Space";
					break;
				case 8: // delete;
					label = "Delete";
					break;
				case 10: // enter
					label = "Enter";
					break;
				case -16:
				case -23:
				case -25:
					label = "LangSwitch";
					break;
				case -1:
					label = "Shift";
					break;
				case -4:
					label = "CloseSIP";
					break;
				default:
					label = Integer.toString(code);
				}
			}
			keyinfo = new KeyInfo(code, label, key.x + (key.width / 2),
					key.y + (key.height / 2));
			// The center is fixed at the first hit, so later layout changes do not move it.
			sHitsOfKey.put((Integer) code, keyinfo);
		}
		keyinfo.updateKeyInfo(x, y);
	}

	public static class KeyInfo {
		public KeyInfo(int c, CharSequence l, int x, int y) {
			code = c;
			label = l;
			x_center = x;
			y_center = y;
		}

		/**
		 * dev adds the straight-line distance to the center: center (50,60) and touch (53,64) add
		 * 5.
		 */
		public void updateKeyInfo(float x_touched, float y_touched) {
			sum_x += x_touched;
			sum_y += y_touched;
			num++;
			dev += Math.sqrt(Math.pow((x_touched - x_center), 2.0)
					+ Math.pow((y_touched - y_center), 2.0));
			if (num >= mScoringTimming) {
				saveKeyInfoTellHTCLog();
			}
		}

		private void saveKeyInfoTellHTCLog() {
			// String.split drops trailing empty strings, so "NAME;" gives one part. Nothing is
			// logged, the key stays in the map, and each further hit tries again.
			String[] sipLang = mSIPLangName.split(";");
			if (sipLang.length >= 2) {
				ULogUtil su = new ULogUtil();
				su.addULogCategory("IME_KEY_POINT");
				su.addULogData("SIP", sipLang[0]);
				su.addULogData("LANGUAGE", sipLang[1]);
				su.addULogData("KEY", this.label.toString());
				// Mean touch point: sum_x 1225 over 10 hits gives 122.5.
				su.addULogData("X",
						String.valueOf(ScoringUtil.round(sum_x / num, 2)));
				su.addULogData("Y",
						String.valueOf(ScoringUtil.round(sum_y / num, 2)));
				su.addULogData("DEV",
						String.valueOf(ScoringUtil.round((float) dev / num, 2)));
				su.addULogData("HITS", String.valueOf(num));
				su.writeULogData();
				// The next touch on this code creates a fresh KeyInfo, so counting restarts from
				// zero.
				sHitsOfKey.remove(Integer.valueOf(code));
			}
		}

		public int code;
		public CharSequence label;
		public int x_center;
		public int y_center;
		public float sum_x;
		public float sum_y;
		public double dev;
		public int num;
	};

	// current SIP name and language, joined by ";"
	public static String mSIPLangName = "";

	/**
	 * For the four listed SIPs, the current language is matched against column 1 of the locale
	 * table, and column 0 is appended, for example "SIP_PORT_12KEY;English". CIME SIPs get
	 * "Chinese", and all others keep just "name;". If several rows match, their names are
	 * concatenated.
	 */
	public static void setKeyPointInfo(String s) {
		String sipName = s;
		String sipLang = sipName + ";";
		if (s.equals("SIP_LAND_QWERTY_US") || s.equals("SIP_PORT_20KEY")
				|| s.equals("SIP_PORT_12KEY") || s.equals("SIP_PORT_QWERTY_US")) {
			for (int i = 0; i < HTCIMMData.mSettingsLocaleData.length; i++)
				if (String.valueOf(HTCIMMData.mLanguage).equals(
						HTCIMMData.mSettingsLocaleData[i][1]))
					sipLang = sipLang + HTCIMMData.mSettingsLocaleData[i][0];
		} else if (HTCIMMData.isCIMESIP(sipName)) {
			sipLang = sipLang + "Chinese";
		}
		// The active map is switched only when the key changes, so repeated calls keep the same
		// counts.
		if (!mSIPLangName.equals(sipLang)) {
			if (mSIPLangKeyMap.containsKey(sipLang)) {
				sHitsOfKey = mSIPLangKeyMap.get(sipLang);
			} else {
				HashMap<Integer, KeyInfo> keyinfo = new HashMap<Integer, KeyInfo>();
				mSIPLangKeyMap.put(sipLang, keyinfo);
				sHitsOfKey = keyinfo;
			}
			mSIPLangName = sipLang;
		}
	}

	/**
	 * The SIP comes from the file-name prefix before the first "_", read as hexadecimal:
	 * "1a_dam.log" gives 26. A prefix that is not hexadecimal makes parseInt throw and stops the
	 * scan.
	 */
	public static void saveDAMTellHTCLog() {
		File folder = new File("/data/data/com.htc.sense.ime");
		if (folder != null && folder.exists() && folder.list().length != 0) {
			File files[];
			files = folder.listFiles();
			for (File aFile : files) {
				if (aFile.getPath().endsWith("_dam.log")) {
					HtcDAM dam = new HtcDAM();
					dam.readLog(aFile.getPath());
					String input = aFile.getName().split("_")[0];
					String sipName = HtcDAM.getDAMName(Integer.parseInt(input,
							16));
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(dam.getLastLogTime());
					ArrayList<DAMKey> keySet = dam.getSet();
					if (keySet != null) {
						for (DAMKey key : keySet) {
							// One record per key, since each instance can write only once.
							ULogUtil su = new ULogUtil();
							su.addULogCategory("IME_10000");
							su.addULogData("SIP", sipName);
							su.addULogData("LAST_LOG_TIME",
                                    String.valueOf(c.getTime()));
							su.addULogData("INDEX",
                                    String.valueOf(key.getKeyIndex()));
							su.addULogData("X",
                                    String.valueOf(key.getCenterX()));
							su.addULogData("Y",
                                    String.valueOf(key.getCenterY()));
							su.addULogData("DEV",
                                    String.valueOf(key.getLastAvgDiff()));
							su.writeULogData();
						}
					}
				}
			}
			String damCorrectionStr = HtcDAM
					.readDAMCorrectionWord(HtcDAM.getDAMPath()
							+ File.separator + "DAM_List_TellHTC.txt");
			// This record is written whatever was read. The file is deleted only after a non-empty
			// read.
			ULogUtil su = new ULogUtil();
			su.addULogCategory("IME_10000");
			su.addULogData("DAM_CORRECTION", damCorrectionStr);
			su.writeULogData();
			if (damCorrectionStr != null && !damCorrectionStr.equals("")) {
				File damFile = new File(HtcDAM.getDAMPath() + File.separator
						+ "DAM_List_TellHTC.txt");
				FileUtil.deleteFiles(damFile);
			}
		}
	}

	private static StringBuilder mDAMCorrectionStr = new StringBuilder();
	public static String sDAMNotifyStr = "";
	public static boolean sDAMCorrect = false;
	public static int sDAMCursorPos = -1;

	/**
	 * target is the position in the word of the character at the saved cursor. For "hwllo", with
	 * sDAMCursorPos 2 and the current position 5, target = 5 - 3 = 2. If that character equals the
	 * last character of sDAMNotifyStr, it is replaced by its first character and "notice newWord
	 * word|@|@" is appended.
	 */
	public static void submitWord(String word) {
		if (HTCIMMData.sFeature_DAMEnable && sDAMCorrect) {
			if (!sDAMNotifyStr.equals("") && !sDAMNotifyStr.equals("not a character key") && sDAMCursorPos != -1) {
                InputConnection ic = HTCIMEService.peekInstance().getCurrentInputConnection();
                int curPos = HAInputMethodUtil.getSelectionStart(ic);
				if (sDAMCursorPos <= curPos) {
					int target = word.length() - (curPos - sDAMCursorPos);
					if (target >= 0 && target < word.length()) {
						char start = sDAMNotifyStr.charAt(0);
						char end = sDAMNotifyStr.charAt(sDAMNotifyStr.length() - 1);
						if (word.charAt(target) == end) {
							StringBuffer newWord = new StringBuffer(word);
							newWord.deleteCharAt(target);
							newWord.insert(target, start);
							mDAMCorrectionStr.append(sDAMNotifyStr + " " + newWord + " " + word + "|@|@");
						}
					}
				}
			}
			// The flags are reset whether or not anything matched, so a notice never carries over
			// to the next word.
			sDAMCorrect = false;
			sDAMNotifyStr = "";
			sDAMCursorPos = -1;
		}
	}

	public static String getDAMCorrectionStr() {
		return mDAMCorrectionStr.toString();
	}

	/**
	 * Empties the buffer in place, so the same builder keeps collecting afterwards.
	 */
	public static void resetDAMCorrectionStr() {
		mDAMCorrectionStr.delete(0, mDAMCorrectionStr.length());
	}
	
    /**
     * Each insert adds two characters, so the next original character sits three places later and
     * also hits i % 3 == 1. "abcd" becomes "[a][b][c][d]", and an empty input gives "[]".
     */
    public static String getSpliter(String input) {
    	StringBuilder sb = new StringBuilder(input);
    	for (int i = 0; i < sb.length();i++) {
    		if(i % 3 == 1) {
    			sb.insert(i, "][");
    		}
    	}
    	sb.append("]");
    	sb.insert(0, "[");
    	return sb.toString();
    }
}
