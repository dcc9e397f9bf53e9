/*
 * Stand-in for the phone maker's com.htc.widget.HtcAlertDialog: the framework's alert dialog,
 * here a plain android.app.AlertDialog with its Builder.
 */
package com.htc.widget;

import android.app.AlertDialog;
import android.content.Context;

public class HtcAlertDialog extends AlertDialog
{
    protected HtcAlertDialog(Context context)
    {
        super(context);
    }

    public static class Builder extends AlertDialog.Builder
    {
        public Builder(Context context)
        {
            super(context);
        }

        public Builder(Context context, int themeResId)
        {
            super(context, themeResId);
        }
    }
}
