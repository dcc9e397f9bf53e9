/*
 * Wraps a BinaryDictionary that a subclass loads on a background thread. loadDictionary stamps a
 * request time and starts an AsyncReloadDictionaryTask if the dictionary is missing or out of
 * date. That thread takes the controller lock, calls loadDictionaryAsync, and records its start
 * time as the last update. getShorcutInfo uses tryLock, so it returns null rather than wait while
 * the lock is held. close and the swap in setBinaryDictionary go through the same lock.
 */
package com.htc.sense.ime.latinim;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.UDBEntry;

public abstract class ExpandableBinaryDictionary
{
    private static final String TAG = ExpandableBinaryDictionary.class.getSimpleName();

    protected final Context mContext;
    private BinaryDictionary mBinaryDictionary;
    /**
     * The lock and timestamps are shared between caller threads and reload threads.
     */
    private final ExpandableBinaryDictionary$DictionaryController mLocalDictionaryController = new ExpandableBinaryDictionary$DictionaryController();

    /**
     * Loads the dictionary; called from the reload thread while holding the lock
     */
    protected abstract void loadDictionaryAsync();

    public ExpandableBinaryDictionary( Context context )
    {
        mContext = context;
        mBinaryDictionary = null;
    }

    /**
     * Afterwards mBinaryDictionary is null, so isReloadRequired is true and the next
     * loadDictionary starts a reload.
     */
    public void close()
    {
        mLocalDictionaryController.lock();
        try
        {
            if( mBinaryDictionary != null )
            {
                mBinaryDictionary.close();
                mBinaryDictionary = null;
            }
        }
        finally
        {
            mLocalDictionaryController.unlock();
        }
    }

    /**
     * Does not block. It returns null when another thread holds the lock, when no dictionary is
     * loaded, or when the lookup itself gives null.
     */
    public final UDBEntry getShorcutInfo( String value )
    {
        UDBEntry pair = null;

        if( mLocalDictionaryController.tryLock() )
        {
            try
            {
                if( mBinaryDictionary != null )
                {
                    pair = mBinaryDictionary.getShortcutPair( value );
                }
            }
            finally
            {
                mLocalDictionaryController.unlock();
            }
        }
        return pair;
    }

    /**
     * The request is stamped before the check. Example: last update at 100 and request at 200
     * makes 200 > 100, so a reload thread starts.
     */
    protected void loadDictionary()
    {
        mLocalDictionaryController.mLastUpdateRequestTime = SystemClock.uptimeMillis();
        asyncReloadDictionaryIfRequired();
    }

    /**
     * On the reload thread the lock is already held, and because it is reentrant the inner
     * lock/unlock pair just nests. The old dictionary is closed only after the reference is
     * swapped. The first-load branch assigns without taking the lock.
     */
    protected void setBinaryDictionary( BinaryDictionary dictionary )
    {
        if( IMELog.isLoggable( Log.DEBUG ) )
        {
            IMELog.d( TAG, "Loading binary dictionary request=" + mLocalDictionaryController.mLastUpdateRequestTime + " update=" + mLocalDictionaryController.mLastUpdateTime );
        }

        if( mBinaryDictionary != null )
        {
            BinaryDictionary oldDictionary = mBinaryDictionary;
            mLocalDictionaryController.lock();
            mBinaryDictionary = dictionary;
            mLocalDictionaryController.unlock();
            oldDictionary.close();
        }
        else
        {
            mBinaryDictionary = dictionary;
        }
    }

    /**
     * The reload argument is not read: each call stamps a new request time, but no thread starts
     * until the next asyncReloadDictionaryIfRequired or loadDictionary call.
     */
    protected void setRequiresReload( boolean reload )
    {
        long updateTime = SystemClock.uptimeMillis();
        mLocalDictionaryController.mLastUpdateRequestTime = updateTime;
        if( IMELog.isLoggable( Log.DEBUG ) )
        {
            IMELog.d( false, TAG, "Reload request: request=" + updateTime + " update=" + mLocalDictionaryController.mLastUpdateTime );
        }
    }

    /**
     * Checked on the caller's thread without the lock, so two quick calls can each start a thread.
     * The second thread rechecks under the lock and skips loading if the first already covered the
     * request.
     */
    void asyncReloadDictionaryIfRequired()
    {
        if( isReloadRequired() )
        {
            if( IMELog.isLoggable( Log.DEBUG ) )
            {
                IMELog.d( false, TAG, "Starting AsyncReloadDictionaryTask" );
            }
            new ExpandableBinaryDictionary$AsyncReloadDictionaryTask( this ).start();
        }
    }

    private boolean isReloadRequired()
    {
        // The binary dictionary has never been loaded, or has been closed, or is out of date
        return ( mBinaryDictionary == null || mLocalDictionaryController.isOutOfDate() );
    }

    /**
     * Loads the dictionary if required
     */
    final void syncReloadDictionaryInternal()
    {
        mLocalDictionaryController.lock();
        try
        {
            long startTime = SystemClock.uptimeMillis();
            // Rechecked under the lock because state may have changed since the unlocked check in
            // asyncReloadDictionaryIfRequired.
            if( mBinaryDictionary == null || mLocalDictionaryController.isOutOfDate() )
            {
                loadDictionaryAsync();
            }
            // The start time is recorded, not the finish time, so a request stamped during a load
            // stays out of date. Example: start 100, request 150 during the load, update set to
            // 100, and 150 > 100 triggers another reload. The time is written even when no load
            // ran.
            mLocalDictionaryController.mLastUpdateTime = startTime;
        }
        finally
        {
            mLocalDictionaryController.unlock();
        }
    }

    public void dumpBinaryDictionary()
    {
        // Takes no lock and throws NullPointerException if no dictionary is loaded.
        mBinaryDictionary.dumpLog();
    }
}
