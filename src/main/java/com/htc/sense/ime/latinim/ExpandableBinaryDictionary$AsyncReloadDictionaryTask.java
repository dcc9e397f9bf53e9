/*
 * Thread started by asyncReloadDictionaryIfRequired. It runs syncReloadDictionaryInternal once for
 * its dictionary and then ends.
 */
package com.htc.sense.ime.latinim;

class ExpandableBinaryDictionary$AsyncReloadDictionaryTask extends Thread {
    final ExpandableBinaryDictionary dictionary;

    ExpandableBinaryDictionary$AsyncReloadDictionaryTask(ExpandableBinaryDictionary dictionaryInstance) {
        dictionary = dictionaryInstance;
    }

    public void run() {
        dictionary.syncReloadDictionaryInternal();
    }
}
