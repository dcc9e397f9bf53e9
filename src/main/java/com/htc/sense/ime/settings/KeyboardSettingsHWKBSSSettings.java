/*
 * Builds a list of checkboxes for hardware-keyboard input-method switching from a bitmask of
 * supported methods, and saves the user's choices back as bitmasks. onCreate loads the XML, reads
 * keys from resources, then initSSList creates and checks the boxes. Bit 3 expands into one
 * checkbox per Cangjie variant, and bits 0 and 1 get no checkbox. The checkboxes are not
 * persistent, so their state lives only in the int masks that onPause writes when the inherited
 * modified flag is set.
 */
package com.htc.sense.ime.settings;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.NonAndroidSDK;
import com.htc.sense.ime.R;
import com.htc.sense.ime.switcher.SIPSwitcherData;
import com.htc.sense.ime.switcher.SIPSwitcherHWKB;
import com.htc.sense.ime.util.IMEGenericPreferenceActivity;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.SIPUtils;

public class KeyboardSettingsHWKBSSSettings extends IMEGenericPreferenceActivity {
	private static final String TAG = "KeyboardSettingsHWKBSSSettings";
	private final String KEY_PRE_SIPS = "SS_SIPS_";
	private final String KEY_PRE_LATIN = "SS_LATIN_";
	private final String KEY_PRE_CANGJIE = "SS_CANGJIE_";
	private String mSIPSwitchKeyList;
	private String mSIPSwitchKey;
	private String mIntialSIPSwitchKey;
	private String mLatinLangKey;
	private String mCANGJIEKey;
	private GenericPreferenceCategory mSIPSwitchlist;
	private int mSupportSIPs = 0;
	private static boolean ShowL = true ;
	private static final int INFO = 2;
	private static final int DEBUG = Log.DEBUG;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.keyboard_settings_pad_ss_settings);
		getKey();
		initSSList();
	}
	
    @Override
    public void onPause() {
    	
    	SharedPreferences sp = SIPUtils.getDefaultSharedPreferences(this);
    	if (sp != null) {
    		// Masks are rebuilt only when the inherited mModifiedFlag is positive.
    		// onGenericPreferenceTreeClick raises it through setModifiedLevel.
    		if (mModifiedFlag > 0) {
		    	long eime_langs = 0;
		 		int sip_switch = 0;
		 		int cangjie_switch = 0;
		 		for (int i=0; i < 7; i++) {
		 			// Bit 0 is always set in both masks regardless of any checkbox.
		 			if (i == 0) {
		 				eime_langs += (1<<i);
		 				sip_switch += (1 << i);
		 				continue;
		 			} else if (3 == i) {
		 				
				 		// Cangjie variant boxes form their own mask, and bit 3 of the switch mask
				 		// is set if any of them is checked. For example, with both boxes checked,
				 		// cangjie_switch is 3 and sip_switch gains 8.
				 		for (int j=0; j < 2; j++) {
				 			GenericCheckBoxPreference checkboxpref= (GenericCheckBoxPreference)findPreferenceByKey(KEY_PRE_CANGJIE + j);
				 			if (null != checkboxpref && checkboxpref.isChecked()) {
				 				cangjie_switch += (1 << j);
				 			}
				 		}
						if (cangjie_switch != 0) {
							sip_switch += (1 << i);
						}
						continue;
		 			}
		 			
			 		// Other bits come from SS_SIPS_i boxes. initSSList never creates SS_SIPS_1, so
			 		// that bit stays clear.
			 		GenericCheckBoxPreference checkboxpref= (GenericCheckBoxPreference)findPreferenceByKey(KEY_PRE_SIPS + i);
					if (null != checkboxpref && checkboxpref.isChecked()) {
						sip_switch += (1 << i);
					}
		 		}
		
				if (IMELog.isLoggable(DEBUG))
					IMELog.i(false, TAG, "onPause, eime_langs - " + eime_langs + " sip_switch - " + sip_switch);
				
				if (0 == eime_langs && 0 == sip_switch) {
					eime_langs += 1;
					sip_switch += 1;
				}
				
				// The Latin language mask is stored as a long and the two switch masks as ints,
				// all under keys read from resources.
				sp.edit().putLong(mLatinLangKey, eime_langs).putInt(mSIPSwitchKey, sip_switch)
						.putInt(mCANGJIEKey, cangjie_switch).apply();
    		}
    	}		
		super.onPause();
    }
    
    private void getKey(){
    	Resources r = getResources();
    	mSIPSwitchKeyList =  r.getString(R.string.pref_pad_sip_switch_list_key);
    	mSIPSwitchKey =  r.getString(R.string.pref_pad_sip_switch_key);
    	mIntialSIPSwitchKey =  r.getString(R.string.init_sip_switch_key);
    	mLatinLangKey =  r.getString(R.string.pref_pad_ss_latin_key);
    	mCANGJIEKey = r.getString(R.string.pref_pad_ss_cangjie_key);
    }
    
	 private void initSSList()
	 {
		 GenericCheckBoxPreference checkboxpref; 
		 mSIPSwitchlist = (GenericPreferenceCategory) findPreferenceByKey (mSIPSwitchKeyList);
		 Resources r = getResources();	
		 SharedPreferences sp = SIPUtils.getDefaultSharedPreferences(this);
		 String[] cjtitles = r.getStringArray(R.array.cangjie_value_input_langs_array);
		 // -1 marks that the initial switch list has never been built.
		 mSupportSIPs = sp.getInt(mIntialSIPSwitchKey, -1);
		 
		 //data does not exist yet
		 if ( -1 == mSupportSIPs) {
			 String cidkeys[] = r.getStringArray(R.array.config_cid_key);
			 String cidlangs[] = r.getStringArray(R.array.config_cid_root_lang);
			 String cidInputlangs[] = r.getStringArray(R.array.config_cid_default_lang);
			 int arr_size = cidkeys.length;
			 
			 if (arr_size != cidlangs.length || arr_size != cidInputlangs.length)					
					Log.e(TAG, "cid mapping array size error!!");
			 
			 // Fills the CID lookup tables from three parallel resource arrays indexed together.
			 // LoadDefaultList is called afterwards, and the key is read again with 0 as the
			 // fallback.
			 for(int i = 0; i < arr_size; i++ )	{
				 //build mapping table
				 SIPSwitcherData.CID_LANG_MAPPING.put(cidkeys[i], cidlangs[i]);
				 SIPSwitcherData.CID_DEF_LANG_MAPPING.put(cidkeys[i], cidInputlangs[i]);
			 }
			 SIPSwitcherHWKB.LoadDefaultList(this);
			 mSupportSIPs = sp.getInt( mIntialSIPSwitchKey, 0);
		 }
		 
		 if(ShowL) {
			 // fixed set of supported SIPs
			 mSupportSIPs = 0x3D;
		 }
		 // Handwriting support adds 1 to the mask used below.
		 if(HTCIMMData.mIsEnableHandWriting) 
			 mSupportSIPs += 1;
		 
		 if (IMELog.isLoggable(DEBUG))
			 IMELog.i(false, TAG, "mSupportSIPs - " + mSupportSIPs);
			
		 String[] sip_titles = r.getStringArray(R.array.sip_value_input_langs_array);
		 for(int i=0; i < 7; i++) {
			 // Bits 0 and 1 are skipped. Titles are read from sip_titles[i-1], so the title array
			 // is offset by one from the bit index.
			 if ( (mSupportSIPs & (1<<i)) != 0 && 0 != i && 1 != i) {
			 		
			 		if (3 == i) {
			 			for(int j=0; j < cjtitles.length; j++) 
			 				mSIPSwitchlist.addGenericPreference(genSpecificCheckBoxPreference(KEY_PRE_CANGJIE, j, cjtitles[j]));							
			 		} else {					 			
			 			mSIPSwitchlist.addGenericPreference(genSIPsCheckBoxPreference(i, sip_titles[i-1]));
			 		}
				}
			}
		 
		 long ss_langs;
		
		 // The saved switch mask defaults to 1, which sets only bit 0 and so checks no box below.
		 ss_langs = SIPUtils.getSPLongOrInt(sp, mSIPSwitchKey, 1L);
		 
		 if (IMELog.isLoggable(DEBUG))
			 IMELog.i(false, TAG, "sip_switch = " + ss_langs);
		 
		 for(int i=0; i<7; i++){
			 long bitvalue = ((long)1) << i;
			 if ((bitvalue & ss_langs) != 0) {
				 if(3 == i)
				 {
					 // Bit 3 delegates to the Cangjie sub-mask, which defaults to 1, checking only
					 // the first variant.
					 setSpecificCheckBoxPreference(KEY_PRE_CANGJIE, sp.getInt(mCANGJIEKey, 1));						
				 }else 
				 {					 
					 checkboxpref = (GenericCheckBoxPreference)findPreferenceByKey(KEY_PRE_SIPS + i);
					 if (null != checkboxpref)
					 	checkboxpref.setChecked(true);
				 }
			 }
		 }
	}
	 
	 /**
	  * Creates an unchecked, non-persistent box keyed as prefix plus index, for example
	  * SS_CANGJIE_1.
	  */
	 private GenericCheckBoxPreference genSpecificCheckBoxPreference(String keyheader, int i, String title){
		 
		 if (IMELog.isLoggable(INFO))
			 IMELog.i(false, TAG, "genCheckBoxPreference, i = " + i + ", title = " + title);
		 
		 GenericCheckBoxPreference checkboxpref = new GenericCheckBoxPreference(this);
		 checkboxpref.setKey(keyheader + i);
		 checkboxpref.setTitle(title);
		 checkboxpref.setChecked(false);
		 checkboxpref.setPersistent(false);
		 
		 return checkboxpref;
	 }
	
	private GenericCheckBoxPreference genSIPsCheckBoxPreference( int i, String title){
		if (IMELog.isLoggable(DEBUG))
			IMELog.i(false, TAG, "genSIPsCheckBoxPreference, i = " + i + ", title = " + title);
		
		GenericCheckBoxPreference checkboxpref = new GenericCheckBoxPreference(this);
		checkboxpref.setKey(KEY_PRE_SIPS + i);
		checkboxpref.setTitle(title);
		checkboxpref.setChecked(false);
		checkboxpref.setPersistent(false);
		return checkboxpref;
	}
	
	/**
	 * Syncs numbered checkboxes with a bitmask: bit i checks box i and a clear bit unchecks it.
	 * For example, a mask of 2 leaves SS_CANGJIE_0 unchecked and checks SS_CANGJIE_1. An unknown
	 * prefix gives a size of 0 and changes nothing, and boxes that are not found are skipped.
	 */
	private void setSpecificCheckBoxPreference(String keyheader, int checkbitmap){
		 int listsize = 0;
		 GenericCheckBoxPreference checkboxpref; 
		 
		 if (keyheader.equals(KEY_PRE_LATIN))
		 	listsize = 39;
		 else if(keyheader.equals(KEY_PRE_CANGJIE))
		 	listsize = 2;
		 
		 for(int i=0; i<listsize; i++){
			 int bitvalue = 1 << i;
			 checkboxpref = (GenericCheckBoxPreference)findPreferenceByKey(keyheader + i);
			 if ((bitvalue & checkbitmap) != 0) {				 
				 if (null != checkboxpref)
						 	checkboxpref.setChecked(true);
			 } else {
				 if (null != checkboxpref)
						 	checkboxpref.setChecked(false);
			 }
		 }		
	}
	
	@Override
	public boolean onGenericPreferenceTreeClick(NonAndroidSDK.GenericPreferenceWrapper gpw){
		// Any click marks the screen modified, so the next onPause rewrites the masks.
		setModifiedLevel(2);
		return true;
	}
}
