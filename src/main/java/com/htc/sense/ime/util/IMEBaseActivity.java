/*
 * Base activity for the IME's screens. It applies the HTC theme and builds an action bar with a
 * back button that finishes the activity and an optional add button, then forwards lifecycle calls
 * to the theme helper. Subclasses turn features on by setting the protected fields before they are
 * read: mNeedActionBarRightButton before onCreate, mIMEBroadcastReceiver before onStart, and
 * mNeedMenuItem before the options menu is built. The add button runs the addNewAction hook, and
 * setActionBarText puts a title into the bar built during onCreate.
 */
package com.htc.sense.ime.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.htc.sense.ime.NonAndroidSDK;
import com.htc.sense.ime.R;
import com.htc.sense.ime.ui.AddWordDialog;

public abstract class IMEBaseActivity extends Activity
{
    private static final String LOG_TAG = "IMEBaseActivity";
    private static final int DEBUG = IMELog.INNER_DEBUG;
    private NonAndroidSDK.ActionBarContainerWrapper mActionBarContainerWrapper;

    /**
     * When false, onCreateOptionsMenu returns true without letting the base class add anything.
     */
    protected boolean mNeedMenuItem = false;
    protected boolean mNeedActionBarRightButton = false;
    protected IMEBroadcastReceiver mIMEBroadcastReceiver = null;
    /**
     * Created with the field, so it exists before onCreate runs; it receives the create, resume,
     * configuration-change and destroy calls.
     */
    protected NonAndroidSDK.HtcThemeUtilForActivity mHtcThemeUtilForActivity = new NonAndroidSDK.HtcThemeUtilForActivity(this);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        if (IMELog.isLoggable(DEBUG)) IMELog.i(false, LOG_TAG, "onCreate, " + this);

        super.onCreate(savedInstanceState);

        setTheme(R.style.Theme_HTC);
        // The add-word dialog gets an extra button style on top of the HTC theme; applyStyle with
        // force set to true lets it override attributes the theme already set.
        if (this instanceof AddWordDialog)
        {
            getTheme().applyStyle(R.style.AddWordDefaultButtenStyle, true);
        }

        mActionBarContainerWrapper = new NonAndroidSDK.ActionBarContainerWrapper(getWindow(), getActionBar());
        mActionBarContainerWrapper.setBackUpEnabled(true);
        mActionBarContainerWrapper.setBackUpOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        // Read only here, so setting it after onCreate has no effect.
        if (mNeedActionBarRightButton && (mActionBarContainerWrapper != null))
        {
            NonAndroidSDK.ActionBarItemViewWrapper addItem = new NonAndroidSDK.ActionBarItemViewWrapper(this);
            addItem.setIcon(R.drawable.ic_mp_you_tab_add_alpha);

            addItem.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    addNewAction();
                }
            });

            mActionBarContainerWrapper.addRightView(addItem.getActionBarItemView());
        }

        mHtcThemeUtilForActivity.onCreate();
    }

    @Override
    protected void onStart()
    {
        if (IMELog.isLoggable(DEBUG)) IMELog.i(false, LOG_TAG, "onStart, " + this);

        super.onStart();

        // The receiver is registered in onStart and unregistered in onStop, so it listens only
        // while the activity is visible. The registered flag inside the receiver makes repeated
        // calls harmless.
        if (mIMEBroadcastReceiver != null)
        {
            mIMEBroadcastReceiver.register();
        }
    }

    @Override
    protected void onStop()
    {
        if (IMELog.isLoggable(DEBUG)) IMELog.i(false, LOG_TAG, "onStop, " + this);

        if (mIMEBroadcastReceiver != null)
        {
            mIMEBroadcastReceiver.unregister();
        }

        super.onStop();
    }

    @Override
    protected void onResume()
    {
        if (IMELog.isLoggable(DEBUG)) IMELog.i(false, LOG_TAG, "onResume, " + this);

        super.onResume();

        mHtcThemeUtilForActivity.onResume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        mHtcThemeUtilForActivity.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        if (IMELog.isLoggable(DEBUG)) IMELog.i(false, LOG_TAG, "onConfigurationChanged, " + this);

        super.onConfigurationChanged(newConfig);

        mHtcThemeUtilForActivity.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return mNeedMenuItem ? super.onCreateOptionsMenu(menu) : true;
    }

    /**
     * Empty hook run by the action bar add button; subclasses that set mNeedActionBarRightButton
     * override it.
     */
    protected void addNewAction()
    {
    }

    public void showToast(String str)
    {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    protected void setActionBarText(int titleId)
    {
        setActionBarText(getString(titleId));
    }

    /**
     * Does nothing before onCreate has built the wrapper. Each call builds a new text view and
     * passes it to addCenterView.
     */
    protected void setActionBarText(String title)
    {
        if (mActionBarContainerWrapper != null)
        {
            NonAndroidSDK.ActionBarDropDownWrapper actionBarText = new NonAndroidSDK.ActionBarDropDownWrapper(this);
            actionBarText.setPrimaryText(title);
            mActionBarContainerWrapper.addCenterView(actionBarText.getActionBarText());
        }
    }
}
