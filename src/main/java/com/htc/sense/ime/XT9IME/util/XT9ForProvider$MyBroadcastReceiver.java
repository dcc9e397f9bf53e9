/*
 * Listens for the quick-boot power-off broadcast and has the owning provider unregister its
 * receiver and content observer. A null intent is logged and ignored, and other actions are only
 * logged.
 */
package com.htc.sense.ime.XT9IME.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.htc.sense.ime.util.IMELog;

class XT9ForProvider$MyBroadcastReceiver
  extends BroadcastReceiver
{
  final XT9ForProvider provider;
  
  XT9ForProvider$MyBroadcastReceiver(XT9ForProvider provider)
  {
    this.provider = provider;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    if (intent == null)
    {
      Log.w("XT9ForProvider", "[onReceive] intent is null!!");
      return;
    }
    String action = intent.getAction();
    if (IMELog.isLoggable(3)) {
      IMELog.i(false, "XT9ForProvider", "[MyBroadcastReceiver.onReceive] " + action);
    }
    if (action.equals("com.htc.intent.action.QUICKBOOT_POWEROFF")) {
      // unregisterAll nulls the shared fields, so the next provider construction registers both
      // again.
      this.provider.unregisterAll();
    }
  }
}
