/*
 * Runs the scheduled reload through the handler's generator, wrapped in start and end log
 * messages.
 */
package com.htc.sense.ime.util;

class UpdateTask implements Runnable
{
    final UpdateHandler handler;

    UpdateTask(UpdateHandler updatehandler)
    {
        handler = updatehandler;
    }

    public void run()
    {
        if(IMELog.isLoggable(3))
            IMELog.d(false, "ContactsDBGenerator", "MSG_UPDATE_DB - start");
        // Does nothing unless ContactsObserver set mRequiresReload before scheduling this task.
        handler.generator.loadContactsDB();
        if(IMELog.isLoggable(3))
            IMELog.i(false, "ContactsDBGenerator", "MSG_UPDATE_DB - end");
    }
}
