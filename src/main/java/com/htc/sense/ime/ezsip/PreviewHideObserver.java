/*
 * Wakes every thread waiting on the view's sync object when told the preview is hidden, then lets
 * the view finish its hide handling.
 */
package com.htc.sense.ime.ezsip;

import java.util.Observable;
import java.util.Observer;

class PreviewHideObserver implements Observer {
    
    final KeyboardView keyboardView;
    PreviewHideObserver(KeyboardView keyboardview)
    {
    	keyboardView = keyboardview;
    }

    @Override
    public void update(Observable observable, Object data) {
        synchronized(keyboardView.mAWOpenedSyncForSR) {
            keyboardView.mAWOpenedSyncForSR.notifyAll();
        }
        keyboardView.showKey_PreviewGone();
    }
}
