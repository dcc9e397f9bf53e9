/*
 * Runs the initial contact load off the constructing thread.
 */
package com.htc.sense.ime.util;

class LoadTask implements Runnable
{
    final ContactsDBGenerator generator;

    LoadTask(ContactsDBGenerator contactsdbgenerator)
    {
        generator = contactsdbgenerator;
    }

    public void run()
    {
        generator.loadContactsDB();
    }
}
