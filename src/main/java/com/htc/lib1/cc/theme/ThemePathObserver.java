/*
 * Content observer that logs each change and calls ThemeUtils.updateThemePath(true), whatever URI
 * or selfChange value it receives.
 */
package com.htc.lib1.cc.theme;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

class ThemePathObserver extends ContentObserver {
    public ThemePathObserver(Handler h) {
        super(h);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        Log.d("HtcThemeUtils", "[ThemePathObserver.onChange] selfChange=" + selfChange + ", uri=" + uri);
        ThemeUtils.updateThemePath(true);
    }
}
