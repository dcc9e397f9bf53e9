/*
 * Supplies the handwriting engine's package and display-name maps to the package loader from
 * static maps shared by every instance. createPacakgeMap fills them lazily from the switcher's
 * language map info, keeping only the entry whose CID is Handwriting. getDisplayMap returns the
 * simplified-name map for a zh-CN locale and the other map otherwise, and the update and clear
 * hooks do nothing.
 */
package com.htc.sense.ime.PPIME;

import android.content.Context;

import com.htc.sense.ime.packageloader.AbstractEngineInfo;
import com.htc.sense.ime.switcher.SIPSwitcherMapInfo;
import com.htc.sense.ime.util.IMELog;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class PPEngineInfo extends AbstractEngineInfo {

	private static String ClassTAG = "Handwriting EngineInfo ";
	private static HashMap<String, String[]> PPPackageMap = new HashMap<String, String[]>();
	private static LinkedHashMap<String, String> PPDisplayMap = new LinkedHashMap<String, String>();
	private static LinkedHashMap<String, String> PPDisplaySimpMap = new LinkedHashMap<String, String>();

	@Override
	public void onPackageUpdate(Context context, String attrPackage, String packageName) {
		
	}
	
	@Override
	protected void updateAMMap(Context context){
		
	}

	@Override
	protected void clearLPAMMap(){	
		
	}	

	@Override
	protected  HashMap<String,String[]> getPackageMap(Context context) {
		return getPackageMapInner(context);
	}
	
	@Override
	protected  HashMap<String, String> getDisplayMap(Context context) {
		String country = context.getResources().getConfiguration().locale.getCountry();
		String language = context.getResources().getConfiguration().locale.getLanguage();
		// Either map being empty triggers a rebuild of all three; put replaces the existing key,
		// so repeats add no duplicates.
		if ( PPDisplayMap.isEmpty() || PPDisplaySimpMap.isEmpty()){
			createPacakgeMap(context);
		}

		return ("zh".equalsIgnoreCase(language) && "CN".equalsIgnoreCase(country))? PPDisplaySimpMap:PPDisplayMap;
	}
		
	private static HashMap<String,String[]> getPackageMapInner(Context context){
		if ( PPPackageMap.isEmpty()){			
			createPacakgeMap(context);
		}
		
		return PPPackageMap;
	}

	
	private static void createPacakgeMap(Context context){

		SIPSwitcherMapInfo switcherMapInfo = SIPSwitcherMapInfo.getSIPSwitcherMapInfo(context);
		for ( SIPSwitcherMapInfo.LanguageMapInfo item : switcherMapInfo.getLanguageMapInfo(1) ) {
			if (item.getCID().equalsIgnoreCase("Handwriting" ) ) {
				// The package name is split on hyphens, one array entry per part.
				PPPackageMap.put(item.getCID(), item.getPackageName().split("-"));
				if (IMELog.isLoggable(2)) {
					IMELog.d(false, "PackageLoader", ClassTAG + "cid: " +item.getCID() + " package name: " + item.getPackageName());
				}
				// The display text needs a hyphen: the part before it goes to the default map and
				// the part after to the simplified map, and without one tmp[1] throws
				// ArrayIndexOutOfBoundsException.
				String[] tmp = item.getSettingDisplay().split("-");
				PPDisplayMap.put(item.getCID(),tmp[0]);
				PPDisplaySimpMap.put(item.getCID(),tmp[1]);

			}
		
		}

	}
	
}
