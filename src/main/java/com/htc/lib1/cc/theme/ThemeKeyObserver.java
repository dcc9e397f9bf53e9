/*
 * Content observer that gets the key from a changed URI and looks for the first ThemeType index
 * whose key equals it. It runs IconThemeUpdater.update(true) for index 8 and
 * GlobalThemeUpdater.update(true) for index 1. Any other match, or no match, is only logged.
 */
package com.htc.lib1.cc.theme;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.htc.lib1.theme.ThemeType;

/**
 *  Class to observe particular keys for theme related changes
 */
class ThemeKeyObserver extends ContentObserver {
    public ThemeKeyObserver(Handler h) {
        super(h);
    }

    @Override 
    public void onChange(boolean selfChange, Uri uri) {
        String key = ThemeUtils.getKeyFromUri(uri);

        ThemeLog.log("[ThemeKeyObserver][onChange] type=" + key);
        Log.d("HtcThemeUtils", "[ThemeKeyObserver][onChange] type=" + key);
        // A URI with no key skips the type lookup; the change is still logged above.
        if(key != null) {
            for(int i = 0; i < ThemeType.getTypeCount(); i++) {
                if(key.equals(ThemeType.getKey(i))) {
                    switch(i) {
                    case 8:
                        IconThemeUpdater.update(true);
                        break;
                        
                    case 1:
                        GlobalThemeUpdater.update(true);
                        break;
                    }
                    // Stops at the first matching index, so a repeated key is handled only once.
                    break;
                }
            }
        }
    }
}
