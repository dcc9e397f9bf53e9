/*
 * Front end that registers the engine-info objects in the shared PackageContainer and answers
 * queries about engines, their input methods and the packages behind them. Construction must come
 * first, because the constructor fills the static registry. Every other method reaches an engine
 * by name through InvocationProxy, which returns null or does nothing for an unregistered name.
 * Installation checks go through APKResTool against the package lists each engine reports. A
 * static list of every known package name is built on first use by isInputMethodPackageSupport.
 */
package com.htc.sense.ime.packageloader;

import android.content.Context;
import android.util.Log;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.TalvatixIME.TalvatixEngineInfo;
import com.htc.sense.ime.PPIME.PPEngineInfo;
import com.htc.sense.ime.TPIME.TPEngineInfo;
import com.htc.sense.ime.latinim.TP.LatinTPEngineInfo;
import com.htc.sense.ime.util.APKResTool;
import com.htc.sense.ime.util.IMELog;

import java.util.ArrayList;
import java.util.Iterator;

public class IMEPackageLoader {
    public static final String TAG = "PackageLoader";
    private final static String ClassTAG = "IMEPackageLoader ";
    public static final int DEBUG = 2;
    private static final int INFO = 3;

    private static ArrayList<String> sAllPackageName = null;
    
    public static final String ENGINE_PENPOWER = "PENPOWER";
    public static final String ENGINE_TOUCHPAL = "TOUCHPAL";
    public static final String ENGINE_CXT9 = "CXT9";
    public static final String ENGINE_LATIN = "LATIN_TOUCHPAL";
    public static final String ENGINE_TALVATIX = "TALVATIX";
    
    public IMEPackageLoader(Context context) {

        // registration order decides the engine order
        if(HTCIMMData.IS_CN_PROJECT) {
            // In CN builds TouchPal comes first and Latin last; in other builds Latin comes first.
            // Since the container keeps insertion order, getSupportEngine and performPackageUpdate
            // see engines in this order. A second construction re-puts the same keys, which
            // replaces the objects without moving their positions.
            PackageContainer.addPackageClass(ENGINE_TOUCHPAL, new TPEngineInfo());
            PackageContainer.addPackageClass(ENGINE_PENPOWER, new PPEngineInfo());
            PackageContainer.addPackageClass(ENGINE_LATIN, new LatinTPEngineInfo());
        } else {
            PackageContainer.addPackageClass(ENGINE_LATIN, new LatinTPEngineInfo());
            PackageContainer.addPackageClass(ENGINE_TOUCHPAL, new TPEngineInfo());
            PackageContainer.addPackageClass(ENGINE_PENPOWER, new PPEngineInfo());
        }
        
        // Talvatix is registered last in both builds.
        PackageContainer.addPackageClass(ENGINE_TALVATIX, new TalvatixEngineInfo());
    }

    public ArrayList<String> getSupportEngine() {
        // Copies the registry keys into a new list, so callers may change it without touching the
        // registry.
        ArrayList<String> result = new ArrayList<String>();
        Iterator<String> iter = PackageContainer.getEngineInfoName();
        while(iter.hasNext()){
            result.add(iter.next());
        }
        return result;
    }

    public boolean isEngineInstalled(String engineName, Context context){
        // Answers from the registry alone: true exactly when the name was registered, whatever
        // packages are installed.
        return PackageContainer.isEngineContain(engineName);
    }
    /**
     * True when at least one candidate package for the method exists. For {p1, p2} with only p2
     * installed, the result is true. A null package list from an unknown engine or method gives
     * false.
     */
    public boolean isInputPackageInstalled(String engineName, String inputMethodKey, Context context) {
        boolean isInstalled = false;
        String[] packageList = getInputPackageName(context, engineName, inputMethodKey);
        if(packageList != null) {
            for(String packageName : packageList) {
                isInstalled |= APKResTool.isPackageExist(packageName, context);
            }
        }
        return isInstalled;
    }

    public ArrayList<String> getInputMethodNotInstalled(String engine_name, Context context) {

        if(IMELog.isLoggable(DEBUG)) {
            IMELog.i(false, TAG, ClassTAG + " getInputMethodNotInstalled" + " - engine_name - " + engine_name);
        }
        // Collects display names of methods whose package list is non-null but fails
        // APKResTool.isPackagesExist. Methods with a null list appear neither here nor in
        // getInputMethodInstalled. An exception stops the scan and returns what was gathered so
        // far.
        ArrayList<String> resultArray = new ArrayList<String>();
        try {
            ArrayList<String> inputList = getEngineSupportInputMethodKey(engine_name, context);
            for(String inputKey : inputList) {
                String packageList[] = getInputPackageName(context, engine_name, inputKey);
                if(packageList != null && !APKResTool.isPackagesExist(packageList, context)) {
                    String inputDisplayName = InvocationProxy.getMethodDisplayName(context, engine_name, inputKey);
                    if(IMELog.isLoggable(DEBUG)) {
                        IMELog.i(false, TAG, ClassTAG + "not installed - " + inputDisplayName);
                    }
                    resultArray.add(inputDisplayName);
                }
            }
        }catch (Exception ex) {
            Log.w(TAG, "In getInputMethodNotInstalled()", ex);
        }
        return resultArray;
    }

    public ArrayList<String> getInputMethodInstalled(String engine_name, Context context) {

        if(IMELog.isLoggable(DEBUG)) {
            IMELog.i(false, TAG, ClassTAG + " getInputMethodInstalled" + " - engine_name - " + engine_name);
        }
        // Mirror of getInputMethodNotInstalled with the existence test inverted. Between them, the
        // two lists cover every method that has a non-null package list.
        ArrayList<String> resultArray = new ArrayList<String>();
        try {
            ArrayList<String> inputList = getEngineSupportInputMethodKey(engine_name, context);
            for(String inputKey : inputList) {
                String packageList[] = getInputPackageName(context, engine_name, inputKey);
                if(packageList != null && APKResTool.isPackagesExist(packageList, context)) {
                    String inputDisplayName = InvocationProxy.getMethodDisplayName(context, engine_name, inputKey);
                    if(IMELog.isLoggable(DEBUG)) {
                        IMELog.i(false, TAG, ClassTAG + "installed - " + inputDisplayName);
                    }
                    resultArray.add(inputDisplayName);
                }
            }
        } catch (Exception ex) {
            Log.w(TAG, "In getInputMethodInstalled()", ex);
        }
        return resultArray;
    }

    public ArrayList<String> getEngineSupportInputMethodDisplay(String engine_name, Context context) {
        if(IMELog.isLoggable(DEBUG)) {
            IMELog.i(false, TAG, ClassTAG + "getEngineSupportInputMethodDisplay - " + engine_name);
        }
        // Keeps the engine's key order but drops methods whose display name is null, so positions
        // can differ from getEngineSupportInputMethodKey.
        ArrayList<String> inputMethodKeyList = InvocationProxy.getSupportMethod(context, engine_name);
        ArrayList<String> inputMethodDisplayList = new ArrayList<String>();
        if(inputMethodKeyList != null) {
            for(String method : inputMethodKeyList) {
                String displayName = InvocationProxy.getMethodDisplayName(context, engine_name, method);
                if(displayName != null ) {
                    inputMethodDisplayList.add(displayName);
                }
            }
        }
        return inputMethodDisplayList;
    }

    public ArrayList<String> getEngineSupportInputMethodKey(String engine_name, Context context) {
        if(IMELog.isLoggable(DEBUG)) {
            IMELog.i(false, TAG, ClassTAG + "getEngineSupportInputMethod - " + engine_name);
        }
        ArrayList<String> inputMethodKeyList = InvocationProxy.getSupportMethod(context, engine_name);
        // Never returns null. An unknown engine yields an empty list, which lets the loops in the
        // installed and not-installed queries run without a check.
        if(inputMethodKeyList == null) {
            inputMethodKeyList = new ArrayList<String>();
        }
        return inputMethodKeyList;
    }

    public String getVersion(String engine_name, Context context) {
        if(IMELog.isLoggable(DEBUG)) {
            IMELog.i(false, TAG, ClassTAG + "getVersion - " + engine_name);
        }
        // Null for an unregistered engine.
        return InvocationProxy.getVersion(context, engine_name);
    }

    public String [] getInputPackageName(Context context, String engine_name, String method) {
        return InvocationProxy.getInputPackageName(context, engine_name, method);
    }

    public void performPackageUpdate(Context context, String action, String packageName) {
        // Forwards the broadcast to each registered engine in registration order; each engine
        // decides whether the package concerns it.
        Iterator<String> iter = PackageContainer.getEngineInfoName();
        if (IMELog.isLoggable(INFO)) {
            IMELog.d(false, TAG, ClassTAG + "performPackageUpdate");
        }
        while (iter.hasNext()) {
            String engineName = iter.next();
            if (IMELog.isLoggable(INFO)) {
                IMELog.d(false, TAG, "engineName: " + engineName); 
            }
            InvocationProxy.onPackageUpdate(context, engineName, action, packageName);
        }
    }

    public String getInputDisplayName(Context context, String engine_name, String method) {
        return InvocationProxy.getMethodDisplayName(context, engine_name, method);
    }

    public boolean isInputMethodPackageSupport(Context context, String packageName) {
        // Lazily fills the static list with every package named by any method of any engine. The
        // list is rebuilt only while it is null or empty, so once filled it does not reflect later
        // registrations. Duplicates across methods are kept.
        if (sAllPackageName == null || sAllPackageName.size() <= 0) {
            sAllPackageName = new ArrayList<String>();
            ArrayList<String> engineList = this.getSupportEngine();
            for (int i = 0; i < engineList.size(); i++) {
                String engine_name = engineList.get(i);
                ArrayList<String> inputMethodKeyList = InvocationProxy.getSupportMethod(context, engine_name);
                if (inputMethodKeyList != null) {
                    for (String methodKey : inputMethodKeyList) {
                        String[] inputPackageName = InvocationProxy.getInputPackageName(
                                context, engine_name, methodKey);
                        if (inputPackageName != null) {
                            for (String name : inputPackageName) {
                                sAllPackageName.add(name);
                            }
                        }
                    }
                }
            }
            if (IMELog.isLoggable(DEBUG)) {
                IMELog.i(
                        false,
                        TAG,
                        ClassTAG + "getEngineSupportInputMethod - "
                                + sAllPackageName.toString());
            }
        }
        // Exact, case-sensitive match, unlike the case-insensitive check in
        // AbstractEngineInfo.isContainsPackage.
        return sAllPackageName.contains(packageName);
    }

    public Object getEngineInfo(String engine_name){
        // The registered PackageLoaderIntf typed as Object, or null for an unknown name; callers
        // must cast it.
        return InvocationProxy.getPackageInfo(engine_name);
    }
}
