/*
 * Picks the default input method for the device locale and returns it as a one-row cursor.
 * queryDefaultIMEId first asks a customization content provider for a locale-to-package map. It
 * accepts that entry only when the entry contains a slash and names a system package. Otherwise it
 * reads a locale-to-IME-tag map, turns the tag into a package string through a string resource of
 * the HTC IME package, and falls back to the R.string.IME value. Both maps arrive as Bundle blobs
 * that getModule decodes and getSingleSet searches, first by language_country and then by language
 * alone.
 */
package com.htc.sense.ime.provider.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.Settings;
import android.util.Log;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.R;
import com.htc.sense.ime.util.IMELog;

import java.util.Iterator;
import java.util.Locale;

public class defaultIMUtil {
	private static final String TAG = "defaultIMProvider";
	/**
	 * Sole column of the cursor built by queryDefaultIM.
	 */
	private static final String[] SUGGESTION_COLUMNS = {"_IMID"};
    private static final String URI_CUSTOMIZATION = "content://customization_settings/SettingTable/";
    /**
     * Shared by both getCust methods, and each call replaces it, so after queryDefaultIMEId it
     * holds whichever map was read last.
     */
    private static Bundle mIMEDataSet = null;
    private static final int DEBUG = 3;
    
    public static final String RESSTR_RES_FIRST_SPLIT = "@";
	public static final String RESSTR_STRING_TYPE = "string/";
    
    public static boolean isSystemPackage(Context context, String packageName) {
	       boolean flag = false;
	        ApplicationInfo applicationinfo;
	        try {
	            applicationinfo = context.getPackageManager().getApplicationInfo(packageName, 0);
	            // True only when the package is installed and the lowest bit of its
	            // ApplicationInfo flags is set; an unknown package is logged and reported as false
	            // instead of throwing.
	            if((applicationinfo != null) && ((applicationinfo.flags & 1) != 0))
	                flag = true;
	            else
	                flag = false;
	        }
	        catch(android.content.pm.PackageManager.NameNotFoundException namenotfoundexception)
	        {
	        	Log.w(TAG, "Invalid package name:"+packageName);
	            flag = false;
	        }
	        return flag;
	   }
    
    public static String queryDefaultIMEId(Context context) {
    	String packageName = null, inputMethod = null;
		
		Locale targetLocale = context.getResources().getConfiguration().locale;
        packageName = getCustDefPackageSettings(context, targetLocale);
        // The customized value is kept only if it is non-empty, contains a slash, and the part
        // before the first slash is a system package; e.g. "com.x/.Ime" is checked as "com.x".
        if ((null == packageName) ||
    			("".compareToIgnoreCase(packageName) == 0) ||
				(packageName.indexOf("/") == -1) ||
				(!isSystemPackage(context, packageName.substring(0, packageName.indexOf("/"))))) {
	        	// Only integrate system input method.
	        	if ((null != packageName) && ((packageName.indexOf("/") == -1) ||
					(!isSystemPackage(context, packageName.substring(0, packageName.indexOf("/")))))) {
	        		IMELog.w(false, TAG, "[queryDefaultIMEId] customize default package:" + packageName + " is not system Package");
	        	}

	        inputMethod = getCustDefIMESettings(context, targetLocale);
	        if ((inputMethod == null) || ("".compareToIgnoreCase(inputMethod) == 0)) {
	        	Log.w(TAG, "[queryDefaultIMEId]"+ "Invalid default IME name. Force set to HTC_IME");
	        	inputMethod = "IME";
	        }

	        // The tag, such as "IME" or "SWYPE", is resolved to a package string stored as a
	        // string resource in the HTC IME package.
	        packageName = getIMEPackageName(context,inputMethod);
	        if (packageName != null && ("".compareToIgnoreCase(packageName) != 0)) {
	        	if (IMELog.isLoggable(DEBUG))
	        		IMELog.i(false, TAG, "[queryDefaultIMEId](Package,imeList)=" + packageName + ")");
	        	{
	        		// Same system-package check as above, applied to the resource value; a
	        		// non-system result is replaced by the app's own R.string.IME.
	        		if (!(isSystemPackage(context, packageName.substring(0, packageName.indexOf("/"))))) {
	        			packageName = context.getResources().getString(R.string.IME);
	        		}
	        	}
	        }
	        else{
	        	// Reached when there is no resource for the tag or the HTC IME package is missing,
	        	// so the result ends as R.string.IME.
	        	packageName = context.getResources().getString(R.string.IME);
	        }
        }
        if (IMELog.isLoggable(DEBUG))
        	IMELog.i(TAG, "[queryDefaultIMEId] package name:"+packageName);
        return packageName;
    }
    
    /**
     * Wraps the chosen ID in a cursor with one row and one "_IMID" column, so callers read it at
     * position 0.
     */
    public static Cursor queryDefaultIM(Context context) {
    	
    	String strIM = queryDefaultIMEId(context);
    	MatrixCursor cursor = new MatrixCursor(SUGGESTION_COLUMNS);
    	// Note: we only have one line!
        cursor.addRow(new Object[] {strIM});
    	return cursor;
    }
    
    private static String getIMEPackageName(Context context,String strIMTag)
	{
    	String strRet=null;
    	if (IMELog.isLoggable(DEBUG))
    		IMELog.i(false, TAG, "[getIMEPackageName]Input TAG=" + strIMTag);
    	
        Resources reslut = null;	
        try
        {
        	// Tag strings are looked up in the HTC IME package's resources; if that package is not
        	// installed, the method returns null.
        	reslut = context.getPackageManager().getResourcesForApplication(HTCIMMData.HTC_IME_PACKAGENAME );
        }
        catch(android.content.pm.PackageManager.NameNotFoundException namenotfoundexception)
        {
        	Log.w(TAG, "In getIMEPackageName():" + namenotfoundexception);
            reslut = null;
        }    
        if(reslut != null)
        {
            int id_tmp = reslut.getIdentifier(RESSTR_RES_FIRST_SPLIT + "string/" + strIMTag, RESSTR_STRING_TYPE, HTCIMMData.HTC_IME_PACKAGENAME);
            if (IMELog.isLoggable(DEBUG))
            	IMELog.i(false, TAG, "[getIMEPackageName]str_id=" + id_tmp);
            // getIdentifier returns 0 when no such resource exists, which leaves the result null.
            if (id_tmp != 0)
            {
            	strRet = reslut.getString(id_tmp);
            	if (IMELog.isLoggable(DEBUG))
            		IMELog.i(false, TAG, "[getIMEPackageName]ret=" + strRet);
            }
        }
		
	return strRet;	
	}
    
    /**
     * Returns an IME tag for the locale and never returns null or empty, because every unmatched
     * case ends as "SWYPE" or "IME" below.
     */
    private static String getCustDefIMESettings(Context context, Locale targetL) {
    	String keyboard = "";

    	if (IMELog.isLoggable(DEBUG))
    		IMELog.i(false, TAG, "[getCustDefIMESettings] targetLocale is " + targetL);
    	
    	mIMEDataSet = getModule(context, "system_LOCALE_IME_MAP");
    	if (mIMEDataSet != null) 
    	{
    		String tempLocalKey= targetL.getLanguage() + "_" + targetL.getCountry();
    		// The exact "language_country" key is tried first, e.g. "en_US". Only a null result,
    		// not an empty string, triggers the language-only retry with "en".
    		keyboard = getSingleSet(mIMEDataSet, "", tempLocalKey);
    		
    		if (keyboard == null) {
    			if (IMELog.isLoggable(DEBUG))
    				IMELog.i(false, TAG, "[getCustDefIMESettings] " + targetL + " IME setting not set....");

    			tempLocalKey= targetL.getLanguage();
    			keyboard = getSingleSet(mIMEDataSet, "", tempLocalKey);
    		}	    	
    	}
    	if (IMELog.isLoggable(DEBUG))
    		IMELog.i(false, TAG, "[getCustDefIMESettings] " + targetL + " is " + keyboard);
    	
    	// Keep Swype if it is already the current IME for English or Spanish
		if (null == keyboard || ("".compareToIgnoreCase(keyboard) == 0))
		{
			final String sCurrentIME = android.provider.Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
			if ((null != sCurrentIME) && sCurrentIME.equals("com.swype.android.inputmethod/.SwypeInputMethod") &&
				(targetL.getLanguage().equals("en") || targetL.getLanguage().equals("es")))
					keyboard = "SWYPE";
			else 
			{
				keyboard = "IME"; // Default use htc_ime
				Log.w(TAG, "[getCustDefIMESettings] Setting not found! Set to Htc_IME");
			}
		}
    	
    	return keyboard;
    }
    
    /**
     * Unlike getCustDefIMESettings, this has no fallback and returns null when the module or both
     * keys are missing.
     */
    private static String getCustDefPackageSettings(Context context, Locale targetL) {
    	String keyboard = null;

    	if (IMELog.isLoggable(DEBUG))
    		IMELog.i(false, TAG, "[getCustDefPackageSettings] targetLocale is " + targetL);
    	
    	mIMEDataSet = getModule(context, "system_LOCALE_IME_MAP_PACKAGE");
    	if (mIMEDataSet != null) 
    	{
    		String tempLocalKey= targetL.getLanguage() + "_" + targetL.getCountry();
    		keyboard = getSingleSet(mIMEDataSet, "", tempLocalKey);
    		
    		if (keyboard == null) {
    			if (IMELog.isLoggable(DEBUG))
    				IMELog.i(false, TAG, "[getCustDefPackageSettings] " + targetL + " IME setting not set....");

    			tempLocalKey= targetL.getLanguage();
    			keyboard = getSingleSet(mIMEDataSet, "", tempLocalKey);
    		}	    	
    	}
    	else if (IMELog.isLoggable(DEBUG))
    	{
			IMELog.i(false, TAG, "[getCustDefPackageSettings] " + targetL + " is " + keyboard);
    	}
    	
    	return keyboard;
    }
    
    /**
     * Rebuilds a Bundle from its marshalled Parcel bytes. The position must be reset to 0 after
     * unmarshall, or readFromParcel would start at the end of the data.
     */
    private static Bundle byteArray2Bundle(byte[] blob) {
		Parcel p = Parcel.obtain();
		p.unmarshall(blob, 0, blob.length);
		p.setDataPosition(0);        			
		Bundle bundle = new Bundle();
		bundle.readFromParcel(p);
		return bundle;
    }
    
    /**
     * Reads the "value" blob of the first row for the given module. Returns null when the query
     * yields no cursor, no "value" column, or no rows.
     */
    private static Bundle getModule(Context context, String module) {
		Uri uri = Uri.parse(URI_CUSTOMIZATION+module);
		Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
		if (cursor == null) 
			return null;

		int valueIdx = cursor.getColumnIndex("value");
		if (-1 == valueIdx) {
			cursor.close();
			return null;
		}

		byte[] blob = null;
		// The result of moveToFirst is not checked; on an empty cursor, getBlob throws
		// CursorIndexOutOfBoundsException, which is caught below.
		cursor.moveToFirst();
		
		try {
			blob = cursor.getBlob(valueIdx);
		} catch (CursorIndexOutOfBoundsException e) {
			cursor.close();
			Log.w(TAG, "In getModule():", e);
			return null;
		}
		Bundle bundle = byteArray2Bundle(blob);
		cursor.close();
		return bundle;
    }
    
    /**
     * Finds the key that matches name ignoring case and returns its String value. The first match
     * in keySet order wins, and null is returned for a null root, a missing sub-bundle or no
     * match.
     */
    public static String getSingleSet(Bundle root, String boolData, String name) {
    	String keyboard = null;

    	if (root == null)
    		return null;

    	// An empty boolData searches root itself, which is how this file calls it; otherwise the
    	// named nested Bundle is searched.
    	final Bundle subBundle = (boolData != "") ? root.getBundle(boolData) : root;
    	if (subBundle != null) {
    		// check in keys for the same case to return it
    		for (String key: subBundle.keySet()) {
    			if (key.equalsIgnoreCase(name)) {
    				keyboard = subBundle.getString(key);
    				break;
    			}
    		}
    	}
    	
    	return keyboard;
    }
}
