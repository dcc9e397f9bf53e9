/*
 * Collects keyboard usage statistics in public static counters that other code bumps through
 * submitWord, the count methods or direct field access. An instance resolves preference key names
 * from string resources once, in its constructor. Each call to the public update method adds the
 * totals kept in the "ulog_shared_prefs" store into the counters. Once the key count reaches
 * mSendLogKeyNum, it uploads them through NonAndroidSDK.HAUPLog. It then writes the totals back
 * and zeroes the counters, so between calls the counters hold only what was counted since the last
 * flush.
 */
package com.htc.sense.ime.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.htc.sense.ime.NonAndroidSDK;
import com.htc.sense.ime.R;

public class LogUtil {
	private static final String TAG = "LogUtil";
	/**
	 * Passed to IMELog.isLoggable to gate the debug output of this class.
	 */
	private static final int DEBUG = 2;

	/**
	 * Application id and category handed to HAUPLog.writeLog with every upload.
	 */
	private final String APPID = "com.htc.sense.ime";
	private final String CATEGORY = "IME_10000";

	public static int mSendLogKeyNum = 10000;	//positive for enabled, none positive for disabled
	// TOTAL_WORDS_TYPO
	// whether the current word was edited with backspace; submitWord resets it
	public static boolean mIsWordWithBS = false;
	public static int mTotalKey = 0;
	public static int mBSKey = 0;
	public static int mTotalWords = 0;
	public static int mBSWords = 0;
	public static int mTotalDD = 0;
	/**
	 * Summed with mTotalDD into AVG_DD by long integer division, mSumDD / mTotalDD, with 0 when
	 * mTotalDD is 0; for example, a sum of 250 over 3 gives 83, not 83.33.
	 */
	public static long mSumDD = 0;
	public static int mCorrectedWords = 0;

	public static int mWordOnWCL = 0;
	public static int mPortSIP = 0;
	public static int mLandSIP = 0;
	public static int mLangKey = 0;
	public static int mVoiceKey = 0;
	public static int mEmojiKey = 0;
	public static int mSettingKey = 0;
	public static int mNextWords = 0;
	public static int mBKTraceWords = 0;
	public static int mTraceWords = 0;
	public static int mTraceWordsWCL = 0;
	public static int mTraceWordsPort = 0;
	public static int mTraceWordsLand = 0;
	
	private String mKeyTotal;
	private String mKeyBS;
	private String mKeyWords;
	private String mKeyBKWords;
	private String mKeySumDToD;
	private String mKeyTotalDToD;
	private String mKeyCorrection;

	private String mKeyWCLWords;
	private String mKeyPortSIP;
	private String mKeyLandSIP;
	private String mKeyLang;
	private String mKeyVoice;
	private String mKeyEmoji;
	private String mKeySetting;
	private String mKeyNextWords;
	private String mKeyBKTraceWords;
	private String mKeyTraceWords;
	private String mKeyTraceWordsWCL;
	private String mKeyTraceWordsPort;
	private String mKeyTraceWordsLand;

	/**
	 * Only resolves the preference key names used by the update method, so an instance must be
	 * built with a Context whose resources hold these strings before any update.
	 */
	public LogUtil(Context context) {
		Resources res = context.getResources();
		mKeyTotal = res.getString(R.string.TOTAL_KEYS);
		mKeyBS = res.getString(R.string.TOTAL_BK_KEYS);
		mKeyWords = res.getString(R.string.TOTAL_WORDS);
		mKeyBKWords = res.getString(R.string.TOTAL_BK_WORDS);
		mKeySumDToD = res.getString(R.string.AVG_DD_BKWD1);
		mKeyTotalDToD = res.getString(R.string.AVG_DD_BKWD2);

		mKeyCorrection = res.getString(R.string.TOTAL_ENG_CORRECTION_WORDS);
		mKeyWCLWords = res.getString(R.string.TOTAL_SEL_WCL_WORDS);
		mKeyPortSIP = res.getString(R.string.TOTAL_PORT);
		mKeyLandSIP = res.getString(R.string.TOTAL_LAND);
		mKeyLang = res.getString(R.string.TOTAL_LANG_KEYS);
		mKeyVoice = res.getString(R.string.TOTAL_VOICE_KEYS);
		mKeyEmoji = res.getString(R.string.TOTAL_EMOJI_KEYS);
		mKeySetting = res.getString(R.string.TOTAL_SETTING_KEYS);
		mKeyNextWords = res.getString(R.string.TOTAL_NEXT_WORDS);
		mKeyBKTraceWords = res.getString(R.string.TOTAL_BK_TRACE_WORDS);
		mKeyTraceWords = res.getString(R.string.TOTAL_TRACE_WORDS);
		mKeyTraceWordsWCL = res.getString(R.string.TOTAL_TRACE_WORDS_WCL);
		mKeyTraceWordsPort = res.getString(R.string.TOTAL_TRACE_WORDS_PORT);
		mKeyTraceWordsLand = res.getString(R.string.TOTAL_TRACE_WORDS_LAND);
	}

	/**
	 * Scales by 10^decimal rounded to a whole number, rounds, then divides back; for example,
	 * round(3.14159f, 2) gives 314.159 -> 314 -> 3.14f. A negative decimal makes the scale round
	 * to 0, so the result is 0/0 (NaN), and values whose scaled form passes the int range clamp at
	 * Integer.MAX_VALUE.
	 */
	public static float round(float d, int decimal) {
		return (float) Math.round(d * Math.round(Math.pow(10, (double) decimal))) / Math.round(Math.pow(10, (double) decimal));
	}

	
	/**
	 * Counts one finished word, adds it to the backspace and corrected counts when they apply, and
	 * clears the backspace flag so the next word starts clean.
	 */
	public static void submitWord(int autoCorrectionType, String primaryWord) {
		// update ULOG
		++mTotalWords;
		if (mIsWordWithBS) ++mBSWords;
		if (autoCorrectionType>0) ++mCorrectedWords;
			
		mIsWordWithBS = false;
	}

	/**
	 * Each counter below only grows here; the update method merges it into the stored totals and
	 * resets it.
	 */
	public static void countWordOnWCL() {
		++mWordOnWCL;
	}
	public static void countNextWord() {
		++mNextWords;
	}
	public static void countTraceBKWord() {
		++mBKTraceWords;
	}
	public static void countTraceWord() {
		++mTraceWords;
	}
	public static void countTraceWordsLand() {
		++mTraceWordsLand;
	}
	public static void countTraceWordsPort() {
		++mTraceWordsPort;
	}
	public static void countTraceWordWCL() {
		++mTraceWordsWCL;
	}
	
	/**
	 * Bumps the stored send count and writes one log entry built from two parallel arrays of 25
	 * entries each, where name i matches value i. Those values are the 19 counters (average in
	 * place of the two distance fields), four settings as "0"/"1", the selected language list and
	 * the send count. Afterwards it dumps and zeroes the counters, so the caller's write-back
	 * stores zeros and a new counting window starts.
	 */
	private void uploadTellHTCLog(Context ctx) {
		long SendTimes = 0;
		SharedPreferences sharedPrefs = getULogSharedPreferences(ctx);
		Resources res = ctx.getResources();

		// total how many times to send tell htc log
		if (sharedPrefs != null && res != null) {

			final String key_TOTAL_SEND_LOG_TIMES = res.getString(R.string.TOTAL_SEND_LOG_TIMES);
			// Running total of uploads: a stored 4 becomes 5 and is saved before the upload
			// itself.
			SendTimes = sharedPrefs.getLong(key_TOTAL_SEND_LOG_TIMES, 0) + 1;
			if (IMELog.isLoggable(DEBUG)) IMELog.i(false, TAG, "TOTAL_SEND_LOG_TIMES: " + String.valueOf(SendTimes));
			sharedPrefs.edit().putLong(key_TOTAL_SEND_LOG_TIMES, SendTimes).apply();
		}		

		// send tell htc log
		NonAndroidSDK.HAUPLog.writeLog(ctx, APPID, CATEGORY, null,
				new String[]{
				"TOTAL_KEYS",						//1
				"TOTAL_BK_KEYS",
				"TOTAL_WORDS",
				"TOTAL_BK_WORDS",
				"AVG_DD",
				"TOTAL_ENG_CORRECTION_WORDS",		//6
				"TOTAL_SEL_WCL_WORDS",
				"TOTAL_PORT",
				"TOTAL_LAND",
				"TOTAL_LANG_KEYS",
				"TOTAL_VOICE_KEYS",					//11
				"TOTAL_EMOJI_KEYS",
				"TOTAL_SETTING_KEYS",
				"TOTAL_NEXT_WORDS",
				"TOTAL_BK_TRACE_WORDS",
				"TOTAL_TRACE_WORDS",				//16
				"TOTAL_TRACE_WORDS_WCL",
				"TOTAL_TRACE_WORDS_PORT",
				"TOTAL_TRACE_WORDS_LAND",
				"SETTING_SOUND_FEEDBACK",
				"SETTING_VIBRATION",				//21
				"SETTING_ARROW_KEY",
				"SETTING_TRACE",
				"SETTING_TOTAL_LANG_USED",
				"TOTAL_SEND_LOG_TIMES"
                },
				new String[]{
				String.valueOf(mTotalKey),
				String.valueOf(mBSKey),
				String.valueOf(mTotalWords),
				String.valueOf(mBSWords),
				String.valueOf(mTotalDD==0?0:mSumDD / mTotalDD),
				String.valueOf(mCorrectedWords),
				String.valueOf(mWordOnWCL),				//7
				String.valueOf(mPortSIP),
				String.valueOf(mLandSIP),
				String.valueOf(mLangKey),
				String.valueOf(mVoiceKey),
				String.valueOf(mEmojiKey),				//12
				String.valueOf(mSettingKey),
				String.valueOf(mNextWords),
				String.valueOf(mBKTraceWords),
				String.valueOf(mTraceWords),			//16
				String.valueOf(mTraceWordsWCL),
				String.valueOf(mTraceWordsPort),
				String.valueOf(mTraceWordsLand),
				sharedPrefs==null||res==null?"null":getSPBooleanValue(SIPUtils.getDefaultSharedPreferences(ctx), res, R.string.key_sound_feedback),
				sharedPrefs==null||res==null?"null":getSPBooleanValue(SIPUtils.getDefaultSharedPreferences(ctx), res, R.string.key_vibration),
				sharedPrefs==null||res==null?"null":getSPBooleanValue(SIPUtils.getDefaultSharedPreferences(ctx), res, R.string.key_htc_arrow_control),		//22
				sharedPrefs==null||res==null?"null":getSPBooleanValue(SIPUtils.getDefaultSharedPreferences(ctx), res, R.string.key_trace),						
				sharedPrefs==null||res==null?"null":getSelectedLangs(ctx),
				(SendTimes != 0)?String.valueOf(SendTimes):"null"
			});

		// Logs the uploaded values before resetLog clears them.
		dumpDebugLog(ctx);
		resetLog();
	}

	/**
	 * Merges the counts since the last call into the stored totals, uploads when the merged key
	 * count passes the threshold, persists the result and clears the counters. The reset at the
	 * end is what keeps the next merge from adding the same counts twice.
	 */
	public void updateTellHTCLog(Context ctx) {
		SharedPreferences sharedPrefs = getULogSharedPreferences(ctx);

		// Counters hold only new counts here, so adding the stored value gives the running total;
		// for example, a stored 9,900 plus 150 new keys gives 10,050.
		mTotalKey += sharedPrefs.getInt(mKeyTotal, 0);
		mBSKey += sharedPrefs.getInt(mKeyBS, 0);
		mTotalWords += sharedPrefs.getInt(mKeyWords, 0);
		mBSWords += sharedPrefs.getInt(mKeyBKWords, 0);
		mSumDD += sharedPrefs.getLong(mKeySumDToD, 0);		
		mTotalDD += sharedPrefs.getInt(mKeyTotalDToD, 0);
		mCorrectedWords += sharedPrefs.getInt(mKeyCorrection, 0);
		
		mWordOnWCL += sharedPrefs.getInt(mKeyWCLWords, 0);
		mPortSIP += sharedPrefs.getInt(mKeyPortSIP, 0);
		mLandSIP += sharedPrefs.getInt(mKeyLandSIP, 0);
		mLangKey += sharedPrefs.getInt(mKeyLang, 0);
		mVoiceKey += sharedPrefs.getInt(mKeyVoice, 0);
		mEmojiKey += sharedPrefs.getInt(mKeyEmoji, 0);
		mSettingKey += sharedPrefs.getInt(mKeySetting, 0);
		mNextWords += sharedPrefs.getInt(mKeyNextWords, 0);
		mBKTraceWords += sharedPrefs.getInt(mKeyBKTraceWords, 0);
		mTraceWords += sharedPrefs.getInt(mKeyTraceWords, 0);
		mTraceWordsWCL += sharedPrefs.getInt(mKeyTraceWordsWCL, 0);
		mTraceWordsPort += sharedPrefs.getInt(mKeyTraceWordsPort, 0);
		mTraceWordsLand += sharedPrefs.getInt(mKeyTraceWordsLand, 0);

		// A zero or negative threshold disables uploading. With the default of 10,000, the 10,050
		// in the example above triggers it, and the upload leaves every counter at 0.
		if (mSendLogKeyNum > 0 && mTotalKey >= mSendLogKeyNum) {
			uploadTellHTCLog(ctx);
		}


		// Writes the merged totals back, or zeros after an upload, so the next window starts from
		// nothing.
		sharedPrefs.edit()
			.putInt(mKeyTotal, mTotalKey)
			.putInt(mKeyBS, mBSKey)
			.putInt(mKeyWords, mTotalWords)
			.putInt(mKeyBKWords, mBSWords)
			.putLong(mKeySumDToD, mSumDD)
			.putInt(mKeyTotalDToD, mTotalDD) 
			.putInt(mKeyCorrection, mCorrectedWords)
			.putInt(mKeyWCLWords, mWordOnWCL)
			.putInt(mKeyPortSIP, mPortSIP)
			.putInt(mKeyLandSIP, mLandSIP)
			.putInt(mKeyLang, mLangKey)
			.putInt(mKeyVoice, mVoiceKey)
			.putInt(mKeyEmoji, mEmojiKey)
			.putInt(mKeySetting, mSettingKey)
			.putInt(mKeyNextWords, mNextWords)
			.putInt(mKeyBKTraceWords, mBKTraceWords)
			.putInt(mKeyTraceWords, mTraceWords)
			.putInt(mKeyTraceWordsWCL, mTraceWordsWCL)
			.putInt(mKeyTraceWordsPort, mTraceWordsPort)
			.putInt(mKeyTraceWordsLand, mTraceWordsLand)
			.apply();


		// After the write-back the stored values are the totals, so the counters must be zeroed or
		// they would be counted again next time.
		dumpDebugLog(ctx);
		resetLog();	
	}

	/**
	 * Returns "1" only when the boolean preference is true; false or a missing key gives "0".
	 */
	public String getSPBooleanValue(SharedPreferences sharedPrefs, Resources res, int keyId) {
		String value = "0";
		if (sharedPrefs.getBoolean(res.getString(keyId), false)) {
			value = "1";
		}
		return value;
	}

	/**
	 * Expands the "|"-separated language list into a comma-separated string, replacing the entries
	 * "Latin" and "Indic" with the members of their own lists. For example, the list "Latin|X"
	 * with a Latin list of "A|B" gives "A,B,X,", always with a trailing comma. A missing or empty
	 * list gives "".
	 */
	public String getSelectedLangs(Context ctx) {
		SharedPreferences sharedPrefs = SIPUtils.getDefaultSharedPreferences(ctx);
		Resources res = ctx.getResources();
		StringBuilder sb = new StringBuilder("");
		if (sharedPrefs != null && res != null) {
			String value1 = sharedPrefs.getString(res.getString(R.string.key_language_list), "");
			if (!value1.equals("")) {
				// The pipe is escaped because split takes a regular expression, in which a bare
				// "|" would split between every character.
				String langs[] = value1.split("\\|");
				for (String lang : langs) {
					if (lang.equals("Latin")) {
						String latinValue = sharedPrefs.getString(res.getString(R.string.key_latin_language_list), "");
						// An empty sub-list adds nothing, so "Latin" or "Indic" then leaves no
						// trace in the result.
						if (!latinValue.equals("")) {
							String []latins = latinValue.split("\\|");
							for (String str : latins) {
								sb.append(str).append(",");
							}
						}
					}
					else if (lang.equals("Indic")) {
						String indicValue = sharedPrefs.getString(res.getString(R.string.key_indic_language_list), "");
						if (!indicValue.equals("")) {
							String []indics = indicValue.split("\\|");
							for (String str : indics) {
								sb.append(str).append(",");
							}
						}
					}
					else {
						sb.append(lang).append(",");
					}
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Prints the current counters and settings only when debug logging is on; in the update path
	 * it runs before resetLog, so it shows the values about to be cleared.
	 */
	private void dumpDebugLog(Context ctx) {
		if (IMELog.isLoggable(DEBUG)) {
			SharedPreferences sharedPrefs = SIPUtils.getDefaultSharedPreferences(ctx);
			Resources res = ctx.getResources();
			IMELog.i(false, TAG, "TOTAL_KEYS: " + mTotalKey);
			IMELog.i(false, TAG, "TOTAL_BK_KEYS: " + mBSKey);
			IMELog.i(false, TAG, "TOTAL_WORDS: " + mTotalWords);
			IMELog.i(false, TAG, "TOTAL_BK_WORDS: " + mBSWords);
			IMELog.i(false, TAG, "AVG_DD: " + (mTotalDD==0?0:mSumDD / mTotalDD) );
			IMELog.i(false, TAG, "TOTAL_ENG_CORRECTION_WORDS: " + mCorrectedWords);
			IMELog.i(false, TAG, "TOTAL_SEL_WCL_WORDS: " + mWordOnWCL);
			IMELog.i(false, TAG, "TOTAL_PORT: " + mPortSIP);
			IMELog.i(false, TAG, "TOTAL_LAND: " + mLandSIP);
			IMELog.i(false, TAG, "TOTAL_LANG_KEYS: " + mLangKey);
			IMELog.i(false, TAG, "TOTAL_VOICE_KEYS: " + mVoiceKey);
			IMELog.i(false, TAG, "TOTAL_EMOJI_KEYS: " + mEmojiKey);
			IMELog.i(false, TAG, "TOTAL_SETTING_KEYS: " + mSettingKey);
			IMELog.i(false, TAG, "SETTING_SOUND_FEEDBACK: " + getSPBooleanValue(sharedPrefs, res, R.string.key_sound_feedback));
			IMELog.i(false, TAG, "SETTING_VIBRATION: " + getSPBooleanValue(sharedPrefs, res, R.string.key_vibration));
			IMELog.i(false, TAG, "SETTING_ARROW_KEY: " + getSPBooleanValue(sharedPrefs, res, R.string.key_htc_arrow_control));
			IMELog.i(false, TAG, "SETTING_TRACE: " + getSPBooleanValue(sharedPrefs, res, R.string.key_trace));
			IMELog.i(false, TAG, "SETTING_TOTAL_LANG_USED: " + getSelectedLangs(ctx));
			IMELog.i(false, TAG, "TOTAL_NEXT_WORDS: " + mNextWords);
			IMELog.i(false, TAG, "TOTAL_BK_TRACE_WORDS: " + mBKTraceWords);
			IMELog.i(false, TAG, "TOTAL_TRACE_WORDS: " + mTraceWords);
			IMELog.i(false, TAG, "TOTAL_TRACE_WORDS_WCL: " + mTraceWordsWCL);
			IMELog.i(false, TAG, "TOTAL_TRACE_WORDS_Port: " + mTraceWordsPort);
			IMELog.i(false, TAG, "TOTAL_TRACE_WORDS_Land: " + mTraceWordsLand);
		}
	}

	/**
	 * Zeroes every counter but leaves mIsWordWithBS as it is, so a word already marked as edited
	 * keeps that mark into the next window.
	 */
	private void resetLog() {
		mTotalKey = 0;
		mBSKey = 0;
		mTotalWords = 0;
		mBSWords = 0;
		mTotalDD = 0;
		mSumDD = 0;
		mCorrectedWords = 0;
		
		mWordOnWCL = 0;
		mPortSIP = 0;
		mLandSIP = 0;
		mLangKey = 0;
		mVoiceKey = 0;
		mEmojiKey = 0;
		mSettingKey = 0;
		mNextWords = 0;
		mBKTraceWords = 0;
		mTraceWords = 0;
		mTraceWordsWCL = 0;
		mTraceWordsPort = 0;
		mTraceWordsLand = 0;
	}
	/**
	 * Mode 0 is Context.MODE_PRIVATE; this store holds the running totals and the send count,
	 * apart from the default preferences that hold the settings.
	 */
	private SharedPreferences getULogSharedPreferences(Context context) {
		return context.getSharedPreferences("ulog_shared_prefs", 0);
	}
}
