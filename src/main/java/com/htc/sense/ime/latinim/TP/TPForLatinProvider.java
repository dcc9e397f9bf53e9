package com.htc.sense.ime.latinim.TP;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.daltedex.smartinput.engine5.Dictionary;
import com.daltedex.smartinput.engine5.DictionaryItem;
import com.daltedex.smartinput.engine5.Result;
import com.htc.sense.ime.NonAndroidSDK.AISettings;
import com.htc.sense.ime.TPIME.TPIMEDictInfo;
import com.htc.sense.ime.latinim.LDBInfo;
import com.htc.sense.ime.latinim.LatinIMInfo;
import com.htc.sense.ime.latinim.LatinIMInfo.LDBType;
import com.htc.sense.ime.latinim.LatinIMInfo.PredictMode;
import com.htc.sense.ime.latinim.util.EngineConfForProvider;
import com.htc.sense.ime.latinim.util.PredictionInfo.CandsType;
import com.htc.sense.ime.provider.HTCIMEProvider;
import com.htc.sense.ime.util.IMELog;

import java.util.ArrayList;
import java.util.List;

public class TPForLatinProvider {
	private static final String TAG = TPForLatinProvider.class.getSimpleName();
	
	public static final String UNKNOWWORD_FLAG = "N";
	public static final String KNOWWORD_FLAG = "Y";
	public static final String PROCRESSERROR_FLAG = "E";
	public static final String SMARTEDIT_FLAG = "S";
	
	private static final String sET = "engineToken";
	
	private static final String SUGGESTION_COUNT = "_count";
	/** Defines number of max amount of target language */
	static final int MAX_AMOUNT_OF_TARGET_LANGUAGES = 2;
	public static final int MAX_SUGGESTIONS_OF_SPELLCHECK_GENERAL = 5;
	static final String EMPTY_LANGNAME = "";
	
	private static final String[] TYPO_CORRECT_COLUMNS = new String[] {
		"CORRECT_WORD",
		"_id"
	};
	private static final String[] SPELL_CORRECT_COLUMNS = new String[] {
		"CORRECT_WORD",
		"_id"
	};
	private static final String[] SPELL_CORRECT_LANGUAGE_ASSIGN_COLUMNS = new String[] {
		"STATUS",
		"_id"
	};
	
	
	private static final String[] SMART_EDITOR_COLUMNS = new String[] {
		"FLAG",
		SUGGESTION_COUNT,
		"SUGGEST_1",
		"SUGGEST_2",
		"SUGGEST_3",
		"SUGGEST_4",
		"SUGGEST_5"
	};
	
	private static final String[] USER_DICTIONARY_PROJECTION = new String[] {
		"word",
		"shortcut",
		"frequency",
	};
	
	private static final String COLUMN_ID = "_id";
	
	private static boolean sSupport_TypoCorrectTopWebsite = false;
	private Context mContext = null;
	private static LatinIMInfo sInfo = null;
	private static LatinTPEngine sEngine = null;
	
	private static ContentResolver sContent;
	
    private static boolean sUDBNeedReload = false;
    
    public static final int INVALIDKEYCODE = -1;
	
	/** Row with known word flag. */
	static final Object[] ROW_KNOWN_WORD;
	/** Row with non-word flag. */
	static final Object[] ROW_NON_WORD;
	/** Row with procress error flag. */
	static final Object[] ROW_PROCRESS_ERROR;
	/** All languages that user defined and support spell check by IME engine. */
	private static String[] curr_SC_LangNames;
	/** LDBIDs that are current using by IME engine spell check dictionaries. */
	private static int[] curr_SC_LDBIDs;
	
	static {
		// The maximum word size must be set before any query, because querySpellCheck_General
		// compares text length against it.
		LatinIMInfo.setMAXWORDSIZE(63);
		
		ROW_KNOWN_WORD = new Object [] { KNOWWORD_FLAG, 0 } ;
		ROW_NON_WORD = new Object[] { UNKNOWWORD_FLAG, 0 };
		// This row has seven values, matching SMART_EDITOR_COLUMNS, unlike the two-value rows for
		// SPELL_CORRECT_COLUMNS.
		ROW_PROCRESS_ERROR = new Object[] { PROCRESSERROR_FLAG, 0, null, null, null, null, null };	
		curr_SC_LangNames = new String[MAX_AMOUNT_OF_TARGET_LANGUAGES];
		curr_SC_LDBIDs = new int[MAX_AMOUNT_OF_TARGET_LANGUAGES];
		// The default setup has English in slot 0 with the system locale's LDBID, and an empty
		// second slot. This means spell check works before any language is assigned.
		curr_SC_LangNames[0] = "English";
		curr_SC_LDBIDs[0] = LDBInfo.GetSysLocale(0);
		for(int i = 1; i < curr_SC_LDBIDs.length; i++) {
			curr_SC_LangNames[i] = EMPTY_LANGNAME;
			curr_SC_LDBIDs[i] = 0;
		}

	}
	
	
	private static final char[] QWERTY_MAP = new char[]{
		'q', 'w', 'e', 'r', 't', 
		'y', 'u', 'i', 'o', 'p', 
		'a', 's', 'd', 'f', 'g', 
		'h', 'j', 'k', 'l', 'z', 
		'x', 'c', 'v', 'b', 'n', 'm'
		};
	/**
	 * Define allowed symbol for Typo correct contacts display name.
	 */
	static final char[] TCCN_AllowedSymbol = new char[] {};

	/**
	 * Define allowed symbol for Typo correct top website.
	 */
	static final char[] TCTW_AllowedSymbol = new char[] {
		'.', '/', ':'
	};
	
	public TPForLatinProvider(Context context) {
		if (IMELog.isLoggable(1)) {
			IMELog.d(false, TAG, "[" + TAG + "]");
		}
		// mContext is always null at this point, so the given context is always stored. The static
		// engine, info and resolver are replaced by every new instance.
		if (mContext == null)
			mContext = context;
    	sInfo = new LatinIMInfo();
    	sEngine = new LatinTPEngine(mContext);
    	sContent = mContext.getContentResolver();
    	
    	sSupport_TypoCorrectTopWebsite = true;
	}
	
	/**
	 * Copies every row of cr into a new cursor using column 0 as the word and column 1 as the id.
	 * A null or empty cr gives an empty cursor, and cr is not closed here.
	 */
	public static MatrixCursor routeSolution(Cursor cr) {
		MatrixCursor RsltCsr=new MatrixCursor(TYPO_CORRECT_COLUMNS);	
    	if (cr != null && cr.moveToFirst()) {	    
    		while (!cr.isAfterLast())	{
    	    		if(IMELog.isLoggable(2)) {
    	    			IMELog.d(TAG, String.format("f1=%s, f2=%d",
    	    					cr.getString(0),
    	    					cr.getInt(1)));
    	    		}
    	    		
    		        RsltCsr.addRow(new Object[]{
    		        		cr.getString(0), cr.getInt(1)
    		        	});
    	        	cr.moveToNext();
    	    	}
    	}
    	return RsltCsr;
	}
	
	/**
	 * Typo correct feature for IME, ex: Contacts display name. 
	 * <p>
	 * <b>IMPORTANT:</b> This method refer to {@link #queryTypoCorrect(String[], char[], EngineConfForProvider)}.
	 * <p>
	 *
	 * @param selectionArgs All parameters needed for the query are found in this parameter.
	 * <br>For example: selectionArgs[0] is the context text.
	 * @return the cursor of querying result. <br>
	 * For more information please refer to {@link TPForLatinProvider#TYPO_CORRECT_COLUMNS}.
	 */
	public MatrixCursor queryTypoCorrectContactsDisplayName(String[] selectionArgs) {
		EngineConfForProvider conf = new EngineConfForProvider();
		// Feature mask 2050 is 0x802. It has neither the word completion bit (1) nor the spell
		// check bit (4).
		conf.setFeatureMask(2050);
		return queryTypoCorrect(selectionArgs, TCCN_AllowedSymbol, conf);
	}
	
	/**
	 * Typo correct feature for Empty Edit IME, ex: Top websites for browser. 
	 * <p>
	 * <b>IMPORTANT:</b> This method refer to {@link #queryTypoCorrect(String[], char[], EngineConfForProvider)}.
	 * <p>
	 *
	 * @param selectionArgs All parameters needed for the query are found in this parameter.
	 * <br>For example: selectionArgs[0] is the context text.
	 * @return the cursor of querying result. <br>
	 * For more information please refer to {@link #TYPO_CORRECT_COLUMNS}.
	 */
	public MatrixCursor queryTypoCorrectTopWebsite(String[] selectionArgs) {
		if (sSupport_TypoCorrectTopWebsite) {
			EngineConfForProvider conf = new EngineConfForProvider();
			// Mask 3 sets the word completion bit (1) but not spell check (4).
			conf.setFeatureMask(3);
			return queryTypoCorrect(selectionArgs, TCTW_AllowedSymbol, conf);
		} else {
			Log.w(TAG, "[queryTypoCorrectTopWebsite] Feature does not support.");
			return new MatrixCursor(TYPO_CORRECT_COLUMNS);
		}
	}
	
	/**
	 * Typo correct feature for IME. Not implemented; always returns an empty cursor.
	 * <p>
	 *
	 * @param selectionArgs All parameters needed for the query are found in this parameter.
	 * <br>For example: selectionArgs[0] is the context text.
	 * @param symbolAllowed Using to define what symbol is allow to query/query correct given symbol.
	 * @param conf Using to define feature mask for this query.
	 * @return the cursor of querying result. <br>
	 * For more information please refer to {@link #TYPO_CORRECT_COLUMNS}.
	 */
	private MatrixCursor queryTypoCorrect(String[] selectionArgs, 
			char[] symbolAllowed, EngineConfForProvider conf) {
		return new MatrixCursor(TYPO_CORRECT_COLUMNS);
	}
	
	/**
	 * Assign languages for Spell Check.
	 * <p>
	 * A language equal to the current one at the same position (or "UNCHANGE") keeps its current LDBID.
	 * Parsing stops at the first unsupported, empty or excess language; the remaining positions are cleared.
	 * <p>
	 * 
	 * @param selectionArgs All parameters needed for the assign are found in this parameter.
	 */
	public void assignSpellCheckLanguage(String[] selectionArgs) {
		if(selectionArgs == null) {
			Log.e(TAG, "[assignSpellCheckLanguage] selectionArgs is null");
			return;
		}
		
		// A null first entry leaves the current languages untouched. Other null entries end
		// parsing through the empty check below.
		if(selectionArgs[0] == null) {
			Log.e(TAG, "[assignSpellCheckLanguage] Primary language is null");
			return;
		}
		
		// Parse current setting languages.
		String[] langNames = new String[MAX_AMOUNT_OF_TARGET_LANGUAGES];
		int[] ldbIDs = new int[MAX_AMOUNT_OF_TARGET_LANGUAGES];
		
		for(int i = 0; i < ldbIDs.length; i++) {
			langNames[i] = EMPTY_LANGNAME;
			ldbIDs[i] = 0;
		}

		int langIdx = 0;
		for(String lang : selectionArgs) {
			if(IMELog.isLoggable(3)) {
				IMELog.i(false, TAG, "[assignSpellCheckLanguage] Parse language#" + langIdx);
				IMELog.i(false, TAG, "[assignSpellCheckLanguage] language name = " + lang);
			}

			// "LANG_NOT_SUPPORT" ends parsing. Its position and all later positions are cleared to
			// the empty name and ID 0.
			if ("LANG_NOT_SUPPORT".equals(lang)) {
				break;
			} else if(langIdx >= ldbIDs.length) {
				Log.e(TAG, "[assignSpellCheckLanguage] Amount of languages is over than engine capability! " +
						"It only support " + ldbIDs.length + " languages simultaneously.");
				break;
			} else if(TextUtils.isEmpty(lang)) {
				break;
			} else if(lang.equals(curr_SC_LangNames[langIdx]) 
					|| lang.equals("UNCHANGE")) { 
				if(IMELog.isLoggable(3)) {
					IMELog.d(false, TAG, "[assignSpellCheckLanguage] new language(" + lang  + ") is equal to current one.");
				}
				// Keep the current ldbid for this position
				langNames[langIdx] = curr_SC_LangNames[langIdx];
				ldbIDs[langIdx] = curr_SC_LDBIDs[langIdx];
				langIdx++;
				continue;
			}
			
			Integer ldbidTmp = LDBInfo.getLDBID(lang);
			if(ldbidTmp != null) {
				langNames[langIdx] = lang;
				ldbIDs[langIdx] = ldbidTmp.intValue();
				langIdx++;
			} else {
				Log.e(TAG, "[assignSpellCheckLanguage] Not support spell check for this language. (language name = " + lang + ")");
				break;
			}
		}

		// Save settings after parse them.
		for(int i = 0; i < ldbIDs.length; i++) {
			curr_SC_LangNames[i] = langNames[i];
			curr_SC_LDBIDs[i] = ldbIDs[i];
			if(IMELog.isLoggable(4)) {
				IMELog.i(false, TAG, "[assignSpellCheckLanguage] language#" + i
						+ " curr_SC_LangName=" + (TextUtils.isEmpty(curr_SC_LangNames[i])? null : curr_SC_LangNames[i])
						+ ", curr_SC_LDBID=0x" + Integer.toHexString(curr_SC_LDBIDs[i]));
			}
		}
	}

	/**
	 * If a query string is not a known word, this query returns the max 5 typo corrected suggestions by IME engine. 
	 * Order is sorted by typo corrected quality: from best to worst.<p>
	 * 
	 * <b>IMPORTANT:</b> User must assign spell check languages before doing spell check query.<br>
	 * Please refer to the method {@link #assignSpellCheckLanguage(String[])} for more information.
	 * <p>
	 * 
	 * @param selectionArgs All parameters needed for the query are found in this parameter.
	 * @return the cursor of querying result. <br>
	 * The first row holds the flag; the following rows hold the suggestion words.
	 * <br>For more information please refer to {@link #SPELL_CORRECT_COLUMNS}
	 */
	public MatrixCursor querySpellCheck_General(String[] selectionArgs) {
		MatrixCursor cursor = new MatrixCursor(SPELL_CORRECT_COLUMNS);
		// A null argument array, or no primary language, gives a single known-word row.
		if(selectionArgs != null && isPrimaryLanguageSupport()) {
			if(selectionArgs[0] == null) {
				// A null word is treated as known.
				cursor.addRow(ROW_KNOWN_WORD);
			} else {
				if(IMELog.isLoggable(3)) {
					IMELog.i(TAG, "[querySpellCheck_General] src = [" + selectionArgs[0] + "]");
				}
				String text = selectionArgs[0];
				// Words longer than the engine's maximum word size (63, set in the static block)
				// are reported as known. That way the caller keeps auto correction running rather
				// than treating the word as misspelled.
				if(text.length() > LatinIMInfo.getMAXWORDSIZE()) {
					// Here is very important that returns known word to do not stop auto correction!
					cursor.addRow(ROW_KNOWN_WORD);
				} else {
					// All engine access is serialized on the static sET string, because sInfo and
					// sEngine are static and shared by every provider instance and every caller
					// thread.
					synchronized (sET) {
						EngineConfForProvider conf = new EngineConfForProvider();
						conf.setFeatureMask(4);
						
						sInfo.setPredictMode(PredictMode.NORMAL);
						sInfo.setLDBType(LDBType.PV_SPELLCHECKER);
						sInfo.setUDBType(LatinIMInfo.UDBType.PV_SPELLCHECKER);
						// If the engine cannot be set up, the word is still reported as known, for
						// the same reason as the length check above.
						if(!initEngine(conf, curr_SC_LDBIDs)) {
							IMELog.w(TAG, "[querySpellCheck_General] initEngine() failed, skip spell check.");
							// Here is very important that returns known word to do not stop auto correction!
							cursor.addRow(ROW_KNOWN_WORD);
						} else {
							if(sEngine.isKnownWord_forSpellChecker(text)) {
								if(IMELog.isLoggable(3)) {
									IMELog.d(true, TAG, "[querySpellCheck_General] is known word : " + text);
								}
								
								cursor.addRow(ROW_KNOWN_WORD);
							} else {
								// The flag row always comes first. Suggestion rows follow it, with
								// _id values 1..n giving their rank from best to worst.
								cursor.addRow(ROW_NON_WORD);
								
								sInfo.keyQ.clear();
								boolean upperCase = false;
								int cp;
								// The text is lowercased per code point, and each key records
								// whether the original character was not lowercase. Digits and
								// symbols also count as "upper" here, because
								// Character.isLowerCase is false for them.
								for(int a = 0; a < text.length(); a++) {
									cp = text.codePointAt(a);
									if(!Character.isLowerCase(cp)) {
										upperCase = true;
										cp = Character.toLowerCase(cp);
									} else {
										upperCase = false;
									}
									
									sInfo.keyQ.add(cp, upperCase);
								}
								
								sEngine.predict(sInfo.keyQ);
								
								
								
								updateSuggestionForSC(sEngine.getPredictionResult(), MAX_SUGGESTIONS_OF_SPELLCHECK_GENERAL);
								
								int candidateCount = sInfo.mPDInfo.candidateCount();
								// Capped at 5 even if the prediction info holds more, so the
								// cursor never has more than 6 rows, including the flag row.
								candidateCount = Math.min(candidateCount, MAX_SUGGESTIONS_OF_SPELLCHECK_GENERAL);
								
								if (candidateCount > 0) {
									for(int a = 0; a < candidateCount; a++) {
										
										String correctWord = sInfo.mPDInfo.getCandidate(a);
										
										if(IMELog.isLoggable(2)) {
											IMELog.d(false, TAG, "correctWord#" + a + "=[" + correctWord + "]");
										}
										cursor.addRow(new Object[]{correctWord, (a+1)});
									}
								}
							}
							
						}
					}
				}
			}
		} else {
			cursor.addRow(ROW_KNOWN_WORD);
		}
		return cursor;
	}

	/**
	 * Check if the primary lang of spell check support or not
	 * <p>
	 * <b>IMPORTANT:</b> IME should not call this method when assignSpellCheckLanguage() has't been executed
	 * <p>
	 * @return true  if the primary lang of spell check support
	 * <br/>    false  if the primary lang of spell check not support
	 */
	private boolean isPrimaryLanguageSupport() {
		// Spell check is disabled when slot 0 holds the empty name. That happens when the first
		// argument to assignSpellCheckLanguage() was unsupported or empty.
		return !TPForLatinProvider.EMPTY_LANGNAME.equals(TPForLatinProvider.curr_SC_LangNames[0]);
	}
	
	/**
	 * Smart editor spell check query.
	 * <p>
	 * 
	 * @param strings All parameters needed for the query are found in this parameter.
	 * @return an empty cursor with the columns of {@link #SMART_EDITOR_COLUMNS}. <br>
	 * <b>IMPORTANT: Not support yet!</b>
	 */
	@SuppressLint("UseValueOf")
	public MatrixCursor querySpellCheck_SmartEditor(String[] strings) {
		return new MatrixCursor(SMART_EDITOR_COLUMNS);
	}
	
	/**
	 * Loads the dictionaries when needed (see {@link #isNeedReloadLDB(int[])}) and configures the engine.
	 */
	private boolean initEngine(EngineConfForProvider conf, int[] needLDBIds) {
		boolean ret = false;
		
		if(!LatinTPIME.validateLdbIDs(needLDBIds)) {
			IMELog.w(TAG, "[initEngine] Some of the ldbIDs is invalid!");
			return ret;
		}
			
		// Dictionaries are reloaded only on first use, after a pending user dictionary reload, or
		// when the requested LDBIDs differ from the loaded ones. Otherwise, only the options are
		// reapplied.
		if(!sEngine.isInited() || sUDBNeedReload || isNeedReloadLDB(needLDBIds)) {
			if(!setLanguage(needLDBIds)) {
				IMELog.w(TAG, "[initEngine] setLanguage() failed.");
				return ret;
			}
			
			// The reload flag is cleared only after setLanguage() succeeds, so a failed load is
			// retried on the next call.
			sUDBNeedReload = false;
		}
		
		if (!configSetup_Engine(conf)) {
			IMELog.w(TAG, "[initEngine] configSetup_Engine() failed.");
		} else { 
			ret = true;
		}
		
        return ret;
	}
	
	/**
	 * Compare input languages with old languages to know IME is necessary to reload dictionaries or not!
	 */
	private boolean isNeedReloadLDB(int[] needLDBIds) {
	    boolean diff = true;
	    int[] oldLDBIds = sInfo.getLdbIDs();

	    // Arrays of different length always count as different. With equal length, any position
	    // that differs triggers a reload. For example, {0x109, 0} against {0x109, 0} gives no
	    // reload.
	    if (needLDBIds.length == oldLDBIds.length) {
	        diff = false;
	        for (int a = 0; a < needLDBIds.length; a++) {
	            if (needLDBIds[a] != oldLDBIds[a]) {
	                diff = true;
	                break;
	            }
	        }
	    }

	    if (IMELog.isLoggable(3)) {
	        StringBuilder sbLog = new StringBuilder(128);
	        sbLog.append("[isNeedReloadLDB] ");
	        sbLog.append("old LdbIDs=(");
	        for (int aLDBID : oldLDBIds) {
	            sbLog.append("0x").append(Integer.toHexString(aLDBID))
	                .append(", ");
	        }
	        if (oldLDBIds.length > 0) {
	            sbLog.delete(sbLog.length() - 2, sbLog.length());
	        }
	        sbLog.append(")");

	        sbLog.append(", new LdbIDs=(");
	        for (int aLDBID : needLDBIds) {
	            sbLog.append("0x").append(Integer.toHexString(aLDBID))
	                .append(", ");
	        }
	        if (needLDBIds.length > 0) {
	            sbLog.delete(sbLog.length() - 2, sbLog.length());
	        }
	        sbLog.append(")");

	        sbLog.append(", reload:").append(diff);

	        IMELog.d(false, TAG, sbLog.toString());
	    }

	    return diff;
	}
	
	/**
	 * Loads the language and user spell check dictionaries for the given LDBIDs.
	 */
	private boolean setLanguage(int[] langIDs) {
		boolean ret = false;
		if(LatinTPIME.validateLdbIDs(langIDs)) {
			LatinTPIME.takeDuplicateLangAway(langIDs);
			
			if (IMELog.isLoggable(3)) {

	            StringBuilder sb = new StringBuilder(100);
	            if (langIDs == null) {
	                sb.append("[setLanguage] ldbIDs is null.");
	            } else if (langIDs.length <= 0) {
	                sb.append("[setLanguage] ldbIDs size is " + langIDs.length);
	            } else {
	                sb.append("[setLanguage] setup dictionaries ");
	                sb.append("(0x");
	                for (int ldbID : langIDs) {
	                    sb.append(Integer.toHexString(ldbID)).append(", 0x");
	                }
	                sb.delete(sb.length() - ", 0x".length(), sb.length());
	                sb.append(") ");
	            }

	            IMELog.i(false, TAG, sb.toString());
	        }
			
			List<List<TPIMEDictInfo>> engDictlist = new ArrayList<List<TPIMEDictInfo>>();
			for(int ldbID : langIDs) {
				// A zero LDBID ends the list: the slots after the first empty one are not loaded.
				if (ldbID == 0)
					break;
				
				List<TPIMEDictInfo> engDictInfoList = new ArrayList<TPIMEDictInfo>();
				
				// The default branch comes first but runs only for types other than
				// PV_SPELLCHECKER. Any other LDB type throws here.
				switch (sInfo.getLDBType()) {
				default:
					new Exception().printStackTrace();
					throw new IllegalArgumentException("Unknown LDBType");
				case PV_SPELLCHECKER:
		            String dictionaryFolder = "tp_dic";
		            String rawFileName = LDBInfo.getDictionaryName(ldbID);
		            rawFileName += "_rom.png";
		            
		            String dictionaryName = LDBInfo.getLanguageName(ldbID);
		            // Each language gets its own dictionary list: its language dictionary, then
		            // the shared user spell check dictionary. Both sit in the same folder.
		            TPIMEDictInfo tp = new TPIMEDictInfo(1, 1, 2, dictionaryFolder, rawFileName, dictionaryName);
		            engDictInfoList.add(tp);
					switch (sInfo.getUDBType()) {
		            default:
		                new Exception().printStackTrace();
		                throw new IllegalArgumentException("Unknown UDBType");
					case PV_SPELLCHECKER:
		                String udicFolder = "tp_dic";
		                String udicName = "western_usr_sc.png";
		                String udicDictionaryName = LDBInfo.getLanguageName(0);
		                TPIMEDictInfo udictInfo = new TPIMEDictInfo(3, 1, 1, udicFolder, udicName, udicDictionaryName); 
		                engDictInfoList.add(udictInfo); 
					}
				}
				engDictlist.add(engDictInfoList);
			}
			if(sEngine.loadDictionaries(engDictlist, sInfo)) {
				// Here is very important that can not put member variable up on the loadDictionaries() before.
				sInfo.setLdbIDs(langIDs);
				ret = true;
			}
		} else {
			IMELog.e(TAG, "[setLanguage] Some of the ldbIDs is invalid!");
		}
		return ret;
	}
	
	
	/**
	    * Setup necessary flags for Cand generation feature. Once setup, these flags
	    * will remain valid until next time setup again.
	    */
	   protected boolean configSetup_Engine(EngineConfForProvider conf) {
	     boolean bRet = false;

	     Dictionary dic = sEngine.getDictionary();
	     if (dic == null) {
	         IMELog.w(TAG, "[configSetup_Engine] TouchPal engine is not " +
	                         "initialized.");
	         return bRet;
	     }
	     
	     int fMask = conf.getFeatureMask();
	     
	     if (IMELog.isLoggable(3)) {
	         IMELog.d(false, TAG, "[configSetup_Engine] fMask = " +
	                 "0x" + Integer.toHexString(fMask));
	     }
	     
	     // Indicate wether to include exact text in word promotion string or not
	     boolean bIncludeExactString = ((fMask & 0x100) != 0) ? true : false;
	     // Bit 0x100 decides whether the user's exact text is placed at index 0 of the candidate
	     // list. None of the masks used in this class set it.
	     sInfo.setExactWordIncludedInWCL(bIncludeExactString);
	     if (IMELog.isLoggable(2)) {
	         IMELog.d(TAG, "[configSetup_Engine] Is include exact word : " + sInfo.isExactWordIncludedInWCL());
	     }

	     // Is environment-word-prediction 
	     boolean bEnvironmentWordPrediction = true;
	     // The option is passed in inverted form. Environment word prediction is always on here,
	     // so the option is always set to false.
	     dic.setOption(16384, 
	    		 !bEnvironmentWordPrediction);
	     if (IMELog.isLoggable(2)) {
	          IMELog.d(TAG, "[configSetup_Engine] environment word " +
	                  "prediction : " + bEnvironmentWordPrediction);
	     }

	     boolean bWordCompletion = (fMask & 1) != 0;
	     // Inverted as well. Feature mask 3 (bit 1 set) enables word completion and passes false.
	     // Masks 4 and 2050 (0x802) do not have bit 1, so they pass true.
	     dic.setOption(32768, !bWordCompletion);
	     if (IMELog.isLoggable(2)) {
	         IMELog.d(TAG, "[configSetup_Engine] Word Completion : "
	                 + bWordCompletion);
	     }
	     
	     // Only bit 4 turns on spell correction. querySpellCheck_General passes mask 4, so the
	     // mode is on there. Masks 3 and 2050 leave it off.
	     boolean bIsSpellCheck = (fMask & 4) != 0;
	     sEngine.setSpellCorrectionMode(bIsSpellCheck);
	     if (IMELog.isLoggable(2)) {
	         IMELog.d(TAG, "[configSetup_Engine] Spell Check : " + bIsSpellCheck);
	     }

	     sEngine.setCompletionPromoteMode(false);
	     bRet = true;
	     return bRet;
	 }

	   /**
		 * Fills the prediction info with at most {@code max} candidates from the engine result.
		 */
		protected LatinTPEngine.PDState updateSuggestionForSC(Result result, int max) {
			if(result == null) {
		        IMELog.w(false, TAG, "[updateSuggestionForSC] Null result");
		    }

		    sInfo.mPDInfo.clear();

		    String exactText = sInfo.getExactText();
		    if (result != null) {
		        // Add the Exact String (User input) as the first candidate
		        if (sInfo.isExactWordIncludedInWCL()) {
		            sInfo.mPDInfo.addCandidate(CandsType.TAP, 
		            		sInfo.keyQ, exactText, 0, false, false);
		        }

		        
		        // Retrieve Candidates from Engine Predict Result
		        int candIdx = 0;
		        int composingIndex = 0;
		        boolean fEWord; //env word
		        boolean fCWord; // complete word
		        boolean addSuccess = false;
		        
		        // The exact text, when included, counts toward max, so at most max - 1 engine
		        // candidates are added in that case.
		        while (result.hasNext() && ((sInfo.mPDInfo.candidateCount() < max) )) {
		            DictionaryItem item = result.next();
		            int scoreDiff = 0;
		            fEWord = ((item.getTag() & 0x4000) == 0x4000);
		            fCWord = ((item.getUITag() & 1) == 1);
		            if (!fEWord && !fCWord)
		            	scoreDiff = item.toString().length() - item.getEvidenceCount();
		            addSuccess = sInfo.mPDInfo.addCandidate(CandsType.TAP, 
		            		sInfo.keyQ, item, scoreDiff, fEWord, fCWord);
		            // The exact text occupies index 0, so advise the first engine candidate
		            if (sInfo.isExactWordIncludedInWCL() && candIdx == 0
		                    && addSuccess) {
	                    composingIndex = 1;
		            } 
		            candIdx++;

		            if (IMELog.isLoggable(2)) {
		                sEngine.dumpDicItem(item, candIdx - 1);
		            }
		        }
		        

		        if (sInfo.mPDInfo.candidateCount() > 0) {
		            sInfo.mPDInfo.setIdxEngAdvised(composingIndex);
		            sInfo.mPDInfo.setIdxIMEAdvised(sInfo.mPDInfo.getIdxEngAdvised());
		            
		        }
		    }
		     
		    if(IMELog.isLoggable(1)) {
		    	sInfo.mPDInfo.dump();
		    }
		    // OK is returned even when result is null. In that case, the prediction info is simply
		    // left cleared.
		    return LatinTPEngine.PDState.OK;
		}
	
    	
	/**
	 * Typo correct feature require device has HTC QWERTY keyboard and IME selection args has some value. 
	 * <p>
	 *
	 * @param selectionArgs All parameters needed for the query are found in this parameter.
	 * <br>For example: selectionArgs[0] is the context text.
	 */
	private boolean TypoCorrectReqirementCheck(String[] selectionArgs) {
		// All checks must pass. The keyboard check runs first and queries the IME provider each
		// time.
		boolean ret = false;
		if (!isHTCQwerty()) {
			if(IMELog.isLoggable(3)) {
				IMELog.d(false, TAG, "[TypoCorrectReqirementCheck] For HTC_IME QWERTY only.");
			}
		} else if (selectionArgs == null) {
			if(IMELog.isLoggable(4)) {
				IMELog.i(false, TAG, "[TypoCorrectReqirementCheck] Illegal! Request's argument is null.");
			}
		} else if (selectionArgs[0] == null) {
			if(IMELog.isLoggable(4)) {
				IMELog.i(false, TAG, "[TypoCorrectReqirementCheck] Illegal! Request's argument 1 is null.");
			}
		} else {
			ret = true;
		}
		return ret;
	}
	
	/**
	 * <p>Is current sip keyboard is full HTC QWERTY keyboard (EN and "SHOW"), or not.</p>
	 * <b>IMPORTANT: Only support query by Locale (EN), not support query by language and country.</b>
	 * 
	 * @return  true 	- Support this keyboard<br>false - This keyboard not support
	 */
	boolean isHTCQwerty() {
		boolean bRet = false;
		final Uri HTCIME_SIPSTAUS_STATUS = Uri.withAppendedPath(HTCIMEProvider.CONTENT_URI, 
				"sip_status");
		Cursor cursor = sContent.query(HTCIME_SIPSTAUS_STATUS, 
				null, null, null, null);
		
    	boolean bOK = true;
		if (cursor == null) {
            Log.e(TAG, "[isQWERTYKDB] Error occur while query HTC_IME provider about "
                    + "sip_status" + ". (cursor is null)");
            bOK = false;
		} else if(!cursor.moveToFirst()) {
            Log.e(TAG, "[isQWERTYKDB] Error occur while query HTC_IME provider about "
                    + "sip_status" + ". (cursor is empty)");
            bOK = false;
        }
		
		if(bOK) {
			// Fixed column positions of the sip_status cursor: 0 = state, 2 = language, 4 = layout
			// raw name.
			final int SES_FLAG_COL_IX = 0;
			final int SIP_LANG_COL_IX = 2;
			final int SIP_LAYOUT_RAW_NAME_COL_IX = 4;			
			
			String sipState = cursor.getString(SES_FLAG_COL_IX);
			String sipLang = cursor.getString(SIP_LANG_COL_IX);
			String sipLayoutName = cursor.getString(SIP_LAYOUT_RAW_NAME_COL_IX);
			
			// True only when the status is "SHOW", the language is "EN" and the layout is one of
			// the two US QWERTY layouts, portrait or landscape.
			bRet = sipState.compareTo("SHOW") == 0
					&& sipLang.compareTo("EN") == 0
					&& (sipLayoutName.compareTo("SIP_PORT_QWERTY_US") == 0
					|| sipLayoutName.compareTo("SIP_LAND_QWERTY_US") == 0);
			
			if(IMELog.isLoggable(1)) {
				IMELog.d(false, TAG, "sipState=" + sipState
						+ ", sipLang=" + sipLang
						+ ", sipName="	+ sipLayoutName);
			}
		}

		// The cursor is closed on every path, including when it was empty.
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return bRet;
	}
	
	/**
	 * Returns the letter's index in QWERTY_MAP (q = 0, a = 10, m = 25), case-insensitively, or -1
	 * for anything else.
	 */
	public static int getSIPKeyCode(char ch) {
	    ch = Character.toLowerCase(ch);
	    for (int i = 0; i < QWERTY_MAP.length; i++)
	        if (ch == QWERTY_MAP[i])
	            return i;
	    return -1;
	}
	/**
	 * Linear search. An empty array, like TCCN_AllowedSymbol, allows no symbol at all.
	 */
	private boolean isAllowedSymbol(char ch, char[] allowedSymbol) {
		boolean bRet = false;
		for (int ixSymbol = 0; ixSymbol < allowedSymbol.length; ixSymbol++) {
			char symbol = allowedSymbol[ixSymbol];
			if (ch == symbol) {
				bRet = true;
				break;
			}
		}
		return bRet;
	}
	

	/**
     * One-time user data input to Engine User Dictionary.
     * @param uri returned when the word is added
     * @param address the word to add
     * @param shortcut string; words with a shortcut are skipped
     * @param frequency
     */
	public Uri syncAddWordToSC(Uri uri, String address, String shortcut, int frequency) {
    	Uri ret = null;
		
		synchronized (sET) {
	    	if(IMELog.isLoggable(3)) {
	    		IMELog.i(TPForLatinProvider.TAG, 
	    				"[syncAddWordToSC] user insert word: "+ address +" shortcut: "+ shortcut +" frequency: "+ frequency);
	    	}
	    	
			if(!sEngine.isInited()) {
				// When the engine is not yet set up, the current spell check LDBIDs are used. If
				// they fail validation, a fresh array is built with only slot 0 set to 265 and the
				// rest left at 0.
				int[] specifyLDBIds = TPForLatinProvider.curr_SC_LDBIDs;
				
				if(!LatinTPIME.validateLdbIDs(TPForLatinProvider.curr_SC_LDBIDs)) {
					specifyLDBIds = new int[TPForLatinProvider.curr_SC_LDBIDs.length];
					specifyLDBIds[0] = 265;
					IMELog.w(TAG, "[syncAddWordToSC] Some of the ldbIDs is invalid, English instead.");
				}
				
				EngineConfForProvider conf = new EngineConfForProvider();
				
				sInfo.setLDBType(LDBType.PV_SPELLCHECKER);
				sInfo.setUDBType(LatinIMInfo.UDBType.PV_SPELLCHECKER);
  
				// An empty feature mask is used, so adding and deleting words run with completion
				// enabled (inverted option true) and spell correction off.
				if(!initEngine(conf, specifyLDBIds)) {
					IMELog.w(TAG, "[syncAddWordToSC] initEngine() failed, skip add word.");
					return ret;
				}
			}
			
			// Entries with a shortcut are not stored in the engine's user dictionary, and the
			// method then returns null.
			if(TextUtils.isEmpty(shortcut)) {
				if(sEngine.syncAddWord(address) == LatinTPEngine.PDState.OK){
					if(IMELog.isLoggable(3)) {
						IMELog.d(true, TAG, "[syncAddWordToSC] add word: ["+address+"] OK");
					}
					
					if(mContext != null) {
				    	Intent intent = new Intent();
				    	intent.setAction( AISettings.ACTION_USER_DICTIONARY_INSERT);
				    	intent.putExtra("word", address);
				    	mContext.sendBroadcast(intent);
					}
					// The caller's uri is returned only when the engine accepted the word. Null
					// means the word was skipped or failed.
					ret = uri;
				} else {
					if(IMELog.isLoggable(4)) {
						IMELog.d(true, TAG, "[syncAddWordToSC] add word: ["+address+"] fail");
					}
				}
			} else if(IMELog.isLoggable(2)) {
				IMELog.d(true, TAG, "[syncAddWordToSC] skip shortcut word: ["+address+" => "+shortcut+"]");
			}
			
			// The dictionary is closed after every add, whether or not it succeeded, so the next
			// query sets the engine up again.
			sEngine.closeDictionary();
		}
		
    	return ret;
    }
    

	/**
     * One-time user data removal from Engine User Dictionary.
     * @param address the word to delete
     * @param shortcut string; words with a shortcut are skipped
     * @param frequency
     * @return 1 if the word was deleted, otherwise 0
     */
    public int syncDelWordToSC(String address, String shortcut, int frequency) {
    	int ret = 0;
		
		synchronized (sET) {
	    	if(IMELog.isLoggable(3)) {
	    		IMELog.i(TPForLatinProvider.TAG, 
	    				"[syncDelWordToSC] user delete word: "+ address +" shortcut: "+ shortcut +" frequency: "+ frequency);
	    	}
	    	
			if(!sEngine.isInited()) {
				int[] specifyLDBIds = TPForLatinProvider.curr_SC_LDBIDs;
				if(!LatinTPIME.validateLdbIDs(TPForLatinProvider.curr_SC_LDBIDs)) {
					specifyLDBIds = new int[TPForLatinProvider.curr_SC_LDBIDs.length];
					specifyLDBIds[0] = 265;
					IMELog.w(TAG, "[syncDelWordToSC] Some of the ldbIDs is invalid, English instead.");
				}
				
				EngineConfForProvider conf = new EngineConfForProvider();
				
				sInfo.setLDBType(LDBType.PV_SPELLCHECKER);
				sInfo.setUDBType(LatinIMInfo.UDBType.PV_SPELLCHECKER);
				
				if(!initEngine(conf, specifyLDBIds)) {
					IMELog.w(TAG, "[syncDelWordToSC] initEngine() failed, skip del word.");
					return ret;
				}
			}
			
			if(TextUtils.isEmpty(shortcut)) {
				if(sEngine.syncDelWord(address) == LatinTPEngine.PDState.OK){
					if(IMELog.isLoggable(3)) {
						IMELog.d(true, TAG, "[syncDelWordToSC] delete word: ["+address+"] OK");
					}
					ret = 1;
				} else {
					if(IMELog.isLoggable(4)) {
						IMELog.d(true, TAG, "[syncDelWordToSC] delete word: ["+address+"] fail");
					}
				}
			} else if(IMELog.isLoggable(2)) {
				IMELog.d(true, TAG, "[syncDelWordToSC] skip shortcut word: ["+address+" => "+shortcut+"]");
			}
			// The dictionary is closed after every delete attempt, as with add.
			sEngine.closeDictionary();
		}
		
    	return ret;
    }
}
