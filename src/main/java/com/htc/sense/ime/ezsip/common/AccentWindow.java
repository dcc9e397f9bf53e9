/*
 * Shows a popup row of alternative characters, or of input-method choices for the language key,
 * above a pressed key, then tracks the finger to pick one. showAccentLetters builds the
 * AccentLetter cells, sizes them to fit the display, positions the window and records the start
 * state. sendEventToAccent then moves the highlight and mWordIndex as the finger slides, and
 * getAccentString or getSwitchPos read the chosen entry. hideAccentLetters dismisses the window
 * and frees cell bitmaps. Every redraw of the row notifies this Observable's observers.
 */
package com.htc.sense.ime.ezsip.common;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.NonAndroidSDK;
import com.htc.sense.ime.R;
import com.htc.sense.ime.ezsip.Keyboard.Key;
import com.htc.sense.ime.switcher.SIPSwitcher;
import com.htc.sense.ime.switcher.SwitchObj;
import com.htc.sense.ime.util.SIPUtils;
import com.htc.sense.ime.util.SmartRecoderUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class AccentWindow extends Observable {
	/**
	 * Values compared with key.accentType: STRING selects the wider cell width and the string text
	 * size, and CS_LETTER enables case conversion of the popup characters.
	 */
	public final int LETTER = 0;
	public final int STRING = 1;
	public final int CS_LETTER = 3;
	/**
	 * Compared with the mode argument of showAccentLetters; any other mode on a CS_LETTER key
	 * makes buildStringArrayAccentList uppercase the characters.
	 */
	public final int shift = 1;

	private final static String LOG_TAG = "AccentWindow";

	/**
	 * Pixel slack for hit-testing cell edges; the move threshold works out to 2 + 13 = 15 pixels.
	 */
	private final int TOUCH_THRESHOLD = 2;
	private final int MOVE_THRESHOLD = TOUCH_THRESHOLD + 13;

	private Context mContext = null;
	private HTCIMEService mHTCIMM = null;
	private PopupWindow mAccentWindow = null;
	private LinearLayout mAccentView = null;
	
	/**
	 * Reused buffer for the parent's position in its window; refreshed on every show and
	 * reallocated after resetOffsetInWindow clears it.
	 */
	private int[] mOffsetInWindow;

	// which word is selected now
	private int mWordIndex = 0;
	/**
	 * Added to the popup's Y so the row can be moved vertically relative to the key.
	 */
	private int mShiftTop = 0;
	/**
	 * Uptime at the last show; sendEventToAccent ignores moves for 450 ms after it.
	 */
	private long mShowTime = 0;
	
	/**
	 * True until the finger has moved more than MOVE_THRESHOLD from mFirstAxisX; while true, the
	 * selection stays on the aligned cell.
	 */
	private boolean mFirstMove = true;
	private int mFirstAxisX = 0;

	private int 	mAccentStringWidth = 0;
	private int 	mStringAccentTextSize = 0;
	private int		mMaxLangSwitchNumber = 7;
	private ArrayList<AccentLetter> mAccentLetterList = new ArrayList<AccentLetter>();
	
	private int mCharAccentTextSize = 0;
	/**
	 * Passed to AccentLetter.setContentColor: PRESS highlights a cell, REST clears it.
	 */
	private final int ACCENT_STATE_PRESS = 1;
	private final int ACCENT_STATE_REST = 2;
	
	private int mDivHeight = 0;
	private int mDivWidth = 0;
	private int mPortAccentWidth = 0;
	
	int mTextColor = 0;
	int mPressTextColor = 0;
	
	private int mAccentLetterPadding = 0;
	private int mAccentWindowMargin = 0;
	private int mHWRLangAccent6TextSize = 0;
	private float mHWRLangAccent6IconScale = 0.0f;

	public AccentWindow(Context context, HTCIMEService htcimm) {
		this.mContext = context;
		loadConstant(context);

		mAccentWindow = new PopupWindow(mContext);
		mAccentWindow.setBackgroundDrawable(null);
		mAccentWindow.setClippingEnabled(false);
		mAccentWindow.setTouchable(false);

		this.mHTCIMM = htcimm;
	}

	/**
	 * Reads sizes and colors once; most lengths are scaled by the font or length factor from
	 * SIPUtils and rounded, while the divider width and window margin are used unscaled.
	 */
	private void loadConstant(Context context) {
		Resources res = context.getResources();

		float fontScale = SIPUtils.getFontScale(res);
		float lengthScale = SIPUtils.getLengthScale(res);
		mAccentStringWidth = SIPUtils.round(res.getDimensionPixelSize(R.dimen.port_accent_string_width) * lengthScale);
		mStringAccentTextSize = SIPUtils.round(res.getDimensionPixelSize(R.dimen.accent_string_text_size) * fontScale);
		mCharAccentTextSize = SIPUtils.round(res.getDimensionPixelSize(R.dimen.accent_char_text_size) * fontScale);
		mHWRLangAccent6TextSize = SIPUtils.round(res.getDimensionPixelSize(R.dimen.hwr_lang_accent_6_text_size) * fontScale);
		mHWRLangAccent6IconScale = res.getDimension(R.dimen.hwr_lang_accent_6_icon_scale);
		mMaxLangSwitchNumber = res.getInteger(R.integer.max_lang_switch_number);
		mDivHeight = SIPUtils.round(res.getDimensionPixelSize(R.dimen.accent_div_height) * lengthScale);
		mPortAccentWidth = SIPUtils.round(res.getDimensionPixelSize(R.dimen.port_accent_width) * lengthScale);
		mDivWidth = res.getDimensionPixelSize(R.dimen.accent_div_width);
		mTextColor = res.getColor(R.color.default_accent_text);
		mPressTextColor = res.getColor(R.color.default_accent_hl_text);
		mAccentLetterPadding = SIPUtils.round(res.getDimensionPixelSize(R.dimen.accent_letter_padding) * lengthScale);
		mAccentWindowMargin = res.getDimensionPixelSize(R.dimen.accent_window_margin);
	}

	public void setShiftTopAndMargin(int top) {
		mShiftTop = top;
	}

	/**
	 * The current input method always comes first, then the others in list order. Indices are
	 * capped at mMaxLangSwitchNumber, and the current one is skipped in the loop. Example: 9
	 * entries, cap 7, current 2 gives current plus 0,1,3,4,5,6, so 7 cells. With current 8 the
	 * result is current plus 0–6, so 8 cells.
	 */
	private ArrayList<AccentLetter> buildLangKeyAccentList(boolean isHWRIconOnly) {
		ArrayList<AccentLetter> accentLetterList = new ArrayList<AccentLetter>();
		SIPSwitcher sipSwitcher = mHTCIMM.getSIPSwitcher();
		List<SwitchObj> sipSwitchList = sipSwitcher.getSwitchSIPList();
		int currentSIPPos = mHTCIMM.getSIPSwitcher().getSIPPos();
		int switchCount = sipSwitchList.size();
		AccentLetter curSIPAccentLetter = new AccentLetter(this, mContext);
		curSIPAccentLetter.setText(sipSwitcher.getCurSIPDisplay());
		// The switch position is stored so getSwitchPos can report which input method the chosen
		// cell stands for; icon cells added below never get one.
		curSIPAccentLetter.setSwitchPos(currentSIPPos);
		curSIPAccentLetter.setTextSize(TypedValue.COMPLEX_UNIT_PX, isHWRIconOnly ? mHWRLangAccent6TextSize : mStringAccentTextSize);
		accentLetterList.add(curSIPAccentLetter);
		for (int i = 0; i < switchCount && i < mMaxLangSwitchNumber; i++) {
			String displayName = sipSwitchList.get(i).getDisplayName();
			if (i != currentSIPPos) {
				AccentLetter accentLetter = new AccentLetter(this, mContext);
				accentLetter.setText(displayName);
				accentLetter.setSwitchPos(i);
				accentLetter.setTextSize(TypedValue.COMPLEX_UNIT_PX, isHWRIconOnly ? mHWRLangAccent6TextSize : mStringAccentTextSize);
				accentLetterList.add(accentLetter);
			}
		}

		// Handwriting mode appends two icon cells after the text cells, shrunk by the HWR icon
		// scale when isHWRIconOnly is set.
		if (HTCIMMData.isHWRSip()) {
			float scale = isHWRIconOnly ? mHWRLangAccent6IconScale : 1.0f;
			addIconAccent(accentLetterList, R.drawable.key_lang_qwerty, scale);
			addIconAccent(accentLetterList, R.drawable.key_lang_hwr, scale);
		}
		return accentLetterList;
	}

	/**
	 * Splits key.popupCharacters on single spaces into one text cell per piece, so a doubled space
	 * yields an empty cell.
	 */
	private ArrayList<AccentLetter> buildStringArrayAccentList(Key key, int mode) {
		ArrayList<AccentLetter> accentLetterList = new ArrayList<AccentLetter>();
		String accentString = key.popupCharacters.toString();
		String[] accents = null;
		if (shift != mode && key.accentType == CS_LETTER) {
			accentString = accentString.replace("ı", "İ");
			// remove accent keys
			accentString = accentString.replace("ΰ", "");
			accentString = accentString.replace("\u0390 ", "");
			// String.toUpperCase turns ß into "SS", so this maps it back to keep the letter
			// single.
			accentString = accentString.toUpperCase().replace("SS", "ß");
			accents = accentString.split(" ");
		} else {
			accents = accentString.split(" ");
		}

		int accentNum = accents.length;
		for (int i = 0; i < accentNum; i++) {
			AccentLetter accentLetter = new AccentLetter(this, mContext);
			String accent = accents[i];
			int t_size = (key.accentType == this.STRING) ? mStringAccentTextSize : mCharAccentTextSize;
			// adjust hamza character size
			if (accent.equals("ء")) { 
				// Example: a 30 px size becomes Math.round(12.0) = 12 px.
				t_size = Math.round(t_size * 0.4f);
			}
			accentLetter.setText(SIPUtils.specialCharAdjust(accent));
			accentLetter.setTextSize(TypedValue.COMPLEX_UNIT_PX, t_size);
			accentLetterList.add(accentLetter);
		}
		return accentLetterList;
	}

	/**
	 * Rebuilds the row on every call. The view is replaced, the cells are recreated, and the width
	 * is chosen to fit. The window is then placed over the key, clamped inside the display
	 * margins, and shown or moved if already visible. height and width are the popup's height and
	 * its reference width for single-cell and edge alignment.
	 */
	public void showAccentLetters(View parent, Key key, int mode, MotionEvent me, int height, int width) {
		// language switch key
		boolean isLangKey = key.codes[0] == -16;
		int accentStringWidth = mPortAccentWidth;
		mAccentLetterList.clear();
		// setChanged is needed before notifyObservers, because java.util.Observable skips
		// notification when the changed flag is unset.
		mAccentView = new LinearLayout(mContext) {
			@Override
			public void draw(Canvas canvas) {
				super.draw(canvas);
				setChanged();
				notifyObservers();
			}
		};
		mAccentView.setBackgroundResource(R.drawable.bg_me_accent_mid);
		mAccentView.setGravity(Gravity.CENTER);
		mAccentView.setPadding(mAccentLetterPadding, mAccentLetterPadding, mAccentLetterPadding, mAccentLetterPadding);
		mAccentWindow.setContentView(mAccentView);
		if (isLangKey) {
			// Portrait handwriting mode with four or more switch entries uses the smaller text
			// size and icon scale to fit more cells.
			boolean isHWRIconOnly = HTCIMMData.mOrientation == Configuration.ORIENTATION_PORTRAIT && HTCIMMData.isHWRSip() && mHTCIMM.getSIPSwitcher().getSwitchSIPList().size() >= 4;
			mAccentLetterList = buildLangKeyAccentList(isHWRIconOnly);
		} else {
			accentStringWidth = key.accentType == this.STRING ? mAccentStringWidth : mPortAccentWidth;
			mAccentLetterList = buildStringArrayAccentList(key, mode);
		}

		int accentCount = mAccentLetterList.size();
		boolean resizeSingleChar = false;
		final int usefulDisplayWidth = HTCIMMData.mDisplayWidth - mAccentWindowMargin * 2;
		int accentWindowWidth = usefulDisplayWidth;
		// Example: cell 60, padding 5, divider 2, 3 cells gives (60+10)*3 + 2*2 = 214.
		int expectAccentWidth = (accentStringWidth + 2 * mAccentLetterPadding) * accentCount + mDivWidth * (accentCount - 1);
		// When the row would overflow, dividers and padding are kept and the cell width shrinks.
		// With useful width 200: (2+10)*3 − 2 = 34, so each cell is (200−34)/3 = 55. The window
		// then stays at the full useful width.
		if (expectAccentWidth > usefulDisplayWidth) {
			expectAccentWidth = (mDivWidth + 2 * mAccentLetterPadding) * accentCount - mDivWidth;
			accentStringWidth = (usefulDisplayWidth - expectAccentWidth) / accentCount;
			resizeSingleChar = true;
		}
		
		// alignIndex names the cell drawn under the finger at first; it is clamped to the last
		// cell.
		int alignKeyIdx = key.alignIndex >= accentCount ? (accentCount - 1) : key.alignIndex;
		
		for (int i = 0; i < accentCount; i++) {
			AccentLetter accentLetter = mAccentLetterList.get(i);
			if (i == alignKeyIdx) {
				accentLetter.setContentColor(ACCENT_STATE_PRESS);
			} else {
				accentLetter.setContentColor(ACCENT_STATE_REST);
			}
			accentLetter.setGravity(Gravity.CENTER);
			
			// The cell must be added before setWidth/setHeight, because an inflated view with no
			// root has no layout params until addView supplies them.
			mAccentView.addView(accentLetter.getView());
			
			if (accentCount == 1) {
				// A lone cell takes the whole given width minus its padding.
				accentStringWidth = width - 2 * mAccentLetterPadding;
			}
			accentLetter.setWidth(accentStringWidth);
			accentLetter.setHeight(height - mAccentView.getPaddingTop() - mAccentView.getPaddingBottom());
			
			if (i < accentCount - 1) {
				ImageView div = new ImageView(mContext);
				div.setBackgroundResource(R.drawable.bg_accent_line);
				mAccentView.addView(div, new LinearLayout.LayoutParams(mDivWidth, mDivHeight));
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) div.getLayoutParams();
				params.leftMargin = mAccentView.getPaddingLeft();
				params.rightMargin = mAccentView.getPaddingRight();
			}
		}

		// Recomputed with the final cell width so the window matches the row actually built.
		expectAccentWidth = (accentStringWidth + 2 * mAccentLetterPadding) * accentCount + mDivWidth * (accentCount - 1);
		if (accentCount == 1 && key.width < expectAccentWidth) {
			accentWindowWidth = width;
		} else if (!resizeSingleChar) {
			accentWindowWidth = expectAccentWidth;
		}
		
		int absX;
		// First-cell alignment centers the window on a key wider than it. Otherwise the window
		// starts half the difference between width and key.width left of the key.
		if (alignKeyIdx == 0 && accentCount >= 1) {
			if (key.width > accentWindowWidth) {
				absX = key.x + (key.width - accentWindowWidth) / 2;
			} else {
				absX = key.x - (width - key.width) / 2;
			}
		} else if (alignKeyIdx == accentCount - 1 && accentCount > 1) {
			// Last-cell alignment puts the window's right edge at the same point where a
			// width-wide window centered on the key would end.
			absX = key.x - (width - key.width) / 2 + width - accentWindowWidth;
		} else {
			// A middle cell is aligned by placing that cell's center over the key's center:
			// padding + (2·padding + cell)·index + cell/2 from the left.
			absX = key.x + key.width / 2 - (accentStringWidth / 2 + (mAccentLetterPadding * 2 + accentStringWidth) * alignKeyIdx + mAccentLetterPadding);
		}
		
		// The window sits its own height above the key, moved by mShiftTop.
		int absY = key.y - height + mShiftTop;
		mAccentWindow.setWidth(accentWindowWidth);
		mAccentWindow.setHeight(height);

		// offset of the parent view in its window
		if (mOffsetInWindow == null) {
			mOffsetInWindow = new int[2];
		}
		parent.getLocationInWindow(mOffsetInWindow);
		absX += mOffsetInWindow[0];
		// Keeps the window inside the display margins on both sides; the left check takes
		// precedence.
		if (absX < mAccentWindowMargin) {
			absX = mAccentWindowMargin;
		} else if (absX + accentWindowWidth > HTCIMMData.mDisplayWidth - mAccentWindowMargin) {
			absX = HTCIMMData.mDisplayWidth - accentWindowWidth - mAccentWindowMargin;
		}
		absY += mOffsetInWindow[1];
		try {
			if (mAccentWindow.isShowing()) {
				// update() is given the same position that showAtLocation() gets.
				mAccentWindow.update(absX, absY, accentWindowWidth, height);
			} else {
				mAccentWindow.showAtLocation(parent, Gravity.NO_GRAVITY, absX, absY);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Failures to show are swallowed but recorded in a shared flag.
			HTCIMMData.mAccentWindowException = true;
		}
		// Start state for sendEventToAccent: the aligned cell is selected, and the down X and time
		// are recorded.
		mWordIndex = alignKeyIdx;
		mFirstAxisX = (int) me.getX();
		mFirstMove = true;
		mShowTime = SystemClock.uptimeMillis();
	}
	
	/**
	 * Forces the next show to allocate a fresh offset buffer.
	 */
	public void resetOffsetInWindow() {
		mOffsetInWindow = null;
	}

	private void addIconAccent(ArrayList<AccentLetter> accentLetterList, int resId, float scale) {
		AccentLetter accentLetter = new AccentLetter(this, mContext);
		accentLetter.setImageResource(resId, scale);
		accentLetterList.add(accentLetter);
	}

	/**
	 * x is compared against each cell's on-screen position.
	 */
	public void sendEventToAccent(int x) {
		if (SystemClock.uptimeMillis() < mShowTime
				+ 450L) { // ignore event
			return;
		}

		// Until the finger first leaves a 15 px band around mFirstAxisX, no selection change
		// happens; once it does, every later move is tracked.
		if (mFirstMove) {
			// 15 threshold to decide choose accent word or not
			if (x > (mFirstAxisX + MOVE_THRESHOLD) || x < (mFirstAxisX - MOVE_THRESHOLD)) {
				mFirstMove = false;
			} else {
				return;
			}
		}

		try {
			int accentCount = mAccentLetterList.size();
			for (int i = 0; i < accentCount; i++) {
				AccentLetter accentLetter = mAccentLetterList.get(i);
				int[] position = new int[2];
				accentLetter.getLocationOnScreen(position);
				// A cell is hit when x falls in its width shifted right by TOUCH_THRESHOLD.
				// Anything left of the first cell selects the first, and anything right of the
				// last cell selects the last. All other cells are set to REST, so only one stays
				// highlighted.
				if (  (x >= (position[0] + TOUCH_THRESHOLD) && (x < (position[0] + accentLetter.getWidth() + TOUCH_THRESHOLD))) 
						|| (i == 0 	&& x < (position[0] + TOUCH_THRESHOLD)) 
						|| (accentCount >= 1 && i == accentCount - 1 && x >= (position[0]
						+ accentLetter.getWidth() + TOUCH_THRESHOLD))) {// add limitation for 1st and last item
					accentLetter.setContentColor(ACCENT_STATE_PRESS);
					mWordIndex = i;
				} else {
					accentLetter.setContentColor(ACCENT_STATE_REST);
				}
			}
		} catch (Exception ex) {
			Log.w(LOG_TAG, "Exception in sendEventToAccent: " + ex, ex);
		}
	}

	/**
	 * Bitmaps are recycled only when the window was showing; the result is always true.
	 */
	public boolean hideAccentLetters() {
		if (mAccentWindow.isShowing()) {
			try {
				mAccentWindow.dismiss();
				// close all accent letters
				int accentCount = mAccentLetterList.size();
				for (int i = 0; i < accentCount; i++) {
					AccentLetter accentLetter = mAccentLetterList.get(i);
					accentLetter.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				HTCIMMData.mAccentWindowException = true;
			}
		}
		return true;
	}

	public int getLettersCount() {
		return mAccentLetterList.size();
	}

	/**
	 * Returns "" when idx is beyond the list. Text cells give their text. An icon cell gives a key
	 * name from SmartRecoderUtil only when its tag, set to the resource id in setImageResource,
	 * matches the number tested.
	 */
	public String getLetterByIdx(int idx) {
		String str = "";
		if (mAccentLetterList != null && mAccentLetterList.size() > idx) {
			final AccentLetter accentLetter = mAccentLetterList.get(idx);
			if (accentLetter.isTextView) {
				str = accentLetter.getText().toString();
			} else if (accentLetter.isImageView && 2130838041 == ((Integer)accentLetter.image.getTag()).intValue()) {
				str = SmartRecoderUtil.getKeyNameByCode(-28);
			}
		}
		return str;
	}

	/**
	 * @param idx
	 * @return center position of idx th accent letter
	 */
	public Point getLetterCenterPosByIdx(int idx) {
		Point p = new Point(-1, -1);
		if (mAccentLetterList != null && mAccentLetterList.size() > idx) {
			AccentLetter accentLetter = mAccentLetterList.get(idx);
			int[] position = new int[2];
			accentLetter.getLocationOnScreen(position);
			p.x = position[0] + accentLetter.getView().getWidth() / 2;
			p.y = position[1] + accentLetter.getView().getHeight() / 2;
		}
		return p;
	}

	public int getWordIndex() {
		return mWordIndex;
	}

	/**
	 * Returns the text of the selected cell, "" for icon cells or on any error. Outside the HEP
	 * framework, the one entry compared here is replaced with the single character shown.
	 */
	public CharSequence getAccentString() {
		CharSequence str = "";
		try {
			str = mAccentLetterList.get(mWordIndex).getText();
			if (NonAndroidSDK.IS_HEP_FRAMEWORK == false) {
				if (str.equals(" ｡")) {
					str = "。";
				}
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "getAccentString error. " + e.toString());
		}
		return str;
	}

	/**
	 * Returns the stored switch position of the selected cell, or −1 if the lookup throws.
	 */
	public int getSwitchPos() {
		int pos =  -1;
		try {
			pos = mAccentLetterList.get(mWordIndex).getSwitchPos();
		} catch (Exception e) {
			Log.e(LOG_TAG, "getAccentString error. " + e.toString());
		}
		return pos;
	}

	/**
	 * One popup cell, built from an inflated layout holding a TextView and an ImageView; setText
	 * and setImageResource each show one and hide the other.
	 */
	static class AccentLetter {
		Bitmap oriBitmap, scaledBitmap;
		
		LinearLayout mContentView = null;
		boolean isTextView = false;
		boolean isImageView = false;
		TextView tv;
		ImageView image;
		private Resources res;
		final AccentWindow window;
		
		public AccentLetter(AccentWindow window, Context ctx) {
			this.window = window;
			res = ctx.getResources();
			mContentView = (LinearLayout)LayoutInflater.from(ctx).inflate(R.layout.accent_letter_view, null);
			tv = (TextView) mContentView.findViewById(R.id.accent_letter_tv);
			image = (ImageView) mContentView.findViewById(R.id.accent_letter_iv);
		}
		
		public void setText(CharSequence text) {
			isTextView = true;
			isImageView = false;
			tv.setText(text);
			tv.setSingleLine();
			tv.setVisibility(View.VISIBLE);
			tv.setTypeface(HTCIMMData.mTypefaceCondensed);
			image.setVisibility(View.GONE);
		}
		
		/**
		 * Decodes the resource and scales it through a Matrix. The resource id is stored as the
		 * image tag so getLetterByIdx can recognise the icon. Both bitmaps are kept so close can
		 * recycle them.
		 */
		public void setImageResource(int resourceId, float scale) {
			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale);
			oriBitmap = BitmapFactory.decodeResource(res, resourceId);
			scaledBitmap = Bitmap.createBitmap(oriBitmap, 0, 0, oriBitmap.getWidth(),oriBitmap.getHeight(), matrix, true);
			isImageView = true;
			isTextView = false;
			image.setTag(Integer.valueOf(resourceId));
			image.setImageBitmap(scaledBitmap);
			image.setVisibility(View.VISIBLE);
			tv.setVisibility(View.GONE);
		}
		
		public void close() {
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
		 * Acts only when the cell has a background. PRESS tints that background with the category
		 * color and shows it, then colors the text or icon with the press color. REST clears the
		 * tint, hides the background and restores the normal text color.
		 */
		public void setContentColor(int state) {
			Drawable drawable = mContentView.getBackground();
			if (drawable != null) {
				if (state == window.ACCENT_STATE_PRESS) {
					drawable.setColorFilter(HTCIMMData.mCategoryColor, Mode.SRC_ATOP);
					drawable.setVisible(true, false);
					if (isTextView) {
						tv.setTextColor(window.mPressTextColor);
					} else {
						// mutate keeps the color filter from reaching other drawables that share
						// this drawable's state.
						image.getDrawable().mutate();
						image.getDrawable().setColorFilter(window.mPressTextColor, Mode.SRC_ATOP);
					}
				} else {
					drawable.setColorFilter(0, Mode.SRC_ATOP);
					drawable.setVisible(false, false);
					if (isTextView) {
						tv.setTextColor(window.mTextColor);
					} else {
						image.getDrawable().setColorFilter(0, Mode.SRC_ATOP);
					}
				}
			}
		}
		public void setTextSize(int type, float sz) {
			tv.setTextSize(type, sz);
		}
		public CharSequence getText() {
			return isTextView ? tv.getText() : "";
		}
		public void setGravity(int gravity) {
			tv.setGravity(gravity);
		}
		public void setWidth(int width) {
			mContentView.getLayoutParams().width = width;
		}
		public void setHeight(int height) {
			mContentView.getLayoutParams().height = height;
		}
		public int getWidth() {
			return mContentView.getWidth();
		}
		public View getView() {
			return mContentView;
		}
		public void getLocationOnScreen(int[] position) {
			mContentView.getLocationOnScreen(position);
		}
		/**
		 * The switch position is kept as the TextView's view id, and getSwitchPos reads it back
		 * from there.
		 */
		public void setSwitchPos(int switchPos) {
			tv.setId(switchPos);
		}
		public int getSwitchPos() {
			return tv.getId();
		}
	}
}
