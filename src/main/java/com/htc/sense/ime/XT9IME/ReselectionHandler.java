/*
 * Defers reselection refreshes on the thread that created the handler. When the message fires, it
 * passes the boxed active word back to XT9EngineAdapter.featureRefreshTextReselectionInner.
 */
package com.htc.sense.ime.XT9IME;

import android.os.Handler;
import android.os.Message;

import com.htc.sense.ime.util.IMELog;

class ReselectionHandler extends Handler {
	ReselectionHandler(XT9EngineAdapter eng) {
		adapter = eng;
	}
	
	final XT9EngineAdapter	adapter;
	
	void featureRefreshReselectionLater(int activeWord) {
        // Cancels any pending refresh first, so calls at 0 ms and 100 ms produce one refresh at
        // 350 ms with the later word.
        removeMessages(MSG_TIMER_REFRESH_RESELECTION);
        final int TIME_INTERVAL = 250;
        sendMessageDelayed(obtainMessage(MSG_TIMER_REFRESH_RESELECTION, Integer.valueOf(activeWord)), TIME_INTERVAL);
        if (IMELog.isLoggable(2)) {
            IMELog.d(false, XT9EngineAdapter.TAG, "[H.featureRefreshReselectionLater]");
        }
    }
	
	void removeMessagesReselection() {
		removeMessages(MSG_TIMER_REFRESH_RESELECTION);
	}
	
	private final static int MSG_TIMER_REFRESH_RESELECTION		= 1;
	
	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case MSG_TIMER_REFRESH_RESELECTION: {
			adapter.featureRefreshTextReselectionInner((Integer) msg.obj);
			} break;
		}
	}
}
