/*
 * Maps language-package identifiers (cids) to package names, display strings and loaded asset
 * managers, all held in static maps shared by every instance. createPacakgeMap fills the package
 * and display maps from the first language map list of SIPSwitcherMapInfo. The asset-manager map
 * is then built from the package map by loading each package's asset manager. Each map is filled
 * lazily when it is found empty, so the first call needs a usable Context; clearLPAMMap empties
 * only the asset-manager map, so the next lookup rebuilds it.
 */
package com.htc.sense.ime.latinim.TP;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.htc.sense.ime.packageloader.AbstractEngineInfo;
import com.htc.sense.ime.switcher.SIPSwitcherMapInfo;
import com.htc.sense.ime.switcher.SIPSwitcherMapInfo.LanguageMapInfo;
import com.htc.sense.ime.util.IMELog;

import java.io.FileDescriptor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class LatinTPEngineInfo extends AbstractEngineInfo {

	private static final String ClassTAG = LatinTPEngineInfo.class.getSimpleName();
    public static final FileDescriptor INVALID_FD = new FileDescriptor();

	/**
	 * Maps a cid to an AMContent, stored as Object and cast on read; entries exist only for
	 * packages whose asset manager loaded.
	 */
	private static HashMap<String, Object> mLP_AM = new HashMap<String, Object>();
	private static HashMap<String, String[]> PackageMap = new HashMap<String, String[]>();
	private static LinkedHashMap<String, String> DisplayMap = new LinkedHashMap<String, String>();

	public static boolean PkgUpdate = false;
	
    @Override
    public String getMethodDisplayName(Context c, String cid){
        return super.getMethodDisplayName(c, cid);
    }
    
	@Override
	protected void clearLPAMMap() {
		mLP_AM.clear();
	}

	@Override
	protected void updateAMMap(Context con){
		createAMMap(con);
	}
	
	public static AssetManager getPackageAssetManager(final String cid,
			Context con) {
		createAMMap(con);
		AMContent content = (AMContent)mLP_AM.get(cid);
		if ( content != null )
			return content.assetManager;
		else
			return null;
	}
	
	public static boolean isAdvancedDictionary(final String cid,
			Context con) {
		createAMMap(con);
		AMContent content = (AMContent)mLP_AM.get(cid);
		// Priority 0 counts as advanced; an unknown or unloaded cid returns false.
		if ( content != null )
			return content.packagePriority == 0;
		else
			return false;
	}
	
	/**
	 * Create a HashMap contains all the language packages related asset
	 * managers.
	 * 
	 * @param con
	 *            - Context
	 */
	public static void createAMMap(Context con) {

		// Builds only when the map is empty, so updateAMMap reloads nothing unless clearLPAMMap
		// ran first. If no package loads, the map stays empty and every later lookup retries the
		// whole load.
		if (mLP_AM.size() == 0)
			createAMMapInner(con);
	}

	private static void createAMMapInner(Context con) {
		AMContent content = null;

		// Add language package's assets to the asset list
		Iterator<String> it = getPackageMapInner(con).keySet().iterator();

		if (IMELog.isLoggable(Log.VERBOSE)) {
			IMELog.i(false, "PackageLoader", ClassTAG
					+ "CreateAMMap PackageMap size - " + getPackageMapInner(con).keySet().size());
		}

		while (it.hasNext()) {
			String cid = it.next();

			if (IMELog.isLoggable(Log.VERBOSE))
				IMELog.i(false, "PackageLoader", cid);

			String[] packageName = getPackageMapInner(con).get(cid);

			// load the asset manager
			content = loadPackageAssetManager(packageName,
					con);
			if (null != content) {
				if (IMELog.isLoggable(Log.VERBOSE)) {
					IMELog.i(false, "PackageLoader", ClassTAG + " add " + cid + " asset manager");
				}
				mLP_AM.put(cid, content);
			}
		}

	}

	@Override
	protected HashMap<String, String[]> getPackageMap(Context con) {
		return LatinTPEngineInfo.getPackageMapInner(con);
	}

	@Override
	protected HashMap<String, String> getDisplayMap(Context con) {
		if (DisplayMap.isEmpty()==true)
		{
			createPacakgeMap(con);
		}
		return DisplayMap;
	}

	private static HashMap<String, String[]> getPackageMapInner(Context con) {
		if (PackageMap.isEmpty() == true) {
			createPacakgeMap(con);
		}

		return PackageMap;
	}
	private static void createPacakgeMap(Context con)
	{
	    // Fills both maps in one pass, so whichever getter triggers it also fills the other. A
	    // repeated cid overwrites the earlier entry, and each package name is split on '-' into
	    // the array kept for its cid.
	    for (LanguageMapInfo s_l_l_o : SIPSwitcherMapInfo
				.getSIPSwitcherMapInfo(con).getLanguageMapInfo(0)) {
			String packageName = s_l_l_o.getPackageName();
			PackageMap.put(s_l_l_o.getCID(), packageName.split("-"));

			if (IMELog.isLoggable(Log.VERBOSE))
			{
				IMELog.d(false, "PackageLoader", ClassTAG
					+ "cid: " + s_l_l_o.getCID() + " package name: " + packageName);
			}
			
			DisplayMap.put(s_l_l_o.getCID(), s_l_l_o.getSettingDisplay());
			
		}
	}
}
