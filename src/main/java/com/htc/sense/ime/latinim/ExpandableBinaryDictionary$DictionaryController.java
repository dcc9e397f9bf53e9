/*
 * Reentrant lock that guards the binary dictionary, plus volatile request and update timestamps.
 * isOutOfDate is true when a request is stamped after the last reload's start time.
 */
package com.htc.sense.ime.latinim;

import java.util.concurrent.locks.ReentrantLock;

class ExpandableBinaryDictionary$DictionaryController extends ReentrantLock {
    private static final long serialVersionUID = 1L;
    volatile long mLastUpdateTime = 0;
    volatile long mLastUpdateRequestTime = 0;

    final boolean isOutOfDate() {
        return (mLastUpdateRequestTime > mLastUpdateTime);
    }
}
