/*
 * One cell of the accent popup. It inflates the accent_content layout and shows either a
 * single-line text or a scaled icon, with isTextView and isImageView recording which one.
 * AccentWindow builds a list of these cells, adds each getView() to its row, and sets each cell's
 * size and highlight colour. The window later reads back each cell's text, switch position and
 * screen location for hit testing and selection. Icon bitmaps are held until close(), which the
 * window calls when the popup is hidden.
 */
package com.htc.sense.ime.ezsip;

import static com.htc.sense.ime.NonAndroidSDK.HtcThemeUtilForService.sIMEColorHighlight;
import static com.htc.sense.ime.NonAndroidSDK.HtcThemeUtilForService.sMultiplyColor;
import static com.htc.sense.ime.NonAndroidSDK.HtcThemeUtilForService.sUseDefaultColor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.R;

class AccentLetter
{
	final AccentWindow accentWindow;
	private Resources res;
	private LinearLayout mContentView = null;
	boolean isTextView = false;
	boolean isImageView = false;
	private TextView tv;
	ImageView image ;
	/**
	 * Both the decoded and the scaled bitmap are kept so that close() can recycle them.
	 */
	private Bitmap scaledBitmap;
	private Bitmap oriBitmap;

	AccentLetter(AccentWindow accentWindow, Context ctx)
	{
	    this.accentWindow = accentWindow;
		res = ctx.getResources();
		mContentView = (LinearLayout) LayoutInflater.from(ctx).inflate(
				R.layout.accent_content, null);
		tv = (TextView) mContentView.findViewById(R.id.AccentText);
		image = (ImageView) mContentView.findViewById(R.id.AccentIcon);	
	}

	final void setText(CharSequence charSequence) {
		isTextView=true;		
		isImageView=false;
			tv.setText(charSequence);			
			tv.setSingleLine();
			tv.setVisibility(View.VISIBLE);			
			tv.setTypeface(HTCIMMData.mTypefaceCondensed);
			image.setVisibility(View.GONE);

	}

	/**
	 * Decodes the resource and scales it uniformly, so a scale of 0.8 turns a 100x50 bitmap into
	 * 80x40. The resource id is stored as the image tag so AccentWindow.getLetterByIdx can read it
	 * back.
	 */
	final void setImageResource(int resid,float scale){
		Matrix mScale = new Matrix();  
		mScale.setScale(scale, scale);  

		oriBitmap = BitmapFactory.decodeResource(res,resid);  
		scaledBitmap = Bitmap.createBitmap(oriBitmap, 0, 0, oriBitmap.getWidth(), oriBitmap.getHeight(), mScale, true);

		isImageView = true;	
		isTextView = false;
		image.setTag(resid);
		image.setImageBitmap(scaledBitmap);
		image.setVisibility(View.VISIBLE);
		tv.setVisibility(View.GONE);
	}


    final void close() {
        if (oriBitmap != null) {
            oriBitmap.recycle();
            oriBitmap = null;
        }
        if (scaledBitmap != null) {
            scaledBitmap.recycle();
            scaledBitmap = null;
        }
    }
	/**
	 * ACCENT_STATE_PRESS tints the background with the theme highlight, or with the multiply
	 * colour when the default colour is in use, and marks it visible. Any other state tints it
	 * with the window's accent background colour and marks it not visible. Nothing happens when
	 * the layout has no background.
	 */
	final void setContentColor(int type) {
		Drawable bgDrawable = mContentView.getBackground();
		if (bgDrawable != null) {
			switch(type) {
			case AccentWindow.ACCENT_STATE_PRESS:
				bgDrawable.setColorFilter(sUseDefaultColor ? sMultiplyColor :sIMEColorHighlight, PorterDuff.Mode.SRC_ATOP);
				bgDrawable.setVisible(true, false);
				break;
			default:
			    bgDrawable.setColorFilter(this.accentWindow.mAccentBgColor, PorterDuff.Mode.SRC_ATOP);
				bgDrawable.setVisible(false, false);
				break;
			}
		}
	}

	final void setTextSize(int unit, float size) {
		tv.setTextSize(unit, size);
	}

	/**
	 * Icon cells report an empty string.
	 */
	final CharSequence getText() {
		return isTextView? tv.getText():"";
	}

	final void setGravity(int gravity) {
		tv.setGravity(gravity);
	}


	/**
	 * The view is inflated without a parent, so its layout params come from being added to the
	 * popup row. AccentWindow adds the view before calling setWidth and setHeight.
	 */
	final void setWidth(int width) {
		mContentView.getLayoutParams().width = width;
	}

	final void setHeight(int height) {
		mContentView.getLayoutParams().height = height;
	}

	final int getWidth() {
		return mContentView.getWidth();
	}

	final View getView() {
		return mContentView;
	}

	final void getLocationOnScreen(int[] posArray) {
		mContentView.getLocationOnScreen(posArray);
	}

	/**
	 * The switch position is kept as the text view's id and is read back by getSwitchPos.
	 */
	final void setSwitchPos(int pos) {
		tv.setId(pos);
	}

	final int getSwitchPos() {
		return tv.getId();
	}

}
