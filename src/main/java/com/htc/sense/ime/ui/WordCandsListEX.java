/*
 * Scrollable candidate-word strip that wraps a SimpleWCL view and steps through its rows. When
 * isMultiLine is set it scrolls vertically, showing several lines per page; otherwise it scrolls
 * horizontally, one view-width row at a time. Candidate loading, selection, paging and touch
 * gestures all funnel into mCurrentRow and scrollToRow, which hands a pixel target to a
 * ScrollRunnable that animates the scroll and notifies mWcvArea as an observer.
 * onInterceptTouchEvent records the down position and decides when a move becomes a drag;
 * onTouchEvent then follows the finger and, on release, pages forward, pages back or snaps to the
 * current row. Selection changes and word picks reach HTCIMEService as internal key events.
 */
package com.htc.sense.ime.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.R;
import com.htc.sense.ime.util.IMELog;

import java.util.Observable;
import java.util.Observer;

public class WordCandsListEX extends ScrollView implements Observer
{
    private static final String TAG = "WCLEX";
    private static final int NON_SELECTED_INDEX = -1;
    private static final int DEBUG = Log.VERBOSE;

    /**
     * Touch slop in pixels, replaced by the scaled value from ViewConfiguration each time a
     * constructor runs.
     */
    private static int mMoveThrshold = 0;
    /**
     * Evaluated once at class load, while mMoveThrshold is still 0, so this threshold is 0 and
     * does not follow the later slop update.
     */
    private static final int PAGE_THRESOLD = mMoveThrshold * 2;

    /**
     * Chooses the axis: true scrolls vertically by line height, false scrolls horizontally by one
     * view width per row.
     */
    boolean isMultiLine = true;
    /**
     * Index of the first row in view; package-visible because ScrollRunnable reports it to
     * observers.
     */
    int mCurrentRow = 0;

    // used for scrolling
    private float mFirstTouchDownX;
    private float mFirstTouchDownY;
    private float mLastMotionX;
    private float mLastMotionY;

    /**
     * Set back to notMoveYet on each ACTION_DOWN and switched to an axis once a move exceeds the
     * slop.
     */
    private TouchState mTouchState = TouchState.notMoveYet;
    /**
     * While true, onInterceptTouchEvent returns true, so later moves go to onTouchEvent rather
     * than to children.
     */
    private boolean mIsBeingDragged = false;
    
    private Scroller mScroller = null;
    private ScrollRunnable mScrollRunnable = new ScrollRunnable(this);
    
    int mSelectedIndex = NON_SELECTED_INDEX;
    HTCIMEService mHTCIMM = null;
    private Handler mHandler = null;
    private int mSize = 0;
    /**
     * 0 means not yet known; it is filled lazily from the measured or laid-out height, or set by
     * updateWCView.
     */
    private int mNewHeight = 0;
    SimpleWCL mWcvArea = null;
    /**
     * Last-line mask width saved on ACTION_DOWN while the mask is zeroed for the touch; -1 means
     * there is nothing to restore.
     */
    private int lastLineMask = -1;
    /**
     * Kept so that later reloads into mWcvArea pass the same array that sendCandsStringToWCL
     * created.
     */
    private CharSequence [] mCandidates;
    
    /**
     * Posted through mHandler, so the key event goes out after the current call returns. It
     * reports mSelectedIndex as read at run time, and only when mWcvArea's WCL ID is 0.
     */
    Runnable sendSelectIndex = new Runnable() {
        @Override
        public void run() {
            if (0 == mWcvArea.getWCLID()) mHTCIMM.sendInternalKeyEvent(0x7120000 | mSelectedIndex);           
        }
    };
    
    public WordCandsListEX(Context context, AttributeSet attrs) {
        super(context, attrs);        
        mScroller = new Scroller(context);   
        mHandler = new Handler(); 
                
        if (IMELog.isLoggable(DEBUG)) setBackgroundColor(Color.GREEN);
        mMoveThrshold = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public WordCandsListEX(Context context) {
        this(context, null);
    }
        
    @Override
    protected void onFinishInflate(){
        // Requires a child with id WCV in the inflated layout; registers this view as its end-draw
        // listener and makes it observe scroll start and end events.
        mWcvArea = (SimpleWCL) findViewById(R.id.WCV);
        mWcvArea.setEndDrawListenner(this);   
        
        if (IMELog.isLoggable(DEBUG)) IMELog.v(false, TAG, "WCL constructing");
        setScrollEventListerner(mWcvArea);        
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }    

    public void init(HTCIMEService hTCIMM) {
        mHTCIMM = hTCIMM;
    }

    public int getSelectionIndex() {
        return mSelectedIndex;
    }    

    /**
     * Selects index and scrolls its row into view if needed. Indexes outside 0..mSize-1, including
     * -1, clear the selection instead. mRowCount here is used only for logging.
     */
    public void setSelection(int index){
        int mRowCount = getTotalLineCount();
        if (IMELog.isLoggable(DEBUG)) IMELog.i(false, TAG, "WordCandsListEX [setSelection] index="+index+", mCurrentRow="+mCurrentRow+", mSize="+mSize);
        // In mWcvArea's fit-to-bounds state, a valid index first resets to row 0 and reloads the
        // stored candidates, refreshing mSize before the range check below.
        if (mWcvArea.isFitViewBound() && index != NON_SELECTED_INDEX && index >= 0) {        	
            resetWCRows();
            mWcvArea.setCandidates(mCandidates);
            mSize = mWcvArea.getCandsSize();
        }
        if ((index != NON_SELECTED_INDEX) && (index < mSize) && (index >= 0)) {
            int targetRow = mWcvArea.getRowIDofIndx(index);
            int mLineCount_tmp = mWcvArea.getVisibleLineNum();
            if (IMELog.isLoggable(DEBUG)) IMELog.d(false, TAG, "[WordCandsListEX::setSelection] >> targetRow= "+ targetRow + ", mCurrentRow=" +mCurrentRow+ ", isMultiLine="+isMultiLine + ", mRowCount=" + mRowCount + ", mLineCount=" + mLineCount_tmp);
            // Scrolls only when the target row differs from mCurrentRow and, in multi-line mode,
            // lies outside the visible window; e.g. mCurrentRow 2 with 3 visible lines leaves rows
            // 2 to 4 in place.
            if (targetRow != NON_SELECTED_INDEX &&  targetRow != mCurrentRow
               && !((mCurrentRow + mLineCount_tmp) > targetRow && targetRow >= mCurrentRow && isMultiLine)) {
                if(HTCIMMData.sFeature_CMCC_Request && (mWcvArea.getTotalRowNum() > mWcvArea.getVisibleLineNum())){
                    // Page-aligned: with 3 visible lines, target row 4 gives (4/3)*3 = 3.
                    mCurrentRow = (targetRow / mLineCount_tmp)*mLineCount_tmp;
                }else{
                    // Moving down puts the target on the bottom visible line, so target 4 with 3
                    // lines gives row 2. Moving up, or when all rows fit, the target becomes the
                    // top row.
                    if (targetRow > mCurrentRow && mWcvArea.getTotalRowNum() > mWcvArea.getVisibleLineNum()) {
                        mCurrentRow = targetRow - mLineCount_tmp + 1;
                    } else {
                        mCurrentRow = targetRow;
                    }
                }
                scrollToRow(mCurrentRow);
            }
            mWcvArea.setSelectedIndx(index);
            mSelectedIndex = index;       
        } else {
            mWcvArea.setUnSelected();
            mSelectedIndex = NON_SELECTED_INDEX;
        }
    }

    /**
     * Records the index and reports it through sendSelectIndex without touching mWcvArea or the
     * scroll position.
     */
    public void setSelectionWithoutScroll(int index){
        mSelectedIndex = index;
        mHandler.post(sendSelectIndex);
    }

    public void nextSelection() {
        // Stepping past the last candidate gives mSize, which setSelection treats as out of range
        // and so clears the selection.
        setSelection((mSelectedIndex == NON_SELECTED_INDEX) ? 0: mSelectedIndex + 1);
    }

    public void preSelection() {
        // Stops at 0 rather than going below it; with no selection this also selects 0.
        setSelection((mSelectedIndex == NON_SELECTED_INDEX || mSelectedIndex == 0) ? 0 : mSelectedIndex - 1);
    }

    public int findLineSelection(boolean down) {
        return mWcvArea.findLineSelection(down, mSelectedIndex);
    }

    /**
     * Returns false and hides the view for null or empty input. Otherwise the count is the current
     * input method's WCL count, capped at WCV_COUNT - 1. Apart from the empty check and logging,
     * candsString is not read: mWcvArea receives a new array of that many null slots, and mSize is
     * then read back from mWcvArea.
     */
    public boolean sendCandsStringToWCL(String candsString, int selectIndex) {
        clear();
        if (IMELog.isLoggable(DEBUG)) IMELog.i(TAG, "Candidates = " + candsString);
        mSize = 0;
        if (candsString == null || candsString.equals("")) {
            setVisibility(View.INVISIBLE);
            mWcvArea.clear();
            mCandidates = null;
            return false;
        }

        setVisibility(View.VISIBLE);
        resetWCRows();
        mSize = Math.min(HTCIMMData.mCurrIM.getWCLCount(0, false), SimpleWCL.WCV_COUNT - 1);
        // Only the first call takes the measured height; later calls keep it until updateWCView
        // replaces it.
        if(mNewHeight == 0) {
            mNewHeight = getMeasuredHeight();
        }
        int theHeight = 0;
        int mLineCount = getLineCount() ;
        // A zero line count makes the integer division throw ArithmeticException, which falls back
        // to the measured height; theHeight feeds only the log line below.
        try{
        if (isMultiLine) { 
            theHeight = mNewHeight / mLineCount;
        }else{
            theHeight = mNewHeight;
        }
        }catch(ArithmeticException e){
            Log.w(TAG, "Catch exception while check height, set a default value");
            theHeight = getMeasuredHeight();
        }
        if (IMELog.isLoggable(DEBUG)) IMELog.i(false, TAG, "WordCandsListEX.java [sendCandsStringToWCL] getHeight=" + getHeight() +", height="+theHeight+", mSize="+mSize+", WCL height = "+theHeight);
        CharSequence[] candsStrings = new CharSequence[mSize];
        mCandidates = candsStrings;
        if (IMELog.isLoggable(DEBUG)) IMELog.i(false, TAG, "[WordCandsListEX::sendCandsStringToWCL] >> mWcvArea.getWidth= "+mWcvArea.getWidth()+ ", mWcvArea.getHeight="+mWcvArea.getHeight()+", this.getWidth="+getMeasuredWidth()+", this.getHeight="+getHeight());
        mWcvArea.setCandidates(candsStrings);
        mSize = mWcvArea.getCandsSize();
        // Row 0 is set first so setSelection judges visibility against the top of the new list.
        mCurrentRow = 0; 
        scrollToRow(0);
        setSelection(selectIndex);
        if (IMELog.isLoggable(DEBUG)) IMELog.i(false, TAG, "[WordCandsListEX::sendCandsStringToWCL] >> mWcvArea.getTotalRowNum()= "+mWcvArea.getTotalRowNum());
        
        return true;
    }

    public void clear() {
        mCurrentRow = 0;
        mSelectedIndex = NON_SELECTED_INDEX;                         
    }

    /**
     * Multi-line mode advances by one window of visible lines; single-line mode advances one row.
     * At the end, mCurrentRow is left unchanged.
     */
    public void nextPage(){
        int mLineCount = getLineCount();
        int mRowCount = getTotalLineCount();       
        if (isMultiLine) {
            if (IMELog.isLoggable(DEBUG)) IMELog.i(false, TAG, "WordCandsListEX [nextPage] inside =");
            // Leaving fit-to-bounds reloads through resetWCRows, which also sets mCurrentRow to 0
            // before the row arithmetic below.
            if (mWcvArea.isFitViewBound()) {
                mWcvArea.setFitViewBound(false);                
                resetWCRows();
                mWcvArea.setCandidates(mCandidates);
                mSize = mWcvArea.getCandsSize();
            }
            if ((mCurrentRow + mLineCount) < mRowCount) {            	
                if (IMELog.isLoggable(DEBUG)) IMELog.v(false, TAG, "go to " + "nextPage (multi-Line)");
                if (HTCIMMData.sFeature_CMCC_Request) {
                    // Rounds to a page boundary: row 2 with 3 lines gives 5/3*3 = 3.
                    mCurrentRow = (mCurrentRow + mLineCount)/mLineCount*mLineCount;
                } else {
                    mCurrentRow += mLineCount;
                    // Clamps so the last window ends on the last row: with 8 rows and 3 lines, row
                    // 3 becomes 6 and then 5.
                    if (mCurrentRow + mLineCount > mRowCount) 
                        mCurrentRow = mRowCount - mLineCount;
                }
                if (IMELog.isLoggable(DEBUG)) IMELog.v(false, TAG, "scroll to row " + mCurrentRow+ " multi-line");
                scrollToRow(mCurrentRow);                
            } else {
                if (IMELog.isLoggable(DEBUG)) IMELog.i(false, TAG, "WordCandsListEX [nextPage] =else");
                // No further page: keeps the vertical offset and only resets the horizontal one.
                scrollTo(0, this.getScrollY());
            }
        } else {
            if ((mCurrentRow +1) < mRowCount) {
                if (IMELog.isLoggable(DEBUG)) IMELog.v(false, TAG, "go to " + "nextPage (single-Line)");
                mCurrentRow += 1;
                if (IMELog.isLoggable(DEBUG)) IMELog.v(false, TAG, "scroll to row " + mCurrentRow + " single line");
                scrollToRow(mCurrentRow);
            }
        }
    }

    /**
     * Mirror of nextPage: multi-line mode moves back one window and stops at row 0, while
     * single-line mode moves back one row.
     */
    public void prePage(){
        int mLineCount = getLineCount();
        if (isMultiLine) {
            if (mWcvArea.isFitViewBound()) {
                mWcvArea.setFitViewBound(false);                
                resetWCRows();
                mWcvArea.setCandidates(mCandidates);
                mSize = mWcvArea.getCandsSize();
            }
            if ((mCurrentRow - mLineCount) >= 0) {
                if(HTCIMMData.sFeature_CMCC_Request){
                    // Rounds to a page boundary: row 5 with 3 lines gives (5-3)/3*3 = 0.
                    mCurrentRow = (mCurrentRow - mLineCount)/mLineCount*mLineCount;
                }else{
                    mCurrentRow -= mLineCount;
                }
                if (IMELog.isLoggable(DEBUG)) IMELog.v(false, TAG, "scroll to row " + mCurrentRow + " multi-line");
                scrollToRow(mCurrentRow);
            } else {
                // With less than a full window above, it goes to the top instead.
                mCurrentRow = 0;
                scrollToRow(mCurrentRow);
            }
        } else {
            if (mCurrentRow > 0) {
                mCurrentRow -= 1;
                if (IMELog.isLoggable(DEBUG)) IMELog.v(false, TAG, "scroll to row " + mCurrentRow + " single line");
                scrollToRow(mCurrentRow);
            }
        }   	
    }


    private void resetWCRows() {
        if (IMELog.isLoggable(DEBUG)) IMELog.i(false, TAG, "[WordCandsListEX::resetWCRows] >> isMultiLine= "+isMultiLine);        
        home();
    }

    /**
     * Jumps without animation, unlike scrollToRow.
     */
    private void home() {
        mCurrentRow = 0;
        scrollTo(0, 0);
    } 

    /**
     * Converts a row to a pixel target and animates there; e.g. line height 40 and row 2 give y
     * 80, and in single-line mode row 3 at width 720 gives x 2160.
     */
    private void scrollToRow(int index) {
        if (IMELog.isLoggable(DEBUG)) IMELog.i(false, TAG, "WordCandsListEX [scrollToRow] index="+index+", getTop="+(mWcvArea.getLineHeight() * index));        
        if(mNewHeight == 0) {
            mNewHeight = getHeight();
        }
        if (isMultiLine) {
            // Zeroes any horizontal offset at once while keeping y, so the animation moves only
            // vertically.
            scrollTo(0,this.getScrollY());                                   
            mScrollRunnable.start(mWcvArea.getLineHeight()*index);
        } else {
            mScrollRunnable.start(getWidth()*index);
        }
    }
    

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);        
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Y comes from raw screen coordinates and X from view coordinates, matching the values
        // onInterceptTouchEvent stores on ACTION_DOWN; the deltas below depend on both using the
        // same sources.
        float y = event.getRawY();
        float x = event.getX();
        int action = event.getAction();
        // Vertical dragging has an effect only when there are more rows than fit.
        boolean needScroll = (mWcvArea.getTotalRowNum() > mWcvArea.getVisibleLineNum());
        // ACTION_DOWN is not handled here; the start positions and touch state come from
        // onInterceptTouchEvent.
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // Crossing the slop only locks the axis; no scrolling happens on that event.
                if (mTouchState == TouchState.notMoveYet) {
                    final int xDiff = (int)Math.abs(x - mLastMotionX);
                    final int yDiff = (int)Math.abs(y - mLastMotionY);
                    if (isMultiLine && yDiff > mMoveThrshold) {
                        mTouchState = TouchState.moveY;
                        mIsBeingDragged = true;
                        break;
                    } else if (!isMultiLine && xDiff > mMoveThrshold) {
                        mTouchState = TouchState.moveX;
                        mIsBeingDragged = true; 
                    }
                } else if (mTouchState == TouchState.moveY) {
                    if(needScroll ){
                        if (IMELog.isLoggable(DEBUG)) IMELog.d(false, TAG, "[WordCandsListEX::onTouchEvent] >> mLastMotionY= "+mLastMotionY+", y="+y+", mFirstTouchDownY="+mFirstTouchDownY+", mCurrentRow="+mCurrentRow);
                        // The limits are how far the finger may travel before the scroll would
                        // pass an end. E.g. 6 rows, row 2, 3 lines and line height 40 give a top
                        // limit of 80 and a bottom limit of 40, each plus PAGE_THRESOLD.
                        final int bottomLimit = PAGE_THRESOLD + (getTotalLineCount() - mCurrentRow - getLineCount()) * mWcvArea.getLineHeight();
                        final int topLimit = PAGE_THRESOLD + mCurrentRow * mWcvArea.getLineHeight();
                        // Past the top: pin to the top and move the reference point, so the next
                        // delta is measured from there.
                        if ((y - mFirstTouchDownY > topLimit)){                        
                            int newScroll = -PAGE_THRESOLD;
                            if (IMELog.isLoggable(DEBUG)) IMELog.v(false, TAG, "[WordCandsListEX::onTouchEvent] >> = 1) current scroll y=" + getScrollY() + " scroll to: " + newScroll);
                            scrollTo(0, newScroll);
                            mLastMotionY = mFirstTouchDownY + PAGE_THRESOLD;
                        } else if ((mFirstTouchDownY - y) > bottomLimit) {
                            // Past the bottom: pin at the last full window, (6 - 3) × 40 = 120 in
                            // the example above.
                            int newScroll = PAGE_THRESOLD + Math.max(0, getTotalLineCount() - getLineCount()) * mWcvArea.getLineHeight();
                            if (IMELog.isLoggable(DEBUG)) IMELog.v(false, TAG, "[WordCandsListEX::onTouchEvent] >> = 2) current scroll y=" + getScrollY() + " scroll to: " + newScroll);
                            scrollTo(0, newScroll);
                            mLastMotionY = mFirstTouchDownY - PAGE_THRESOLD;
                        } else {
                            if (IMELog.isLoggable(DEBUG)) IMELog.v(false, TAG, "[WordCandsListEX::onTouchEvent] >> = 3) scroll by: " + (mLastMotionY - y));
                            // Within the limits, follow the finger by its change since the
                            // previous event.
                            scrollBy(0, (int) (mLastMotionY - y));
                            mLastMotionY = y;
                        }
                    }                   
                } else if (!isMultiLine && mTouchState == TouchState.moveX) {                                        
                    // At the first row, a rightward drag past the threshold pins at the left edge;
                    // at the last row, a leftward one is ignored.
                    if (mCurrentRow == 0 && x - mFirstTouchDownX > PAGE_THRESOLD) {                        
                        scrollTo(-PAGE_THRESOLD, 0);
                        mLastMotionX = mFirstTouchDownX + PAGE_THRESOLD;
                    }  else if (mCurrentRow == (getTotalLineCount() - 1)  && mFirstTouchDownX - x > PAGE_THRESOLD) {
                         return true;
                     } else {
                        scrollBy((int) (mLastMotionX - x), 0);
                        mLastMotionX = x;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                float tempX = mFirstTouchDownX;
                float tempY = mFirstTouchDownY;
                if (mTouchState == TouchState.moveY) {
                    if (needScroll) {
                        // On release, an upward move of at least PAGE_THRESOLD with rows beyond
                        // the window pages forward, and a downward one pages back. Anything else
                        // animates back to mCurrentRow.
                        if (mCurrentRow + 1 < getTotalLineCount() && (tempY - y) >= PAGE_THRESOLD && hasNextPrevPage(true)) {
                            nextPage();
                        } else if (mCurrentRow > 0  && (y - tempY) >= PAGE_THRESOLD && hasNextPrevPage(false)){
                            prePage();
                        } else {
                            scrollToRow(mCurrentRow);
                        }
                    }
                 } else if (!isMultiLine && mTouchState == TouchState.moveX) {                    
                     if (mCurrentRow + 1 < getTotalLineCount() && (tempX - x) >= PAGE_THRESOLD) {
                         nextPage();
                     } else if (mCurrentRow > 0  && (x - tempX) >= PAGE_THRESOLD) {
                         prePage();
                     } else {                         
                         scrollToRow(mCurrentRow);
                     }                    
                     // Notifies observers of a scroll end with the current row as soon as the
                     // finger lifts.
                     mScrollRunnable.endScroll();
                } else if (mTouchState == TouchState.notMoveYet) {
                    // No drag happened, so the touch is treated as a click on this view.
                    if (this.hasOnClickListeners()) {
                        this.callOnClick();
                    }
                }
                mIsBeingDragged = false;
                // Restores the last-line mask width that ACTION_DOWN saved and zeroed.
                if (lastLineMask > -1) {
                    mWcvArea.setLastLineMaskWidth(lastLineMask);
                    lastLineMask = -1;
                    mWcvArea.invalidate();
                }
                break;
        }
        return true;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        boolean intercept = false;
        boolean bIsScrollable = mWcvArea.bIsScrollable();
        // When mWcvArea reports nothing to scroll, moves are never intercepted, so children keep
        // them.
        if (action == MotionEvent.ACTION_MOVE && !bIsScrollable) {
            return intercept;
        } else if (action == MotionEvent.ACTION_MOVE && mIsBeingDragged) {
            if (IMELog.isLoggable(DEBUG)) IMELog.i(false, TAG, "onInterceptTouchEvent but mIsBeingDragged = true, so return");
            return true;
        }

        float x = ev.getX();
        float y = ev.getRawY();
        switch (action) {
        case MotionEvent.ACTION_MOVE:
            // Same slop test as in onTouchEvent. Here the first crossing also closes any preview
            // and, in multi-line mode with overflowing rows, scrolls at once.
            final int xDiff = (int)Math.abs(x - mLastMotionX);
            final int yDiff = (int)Math.abs(y - mLastMotionY);
            if (isMultiLine && yDiff > mMoveThrshold) {
                if (getTotalLineCount() > getLineCount()) scrollBy(0, (int) (mLastMotionY - y));
                mTouchState = TouchState.moveY;
                mIsBeingDragged = true;
                mWcvArea.dismissPreview();
                mLastMotionY = y;
            } else if (!isMultiLine && xDiff > mMoveThrshold) {
                mTouchState = TouchState.moveX;
                mIsBeingDragged = true;
                mWcvArea.dismissPreview();
                mLastMotionX = x;
            }
            break;
        case MotionEvent.ACTION_DOWN:   
            //update to realtime candidates before start scroll action.
            if (IMELog.isLoggable(DEBUG)) IMELog.i(false, TAG, "[WordCandsListEX::onInterceptTouchEvent] >> ACTION_DOWN= "+mWcvArea.isFitViewBound());
            if (mWcvArea.isFitViewBound()) {
                mWcvArea.setFitViewBound(false);
                resetWCRows();
                mWcvArea.setCandidates(mCandidates);
                mSize = mWcvArea.getCandsSize();            
            }
            mTouchState = TouchState.notMoveYet;            
            mFirstTouchDownX = x;
            mLastMotionX = x;
            mFirstTouchDownY = y;
            mLastMotionY = y;
            // A down that arrives while mScroller is still running counts as a drag immediately.
            mIsBeingDragged = !mScroller.isFinished();
            if (mIsBeingDragged) {
                mWcvArea.dismissPreview();
            }
            // Saved so onTouchEvent can restore it on release; for the duration of the touch the
            // mask width is 0.
            lastLineMask = mWcvArea.getLastLineMaskWidth();
            if (lastLineMask > -1) {
                mWcvArea.setLastLineMaskWidth(0);
                mWcvArea.invalidate();
            }
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            mIsBeingDragged = false;
            break;
        }
        // Returning true hands the rest of the gesture to onTouchEvent.
        return mIsBeingDragged;
    }

    /**
     * Returns false and sends nothing unless mWcvArea reports the touch landed on the selected
     * item. Otherwise the key code depends on touchAtSelect and, for WCL ID 2, on whether the
     * press was on the bottom line; each code ORs a fixed value with indx.
     */
    public boolean sendWordToEditText(int indx, int touchAtSelect) {
        boolean sendEvent = false;
        int keyCode = 0;
        mWcvArea.dismissPreview();
        if (mWcvArea.isTouchInSelected()) {
            if ((touchAtSelect == 0) || (mWcvArea.getWCLID() == 2 && mWcvArea.getPressAtBottomLine()))
                keyCode = 0x70b0000 | indx;
            else if (touchAtSelect == 1) {
                keyCode = 0x7490000 | indx;
            } else if (2 == mWcvArea.getWCLID() && !mWcvArea.getPressAtBottomLine()) {
                keyCode = 0x7500000 | indx;
            }
            mHTCIMM.sendInternalKeyEvent(keyCode);
            sendEvent = true;
        }
        return sendEvent;
    }

    public final int getTotalLineCount() {
        return mWcvArea.getTotalRowNum();
    }

    public final int getLineCount() {
        return mWcvArea.getVisibleLineNum();
    }

    /**
     * 1-based for callers; mCurrentRow itself is 0-based.
     */
    public int getCurrentLine(){
        return mCurrentRow + 1;
    }

    public final int getPerPageCandNum(int page) {
        return mWcvArea.getPerPageCandNum(page);
    }

    public final int getTotalVisibleCandPage() {
        return mWcvArea.getTotalVisibleCandPage();
    }

    public final int getFirstPageCandNum(int totalCount) {        
        return mWcvArea.getFirstPageCandNum(totalCount);
    }

    public void setWCLID(int id){
        // Does nothing; code in this class reads the ID from mWcvArea.
        return;
    }


    /**
     * Stores the new height for later row-height use and returns to row 0. It then resizes
     * mWcvArea and reapplies the current selection, which scrolls the selected row into view in
     * the new layout or clears an invalid selection.
     */
    public void updateWCView(int newWidth, int newHeight) {
        if (IMELog.isLoggable(DEBUG)) IMELog.i(false, TAG, "[WordCandsListEX::updateWCView] >> newHeight = "+newHeight +" ,newWidth="+newWidth);
        mNewHeight = newHeight;
        if (IMELog.isLoggable(DEBUG)) IMELog.i(false, TAG, "[WordCandsListEX::updateWCView] reset >> mWcvArea.getViewWidth()= "+mWcvArea.getViewWidth()+", mWcvArea.getViewHeight()="+mWcvArea.getViewHeight());
                resetWCRows();
        mWcvArea.setViewWidth(newWidth);
        mWcvArea.setViewHeight(newHeight);
        setSelection(mSelectedIndex);         
    }

    /**
     * Next is false once the window reaches the last row: row 3 with 3 of 6 lines visible gives 3
     * + 3 >= 6. Previous is false only at row 0.
     */
    public boolean hasNextPrevPage(boolean isNext) {
        boolean hasPage = true;
        if (IMELog.isLoggable(DEBUG)) IMELog.i(false, TAG, "WordCandsListEX [hasNextPrevPage] mCurrentRow="+mCurrentRow + ", mLineCount=" + mWcvArea.getVisibleLineNum()+", mRowCount="+mWcvArea.getTotalRowNum());
        if (isNext) {
            if ((mCurrentRow + (mWcvArea.getVisibleLineNum())) >= mWcvArea.getTotalRowNum()) hasPage = false;
        } else {
            if (mCurrentRow == 0) hasPage = false;
        }
        return hasPage;
    }

    /**
     * Observers get start and end notifications from every animated scroll.
     */
    public void setScrollEventListerner(Observer scrollEventLsn) {
        mScrollRunnable.addObserver(scrollEventLsn);
    }

    @Override
    public void update(Observable observable, Object data) {   
        int newIndex = mWcvArea.getSelectedIndx();
        if (newIndex != mSelectedIndex) {
            setSelectionWithoutScroll(newIndex);
        }
        boolean forceScrollUp = (Boolean)data;
        if(forceScrollUp){
            if (IMELog.isLoggable(DEBUG)) IMELog.i(false, TAG, "[WordCandsListEX::update] >> forceScrollUp= "+forceScrollUp);
            mCurrentRow++; 
            scrollToRow(mCurrentRow);
        }
    }
    
    
}
