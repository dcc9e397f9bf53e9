/*
 * Shows a one-line text hint in a popup placed directly above a given screen Y. The constructor
 * reads padding, height and font size from dimension resources and scales height and font by
 * SIPUtils' length and font scales. It then builds a centered white-on-translucent-black TextView
 * inside a LinearLayout inside an unclipped PopupWindow. showHint either updates an already
 * showing popup or shows it anchored to the IME view. hide dismisses it when magnification is on;
 * otherwise it only empties and collapses the content, keeping the popup attached for the next
 * showHint.
 */
package com.htc.sense.ime.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.R;
import com.htc.sense.ime.util.SIPUtils;

public class SpellHintWindow {

    private Context     mContext = null;
    private View        mIMMView = null;

    private PopupWindow mHintWnd = null;
    private TextView    mHintView = null;
    private LinearLayout mViewRoot = null;

    private int    mPadding  = 0;
    private int    mWndHeight = 0;
    private int    mFontSize = 0;

    public SpellHintWindow(Context nContext, View nIMMView) {
        mContext = nContext;
        mIMMView = nIMMView;
        Resources r = mContext.getResources();
        mPadding = r.getDimensionPixelSize(R.dimen.spell_hint_text_left_and_right_padding);
        int def_height = r.getDimensionPixelSize(R.dimen.spell_hint_window_hgt);
        // Example: a 40px default height with a length scale of 1.5 becomes 60px; mFontSize is
        // derived the same way from the font scale.
        mWndHeight = SIPUtils.round(def_height * SIPUtils.getLengthScale(r));
        float def_fontsize = r.getDimensionPixelSize(R.dimen.spell_hint_text_size);
        mFontSize = SIPUtils.round(def_fontsize * SIPUtils.getFontScale(r));
        inflateLayout();
    }

    private void inflateLayout() {

        mHintView = new TextView(mContext);
        mHintView.setBackgroundColor(0xB2000000);
        mHintView.setTextColor(0xFFFFFFFF);
        mHintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);
        mHintView.setGravity(Gravity.CENTER);
        mHintView.setPadding(mPadding, 0, mPadding, 0);

        mViewRoot = new LinearLayout(mContext);
        mViewRoot.addView(mHintView);

        mHintWnd = new PopupWindow(mContext);
        mHintWnd.setBackgroundDrawable(null);
        // With clipping off, a position above the screen is allowed: with absY 40 and height 60,
        // the window's y becomes -20.
        mHintWnd.setClippingEnabled(false);
        mHintWnd.setContentView(mViewRoot);
    }

    public void hide() {
        if (HTCIMMData.bMagnificationEnabled) {
            dismiss();
        } else {
            // Without magnification the popup stays showing but empty and GONE, so showHint can
            // reuse it through update instead of showing it again.
            mHintView.setText("");
            mViewRoot.setVisibility(View.GONE);
            mHintWnd.update();
        }
    }

    public void dismiss() {
        try {
            if (mHintWnd.isShowing()) {
                mHintWnd.dismiss();
            }
        } catch (Exception e) {
            Log.w("SpellHintWindow", "Error occured in dismiss()", e);
        }
    }

    public boolean isShowing() {
        return mHintWnd.isShowing();
    }

    public void showHint(String hint, int absY) {
        mHintView.setText(hint);

        Paint p = mHintView.getPaint();
        int wWidth = (int) p.measureText(hint) + mHintView.getPaddingLeft()
                         + mHintView.getPaddingRight();
        // Width is the measured text plus both paddings, clamped to the display width, so a longer
        // hint is cut at the window edge.
        wWidth = Math.min(wWidth, HTCIMMData.mDisplayWidth);
        int wHeight = mWndHeight;

        mViewRoot.setVisibility(View.VISIBLE);

        // place the hint window right above absY
        if (mHintWnd.isShowing()) {
            // The hint is always placed at x 0; only y and size follow the text.
            mHintWnd.update(0, absY - wHeight, wWidth, wHeight);
        } else {
            mHintWnd.setWidth(wWidth);
            mHintWnd.setHeight(wHeight);
            try {
                // A failure to show is logged and swallowed, leaving the popup hidden.
                mHintWnd.showAtLocation(mIMMView, Gravity.NO_GRAVITY, 0, absY - wHeight);
            } catch (Exception e) {
                Log.w("SpellHintWindow", "Error occured in showAtLocation()", e);
            }
        }
    }

    public void preShow() {
        mHintView.setText("");
        mViewRoot.setVisibility(View.GONE);
    }
}
