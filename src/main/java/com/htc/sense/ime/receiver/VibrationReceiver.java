/*
 * Handles the VIBRATE_CONTROL broadcast by storing the requested keyboard vibration state.
 * onReceive maps the VIBRATE_VALUE extra to true or false. doChangeVibrateValue writes that value
 * to the IME's shared preferences and to the htc.ime.isVibrateOn system setting, then flags the
 * settings as modified and requests a backup the first time.
 */
package com.htc.sense.ime.receiver;

import android.app.backup.BackupManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.R;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.SIPUtils;

public class VibrationReceiver extends BroadcastReceiver {
		private static final String TAG = "SecurityReceiver";
		private static final int DEBUG = 3;
	public void onReceive(Context context, Intent intent) {
		      
		if (intent == null) {
			Log.w(TAG, "[onReceive] intent is null!!");
			return;
		}
		if (context == null) {
			Log.w(TAG, "[onReceive] context is null!!");
			return;
		} 
		
		final String action = intent.getAction();
		if (IMELog.isLoggable(DEBUG)) IMELog.i(TAG,"onReceive - " + action);
		
		if (!action.equals("com.htc.sense.ime.VIBRATE_CONTROL")) return;
		String state = intent.getStringExtra("VIBRATE_VALUE");
		// "on" and "off" are matched ignoring case; any other value, or a missing extra, changes
		// nothing.
		if ("on".equalsIgnoreCase(state)) {
			doChangeVibrateValue(context, true);
		}		
		if ("off".equalsIgnoreCase(state)) {
			doChangeVibrateValue(context, false);
		}		
	}
	
    private void doChangeVibrateValue(Context context, boolean vibration) {	    	
    	final ContentResolver cr = context.getContentResolver();
		final Resources res = context.getResources();
		// The preference key comes from the vibrator_on string resource; without resources,
		// nothing is written.
		final String vibrateKey = (res == null)
									? null
									: res.getString(R.string.vibrator_on);
        SharedPreferences securitySP = SIPUtils.forceGetLatestSP(context);
        if (vibrateKey == null) {
        	Log.w(TAG, "vibrateKey = null do nothing");
        } else {        
	        if (securitySP != null) {
	        	// Notify SP change
	        	securitySP.edit().putBoolean(vibrateKey, vibration).apply();
	        	 
		        if (cr != null) {
		        	// The system setting mirrors the preference as 1 for on and 0 for off.
		        	if (vibration) {					
						HTCIMMData.SettingUtil.System.putInt(context, cr, "htc.ime.isVibrateOn", 1);
					} else {
						HTCIMMData.SettingUtil.System.putInt(context, cr, "htc.ime.isVibrateOn", 0);
					}
		        } else {
		        	Log.w(TAG, "cr = null");
		    	}
		        
	        	// MODIFIED acts as a once-only marker: BackupManager.dataChanged is requested only
	        	// on the first change, while the stored value is still 0 or absent.
	        	int bmodified = securitySP.getInt("MODIFIED", 0);
                if (bmodified <= 0) {
                    securitySP.edit().putInt("MODIFIED", 1).apply();
                    BackupManager mBAM = new BackupManager(context);
                    if (mBAM != null) {
                        mBAM.dataChanged();
                    }
                }	               
	        }
	        
	        // Written on every change that has a key, even when the shared preferences could not
	        // be obtained.
	        if (cr != null) {	                
	            HTCIMMData.SettingUtil.System.putInt(context, cr, "htc.ime.settings.modified", 1);
	        } else {
	        	Log.w(TAG, "cr = null");
	    	}	
        }	
    }	
}
