/*
 * Process-wide static registry mapping engine names to PackageLoaderIntf instances. It is kept in
 * a LinkedHashMap, so iteration follows first-insertion order.
 */
package com.htc.sense.ime.packageloader;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class PackageContainer {
    
    private static LinkedHashMap<String, PackageLoaderIntf> EngineInfoClasses = new LinkedHashMap<String, PackageLoaderIntf>();

    public static Object addPackageClass(String engineName, PackageLoaderIntf engine) {
        // Re-adding a name replaces the engine but keeps its first position. Returns the previous
        // engine, or null.
        return EngineInfoClasses.put(engineName, engine);
    }
    
    public static Iterator<String> getEngineInfoName() {
        // Live iterator over the keys. Adding or removing engines while it is in use makes its
        // next call throw ConcurrentModificationException.
        return EngineInfoClasses.keySet().iterator();
    }
    
    public static PackageLoaderIntf removePackageClass(String engineName) {
        return EngineInfoClasses.remove(engineName);
    }
    
    public static boolean isEngineContain(String engineName){
        return EngineInfoClasses.containsKey(engineName);
    }
    
    public static PackageLoaderIntf getEngine(String engineName) {
        return EngineInfoClasses.get(engineName);
    }
}
