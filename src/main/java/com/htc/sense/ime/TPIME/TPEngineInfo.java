/*
 * Keeps static, lazily built maps from input-method IDs to package names, display names and loaded
 * asset managers, and reacts to package add, remove and replace broadcasts. The package and
 * display maps are filled in one pass from the switcher's language map info (type 1), skipping
 * Handwriting. Asset managers are loaded per ID on first request and cached until a matching
 * package update clears them. When a changed package belongs to an ID, static flags record which
 * dictionary sets need reloading, and PackageUpdateName keeps the package name.
 */
package com.htc.sense.ime.TPIME;

import android.content.Context;
import android.content.res.AssetManager;

import com.htc.sense.ime.packageloader.AbstractEngineInfo;
import com.htc.sense.ime.packageloader.AbstractEngineInfo.AMContent;
import com.htc.sense.ime.switcher.SIPSwitcherMapInfo;
import com.htc.sense.ime.switcher.SIPSwitcherMapInfo.LanguageMapInfo;
import com.htc.sense.ime.util.IMELog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class TPEngineInfo extends AbstractEngineInfo {

    private static String ClassTAG = "Touchpal EngineInfo ";
    
    /**
     * Raised by onPackageUpdate for a matching package; this class never sets them back to false.
     */
    public static boolean PY_SC_PkgUpdate = false;
    public static boolean ST_SC_PkgUpdate = false;
    public static boolean ZY_TC_PkgUpdate = false;
    public static boolean CJ_TC_PkgUpdate = false;
    public static boolean UDB_TC_PkgUpdate = false;
    public static boolean UDB_SC_PkgUpdate = false;
    public static boolean WESTERN_PkgUpdate = false;
    
    public static String PackageUpdateName = "";
    /**
     * Cache of AMContent per ID. Empty means not built, so createAMMap builds it on the next
     * request.
     */
    private static HashMap<String, Object> mLP_AM = new HashMap<String, Object>();
    /**
     * ID to its package names, split on '-' from the switcher's package string.
     */
    private static HashMap<String, String[]> TPPackageMap = new HashMap<String, String[]>();
    /**
     * ID to display name. This map holds the part before the first '-' and the simplified map
     * holds the part after it; getDisplayMap picks one by locale.
     */
    private static LinkedHashMap<String, String> TPDisplayMap = new LinkedHashMap<String, String>();
    private static LinkedHashMap<String, String> TPDisplaySimpMap = new LinkedHashMap<String, String>();

    @Override
    public void onPackageUpdate(Context context, String action, String packageName) {
        
        if (IMELog.isLoggable(2))     
            IMELog.i("PackageLoader", ClassTAG + "onUpdatePackage, action : " + action + " packageName : " + packageName);

        if(action == null || packageName == null)
            return;
        
        // First pass only decides whether packageName belongs to any ID, compared
        // case-insensitively. Once matched, later entries are skipped.
        boolean match = false;
        for(String name : getPackageMap(context).keySet()) {
            String pkgName[] = getPackageMap(context).get(name);
            if(pkgName != null && !match) {
                for(String pkg : pkgName){
                    if(pkg.equalsIgnoreCase(packageName)){
                        match = true;
                        break;
                    }
                }
            }
        }
            
        // Only add, remove and replace actions count; any other action is ignored even for a
        // matching package.
        if(action.equalsIgnoreCase("android.intent.action.PACKAGE_REMOVED") || action.equalsIgnoreCase("android.intent.action.PACKAGE_ADDED")
            || action.equalsIgnoreCase("android.intent.action.PACKAGE_REPLACED")) {
            
            if(match) {
                
                super.onPackageUpdate(context, action, packageName);
                
                if (IMELog.isLoggable(2))
                    IMELog.d(false, "PackageLoader", ClassTAG + "onUpdatePackage update...");
                
                TPEngineInfo.PackageUpdateName = packageName;
                
                // Second pass raises flags for every ID that lists the package. For example, a
                // Stroke package marks simplified pinyin, stroke and western data, while CangJie
                // marks both traditional sets.
                for(String name : getPackageMap(context).keySet()) {                    
                    String pkgName[] = getPackageMap(context).get(name);
                    
                    boolean pkgNameMatch = false;
                    for(String str : pkgName){
                        pkgNameMatch |= str.equalsIgnoreCase(packageName);
                    }
                    
                    if(pkgNameMatch) {
                        if (name.compareToIgnoreCase("ZuhYin") == 0)
                            ZY_TC_PkgUpdate = true;
                        else if (name.compareToIgnoreCase("PinYin") == 0) {
                            PY_SC_PkgUpdate = true;
                            WESTERN_PkgUpdate = true;
                        }
                        else if (name.compareToIgnoreCase("Stroke") == 0) {
                            PY_SC_PkgUpdate = true;
                            ST_SC_PkgUpdate = true;
                            WESTERN_PkgUpdate = true;
                        }
                        else if (name.compareToIgnoreCase("CangJie") == 0) {
                            ZY_TC_PkgUpdate = true;
                            CJ_TC_PkgUpdate = true;
                        }
                        // Dropping the cache makes the next getPackageAssetManager reload assets
                        // from the changed package.
                        clearLPAMMap();
                    }
                }
            }
        }
    }
    
    @Override
    protected void clearLPAMMap(){
        mLP_AM.clear();
    }

    @Override
    protected void updateAMMap(Context context) {
        createAMMap(context);
    }

    /**
     * Builds only while the cache is empty, so repeated calls are cheap. A build that loads no
     * package leaves it empty, and the build is retried on the next call.
     */
    public static void createAMMap(Context context) {
        if (mLP_AM.size() == 0)
            createAMMapInner(context);
    }
    
    private static void createAMMapInner(Context context) {
        String name;

        Iterator<String> iterator = getPackageMapInner(context).keySet().iterator();

        if (IMELog.isLoggable(2)) {
            IMELog.i(false, "PackageLoader", ClassTAG + "CreateAMMap size - " + getPackageMapInner(context).keySet().size());
        }

        while (iterator.hasNext()) {
            name = iterator.next();
            if (IMELog.isLoggable(2))
                IMELog.i("PackageLoader", name);
            
            // IDs whose package assets come back null are left out, so lookups for them return
            // null.
            AbstractEngineInfo.AMContent amcontent = loadPackageAssetManager(getPackageMapInner(context).get(name), context);
            
            if (amcontent != null) {
                if (IMELog.isLoggable(2))
                    IMELog.i("PackageLoader", ClassTAG + " add " + name + " asset manager");

                mLP_AM.put(name, amcontent);
            }
        }
    }

    /**
     * Returns null when the ID is unknown or its package had no loadable assets.
     */
    public static AssetManager getPackageAssetManager(String uiname, Context context) {
        createAMMap(context);
        AbstractEngineInfo.AMContent amcontent = (AbstractEngineInfo.AMContent) mLP_AM.get(uiname);
        return (amcontent == null) ? 
                null : amcontent.assetManager;
    }

    @Override
    protected HashMap<String, String[]> getPackageMap(Context context) {
        return getPackageMapInner(context);
    }
    
    @Override
    protected HashMap<String, String> getDisplayMap(Context context) {
        String country = context.getResources().getConfiguration().locale.getCountry();
        String language = context.getResources().getConfiguration().locale.getLanguage();
        
        // Both display maps are filled by the same pass, so either being empty triggers a rebuild.
        // put overwrites, so a rebuild leaves one entry per ID.
        if(TPDisplayMap.isEmpty() || TPDisplaySimpMap.isEmpty()) {
            createPacakgeMap(context);
        }
        
        // Only zh-CN gets the part after the '-'; zh-TW and en-US both get TPDisplayMap.
        if("zh".equalsIgnoreCase(language) && "CN".equalsIgnoreCase(country))  {
            return TPDisplaySimpMap;
        }
        else {
            return TPDisplayMap;
        }
    }
    
    private static HashMap<String, String[]> getPackageMapInner(Context context) { 

        if(TPPackageMap.isEmpty()) 
            createPacakgeMap(context);
        return TPPackageMap;
    }
    
    private static void createPacakgeMap(Context context) {
        for(SIPSwitcherMapInfo.LanguageMapInfo item : SIPSwitcherMapInfo.getSIPSwitcherMapInfo(context).getLanguageMapInfo(1)) {
            
            String cid = item.getCID();
            // Handwriting gets no package or display entry, so it is never matched on update nor
            // given an asset manager.
            if(cid.equalsIgnoreCase("Handwriting")) continue;
                        
            CharSequence pkg = ((CharSequence)item.getPackageName());
            
            TPPackageMap.put(
                    item.getCID(), 
                    pkg.toString().split("-")
            );
            
            // The setting display string needs at least one '-', or reading index 1 throws
            // ArrayIndexOutOfBoundsException. For example, "A-B" stores A in TPDisplayMap and B in
            // TPDisplaySimpMap.
            String displayName[] = item.getSettingDisplay().split("-");
        
            TPDisplayMap.put(
                    item.getCID(), displayName[0]
            );
            TPDisplaySimpMap.put(
                    item.getCID(), displayName[1]
            );
        }
    }
}
