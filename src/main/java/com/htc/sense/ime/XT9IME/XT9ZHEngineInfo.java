/*
 * Maps language CIDs to the names of the packages that supply their data, keeps two
 * CID-to-display-name maps (one for the zh-CN locale, one for all others), and caches an
 * AssetManager for each mapped package. All maps are static and filled lazily: getPackageMapInner
 * and getDisplayMap build them from SIPSwitcherMapInfo on first use, and createAMMap builds the
 * AssetManager cache only while it is empty. onPackageUpdate reacts to add, remove or replace
 * broadcasts for a mapped package by calling the superclass handler and setting both LDB update
 * flags. Raw resources are opened from a CID's package through APKResTool, either as a stream or
 * as a file descriptor.
 */
package com.htc.sense.ime.XT9IME;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.util.Log;

import com.htc.sense.ime.packageloader.AbstractEngineInfo;
import com.htc.sense.ime.switcher.SIPSwitcherMapInfo;
import com.htc.sense.ime.util.APKResTool;
import com.htc.sense.ime.util.IMELog;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

public class XT9ZHEngineInfo extends AbstractEngineInfo{
	private static final String ClassTAG = "CXT9 EngineInfo ";
	/**
	 * Both flags start true, and this class only ever sets them to true, in onPackageUpdate.
	 */
	public static boolean TC_LDB_UPDATE = true;
	public static boolean SC_LDB_UPDATE = true;
	/**
	 * CID to AssetManager cache shared by every instance; values are stored as Object, so
	 * getPackageAssetManager casts on read.
	 */
	private static HashMap<String, Object> mLP_AM = new HashMap<String, Object>();
	private static HashMap<String, String> C_XT9PackageMap = new HashMap<String, String>();
	/**
	 * Insertion-ordered CID to display name, taken from the part of the setting display before the
	 * first "-".
	 */
	private static LinkedHashMap<String, String> C_XT9DisplayMap = new LinkedHashMap<String, String>();
	/**
	 * Same keys, but holding the part after the first "-"; getDisplayMap returns this map for the
	 * zh-CN locale.
	 */
	private static LinkedHashMap<String, String> C_XT9DisplaySimpMap = new LinkedHashMap<String, String>();
	
	public void onPackageUpdate(Context context, String action, String packageName) {
		if(IMELog.isLoggable(Log.VERBOSE)){
			IMELog.i(false, "PackageLoader","CXT9 EngineInfo onUpdatePackage, action : "+action+" packageName : "+packageName);
		}
		
		if(action == null || packageName == null){
			return;
		}
		
		if(	action.equalsIgnoreCase(Intent.ACTION_PACKAGE_REMOVED)||
			action.equalsIgnoreCase(Intent.ACTION_PACKAGE_ADDED)||
			action.equalsIgnoreCase(Intent.ACTION_PACKAGE_REPLACED)
			){
			// some package change
			HashMap<String, String>  pkgmap = getPackageMap(context);
			// The match is by value, so a package counts only if some CID maps to it;
			// getPackageMap builds the map first if it is still empty.
			if(pkgmap.containsValue(packageName)){
				
				if(IMELog.isLoggable(Log.VERBOSE)){
					IMELog.i(false, "PackageLoader","CXT9 EngineInfo onUpdatePackage  update...");
				}
				
				super.onPackageUpdate(context, action, packageName);
				TC_LDB_UPDATE = true;
				SC_LDB_UPDATE = true;
			}
		}
	}
	
	/**
	 * Emptying the cache lets the next createAMMap call rebuild it.
	 */
	protected void clearLPAMMap() {
		mLP_AM.clear();
	}
	
	protected void updateAMMap(Context context){
		createAMMap(context);
	}
	
	
	public static void createAMMap(Context context){
		// The cache rebuilds only while it is empty: once any entry exists, a CID whose manager
		// came back null stays missing until clearLPAMMap runs.
		if (mLP_AM.size() == 0) {
			createAMMapInner(context);
		}
	}
	
	private static void createAMMapInner(Context context){
		// Create loaded packages AssetManager map
		Set<String> cidSet = getPackageMapInner(context).keySet();
		Iterator<String> iter = cidSet.iterator();
		if(IMELog.isLoggable(Log.VERBOSE)){
			IMELog.i(false, "PackageLoader","CXT9 EngineInfo CreateAMMap XT9PackageMap size - "+getPackageMapInner(context).keySet().size());
		}
		while (iter.hasNext()) {
			String cid = iter.next();
			if(IMELog.isLoggable(Log.VERBOSE)){
				IMELog.i(false, "PackageLoader",cid);
			}
			String packagename = getPackageMapInner(context).get(cid);
			AssetManager assetMgr = loadPackageAssetManager(packagename, context);
			// CIDs whose package yields no AssetManager are skipped, so getPackageAssetManager
			// returns null for them.
			if (assetMgr != null) {
				if(IMELog.isLoggable(Log.VERBOSE)){
					IMELog.i(false, "PackageLoader","CXT9 EngineInfo  add "+cid+" asset manager");
				}
				mLP_AM.put(cid, assetMgr);
			}
		}
	}
	
	public static InputStream loadPackageRaw(Context context,String cid,String rawname){
		// Stays null when context is null, the raw name is not found (id -1), or opening throws.
		InputStream sin = null;
		if(context!=null){
			APKResTool  tool = new APKResTool(getPackageMapInner(context).get(cid), context);
			int id = tool.getRawIdByName(rawname);
			if(id!=-1){
				try {
					sin = tool.getResource().openRawResource(id);
					if(IMELog.isLoggable(Log.VERBOSE)){
						// Under verbose logging, up to 64 bytes are read and decoded as UTF-16
						// only to be logged.
						byte [] test = new byte[64];
						int length = sin.read(test);
						if(length > 0){
							String s = new String(test,"UTF-16");
							IMELog.i(false, "PackageLoader","CXT9 EngineInfo s - "+s);
						}
						else{
							IMELog.i(false, "PackageLoader","CXT9 EngineInfo s len = 0");
						}
						// re-open the stream so the caller gets it from the start
						sin.close();
						sin = tool.getResource().openRawResource(id);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else{
				sin = null;
				if(IMELog.isLoggable(Log.VERBOSE)){
					IMELog.i("PackageLoader",ClassTAG + "----- raw \"" + rawname + "\" not found -----");
				}
			}
		}
		return sin;
	}
	
	public static AssetFileDescriptor loadPackageRawFd(Context context,String cid,String rawname){
		AssetFileDescriptor afd = null;
		if(context!=null){
			APKResTool  tool = new APKResTool(C_XT9PackageMap.get(cid), context);
			int id = tool.getRawIdByName(rawname);
			if(id!=-1){
				try {
					// On an exception or an unknown raw name, null is returned.
					afd = tool.getResource().openRawResourceFd(id);
				}
				catch (Exception e) {
					e.printStackTrace();
					afd = null;
				}
			}
			else{
				afd = null;
				Log.w("PackageLoader", "----- raw \"" + rawname + "\" not found -----");
			}
		}
		return afd;
	}
	
	public static AssetManager getPackageAssetManager(String cid,Context context){
		createAMMap(context);
		// Returns null for a CID that has no cached manager.
		return (AssetManager)mLP_AM.get(cid);
	}
	
	
	@Override
	protected HashMap<String, String> getPackageMap(Context context) {
		return getPackageMapInner(context);
	}

	
	@Override
	protected HashMap<String, String> getDisplayMap(Context context) {
		String country = context.getResources().getConfiguration().locale.getCountry();
		String language = context.getResources().getConfiguration().locale.getLanguage();
		// createPacakgeMap writes into all three maps at once, so a rebuild overwrites existing
		// keys rather than adding duplicates.
		if(C_XT9DisplayMap.isEmpty() || C_XT9DisplaySimpMap.isEmpty()){
			createPacakgeMap(context);
		}
		
        // Example: locale zh_CN returns the map holding the second part of each display string;
        // zh_TW or en_US returns the first-part map.
        if (("zh".equalsIgnoreCase(language))&&("CN".equalsIgnoreCase(country))){
        	return C_XT9DisplaySimpMap;
        }else{
        	return C_XT9DisplayMap;	
        }
	}

	private static HashMap<String, String> getPackageMapInner(Context context){
		if(C_XT9PackageMap.isEmpty()){
			createPacakgeMap(context);
		}
		return C_XT9PackageMap;
	}
	
	private static void createPacakgeMap(Context context){
		SIPSwitcherMapInfo sipswitchinfo = SIPSwitcherMapInfo.getSIPSwitcherMapInfo(context);
        
        String s[] = null;
        for (SIPSwitcherMapInfo.LanguageMapInfo tmpinfo : sipswitchinfo.getLanguageMapInfo(1)) {
        	//currently handwriting CID not support
        	if(!tmpinfo.getCID().equalsIgnoreCase("Handwriting")){
        		// Example: package name "a.b-x" maps its CID to "a.b"; a setting display "One-Two"
        		// puts "One" in C_XT9DisplayMap and "Two" in C_XT9DisplaySimpMap.
        		s = tmpinfo.getPackageName().split("-");
	        	C_XT9PackageMap.put(tmpinfo.getCID(), s[0]);
	        	if(IMELog.isLoggable(Log.VERBOSE)){
	        		IMELog.d(false, "PackageLoader","CXT9 EngineInfo cid: " + tmpinfo.getCID() + " package name: "+s[0]);
	        	}
                
                s = tmpinfo.getSettingDisplay().split("-");
                C_XT9DisplayMap.put(tmpinfo.getCID(), s[0]);
                C_XT9DisplaySimpMap.put(tmpinfo.getCID(), s[1]);
        	}
        }
	}

}
