/*
 * Receives package broadcasts and forwards install, removal and replacement events to the running
 * IME service. Added and removed events count only when they are not part of a replacement, since
 * the replaced broadcast covers that case; any other action returns early. Events are forwarded
 * only if a service instance exists. Any exception, such as an intent without a data URI, is
 * swallowed and logged at debug level.
 */
package com.htc.sense.ime.packageloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.util.IMELog;

public class PackageUpdateReceiver extends BroadcastReceiver {
    private static final String TAG = "PackageUpdateReceiver";
    private static final int DEBUG = Log.DEBUG;

    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            String action = intent.getAction();
            if(IMELog.isLoggable(DEBUG)){
            IMELog.i(false, "PackageUpdateReceiver", "onReceive - " + action);
            }
            // The data URI has the form package:<name>, so the scheme-specific part is the bare
            // package name.
            String packageName = intent.getData().getSchemeSpecificPart();
            boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

            if(action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
            }
            else if (action.equals(Intent.ACTION_PACKAGE_REMOVED) && !replacing) {
            }
            else if(action.equals(Intent.ACTION_PACKAGE_ADDED) && !replacing) {
            }
            else
            {
                return;
            }

            // If no service instance is available, the event is dropped without being queued.
            HTCIMEService service = HTCIMEService.peekInstance();
            if(IMELog.isLoggable(DEBUG)){
            IMELog.i(false, "PackageUpdateReceiver", "performPackageUpdate packageName=" + packageName + ", service=" + service);
            }
            if(service != null) {
               service.packageUpdateForReceiver(action, packageName);
            }
        }catch (Exception ex){
            if(IMELog.isLoggable(DEBUG)){
            IMELog.w(false, TAG, "Error occurred in PackageUpdateReceiver.onReceive()", "", ex);
            }
        }
    }
}
