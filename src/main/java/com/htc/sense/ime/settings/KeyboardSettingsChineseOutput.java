/*
 * Lets the user choose the Chinese output character set from three radio preferences, and shows
 * five per-input-method list preferences only while the third (custom) option is selected.
 * onCreate reads the preference keys from resources, then builds the screen and restores the saved
 * choice, which is stored as an int from 0 to 2. The class listens for its own preference changes.
 * Radio changes go through updateRadioState, which adds or removes the list preferences and moves
 * mCurSelected. List changes only refresh the summary of the changed list.
 */
package com.htc.sense.ime.settings;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;

import com.htc.sense.ime.NonAndroidSDK;
import com.htc.sense.ime.R;
import com.htc.sense.ime.util.IMEGenericPreferenceActivity;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.SIPUtils;
import com.htc.sense.ime.util.SPUtils;

public class KeyboardSettingsChineseOutput extends IMEGenericPreferenceActivity implements
		NonAndroidSDK.GenericPreference.OnGenericPreferenceChangeListener {
	private final String TAG = "KeyboardSettingsChineseOutput";

	private String mTChineseKey;
	private String mSChineseKey;
	private String mCustChineseKey;
	private RadioPreference mTChinese;
	private RadioPreference mSChinese;
	private RadioPreference mCustChinese;
	/**
	 * The radio shown as checked; updateRadioState unchecks it first, so it must be non-null
	 * before that method runs.
	 */
	private RadioPreference mCurSelected;

	/**
	 * Per-input-method list preferences, present on screen only while the custom output radio is
	 * selected.
	 */
	private GenericListPreference mPYChineseLangType;
	private GenericListPreference mZYChineseLangType;
	private GenericListPreference mCJChineseLangType;
	private GenericListPreference mSTChineseLangType;
	private GenericListPreference mHWChineseLangType;
	 
	private String mPYLangTypeKey;
	private String mZYLangTypeKey;
	private String mCJLangTypeKey;
	private String mSTLangTypeKey;
	private String mHWLangTypeKey;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keys must be loaded before initLayout, which looks up every preference by these strings.
		initKey();
		initLayout();
	}
	
	private void initKey(){
		Resources r = getResources();	
		mTChineseKey = r.getString(R.string.pref_ch_out_tc);
		mSChineseKey = r.getString(R.string.pref_ch_out_sc);
		mCustChineseKey = r.getString(R.string.pref_ch_out_other);

		mPYLangTypeKey = r.getString(R.string.pref_ch_ime_pinyin);
		mZYLangTypeKey = r.getString(R.string.pref_ch_ime_zhuyin);
		mCJLangTypeKey = r.getString(R.string.pref_ch_ime_cangjie);
		mSTLangTypeKey = r.getString(R.string.pref_ch_ime_stroke);
		mHWLangTypeKey = r.getString(R.string.pref_ch_ime_handwriting_new);
	}

	private void initLayout(){
		addPreferencesFromResource(R.xml.keyboard_settings_chinese_output);

		mPYChineseLangType = (GenericListPreference) findPreferenceByKey(mPYLangTypeKey);
		mZYChineseLangType = (GenericListPreference) findPreferenceByKey(mZYLangTypeKey);
		mCJChineseLangType = (GenericListPreference) findPreferenceByKey(mCJLangTypeKey);
		mSTChineseLangType = (GenericListPreference) findPreferenceByKey(mSTLangTypeKey);
		mHWChineseLangType = (GenericListPreference) findPreferenceByKey(mHWLangTypeKey);
		
		// Each summary starts as the label of the stored entry, so the list shows its current
		// choice without being opened.
		mPYChineseLangType.setSummary(mPYChineseLangType.getEntry());
		mZYChineseLangType.setSummary(mZYChineseLangType.getEntry());
		mCJChineseLangType.setSummary(mCJChineseLangType.getEntry());
		mSTChineseLangType.setSummary(mSTChineseLangType.getEntry());
		mHWChineseLangType.setSummary(mHWChineseLangType.getEntry());		

		mPYChineseLangType.setOnGenericPreferenceChangeListener(this);
		mZYChineseLangType.setOnGenericPreferenceChangeListener(this);
		mCJChineseLangType.setOnGenericPreferenceChangeListener(this);
		mSTChineseLangType.setOnGenericPreferenceChangeListener(this);
		mHWChineseLangType.setOnGenericPreferenceChangeListener(this);
		
		mTChinese = (RadioPreference) findPreferenceByKey(mTChineseKey); 
		mSChinese = (RadioPreference) findPreferenceByKey(mSChineseKey);
		mCustChinese = (RadioPreference) findPreferenceByKey(mCustChineseKey);
		mTChinese.setOnGenericPreferenceChangeListener(this);
		mSChinese.setOnGenericPreferenceChangeListener(this);
		mCustChinese.setOnGenericPreferenceChangeListener(this);
		
		//initial current selection
		SharedPreferences sp = SIPUtils.getDefaultSharedPreferences(this);
		// The stored output choice falls back to the IME's default language value when nothing has
		// been saved yet.
		Integer defValue = SIPUtils.getCIMEDefaultLanguage(this);
		int value = (Integer)SPUtils.spGet(sp, getResources(), R.string.pref_ch_out_char_key, defValue);
		String key = getOutcharString(value);
		// mCurSelected gets a value here because updateRadioState unchecks it before choosing the
		// new one. The call then adds or removes the lists to match the stored choice.
		mCurSelected = (RadioPreference) findPreferenceByKey(key);		
		updateRadioState(key);
	}

	@Override
	public boolean onGenericPreferenceChange(NonAndroidSDK.GenericPreferenceWrapper gpw, Object newValue) {

		String key = gpw.getKey();
		boolean debug = IMELog.isLoggable(3);	    

		if (debug && newValue.equals(true))
			IMELog.i(false, TAG,"updateKey, key="+key);
		
		// A false value means a checked radio is being unchecked. Re-checking the current radio
		// keeps exactly one option selected. Unless the current one is the custom option, the
		// lists are removed again.
		if (newValue.equals(false)) {
			mCurSelected.setRadioButtonChecked(true);	
			if (mCurSelected != mCustChinese)		
				processOutputPreference(false);
		}
		else 	
		{
			// Radio selection: moves the check mark and shows or hides the lists, then saves the
			// choice as 0, 1 or 2 under the output key.
			if(mCustChineseKey.equals(key)||mTChineseKey.equals(key)||mSChineseKey.equals(key)){
				updateRadioState(key);
				
				//update preference setting
				SharedPreferences sp = SIPUtils.getDefaultSharedPreferences(this);
				SPUtils.spPut(sp, getResources(), R.string.pref_ch_out_char_key, getOutcharStoreValue(key));			
			}else if(mPYLangTypeKey.equals(key)){
				// For a list, the new value is mapped back to its index so the summary shows the
				// matching human-readable entry.
				int valueindex = mPYChineseLangType.findIndexOfValue((String) newValue);
				mPYChineseLangType.setSummary(mPYChineseLangType.getEntries()[valueindex]);
			}else if(mZYLangTypeKey.equals(key)){
				int valueindex = mZYChineseLangType.findIndexOfValue((String) newValue);
				mZYChineseLangType.setSummary(mZYChineseLangType.getEntries()[valueindex]);
				
			}else if(mCJLangTypeKey.equals(key)){
				int valueindex = mCJChineseLangType.findIndexOfValue((String) newValue);
				mCJChineseLangType.setSummary(mCJChineseLangType.getEntries()[valueindex]);
				
			}else if(mSTLangTypeKey.equals(key)){
				int valueindex = mSTChineseLangType.findIndexOfValue((String) newValue);
				mSTChineseLangType.setSummary(mSTChineseLangType.getEntries()[valueindex]);				
			}else if(mHWLangTypeKey.equals(key)){
				int valueindex = mHWChineseLangType.findIndexOfValue((String) newValue);
				mHWChineseLangType.setSummary(mHWChineseLangType.getEntries()[valueindex]);
			}
			// Any accepted change marks the screen as modified at level 1. Returning true lets the
			// preference keep the new value.
			setModifiedLevel(1);
		}
		return true;
	}

	
	private void updateRadioState(String key){
		// unselect current first
		mCurSelected.setRadioButtonChecked(false);	

		// A key that matches none of the three options changes nothing: the current radio is
		// unchecked and then checked again.
		if ( mCustChineseKey.equals(key) ) 
		{
			//add the other Chinese output preference setting
			processOutputPreference(true);
			mCurSelected = mCustChinese;
		}
		else if( mTChineseKey.equals(key)) 
		{
			processOutputPreference(false);
			mCurSelected = mTChinese;
		}
		else if( mSChineseKey.equals(key)) 
		{
			processOutputPreference(false);
			mCurSelected = mSChinese;
		}
		 	

		//select the input preference
		mCurSelected.setRadioButtonChecked(true);	
	}
	
	/**
	 * Adding reuses the list objects fetched in initLayout. Removing goes by key, so the same
	 * objects can be added back later.
	 */
	private void processOutputPreference(boolean add){
		if (add)
		{
			addGenericPreference(mPYChineseLangType);
			addGenericPreference(mZYChineseLangType);
			addGenericPreference(mCJChineseLangType);
			addGenericPreference(mSTChineseLangType);
			addGenericPreference(mHWChineseLangType);
		}
		else{
			removePreferenceByKey(mPYLangTypeKey);
			removePreferenceByKey(mZYLangTypeKey);
			removePreferenceByKey(mCJLangTypeKey);
			removePreferenceByKey(mSTLangTypeKey);
			removePreferenceByKey(mHWLangTypeKey);
		}
	}
	
	/**
	 * Maps a radio key to its stored int: simplified gives 1, custom gives 2, and any other key,
	 * including traditional, gives 0.
	 */
	private int getOutcharStoreValue(String key)
	{
		int value = 0;
    	
    	if(mSChineseKey.equals(key))
    	{
    		value = 1;
    	}else if(mCustChineseKey.equals(key))
    	{
    		value = 2;
    	}
    	
    	return value;
	}
	
	/**
	 * Inverse of getOutcharStoreValue. For example, stored 2 gives the custom key, which gives 2
	 * again. Any value outside 0 to 2 falls back to the traditional key.
	 */
	private String getOutcharString(int value)
	{
		String str = mTChineseKey;
    	
		switch(value)
	    	{
		    	case 0:
		    		str = mTChineseKey;
		    	break;
		    	
		    	case 1:
		    		str = mSChineseKey;
		    	break;
		    	
		    	case 2:
		    		str = mCustChineseKey;
		    	break;
    	
	    	}
	    	return str;
	}
	
}
