package com.htc.sense.ime.latinim.util;

import com.htc.sense.ime.util.IMELog;

/**
 * Lock shared by every instance through the static flag, while each instance waits on its own
 * monitor.
 */
public class CoreMutex {

    private static final String TAG = CoreMutex.class.getSimpleName();
    
    // Serializes callers of hold() and release() through a single lock flag.
	
	/** The boolean of work in progress. */
	private static boolean sLock = false;
	
	// Blocks until the lock is free, then takes it.
	public synchronized void hold(String token) {
		if(IMELog.isLoggable(2)) {
			IMELog.v(false, TAG, "caller: "+token);
		}
		
		// Loops rather than waiting once, because notifyAll wakes every waiter and only one can
		// take the flag.
		while(sLock) {
			try {
				wait();
			} catch (InterruptedException e) {
				// keep waiting until the lock is released
			}
		}
		
		sLock = true;				
		
		if(IMELog.isLoggable(3)) {
			IMELog.d(false, TAG, token+" got token!");
		}
	}		
	
	public synchronized void release(String token) {
		// Clears the flag whoever calls it, so a release without a hold still frees the lock.
		sLock = false;
		
		if(IMELog.isLoggable(3)) {
			IMELog.d(false, TAG, token+" release token.");
		}
		
		notifyAll();
	}

}
