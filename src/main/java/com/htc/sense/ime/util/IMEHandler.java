/*
 * Handler that drives a progress dialog and a closing toast for a long task. It holds its owner
 * through a soft reference and needs that owner to be a Context to create either one. Callers
 * prepare the dialog with setProgressDialog, send MSG_PROGRESS_START, optionally update max and
 * progress, then send MSG_PROGRESS_STOP. The stop message fills the bar and queues
 * MSG_DISMISS_PROGRESS_DIALOG one second later, which closes and drops the dialog and shows the
 * finish toast. The dialog and the toast text are shared across runs on this handler.
 */
package com.htc.sense.ime.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.lang.ref.SoftReference;

public class IMEHandler extends Handler
{
    private static final String LOG_TAG = "IMEHandler";

    public static final int MSG_PROGRESS_START = 100001;
    public static final int MSG_PROGRESS_STOP = 100002;
    public static final int MSG_DISMISS_PROGRESS_DIALOG = 100003;

    /**
     * Not cleared after it is shown, so every later run shows it too until it is replaced.
     */
    private String mToastMsg = null;
    private ProgressDialog mPDialog = null;
    private boolean mIsShowProgress = false;
    /**
     * Lets the owner be reclaimed. get() then returns null, and the toast step skips when the
     * result is not a Context.
     */
    protected SoftReference<Object> mRef;

    /**
     * The implicit super() binds the handler to the looper of the thread that constructs it, so
     * messages are handled on that thread.
     */
    public IMEHandler(Object object)
    {
        mRef = new SoftReference<Object>(object);
    }

    public void setFinishToastMsg(String str)
    {
        mToastMsg = str;
    }

    public void setProgressDialog(String title, CharSequence message, boolean isShowProgress)
    {
        // The last run's delayed dismiss would close the dialog of this one.
        removeMessages(MSG_DISMISS_PROGRESS_DIALOG);
        // The existing dialog is reused until the dismiss message drops it. A null title or
        // message keeps what the dialog already shows.
        if (mPDialog == null)
        {
            Object object = mRef.get();
            if (object instanceof Context)
            {
                mPDialog = new ProgressDialog((Context)object);
            }
            else
            {
                Log.w(LOG_TAG, "Can not create ProgressDialog!");
            }
        }

        if (title != null)
        {
            mPDialog.setTitle(title);
        }

        if (message != null)
        {
            mPDialog.setMessage(message);
        }

        mIsShowProgress = isShowProgress;
    }

    public void setProgressDialogMax(int max)
    {
        // Ignored unless the last setProgressDialog call asked for a progress bar.
        if (mIsShowProgress)
        {
            mPDialog.setMax(max);
        }
    }

    public void setProgressDialogProgress(int progress)
    {
        if (mIsShowProgress)
        {
            mPDialog.setProgress(progress);
        }
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case MSG_PROGRESS_START:
            {
                if (mPDialog != null && mPDialog.isShowing())
                {
                    mPDialog.dismiss(); // force to dismiss the previous one.
                }

                // The horizontal style shows a bar driven by max and progress; without it the
                // dialog keeps the default spinner style.
                if (mIsShowProgress)
                {
                    mPDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                }

                mPDialog.setCancelable(false);
                mPDialog.show();
            }
            break;

            case MSG_PROGRESS_STOP:
            {
                if (mIsShowProgress)
                {
                    // Fills the bar so the user sees it complete during the one second before it
                    // is dismissed.
                    mPDialog.setProgress(mPDialog.getMax());
                }

                mPDialog.setCancelable(true);

                // Delay 1000 ms to dismiss dialog to show finish progress
                sendEmptyMessageDelayed(MSG_DISMISS_PROGRESS_DIALOG, 1000);
            }
            break;

            case MSG_DISMISS_PROGRESS_DIALOG:
            {
                if (mPDialog != null)
                {
                    mPDialog.dismiss();
                    // Dropping the dialog makes the next setProgressDialog call create a fresh
                    // one.
                    mPDialog = null;
                }

                Object object = mRef.get();
                if (mToastMsg != null && object instanceof Context)
                {
                    Toast.makeText((Context)object, mToastMsg, Toast.LENGTH_LONG).show();
                }
            }
            break;

            default:
            {
                super.handleMessage(msg);
            }
        }
    }
}
