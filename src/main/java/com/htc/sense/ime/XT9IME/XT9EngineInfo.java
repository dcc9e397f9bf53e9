/*
 * Lazily builds static lookup tables for the XT9 language packages: cid to package name and cid to
 * settings display name, both filled from the first language table of SIPSwitcherMapInfo, plus cid
 * to an AssetManager loaded from each package. Each table is built only while it is empty, so the
 * instance overrides and the static entry points share the same data across all instances.
 */
package com.htc.sense.ime.XT9IME;

import android.content.Context;
import android.content.res.AssetManager;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.packageloader.AbstractEngineInfo;
import com.htc.sense.ime.switcher.SIPSwitcherMapInfo;
import com.htc.sense.ime.util.APKResTool;
import com.htc.sense.ime.util.IMELog;

import java.io.FileDescriptor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

public class XT9EngineInfo extends AbstractEngineInfo {
	@Override
	protected HashMap<String, String> getPackageMap(Context ctx)
	{
		return getPackageMapInner(ctx);
	}

	@Override
	protected HashMap<String, String> getDisplayMap(Context ctx)
	{
		// createPacakgeMap fills both maps together, so an empty display map triggers the same
		// build as an empty package map.
		if (XT9DisplayMap.isEmpty())
		{
			createPacakgeMap(ctx);
		}
		return XT9DisplayMap;
	}
	
	@Override
	public String getMethodDisplayName(Context ctx, String cid) {
		if (cid.equals("English") || cid.equals("English_UK")) {
			Locale locale = ctx.getResources().getConfiguration().locale;
			String country = locale.getCountry();
			String language = locale.getLanguage();
			// Only with the CMCC feature flag and a zh-CN device locale does the English entry
			// have the word English swapped for a fixed replacement string; every other case uses
			// the base lookup.
			if (HTCIMMData.sFeature_CMCC_Request && "zh".equalsIgnoreCase(language) && "CN".equalsIgnoreCase(country)) {
				String languageDisplayName = new String(getDisplayMap(ctx).get(cid));
				return languageDisplayName.replace("English", "\u82f1\u6587");
			}
		}
		
		return super.getMethodDisplayName(ctx, cid);
	}
	
	@Override
	protected void clearLPAMMap() {
		// Clearing lets the next createAMMap rebuild every asset manager.
		mLP_AM.clear();
	}
	
	@Override
	protected void updateAMMap(Context ctx) {
		createAMMap(ctx);
	}
	
	public static final FileDescriptor INVALID_FD = new FileDescriptor();
	
	private static final String ClassTAG = "XT9 EngineInfo ";
	/**
	 * Keyed by the cid keys of the package map, so getPackageAssetManager looks up its packagename
	 * argument as a cid.
	 */
	private static HashMap<String, Object> mLP_AM = new HashMap<String, Object>();
    public static AssetManager getPackageAssetManager(String packagename, Context IME) {
    	createAMMap(IME);
        return (AssetManager)mLP_AM.get(packagename);
    }
    public static void createAMMap(Context IME) {
    	// Builds only while the map is empty; if no package loaded, the map stays empty and each
    	// later call scans again.
    	if ( mLP_AM.size() == 0 ) createAMMapInner(IME);
    }
	private static void createAMMapInner(Context IME)
    {
    	String asset_name;
    	AssetManager am = null;
    	Iterator<String> keys = getPackageMapInner(IME).keySet().iterator();

    	if (IMELog.isLoggable(2)) {
            IMELog.i(false, "PackageLoader", ClassTAG + "CreateAMMap XT9PackageMap size - " + getPackageMapInner(IME).keySet().size());
    	}

    	while (keys.hasNext()) {
    		String key = keys.next();
            if (IMELog.isLoggable(2)) {
                IMELog.i(false, "PackageLoader", key);
            }
            asset_name = getPackageMapInner(IME).get(key);
            // Packages that yield no AssetManager get no entry, so lookups for them return null.
            if ((am = loadPackageAssetManager(asset_name, IME)) != null) {
            	if (IMELog.isLoggable(2)) {
                    IMELog.i(false, "PackageLoader", ClassTAG + " add " + key + " asset manager");
            	}
            	mLP_AM.put(key, am);
            }
        }
    }
	
    // Maps each language cid to its package name
    private static HashMap<String, String> getPackageMapInner(Context context) {
        if (XT9PackageMap.isEmpty()) createPacakgeMap(context);
        return XT9PackageMap;
    }
    private static HashMap<String, String> XT9PackageMap = new HashMap<String, String>();
    private static LinkedHashMap<String, String> XT9DisplayMap = new LinkedHashMap<String, String>();
    private static void createPacakgeMap(Context ctx)
    {
    	SIPSwitcherMapInfo.LanguageMapInfo cfg[] = SIPSwitcherMapInfo.getSIPSwitcherMapInfo(ctx).getLanguageMapInfo(0);
    	String packageName[];
    	// Checked once before the loop, and the result decides the choice for every entry.
    	boolean haveXallPackage = APKResTool.isPackageExist(PACKAGE_NAME_XT9_ALL, ctx);
    	for (int i=0; i<cfg.length; i++) {
    		// A config value like a.b-c.d splits into two names. With PACKAGE_NAME_XT9_ALL
    		// installed the cid maps to c.d, otherwise to a.b. A value without a hyphen maps to
    		// its whole text, and one with three parts uses the first.
    		packageName = cfg[i].getPackageName().split("-");
    		if (haveXallPackage && packageName.length == 2) {
    			XT9PackageMap.put(cfg[i].getCID(), packageName[1]);
            	if (IMELog.isLoggable(2)) {
        			IMELog.d(false, "PackageLoader", ClassTAG + "support all, cid: "  + cfg[i].getCID() + " package name: " + packageName[1]);
            	}
    		} else {
    			XT9PackageMap.put(cfg[i].getCID(), packageName[0]);
            	if (IMELog.isLoggable(2)) {
        			IMELog.d(false, "PackageLoader", ClassTAG + "cid: "  + cfg[i].getCID() + " package name: " + packageName[0]);
            	}
    		}
    		XT9DisplayMap.put(cfg[i].getCID(), cfg[i].getSettingDisplay());
    	}
    }
    private static final String PACKAGE_NAME_XT9_ALL = "com.htc.sense.ime.langpack.xall";
}
