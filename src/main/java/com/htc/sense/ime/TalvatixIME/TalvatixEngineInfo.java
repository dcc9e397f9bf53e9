/*
 * Builds three lookup tables keyed by CID and serves them lazily. The package-name pieces and the
 * settings display names come from the SIP switcher's language group 2. The third table holds
 * asset-manager content loaded for each package. One pass fills the package and display maps
 * together, and it runs when whichever getter is called first finds its map empty. The asset map
 * is built from the package map only while it is empty, and clearLPAMMap empties it so the next
 * updateAMMap reloads it.
 */
package com.htc.sense.ime.TalvatixIME;

import android.content.Context;
import android.util.Log;

import com.htc.sense.ime.packageloader.AbstractEngineInfo;
import com.htc.sense.ime.switcher.SIPSwitcherMapInfo;
import com.htc.sense.ime.util.IMELog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Caches the Talvatix package, display and asset manager maps in static fields, so every instance
 * shares one copy that is filled once per process.
 */
public class TalvatixEngineInfo extends AbstractEngineInfo {

    private static final String ClassTAG = "Talvatix EngineInfo ";
    /**
     * Holds asset content per CID. A CID whose package load returns null gets no entry, so this
     * map can hold fewer keys than the package map.
     */
    private static HashMap<String,Object> mLP_AM = new HashMap<String,Object>();
    private static HashMap<String,String[]> TalvatixPackageMap = new HashMap<String,String[]>();
    /**
     * Insertion order is kept, so display entries come back in the order the language group lists
     * them.
     */
    private static LinkedHashMap<String,String> TalvatixDisplayMap = new LinkedHashMap<String,String>();
    @Override
    protected void clearLPAMMap() {
        mLP_AM.clear();
    }
    @Override
    protected void updateAMMap(Context context) {
        // The map is rebuilt only when it is empty. If every package fails to load, it stays empty
        // and each later call tries the whole load again.
        if(0 == mLP_AM.size()){
            createAMMap(context);
        }
    }

    private void createAMMap(Context context) {
        Iterator<String> cid_itr = getPackageMap(context).keySet().iterator();

        if(IMELog.isLoggable(Log.VERBOSE)) {
            IMELog.i(false, "PackageLoader", ClassTAG+"CreateAMMap " +
                "IndicPackageMap size - " +
                    getPackageMap(context).keySet().size());
        }

        while(cid_itr.hasNext()) {
            String cid = cid_itr.next();
            if(IMELog.isLoggable(Log.VERBOSE)) {
                IMELog.i(false, "PackageLoader", cid);
            }
            // Looks each CID up in the package map, whose array holds the hyphen-split pieces of
            // its package name.
            AbstractEngineInfo.AMContent amc = loadPackageAssetManager(getPackageMapInner(context).get(cid),context);
            if(null != amc ) {
                if(IMELog.isLoggable(Log.VERBOSE)) {
                    IMELog.i(false, "PackageLoader", ClassTAG+" add "+cid+ " asset manager");
                }
                mLP_AM.put(cid, amc);
            }
        }
    }

    @Override
    protected HashMap<String, String[]> getPackageMap(Context context) {
        return getPackageMapInner(context);
    }

    @Override
    protected HashMap<String, String> getDisplayMap(Context context) {
        if(TalvatixDisplayMap.isEmpty()) {
            // Fills both maps at once. If group 2 lists nothing, both stay empty and every call
            // scans the group again.
            createPacakgeMap(context);
        }
        return TalvatixDisplayMap;
    }

    private static HashMap<String, String[]> getPackageMapInner(Context context) {
        if(TalvatixPackageMap.isEmpty()) {
            createPacakgeMap(context);
        }
        return TalvatixPackageMap;
    }

    private static void createPacakgeMap(Context context) {
        SIPSwitcherMapInfo mappingInfo = SIPSwitcherMapInfo.getSIPSwitcherMapInfo(context);
        // language group 2 holds the Talvatix engine packages
        for(SIPSwitcherMapInfo.LanguageMapInfo lminfo : mappingInfo.getLanguageMapInfo(2)) {
            String pkg = lminfo.getPackageName();
            // A package name such as "a-b" is stored as {"a","b"}, and a name with no hyphen
            // becomes a one-element array. If a CID appears twice, the later entry replaces the
            // earlier one in both maps.
            TalvatixPackageMap.put(lminfo.getCID(), pkg.split("-"));
            if(IMELog.isLoggable(Log.VERBOSE)) IMELog.d(false, "PackageLoader", ClassTAG+"cid: "+lminfo.getCID()+ " package name: " + pkg);
            TalvatixDisplayMap.put(lminfo.getCID(), lminfo.getSettingDisplay());
        }
    }
}
