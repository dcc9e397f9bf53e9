/*
 * Builds a settings screen where the user picks which installed input methods take part in
 * keyboard switching, sees methods that are not installed yet as download entries, and picks a
 * bilingual second language. On each start, updateLanguageList rebuilds both categories from the
 * download helper and the stored bitmasks. updateLangEnableStatus then greys out entries once the
 * checked count reaches the cap or a conflicting language is already checked. Each checkbox toggle
 * goes through onIMECheckboxClick, which keeps mLangCheckedCount in step and records newly checked
 * keys. On pause, storeSettings folds the checked entries back into the sip_switch, eime_langs and
 * talvatix_keyboard_langs masks. A nested receiver rebuilds the lists and the bilingual options
 * when packages change while the screen is started.
 */
package com.htc.sense.ime.settings;

import android.app.backup.BackupManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.htc.sense.ime.R;
import com.htc.sense.ime.NonAndroidSDK.GenericPreference.OnGenericPreferenceChangeListener;
import com.htc.sense.ime.NonAndroidSDK.GenericPreference.OnGenericPreferenceClickListener;
import com.htc.sense.ime.NonAndroidSDK.GenericPreferenceWrapper;
import com.htc.sense.ime.NonAndroidSDK.HtcAlertDialogBuilderWrapper;
import com.htc.sense.ime.packageloader.IMEPackageLoader;
import com.htc.sense.ime.settings.WordBankSettings.WordBankUtil;
import com.htc.sense.ime.switcher.SIPSwitcherData;
import com.htc.sense.ime.switcher.SIPSwitcherMapInfo;
import com.htc.sense.ime.switcher.SIPSwitcherMapInfo.LanguageMapInfo;
import com.htc.sense.ime.switcher.SwitcherUtils;
import com.htc.sense.ime.util.APKResTool;
import com.htc.sense.ime.util.BilingualTool;
import com.htc.sense.ime.util.IMEBroadcastReceiver;
import com.htc.sense.ime.util.IMEGenericPreferenceActivity;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.SIPUtils;
import com.htc.sense.ime.util.SPUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

public class KeyboardSettingsODSwitchList extends IMEGenericPreferenceActivity implements OnGenericPreferenceChangeListener, IMECheckboxPreference.onIMECheckboxClickListener
{
	/**
	 * Log level passed to IMELog.isLoggable before each debug message in this class.
	 */
	private static final int DEBUG = 3;
	private final String TAG = "KeyboardSettingsODSwitchList";

	private String mSIPSwitchListKey, mSIPAvailableListKey;
	private String mBilingualKey;
	private GenericPreferenceCategory mSIPSwitchlist, mSIPAvailablelist;
	private GenericListPreference mLPBilingual;
	private IMECheckboxPreferencePinYin mPreferencePinYinFull;
	private IMECheckboxPreferencePinYin mPreferencePinYinPhone;

	/**
	 * Static, so it is shared by every instance and created only by the first onCreate that finds
	 * it null.
	 */
	private static BackupManager sBackupManager = null;
	private IMEBroadcastReceiver mReceiver_scroll_to_top = null;
	private PackageUpdateReceiver mPackageUpdateReceiver = null;

	private IMEPackageLoader mPackageLoader = null;
	/**
	 * Number of checked switch-list entries. The two PinYin layouts count as one, because only one
	 * of them stays checked. It is reset in initIKBList and changed by clicks and by
	 * checkPinYinOptions.
	 */
	private int mLangCheckedCount = 0;
	/**
	 * The 7 is only a starting value; createSIPList replaces it from the max_checked_sip_count
	 * resource on every rebuild.
	 */
	private int MAX_CHECKED_COUNT = 7;
	ODSwitcherDownloadHelper mODSwitcherDownloadHelper;
	private AvailablePreferenceListener mAvailablePreferenceListener = new AvailablePreferenceListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initSettings must run before layoutCheck, because layoutCheck finds preferences by the
		// keys that getKey reads.
		super.onCreate(savedInstanceState);
		if(sBackupManager == null){
			sBackupManager = new BackupManager(this);
		}
		initSettings();
		layoutCheck();
		
		// Both receivers are only created here. They are registered in onStart and unregistered in
		// onStop, so they act only while the screen is started.
		mReceiver_scroll_to_top = new IMEBroadcastReceiver(this);
		mReceiver_scroll_to_top.listenTapStatusBar(getListView());
		mPackageUpdateReceiver = new PackageUpdateReceiver(this);
		mPackageUpdateReceiver.listenPackageUpdate();
	}

	@Override
	protected void onPause() {
		// Saving before super.onPause stores the current choices whenever the screen leaves the
		// foreground.
		storeSettings();
		super.onPause();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The lists are rebuilt on every start, so methods installed or removed while the screen
		// was stopped show up.
		updateLanguageList();
		if(mReceiver_scroll_to_top != null){
			mReceiver_scroll_to_top.register();
		}
		if(mPackageUpdateReceiver != null){
			mPackageUpdateReceiver.register();
		}
	}
	
	@Override
	protected void onStop() {
		if(mReceiver_scroll_to_top != null){
			mReceiver_scroll_to_top.unregister();
		}
		if(mPackageUpdateReceiver != null){
			mPackageUpdateReceiver.unregister();
		}
		super.onStop();
	}
	
	@Override
	public boolean onGenericPreferenceChange(GenericPreferenceWrapper preference, Object newValue) {
		String key = preference.getKey();
		// Only the bilingual list marks the screen modified here. Returning true accepts the new
		// value for any key.
		if (mBilingualKey.equals(key)) {
			setModifiedLevel(1);
		}
		return true;
	}

	@Override
	public boolean onGenericPreferenceTreeClick(GenericPreferenceWrapper preference) {
		String key = preference.getKey();
		// Tapping the bilingual option also opens an information dialog. The OK button has no
		// listener, so it only closes the dialog.
		if(mBilingualKey.equals(key)) {
			new HtcAlertDialogBuilderWrapper(this)
			.setTitle(R.string.info_read_first_title)
			.setMessage(R.string.info_bilingual_detail)
			.setPositiveButton(R.string.btn_ok, null)
			.show();
		}
		return true;
	}
	
	private void initSettings() {
		getKey();
		mPackageLoader = new IMEPackageLoader(this);
		mODSwitcherDownloadHelper = new ODSwitcherDownloadHelper(this, this);
	}

	private void getKey() {
		Resources res = getResources();
		mSIPSwitchListKey = res.getString(R.string.sip_switchlist_key);
		mSIPAvailableListKey = res.getString(R.string.sip_availablelist_key);
		mBilingualKey = res.getString(R.string.bilingual_key);
	}

	/**
	 * The category references kept here stay usable after a category is taken off the screen,
	 * which lets later rebuilds fill it and add it back.
	 */
	private void layoutCheck() {
        addPreferencesFromResource(R.xml.preferences_od_sip);
        mSIPSwitchlist = (GenericPreferenceCategory)findPreferenceByKey(mSIPSwitchListKey);
        mSIPAvailablelist = (GenericPreferenceCategory)findPreferenceByKey(mSIPAvailableListKey);
		mLPBilingual = (GenericListPreference)findPreferenceByKey(mBilingualKey);
		mLPBilingual.setSummary(R.string.pref_biligual_title);
		mLPBilingual.setOnGenericPreferenceChangeListener(this);
		buildSecondLanguageList();
	}

	/**
	 * Order matters: the count is reset before createSIPList recounts the checked entries, and
	 * updateLangEnableStatus needs both the final count and the created preferences.
	 */
	private void initIKBList() {
		mLangCheckedCount = 0;
		createSIPList();
		createSIPAvailableList();
		updateLangEnableStatus();
	}
	
	/**
	 * Creates one checkbox for each match between an installed method key and a keyboard kind. A
	 * checkbox starts checked when bit langIdx of sip_switch is set, its IMMID bit is set in the
	 * Latin or Talvatix mask where one applies, and the cap has not been reached. For example,
	 * sip_switch 0x41 with latin_langs 0b101 checks the Latin entries with IMMID 0 and 2. Checked
	 * entries are added at once and the rest wait in mOtherPreferences, so checked entries come
	 * first, in install-list order.
	 */
	private void createSIPList() {
        ArrayList<String> installMethodKey = mODSwitcherDownloadHelper.getInstallMethod();
        ArrayList<String> installMethodDisplay = mODSwitcherDownloadHelper.getInstallMethodDisplay();
        ArrayList<IMECheckboxPreference> mOtherPreferences = new ArrayList<IMECheckboxPreference>();

		// Parse latin sip active on/off
        Resources res = getResources();
        SharedPreferences pref = SIPUtils.getDefaultSharedPreferences(this);
		int sip_switch = (Integer)SPUtils.spGet(pref, res, R.string.sip_switch, "Latin");
        long latin_langs = (Long)SPUtils.spGet(pref, res, R.string.eime_langs, "English");
        long talvatix_langs = (Long)SPUtils.spGet(pref, res, R.string.talvatix_keyboard_langs, "");
        if(IMELog.isLoggable(DEBUG)) IMELog.d(false, "KeyboardSettingsODSwitchList", "eime_langs - " +latin_langs+" , sip_switch = "+sip_switch);

        // The cap is read before the loop, so the limit checks below use the resource value.
        MAX_CHECKED_COUNT = res.getInteger(R.integer.max_checked_sip_count);

		SIPSwitcherMapInfo siMapInfo = SIPSwitcherMapInfo.getSIPSwitcherMapInfo(this);
		
		for (int i = 0; i < installMethodKey.size(); i++)
		{
			String key =  installMethodKey.get(i);
			
			// Index 0 is Latin, index 6 is Talvatix, the others are Chinese input methods
			for (int langIdx=0; langIdx < 7; langIdx++)
			{
				if (langIdx == 0)
				{
					// Latin entries come from map kind 0. A key matches an entry by its CID, and
					// the entry's IMMID picks its bit in latin_langs.
					ArrayList<LanguageMapInfo> languageMapInfos = new ArrayList<LanguageMapInfo>(Arrays.asList(siMapInfo.getLanguageMapInfo(langIdx)));
					int count = languageMapInfos.size();
					for (int j=0; j<count; ++j) {
						LanguageMapInfo lmInfo = languageMapInfos.get(j);
						if (key.equals(lmInfo.getCID())) {
							if(IMELog.isLoggable(DEBUG)) IMELog.d(false, "KeyboardSettingsODSwitchList", "Preference add - " + key);
							IMECheckboxPreference  preference = getIMECheckboxPreference(key , installMethodDisplay.get(i), langIdx,lmInfo.getIMMID());
							mOtherPreferences.add(preference);
					    	// Set the initial state of checkbox from the stored setting value
					        if (((1 << langIdx) & sip_switch) != 0   &&
					        		((1L << (long)lmInfo.getIMMID()) & latin_langs) != 0L &&
					    	    		mLangCheckedCount < MAX_CHECKED_COUNT && preference != null)
					        {
					        	if(IMELog.isLoggable(DEBUG)) IMELog.d(false, "KeyboardSettingsODSwitchList", "checked");
					        	mSIPSwitchlist.addGenericPreference(preference);
					        	mOtherPreferences.remove(preference);
					        	preference.setChecked(true);
					        	mLangCheckedCount++;
					        }
						}
					}
				}
				else if (6 == langIdx)
				{
					// Talvatix entries come from map kind 2, while the kind's bit in sip_switch is
					// bit 6.
					ArrayList<LanguageMapInfo> languageMapInfos = new ArrayList<LanguageMapInfo>(Arrays.asList(siMapInfo.getLanguageMapInfo(2)));
					int count = languageMapInfos.size();
					for (int j=0; j<count; ++j) {
						LanguageMapInfo lmInfo = languageMapInfos.get(j);
						if (key.equals(lmInfo.getCID())) {
							if(IMELog.isLoggable(DEBUG)) IMELog.d(false, "KeyboardSettingsODSwitchList", "Preference add - " + key);
							IMECheckboxPreference  preference = getIMECheckboxPreference(key, installMethodDisplay.get(i), langIdx,lmInfo.getIMMID());
							mOtherPreferences.add(preference);
						    // Set the initial state of checkbox from the stored setting value
						    if (((1 << langIdx) & sip_switch) != 0   &&
						    		((1L << (long)lmInfo.getIMMID()) & talvatix_langs) != 0L &&
						    	    		mLangCheckedCount < MAX_CHECKED_COUNT && preference != null)
						     {
						    	if(IMELog.isLoggable(DEBUG)) IMELog.d(false, "KeyboardSettingsODSwitchList", "checked");
						        mSIPSwitchlist.addGenericPreference(preference);
						        mOtherPreferences.remove(preference);
						        preference.setChecked(true);
						        mLangCheckedCount++;
						     }
						}
					}
				}
				else
				{
					if(IMELog.isLoggable(DEBUG)) IMELog.d(false, "KeyboardSettingsODSwitchList", "Preference add - " + key);
					// For Chinese kinds, langIdx itself is the IMMID looked up in kind 1, so each
					// index matches at most the one key whose CID it returns.
					if (key.equals(siMapInfo.getCIDForIMMID(1, langIdx))){
						if("PinYin".equalsIgnoreCase(key)) {
							// PinYin gets separate full and phone keyboard preferences
							mPreferencePinYinFull = getIMECheckboxPreferencePinYin(key, installMethodDisplay.get(i), langIdx, 0, IMECheckboxPreferencePinYin.FULL_KEYBOARD);
							mPreferencePinYinPhone = getIMECheckboxPreferencePinYin(key, installMethodDisplay.get(i), langIdx, 0, IMECheckboxPreferencePinYin.PHONE_KEYBOARD);
							mOtherPreferences.add(mPreferencePinYinFull);
							mOtherPreferences.add(mPreferencePinYinPhone);
					        // Only one PinYin layout ends up checked: the full layout if its own
					        // setting exists, else the phone layout if its setting exists, else
					        // whichever layout getPYSharedPreferenceValue names, with full as the
					        // fallback. The pair adds one to the count.
					        if (((1 << langIdx) & sip_switch) != 0   && mLangCheckedCount < MAX_CHECKED_COUNT && 
											mPreferencePinYinFull != null && mPreferencePinYinPhone != null) {
								if (mPreferencePinYinFull.checkIfSettingExist()) {
									mSIPSwitchlist.addGenericPreference(mPreferencePinYinFull);
									mOtherPreferences.remove(mPreferencePinYinFull);
									mPreferencePinYinFull.setChecked(true);
									if(IMELog.isLoggable(DEBUG)) IMELog.d(false, "KeyboardSettingsODSwitchList", "checked Qwerty");
								} else if (mPreferencePinYinPhone.checkIfSettingExist()) {
									mSIPSwitchlist.addGenericPreference(mPreferencePinYinPhone);
									mOtherPreferences.remove(mPreferencePinYinPhone);
									mPreferencePinYinPhone.setChecked(true);								
									if(IMELog.isLoggable(DEBUG)) IMELog.d(false, "KeyboardSettingsODSwitchList", "checked Phone");
								} else {
									if (IMECheckboxPreferencePinYin.PHONE_KEYBOARD == IMECheckboxPreferencePinYin.getPYSharedPreferenceValue(this, langIdx, 0)) {
										mSIPSwitchlist.addGenericPreference(mPreferencePinYinPhone);
										mOtherPreferences.remove(mPreferencePinYinPhone);
										mPreferencePinYinPhone.setChecked(true);
										if(IMELog.isLoggable(DEBUG)) IMELog.d(false, "KeyboardSettingsODSwitchList", "checked Phone");
									} else {
										mSIPSwitchlist.addGenericPreference(mPreferencePinYinFull);
										mOtherPreferences.remove(mPreferencePinYinFull);
										mPreferencePinYinFull.setChecked(true);
										if(IMELog.isLoggable(DEBUG)) IMELog.d(false, "KeyboardSettingsODSwitchList", "checked Qwerty");
									}
	
								}
	
							    if(IMELog.isLoggable(DEBUG)) IMELog.d(false, "KeyboardSettingsODSwitchList", "checked");
							    mLangCheckedCount++;			
					        }
						} else {						
					        IMECheckboxPreference  preference = getIMECheckboxPreference(key, installMethodDisplay.get(i), langIdx,0);
					        mOtherPreferences.add(preference);
							// Set the initial state of checkbox from the stored setting value
					        if (((1 << langIdx) & sip_switch) != 0   && mLangCheckedCount < MAX_CHECKED_COUNT && preference != null) {
								if(IMELog.isLoggable(DEBUG)) IMELog.d(false, "KeyboardSettingsODSwitchList", "checked");
								mSIPSwitchlist.addGenericPreference(preference);
								mOtherPreferences.remove(preference);
								preference.setChecked(true);
								mLangCheckedCount++;
					        }
						}
					}
				}
			}
		}
		// Add the remaining SIPs to GenericPreferenceCategory
		for (IMECheckboxPreference mOtherPreference : mOtherPreferences) {
			mSIPSwitchlist.addGenericPreference(mOtherPreference);
		}
	}
	
	/**
	 * The category is removed when isGPdownloadEnabled is false or when no method is left to
	 * download. Otherwise it is filled with tap-to-download entries and added back if an earlier
	 * pass removed it.
	 */
	private void createSIPAvailableList() {
		if(!WordBankUtil.isGPdownloadEnabled(this)) {
			removePreferenceByKey(mSIPAvailableListKey);
		} else {
			ArrayList<String> notInstallMethodKey = mODSwitcherDownloadHelper.getNotInstallMethod();
			ArrayList<String> notInstallMethodDisplay = mODSwitcherDownloadHelper.getNotInstallMethodDisplay();
			int size = notInstallMethodKey.size();
			if(size == 0) {
				removePreferenceByKey(mSIPAvailableListKey);
			} else {
				for (int i = 0; i < size; ++i) {
					mSIPAvailablelist.addGenericPreference(genAvailablePreference(notInstallMethodKey.get(i),notInstallMethodDisplay.get(i)));
				}
				if(findPreferenceByKey(mSIPAvailableListKey) == null) {
					addGenericPreference(mSIPAvailablelist);
				}
			}
		}
	}
	
	/**
	 * Sets whether each installed entry can still be toggled, based on mLangCheckedCount,
	 * MAX_CHECKED_COUNT and the locale conflict groups. This runs after every rebuild and every
	 * click.
	 */
	private void updateLangEnableStatus() {
		SIPSwitcherMapInfo siMapInfo = SIPSwitcherMapInfo.getSIPSwitcherMapInfo(this);
		ArrayList<String> installMethodKey = mODSwitcherDownloadHelper.getInstallMethod();
		// Each group is a list of "lang;immid" strings, and only the entries whose lang equals the
		// current langIdx are compared.
		Collection<List<String>> conflicteGroups = SIPSwitcherData.LocaleConflictLangMap.values();
		ArrayList<Integer> conflictLangIDs = new ArrayList<Integer>();
		for (int langIdx=0; langIdx < 7; langIdx++)
		{
			if (langIdx == 0 || langIdx == 6)
			{
				for (String key : installMethodKey)
				{
					int indic = 0;
					if (langIdx == 0)
						indic = 0;
					else
						indic = 2;
					int immid = siMapInfo.getIMMID(indic, key);
					if (immid >= 0) {
						IMECheckboxPreference preference = (IMECheckboxPreference)findPreferenceByKey(key);
						boolean langConflict = false;
						if (conflicteGroups != null) {
							// Example: the group ["0;3","0;5"] for a Latin entry with IMMID 3
							// looks up the entries for IMMID 3 and 5. If entry 5 is checked,
							// langConflict becomes true, and entry 3 stays enabled only if it is
							// checked itself.
							for (List<String> LangConflictGroupIds : conflicteGroups)
							{
								conflictLangIDs.clear();
								if (LangConflictGroupIds != null) {
									for (String LangID : LangConflictGroupIds) {
										String [] ids=LangID.split(";");
										int Lang = Integer.parseInt(ids[0]);
										int IMM_id = Integer.parseInt(ids[1]);
										if (Lang == langIdx)
											conflictLangIDs.add(IMM_id);
									}
								}
								// A Latin or Talvatix entry counts as conflicting when another
								// member of its group for this langIdx is checked. The entry
								// itself is also in the group, so a checked entry stays enabled
								// through the isChecked fallback.
								if (conflictLangIDs.contains(immid)) {
									for (Integer conflictID : conflictLangIDs){
										IMECheckboxPreference pref = (IMECheckboxPreference)
												findPreferenceByKey(siMapInfo.getCIDForIMMID(indic, conflictID));
										if(pref != null) {
											langConflict |= pref.isChecked();
										}
									}
								}
							}						
						}
						// An entry is enabled when the count is below the cap and there is no
						// conflict. Otherwise it is enabled only while checked, so the user can
						// still uncheck it but cannot check more.
						if (mLangCheckedCount < MAX_CHECKED_COUNT && !langConflict)
						{
							preference.setEnabled(true);
						}
						else
						{
							preference.setEnabled(preference.isChecked());
						}
					}
				}		
			}
			else
			{
				for (String key : installMethodKey)
				{
					if (key.equals(siMapInfo.getCIDForIMMID(1, langIdx))) {
						if("PinYin".equalsIgnoreCase(key)) {
							// The PinYin pair follows the same cap rule as the other Chinese
							// methods, without any conflict check.
							if(mLangCheckedCount < MAX_CHECKED_COUNT) {
								if (mPreferencePinYinFull != null) {
									mPreferencePinYinFull.setEnabled(true);
								}
								if (mPreferencePinYinPhone != null) {
									mPreferencePinYinPhone.setEnabled(true);
								}
							} else {
								if (mPreferencePinYinFull != null) {
									mPreferencePinYinFull.setEnabled(mPreferencePinYinFull.isChecked());
								}
								if (mPreferencePinYinPhone != null) {
									mPreferencePinYinPhone.setEnabled(mPreferencePinYinPhone.isChecked());
								}
							}
						} else {
							IMECheckboxPreference preference = (IMECheckboxPreference)findPreferenceByKey(key);
							if(preference != null) {
								if(mLangCheckedCount < MAX_CHECKED_COUNT) {
									preference.setEnabled(true);
								} else {
									preference.setEnabled(preference.isChecked());
								}
							}
						}
					}
				}
			}
		}
	}

    /**
     * Rebuilds the three bitmasks from the checked checkboxes and writes them through SPUtils. It
     * then marks the first visit and stores the list of newly added keys.
     */
    private void storeSettings() {
    	SharedPreferences pref = SIPUtils.getDefaultSharedPreferences(this);
    	Resources res = getResources();
        if(pref == null || res == null)
        	return;
        
        // The masks are rebuilt from zero only when mModifiedFlag is above zero; otherwise the
        // stored values stay as they are.
        if(mModifiedFlag > 0) {
	    	int sip_switch = 0;
	    	long latin_langs = 0; // It is the default english that will be added when there are no languages activated
    		long talvatix_langs = 0;
			SIPSwitcherMapInfo siMapInfo = SIPSwitcherMapInfo.getSIPSwitcherMapInfo(this);

			ArrayList<String> installMethodKey = mODSwitcherDownloadHelper.getInstallMethod();
	    	for (String key : installMethodKey)
	    	{
	    		if(IMELog.isLoggable(DEBUG)) IMELog.d(false, "KeyboardSettingsODSwitchList", "intall method key - "+key);
	        	boolean isChecked = false;
				// The PinYin key counts as checked when either layout is checked, so it is stored
				// once.
				if("PinYin".equalsIgnoreCase(key)) {
					isChecked = ((mPreferencePinYinFull != null && mPreferencePinYinFull.isChecked()) ||
							(mPreferencePinYinPhone != null && mPreferencePinYinPhone.isChecked()));
				} else {
		    		IMECheckboxPreference preference = (IMECheckboxPreference)findPreferenceByKey(key);
		    		isChecked = (preference != null) && preference.isChecked();
				}
				if (isChecked)
				{
			    	boolean hitAny = false;
					// Keyboard types: 0 Latin, 2 Talvatix, 1 Chinese
					int v = siMapInfo.getIMMID(0, key);
					if(v >= 0){
						// Clearing the bit before adding makes the += act as a set. For example,
						// with v=2 and latin_langs already 4, the clear gives 0 and the add gives
						// 4. Without the clear the result would be 8, a different language.
						latin_langs &= ~(1L << (long)v);
						if(IMELog.isLoggable(DEBUG)) IMELog.d(false, "KeyboardSettingsODSwitchList", "Latin hit lang - "+key + " v - "+v);
				    	latin_langs += 1L << v;
				    	hitAny = true;
					}
					v = siMapInfo.getIMMID(2, key);
					if(v >= 0){
		        		if(IMELog.isLoggable(DEBUG)) IMELog.d(false, "KeyboardSettingsODSwitchList", "Talvatix hit lang - "+key + " v - "+v);
						talvatix_langs += (1L << v);
				    	hitAny = true;
			    	}
					v = siMapInfo.getIMMID(1, key);
					if(v >= 0){
			    		if(IMELog.isLoggable(DEBUG)) IMELog.d(false, "KeyboardSettingsODSwitchList", "ZH hit lang - "+key + " v - "+v);
						// A Chinese method sets bit v of sip_switch directly; v is the same index
						// that createSIPList tests as langIdx.
						sip_switch += (1 << v);
				    	hitAny = true;
			    	}
					if(!hitAny) {
			    		Log.w(TAG, "hit nothing");
					}
				}
	    	}
	
	    	if(latin_langs != 0) {	// Currently, if there are latin language activated this will be 1
	    		sip_switch |= 1;
	    	}
	    	// 0x40 is bit 6, matching langIdx 6 (Talvatix) in createSIPList.
	    	if(talvatix_langs != 0) {
	    		sip_switch |= 0x40;
	    	}
	    	
	    	// With nothing checked, English alone is stored, so the stored masks are never all
	    	// zero. If only a Chinese method with v=2 is checked, sip_switch is 4 and no default
	    	// is added.
	    	if(latin_langs == 0 && sip_switch == 0) {
				latin_langs |= 1 << 0; // 1: English
				sip_switch |= 1;
	    	}
	    	if(IMELog.isLoggable(DEBUG)) IMELog.d(false, "KeyboardSettingsODSwitchList", "latin_langs - "+latin_langs +"sip_switch - "+ Integer.toHexString(sip_switch));
	    	SPUtils.spPut(pref, res, R.string.sip_switch, sip_switch);
	        SPUtils.spPut(pref, res, R.string.eime_langs, latin_langs);
	        SPUtils.spPut(pref, res, R.string.talvatix_keyboard_langs, talvatix_langs);
	        SwitcherUtils.listItemCheck(this);
        }

		// The first save sets pref_first_into_ods_sip and a MODIFIED value of 1 in one apply;
		// later saves skip this.
		if(!pref.getBoolean(res.getString(R.string.pref_first_into_ods_sip), false)) {
			pref.edit().putBoolean(res.getString(R.string.pref_first_into_ods_sip), true).putInt("MODIFIED", 1).apply();
		}
		// The newly added keys are recorded on every save, whether or not anything changed.
		WordBankUtil.recordNewAdded(pref, mNewAdded.toString());
	}

	/**
	 * Both factory methods register this activity as the click listener, so onIMECheckboxClick
	 * sees every toggle.
	 */
	private IMECheckboxPreference getIMECheckboxPreference(String key, String display, int listIdx, int IMMID) {
		IMECheckboxPreference preference = new IMECheckboxPreference(this, key, display, listIdx, IMMID);
		preference.setCheckboxClickListener(this);
		return preference;
	}

	private IMECheckboxPreferencePinYin getIMECheckboxPreferencePinYin(String key, String display, int listIdx, int IMMID, int layout) {
		IMECheckboxPreferencePinYin preference = new IMECheckboxPreferencePinYin(this, key, display, listIdx, IMMID, layout);
		preference.setCheckboxClickListener(this);
		return preference;
	}

	/**
	 * When one PinYin layout becomes checked, the other is unchecked and the count is lowered.
	 * onIMECheckboxClick then raises it again, so switching layouts leaves the count unchanged.
	 * Nothing happens until both PinYin preferences exist.
	 */
	private void checkPinYinOptions(IMECheckboxPreference source) {
		String sourceKey = source.getKey();
		IMECheckboxPreference sourceLayoutCounterPart = null;
		if(sourceKey != null && mPreferencePinYinFull != null && mPreferencePinYinPhone !=null) {
			if(sourceKey.equalsIgnoreCase(mPreferencePinYinFull.getKey())) {
				if(source.isChecked()) {
					sourceLayoutCounterPart = mPreferencePinYinPhone;
				}
			} else if(sourceKey.equalsIgnoreCase(mPreferencePinYinPhone.getKey())) {
				if(source.isChecked()) {
					sourceLayoutCounterPart = mPreferencePinYinFull;
				}
			}
			if(sourceLayoutCounterPart != null) {
				if(sourceLayoutCounterPart.isChecked()) {
					sourceLayoutCounterPart.setChecked(false);
					mLangCheckedCount--;
				}
			}
		}
	}

	/**
	 * Each entry uses the method key as its preference key, which AvailablePreferenceListener
	 * passes to the download helper.
	 */
	private GenericPreference genAvailablePreference(String key, String display)
	{
		final GenericPreference availablePreference = new GenericPreference(this);
		availablePreference.setKey(key);
		availablePreference.setTitle(display);
		availablePreference.setOnGenericPreferenceClickListener(mAvailablePreferenceListener);
		availablePreference.setSummary(R.string.tap_to_download);
		return availablePreference;
	}
	
	/**
	 * Fills the bilingual list with a first "none" entry whose value is -1, followed by the
	 * installed Latin languages that are not on BilingualTool.EXCLUDE_LANG_ID_LIST. LinkedHashMap
	 * keeps insertion order, so the entry and value arrays line up by index.
	 */
	private void buildSecondLanguageList() {
		LinkedHashMap<String, String> bilingualLanguages =  new LinkedHashMap<String, String>();
		Resources res = this.getResources();
		bilingualLanguages.put(res.getString(R.string.second_language_none), Integer.toString(-1));
		
		// In mBiliguaLanguageMap, language name is key; input method key is value
		createLanguageMap(this);
		Object[] bLanguageName = mBiliguaLanguageMap.keySet().toArray();
		Object[] bImmid = mBiliguaLanguageMap.values().toArray();
		SIPSwitcherMapInfo siMapInfo = SIPSwitcherMapInfo.getSIPSwitcherMapInfo(this);
		for (int i = 0; i < mBiliguaLanguageMap.size(); i++) {
			boolean existInExcludeList = false;
			for (int j = 0; j < BilingualTool.EXCLUDE_LANG_ID_LIST.length; j++) {
				// A language is left out when its IMMID in map kind 0 equals any id on the exclude
				// list.
				int immid = siMapInfo.getIMMID(0, bImmid[i].toString());
				if (immid==BilingualTool.EXCLUDE_LANG_ID_LIST[j]) {
					existInExcludeList = true;
					break;
				}
			}
			if (!existInExcludeList) {
				bilingualLanguages.put(bLanguageName[i].toString(), bImmid[i].toString());
			}
		}

		// Fewer than three entries means "none" plus at most one language, so the option is
		// removed from the screen.
		if (bilingualLanguages.size()<3) {
			removePreferenceByKey(mBilingualKey);
		} else {
			mLPBilingual.setEntries(bilingualLanguages.keySet().toArray(new String[0]));
			mLPBilingual.setEntryValues(bilingualLanguages.values().toArray(new String[0]));
			SharedPreferences pref = SIPUtils.getDefaultSharedPreferences(this);
			// When nothing is stored, the option falls back to -1, the "none" entry.
			mLPBilingual.setValue(pref.getString(mBilingualKey, Integer.toString(-1)));
			// The option may have been removed on an earlier build with one language, so re-add it.
			if(findPreferenceByKey(mBilingualKey) == null) {
				addGenericPreference(mLPBilingual);
			}
		}
	}
	
	private LinkedHashMap<String, String> mBiliguaLanguageMap = new LinkedHashMap<String, String>();
	
	/**
	 * The map is rebuilt here only for packages that the loader supports as input method packages.
	 * Any open list dialog is closed before the entries are replaced.
	 */
	final void updateBiligual(Context context, String pkgName) {
		if (mPackageLoader == null) {
			mPackageLoader = new IMEPackageLoader(context);
		}
		
		if (mPackageLoader.isInputMethodPackageSupport(context,pkgName)) {
			createLanguageMap(context);
		}
		mLPBilingual.dismissDialog();
		buildSecondLanguageList();
	}

	/**
	 * Called on start and after package changes. It empties both categories, replaces the download
	 * helper that the list builders read from, and recreates every entry.
	 */
	final void updateLanguageList() {
		mSIPSwitchlist.removeAll();
		mSIPAvailablelist.removeAll();
		mODSwitcherDownloadHelper = new ODSwitcherDownloadHelper(this, this);
		initIKBList();
	}
	
	/**
	 * Maps each installed Latin language's display name to its method key, using only keys whose
	 * packages exist. A duplicate display name keeps the later key. If an exception is thrown, the
	 * entries gathered so far are kept.
	 */
	private void createLanguageMap(Context context) {
		mBiliguaLanguageMap.clear();

		if(mPackageLoader == null){
			mPackageLoader = new IMEPackageLoader(context);
		}
		
		// Create an entry for the language map
		try {
			ArrayList<String> latinIMEKeys = mPackageLoader.getEngineSupportInputMethodKey("LATIN_TOUCHPAL",context);
			for (String key : latinIMEKeys) {
				String [] installedPackageName =  mPackageLoader.getInputPackageName(context, "LATIN_TOUCHPAL", key);
				if(installedPackageName != null && APKResTool.isPackagesExist(installedPackageName, context) ) {
					String display = mPackageLoader.getInputDisplayName(context, "LATIN_TOUCHPAL", key);
					mBiliguaLanguageMap.put(display, key);
				}
			}
		} catch (Exception e) {
			Log.w(TAG, "In createLanguageMap()", e);
		}
	}

	@Override
	public void onIMECheckboxClick(IMECheckboxPreference preference) {
		checkPinYinOptions(preference);
		if (preference.isChecked())
		{
			if(mLangCheckedCount < MAX_CHECKED_COUNT)
			{
		        mLangCheckedCount++;
				if(mLangCheckedCount == MAX_CHECKED_COUNT)
				{
					Toast.makeText(this, R.string.max_sip_checked_message, Toast.LENGTH_SHORT).show();
				}
			}
			else
				preference.setChecked(false);
		}
		else
		{
			if (mLangCheckedCount > 0) {
				mLangCheckedCount--;
			}
		}
		setModifiedLevel(1);
		updateLangEnableStatus();
		recordNewAdded(preference.getKey(), preference.isChecked());
	}

	private StringBuilder mNewAdded = new StringBuilder();
	/**
	 * mNewAdded holds keys, each followed by '|'. Checking appends a key if it is not already
	 * found; unchecking cuts the key and its separator. For example, removing "A" from "A|B|"
	 * leaves "B|".
	 */
	private void recordNewAdded(String key, boolean isChecked) {
		if (isChecked) {
			if (mNewAdded.indexOf(key) < 0) {
				mNewAdded.append(key).append('|');
			}
		} else {
			int p = mNewAdded.indexOf(key);
			if (p >= 0) {
				mNewAdded.replace(p, p+key.length()+1, "");
			}
		}
		if(IMELog.isLoggable(2)) {
			IMELog.d(false, "KeyboardSettingsODSwitchList", "[recordNewAdded] mNewAdded="+mNewAdded);
		}
	}

	/**
	 * Opens the store page of a not yet installed input method tapped in the available list.
	 */
	class AvailablePreferenceListener implements OnGenericPreferenceClickListener {
		@Override
		public boolean onGenericPreferenceClick(GenericPreferenceWrapper preference) {
			mODSwitcherDownloadHelper.download(preference.getKey());
			return true;
		}
	}

	/**
	 * Listens, while registered, for packages being added, removed or replaced, and calls
	 * handleAfterUpdate with the package name. As in the service's PackageUpdateReceiver, the
	 * removal and addition that are part of an upgrade are skipped, as the upgrade also sends
	 * a replace. By default it refreshes a KeyboardSettingsODSwitchList screen.
	 */
	static class PackageUpdateReceiver extends BroadcastReceiver {
		/**
		 * mContext is the context the receiver registers with, and handleAfterUpdate only acts
		 * when it is this settings activity.
		 */
		private final Context mContext;
		private final IntentFilter mIntentFilter = new IntentFilter();
		private boolean mIsRegistered = false;

		PackageUpdateReceiver(Context context) {
			mContext = context;
		}

		/**
		 * Must be called before register; otherwise the filter has no actions and no broadcasts
		 * arrive.
		 */
		void listenPackageUpdate() {
			mIntentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
			mIntentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			mIntentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
			mIntentFilter.addDataScheme("package");
		}

		/**
		 * The mIsRegistered flag makes repeated register and unregister calls harmless.
		 */
		void register() {
			if (!mIsRegistered) {
				mContext.registerReceiver(this, mIntentFilter);
				mIsRegistered = true;
			}
		}

		void unregister() {
			if (mIsRegistered) {
				mContext.unregisterReceiver(this);
				mIsRegistered = false;
			}
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A broadcast without data or an action carries no package name, so it is ignored.
			if (intent.getData() == null || action == null) {
				return;
			}
			String packageName = intent.getData().getSchemeSpecificPart();
			boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
			if (IMELog.isLoggable(DEBUG)) {
				IMELog.d(false, "KeyboardSettingsODSwitchList", "[PackageUpdateReceiver] " + action + ", " + packageName + ", replacing=" + replacing);
			}
			// A replace always triggers a refresh, while an add or remove does so only when
			// EXTRA_REPLACING is false. An upgrade therefore refreshes once.
			if (action.equals(Intent.ACTION_PACKAGE_REPLACED)
					|| (!replacing && (action.equals(Intent.ACTION_PACKAGE_REMOVED) || action.equals(Intent.ACTION_PACKAGE_ADDED)))) {
				handleAfterUpdate(context, packageName);
			}
		}

		public void handleAfterUpdate(Context context, String packageName) {
			// The bilingual options are refreshed before the switch lists are rebuilt.
			if (mContext instanceof KeyboardSettingsODSwitchList) {
				KeyboardSettingsODSwitchList settings = (KeyboardSettingsODSwitchList) mContext;
				settings.updateBiligual(context, packageName);
				settings.updateLanguageList();
			}
		}
	}
}
