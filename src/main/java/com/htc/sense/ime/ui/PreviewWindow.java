/*
 * Wraps a non-touchable PopupWindow that shows a single line of preview text near a point in a
 * parent view. Callers set the text with setContent and the size with setDimension, both returning
 * this for chaining, then call show with coordinates and later dismiss. The getters expose the
 * text size, typeface and content padding of the inflated layout.
 */
package com.htc.sense.ime.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.NonAndroidSDK;
import com.htc.sense.ime.R;
import com.htc.sense.ime.util.SIPUtils;

public class PreviewWindow {
    private static final String TAG = "PreviewWindow";

    private PopupWindow mPreviewPopup;
    private RelativeLayout mPreviewFrame;
    private LinearLayout mPreviewContent;
    private TextView mPreviewText;
    private ImageView mPreviewIcon;
    private int mWidth;
    private int mHeight;
    private int mBottomDist;

    public PreviewWindow(Context context) {
        mPreviewPopup = new PopupWindow(context);
        mPreviewFrame = (RelativeLayout)NonAndroidSDK.prepareAppThemeLayoutInflater(context).inflate(R.layout.key_preview_textview, null);

        mPreviewContent = (LinearLayout) mPreviewFrame.findViewById(R.id.ll_preview_content);
        mPreviewText = (TextView) mPreviewFrame.findViewById(R.id.tv_preview_text);
        {
            Resources res = context.getResources();
            float baseTextSize = (float) res.getDimensionPixelSize(R.dimen.special_key_preview_text_size);
            // The resource text size in pixels is multiplied by the scale from
            // SIPUtils.getFontScale and rounded.
            mPreviewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, SIPUtils.round(baseTextSize * SIPUtils.getFontScale(res)));
        }
        mPreviewText.setTypeface(HTCIMMData.mTypefaceCondensed);
        mPreviewText.setSingleLine();
        mPreviewIcon = (ImageView) mPreviewFrame.findViewById(R.id.tv_preview_icon);
        mPreviewPopup.setContentView(mPreviewFrame);
        mPreviewPopup.setBackgroundDrawable(null);
        mPreviewPopup.setTouchable(false);
        // With clipping off, the popup can be placed partly outside the screen bounds.
        mPreviewPopup.setClippingEnabled(false);
        // Vertical offset subtracted from every y passed to show.
        mBottomDist = context.getResources().getDimensionPixelSize(R.dimen.keyboard_preview_bottom_distance);
    }

    /**
     * Shows the text view and hides the icon view.
     */
    public PreviewWindow setContent(String text) {

        mPreviewText.setText(text);

        mPreviewText.setVisibility(View.VISIBLE);
        mPreviewIcon.setVisibility(View.GONE);

        return this;
    }

    public PreviewWindow setDimension(int width, int height) {
        // Kept for show(), which passes them to update(); they stay 0 until this is called.
        mWidth = width;
        mHeight = height;
        mPreviewPopup.setHeight(height);
        mPreviewPopup.setWidth(width);
        mPreviewText.setWidth(width);

        return this;
    }

    public void show(View parent, int x, int y) {
        // A visible popup is moved and resized in place; otherwise it is shown, and a
        // BadTokenException from an invalid parent window token is only logged.
        if (mPreviewPopup.isShowing()) {
            mPreviewPopup.update(x, y - mBottomDist, mWidth, mHeight);
        } else {
            try {
                mPreviewPopup.showAtLocation(parent, Gravity.NO_GRAVITY, x, y - mBottomDist);
            } catch (WindowManager.BadTokenException e) {
                Log.w(TAG, "show(): " + e.getMessage());
            }
        }
    }

    public void dismiss() {
        if(mPreviewPopup != null) {
            // Any exception from dismissing is logged and swallowed, so callers need no handling.
            try {
                final boolean showing = mPreviewPopup.isShowing();
                if(showing) {
                    mPreviewPopup.dismiss();
                }
            }catch (Exception e) {
                Log.w(TAG, "dismiss(): " + e);
            }
        }
    }

    public float getTextSize() {
        return mPreviewText.getTextSize();
    }

    public int getMarginLeft() {
        return mPreviewContent.getPaddingLeft();
    }

    public int getMarginRight() {
        return mPreviewContent.getPaddingRight();
    }

    public Typeface getTypeFace() {
        return mPreviewText.getTypeface();
    }
}
