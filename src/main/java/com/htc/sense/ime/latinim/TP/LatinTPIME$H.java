/*
 * Debounces reselection refreshes on the owning IME's thread: featureRefreshReselectionLater
 * replaces any pending what-1 message with one carrying the key action, and handleMessage later
 * unboxes it and calls reselectionPD_RefreshInner.
 */
package com.htc.sense.ime.latinim.TP;

import android.os.Handler;
import android.os.Message;

import com.htc.sense.ime.util.IMELog;

class LatinTPIME$H extends Handler {
    final LatinTPIME tpIme;

    LatinTPIME$H(LatinTPIME tpIme) {
        this.tpIme = tpIme;
    }

    void featureRefreshReselectionLater(int keyAction) {
        // Dropping the pending message first means rapid calls within 500 ms collapse into one
        // refresh that uses the latest key action.
        removeMessages(1);
        sendMessageDelayed(obtainMessage(1, Integer.valueOf(keyAction)), 500);
        if (IMELog.isLoggable(2)) {
            IMELog.d(false, LatinTPIME.TAG, "[H.featureRefreshReselectionLater]");
        }
    }

    void removeMessagesReselection() {
        removeMessages(1);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                this.tpIme.reselectionPD_RefreshInner(((Integer) msg.obj).intValue());
                return;
            default:
                return;
        }
    }
}
