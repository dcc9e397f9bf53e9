/*
 * Shows the fuzzy pinyin pair preferences from XML and records whether the user touched any of
 * them. Any click sets a flag. onPause then saves a modified marker, tells the backup service,
 * writes a system-wide modified setting and clears the flag.
 */
package com.htc.sense.ime.settings;

import android.app.backup.BackupManager;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.NonAndroidSDK;
import com.htc.sense.ime.R;
import com.htc.sense.ime.util.IMEGenericPreferenceActivity;
import com.htc.sense.ime.util.SIPUtils;

public class KeyboardSettingsFuzzyPinYinPairs extends IMEGenericPreferenceActivity {
	/**
	 * Static, so one BackupManager is created by the first instance and shared by later ones.
	 */
	private static BackupManager sBackupManager = null;
	private int modifiedFlag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (null == sBackupManager) {
			sBackupManager = new BackupManager(this);
		}
		addPreferencesFromResource(R.xml.keyboard_settings_fuzzy_pairs);
	}

	@Override
	public boolean onGenericPreferenceTreeClick(
			NonAndroidSDK.GenericPreferenceWrapper gpw) {
		// Every click marks the screen modified, whichever preference was clicked.
		modifiedFlag = 1;
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		SharedPreferences sp = SIPUtils.getDefaultSharedPreferences(this);
		if (sp != null) {
			// The MODIFIED value and the backup request happen only after a click. The system
			// setting below is written on every pause where preferences are available.
			if (modifiedFlag > 0) {
				sp.edit().putInt("MODIFIED", modifiedFlag).apply();
				sBackupManager.dataChanged();
			}
			HTCIMMData.SettingUtil.System.putInt(this,
					getContentResolver(),
					"htc.ime.settings.modified", 1);
			modifiedFlag = 0;
		}
	}
}
