/*
 * Receives the delayed reload message and runs the rebuild on a new low-priority thread, keeping
 * file work off the handler's thread.
 */
package com.htc.sense.ime.util;

import android.os.Handler;
import android.os.Message;

class UpdateHandler extends Handler
{
    final ContactsDBGenerator generator;

    UpdateHandler(ContactsDBGenerator contactsdbgenerator)
    {
        generator = contactsdbgenerator;
    }

    public void handleMessage(Message message)
    {
          switch(message.what){
            case 1:
                // Drops any further queued reload messages, so only one rebuild starts per batch.
                removeMessages(1);
                Thread newThread = new Thread(new UpdateTask(this));
                newThread.setPriority(Thread.MIN_PRIORITY);
                newThread.start();
                break;
                default:
                break;
          }
    }
}
