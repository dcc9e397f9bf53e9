package com.htc.lib1.cc.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.htc.lib1.cc.HtcDimens;
import com.htc.lib1.cc.HtcStyleAttrs;
import com.htc.lib1.cc.HtcStyleables;
import com.htc.lib1.cc.HtcStyles;

/**
 * A footer text button.
 */
public class HtcFooterTextButton extends HtcIconButton {  
	private Resources resources = null;
	private Configuration configuration = null;
	
	private int marginSize = 0;
	private int spacing = 0;
	private int textType = 0;
	private int layoutMode = 0;
	
	public HtcFooterTextButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);	
		
		// Retrieve resources and configuration
		resources = getContext().getResources();
		// The configuration is read once here, so orientation checks see the value from
		// construction time unless the view is recreated.
		configuration  = resources.getConfiguration(); 
		
		// Load attributes
		loadAttributes(attrs, defStyle);
	}
	
	public HtcFooterTextButton(Context context) {
		this(context, null);
	}
	
	public HtcFooterTextButton(Context context, AttributeSet attrs) {		
		this(context, attrs, HtcStyleAttrs.footerStyle);
	}
	
	private void loadAttributes(AttributeSet attrs, int defStyle) {
		// Retrieve style attributes
		final TypedArray attribs = getContext().obtainStyledAttributes(attrs, HtcStyleables.HtcFooter, defStyle, HtcStyles.FooterBarStyle);
		
		// Retrieve attrs
		textType = attribs.getInt(6, 0);
		// Layout mode 1 forces landscape styling, 2 forces portrait, and any other value follows
		// the device orientation.
		layoutMode = attribs.getInt(5, 0);
				
		// Retrieve padding size
		marginSize = resources.getDimensionPixelOffset(HtcDimens.margin_s);
		// Landscape padding uses this spacing on left and right, while other modes use margin_s.
		spacing = resources.getDimensionPixelOffset(HtcDimens.spacing);
		
		// Recycle attributes
		attribs.recycle();
		
		// setup default values
		setBackgroundResource(0);
		// Footer mode and background mode are set after the attributes are recycled; only the
		// values read above are used afterwards.
		setFooterMode(true);
		setBackgroundMode(0);
		
		// Apply padding
		applyPadding();
	}
	
	private void updateTextAppearance() {
		// Apply the text line
		CharSequence text = getText();
		// Text without whitespace stays on one line with a marquee, while text containing
		// whitespace may wrap to two lines and ends with an ellipsis.
		if (text != null || TextUtils.isEmpty(text)) {
			if (!getText().toString().matches(".*\\s.*")) {
				setSingleLine(true);
				setMaxLines(1);			
				setEllipsize(TextUtils.TruncateAt.MARQUEE);			
				setHorizontalFadingEdgeEnabled(true);
			} else {
				setSingleLine(false);
				setMaxLines(Integer.valueOf(2));
				setEllipsize(TextUtils.TruncateAt.END);
			}
		}
		
		// The text appearance is chosen again before every measure, so a new orientation or text
		// gets the right style on the next layout pass.
		if (isLandscapeMode()) {
			// Apply the smaller text appearance for landscape mode
			if (textType == 0) {
				setTextAppearance(getContext(), HtcStyles.fixed_separator_secondary_xs);
			} else {
				setTextAppearance(getContext(), HtcStyles.fixed_list_body_xs);
			}
		} else {
			// Applying the original text appearance
			if (textType == 0) {
				setTextAppearance(getContext(), HtcStyles.fixed_separator_secondary_m);
			} else {
				setTextAppearance(getContext(), HtcStyles.fixed_b_button_primary_m);
			}
		}
	}
	
	private boolean isLandscapeMode() {
		// Return if the layout mode of landscape
		boolean landscapeMode = false;
		
		if (layoutMode == 1) {
			// Force landscape mode
			landscapeMode = true;
		} else if (layoutMode == 2) {			
			// Force portrait mode
			landscapeMode = false;			
		} else {
			// Apply correct layout depends on orientation
			if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				landscapeMode = true;
			} else {
				landscapeMode = false;
			}
		}
		
		return landscapeMode;
	}
	
	/**
	 * The appearance has to be updated before super measures, or the measurement would use the
	 * previous text size.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Apply orientation text appearance
		updateTextAppearance();
		
		// Measure the appropriate layout		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * Padding is applied again after each layout so it follows the current landscape decision.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Invoke super first
		super.onLayout(changed, left, top, right, bottom);
		
		// Update the layout
		applyPadding();
	}
	
	private void applyPadding() {
		if (isLandscapeMode()) {
			// Apply spacing
			setPadding(spacing, 0, spacing, 0);
		} else {
			// Apply default padding
			setPadding(marginSize, 0, marginSize, 0);
		}
	}
	
	/**
	 * Upper-casing calls toString on the text, so a null text is passed on without upper-casing.
	 */
	@Override
	public void setText(CharSequence text, TextView.BufferType type) {		
		// Check if the text should be shown in uppercase
		if (!com.htc.lib1.cc.util.config.TextConfig.useUpperCase(getContext())) {
			// Apply the original text
			super.setText(text, type);
		} else {
			// Apply the uppercase text
			super.setText(text == null ? null : text.toString().toUpperCase(), type);
		}
	}

    // No-op.
    public void setAutoMotiveMode(boolean isMode) {
    }

}
