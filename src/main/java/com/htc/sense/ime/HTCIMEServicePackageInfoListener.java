/*
 * Listener that receives the target app's PackageInfo once TargetPackageInfoGetterTask reports it.
 */
package com.htc.sense.ime;

import android.content.pm.PackageInfo;

import com.htc.sense.ime.compat.AppWorkaroundsUtils;
import com.htc.sense.ime.compat.TargetPackageInfoGetterTask;

class HTCIMEServicePackageInfoListener implements
        TargetPackageInfoGetterTask.OnTargetPackageInfoKnownListener {

    final HTCIMEService service ;
    HTCIMEServicePackageInfoListener(HTCIMEService s) {
        service = s ;
    }

    /**
     * Hands the PackageInfo to the AppWorkaroundsUtils singleton.
     */
    public void onTargetPackageInfoKnown(final PackageInfo packageInfo) {
        AppWorkaroundsUtils.getInstance().setPackageInfo(packageInfo);

    }
}
