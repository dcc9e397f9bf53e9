/*
 * Draws a bar of candidate words as side-by-side cells followed by one button, and turns touches
 * and D-pad keys into integer event codes for a CVEventListener. setSuggestions splits a delimited
 * string into CandidateMetaData cells, and tweakWidth or tweakCPWidth picks the visible cells and
 * sets their widths. draw then lays those cells out left to right, records their positions, and
 * finds the cell or button under mTouchX. A touch release or a D-pad centre press dispatches the
 * indices that the latest draw stored, so an invalidate must come between press and release.
 * Optional preview and add-word tip popups are shown over the host view.
 */
package com.htc.sense.ime.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.HTCIMMView;
import com.htc.sense.ime.NonAndroidSDK;
import com.htc.sense.ime.R;
import com.htc.sense.ime.accessibility.AccessibilityUtils;
import com.htc.sense.ime.accessibility.AccessibleCandidateViewProxy;
import com.htc.sense.ime.ezsip.handwriting.HandwriteBaseSIP;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.SIPUtils;
import com.htc.sense.ime.util.SmartRecoderUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class CandidateView extends View
{
	private static final String TAG = "CandidateView";
    private static final int DEBUG = 2;

    private final int OUT_OF_BOUNDS = -1;
    /**
     * Upper bounds on the cells tweakWidth tries: 3 in portrait, 6 in landscape. The landscape
     * value also caps how many suggestions setSuggestions keeps for input methods other than ids 2
     * and 9.
     */
    private final int WCL_MAX_CANDIDATECOUNT_PORT = 3;
    private final int WCL_MAX_CANDIDATECOUNT_LAND = 6;
    
    /**
     * Every parsed cell of the current suggestion string, in order. Keyboard navigation and the
     * preview index into this list, while drawing uses mVisibleSuggestions.
     */
    private List<CandidateView.CandidateMetaData> mSuggestions = new ArrayList<CandidateView.CandidateMetaData>();
    /**
     * Cells actually laid out in the bar, rebuilt by tweakWidth or tweakCPWidth. It can end with
     * blank " " padding cells that are not in mSuggestions.
     */
    private List<CandidateView.CandidateMetaData> mVisibleSuggestions = new ArrayList<CandidateView.CandidateMetaData>();
    /**
     * Cells of the upper row, used only when mWCLID is 2. They are measured by
     * tweakTwoLinesWCLWidth and navigated with mSelectedTopIndex.
     */
    private List<CandidateView.CandidateMetaData> mTwoLinesSuggestions = new ArrayList<CandidateView.CandidateMetaData>();
     
    private static final boolean SCROLL_ENABLED = false;
    /**
     * Pixels scrollToTarget moves per redraw toward mTargetScrollX.
     */
    private static final int SCROLL_PIXELS = 20;
    private static final String DOTS = "...";
    private static final int HEAD_LENGTH = 3;
    /**
     * Message code for mPreviewHandler. It has the same value as MSG_DELAY_SEND_KEY_EVENT, but the
     * two codes go to different handlers, so they never meet.
     */
    private static final int DISMISS_PREVIEW = 1;
    private static final int MSG_DELAY_SEND_KEY_EVENT = 1;
    /**
     * Event codes passed to CVEventListener.eventProcess_I through dispatchEventI. The second
     * argument is a cell index, -1, or mWCLID, depending on the code.
     */
    public static final int CLICK_ON_BUTTON = 0;
    public static final int UPDATE_POSITION_Y = 1;
    public static final int KEY_EVENT_SELCANDWORD = 2;
    public static final int KEY_EVENT_SETWCLINDEX = 3;
    public static final int KEY_EVENT_WCLBAR_SELECTION_AT_BTN = 4;
    public static final int KEY_EVENT_SETNWPWCLINDEX = 5;
    public static final int CLICK_ON_CLOSE_BUTTON = 6;
    public static final int CLICK_ON_BOTTOM_BUTTON = 7;
    
    public static final int KEY_EVENT_SETSPELLINGINDEX = 8;

    /**
     * Last touch position in view coordinates; -1 means no touch. Because hit-testing adds scrollX
     * and cells start at x 0, a value of -1 with no scroll matches no cell.
     */
    private int mTouchX = -1;
    int mTouchY = -1;

    /**
     * Index of the highlighted cell, or -1 for none. The D-pad keys and setSelection set it, and
     * draw overwrites it with the cell under mTouchX.
     */
    int mSelectedIndex;
    /**
     * Highlighted index in the upper row. Both -1 and 255 are used for none, and the D-pad code
     * treats 255 as "start at 0".
     */
    private int mSelectedTopIndex;

    /**
     * Right edge of everything the last draw laid out, button included. It is reported as the
     * scroll range and used to aim a D-pad press at the button.
     */
    private int mTotalWidth;
    CharSequence mSelectedString;
    CharSequence mSelectedTopString;

    private HTCIMMView mHTCIMMView;

    /**
     * Cell under the finger in the last draw, or -1. ACTION_UP dispatches this value, not
     * mSelectedIndex.
     */
    int mCurrentTouchWordIndex;
    int mCurrentTopTouchWordIndex;

    Paint mPaint;
    
    /**
     * Font descent cached by initRes and used to centre the text baseline vertically.
     */
    private int mDescent;
    /**
     * Set by updateScrollPosition and cleared on ACTION_DOWN. While true, neither draw nor
     * getSelection matches any cell or the button to the touch.
     */
    private boolean mScrolled;

    /**
     * Scroll position that draw animates toward, SCROLL_PIXELS per frame, through scrollToTarget.
     */
    private int mTargetScrollX;

    /**
     * Width available to the cells: the display width minus the button, the horizontal padding and
     * mRSpaceReserve. In add-word mode tweakWidth widens it to the full display.
     */
    private int mMaxWidth;
    /**
     * Count of visible cells that navigation may select. draw only highlights indices below it,
     * and tweakCPWidth also writes it into the current input method's selection limits.
     */
    private int mVisibleCount;
    /**
     * Number of upper-row cells that fit, set by tweakTwoLinesWCLWidth and used as the right-hand
     * limit of upper-row navigation.
     */
    private int m2LinesVisibleCount;
    /**
     * The drawable chosen for the trailing button in the last draw: mCloseButton when mWCLID is 4,
     * mDropdownButton otherwise.
     */
    private Drawable mVisibleButton = null;
    Drawable mDropdownButton;
    boolean mShowDropdown;

    /**
     * Drawable states for the bottom and top buttons. A state set of length 2 is never replaced by
     * setButtonState, and it stops the button from being pressed or selected with the D-pad.
     */
    private int[] mButtonStateSet;
    private int[] mButtonTopStateSet;

    /**
     * Set by draw when the touch lies right of the last cell, and read on ACTION_UP to send a
     * button event instead of a cell event.
     */
    boolean mPressedAtButton;
    private boolean mPressedAtCloseButton;
    private boolean mPressedAtBottomButton;
    /**
     * True while D-pad focus is on the upper row of the two-line bar (mWCLID 2).
     */
    private boolean mFoucsAtTopButton;
    /**
     * True when D-pad focus sits on the trailing button instead of a cell. draw then highlights no
     * cell, and centre presses act on the button.
     */
    private boolean mSelectionAtButton;

    private Drawable mCloseButton;

    private CandidateView.CVEventListener mCB;

    /**
     * Static, so every instance shares them. initRes sets X_GAP to the small gap, and
     * updateDimension recomputes MIN_WIDTH from the current mMaxWidth.
     */
    static int X_GAP = 8;
    static int MIN_WIDTH = 56;

    /**
     * Per-cell width and left x from the last draw, indexed like mVisibleSuggestions and bounded
     * by MAX_SUGGESTIONS. clear zeroes both arrays, and draw writes a width only while the stored
     * value is still 0.
     */
    private int[] mWordWidth = new int[MAX_SUGGESTIONS];
    private int[] mWordX = new int[MAX_SUGGESTIONS];
    private static final int MAX_SUGGESTIONS = 32;

    private int downY = 0;
    private int mRSpaceReserve = 0; //reserved space at right end in WCLBar

    private boolean mIsBeingDragged = false;
    private boolean mIsDragged = false;

    /**
     * Drag permission flag. In this class it is only written by setDragStatus(boolean) and read
     * back by getDragStatus.
     */
    boolean mAbleToDrag = true;

    int mWCLID = 0; //0: completion, 1: prediction, 2: wpwc, 3: spelling, 4: smileyWCL
    
    /**
     * Total width of the visible cells after tweakWidth or tweakCPWidth. calWCLBarWidth returns 0
     * while it is 0.
     */
    private int mAccumWidth;
    /**
     * Width of the upper row after tweakTwoLinesWCLWidth, including horizontal padding.
     */
    private int mAccum2LinesWidth;
    
    private int mDivWidth = 0;
    private int mBtnX = 0;
    private int mBtnY = 0;
    /**
     * Colour values read from resources. The divider and text "alpha" values are ANDed onto their
     * colours as bit masks when drawing.
     */
    private int mDividerColor = 0;
    private int mDividerAlpha = 0;
    private int mPressedIconAlpha = 0;
    private int mWCLBGColor = 0;
    private int mCandTextColor = Color.WHITE;
    private int mCandHighlightTextColor = Color.WHITE;
    private int mCandTextAlpha = 0;

    /**
     * Suggestion cap used instead of the landscape count for input methods 2 and 9 (see isCIME).
     */
    private final int MAX_WCL_COUNT_CIME_LAND = 12;
    
    private int mSmallGap = 0;
    private int mLargeGap = 0;
    /**
     * Width reserved for the trailing button. It comes from resources or, when that dimension is
     * 0, from the bar height minus the vertical padding.
     */
    private int mWCLButtonWidth = 0;
    private int mDividerHeight = 0;
    
    protected PreviewWindow mPreview;
    protected CandidateView.PreviewInfo mPreviewInfo;
    
    private NonAndroidSDK.QuickTipPopupWrapper mWCLPopupMsg;
    
    /**
     * Width of the first visible cell in add-word mode, used to place the add-to-dictionary tip.
     */
    private int mCurNonWordWidth = 0;
    
    /**
     * True when the first cell holds a typed non-word. That cell is then drawn with focused states
     * instead of selected ones, and tapping it sends a fixed code.
     */
    boolean mTypedWordANonWord = false;
    private boolean mIsPressNonWord = false;
    
    private boolean mIsAddWordMode = false;
    
    /**
     * Construct a CandidateView for showing suggested words for completion.
     * 
     * @param context
     * @param attrs
     */
    public CandidateView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // initRes must run before any measuring, because it sets the paint, the gaps and the
        // button width that tweakWidth and draw depend on.
        initRes(context);
        // Sees every touch before onTouchEvent. Because onDoubleTap returns true, the second down
        // event of a double tap is consumed here and never reaches the press logic below.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onDown(MotionEvent e)
            {
                return false;
            }

            // event when double tap occurs
            @Override
            public boolean onDoubleTap(MotionEvent e)
            {
                return true;
            }
        });
        // Fading edges are on and scroll bars off; scrolling is done through setScrollX and
        // scrollToTarget.
        setHorizontalFadingEdgeEnabled(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setScrollX(0);
        // The preview popup and its info are only created under this feature flag, and every other
        // use of mPreviewInfo checks the same flag first.
        if (HTCIMMData.sFeature_CMCC_Request)
        {
            mPreview = new PreviewWindow(context);
            mPreviewInfo = new CandidateView.PreviewInfo(this);
        }
        
        mSuggestions = new ArrayList<CandidateView.CandidateMetaData>();
        mTwoLinesSuggestions = new ArrayList<CandidateView.CandidateMetaData>();
        // Registers this instance with the accessibility proxy singleton so hover events can be
        // resolved to candidate text.
        AccessibleCandidateViewProxy.getInstance().setView(this);
    }

    protected void initRes(Context context)
    {
    	Resources res = context.getResources();
        mDividerColor = res.getColor(R.color.candidate_div_color_key);
        mDividerAlpha = res.getColor(R.color.candidate_div_alpha_key);
        mCandTextColor = res.getColor(R.color.candidate_font_color_key);
        mCandHighlightTextColor = res.getColor(R.color.candidate_highlight_color_key);
        mWCLBGColor = res.getColor(R.color.candidate_bg_color_key);
        mDivWidth = res.getDimensionPixelSize(R.dimen.key_div_width);
        mCandTextAlpha = res.getColor(R.color.candidate_font_alpha_key);
        mPressedIconAlpha = res.getInteger(R.integer.wcl_pressed_alpha);
        mDropdownButton = res.getDrawable(R.drawable.btn_chevron);
        // Bounds are set once here at intrinsic size; draw only translates the canvas before
        // drawing, so these bounds stay valid.
        mDropdownButton.setBounds(0, 0, mDropdownButton.getIntrinsicWidth(), mDropdownButton.getIntrinsicHeight());

        mCloseButton = res.getDrawable(R.drawable.btn_chevron_close);
        mCloseButton.setBounds(0, 0, mCloseButton.getIntrinsicWidth(), mCloseButton.getIntrinsicHeight());
        mPaint = new Paint();
        mPaint.setColor(mCandTextColor);
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(SIPUtils.getWCLFontSize(context));
        mPaint.setStrokeWidth(0);
        mPaint.setTypeface(HTCIMMData.mTypefaceNormal);
        // Cached as an int for the baseline formula in draw. A font-size change through tweakWidth
        // does not refresh it.
        mDescent = (int)mPaint.descent();

        mSmallGap = res.getDimensionPixelSize(R.dimen.candidate_gap_between_word_small);
        mLargeGap = res.getDimensionPixelSize(R.dimen.candidate_gap_between_words_initial);
        // X_GAP is static, so this overwrites the gap for every CandidateView.
        X_GAP = mSmallGap;
        
        // The button width depends on the orientation at construction time. When the dimension
        // resource is 0, the button is made as wide as the bar is tall inside its padding, which
        // gives a square button.
        if (HTCIMMData.mOrientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            mWCLButtonWidth = res.getDimensionPixelSize(R.dimen.candidate_button_width_land);
            if(mWCLButtonWidth == 0)
                mWCLButtonWidth = HTCIMMView.sWCL_LAND_HEIGHT - getPaddingTop() - getPaddingBottom();
            mDividerHeight = res.getDimensionPixelSize(R.dimen.wcl_button_divider_length_land);
        }
        else
        {
            mWCLButtonWidth = res.getDimensionPixelSize(R.dimen.candidate_button_width);
            if(mWCLButtonWidth == 0)
                mWCLButtonWidth = HTCIMMView.sWCL_HEIGHT - getPaddingTop() - getPaddingBottom();
            mDividerHeight = res.getDimensionPixelSize(R.dimen.wcl_button_divider_length);
        }
        
        // Signals the shared data that font scaling needs to be recomputed.
        HTCIMMData.mNeedUpdateFontScale = true;
    }

    public void setService(HTCIMEService listener, HTCIMMView hIMMView)
    {
        mHTCIMMView = hIMMView;
    }

    public void setCallBack(CandidateView.CVEventListener cb)
    {
        mCB = cb;
    }

    @Override
    public int computeHorizontalScrollRange()
    {
        return mTotalWidth;
    }

    public void updateDimension()
    {
        // Example: a 1080 px display, a 120 px button, no padding and no reserve give mMaxWidth
        // 960. In portrait, with a 2 px divider, MIN_WIDTH becomes 960 / 7 - 2 = 135.
        mMaxWidth = HTCIMMData.mDisplayWidth - mWCLButtonWidth - getPaddingLeft() - getPaddingRight() - mRSpaceReserve;
        // The notional number of slots across the bar: 7 in portrait, 12 in landscape. It only
        // sets the minimum cell width.
        final float totalWCLCount = (HTCIMMData.mOrientation == Configuration.ORIENTATION_PORTRAIT) ? 7.0f : 12.0f;
        MIN_WIDTH = (int)(mMaxWidth / totalWCLCount) - mDivWidth;
    }

    @Override
    public void draw(Canvas canvas)
    {
    	// Clears the whole canvas with the bar background before any cell is drawn, because draw
    	// is overridden directly.
    	mPaint.setColor(mWCLBGColor);
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), mPaint);

        StringBuilder sb = new StringBuilder();
        String buttonPressedString = "";
        // A preview does not stay up while a drag is in progress.
        if(mIsBeingDragged)
            dismissPreview();

        mTotalWidth = 0;
        if (mVisibleSuggestions != null)
        {
            final int height = getHeight() - getPaddingTop() - getPaddingBottom();
            final Paint paint = mPaint;
            int x = 0;
            int tempTouchX = mTouchX;
            final int scrollX = getScrollX();
            final boolean scrolled = mScrolled;
            // Baseline that centres the glyphs vertically: with a height of 100, a text size of 40
            // and a descent of 10, y = (100 + 40 - 10) / 2 = 65.
            int y = (int)(getHeight() + paint.getTextSize() - mDescent) / 2;
            // Both values are recomputed on every frame from mTouchX, so a redraw without a touch
            // clears the touched cell.
            mCurrentTouchWordIndex = -1;
            mIsPressNonWord = false;
            final int count = mVisibleSuggestions.size();
            for (int i = 0; i < count; i++)
            {
                final CandidateView.CandidateMetaData info = mVisibleSuggestions.get(i);
                CharSequence suggestion = info.candidateStr;
                if (suggestion == null) continue;
                int wordWidth = info.areaWidth;
                // Cell centre, with y taken inside the padding. getCandCenterOfScreenByIdx reads
                // this for accessibility and recording.
                info.x = x + wordWidth / 2;
                info.y = height /2;

                int[] stateSet = EMPTY_STATE_SET;

                // The first width drawn after clear is kept, so scrollPrev and scrollNext use the
                // width from the first layout.
                if (mWordWidth[i] == 0) mWordWidth[i] = wordWidth;
                mWordX[i] = x;

                // Hit test in content coordinates. With no scroll, a touch at x 250 matches a cell
                // spanning 200 to 350. Nothing matches while the bar is scrolled or dragged.
                if (tempTouchX + scrollX >= x &&
                        tempTouchX + scrollX < x + wordWidth && !scrolled && !mIsBeingDragged)
                {
                    mSelectedString = suggestion;
                    mSelectedIndex = i;
                    mCurrentTouchWordIndex = i;
                }

                // Only selectable cells below mVisibleCount are highlighted, and no cell is
                // highlighted while focus is on the button. buttonPressedString feeds the view tag
                // set at the end of draw.
                if (mSelectedIndex == i && !mIsBeingDragged && !mSelectionAtButton && i < mVisibleCount)
                {
                    buttonPressedString = info.candidateStr;
                    if (isPressed())
                    {
                        if (i == 0 && mTypedWordANonWord)
                        {
                            stateSet = PRESSED_FOCUSED_STATE_SET;
                            mIsPressNonWord = true;
                        }
                        else
                        {
                            stateSet = PRESSED_SELECTED_STATE_SET;
                        }
                        // Preview geometry is recomputed when the pressed cell differs from
                        // mCutIdx. displayPreview resets mCutIdx to -1 after showing, so while a
                        // press holds, it is recomputed on each frame.
                        if (HTCIMMData.sFeature_CMCC_Request && mPreviewInfo.mCutIdx != mSelectedIndex)
                        {
                        	updatePreviewInfo(x, y, wordWidth, height, mSelectedIndex, true, suggestion);
                        }
                    }
                    else
                    {
                        if (i == 0 && mTypedWordANonWord)
                        {
                            stateSet = FOCUSED_STATE_SET;
                        }
                        else
                        {
                            stateSet = SELECTED_STATE_SET;
                        }
                    }
                }
                else
                {
                    if (i == 0)
                    {
                        stateSet = ENABLED_STATE_SET;
                    }
                    else
                    {
                        stateSet = EMPTY_STATE_SET;
                    }
                }
                

                if (canvas != null)
                {
                    // Cell backgrounds and dividers are drawn in cell-local coordinates, and the
                    // translation is undone before the text is drawn in bar coordinates.
                    canvas.translate(x, getPaddingTop());
                    int color;
                	if (NonAndroidSDK.HtcThemeUtilForService.sUseDefaultColor)
                		color = NonAndroidSDK.HtcThemeUtilForService.sMultiplyColor;
                	else
                		color = NonAndroidSDK.HtcThemeUtilForService.sIMEColorHighlight;
                	
                	// The highlight rectangle is inset from the cell edges by one or two divider
                	// widths, so it never covers the divider.
                	Rect bounds = new Rect(mDivWidth, mDivWidth*2, wordWidth - mDivWidth*2, height - mDivWidth);
                	boolean pressed = false;
                	if(stateSet == SELECTED_STATE_SET || stateSet == FOCUSED_STATE_SET)
                	{
                		pressed = true;
                	}
                	else if(stateSet == PRESSED_SELECTED_STATE_SET || stateSet == PRESSED_FOCUSED_STATE_SET)
                	{
                		pressed = true;
                		// A pressed highlight keeps the RGB of the theme colour but ANDs its alpha
                		// with 0x59; an opaque colour becomes about 35% opaque.
                		color = 0x59ffffff & color;
                	}
                	if(pressed)
                	{
                		mPaint.setColor(color);
                        canvas.drawRect(bounds, mPaint);
                	}
                	
                	// The non-word cell gets an extra translucent black layer on top of the
                	// highlight.
                	if(stateSet == FOCUSED_STATE_SET)
                	{
                		mPaint.setColor(0x66000000);
                		canvas.drawRect(bounds, mPaint);
                	}
                    // Dividers sit at the right edge of each cell. In add-word mode, a divider is
                    // drawn only after the first cell, and only when that cell is narrower than
                    // the display.
                    if (!mIsAddWordMode || (mIsAddWordMode && i == 0 && wordWidth != HTCIMMData.mDisplayWidth))
                    {
                        // Centres a divider of mDividerHeight vertically. For a height of 100 and
                        // a divider of 60, it spans 20 to 80.
                        int yDiv = (height - mDividerHeight) / 2;
                        mPaint.setColor(mDividerColor & mDividerAlpha);
                        canvas.drawRect(wordWidth - mDivWidth, yDiv, wordWidth, height - yDiv, mPaint);
                    }
                    canvas.translate(-x, -getPaddingTop());
                }
                
                // The scale is set on the shared paint for this one cell and reset after drawing,
                // so it does not leak into the next cell.
                if(info.hasScaleX)
                	mPaint.setTextScaleX(info.scaleRatio);

                // Offset that centres the text in its cell. A 200 px cell holding 120 px of text
                // starts the text 40 px in.
                float textCenter = (float)(info.areaWidth - info.wordWidth) / 2;
            	if(canvas != null)
            	{
                    int color = mCandTextColor & mCandTextAlpha;
                    if(stateSet == SELECTED_STATE_SET || 
                    		stateSet == PRESSED_SELECTED_STATE_SET || 
                    		stateSet == PRESSED_FOCUSED_STATE_SET ||
                    		stateSet == FOCUSED_STATE_SET ||
                    		stateSet == FOCUSED_STATE_SET)
                    	color = mCandHighlightTextColor;
                	mPaint.setColor(color);
                	
                	// Marked cells are drawn in two runs with the underline switched on only for
                	// the marked part.
                	if(info.hasUnderLine && !info.equals(""))
                	{
                		// In RTL layouts the underlined part goes on the left and the plain prefix
                		// is shifted right by the width of the underlined text.
                		if(HTCIMMData.isRTLLanguage())
                		{
	                		float rightTextWidth = paint.measureText(info.subStrRight);
                			canvas.drawText(info.subStrLeft,  x + textCenter + rightTextWidth, y, mPaint);
                			mPaint.setUnderlineText(true);
                			canvas.drawText(info.subStrRight,  x + textCenter, y, mPaint);
                			mPaint.setUnderlineText(false);
                		}
                		else
                		{
                			canvas.drawText(info.subStrLeft,  x + textCenter, y, mPaint);
		                	mPaint.setUnderlineText(true);
		                    canvas.drawText(info.subStrRight,  x + textCenter + info.subStrLeftWidth, y, mPaint);
		                    mPaint.setUnderlineText(false);
                		}
                	}
                	else
                	{
                    	canvas.drawText(suggestion, 0, suggestion.length(), x + textCenter, y, mPaint);
                	}
                }
                
                if(info.hasScaleX)
                	mPaint.setTextScaleX(1.0f);
                
                // Each cell adds ",text,centerX" to the tag string, so the tag lists every drawn
                // cell with its centre.
                sb.append(',').append(suggestion).append(",").append(x + (wordWidth / 2));
                x += wordWidth;
            }

            // The preview is shown only while the view is pressed, a cell is under the finger, and
            // the preview info is marked for update.
            if(HTCIMMData.sFeature_CMCC_Request)
        	{
	        	if(isPressed() && mCurrentTouchWordIndex != -1 && mPreviewInfo.mUpdate)
	        	{
	        		displayPreview(mCurrentTouchWordIndex, mPreviewInfo);
	        	}
        	}

            // Cleared every frame and set again only if the touch lies past the last cell, so the
            // button state always reflects the current touch.
            mPressedAtButton = false;
            if (canvas != null && !mIsAddWordMode)
            {
	            {
	            	if (4 == mWCLID)
					{
						mVisibleButton = mCloseButton;
					}
					else
					{
						mVisibleButton = mDropdownButton;
					}
	
					boolean showButton = true;
					// Spelling bars (id 3) show the button only when fewer cells are visible than
					// there are spellings in total.
					if (3 == mWCLID)
					{
						if (mVisibleCount < HTCIMMData.mCurrIM.getInputMethodData().imSpellTotal)
							showButton = true;
						else
							showButton = false;
					}
	
					if (showButton)
					{
						// In dropdown mode with every suggestion already visible, the button
						// cannot be pressed and is drawn at one fifth alpha (51).
						if (mShowDropdown && (count >= mSuggestions.size()))
						{
							mPressedAtButton = false;
						}
						else if (tempTouchX >= x
								&& !mScrolled && !mIsBeingDragged)
						{
							mPressedAtButton = true;
						}
						int drawableWidth = mVisibleButton.getIntrinsicWidth();
						// Centres the button in the space left after the cells. With a 1080
						// display, x 960, a 2 px divider and a 48 px icon, the padding is 35 and
						// the icon starts at 997.
						int drawablePaddingLeft = (HTCIMMData.mDisplayWidth - x - mDivWidth - drawableWidth) / 2;
						x += drawablePaddingLeft + mDivWidth;
	                    mBtnX = x;
						// Button top is kept in mBtnY for getButtonStatus. It centres the icon
						// inside the padded height.
						mBtnY = (height - mVisibleButton.getIntrinsicHeight()) / 2 + getPaddingTop() - getPaddingBottom();
						canvas.translate(x, mBtnY);
						if (mVisibleButton != null)
						{
							mVisibleButton.setState(mButtonStateSet);
							// The pressed state applies only when the touch falls inside the
							// button width, the bar is not scrolled or dragged, and the state set
							// is not of length 2.
							if (tempTouchX >= x && tempTouchX < x + mWCLButtonWidth && !mScrolled && !mIsBeingDragged
									&& mButtonStateSet.length != 2)
							{
								int states[] = PRESSED_STATE_SET;
								mVisibleButton.setState(states);
							}
							if (3 != mWCLID)
							{
								Drawable drawable = mVisibleButton;
								if (mShowDropdown && (count >= mSuggestions.size()))
								{
									drawable.setAlpha(255 / 5);
								}
								else if (mPressedAtButton)
								{
									int color;
									if (NonAndroidSDK.HtcThemeUtilForService.sUseDefaultColor)
										color = NonAndroidSDK.HtcThemeUtilForService.sMultiplyColor;
									else
										color = NonAndroidSDK.HtcThemeUtilForService.sIMEColorHighlight;
									// A pressed icon is tinted with the theme colour and drawn at
									// the pressed alpha.
									drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
									drawable.setAlpha(mPressedIconAlpha);
								}
								drawable.draw(canvas);
								// Alpha and the colour filter are restored after drawing, so the
								// next frame starts from the plain icon.
								drawable.setAlpha(255);
								drawable.setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
							}
							else
								mVisibleButton.draw(canvas);
						}
	
						canvas.translate(-x, -mBtnY);
						// The button width counts toward mTotalWidth even when the icon is
						// narrower.
						x += mWCLButtonWidth;
					}
	            }
            }
            mTotalWidth = x;

            // Each frame steps the scroll toward the target, and scrollToTarget invalidates, so
            // frames continue until the target is reached.
            if (mTargetScrollX != getScrollX())
            {
                scrollToTarget();
            }
            // The show-time stamp is logged once and then cleared, so only the first frame after
            // it was set is measured.
            if(HTCIMMData.wcl_show_start != 0)
        	{
        		if(IMELog.isLoggable(3))
        		IMELog.i(false, TAG, "Show WCL time cost:" + (SystemClock.uptimeMillis() - HTCIMMData.wcl_show_start));
            	HTCIMMData.wcl_show_start = 0;
        	}
            // Exposes the selected text and the per-cell layout string as the view tag.
            setTag(buttonPressedString + sb.toString());
        }
    }
    /**
     * Steps the scroll by SCROLL_PIXELS toward mTargetScrollX and snaps on arrival. From 0 toward
     * 50 it goes 20, 40, then 50, and only the snapping step requests a layout.
     */
    private void scrollToTarget()
    {
        int sx = getScrollX();
        if (mTargetScrollX > sx)
        {
            sx += SCROLL_PIXELS;
            if (sx >= mTargetScrollX)
            {
                sx = mTargetScrollX;
                setScrollX(sx);
                requestLayout();
            }
            else
            {
                setScrollX(sx);
            }
        }
        else
        {
            sx -= SCROLL_PIXELS;
            if (sx <= mTargetScrollX)
            {
                sx = mTargetScrollX;
                setScrollX(sx);
                requestLayout();
            }
            else
            {
                setScrollX(sx);
            }
        }
        invalidate();
    }

    /**
     * Replaces a button state only when one is already set and is not of length 2. Before the
     * first setButton call, the null fields stay null.
     */
    public void setButtonState(int[] state)
    {
        if (mButtonStateSet != null && mButtonStateSet.length != 2)
        {
            mButtonStateSet = state;
        }
        if ( mButtonTopStateSet != null && mButtonTopStateSet.length != 2)
        {
            mButtonTopStateSet = state;
        }
    }

    /**
     * Sets the dropdown mode and both button states unconditionally, then redraws. A null state
     * set would fail later in draw and in the key handlers, which read its length.
     */
    public void setButton(boolean showDropdown, int[] state)
    {
        mShowDropdown = showDropdown;
        mButtonStateSet = state;
        mButtonTopStateSet = state;
        invalidate();
    }

    /**
     * Input method ids 2 and 9 get the larger suggestion cap in setSuggestions.
     */
    boolean isCIME(int imId)
    {
    	return (2 == imId || 9 == imId);
    }
    
    public void setSuggestions(String str, int selectedIndex)
    {
        // Drops the selection and the cached cell geometry before parsing, so stale mWordX values
        // cannot be hit-tested.
        clear();

        String[] suggestions = null;
        Pattern fillStr = null;
        
        int imId;
    	if(HTCIMMData.mCurrIM == null)
    		imId = -1;
    	else
    		imId = HTCIMMData.mCurrIM.getInputMethodData().imID;
        
        // Input method 2 separates candidates with tabs; every other id, including the -1 used
        // when there is no current method, uses '|'.
        if ( 2 == imId)
        {
        	 fillStr = Pattern.compile("\t");
         }
         else
        	 fillStr = Pattern.compile("\\|");
        // Pattern.split drops trailing empty strings, so "a|b|" yields two candidates. A string
        // made only of separators yields none, and an empty string yields one empty candidate.
        suggestions = fillStr.split(str);

        if (null == mSuggestions)
        {
            mSuggestions = new ArrayList<CandidateView.CandidateMetaData>();
        }
        else
        {
            mSuggestions.clear();
        }
        int MAX_WCL_COUNT = isCIME(imId) ? MAX_WCL_COUNT_CIME_LAND : WCL_MAX_CANDIDATECOUNT_LAND;

        for (int i = 0; i < suggestions.length; i++)
        {
            String orginal = suggestions[i];
            CandidateView.CandidateMetaData candidateInfo = new CandidateView.CandidateMetaData(this, orginal);
            // A '<' in a candidate starts an underlined span. setUnderLine strips the marks from
            // the displayed text before its width is measured.
            int ltPos = orginal.indexOf('<');
            if(ltPos != -1)
            {
            	candidateInfo.setUnderLine(orginal, mPaint, ltPos, orginal.indexOf('>'));
            }
            candidateInfo.computeWidth(mPaint);
            mSuggestions.add(candidateInfo);

            // The check comes after the add, so up to one more than the cap is kept: 7 candidates
            // for the landscape cap of 6, and 13 for 12.
            if (i >= MAX_WCL_COUNT)
            {
                break;
            }
        }
        // Read before tweakWidth, which widens the usable width to the full display in add-word
        // mode.
        mIsAddWordMode = HTCIMMData.mCurrIM != null && HTCIMMData.mCurrIM.getInputMethodData().isInAddWordMode;
        tweakWidth();
        // Restores the caller's selection after clear reset it to -1.
        mSelectedIndex = selectedIndex;
        mSelectionAtButton = false;
        mTypedWordANonWord = HTCIMMData.mCurrIM != null && HTCIMMData.mCurrIM.getInputMethodData().isExactWordANonWord;
        setScrollX(0);
        mTargetScrollX = 0;

        invalidate();
        requestLayout();
        // Entering add-word mode also shows the add-to-dictionary tip over the bar.
        if(mIsAddWordMode)
        {
        	showWCLPopupMsg();
        }
    }

    public void setTwoLinesWCLSuggestions(String texts, int topSelectedIndex)
    {
        // Resets the upper-row selection and touch before parsing. The bottom row is untouched.
        ClearTwoLinesWCL();

        String[] suggestions = null;
        // The upper row always splits on '|', and '<' marks are not parsed here, so they are shown
        // and measured as plain characters.
        suggestions = texts.split("\\|");

        if (null == mTwoLinesSuggestions)
        {
            mTwoLinesSuggestions = new ArrayList<CandidateView.CandidateMetaData>();
        }
        else
        {
            mTwoLinesSuggestions.clear();
        }

        for (int i = 0; i < suggestions.length; i++)
        {
            String orginal = suggestions[i];
            CandidateView.CandidateMetaData candidateInfo = new CandidateView.CandidateMetaData(this, orginal);
            candidateInfo.computeWidth(mPaint);
            mTwoLinesSuggestions.add(candidateInfo);
            // Keeps at most 7 upper-row cells, since the break follows the add at index 6.
            if (i >= 6)
                break;
        }

        // Layout uses the mMaxWidth from the last updateDimension call and does not recompute it.
        tweakTwoLinesWCLWidth();
        mSelectedTopIndex = topSelectedIndex;

        // A top index of 255 means no upper-row selection, so upper-row focus is dropped.
        if (255 == mSelectedTopIndex)
            mFoucsAtTopButton = false;

    }

    /**
     * compute visible character and area-width for each candidate text;
     * compute the spaces for all candidates as evenly as possible;
     */
    protected void tweakWidth()
    {
    	// mMaxWidth and MIN_WIDTH are recomputed first, so display or orientation changes take
    	// effect on each new suggestion set.
    	updateDimension();
    	mPaint.setTextSize(SIPUtils.getWCLFontSize(getContext()));
    	int imId;
    	if(HTCIMMData.mCurrIM == null)
    		imId = -1;
    	else
    		imId = HTCIMMData.mCurrIM.getInputMethodData().imID;
    	
    	// The equal-share layout below is used for ids 0, 7 and 10, for handwriting in continuous
    	// mode 2, and when there is no current method. Every other id takes the greedy layout in
    	// tweakCPWidth.
    	boolean needMultiColumns = (HTCIMMData.mCurrIM != null) ? (imId == 0 || imId == 7 || imId == 10 || (HTCIMMData.isHWRSip() && HandwriteBaseSIP.mContinuousInputMode == 2)) : true;
        if (needMultiColumns == false)
        {
        	tweakCPWidth();
        	return;
        }
        
        if (null == mSuggestions || null == mVisibleSuggestions)
            return;
        
        int shownWCLCount = WCL_MAX_CANDIDATECOUNT_PORT; // shown candidate in the WCL
        if (HTCIMMData.mOrientation == Configuration.ORIENTATION_LANDSCAPE)
        {
        	shownWCLCount = WCL_MAX_CANDIDATECOUNT_LAND;
        }

        int count = mSuggestions.size();
        if (mIsAddWordMode)
        {
            mMaxWidth = HTCIMMData.mDisplayWidth;
        }
        mAccumWidth = mMaxWidth;

        // Starting from the orientation maximum, the loop looks for the largest count whose cells
        // work out. Type 1 means every text fits an equal share less the gaps; type 2 means the
        // natural widths together fit; type 3 means neither.
        int type = 3; //1: equally devide WCLBar to fill all candidates;
                      //2: keep correct width for each candidate and try to show as much as possible, then devide extra width for all candidates
                      //3: some candidate is too wide for an equal share
                      
        int maxCount = shownWCLCount;

        CandidateView.CandidateMetaData candidateInfo = null;

        for(; maxCount > 1; maxCount --)
        {
            boolean anyToLarge = false;
            // Example: in portrait with a width of 960 and 3 cells, each share is 320, so every
            // text must be at most 320 - 2 * X_GAP wide (304 with a gap of 8).
            int itemWidth = mMaxWidth / maxCount;
            for(int i = 0; i < maxCount; i++)
            {
                // Slots past the last suggestion are tested as a single space, so fewer
                // suggestions than slots still produce a full row.
                String s = (i < count)? mSuggestions.get(i).candidateStr : new CandidateView.CandidateMetaData(this, " ").candidateStr;
                anyToLarge = onCheckWidth(s, itemWidth - X_GAP * 2);
                if(anyToLarge)
                {
                    type = 3;
                    break;
                }
                else
                {
                    type = 1;
                }
            }
            if(3 == type)
            {
                int totalW = 0;
                for(int i = 0; i < maxCount; i++)
                {
                    candidateInfo = (i < count)? mSuggestions.get(i) : new CandidateView.CandidateMetaData(this, " ");
                    totalW += getTextLength(candidateInfo.candidateStr, mPaint) + X_GAP * 2;
                }
                // Natural widths are summed from the text widths plus gaps, and type 2 needs a
                // total strictly below mMaxWidth.
                if(totalW < mMaxWidth)
                    type = 2;
            }
            if(3 != type)
                break;
        }
        // If even two cells fail, the loop ends at one cell, which takes the whole width and is
        // compressed as type 1.
        if (3 == type)
            type = 1;

        mVisibleCount = 0;

        // The visible list is rebuilt with padding cells for missing slots. Those cells are
        // created without computeWidth, so their width stays 0 until a type 1 layout sets it.
        mVisibleSuggestions.clear();
        for (int i = 0; i < maxCount;i++)
        {
            CandidateView.CandidateMetaData candidateInfo1 = (i < count)? mSuggestions.get(i) : new CandidateView.CandidateMetaData(this, " ");
            mVisibleSuggestions.add(candidateInfo1);
        }

        if (2 == type)
        {
            // In type 2 every slot counts as selectable, including padding cells.
            mVisibleCount = mVisibleSuggestions.size();

            int validCount = Math.min(count, maxCount);

            int totalW = 0;
            for (int i = 0; i < validCount; i++)
            {
                totalW += mVisibleSuggestions.get(i).areaWidth;
            }
            // The leftover width is shared out, one extra pixel per cell until the remainder runs
            // out. A leftover of 61 across 3 cells gives 21, 20 and 20 extra; 60 gives 20 each.
            int requiredW = mMaxWidth - totalW;
            int extra = requiredW / validCount;
            requiredW = requiredW % validCount;

            // distribute the extra space over the candidates
            for (int i = 0; i < validCount; i++)
            {
                if (requiredW > 0)
                {
                    mVisibleSuggestions.get(i).areaWidth += extra+1;
                    requiredW--;
                }
                else
                {
                    mVisibleSuggestions.get(i).areaWidth += extra;
                }
            }
        }
        else if (1 == type) // equal fill
        {
            // Equal shares, with the first remainder cells one pixel wider. A width of 1000 across
            // 3 cells gives 334, 333 and 333.
            int itemWidth = mMaxWidth / maxCount;
            int remainWidth = mMaxWidth % maxCount;
            for(int i = 0; i < maxCount; i++)
            {
                candidateInfo = mVisibleSuggestions.get(i);
                if(i < mSuggestions.size())
                {
                	// A real cell is measured again, and its text is scaled to fit the share if it
                	// is too wide. The underline offset is remeasured with the unscaled paint, and
                	// only real cells count toward mVisibleCount.
                	candidateInfo.computeWidth(mPaint);
                	candidateInfo.isTextCompressed(itemWidth);
                	candidateInfo.subStrLeftWidth = candidateInfo.subStrLeft == null? 0 : getTextLength(candidateInfo.subStrLeft, mPaint);
                    mVisibleCount ++;
                }
                // The share is assigned after compression, so every cell ends exactly one share
                // wide whatever its natural width.
                if(i < remainWidth)
                    candidateInfo.areaWidth = itemWidth + 1;
                else
                    candidateInfo.areaWidth = itemWidth;
            }
        }
        if(mIsAddWordMode)
        {
        	mCurNonWordWidth = mVisibleSuggestions.get(0).areaWidth;
        }
    }
    
    /**
     * Greedy layout: cells are taken in order while they fit, and the first cell may be compressed
     * to the full width. The row is then padded with blank cells and any leftover pixels are
     * shared out.
     */
    protected void tweakCPWidth()
    {
    	if (null == mSuggestions || null == mVisibleSuggestions)
            return;
    	
    	mVisibleSuggestions.clear();
        mAccumWidth = 0;
        mVisibleCount = 0;

        for(int i = 0; i < mSuggestions.size(); i++)
        {
        	CandidateView.CandidateMetaData info = mSuggestions.get(i);
        	boolean isCompressed = false;
            if(i == 0)
            {
            	// Only the first cell is compressed, and since mAccumWidth is 0 here, it may
            	// shrink to the full mMaxWidth. Later cells keep their natural widths or end the
            	// row.
            	isCompressed = info.isTextCompressed(mMaxWidth - mAccumWidth);
            }
            if(mAccumWidth + info.areaWidth > mMaxWidth)
            {
                break;
            }
            if (isCompressed)
                mAccumWidth += info.areaWidth;
            else
                mAccumWidth += info.areaWidth;
            mVisibleCount ++;
            mVisibleSuggestions.add(info);
            // Stops once the remaining width cannot hold even a minimum-width cell.
            if((mMaxWidth - mAccumWidth) < MIN_WIDTH)
            	break;
        }
        // Blank MIN_WIDTH cells are added only when every suggestion fit. Example: width 960,
        // MIN_WIDTH 135 and cells of 300 and 400 leave 260, so one blank brings the total to 835.
        if(mVisibleSuggestions.size() == mSuggestions.size()) //fill blank into WCL if needed
        {
        	while((mMaxWidth - mAccumWidth) >= MIN_WIDTH)
        	{
        		CandidateView.CandidateMetaData info = new CandidateView.CandidateMetaData(this, " ");
        		info.areaWidth = MIN_WIDTH;
        		mVisibleSuggestions.add(info);
                mAccumWidth += MIN_WIDTH;
        	}
        }
        
        // The last gap is shared out. Continuing the example, 125 across 3 cells adds 42, 42 and
        // 41.
        int requiredW = mMaxWidth - mAccumWidth;
        if(requiredW > 0)
        {
        	final int validCount = mVisibleSuggestions.size();
        	int extra = requiredW / validCount;
            requiredW = requiredW % validCount;
            
            for(int i = 0; i < validCount; i++)
            {
            	 if (requiredW > 0)
                 {
                     mVisibleSuggestions.get(i).areaWidth += extra+1;
                     mAccumWidth += (extra + 1);
                     requiredW--;
                 }
                 else
                 {
                     mVisibleSuggestions.get(i).areaWidth += extra;
                     mAccumWidth += extra;
                 }
            }
        }
        
        // tweakWidth calls this method only when a current input method exists, so mCurrIM is
        // non-null here. The limits given to the method equal the number of real cells.
        HTCIMMData.mCurrIM.getInputMethodData().imSelectIdxLimit = mVisibleCount;
        HTCIMMData.mCurrIM.getInputMethodData().imSpellVisibleLimit = mVisibleCount;
    }
    
    private void tweakTwoLinesWCLWidth()
    {
    	if(mTwoLinesSuggestions == null)
    		return;
    	mAccum2LinesWidth = 0;
    	m2LinesVisibleCount = 0;
    	for(int i = 0; i < mTwoLinesSuggestions.size(); i++)
    	{
    		CandidateView.CandidateMetaData info = mTwoLinesSuggestions.get(i);
    		// Cell 1 may shrink to whatever width is left; every other cell is limited to half the
    		// width. The row ends on overflow or when less than MIN_WIDTH remains.
    		boolean isCompressed = info.isTextCompressed(i == 1?(mMaxWidth - mAccum2LinesWidth) : mMaxWidth/2);
    		if(mAccum2LinesWidth + info.areaWidth > mMaxWidth)
                break;           
            if(isCompressed)
            {
                m2LinesVisibleCount ++;
                mAccum2LinesWidth += info.areaWidth;
            }
            else
            {
                m2LinesVisibleCount ++;
                mAccum2LinesWidth += info.areaWidth;
            }
            if((mMaxWidth - mAccum2LinesWidth) < MIN_WIDTH)
            	break;
    	}
    	
    	// When less than half a minimum cell is left over, it is shared across the visible cells.
    	// 50 px over 3 cells adds 16, 17 and 17, because each step divides what remains by the
    	// cells still left.
    	if((mMaxWidth - mAccum2LinesWidth) < (MIN_WIDTH >> 1))
    	{
    		for(int i = 0; i < m2LinesVisibleCount; i++)
    		{
    			int blankWidth = (mMaxWidth - mAccum2LinesWidth) / (m2LinesVisibleCount - i);
    			mTwoLinesSuggestions.get(i).areaWidth += blankWidth;
    			mAccum2LinesWidth += blankWidth;
    		}
    	}
    	
        mAccum2LinesWidth += getPaddingLeft() + getPaddingRight();

        // Like tweakCPWidth, this writes to the current input method without a null check, so a
        // current method must exist when upper-row suggestions are set.
        HTCIMMData.mCurrIM.getInputMethodData().imSelectTopIdxLimit = m2LinesVisibleCount;
    }

    /**
     * Handles the release of D-pad centre only. Any other key returns false so the caller can
     * process it.
     */
    public boolean onDpadKeyEventUp(int keyCode)
    {
        boolean retval = true;
      if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
      {
          // Releases the press started by onDpadKeyEventDown before dispatching.
          setPressed(false);
          if (mSelectionAtButton)
          {
              // With a dropdown, a button focused in the bottom row of the two-line bar sends the
              // bottom-button click; any other focused button sends the normal button click with
              // the bar id.
              if (mShowDropdown)
              {
                  if (mFoucsAtTopButton == false && 2 == mWCLID)
                  {
                      dispatchEventI(CLICK_ON_BOTTOM_BUTTON, mWCLID);
                  }
                  else
                  {
                      dispatchEventI(CLICK_ON_BUTTON, mWCLID);
                  }
              }
              else // non-predic WCL
              {
                  if (0 == mWCLID) // completion
                  {
                      dispatchEventI(KEY_EVENT_SELCANDWORD, -1);
                  }
                  else if (1 == mWCLID) // nwpw
                  {
                      dispatchEventI(KEY_EVENT_SETNWPWCLINDEX, -1);
                  }
              }
          }
          else if(mSelectedString != null)
          {
          	// A selected cell is sent with its index. mSelectedString is null when nothing is
          	// selected, and then no event is sent.
          	dispatchEventI(KEY_EVENT_SELCANDWORD, mSelectedIndex);
          	dismissPreview();
          }
          invalidate();
      }
      else
	{
          retval = false;
      }
      return retval;
    }

    /**
     * Moves D-pad focus among the cells, the upper row and the button. Handled moves dispatch the
     * new index and redraw; keys that reach a break still return true.
     */
    public boolean onDpadKeyEventDown(int keyCode)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            {
                // In the upper row, pressing left from the button returns focus to the last upper
                // cell and sets the bottom index to 0. Otherwise the upper selection moves one
                // step left.
                if (mFoucsAtTopButton && 2 == mWCLID)
                {
                    if (mSelectionAtButton)
                    {
                        mButtonTopStateSet = EMPTY_STATE_SET;
                        mSelectionAtButton = false;
                        if (2 == mWCLID)
                        {
                            mSelectedIndex = 0;
                            mSelectedTopIndex = m2LinesVisibleCount -1;
                        }

                        invalidate();
                        return true;
                    }
                    else if (mSelectedTopIndex > 0 && mTwoLinesSuggestions.size() >= mSelectedTopIndex)
                    {
                        mSelectedTopIndex -= 1;
                        mSelectedTopString = mTwoLinesSuggestions.get(mSelectedTopIndex).candidateStr;
                        dispatchEventI(KEY_EVENT_SETNWPWCLINDEX, mSelectedTopIndex);
                        invalidate();
                        return true;
                    }
                }
                else
                {
                    if (mSelectionAtButton)
                    {
                        // Leaving the button returns focus to the cells. For the two-line bar, the
                        // bottom row selects its last visible cell.
                        mButtonStateSet = EMPTY_STATE_SET;
                        mSelectionAtButton = false;
                        if (2 == mWCLID)
                        {
                            mSelectedIndex = mVisibleCount - 1;
                        }

                        invalidate();
                        return true;
                    }
                    else if (mSelectedIndex == -1 && mSuggestions.size() > 0)
                    {
                        mSelectedIndex += 1;
                        mSelectedString = mSuggestions.get(mSelectedIndex).candidateStr;
                        dispatchEventI(KEY_EVENT_SETWCLINDEX, mSelectedIndex);
                        invalidate();
                        return true;
                    }
                    else if (mSelectedIndex > 0 && mSuggestions.size() >= mSelectedIndex)
                    {
                        mSelectedIndex -= 1;
                        mSelectedString = mSuggestions.get(mSelectedIndex).candidateStr;
                        dispatchEventI(KEY_EVENT_SETWCLINDEX, mSelectedIndex);
                        invalidate();
                        return true;
                    }
                }
                break;
            }

            case KeyEvent.KEYCODE_DPAD_UP:
            {
                // Pressing up only applies to the two-line bar (mWCLID 2). It moves focus to the
                // upper row when something below is selected, and returns false otherwise so the
                // key passes on.
                if (!mFoucsAtTopButton && 2 == mWCLID)
                {
                    if (-1 != mSelectedIndex || mSelectionAtButton)
                    {
                        mFoucsAtTopButton = true;

                        if (mSelectionAtButton)
                        {
                            mButtonStateSet = EMPTY_STATE_SET;
                            mButtonTopStateSet = SELECTED_STATE_SET;
                            invalidate();
                            return true;
                        }
                        else if (mSelectedIndex >= 0 && mSuggestions.size() >= mSelectedIndex)
                        {
                            // A top index of 255 starts at cell 0, and an index past the upper-row
                            // limit is clamped to its last cell.
                            mSelectedTopIndex = (255 == mSelectedTopIndex) ? 0 : mSelectedTopIndex;
                            if (mSelectedTopIndex >= HTCIMMData.mCurrIM.getInputMethodData().imSelectTopIdxLimit)
                            {
                                mSelectedTopIndex = HTCIMMData.mCurrIM.getInputMethodData().imSelectTopIdxLimit - 1;
                            }

                            mSelectedTopString = mTwoLinesSuggestions.get(mSelectedTopIndex).candidateStr;
                            dispatchEventI(KEY_EVENT_SETNWPWCLINDEX, mSelectedTopIndex);
                            invalidate();
                            return true;
                        }
                        break;
                    }
                }
                return false;
            }

            case KeyEvent.KEYCODE_DPAD_DOWN:
            {
                if (mFoucsAtTopButton && 2 == mWCLID)
                {
                    // Pressing down is the mirror of pressing up. The top button hands over to the
                    // bottom button; an upper cell hands over to the current bottom index.
                    if (255 != mSelectedTopIndex || mSelectionAtButton)
                    {
                        mFoucsAtTopButton = false;

                        if (mSelectionAtButton)
                        {
                            mButtonStateSet = SELECTED_STATE_SET;
                            mButtonTopStateSet = EMPTY_STATE_SET;
                            invalidate();
                            return true;
                        }
                        else if (mSelectedTopIndex >= 0 && mTwoLinesSuggestions.size() >= mSelectedTopIndex)
                        {
                            mSelectedString = mSuggestions.get(mSelectedIndex).candidateStr;
                            dispatchEventI(KEY_EVENT_SETWCLINDEX, mSelectedIndex);
                            invalidate();
                            return true;
                        }
                        break;
                    }
                }
                return false;
            }

            case KeyEvent.KEYCODE_DPAD_RIGHT:
            {
                if (mFoucsAtTopButton &&  2 == mWCLID)
                {
                    // The upper row advances up to its last fitting cell, and one more press moves
                    // focus onto the top button unless its state set has length 2.
                    if (mSelectedTopIndex < (m2LinesVisibleCount - 1))
                    {
                        mSelectedTopIndex += 1;
                        mSelectedTopString = mTwoLinesSuggestions.get(mSelectedTopIndex).candidateStr;
                        dispatchEventI(KEY_EVENT_SETNWPWCLINDEX, mSelectedTopIndex);
                        invalidate();
                        return true;
                    }
                    else if (mSelectedTopIndex == (m2LinesVisibleCount - 1)&& mButtonTopStateSet.length != 2)
                    {
                        mButtonTopStateSet = SELECTED_STATE_SET;
                        mSelectionAtButton = true;
                        dispatchEventI(KEY_EVENT_WCLBAR_SELECTION_AT_BTN, -1);
                        invalidate();
                        return true;
                    }
                }
                else
                {
                    // bottom WCL, one line WCL
                     if (mSelectedIndex < (mVisibleCount - 1) && mSelectedIndex < (mSuggestions.size() - 1))
                    {
                        mSelectedIndex  += 1;
                        mSelectedString  = mSuggestions.get(mSelectedIndex).candidateStr;
                        dispatchEventI(KEY_EVENT_SETWCLINDEX, mSelectedIndex);
                        invalidate();
                        return true;
                    }
                    else if (mSelectedIndex == (mVisibleCount - 1) && mButtonStateSet.length != 2)
                    {
                        mButtonStateSet = SELECTED_STATE_SET;
                        mSelectionAtButton = true;
                        dispatchEventI(KEY_EVENT_WCLBAR_SELECTION_AT_BTN, -1);
                        invalidate();
                        return true;
                    }
                }

                break;
            }

            case KeyEvent.KEYCODE_DPAD_CENTER:
            {
                // A centre press simulates a touch so draw hit-tests it like a finger. The button
                // is aimed at through mTotalWidth - 1, which lies inside its width.
                int height = getHeight()- getPaddingTop() - getPaddingBottom();
                if (mSelectionAtButton)
                {
                    // For the two-line bar with bottom focus, the fake touch goes just below the
                    // middle, which ACTION_UP-style logic reads as the lower row.
                    if (!mFoucsAtTopButton && 2 == mWCLID) mTouchY = (height /2) + 1;
                    mTouchX = mTotalWidth - 1;
                    setPressed(true);
                    invalidate();
                    return true;
                }
                else if(mSelectedIndex >= 0 &&
                        mWordX.length > mSelectedIndex )
                {
                    // One pixel into the selected cell's recorded left edge, so the hit test in
                    // draw matches that cell.
                    mTouchX = mWordX[mSelectedIndex] + 1;
                    setPressed(true);
                    invalidate();
                    return true;
                }
                break;
            }
            
            default:
            {
                return false;
            }
        }

        return true;

    }

    public boolean getWCLSelectionAtButton()
    {
        return mSelectionAtButton;
    }

    /**
     * Finds the cell that crosses the current left scroll edge and scrolls so that its right end
     * lines up with the view's right edge. A cell at 500 and 200 wide, in a 600 px view, gives
     * 100; negative targets are clamped to 0.
     */
    public void scrollPrev()
    {
        int i = 0;
        final int count = mSuggestions.size();
        int firstItem = 0;
        int visibleWidth = getScrollX();

        for (; i < count; i++)
        {
            int x = mWordX[i];

            if (x < visibleWidth && x + mWordWidth[i] >=  visibleWidth - 1 )
            {
                firstItem = i;
                break;
            }
        }

        int lastItem = firstItem;
        int lastCharX = mWordX[lastItem] + mWordWidth[firstItem];
        visibleWidth = lastCharX - getWidth();
        if (visibleWidth < 0) visibleWidth = 0;

        updateScrollPosition(visibleWidth);

    }

    /**
     * Finds the cell that crosses the right edge of the view and scrolls so it starts at the left.
     * The target is capped at mTotalWidth - getWidth(). If no cell crosses the edge, the scroll
     * stays put.
     */
    public void scrollNext()
    {
        int i = 0;
        int scrollX = getScrollX();
        int scrollTo = scrollX;
        final int count = mSuggestions.size();
        int targetX = scrollX + getWidth();

        for (; i < count; i++)
        {
            int x = mWordX[i];
            if (x <= targetX && x + mWordWidth[i] >= targetX)
            {
                scrollTo = Math.min(mWordX[i], mTotalWidth - getWidth());
                break;
            }
        }

        updateScrollPosition(scrollTo);
    }

    /**
     * Only a real change sets the target, and it also sets mScrolled. That blocks touch selection
     * until the next ACTION_DOWN while draw animates the scroll.
     */
    private void updateScrollPosition(int targetX)
    {
        if (targetX != getScrollX())
        {
            mTargetScrollX = targetX;
            requestLayout();

            invalidate();
            mScrolled = true;
        }
    }
    
    /**
     * Resets the selection and touch state and zeroes the cached cell geometry. The suggestion
     * lists themselves are kept until the next setSuggestions.
     */
    public void clear()
    {
        mTouchX = -1;
        mSelectedString = null;
        mSelectedTopString = null;
        mSelectedIndex = -1;
        mSelectionAtButton = false;
        invalidate();
        Arrays.fill(mWordWidth, 0);
        Arrays.fill(mWordX, 0);
    }

    public void ClearTwoLinesWCL()
    {
        mTouchY = -1;
        mSelectedTopString = null;
        mSelectedTopIndex = -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent me)
    {
        // A double tap consumed by the gesture detector skips all press handling below.
        if (mGestureDetector.onTouchEvent(me))
        {
            return true;
        }

        int action = me.getAction();
        int tmpX = (int) me.getX();
        int tmpY = (int) me.getY();

        // Stored before the switch so the invalidate on down or move lets draw hit-test the new
        // position.
        mTouchX = tmpX;
        mTouchY = tmpY;
        final int height = getHeight() - getPaddingTop() - getPaddingBottom();

        // In add-word mode, touches over blank padding cells are swallowed, because their text
        // trims to empty. Touches beyond the cells get the fallback text from getSelection and are
        // handled normally.
        if(mIsAddWordMode && getSelection(mTouchX).trim().equals(""))
        	return true;
        
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                // A new press clears every press flag and the selection, so draw recomputes them
                // from this touch alone.
                mScrolled = false;
                mPressedAtButton = false;
                mPressedAtCloseButton = false;
                mPressedAtBottomButton = false;

                mIsBeingDragged = false;
                mSelectedIndex = -1;
                mSelectedTopIndex = -1;

                setPressed(true); //setPressed will call refreshDrawableState.
                downY = (int) me.getY();
                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                // While dragging, the vertical distance from the down position is reported instead
                // of redrawing the selection.
                if(mIsBeingDragged)
                {
                    int yMoveLength = tmpY - downY;
                    dispatchEventI(UPDATE_POSITION_Y, yMoveLength);
                }
                else
                  invalidate();
                break;

            case MotionEvent.ACTION_UP:
                // The preview is dismissed after the handler's delay, not immediately.
                dismissPreview();
                setPressed(false);
                if (!mScrolled && !mIsBeingDragged)
                {
                    if (mPressedAtButton)
                    {
                        if (mShowDropdown)
                        {
                        	// This compares array identity: the dropdown's state must be the very
                        	// PRESSED_SELECTED_STATE_SET array. In that case the stored index for
                        	// this bar is restored and nothing is dispatched.
                        	if(mDropdownButton.getState() == View.PRESSED_SELECTED_STATE_SET)
                        	{
	                        	mSelectedIndex = HTCIMMData.mWCLIdx[mWCLID];
	                        	invalidate();
	                        	break;
                        	}
                        	else 
                        	{
	                            dispatchEventI(CLICK_ON_BUTTON, mWCLID);
                        	}
                        }
                        else
                        {
                            if (0 == mWCLID)// completion
                            {
                                dispatchEventI(KEY_EVENT_SELCANDWORD, -1);
                            }
                            else if (1 == mWCLID)// nwpw
                            {
                                dispatchEventI(KEY_EVENT_SETNWPWCLINDEX, -1);
                            }
                            else if (3 == mWCLID) // spelling
                            {
                                dispatchEventI(KEY_EVENT_SETSPELLINGINDEX, -1);
                            }
                            else if ( 2 == mWCLID)// INTERNATIONAL WPWC
                            {
                                // In the two-line bar, the lower half of the inner height selects
                                // from the bottom row and the upper half from the top row.
                                if (tmpY > height /2)
                                    dispatchEventI(KEY_EVENT_SELCANDWORD, -1);
                                else
                                    dispatchEventI(KEY_EVENT_SETNWPWCLINDEX, -1);
                            }
                            else if ( 4 == mWCLID)// smileyWCL
                            {
                                dispatchEventI(CLICK_ON_CLOSE_BUTTON, -1);
                            }
                        }
                    }
                    else
                    {
	            		if (mPressedAtBottomButton)
						{
							dispatchEventI(CLICK_ON_BOTTOM_BUTTON, mWCLID);			
						}
						else if (mPressedAtCloseButton)
						{
							dispatchEventI(CLICK_ON_CLOSE_BUTTON, -1);
						}
						else if(mSelectedString == null && mSelectedTopString == null)
						{
							mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_DELAY_SEND_KEY_EVENT), 100);
						}
	                    else if (0 == mWCLID)// completion
	                    {
	                    	// While the add-word tip shows, a tap closes it and sends a fixed code
	                    	// instead of an index. Non-word and add-word taps likewise send fixed
	                    	// codes.
	                    	if(isWCLPopupMsgShown())
	                    	{
	                    		dismissWCLPopupMsg();
	                    		dispatchEventI(KEY_EVENT_SELCANDWORD, 118161920);
	                    	}
	                    	else if(mIsPressNonWord)
	                    	{
	                    		dispatchEventI(KEY_EVENT_SELCANDWORD, 118161664);
	                    	}
	                    	else if(mIsAddWordMode && !getSelection(mTouchX).equals(""))
	                    	{
	                    		dispatchEventI(KEY_EVENT_SELCANDWORD, 118161920);
	                    	}
	                    	else
	                    		dispatchEventI(KEY_EVENT_SELCANDWORD, mCurrentTouchWordIndex);
	                    }
	                    else if (1 == mWCLID) // nwpw
	                    {
	                    	dispatchEventI(KEY_EVENT_SETNWPWCLINDEX, mCurrentTouchWordIndex); // predicitions
	                    }
	                    else if (3 == mWCLID) // 2 lines spelling
	                    {
	                    	dispatchEventI(KEY_EVENT_SETSPELLINGINDEX, mCurrentTouchWordIndex);
	                    }
	                    else if (2 == mWCLID)// INTERNATIONAL WPWC
	                    {
	                    	if (tmpY > height /2)
	                    		dispatchEventI(KEY_EVENT_SELCANDWORD, mCurrentTouchWordIndex); // suggestions
	                    	else
	                    		dispatchEventI(KEY_EVENT_SETNWPWCLINDEX, mCurrentTopTouchWordIndex); // predicitions
	                    }
	                    else if (4 == mWCLID) // smileyWCL
	                    {
	                    	dispatchEventI(KEY_EVENT_SELCANDWORD, mCurrentTouchWordIndex);
	                    }
                    }
                }

                // Ending a drag restores the stored selection and forgets the touch position.
                if (mIsBeingDragged)
                {
                    clearDragStatus();
                    mTouchX = -1;
                    mTouchY = -1;
                }
                requestLayout();
                break;
            default:
                break;
            }
            // Every touch is consumed, including ones ignored above.
            return true;
    }

    /**
     * Restores the selection stored for the current bar id and notifies the listener, so the
     * highlight returns to the saved index.
     */
    private void clearDragStatus()
    {
    	mIsBeingDragged = false;
        mSelectedIndex = HTCIMMData.mWCLIdx[mWCLID];
        dispatchEventI(KEY_EVENT_SETWCLINDEX, mSelectedIndex);
        invalidate();
    }

    protected void setDragStatus()
    {
    }

    public boolean isDragged()
    {
        return mIsDragged;
    }

    public void clearDragged()
    {
        mIsDragged = false;
        mIsBeingDragged = false;
    }

    public void setDragStatus(boolean toggleDrag)
    {
        mAbleToDrag = toggleDrag;
    }

    public boolean getDragStatus()
    {
        return mAbleToDrag;
    }
     
    public void setSelection(int position)
    {
        mSelectedIndex = position;
        invalidate();
    }

    public int getCandidateCount()
    {
        return (mSuggestions != null)? mSuggestions.size() : 0;
    }

    /**
     * Shows the preview for a cell above this view, clamped horizontally to the display.
     * Out-of-range indices and builds without the preview feature do nothing.
     */
    protected void displayPreview(int index, CandidateView.PreviewInfo info)
    {
    	if(mPreview == null || !HTCIMMData.sFeature_CMCC_Request || index >= mSuggestions.size())
    		return;
    	int[] location = new int[2];
        int[] IMMLocation = new int[2];
        int[] loc = new int[2];
        getLocationOnScreen(location);
        mHTCIMMView.getLocationInWindow(IMMLocation);
        mHTCIMMView.getLocationOnScreen(loc);
        
    	int w = info.mWidth;
    	int h = info.mHeight;
    	int x = info.x;
    	int y;
    	if(x < 0)
    	{
    		x = 0;
    	}
    	else if(x + w > HTCIMMData.mDisplayWidth)
    	{
    		x = HTCIMMData.mDisplayWidth - w;
    	}
    	// location is this view on screen, loc the host on screen, and IMMLocation the host in its
    	// window. The result is this view's top, in window coordinates, minus the preview height.
    	y = IMMLocation[1] + (location[1] - loc[1]) - h;
    	// If the preview would start above the screen top, it is placed just below the view
    	// instead.
    	if(y + loc[1] - IMMLocation[1] < 0)
    	{
    		y = location[1] + this.getHeight() - (loc[1] - IMMLocation[1]);
    	}
    	mPreview.setContent(mSuggestions.get(index).candidateStr).setDimension(w, h).show(mHTCIMMView, x, y);
    	// The preview info is reset after showing, so the next pressed frame computes it afresh.
    	updatePreviewInfo(0, 0, 0, 0, -1, false, "");
	}
    
    /**
     * Dismissal is posted with a delay on mPreviewHandler, and doDismissPreview then does the
     * work.
     */
    protected void dismissPreview()
    {
    	if(mPreviewHandler != null)
    		mPreviewHandler.sendEmptyMessageDelayed(DISMISS_PREVIEW, HTCIMMData.PREVIEW_DISMISS_DELAY);
    }
    
    protected void doDismissPreview()
    {
    	// Clearing pending dismiss messages makes several dismiss calls end in a single dismissal.
    	mPreviewHandler.removeMessages(DISMISS_PREVIEW);
    	if(HTCIMMData.sFeature_CMCC_Request && mPreview != null)
    	{
    		mPreview.dismiss();
    		updatePreviewInfo(0, 0, 0, 0, -1, false, "");
    	}
    }

    /**
     * Created during construction with the no-argument Handler constructor, so it uses the looper
     * of the thread that builds the view.
     */
    Handler mPreviewHandler = new Handler()
    {
    	@Override
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
				case DISMISS_PREVIEW:
		    		doDismissPreview();
					break;
				default:
			}
		}
    };

    /**
     * Handles the delayed message posted from ACTION_UP when no cell was selected; it only redraws
     * the bar.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == MSG_DELAY_SEND_KEY_EVENT)
            {
                invalidate();
            }
        }
    };
    
	/**
	 * Sizes the preview to the text in the preview typeface plus gaps and margins, and centres it
	 * over the cell in screen coordinates. A view at 0 and a cell at 300, 200 wide, with a preview
	 * 160 wide, give x 320. The text must be a String because of the cast.
	 */
	protected void updatePreviewInfo(int x, int y, int w,int h, int cutIdx, boolean update, CharSequence text) 
	{
    	if(HTCIMMData.sFeature_CMCC_Request)
    	{
    		int[] location = new int[2];
	        getLocationOnScreen(location);
	        
    		Paint mp = new Paint();
    		mp.setTypeface(mPreview.getTypeFace());
    		mp.setTextSize(mPreview.getTextSize());
    		mPreviewInfo.mWidth = ((int)mp.measureText((String)text)) + mSmallGap*2 + mPreview.getMarginLeft() + mPreview.getMarginRight();
    		mPreviewInfo.mHeight = mSmallGap*2 + h;
    		mPreviewInfo.x = location[0] + x + w / 2 - mPreviewInfo.mWidth / 2;
    		mPreviewInfo.y = y;
    		mPreviewInfo.mCutIdx = cutIdx;
        	mPreviewInfo.mUpdate = update;
        }
	}

	/**
	 * Every event leaves the view through this method. Without a listener, the event is dropped
	 * and a warning is logged.
	 */
	final void dispatchEventI(int eventcode, int wParam)
    {
        if (null != mCB)
        {
            mCB.eventProcess_I(eventcode, wParam);
        }
        else
        {
            Log.w(TAG, "NULL call back.");
        }
    }

    public void setWCLID(int nWCLID)
    {
        mWCLID = nWCLID;
    }

    public int getWCLID()
    {
        return mWCLID;
    }

    public void updatemRSpaceReserve(int rSpaceReserve)
    {
        mRSpaceReserve = rSpaceReserve;
    }

    /**
     * Width the host should give the bar. Ids 0 and 7, or no current method, get the full display;
     * spelling bars also get the full display. Others get the cells plus the button and padding,
     * so 700 + 120 + 0 is 820, and the result is 0 before any layout.
     */
    public int calWCLBarWidth()
    {
    	int imId;
    	if(HTCIMMData.mCurrIM == null)
    		imId = -1;
    	else
    		imId = HTCIMMData.mCurrIM.getInputMethodData().imID;
        if (HTCIMMData.mCurrIM != null && imId != 0 && imId != 7)
        {
            if (null == mSuggestions || 0 == mAccumWidth)
            {
                return 0;
            }

            int finalWindowWidth = mAccumWidth;

            if (3 == mWCLID)
            {
                finalWindowWidth = HTCIMMData.mDisplayWidth;
            }
            else
            {
                finalWindowWidth += mWCLButtonWidth; // Button
                finalWindowWidth += getPaddingLeft() + getPaddingRight();
            }

            return finalWindowWidth;
        }
        else
        {
            return HTCIMMData.mDisplayWidth;

        }
    }

    public boolean isFoucsAtTop()
    {
        return mFoucsAtTopButton;
    }

    /**
     * Returns a visible cell's centre in screen coordinates. An index outside the visible list
     * keeps (-1, -1) before the offset, so it returns the view origin minus one on each axis.
     */
    public Point getCandCenterOfScreenByIdx(int index)
    {
        Point center = new Point(-1, -1);
        if (index < mVisibleSuggestions.size())
        {
            center.x = mVisibleSuggestions.get(index).x;
            center.y = mVisibleSuggestions.get(index).y;
        }
        int[] position= new int[2];
        this.getLocationOnScreen(position);

        center.offset(position[0], position[1]);

        return center;
    }

    public String getCandidateTextByIdx(int index)
    {
    	return (index < mVisibleSuggestions.size()) ? mVisibleSuggestions.get(index).candidateStr : "";
    }

    public Point getCandPosOnScreen()
    {
        int[]position = new int[2];
        this.getLocationOnScreen(position);
        return new Point(position[0], position[1]);
    }    
    
    public String getFocusedWCLString()
    {
        // Indexes the full suggestion list and returns an empty string when there is no valid
        // selection.
        return (mSelectedIndex >= 0 && mSelectedIndex < mSuggestions.size()) ?
        mSuggestions.get(mSelectedIndex).candidateStr : "";   
    }     

    /**
     * Reports the single trailing button for recording. The icon type is 2 for the close icon, 1
     * for the dropdown, and 0 otherwise, and the position is the one stored by the last draw.
     */
    public ArrayList<SmartRecoderUtil.WCLButtonStatus> getButtonStatus()
    {
    	ArrayList<SmartRecoderUtil.WCLButtonStatus> buttons = new ArrayList<SmartRecoderUtil.WCLButtonStatus>();
    	int iconType = (mWCLID == 4) ? 2 : ((mVisibleButton == mDropdownButton) ? 1 : 0);
    	// calculate button position
        Point btnPos = new Point(-1, -1);
        boolean visible = true;
        
    	if(mVisibleButton != null && mVisibleButton.getBounds() != null)
    	{
    		btnPos.x = mBtnX;
    		btnPos.y = mBtnY;
    		int[] positions = new int[2];
		    this.getLocationOnScreen(positions);
		    btnPos.offset(positions[0], positions[1]);
    	}
    	
    	// The button counts as visible only in dropdown mode with hidden suggestions.
    	visible = (mShowDropdown && (mSuggestions.size() > mVisibleCount));
        buttons.add(new SmartRecoderUtil.WCLButtonStatus(iconType, visible, btnPos.x, btnPos.y));
        
    	return buttons;
    }

	/**
	 * True unless the device is in landscape without the fixed-landscape feature.
	 */
	public static boolean isFixed()
    {
    	return HTCIMMData.sFeature_FixedWCL_Landscape || HTCIMMData.mOrientation != Configuration.ORIENTATION_LANDSCAPE;
    }
    
    /**
     * Sums the per-character advances from Paint.getTextWidths, so the paint's size and scale
     * apply; an empty string gives 0.
     */
    public float getTextLength(String text, Paint paint) 
    {
    	float[] widths = new float[text.length()];
		paint.getTextWidths(text, widths);
		
		float textLength = 0;
		for(int j=0; j<widths.length; j++)
		{
			textLength += widths[j];
		}
    	return textLength;
    }
    
    /**
     * True when the text is wider than the given width.
     */
    private boolean onCheckWidth(String text, float totalWidth) 
    {
    	return totalWidth < getTextLength(text, mPaint);
	}
    
    
    @Override
	public boolean dispatchHoverEvent(MotionEvent event) 
    {

	    // Hover events are handled only while touch exploration is on, and are otherwise left to
	    // the platform.
	    if (!AccessibilityUtils.getInstance().isTouchExplorationEnabled()) 
	    	return false;
	    
	    String candidateStr = getSelection((int)event.getX());
	    
	    return (candidateStr != null) ? AccessibleCandidateViewProxy.getInstance().dispatchHoverEvent(event, candidateStr) : false;
	}
	
	/**
	 * Uses the same hit test as draw, but without changing any state. Off the cells, it returns
	 * "Show Drop Down" when a dropdown hides suggestions, an empty string for a full dropdown bar,
	 * and "Add word" when there is no dropdown.
	 */
	protected String getSelection(int touchX)
	{
		int X = 0;
        
        for (int i = 0; i < mVisibleSuggestions.size(); i++)
		{
			CandidateView.CandidateMetaData info = mVisibleSuggestions.get(i);
		    CharSequence suggestion = info.candidateStr;
		    if (suggestion == null) 
		    	continue;
		    int wordWidth = info.areaWidth;

		    final int scrollX = getScrollX();
		    final boolean scrolled = mScrolled;
		      
            // As in draw, nothing matches while the bar is scrolled or dragged, so the fallback
            // string is returned then.
            if (touchX + scrollX >= X &&  
            		touchX + scrollX < X + wordWidth && !scrolled && !mIsBeingDragged)
            {
            	return suggestion.toString();
            }
            else 
		    	X += wordWidth;
		}
        return mShowDropdown ? (mVisibleSuggestions.size() < mSuggestions.size() ? "Show Drop Down" : "") : "Add word";
	}
	
	public int getVisibleCandidateCount()
	{
		return mVisibleSuggestions.size();
	}
	
    /**
     * Builds the tip popup once, then shows it if it is not already up. It is anchored to the host
     * view and raised by one bar height.
     */
    private void showWCLPopupMsg()
    {
    	if(mWCLPopupMsg == null)
    	{
    		Context c = getContext();
    		Resources res = c.getResources();
    		mWCLPopupMsg = new NonAndroidSDK.QuickTipPopupWrapper(c);
    		mWCLPopupMsg.setCloseVisibility(false);
    		mWCLPopupMsg.setBackgroundColor(res.getColor(R.color.candidate_long_press_bg_color_key));
    		mWCLPopupMsg.setText(res.getString(R.string.candidate_add_to_dict_tip));
    		mWCLPopupMsg.setExpandDirection(1);
    		
    		ViewGroup contentView = (ViewGroup) mWCLPopupMsg.getContentView();
    		
    		contentView.setOnClickListener(new OnClickListener()
    		{
				@Override
				public void onClick(View v) 
				{
					dismissWCLPopupMsg();
				}
    		});
    		
    		View quickTip = contentView.findViewById(R.id.assist_text_popup);
    		if(quickTip instanceof TextView)
    		{
    			((TextView)quickTip).setTextColor(res.getColor(R.color.candidate_long_press_text_color_key));
    		}
    	}
    	if(!isWCLPopupMsgShown())
    	{
    		int msgSize = mWCLPopupMsg.getContentView().getMeasuredWidth();
    		int dx = 0;
    		int offset = 0;
    		// When the first cell is wider than the tip, dx centres on the rest of the display and
    		// the pointer offset stays 0. Otherwise the tip is centred and shifted by three large
    		// gaps, and the pointer is moved by the first cell's centre relative to dx.
    		if(mCurNonWordWidth > msgSize)
    		{
    			dx = (HTCIMMData.mDisplayWidth - mCurNonWordWidth + HTCIMMData.mDivWidth)/2;
    		}
    		else
    		{
    			dx = (HTCIMMData.mDisplayWidth - (msgSize))/2 - (mLargeGap*3);
    			offset = -(HTCIMMData.mDisplayWidth/2 - (mCurNonWordWidth + HTCIMMData.mDivWidth)/2 - dx);
    		}
    		
			mWCLPopupMsg.setTriangleOffset(offset);
			int dy = HTCIMMData.mOrientation == Configuration.ORIENTATION_LANDSCAPE ? HTCIMMView.sWCL_LAND_HEIGHT : HTCIMMView.sWCL_HEIGHT;
			mWCLPopupMsg.showAsDropDown(mHTCIMMView, -dx, -dy);
    	}
    }

	public boolean isWCLPopupMsgShown()
	{
		return mWCLPopupMsg != null && mWCLPopupMsg.isShowing();
	}
	
	/**
	 * Leaves add-word mode in the current input method even if the tip is not showing, so a
	 * current method must exist.
	 */
	public void dismissWCLPopupMsg()
	{
		HTCIMMData.mCurrIM.getInputMethodData().isInAddWordMode = false;
		if(mWCLPopupMsg != null && mWCLPopupMsg.isShowing())
			mWCLPopupMsg.dismiss();
	}
	
	public boolean isAddWordMode()
	{
		return mIsAddWordMode;
	}

	/**
	 * Assigned in the constructor, and onTouchEvent consults it first.
	 */
	private GestureDetector mGestureDetector;

	/**
	 * Receives the bar's events: the event code (CLICK_ON_BUTTON, KEY_EVENT_SELCANDWORD, ...) and
	 * its parameter, a candidate index or the WCL id.
	 */
	public interface CVEventListener
	{
		void eventProcess_I(int eventcode, int wParam);
	}

	/** Where and how large the candidate preview is shown, and for which cell. */
	static class PreviewInfo
	{
		int x;
		int y;
		int mWidth;
		int mHeight;
		/**
		 * Index of the cell the info was last computed for; -1 forces recomputation. mUpdate
		 * allows draw to show the preview.
		 */
		int mCutIdx;
		boolean mUpdate;

		/**
		 * The view argument is not stored.
		 */
		PreviewInfo(CandidateView view)
		{
			mCutIdx = -1;
			mUpdate = false;
		}
	}

	/**
	 * One cell of the bar: its text, the measured text width, the cell width and centre, the
	 * horizontal scale when the text is compressed into its cell, and the plain and underlined
	 * parts of a text marked with '<' and '>'.
	 */
	static class CandidateMetaData
	{
		private final CandidateView mView;
		String candidateStr;
		int wordWidth;
		/**
		 * Cell width in pixels. computeWidth sets it to the text width plus both gaps, and the
		 * layout methods then overwrite it.
		 */
		int areaWidth;
		int x;
		int y;
		boolean hasScaleX;
		float scaleRatio = 1.0f;
		boolean hasUnderLine;
		String subStrLeft;
		String subStrRight;
		float subStrLeftWidth;

		CandidateMetaData(CandidateView view, String str)
		{
			mView = view;
			candidateStr = str;
		}

		/** The text before ltPos is drawn plain, the text between the marks underlined. */
		void setUnderLine(String str, Paint paint, int ltPos, int gtPos)
		{
			subStrLeft = str.substring(0, ltPos);
			// Without a '>' after the '<', everything after '<' is underlined, and the marks never
			// reach the displayed text.
			subStrRight = (gtPos > ltPos) ? str.substring(ltPos + 1, gtPos) : str.substring(ltPos + 1);
			candidateStr = subStrLeft + subStrRight;
			subStrLeftWidth = mView.getTextLength(subStrLeft, paint);
			hasUnderLine = true;
		}

		/** Natural width: the text plus X_GAP on each side, without scaling. */
		void computeWidth(Paint paint)
		{
			hasScaleX = false;
			scaleRatio = 1.0f;
			// The width is truncated to whole pixels, and the area adds X_GAP on both sides, so a
			// 200.7 px text gets a 216 px cell with gaps of 8.
			wordWidth = (int)mView.getTextLength(candidateStr, paint);
			areaWidth = wordWidth + X_GAP * 2;
		}

		/**
		 * Fits a cell wider than maxWidth into it, scaling its text down horizontally to the space
		 * left inside the gaps. Returns true when the text is compressed.
		 */
		boolean isTextCompressed(int maxWidth)
		{
			if (areaWidth <= maxWidth)
				return false;
			areaWidth = maxWidth;
			int textWidth = maxWidth - X_GAP * 2;
			// Example: a 216 px cell squeezed to 150 leaves 134 for 200 px of text, a scale of
			// 0.67. When no room is left inside the gaps, the area still shrinks but the text is
			// not rescaled.
			if (textWidth > 0)
			{
				scaleRatio = (float)textWidth / wordWidth;
				hasScaleX = true;
				wordWidth = textWidth;
			}
			return hasScaleX;
		}
	}
}
