/*
 * Abstract activity base that gives subclasses a footer bar with a commit button and a cancel
 * button. The two buttons are found by id according to the current orientation, with commit and
 * cancel swapping ids between portrait and landscape. initBtn gives them default texts and click
 * listeners; showFooter calls it before making the bar visible, and a configuration change calls
 * it again while the bar is visible. One shared lock flag lets only the first click on either
 * button reach the subclass action.
 */
package com.htc.sense.ime.util;

import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;

import com.htc.sense.ime.R;

public abstract class IMEWithFooterActivity extends IMEBaseActivity {

    /**
     * Cached after the first successful lookup; if the layout has no footerBar it stays null and
     * every call searches again.
     */
    private View mFooterBar = null;
    /**
     * Shared by both button listeners and set on any click, so after the first click on either
     * button neither action runs again; nothing in this class clears it.
     */
    boolean mBtnLockFlag = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait and landscape use different footer buttons, so set them up
        // again while the footer is shown.
        View footerBar = getFooterBar();
        if (footerBar != null) {
            if (View.VISIBLE == footerBar.getVisibility()) {
                // initBtn also resets both button texts to their defaults, so any custom text set
                // earlier is overwritten here.
                initBtn();
            }
        }
    }

    /**
     * Does nothing when the footer bar or the button cannot be found.
     */
    protected void setCommitFooterBtnText(String text) {
        TextView btn = getCommitFooterBtn();
        if (btn != null) {
            btn.setText(text);
        }
    }

    public void setCommitFooterBtnEnabled(boolean isEnabled) {
        TextView btn = getCommitFooterBtn();
        if (btn != null) {
            btn.setEnabled(isEnabled);
        }
    }

    protected void setCancelFooterBtnText(String text) {
        TextView btn = getCancelFooterBtn();
        if (btn != null) {
            btn.setText(text);
        }
    }

    protected void setCancelFooterBtnEnabled(boolean isEnabled) {
        TextView btn = getCancelFooterBtn();
        if (btn != null) {
            btn.setEnabled(isEnabled);
        }
    }

    /**
     * Call any text setters after this, because initBtn replaces the commit text with the default
     * delete label.
     */
    protected void showFooter() {
        initBtn();
        View footerbar = getFooterBar();
        if (footerbar != null) {
            footerbar.setVisibility(View.VISIBLE);
        }
    }

    private View getFooterBar() {
        if (mFooterBar == null) {
            mFooterBar = findViewById(R.id.footerBar);
        }
        return mFooterBar;
    }

    private TextView getCommitFooterBtn() {
        TextView btn = null;
        View footerBar = getFooterBar();
        if (footerBar != null) {
            // Portrait picks cw_btn; any other orientation picks cw_btn_land. The lookup searches
            // the whole activity view, and the footer bar only gates whether a lookup happens.
            btn = (TextView) findViewById((getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                    ? R.id.cw_btn
                    : R.id.cw_btn_land);
        }
        return btn;
    }

    private TextView getCancelFooterBtn() {
        TextView btn = null;
        View footerBar = getFooterBar();
        if (footerBar != null) {
            // Takes the opposite id from the commit button, so the same two views swap roles when
            // the orientation changes.
            btn = (TextView) findViewById((getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                    ? R.id.cw_btn_land
                    : R.id.cw_btn);
        }
        return btn;
    }

    /**
     * Each call installs new listeners, replacing the previous ones, but the lock flag is a field
     * and survives the replacement.
     */
    private void initBtn() {
        TextView btn = getCommitFooterBtn();
        if (btn != null) {
            btn.setText(R.string.pref_im_delete);
            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only the first click runs the action
                    if (!mBtnLockFlag) {
                        commitFooterBtnAction();
                    }
                        // The flag is set even when the action was skipped, so it stays true after
                        // the first click.
                        mBtnLockFlag=true;
                }
            });
        }

        btn = getCancelFooterBtn();
        if (btn != null) {
            btn.setText(R.string.cancel);
            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only the first click runs the action
                    if (!mBtnLockFlag) {
                        cancelFooterBtnAction();
                    }
                    mBtnLockFlag=true;
                }
            });
        }
    }

    /**
     * Reached at most once per activity instance through the footer, because of the shared lock
     * flag.
     */
    protected abstract void commitFooterBtnAction();

    protected abstract void cancelFooterBtnAction();
}
