/*
 * Builds and places the long-press popup, which offers alternative characters or, for the language
 * key, the switchable inputs, and then tracks horizontal finger movement to choose one.
 * showAccentLetters fills mAccentLetterList with AccentLetter cells and lays them out in a row
 * with dividers inside a PopupWindow above the key. It also records the initial highlighted index,
 * the touch x and the show time. sendEventToAccent moves the highlight as the finger slides,
 * getAccentString or getSwitchPos read the chosen cell, and hideAccentLetters dismisses the window
 * and frees cell bitmaps. These calls share mAccentLetterList and mWordIndex, so showAccentLetters
 * must run first.
 */
package com.htc.sense.ime.ezsip;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.R;
import com.htc.sense.ime.switcher.SIPSwitcher;
import com.htc.sense.ime.switcher.SwitchObj;
import com.htc.sense.ime.util.SIPUtils;
import com.htc.sense.ime.util.SmartRecoderUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;

public class AccentWindow extends Observable {
	private static final String LOG_TAG = "AccentWindow";
	/**
	 * accentType value for string keys, which get the wider string cell and the string text size.
	 * CS_LETTER is the type whose letters are upper-cased when caps differs from shift.
	 */
	private final int STRING = 1;
	private final int CS_LETTER = 3;
	private final int shift = 1;
	private final int TOUCH_THRESHOLD = 2;
	/**
	 * Dead zone in pixels around the first touch x. With a first x of 200, the highlight stays put
	 * for x in 185..215 until the finger first leaves that range.
	 */
	private final int MOVE_THRESHOLD = 15;

	private Context mContext = null;
	private HTCIMEService mHTCIMM = null;

	private PopupWindow mAccentWindow = null;
	private LinearLayout mAccentView = null;
	/**
	 * Index into mAccentLetterList of the highlighted cell. It is set on show and while sliding,
	 * and read by getAccentString and getSwitchPos.
	 */
	private int mWordIndex = 0;
	/**
	 * Cached buffer for the host view's location in its window. resetOffsetInWindow drops it so
	 * the next show allocates a new one.
	 */
	private int[] mOffsetInWindow;
	private int mShiftTop = 0;
	/**
	 * mShowTime, mFirstMove and mFirstAxisX are captured at show time and gate sendEventToAccent.
	 */
	private long mShowTime = 0;
	private boolean mFirstMove = true;
	private int mFirstAxisX = 0;

	private int mAccentStringWidth = 0;

	private int mStringAccentTextSize = 0;
	private int mMaxLangSwitchNumber = 7;

	private ArrayList<AccentLetter> mAccentLetterList = new ArrayList<AccentLetter>();
	private int mCharAccentTextSize = 0;

	// |accentState| controls the state which is UP or down.
	static final int ACCENT_STATE_PRESS = 1;
	static final int ACCENT_STATE_REST = 2;

	private int mDivHeight = 0;
	private int mDivWidth = 0;
	private int mPortAccentWidth = 0;
	private int mAccentLetterPadding = 0;
	final KeyboardView keyboardView;

	private int mAccentWindowMargin = 0;

	private int mHWRLangAccent6TextSize = 0;
	private float mHWRLangAccent6IconScale = 0 ;
	
	int mAccentBgColor = 0;
	/**
	 * Init data value
	 *
	 * @param context
	 */
	AccentWindow(KeyboardView keyboardView, Context context,HTCIMEService ime) {
		this.keyboardView = keyboardView;
		mContext = context;
		loadConstant(mContext);
		mAccentWindow = new PopupWindow(mContext);
		mAccentWindow.setBackgroundDrawable(null);
		mAccentWindow.setClippingEnabled(false);
		// The popup neither clips to the screen nor takes touches, so the keyboard view keeps
		// receiving events and forwards x positions through sendEventToAccent.
		mAccentWindow.setTouchable(false);

		mHTCIMM = ime;
	}

	// Redeclared so the content view in this package can flag a change.
	@Override
	protected synchronized void setChanged() {
		super.setChanged();
	}

	/**
	 * Reads sizes once at construction, scaling most dimensions by the font or length scale and
	 * rounding. The divider width, window margin and icon scale are used as read.
	 */
	private void loadConstant(Context context) {
		Resources res = context.getResources();
		float fontScale = SIPUtils.getFontScale(res);
		float lengthScale = SIPUtils.getLengthScale(res);
		mAccentStringWidth = SIPUtils.round(res.getDimensionPixelSize(R.dimen.accent_letter_string_width) * lengthScale);
		mStringAccentTextSize = SIPUtils.round(res.getDimensionPixelSize(R.dimen.accent_letter_string_size) * fontScale);

		mCharAccentTextSize = SIPUtils.round(res.getDimensionPixelSize(R.dimen.accent_letter_char_size) * fontScale);
		mHWRLangAccent6TextSize =  SIPUtils.round(res.getDimensionPixelSize(R.dimen.accent_letter_hwr_lang_6_text_size) * fontScale);
		mHWRLangAccent6IconScale = res.getDimension(R.dimen.accent_letter_hwr_lang_6_icon_scale);
		mMaxLangSwitchNumber = res.getInteger(R.integer.max_langkey_switch_number);

		mDivHeight = SIPUtils.round(res.getDimensionPixelSize(R.dimen.divide_height)* lengthScale);
		mPortAccentWidth = SIPUtils.round(res.getDimensionPixelSize(R.dimen.port_accent_letter_width) * lengthScale);
		mDivWidth = res.getDimensionPixelSize(R.dimen.divide_width);
		mAccentLetterPadding = SIPUtils.round(res.getDimensionPixelSize(R.dimen.accent_letter_padding) * lengthScale);
		mAccentWindowMargin = res.getDimensionPixelSize(R.dimen.accent_window_margin);
		mAccentBgColor = res.getColor(R.color.accent_bg_color);
	}

	final void setShiftTopAndMargin(int shiftTop) {
		mShiftTop = shiftTop;
	}


	/**
	 * Builds the language-key cells. The current input goes first or last, followed by every other
	 * switcher entry within the first mMaxLangSwitchNumber positions, each tagged with its
	 * switcher position. With 10 entries, a limit of 7 and current position 2, indices 0..6 are
	 * scanned and 2 is skipped, giving six cells plus the current one. Handwriting input appends
	 * two icon cells.
	 */
	private ArrayList<AccentLetter> buildLangKeyAccentList(Keyboard.Key key, boolean needtoRowstyle) {
		ArrayList<AccentLetter> accentList = new ArrayList<AccentLetter>();
		SIPSwitcher sipSwitcher = mHTCIMM.getSIPSwitcher();
		List<SwitchObj> switchLangList = sipSwitcher.getSwitchSIPList();
		int curPos = mHTCIMM.getSIPSwitcher().getSIPPos();
		int listSize = switchLangList.size();
		// The current input goes first, or last when the key sits at the edge flagged by bit 2.
		if ((key.edgeFlags & 2) == 0)
		{
			AccentLetter langKeyView = new AccentLetter(this,mContext);
			langKeyView.setText(sipSwitcher.getCurSIPDisplay());
			langKeyView.setSwitchPos(curPos);
			langKeyView.setTextSize(TypedValue.COMPLEX_UNIT_PX ,(float)(needtoRowstyle ? mHWRLangAccent6TextSize : mStringAccentTextSize));
			accentList.add(langKeyView);
		}
		for (int i = 0; (i < listSize) && (i < mMaxLangSwitchNumber); i++)
		{
			String subProp = switchLangList.get(i).getDisplayName();
			if (i == curPos)
				continue;
			AccentLetter langKeyView = new AccentLetter(this,mContext);
			langKeyView.setText(subProp);
			langKeyView.setSwitchPos(i);
			langKeyView.setTextSize(TypedValue.COMPLEX_UNIT_PX ,(float)(needtoRowstyle ? mHWRLangAccent6TextSize : mStringAccentTextSize));
			accentList.add(langKeyView);
		}

		if ((key.edgeFlags & 2) > 0)
		{
			AccentLetter langKeyView = new AccentLetter(this,mContext);
			langKeyView.setText(sipSwitcher .getCurSIPDisplay());
			langKeyView.setSwitchPos(curPos);
			langKeyView.setTextSize(TypedValue.COMPLEX_UNIT_PX ,(float)(needtoRowstyle ? mHWRLangAccent6TextSize : mStringAccentTextSize));
			accentList.add(langKeyView);
			// With the current input last, the initial highlight index is its own cell, before
			// any icon cells added below.
			key.alignIndex = accentList.size() - 1;
		}

		if(HTCIMMData.isHWRSip()){
			// The first icon uses 80% of the row scale, so a row scale of 1.0 gives 0.8.
			float micIconScale = (needtoRowstyle ? mHWRLangAccent6IconScale : 1.0F) * 0.8f;			
    		addIconAccent(accentList, R.drawable.ime_visualfeedback_setting, micIconScale);
			addIconAccent(accentList, R.drawable.ime_hwr_penpower_visualfeedback_pattern_light, (needtoRowstyle? mHWRLangAccent6IconScale : 1.0F));
		}
			
		return accentList;
	}


	/**
	 * Builds one text cell per space-separated token of the key's popup characters. The string
	 * accent type uses the string text size; all other types use the character size.
	 */
	private ArrayList<AccentLetter> buildStringArrayAccentList(Keyboard.Key key, int caps) {
		ArrayList<AccentLetter> accentList = new ArrayList<AccentLetter>();
		AccentLetter viewItem = null;
		String letters = key.popupCharacters.toString();
		// When caps is not the shift value and the key is CS_LETTER, a few specific characters are
		// swapped or removed, the rest are upper-cased, and the pair SS becomes one character
		// again before splitting.
		if (caps != shift && key.accentType == CS_LETTER) {
			letters = letters.replace("\u0131","\u0130").replace("\u03b0","").replace("\u0390 ", "").toUpperCase().replace("SS","\u00df");
		}
		String[] lettersList = letters.split(" ");
		int repeatCount = lettersList.length;
		String str = "";

		for (int i = 0; i < repeatCount; i++) {
			viewItem = new AccentLetter(this,mContext);
			str = lettersList[i];
			int textSize = key.accentType == STRING ? mStringAccentTextSize : mCharAccentTextSize;
			// This single character is shrunk to 40%, so a text size of 50 becomes 20.
			if (str.equals("\u0621")) {
				textSize = Math.round(0.4f * textSize);
			}
			viewItem.setText(str);
			viewItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			accentList.add(viewItem);
		}
		return accentList;
	}

	/**
	 * Show accent letters in popup window
	 *
	 * @param view
	 * @param key
	 * @param caps
	 * @param event
	 */
	final void showAccentLetters(View view, Keyboard.Key key, int caps, MotionEvent event, int accentPreviewHeight,int accentPreviewWidth) {
        // Key code -16 is the language key, which lists the switchable inputs.
        boolean needtoRowMode = (key.codes[0] == -16);
		int cellWidth = mPortAccentWidth;
		int windowWidth = 0;
		int windowHeight = 0;
		int wordIndex = 0;
		boolean stringTooLong = false;
		int absX = 0;
		int absY = 0;

		mAccentLetterList.clear();
		mAccentView = new AccentContentView(this,mContext);
		mAccentView.setBackgroundResource(R.drawable.accent_bg);
		mAccentView.getBackground().setColorFilter(mAccentBgColor, PorterDuff.Mode.SRC_ATOP);
		mAccentView.setGravity(Gravity.CENTER);

		mAccentView.setPadding(mAccentLetterPadding, mAccentLetterPadding,mAccentLetterPadding, mAccentLetterPadding);
		mAccentWindow.setContentView(mAccentView);

		boolean isLangkey = needtoRowMode;
		if (isLangkey)
		{
			// Portrait handwriting input with at least four switchable inputs uses the smaller row
			// text size and icon scale.
			boolean needtoRowTextSize = ((HTCIMMData.mOrientation == Configuration.ORIENTATION_PORTRAIT) && 
			                              (HTCIMMData.isHWRSip()) &&
			                              (mHTCIMM.getSIPSwitcher().getSwitchSIPList().size() >= 4));
			mAccentLetterList = buildLangKeyAccentList(key , needtoRowTextSize);
		}
		else
		{
			// Non-language keys use the wider string width for the string accent type and the
			// portrait width otherwise.
			cellWidth = key.accentType == STRING ? mAccentStringWidth : mPortAccentWidth;
			mAccentLetterList = buildStringArrayAccentList(key, caps);

		}

		int numOfCell = mAccentLetterList.size();
		int maxWidth = HTCIMMData.mDisplayWidth - 2*mAccentWindowMargin;
		// Row width is each cell plus its padding on both sides, plus one divider between
		// neighbours. With cell 60, padding 4, divider 2 and five cells, that is 68*5+2*4 = 348.
		int totalWidth = (cellWidth + mAccentLetterPadding*2) * numOfCell
					+ mDivWidth * (numOfCell - 1);
		if (totalWidth > maxWidth)
		{
			// When the row is too wide, the same formula is solved for the cell width. A maxWidth
			// of 300 gives (300-(8+2)*5+2)/5 = 50, so the row becomes 58*5+8 = 298.
			cellWidth = (maxWidth -  (mAccentLetterPadding*2 + mDivWidth)*numOfCell + mDivWidth)/numOfCell;
			stringTooLong = true;					
		}

		// alignIndex can exceed the cell count, so it is clamped to the last cell.
		wordIndex = key.alignIndex >= numOfCell ? numOfCell - 1 : key.alignIndex;

		Locale curLocale = mHTCIMM.getResources().getConfiguration().locale;
		boolean isRtl = TextUtils.getLayoutDirectionFromLocale(curLocale) == View.LAYOUT_DIRECTION_RTL;
		// In right-to-left locales the cells are added in reverse list order, but highlighting
		// compares list indices, so the same entry is pressed either way.
		for (int i = 0; i < numOfCell; i++) {
			int curIdx = isRtl ? (numOfCell - 1 - i) : (i );
			AccentLetter accentLetter = mAccentLetterList.get(curIdx);
			if (curIdx == wordIndex) {
				accentLetter.setContentColor(ACCENT_STATE_PRESS);
			} else {
				accentLetter.setContentColor(ACCENT_STATE_REST);
			}

			accentLetter.setGravity(Gravity.CENTER);
			mAccentView.addView(accentLetter.getView());
			// A single cell takes the preview width less its padding, replacing any earlier width.
			if (numOfCell == 1)
				cellWidth = accentPreviewWidth - mAccentLetterPadding*2;
			accentLetter.setWidth(cellWidth);
			accentLetter.setHeight(accentPreviewHeight
					- mAccentView.getPaddingTop()
					- mAccentView.getPaddingBottom());
			// Dividers go between cells only, with margins equal to the row's side padding.
			if (i < numOfCell - 1) {
				ImageView divItem = new ImageView(mContext);
				divItem.setBackgroundResource(R.drawable.accent_divide);
				mAccentView.addView(divItem, new LinearLayout.LayoutParams(mDivWidth, mDivHeight));
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) divItem
						.getLayoutParams();
				lp.leftMargin = mAccentView.getPaddingLeft();
				lp.rightMargin = mAccentView.getPaddingRight();
			}
		}
        // Recomputed because cellWidth may have changed for a single cell.
        totalWidth = (cellWidth + mAccentLetterPadding*2) * numOfCell
                + mDivWidth * (numOfCell - 1);
		// A lone cell wider than the key uses the preview width, and a shrunk row fills maxWidth.
		// Otherwise the computed width is used.
		if (numOfCell == 1 && key.width < totalWidth)
		{
			windowWidth = accentPreviewWidth;
		}
		else if (stringTooLong)
		{
			windowWidth = maxWidth;
		}
		else
		{
			windowWidth = totalWidth;
		}
		// Horizontal placement follows the highlighted cell. Index 0 centres the window on a wider
		// key, or else offsets it as the preview is offset. The last index puts the window's right
		// edge where the preview's would be. Any other index centres that cell over the key: key x
		// 100, width 50, cell 50, padding 4 and index 2 give 125-(58*2+4+25) = -20.
		if (wordIndex == 0 && numOfCell >= 1 )
		{
			if (key.width > windowWidth)
            	absX = key.x + (key.width - windowWidth) / 2;
			else
            	absX = key.x - (accentPreviewWidth - key.width) / 2;
		}
		else if (wordIndex == numOfCell - 1 &&  numOfCell > 1)
		{
            absX = key.x - (accentPreviewWidth - key.width) / 2 + accentPreviewWidth - windowWidth;
		}
		else
		{
            absX = key.x + key.width / 2 - ((cellWidth + mAccentLetterPadding*2) * wordIndex + mAccentLetterPadding + cellWidth / 2);
		}
		windowHeight = accentPreviewHeight;
		// Places the window directly above the key, shifted by mShiftTop.
		absY = key.y - windowHeight + mShiftTop ;

		mAccentWindow.setWidth(windowWidth);
		mAccentWindow.setHeight(windowHeight);

		if (null == mOffsetInWindow) {
			mOffsetInWindow = new int[2];
		}
		view.getLocationInWindow(mOffsetInWindow);
		// Key coordinates are relative to the keyboard view, so the view's window offset is added
		// before clamping.
		absX += mOffsetInWindow[0];

		// Keeps the window at least mAccentWindowMargin from the display edges, checking the left
		// edge first.
		if (absX  < mAccentWindowMargin){
		    absX  = mAccentWindowMargin ;
		} else if (absX + windowWidth > HTCIMMData.mDisplayWidth - mAccentWindowMargin){
		    absX  = HTCIMMData.mDisplayWidth - windowWidth - mAccentWindowMargin ;
	    }

		absY += mOffsetInWindow[1];

		// A window that is already showing is moved and resized instead of shown again. Failures
		// are logged and flagged in HTCIMMData.mAccentWindowException instead of thrown.
		try {
			if (mAccentWindow.isShowing())
				mAccentWindow.update(absX, absY, windowWidth, windowHeight);
			else
				mAccentWindow.showAtLocation(view, Gravity.NO_GRAVITY, absX, absY);
		} catch (Exception e)
		{
			Log.w("KeyboardView", "In showAccentLetters()", e);
			HTCIMMData.mAccentWindowException = true;
		}

		// Records the starting selection, touch x and time that sendEventToAccent relies on.
		mWordIndex = wordIndex;
		mFirstAxisX = (int)event.getX();
		mFirstMove = true;
		mShowTime = SystemClock.uptimeMillis();
	}

	final void resetOffsetInWindow()
	{
		mOffsetInWindow = null;
	}
	private void addIconAccent(ArrayList<AccentLetter> accentList,int resid,float scale) {
		AccentLetter iconitem = new AccentLetter(this,mContext);
		iconitem.setImageResource(resid,scale);
		accentList.add(iconitem);
	}	

	/**
	 * Pass the touch events to the accent popup window
	 *
	 * @param axisX
	 */
	final void sendEventToAccent(int axisX) {
		// Movement is ignored for 450 ms after showing, and then until the finger first leaves the
		// MOVE_THRESHOLD zone. After that, each x updates the highlight.
		if (SystemClock.uptimeMillis() < mShowTime + 450)
			return;

		if (mFirstMove) {		
			if (((axisX ) <= (mFirstAxisX + MOVE_THRESHOLD))
					&& ((axisX ) >= (mFirstAxisX - MOVE_THRESHOLD))) {
				return;
			} else {
				mFirstMove = false;
			}
		}

		try {
			AccentLetter accentLetter = null;
			int cellBorderAxis = 0;
			int posX[] = new int[2];
			int itemNum = mAccentLetterList.size();
			// In right-to-left locales the cells stand in reverse, so the last index is leftmost.
			int leftIdx = TextUtils.getLayoutDirectionFromLocale(mHTCIMM.getResources().getConfiguration().locale)
					== View.LAYOUT_DIRECTION_RTL ? itemNum - 1 : 0;
			// Each cell is tested against its current screen position. A touch inside a cell, left
			// of the leftmost cell or right of the rightmost cell presses that cell and stores its
			// index; every other cell returns to rest.
			for (int i = 0; i < itemNum; i++) {
				accentLetter = mAccentLetterList.get(i);

				accentLetter.getLocationOnScreen(posX);
				// A touch left of the leftmost cell selects it, right of the rightmost selects that
				// one; borders are shifted by TOUCH_THRESHOLD pixels.
				cellBorderAxis = posX[0] + TOUCH_THRESHOLD;
				if (((axisX ) >= cellBorderAxis)
						&& ((axisX )< cellBorderAxis + accentLetter.getWidth())
						|| (i == leftIdx && (axisX ) < cellBorderAxis) 
						|| (itemNum >= 1 &&  i == itemNum - 1 - leftIdx && (axisX ) >= cellBorderAxis + accentLetter.getWidth()))
				 {
					accentLetter.setContentColor(ACCENT_STATE_PRESS);
					mWordIndex = i;
				} else {
					accentLetter.setContentColor(ACCENT_STATE_REST);
				}
			}
		} catch (Exception e) {
			Log.w(LOG_TAG, "Exception in sendEventToAccent: " + e , e);
		}
	}

	/**
	 * Hide accent popup window
	 */
	final boolean hideAccentLetters() {
		// Only a showing window is dismissed and its cells' bitmaps recycled. The method returns
		// true whether or not a window was showing.
		if (mAccentWindow.isShowing()) {
			try {
				mAccentWindow.dismiss();
				int size = mAccentLetterList.size();
				for (int i = 0; i < size; ++i) {
					(mAccentLetterList.get(i)).close();
				}
			} catch (Exception e){
				Log.w("KeyboardView", "In hideAccentLetters()", e);
       			HTCIMMData.mAccentWindowException = true;
			}
		}
		return true;
	}

	/**
	 * Get accent letter count
	 *
	 * @return accent letter count
	 */
	final int getLettersCount() {
		return mAccentLetterList.size();
	}

	/**
	 * Returns the text of a text cell, or the key name for code -28 for an image cell tagged with
	 * the settings icon. An index at or past the list size, or any other icon, gives an empty
	 * string.
	 */
	final String getLetterByIdx(int idx) {
		CharSequence discription = "";
		if (mAccentLetterList != null && mAccentLetterList.size() > idx) {
			AccentLetter viewItem = mAccentLetterList.get(idx);
			if (viewItem.isTextView) {
				discription = viewItem.getText();				
			} else if (viewItem.isImageView) {
				int resID = (Integer) viewItem.image.getTag();
				if (R.drawable.ime_icon_setting_l == resID) {
					discription = SmartRecoderUtil.getKeyNameByCode(-28);
				}
			}
		}
		return discription.toString();
	}
	
	/**
	 * Get Letter center position by index.
	 * @param idx
	 * @return center position of given letter index.
	 */
	final Point getLetterCenterPosByIdx(int idx) {
	    // Returns (-1, -1) for an index past the list. Otherwise it returns the cell's screen
	    // centre: a 60x80 cell at (20, 500) gives (50, 540).
	    Point centerPoint = new Point(-1, -1);
		if (mAccentLetterList != null && mAccentLetterList.size() > idx) {
			AccentLetter viewItem = mAccentLetterList.get(idx);
			int[] location = new int [2];
			viewItem.getLocationOnScreen(location);
	        centerPoint.x = location[0] + viewItem.getView().getWidth() / 2;
	        centerPoint.y = location[1] + viewItem.getView().getHeight() / 2;
		}
		return centerPoint;
	}
	/**
	 * @return the mWordIndex
	 */
	public int getWordIndex() {
		return mWordIndex;
	}

	/**
	 * Get accent string
	 *
	 * @return string of accent popup window
	 */
	public CharSequence getAccentString() {
		// An index outside the list, as before any show when the list is empty, is caught and
		// yields an empty string.
		try {
			return mAccentLetterList.get(mWordIndex).getText();
		} catch (Exception e) {
			Log.e(LOG_TAG, "getAccentString error. " + e.toString());
			return "";
		}
	}

	final int getSwitchPos()
	{

		try {
			// Returns the switcher position stored in the selected cell, or -1 when the index is
			// outside the list.
			return mAccentLetterList.get(mWordIndex).getSwitchPos();
		} catch (Exception e) {
			Log.e(LOG_TAG, "getAccentString error. " + e.toString());
			return -1;
		}
	}

}
