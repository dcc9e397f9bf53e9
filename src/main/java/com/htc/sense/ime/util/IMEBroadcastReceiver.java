/*
 * Broadcast receiver that an activity sets up and then registers with its context. It reacts to
 * two actions: a close-system-dialogs broadcast finishes the given activity, and a status bar tap
 * scrolls the given list to its first item. The listen methods store their target and add the
 * matching action to one shared IntentFilter; addAction adds other actions but is refused once
 * registered. The mIsRegistered flag guards register and unregister so each takes effect once per
 * cycle, and both do nothing when the context is null.
 */
package com.htc.sense.ime.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.widget.ListView;

public class IMEBroadcastReceiver extends BroadcastReceiver
{
    private static final String LOG_TAG = "IMEBroadcastReceiver";

    public static final String ACTION_TAP_ON_STATUS_BAR = "com.htc.intent.action.STATUS_BAR_TAP_EVENT";

    private Context mContext = null;
    private Activity mActivity = null;
    private ListView mListView = null;
    private IntentFilter mIntentFilter = new IntentFilter();
    /**
     * True between a successful register and the next unregister; addAction, register and
     * unregister all check it.
     */
    private boolean mIsRegistered = false;

    public IMEBroadcastReceiver(Context context)
    {
        if (IMELog.isLoggable(IMELog.INNER_DEBUG))
        {
            IMELog.i(false, LOG_TAG, "context=" + context);
        }

        // A null context is logged but still stored, and register and unregister then do nothing.
        if (context == null)
        {
            Log.w(LOG_TAG, "context null is not valid!!");
        }

        mContext = context;
    }

    public void onReceive(Context context, Intent intent)
    {
        if (intent == null)
        {
            Log.w(LOG_TAG, "[onReceive] intent is null!!");
            return;
        }

        String action = intent.getAction();

        if (IMELog.isLoggable(IMELog.DEBUG_FLAG))
        {
            IMELog.i(false, LOG_TAG, "[onReceive, " + mContext + "] " + intent);
        }

        // Each action does nothing if its target was never supplied through the matching listen
        // method.
        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
        {
            if (mActivity != null)
            {
                mActivity.finish();
            }
        }
        else if (action.equals(ACTION_TAP_ON_STATUS_BAR))
        {
            if (mListView != null)
            {
                mListView.setSelection(0);
            }
        }
    }

    public void addAction(String action)
    {
        if (mIsRegistered)
        {
            Log.w(LOG_TAG, "[addAction] please call addAction before registration!!");
            return;
        }

        if (action != null)
        {
            mIntentFilter.addAction(action);
        }
    }

    public IntentFilter getIntentFilter()
    {
        return mIntentFilter;
    }

    public void register()
    {
        if ((mContext != null) && !mIsRegistered)
        {
            // Because of the permission argument, only broadcasters holding that permission are
            // delivered. The null scheduler makes onReceive run on the main thread.
            mContext.registerReceiver(this, mIntentFilter, "com.htc.permission.APP_PLATFORM", null);
            mIsRegistered = true;
        }
    }

    public void unregister()
    {
        if ((mContext != null) && mIsRegistered)
        {
            // The flag keeps this from running for a receiver that is not registered, which
            // unregisterReceiver rejects with an exception.
            mContext.unregisterReceiver(this);
            mIsRegistered = false;
        }
    }

    public void listenCloseSystemDialog(Activity activity)
    {
        if (activity != null)
        {
            mActivity = activity;
            mIntentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        }
        else
        {
            Log.w(LOG_TAG, "[listenCloseSystemDialog] invalid null input!!");
        }
    }

    public void listenTapStatusBar(ListView listView)
    {
        if (listView != null)
        {
            mListView = listView;
            mIntentFilter.addAction(ACTION_TAP_ON_STATUS_BAR);
        }
        else
        {
            Log.w(LOG_TAG, "[listenTapStatusBar] invalid null input!!");
        }
    }
}
