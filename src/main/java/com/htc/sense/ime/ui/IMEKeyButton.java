/*
 * A LinearLayout that holds one lazily created ImageButton, centered and not clickable, so clicks
 * are handled by the layout rather than the icon.
 */
package com.htc.sense.ime.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class IMEKeyButton extends LinearLayout
{
    ImageButton mIcon;
    Context mContext;

    public IMEKeyButton(Context context) {
        super(context);
        mContext = context;
    }

    public void setIcon(int resId) {
        ImageButton icon = getIcon();
        if(icon != null) {
            icon.setImageResource(resId);
            icon.setBackground(null);
            icon.setClickable(false);
            // The icon is added only when it has no parent yet; a later call reuses the same view.
            if(icon.getParent() == null) {
                addView(icon);
            }
            LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) icon.getLayoutParams();
            // The layout params exist only after addView, so the gravity is set after it.
            para.gravity = Gravity.CENTER;
        }
    }

    private ImageButton getIcon() {
        // The button is created once and reused, and stays null without a context, so setIcon does
        // nothing.
        if(null == mIcon && null != mContext) {
            mIcon = new ImageButton(mContext);
        }
        return mIcon;
    }
}
