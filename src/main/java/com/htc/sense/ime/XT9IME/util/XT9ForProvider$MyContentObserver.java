/*
 * Watches the UDB change URI and on each change only raises the shared reload flag. The actual
 * nativeDLMReload call waits for the provider's next initEngine, under its lock.
 */
package com.htc.sense.ime.XT9IME.util;

import android.database.ContentObserver;
import android.os.Handler;

import com.htc.sense.ime.util.IMELog;

 class XT9ForProvider$MyContentObserver
  extends ContentObserver
{
     final XT9ForProvider provider;
  
    public XT9ForProvider$MyContentObserver(final XT9ForProvider provider, final Handler handler) {
        super(handler);
        this.provider = provider;
    }
    
    @Override
    public void onChange(final boolean selfChange) {
        if (IMELog.isLoggable(1)) {
            IMELog.d(false, "XT9ForProvider", "[MyContentObserver.onChange]");
        }
        XT9ForProvider.sUDBNeedReload = true;
    }
}
