/*
 * Content observer that maps a changed URI's key to a ThemeType index. It reads that type's state
 * for ThemeUtils.sContext and ThemeUtils.sUserId. When the state allows, it calls the
 * ThemeChangeListener objects registered in ThemeUtils.sListeners under that index. Index 8 is
 * reported to the index 1 listeners.
 */
package com.htc.lib1.cc.theme;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.htc.lib1.theme.ThemeType;
import com.htc.lib1.theme.ThemeTypeState;

import java.util.ArrayList;

/**
 *  Class to observe particular keys for theme related changes
 */
class ThemeKeyObserverForUsers extends ContentObserver {
    public ThemeKeyObserverForUsers(Handler h) {
        super(h);
    }

    @Override 
    public void onChange(boolean selfChange, Uri uri) {
        String key = ThemeUtils.getKeyFromUri(uri);

        if(key != null) {
            Log.d("HtcThemeUtils", "[ThemeKeyObserverForUsers][onChange] type=" + key);
            for(int i = 0; i < ThemeType.getTypeCount(); i++) {
                String typeKey = ThemeType.getKey(i);
                // Checking typeKey for null keeps the equals call from throwing on a type that has
                // no key.
                if((typeKey != null) && typeKey.equals(key)) {
                    notifyObservers(i);
                    break;
                }
            }
        }
    }
    private void notifyObservers(int type)
    {
        // Except for type 0, listeners are only notified when the state is known and not waiting.
        ThemeTypeState tp = ThemeType.getState(ThemeUtils.sContext, type, ThemeUtils.sUserId);

        // Prints "na" for wait when no state is returned for the type.
        ThemeLog.log("[ThemeKeyObserverForUsers][notifyObservers] type=" + type + " wait=" + ((tp != null) ? tp.waiting : "na"));
        switch(type) {
        case 0:
            notifyListeners(type);
            break;

        // Cases 1, 8 and default share the same gate, so a null or waiting state drops the change
        // with no later retry here.
        case 1:
            if(tp == null || tp.waiting) break;

            notifyListeners(type);
            break;

        case 8:
            if(tp == null || tp.waiting) break;

            // changes of type 8 are reported to the listeners of type 1
            notifyListeners(1);
            break;

        default:
            if(tp == null || tp.waiting) break;

            notifyListeners(type);
            break;
        }
    }

    /**
     * Each listener gets the type index it was registered under; for a type 8 change that value is
     * 1.
     */
    private void notifyListeners(int type)
    {
        // sListeners must hold a non-null list for this index, or size() throws.
        ArrayList<ThemeChangeListener> allListeners = ThemeUtils.sListeners.get(type);

        for(int i = 0; i < allListeners.size(); i++)
        {
            allListeners.get(i).onThemeChange(type);
        }
    }
}
