/*
 * Static dispatcher that looks an engine up by name in PackageContainer and forwards each call to
 * its PackageLoaderIntf. Every method tolerates an unregistered name: those returning a value give
 * null, and onPackageUpdate does nothing. Callers must therefore handle null results.
 */
package com.htc.sense.ime.packageloader;

import android.content.Context;

import com.htc.sense.ime.util.IMELog;

import java.util.ArrayList;

public class InvocationProxy {

    private static int DEBUG = 2;
    private static String TAG = "PackageLoader";
    private static String ClassTAG = "InvocationProxy";

    public static ArrayList<String> getSupportMethod(Context context, String engineName) {
        if(IMELog.isLoggable(DEBUG)) {
            IMELog.d(false, TAG, ClassTAG + " getSupportMethod engine name : " + engineName);
        }
        // Null for an unknown engine, which IMEPackageLoader turns into an empty list or skips.
        PackageLoaderIntf tmpPackage = PackageContainer.getEngine(engineName);
        if(tmpPackage != null) {
            return tmpPackage.getSupportMethod(context);
        }else {
            return null;
        }
    }

    public static String getMethodDisplayName(Context context, String engineName, String method) {
        if(IMELog.isLoggable(DEBUG)) {
            IMELog.d(false, TAG, ClassTAG + " getMethodDisplayName engine name : " + engineName);
        }
        // Null either for an unknown engine or when the engine maps no name for the method.
        PackageLoaderIntf tmpPackage = PackageContainer.getEngine(engineName);
        if(tmpPackage != null) {
            return tmpPackage.getMethodDisplayName(context, method);
        }else {
            return null;
        }
    }

    public static String getVersion(Context context, String engineName) {
        if(IMELog.isLoggable(DEBUG)) {
            IMELog.d(false, TAG, ClassTAG + " getVersion engine name : " + engineName);
        }
        PackageLoaderIntf tmpPackage = PackageContainer.getEngine(engineName);
        if(tmpPackage != null) {
            return tmpPackage.getVersion();
        }else {
            return null;
        }
    }

    public static String [] getInputPackageName(Context context, String engineName, String method) {
        if(IMELog.isLoggable(DEBUG)) {
            IMELog.d(false, TAG, ClassTAG + " getInputPackageName engine name : " + engineName);
        }
        // Null for an unknown engine or an unmapped method; callers cannot tell the two apart.
        PackageLoaderIntf tmpPackage = PackageContainer.getEngine(engineName);
        if(tmpPackage != null) {
            return tmpPackage.getInputPackageName(context, method);
        }else {
            return null;
        }
    }
    
    public static void onPackageUpdate(Context context, String engineName, String action, String packageName) {
        if(IMELog.isLoggable(DEBUG)) {
            IMELog.d(false, TAG, ClassTAG + " onPackageUpdate engine name : " + engineName);
        }
        // Does nothing for an unknown engine; the engine itself filters by action and package.
        PackageLoaderIntf tmpPackage = PackageContainer.getEngine(engineName);
        if (tmpPackage != null) {
            tmpPackage.onPackageUpdate(context, action, packageName);
        }
    }
    
    public static PackageLoaderIntf getPackageInfo(String engineName) {
        if(IMELog.isLoggable(DEBUG)) {
            IMELog.d(false, TAG, ClassTAG + " onPackageUpdate engine name : " + engineName);
        }
        // Hands back the registered engine object itself, or null.
        return PackageContainer.getEngine(engineName);
    }
}
