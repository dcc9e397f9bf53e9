/*
 * Marks the generator for reload when contact names, phones or emails change, and schedules a
 * single delayed reload.
 */
package com.htc.sense.ime.util;

import android.database.ContentObserver;
import android.os.Handler;

class ContactsObserver extends ContentObserver
{
    final ContactsDBGenerator generator;

    ContactsObserver(ContactsDBGenerator generator, Handler handler) {
        super(handler);
        this.generator = generator;
    }

    @Override
    public void onChange(boolean selfChange) {
        if(IMELog.isLoggable(2))
            IMELog.d(false, "ContactsDBGenerator", "name_phone_or_email update 1");
        // Only the first change while no reload is pending schedules a message, so a burst of
        // edits collapses into one reload.
        if(!generator.mRequiresReload){
            generator.mRequiresReload = true;
            if(IMELog.isLoggable(3))
                IMELog.d(false, "ContactsDBGenerator", "[onChange] name_phone_or_email update 2");
            // reload the contact words one hour later
            generator.mHandler.sendEmptyMessageDelayed(1, 3600000L);
        }
    }
}
