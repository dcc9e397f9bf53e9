/*
 * Base for settings screens. It applies the HTC theme, builds an action bar with a title and a
 * back button, and records setting changes for backup. Subclasses raise a modification level
 * through setModifiedLevel while the user edits. In onPause the level is saved only when it
 * exceeds the level already stored; the backup service is then notified, a system setting flag is
 * set and the level is reset. getActionBarTitle can be overridden to change the title shown.
 */
package com.htc.sense.ime.util;

import android.app.backup.BackupManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.NonAndroidSDK;
import com.htc.sense.ime.R;

public abstract class IMEGenericPreferenceActivity extends NonAndroidSDK.GenericPreferenceActivity
{
    /**
     * Highest level passed to setModifiedLevel since the last save; zero means there is nothing to
     * save.
     */
    protected int mModifiedFlag = 0;

    private BackupManager mBackupManager = null;
    private NonAndroidSDK.HtcThemeUtilForActivity mHtcThemeUtilForActivity = new NonAndroidSDK.HtcThemeUtilForActivity(this);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Set before super.onCreate so the theme is in place when the base class builds its views.
        setTheme(R.style.Theme_HTC);
        super.onCreate(savedInstanceState);
        getTheme().applyStyle(R.style.SettingsOverscrollPadding, true);
        if (mBackupManager == null)
        {
            mBackupManager = new BackupManager(this);
        }

        setTitle(getActionBarTitle());

        NonAndroidSDK.ActionBarDropDownWrapper actionBarText = new NonAndroidSDK.ActionBarDropDownWrapper(this);
        actionBarText.setPrimaryText(getActionBarTitle());

        NonAndroidSDK.ActionBarContainerWrapper actionBar = new NonAndroidSDK.ActionBarContainerWrapper(getWindow(), getActionBar());
        actionBar.addCenterView(actionBarText.getActionBarText());
        actionBar.setBackUpEnabled(true);
        actionBar.setBackUpOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        View content = findViewById(android.R.id.content);
        if (content instanceof ViewGroup)
        {
            // Only the first child of the content view is told to fit system windows, so its
            // content is padded clear of the system bars.
            View child = ((ViewGroup)content).getChildAt(0);
            if (child != null)
            {
                child.setFitsSystemWindows(true);
            }
        }

        mHtcThemeUtilForActivity.onCreate();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        mHtcThemeUtilForActivity.onResume();
    }

    @Override
    protected void onPause()
    {
        SharedPreferences sharedPref = SIPUtils.forceGetLatestSP(this);
        // Example: with 2 stored and a flag of 3, the code writes 3 and resets the flag. With 3
        // stored and a flag of 2, nothing is written and the flag stays at 2.
        if (mModifiedFlag > 0 && mModifiedFlag > sharedPref.getInt("MODIFIED", 0))
        {
            sharedPref.edit().putInt("MODIFIED", mModifiedFlag).apply();
            mBackupManager.dataChanged();
            HTCIMMData.SettingUtil.System.putInt(this, getContentResolver(), "htc.ime.settings.modified", 1);
            mModifiedFlag = 0;
        }

        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        mHtcThemeUtilForActivity.onDestroy();
    }

    protected String getActionBarTitle()
    {
        return getTitle().toString();
    }

    public void setModifiedLevel(int level)
    {
        // Only ever raises the level: calls with 3 and then 1 leave it at 3.
        if (level > mModifiedFlag)
        {
            mModifiedFlag = level;
        }
    }
}
