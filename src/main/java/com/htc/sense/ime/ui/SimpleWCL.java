/*
 * Draws a wrapping grid of word candidates for the input method, tracks touch and key selection
 * over it, and can show a preview bubble above the touched candidate. setCandidates resets state
 * and fetches only the count. drawCanvas then builds and caches a DrawingObject per candidate from
 * the current input method's content, wraps them into rows, records each one's row and start x,
 * hit-tests the stored touch point and, given a canvas, paints dividers, highlight and text. Calls
 * of drawCanvas(null) rerun that layout so row, page and selection queries see fresh values, while
 * update() receives scroll notifications that move a mask over the last visible row.
 */
package com.htc.sense.ime.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.HTCIMMView;
import com.htc.sense.ime.R;
import com.htc.sense.ime.Intf.CandContent;
import com.htc.sense.ime.Intf.IHTCIM;
import com.htc.sense.ime.NonAndroidSDK;
import com.htc.sense.ime.accessibility.AccessibilityUtils;
import com.htc.sense.ime.accessibility.AccessibleSimpleWCLProxy;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.SIPUtils;

import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;

public class SimpleWCL extends View implements Observer 
{
    private static final String TAG = "SimpleWCL";
    private static final int DEBUG = Log.VERBOSE;
    private static final int DISMISS_PREVIEW = 0x01;
    /**
     * Sizes every per-candidate array below; drawCanvas indexes them by candidate position, so the
     * count from the input method has to stay within it.
     */
    protected static int WCV_COUNT = HTCIMMData.MAX_WCL_COUNT;
    /**
     * Height of the short vertical divider drawn between candidates on one row, centred in the
     * row.
     */
    private int fullWCL_DIVIDER_HEIGHT = 0;
    /**
     * Marks no touch point or no selection; findLineSelection also returns it when no target
     * applies.
     */
    public final static int OUT_OF_BOUNDS = -1;
    /**
     * Returned by findLineSelection when moving down from the last candidate of the last row, so
     * focus leaves the list.
     */
    public final static int MOVE_FOCUS_TO_BUTTONS = -2;
    /**
     * Font descent taken at construction; drawCanvas subtracts it when placing the text baseline.
     */
    private int mDescent = 0;
    private Paint mPaint;
    private HTCIMMView mHTCIMMView = null;
    /**
     * Number of candidates in the current list, zero after clear(); layout, drawing and index
     * checks use it as the bound.
     */
    int mCandcount = 0;
    private int mSelectIndex = 1;
    private int mTouchX = -1;
    private int mTouchY = -1;
    private Rect mSelectedRect = null;
    private long mTouchDownTime = 0;
    
    private boolean mbFitViewBound = false;
    /**
     * Rows that fit in the view; only getVisibleLineNum() changes it, and drawCanvas uses it to
     * split rows into pages and to size the view.
     */
    private int mVisibleLineNum = 1;
    /**
     * For each page after the first, the index of the candidate that opens it, so entry 0 is the
     * count of candidates on the first page when none are ignored.
     */
    private int[] mPreTotalVisibleCand = new int[WCV_COUNT];
    /**
     * Number of entries of mPreTotalVisibleCand filled by the last layout pass.
     */
    private int mTotalVisibleCandPage = 0;
    private boolean mbMultiLine = true;
    
    /**
     * Rows produced by the last layout pass.
     */
    private int mRowNum = 0;
    /**
     * Zero-based row of each laid-out candidate.
     */
    private int[] mRowID = new int[WCV_COUNT];

    private int mViewHeight = 0;
    private int mViewWidth = 0;
    private int mLineHeight = 0;
    private int mWCLID = 0;
    private boolean mbPressBottomBtn = false;
    /**
     * Left x of each laid-out candidate in its row; findLineSelection compares these to pick the
     * nearest candidate on another row.
     */
    private int[] mCandStart = new int[WCV_COUNT];
    private int dividerWidth = 0;
    private int dividerVColor = 0;
    private int dividerVAlpha = 0;
    private int dividerHColor = 0;
    private int dividerHAlpha = 0;
    /**
     * Drawing objects per candidate, built on the first layout after clear() and reused by later
     * passes.
     */
    DrawingObject[] candDraws = new DrawingObject[WCV_COUNT];
    /**
     * Width of the mask over the last visible row; -1 means no mask, and any other value adds one
     * row to the row count and to the view height.
     */
    int mLastLineMaskWidth = -1;
    /**
     * Candidates whose cell intersects this rectangle are not painted.
     */
    Rect mMaskRect = new Rect();
    private int mCandTextColor = 0;
    private int mCandTextAlpha = 0;
    /**
     * Notifies observers added through setEndDrawListenner after each canvas draw, passing whether
     * the selected candidate was masked.
     */
    EndDrawSubject mEndDrawSubject;
    
    private int mSelectedTextColor = 0xFFFFFFFF;
	//Normal candidates left margin and truncated string right margin
    private int sCandPaddingH = 0;
	private int mMarginM = 0;
    /**
     * Set on ACTION_DOWN while candidates exist; cleared by unhandled actions and when update()
     * reports that scrolling started.
     */
    private boolean isTouchDown = false;
    /**
     * Leading candidates that are built and cached but skipped in layout and drawing.
     */
    private int mIgnoreCandidateCount = 0;
        
    public SimpleWCL(Context context) 
    {
        this(context, null);
    }

    public SimpleWCL(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        // Under verbose logging the view gets an opaque background colour.
        if (IMELog.isLoggable(Log.VERBOSE))
        {
            setBackgroundColor(0xFFFFFF00);
        }

        // Loads sizes and colours from resources; the line height read there drives every row
        // computation.
        loadConstant(context);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(SIPUtils.getWCLFontSize(context));
        mPaint.setStrokeWidth(0f);
        mPaint.setTypeface(HTCIMMData.mTypefaceNormal);
        // Descent is taken at the construction font size; drawCanvas resets the text size each
        // pass but keeps this value.
        mDescent = (int)mPaint.descent();
        
        if (IMELog.isLoggable(Log.VERBOSE))
            IMELog.i(false, TAG, "[SimpleWCL::SimpleWCL] >> mDescent= "+mDescent+", ascent="+mPaint.ascent());
        
        // Clears the will-not-draw flag so onDraw runs.
        setWillNotDraw(false);
        
        mEndDrawSubject = new EndDrawSubject();
        
        // The preview window and its info exist only under this feature flag; mIsShowPreview is
        // set true only under the same flag, which keeps the preview paths away from these fields
        // when they are null.
        if (HTCIMMData.sFeature_CMCC_Request )
        {
           mPreview = new PreviewWindow(context);
           mPreviewInfo = new PreviewInfo();
        }
        
        // Registers this view with the accessibility proxy that dispatchHoverEvent later calls.
        AccessibleSimpleWCLProxy.getInstance().setView(this);
   }
 
    /**
     * Reads dimension and colour resources; each colour pair is later combined with a bitwise AND,
     * the second value masking the first. It also sets a shared flag asking for the font scale to
     * be refreshed.
     */
    private void loadConstant(Context ctx)
    {
        Resources res = ctx.getResources();
        fullWCL_DIVIDER_HEIGHT = res.getDimensionPixelSize(R.dimen.tw_full_wcl_divider_height);
        sCandPaddingH = res.getDimensionPixelSize(R.dimen.candidatebar_cand_padding_h);
        mMarginM  = res.getDimensionPixelSize(R.dimen.pref_ab_margin_m);
        
        mLineHeight = res.getDimensionPixelSize(R.dimen.sip_hwcl_height);

        mCandTextColor = res.getColor(R.color.candleftTextColor);
        mCandTextAlpha = res.getColor(R.color.candleftTextAlpha);

        mSelectedTextColor = res.getColor(R.color.candSelTextColor);

        dividerWidth = res.getDimensionPixelSize(R.dimen.sip_hwcl_divider_width);
        dividerVColor = res.getColor(R.color.candcenterTextColor);
        dividerVAlpha = res.getColor(R.color.candcenterTextAlpha);
        dividerHColor = res.getColor(R.color.candrightTextColor);
        dividerHAlpha = res.getColor(R.color.candrightTextAlpha);
        
        HTCIMMData.mNeedUpdateFontScale = true;
    }

    /**
     * Supplies the main view that displayPreview uses to place the bubble, so it must be set
     * before a preview is shown.
     */
    public void init(HTCIMMView htcimmview)
    {
        mHTCIMMView = htcimmview;
    }

    /**
     * Resets the list to empty: zero count, no touch point, no selection, no rows, and drops the
     * cached drawing objects so the next pass rebuilds them from fresh content; requestLayout lets
     * the view resize for the new list.
     */
    void clear()
    {
        // XOR of a value with itself leaves zero.
        mCandcount ^= mCandcount;

        mTouchY = OUT_OF_BOUNDS;
        mTouchX = OUT_OF_BOUNDS;
        mSelectIndex = OUT_OF_BOUNDS;
        
        mRowNum = 0;

        requestLayout();
        
        // Only fills the cache with nulls when its first slot is set; after an earlier clear every
        // slot is already null.
        if (candDraws[0] != null)
        {
            Arrays.fill(candDraws, null);
        }
    }
    
    /**
     * Clears the list and takes the count from the current input method for this list id and
     * bottom-line state; the text itself is read by drawCanvas on the redraw that the invalidate
     * schedules. Returns true.
     */
    public boolean setCandidates(CharSequence []candidates)
    {
    	clear();
        
        mCandcount = HTCIMMData.mCurrIM.getWCLCount(mWCLID, mbPressBottomBtn);
    	
        // Invalidates the area of the stored view size, not the current bounds.
        Rect rect = new Rect(0,0,mViewWidth,mViewHeight);
        invalidate(rect);
        
        if (IMELog.isLoggable(Log.VERBOSE))
        {
            IMELog.i(false, TAG, "[SimpleWCL::sendCandsStringToWCL] >> getWidth()= "+
                    getWidth()+", getHeight()= "+getHeight()+", " + "mCandcount= "+mCandcount + "\n, rect= "+ rect);
        }
        
        return true;
    }

    /**
     * Reports whether the stored touch point lies in the selected cell widened by a tenth of its
     * size on each side. Within 100 ms of ACTION_DOWN the posted redraw may not have run, so a
     * layout pass without canvas resolves the selection first. Example: cell 100..200 by 0..60
     * gives offsets 10 and 6 and a test area 90..210 by 0..66, its top clamped from -6 to 0.
     */
    public boolean isTouchInSelected()
    {
        boolean b = false;
        
        final long downTime = SystemClock.uptimeMillis() - mTouchDownTime;
        if( downTime < 100 )
            drawCanvas(null);
        
        if ( mSelectIndex != OUT_OF_BOUNDS && mSelectedRect!=null )
        {
            final int ofsetX = (mSelectedRect.right-mSelectedRect.left)/10;
            final int ofsetY = (mSelectedRect.bottom-mSelectedRect.top)/10;

            int left = mSelectedRect.left-ofsetX;
            int top = mSelectedRect.top-ofsetY;
            
            if ( left < 0 ) left = 0;
            if ( top < 0 ) top = 0;

            Rect tmpSelectedRect = new Rect(left, top, mSelectedRect.right + ofsetX, mSelectedRect.bottom + ofsetY);
            
            if (tmpSelectedRect.contains(mTouchX, mTouchY))
                b = true;
        }
        
        return b;
    }

    /**
     * super.onDraw is skipped for a null canvas; drawCanvas still does its layout work either way.
     */
    public void onDraw(Canvas canvas)
    {
        if ( canvas != null )
            super.onDraw(canvas);

        drawCanvas(canvas);
    }
    
    /**
     * Lays out and, with a non-null canvas, paints the candidates. With a null canvas it still
     * rebuilds cached objects, row ids, start x values, page starts, row count and the hit-test
     * selection, which is why the getters and isTouchInSelected call it that way. Does nothing
     * when the list is empty.
     */
    protected void drawCanvas(Canvas canvas)
    {
        if (IMELog.isLoggable(Log.VERBOSE))
        {
            IMELog.d(TAG, "[SimpleWCL::drawCanvas] >> ");
        }

        if ( mCandcount > 0 )
        {
            final int count = mCandcount;
            final int height = getLineHeight();
            // Falls back to the laid-out width while no view width is set, then stores it so
            // update() can size the mask.
            final int width = getViewWidth() <= 0 ? getWidth() : getViewWidth();
            mViewWidth = width;
            final Rect maskRect = mMaskRect;
            boolean isMasked = false;
            
            if (IMELog.isLoggable(Log.VERBOSE))
            {
                IMELog.i(false, TAG, "[SimpleWCL::onDraw] >> height= "+height+", width= "+width+", mVisibleLineNum= "+mVisibleLineNum
                + ", count=" + count);
            }

            final IHTCIM imm = HTCIMMData.mCurrIM;
            final int currentX = mTouchX;
            final int currentY = mTouchY;
            boolean isIntersects = false;
            boolean isStrWidOverW = false;
            boolean isOutOfBound = false;
            boolean isSelMasked = false;
            
            boolean isScrType = mbMultiLine;
            int tmpCandTextColor = mCandTextColor;
            int tmpCandTextAlpha = mCandTextAlpha;
            final Paint paint = mPaint;
            // Text size is reread on every pass so font size changes take effect.
            paint.setTextSize(SIPUtils.getWCLFontSize(getContext()));
            paint.setColor(tmpCandTextColor&tmpCandTextAlpha);
            // Baseline of the first row, centring the text: height 60, text size 30 and descent 7
            // give (60+30-7)/2 = 41; it moves down one line height per new row.
            int base = (int)(height+mPaint.getTextSize()-mDescent)/2;
            int pageCount = 1;
            boolean bFC = false;
            int left = 0;
            int lastPageIndx = 0;
            int x = 0;
            Rect candRect = new Rect(0, 0, 0, height);
            Rect candRect1 = new Rect(0, 0, 0, height);
            
            DrawingObject dObj = candDraws[0];

            int strID = 0; 
            String s = null;
            
            CandContent refContent[] = null;
            
            // Asks the input method to fill its shared candidate content for this list before it
            // is read; clearWclRef at the end of the pass releases it.
            imm.refreshWCLCand(mWCLID,mbPressBottomBtn);

            refContent = imm.getInputMethodData().refFullWclCand;
            // A missing or short array is replaced by an empty one of the needed size, so absent
            // entries draw as empty strings instead of indexing past the end.
            if ( refContent == null || refContent.length < count ) // allocate the array.
                refContent = new CandContent[count];
            
            // Row 0 always starts at x 0.
            mRowID[0] = 0;
            mCandStart[0] = candRect.left;
            if (canvas != null)
            {
                paint.setColor(dividerHColor & dividerHAlpha);
                canvas.drawRect(0, 0, getWidth(), dividerWidth, paint);
            }

            // candidates whose content is ">" are skipped; gap_index counts them
            int gap_index = 0; 
            for (int i = 0; i < count; ++i)
            {
                dObj = candDraws[i] ;

                // A drawing object is built only for slots not cached since the last clear();
                // cached ones keep their stored width, which may already be truncated.
                if ( dObj == null )
                {
                    // The content index is shifted past every '>' entry skipped so far, so slot i
                    // reads content i plus that count.
                    int index = i + gap_index ;
                    
                    if(index < refContent.length )
                    {
                        s = (refContent[index] != null) ? refContent[index].mContent : null;
                    }
                    
                    if(s == null) 
                    {
                        Log.w(TAG, "Candidate#" + i + " is null.");
                        s = "" ;
                    }                 
                    
                    // A '>' entry is replaced by the next content entry, and gap_index grows so
                    // all later slots shift by one more. Example: content a, >, b gives slot 1 the
                    // text b.
                    if(s.equals(">"))
                    {
                        index = i + ++gap_index ; 
                        // index can't exceed the length of refContent
                        if(index < refContent.length)
                        {
                            // An empty slot here gives an empty string, like the lookup above.
                            s = (refContent[index] != null) ? refContent[index].mContent : "" ;
                        }
                        else
                        {
                            s = "" ;
                        }
                    }
                        
                    // The area width starts as the measured text width; padding is added during
                    // layout.
                    dObj = new StringDrawingObject(paint, s, s);
                    strID = (int)dObj.getWidth();
                    dObj.setCandidateAreaHeight(height);
                    dObj.setCandidateAreaWidth(strID);
                    
                    candDraws[i] = dObj;
                }
                else
                {
                    s = dObj.getCandStr();   
                    strID = dObj.getCandidateAreaWidth();
                }
                
                // Ignored leading candidates get no cell, row or start x, and do not advance x.
                if(i < mIgnoreCandidateCount)
                    continue;

                // Cell width is the text width plus padding on both sides; bFC is true when the
                // cell would run past the right edge.
                left = sCandPaddingH*2 + strID;
                bFC = (x > width-left);
                if (IMELog.isLoggable(Log.VERBOSE))
                {
                    IMELog.i(TAG, "Before if x:"+x+", width:"+width+", wordWidth:"+left+", b:"+bFC);
                }
                // A cell that does not fit starts a new row, unless it is already first in its
                // row. Example: width 480, padding 10 and text widths 200, 220 and 100 give cells
                // 220, 240 and 120; the first two bring x to 460, and 460 > 480-120, so the third
                // opens row 2 at x 0.
                if (bFC)
                {
                    if (IMELog.isLoggable(Log.VERBOSE))
                    {
                        IMELog.i(TAG, "After if x:"+x+", width:"+width+", wordWidth:"+left+", b:"+bFC);
                    }
                    if (x != 0)
                    {
                        candRect.bottom += height;
                        candRect.top += height;
                        ++pageCount;
                        x = 0;
                        base += height;
                    }
                    else
                    {
                        // Reached only for the first cell of a row: its text is cut by the
                        // overflow and the cell takes the whole width.
                        final int dLeft = left - width;//d=dist
                        if (dLeft > 0)
                        {
                            dObj.dealOverSize(dLeft, 0);
                            dObj.setCandidateAreaWidth(width-sCandPaddingH-sCandPaddingH);
                            left = width;
                        }
                    }
                    
                    if (IMELog.isLoggable(Log.VERBOSE) && canvas != null)
                        canvas.drawLine(0, base, width, base, paint);
                    if (IMELog.isLoggable(Log.VERBOSE))
                        IMELog.i(false, TAG, "[SimpleWCL::onDraw] >> end @ i= "+i);
                    
                    // Pages are groups of mVisibleLineNum rows; when the row count passes the end
                    // of the current page, this candidate is recorded as the one opening the next
                    // page. With 2 visible lines, reaching row 3 stores i in entry 0.
                    if ( pageCount > mVisibleLineNum*(lastPageIndx+1) )
                    {
                        mPreTotalVisibleCand[lastPageIndx] = i;
                        ++lastPageIndx;
                    }
                    
                    if ( !isOutOfBound && pageCount > mVisibleLineNum )
                        isOutOfBound = true;
                    
                    // draw divider above the new line
                    if ( canvas != null)
                    {
                        paint.setColor(dividerHColor&dividerHAlpha);
                        // Horizontal divider along the top of the new row.
                        canvas.drawRect(0f, (float)candRect.top, (float)getWidth(), (float)candRect.top + dividerWidth, paint);
                    }                    
                }
                
                candRect.left = x;
                candRect.right = candRect.left+left;
                candRect1.set(candRect);

                // Gives the drawing object its cell rectangle.
                dObj.setSelectBG(candRect);
                
                // The first cell containing the stored touch point becomes the selection; its
                // rectangle is kept for isTouchInSelected and the preview. With no touch point the
                // index set by setSelectedIndx stays.
                if (!isIntersects && currentX != OUT_OF_BOUNDS && currentY != OUT_OF_BOUNDS
                        && candRect.contains(currentX, currentY)) 
                {
                    mSelectIndex = i;
                    isIntersects = true;
                    mSelectedRect = new Rect(candRect1);

                    updatePreviewInfo(candRect.left,candRect.top,left,height,mSelectIndex,true,s);
                }

                if (canvas != null)
                {//draw background
                    // Cells under the mask are not painted; the pass only notes whether the
                    // selected one was among them.
                    if (!Rect.intersects(candRect, maskRect))
                    {
                        paint.setColor(tmpCandTextColor&tmpCandTextAlpha);

                        // The selected cell gets an inset highlight, and its text is drawn in the
                        // selected colour from a temporary object as wide as the whole cell,
                        // leaving the cached object unchanged.
                        if(i== mSelectIndex)
                        {                                    
                            Rect tmpSelectRect = new Rect(candRect.left + dividerWidth , candRect.top + dividerWidth*2, 
                                    candRect.right - dividerWidth*2, candRect.bottom - dividerWidth );

                            // Highlight colour comes from the theme values: the multiply colour
                            // when default colours are in use, the highlight colour otherwise.
                            paint.setColor(NonAndroidSDK.HtcThemeUtilForService.sUseDefaultColor == true ? 
                                    NonAndroidSDK.HtcThemeUtilForService.sMultiplyColor : NonAndroidSDK.HtcThemeUtilForService.sIMEColorHighlight);

                            canvas.drawRect(tmpSelectRect, paint);    

                            StringDrawingObject tempStringDraw = new StringDrawingObject(paint, dObj.mCandidate, dObj.getCandStr() );

                            tempStringDraw.setCandidateAreaHeight(height);
                            tempStringDraw.setCandidateAreaWidth(left);

                            // When the full-width temporary cell overflows from x, its text is
                            // truncated and the cell set to the view width.
                            isStrWidOverW = ( x > width-tempStringDraw.getCandidateAreaWidth());

                            if (IMELog.isLoggable(Log.VERBOSE))
                            {
                                IMELog.i(TAG, "Before if x:"+x+", width:"+width+", CandWidth:"+tempStringDraw.getCandidateAreaWidth()+", b:"+isStrWidOverW);
                            }

                            if (isStrWidOverW)                    
                            {
                                if (IMELog.isLoggable(Log.VERBOSE))
                                {
                                    IMELog.i(TAG, "After if x:"+x+", width:"+width+", CandWidth:"+tempStringDraw.getCandidateAreaWidth()+", b:"+isStrWidOverW);
                                }
                                final int dLeft = left - width;//d=dist
                                tempStringDraw.dealOverSize(dLeft, 0);
                                tempStringDraw.setCandidateAreaWidth(width);
                                left = width;
                            }

                            paint.setColor(mSelectedTextColor);
                            tempStringDraw.draw(canvas,x,candRect.top);
                        }
                        else
                        {                                   
                            // Unselected text starts after the left padding.
                            dObj.draw( canvas, x + sCandPaddingH , candRect.top );
                        }

                        // Vertical divider at the right edge of the cell, drawn only if it fits
                        // the display width and centred in the row: row height 60, divider width 2
                        // and divider height 30 give dy = (60-2-30)/2 = 14, spanning top+16 to
                        // top+46.
                        if ( candRect.right+dividerWidth <= HTCIMMData.mDisplayWidth )
                        {//draw divide line (full divider)
                            final int dy = (candRect.bottom - candRect.top-dividerWidth-fullWCL_DIVIDER_HEIGHT)/2;

                            paint.setColor(dividerVColor&dividerVAlpha);
                            canvas.drawRect(candRect.right-dividerWidth, candRect.top +dy+dividerWidth, candRect.right, candRect.top +dy+dividerWidth+fullWCL_DIVIDER_HEIGHT, paint);
                        }
                    }
                    else
                    {
                        isSelMasked = (i == mSelectIndex) ? true : isSelMasked;
                        isMasked = true;
                    }
                }// end canvas
                
                // dump mRowID info for function : getRowIDofIndx(int index)
                mRowID[i] = pageCount-1;
                
                // dump mCandStart for function : findLineSelection(boolean isNextLine,int indexOfCand): 
                mCandStart[i] = candRect.left;
                // x advances by the final cell width, which may have been cut to the view width.
                x += left;
            }
            
            
            mTotalVisibleCandPage = lastPageIndx;
            
            if (canvas != null)
            {
                // draw line under candidate text
                paint.setColor(dividerHColor&dividerHAlpha);
                canvas.drawRect(0f, (float)candRect.bottom, (float)getWidth(), (float)candRect.bottom + dividerWidth, paint);
            }
            
            if ( canvas!=null )
            {    
                if (IMELog.isLoggable(Log.VERBOSE))
                {
                    IMELog.v(false, TAG, "[SimpleWCL::onDraw] >> (pageCount*width)= "+
                        (pageCount*width)+ ", " + "(pageCount*height)="+(pageCount*height)+", isFitViewBound=false");
                }

                // Single-line mode widens the view to hold all rows side by side; multi-line mode
                // sets the height to the row count, plus one for the mask row, times the line
                // height, plus the height beyond whole visible lines. Layout is requested only
                // when the size differs.
                if ( !isScrType && getWidth() != (pageCount*width))
                {
                    if (IMELog.isLoggable(Log.VERBOSE))
                        IMELog.i(false, TAG, "[SimpleWCL::onDraw] >> (pageCount*width)= "+(pageCount*width)
                            +", getWidth()="+getWidth());

                    getLayoutParams().width = pageCount*width;
                    getLayoutParams().height = height;
                    
                    requestLayout();
                }
                else if ( isScrType && getHeight() != ((mLastLineMaskWidth > -1) ? (pageCount+1):pageCount)*height)
                {
                    if (IMELog.isLoggable(Log.VERBOSE))
                        IMELog.i(false, TAG, "[SimpleWCL::onDraw] >> (mVisibleLineNum)= "+(mVisibleLineNum)
                            +", getHeight()="+getHeight());

                    getLayoutParams().width = width;
                    // Spare height below the last whole visible line, kept in the new height.
                    int ofsetY = getViewHeight() - (mVisibleLineNum * getLineHeight());
                    if (HTCIMMData.sFeature_CMCC_Request)
                    {
                        // With the preview feature the row count is padded by the remainder to the
                        // next page: 3 rows with 2 visible lines give 3+(2-1) = 4 rows.
                        getLayoutParams().height = ((mLastLineMaskWidth > -1) ? (pageCount+1) : pageCount+(mVisibleLineNum-pageCount%mVisibleLineNum))*height+ofsetY;
                    }
                    else
                    {
                        getLayoutParams().height = ((mLastLineMaskWidth > -1) ? (pageCount+1) : pageCount)*height+ofsetY;
                    }
                    
                    requestLayout();
                }
            }

            // Shows the preview only when a hit test in this pass marked the info as updated.
            if ( mIsShowPreview == true && mSelectIndex != OUT_OF_BOUNDS && mPreviewInfo.mUpdate == true)
            {
                displayPreview(mSelectIndex,mPreviewInfo);             
            }
            
            mRowNum = pageCount;
            
            if (canvas != null)
            {
                // Observers are told only after real drawing, with whether the selected cell was
                // masked.
                mEndDrawSubject.doNotify(isSelMasked);
            }
            
            if (IMELog.isLoggable(Log.VERBOSE))
                IMELog.d(false, TAG, "[SimpleWCL::onDraw] >>  end");
            
            // Releases the content fetched by refreshWCLCand at the start of the pass.
            imm.clearWclRef();                        
        }
    }
    

    /**
     * Seeds the stored view size from the measured size; setViewHeight and setViewWidth can
     * replace it, and drawCanvas falls back to getWidth while the width is not positive.
     */
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        mViewHeight = getMeasuredHeight();
        mViewWidth = getMeasuredWidth();
        
        if (IMELog.isLoggable(Log.VERBOSE))
            IMELog.i(false, TAG, "[SimpleWCL::onFinishInflate] >> mViewWidth= "+mViewWidth+", mViewHeight="+mViewHeight);
    }
    
    /**
     * Touches only record a point and request a redraw; the next drawCanvas pass turns it into a
     * selection. The event still goes to the superclass, whose result is returned.
     */
    public boolean onTouchEvent(MotionEvent event)
    {
        final int action = event.getAction();
        final int ex = (int)event.getX();
        final int ey = (int)event.getY();
        
        if (IMELog.isLoggable(Log.VERBOSE))
        {
            IMELog.v(TAG, "[SimpleWCL::onTouchEvent] >> ex= "+ex +", ey="+ey + ", action="+action);
        }
        
        switch(action)
        {
            case MotionEvent.ACTION_DOWN:
                mTouchDownTime = SystemClock.uptimeMillis();
                if (mCandcount > 0)
                {
                    mTouchX = ex;
                    mTouchY = ey;
                    // Selection is cleared so the coming pass picks it from the new point;
                    // previews are enabled only under the feature flag.
                    mSelectIndex = OUT_OF_BOUNDS;
                    mIsShowPreview = (HTCIMMData.sFeature_CMCC_Request == true)?true:false;
                    postInvalidate();
                    isTouchDown = true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:  
                // Up and cancel stop previews and remove the bubble after a delay; the stored
                // point remains.
                dismissPreview();
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging moves the point only when all rows fit, so a scrollable list does not
                // change selection during a drag.
                if (mCandcount > 0 && !bIsScrollable())
                {
                    mTouchX = ex;
                    mTouchY = ey;

                    postInvalidate();
                }
                break;
            default:
                // Any other action clears the touch-down flag.
                isTouchDown = false;
        }
        
        return super.onTouchEvent(event);
    }
    
    /**
     * Takes the spec sizes as they are, whatever the mode; drawCanvas later resizes through the
     * layout params.
     */
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),MeasureSpec.getSize(heightMeasureSpec));
        if (IMELog.isLoggable(Log.VERBOSE))
        {
            IMELog.i(false, TAG, "[SimpleWCL::onMeasure] >> MeasureSpec.getSize(widthMeasureSpec)= "+MeasureSpec.getSize(widthMeasureSpec)+
                    ", MeasureSpec.getSize(heightMeasureSpec)="+MeasureSpec.getSize(heightMeasureSpec));
        }
    }

  public boolean isFitViewBound() 
  {
      return mbFitViewBound;
  }
  
  public void setFitViewBound(boolean bFault) 
  {
      if (IMELog.isLoggable(Log.VERBOSE))
         IMELog.v(false, TAG, "[SimpleWCL::setFitViewBound] >> isFitViewBound= "+bFault);
      mbFitViewBound = bFault;
  }
  
  /**
   * Whole lines that fit the stored height, e.g. 250/60 = 4; the only place mVisibleLineNum
   * changes, so it must run before layout splits pages. A zero line height throws on the division.
   */
  public int getVisibleLineNum()
  {
      mVisibleLineNum = getViewHeight()/getLineHeight();
      if (IMELog.isLoggable(Log.VERBOSE))
          IMELog.i(false, TAG, "[SimpleWCL::getVisibleLineNum] >> mVisibleLineNum= "+ mVisibleLineNum);
      
      return mVisibleLineNum;
  }
  /**
   * Also refreshes mVisibleLineNum as a side effect.
   */
  public boolean bIsScrollable()
  {
      return ( getTotalRowNum() > getVisibleLineNum() );
  }
  
  /**
   * Only entries below getTotalVisibleCandPage() are written by the last pass.
   */
  public int getPerPageCandNum(int indx)//row/page start from 0
  {
    return mPreTotalVisibleCand[indx];
  }
  
  public int getTotalVisibleCandPage()
  {    
      return mTotalVisibleCandPage;
  }

  /**
   * Runs a layout pass without canvas so the page starts are current, then returns the index
   * opening page 2; entry 0 is not rewritten when everything fits on one page.
   */
  public int getFirstPageCandNum(int indx)
  {
      drawCanvas(null);
      return getPerPageCandNum(0);
  }
  
  /**
   * Adds one row for the mask when mLastLineMaskWidth is not -1.
   */
  public int getTotalRowNum()
  {
      if (IMELog.isLoggable(Log.VERBOSE))
          IMELog.i(false, TAG, "[SimpleWCL::getTotalRowNum] >> mRowNum= "+ mRowNum+" mLastLineMaskWidth="+mLastLineMaskWidth);        
      
      return ((mLastLineMaskWidth > -1)?mRowNum+1:mRowNum);
  }
  
  public int getCandsSize()
  {
      return mCandcount;
  }
  
  /**
   * -1 for indices outside the current list.
   */
  public int getRowIDofIndx(int index)
  {     
      if ( index<0 || index >= mCandcount ) return -1;
      return mRowID[index];
  }
  
  public final int getSelectedIndx()
  {
      return mSelectIndex;
  }
  
  /**
   * Selects by index, as from keys: the touch point is cleared so the next pass keeps this index
   * instead of hit-testing. Out-of-range or unchanged indices do nothing.
   */
  public void setSelectedIndx(int indx)
  {
      if ( indx >= 0 && indx < mCandcount && mSelectIndex!=indx)
      {
          if (IMELog.isLoggable(Log.VERBOSE))
          {
              IMELog.i(false, TAG, "[SimpleWCL::setSelectedIndx] >> indx= "+indx);
          }
          mTouchY = OUT_OF_BOUNDS;
          mTouchX = OUT_OF_BOUNDS;
          
          mSelectIndex = indx;
    
          postInvalidate();
      }
  }  
  
  public void setUnSelected()
  {
      if (mSelectIndex != OUT_OF_BOUNDS)
      {
          if (IMELog.isLoggable(Log.VERBOSE))
          {
              IMELog.i(false, TAG, "[SimpleWCL::setUnSelected] >> ");
          }
          mTouchY = OUT_OF_BOUNDS;
          mTouchX = OUT_OF_BOUNDS;
          mSelectIndex = OUT_OF_BOUNDS;
          postInvalidate();
      }
  }
  
  public int getViewHeight()
  {
      return mViewHeight;
  }
  
  public void setViewHeight(int height)
  {
      if (IMELog.isLoggable(Log.VERBOSE))
      {
          IMELog.i(false, TAG, "[setViewHeight]: viewHeight ="+height);
      }
      mViewHeight = height;
  }
  
  public int getViewWidth()
  {
      return mViewWidth;
  }
  
  public void setViewWidth(int width)
  {
      if (IMELog.isLoggable(Log.VERBOSE))
      {
          IMELog.i(false, TAG, "[setViewWidth]: viewWidth="+width);
      }
      mViewWidth = width;
  }
  
  public int getLineHeight()
  {
      return mLineHeight;
  }
  
  public void setWCLID(int id)
  {
      mWCLID = id;
  }
  
  public int getWCLID()
  {
      return mWCLID;
  }
  
  /**
   * Passed with the list id to the input method when fetching the count and content.
   */
  public void setPressAtBottomLine(boolean b)
  {
      mbPressBottomBtn = b;
  }
  
  public boolean getPressAtBottomLine()
  {
      return mbPressBottomBtn;
  }

  /**
   * Picks the candidate to move to on the next or previous row: the one whose start x is closest
   * to that of indexOfCand on the adjacent row, or a fixed target at the edges. Returns
   * OUT_OF_BOUNDS in single-line mode or for an invalid index.
   */
  public int findLineSelection( boolean isNextLine,int indexOfCand)
  {
      int Indx = OUT_OF_BOUNDS;
     
      if ( !mbMultiLine ) return OUT_OF_BOUNDS;
      
      if ( indexOfCand != -1 && mCandcount != 0 &&indexOfCand < mCandcount )
      {
          final int currentRow = mRowID[indexOfCand];
          int lineStratIndx = 0;
          
          // Down from the last row goes to the last candidate, or to the buttons if already there;
          // up from row 0 goes to index 0.
          if ( isNextLine == true && currentRow+1==mRowNum)
          {
              Indx = (indexOfCand != mCandcount-1)?mCandcount-1:MOVE_FOCUS_TO_BUTTONS;
          }
          else if (isNextLine == false && currentRow == 0)
          {
              Indx = 0;
          }
          else
          {
              final int rowID[] = mRowID;
              final int etc[] = mCandStart; 

              int tmpCurrentRow = currentRow;
              
              int targetIndx = OUT_OF_BOUNDS, dist = 255,t=0;
              
              // Example: row 0 starts at 0 and 220, row 1 at 0, 150 and 300 (indices 2 to 4). Down
              // from index 1 (x 220) gives distances 220, 70 and 80, so index 3 wins. dist starts
              // at 255, so when no start is nearer the first candidate of the next row is
              // returned.
              if ( isNextLine )
              {
                  // find the first candidate of the next row
                  lineStratIndx = indexOfCand;
                  // Advances to the first index whose row differs from the current row.
                  while( lineStratIndx < mCandcount-1 )
                  {
                      if ( rowID[++lineStratIndx] - tmpCurrentRow != 0 ) break;
                  }
                  
                  targetIndx = lineStratIndx;
                  t = lineStratIndx;
                  // Scans while the row is at most one past the current one, stopping at the row
                  // after next.
                  while( t < mCandcount  && rowID[t] - tmpCurrentRow <= 1 )
                  {
                      final int abs = Math.abs(etc[indexOfCand]-etc[t]);
                      if (abs < dist)
                      {
                          targetIndx = t;
                          dist = abs;
                      }
                      
                      ++t;
                  }
                  Indx = targetIndx;
              }
              else 
              {
                  // find the last candidate of the previous row
                  lineStratIndx = indexOfCand;
                  // Steps back to the last index of the previous row.
                  while( lineStratIndx > 0 )
                  {
                      if ( rowID[--lineStratIndx] - tmpCurrentRow != 0 ) break;
                  }

                  t = lineStratIndx;
                  
                  if (IMELog.isLoggable(Log.VERBOSE))
                  {
                      IMELog.d(false, TAG, "[SimpleWCL::findLineSelection] >> lineStratIndx= "+lineStratIndx +
                        " tmpCurrentRow="+tmpCurrentRow + " rowID[lineStratIndx]="+rowID[lineStratIndx] );
                  }

                  targetIndx = lineStratIndx;
                  // Scans backward through the previous row only; with strict less-than, ties keep
                  // the higher index.
                  while( t > -1  && tmpCurrentRow - rowID[t] <= 1)
                  {
                      final int abs = Math.abs(etc[indexOfCand]-etc[t]);
                      if (abs < dist)
                      {
                          targetIndx = t;
                          dist = abs;
                      }

                      --t;
                  }
                  Indx = targetIndx;
                  
                  if (IMELog.isLoggable(Log.VERBOSE))
                  {
                      IMELog.d(false, TAG, "[SimpleWCL::findLineSelection] >> targetIndx= "+targetIndx);
                  }
              }
          }
          
      }
      
      return Indx;
  }
  
  public void setEndDrawListenner(Observer listen)
  {
      mEndDrawSubject.addObserver(listen);
  }
  
  /**
   * Layout pass without canvas so row and page data exist before the first draw.
   */
  public void preDraw()
  {
      if ( mCandcount > 0 )
        drawCanvas(null);
  }
  
  /**
   * Scroll observer callback. data must be an Object array holding a Boolean scroll-start flag and
   * an Integer first visible row, or the casts throw. The mask targets the last visible row: first
   * row 2 with 3 visible lines gives row 4, top 4 times the line height.
   */
  public void update(Observable observable, Object data)
  {
     Object[] data1 = (Object[])data;

     boolean isStartScroll = (Boolean) data1[0];
     final int maskRow = (Integer) data1[1]+mVisibleLineNum-1;
     final int mMaskRectTop =maskRow * getLineHeight();
     int direction = 0;

     if ( isStartScroll && isTouchDown )
     {
       isTouchDown = false;
     }
     
     if (IMELog.isLoggable(Log.VERBOSE))
     {
    IMELog.i(false, TAG, "[SimpleWCL::update] >> mbMultiLine= "+mbMultiLine + " mMaskRect.top=" + mMaskRect.top + " maskTop="+mMaskRectTop+"\n"
            + " getWidth()="+getWidth()+" getMeasuredWidth()="+getMeasuredWidth()+" mViewWidth="+mViewWidth);
     }
     
     // Moves the mask only in multi-line mode, when its row changes and a view width is known.
     if ( mbMultiLine && mMaskRect.top != mMaskRectTop && mViewWidth != 0)
     {
        // direction is 1 when the mask would move down; it moves down only once scrolling started,
        // up only when it has not, and always while the mask is empty.
        direction = ( (mMaskRect.top<mMaskRectTop)?1:0 );

        if ( direction == 0 && !isStartScroll  || direction != 0 && isStartScroll || mMaskRect.isEmpty() )
        {
           // Covers mLastLineMaskWidth pixels at the right end of the row.
           mMaskRect.right = mViewWidth;
           mMaskRect.left = mViewWidth-mLastLineMaskWidth;
           mMaskRect.top = maskRow*getLineHeight();
           mMaskRect.bottom = (maskRow+1)*getLineHeight();
           invalidate();
        }

        if (IMELog.isLoggable(Log.VERBOSE))
        {
       IMELog.i(false, TAG, "[SimpleWCL::update] >> maskRow= "+maskRow + " mMaskRect="+mMaskRect+" isStartScroll="+isStartScroll);
     }
     }
  }
  
  public int getLastLineMaskWidth()
  {
      return mLastLineMaskWidth;
  }
  
  /**
   * -1 empties the mask; any other value keeps its right edge and moves the left edge to fit the
   * width, leaving the top and bottom from update().
   */
  public void setLastLineMaskWidth(int x)
  {
      mLastLineMaskWidth = x;
      
      if (IMELog.isLoggable(Log.VERBOSE))
      {
          IMELog.d(false, TAG, "[SimpleWCL::setLastLineMaskWidth] >> lastLineMaskWidth= "+mLastLineMaskWidth);
      }
      
      if ( -1 == mLastLineMaskWidth)
         mMaskRect.setEmpty();
      else
        mMaskRect.left = mMaskRect.right - mLastLineMaskWidth; 
  }

  // candidate preview bubble    - begin
  private PreviewWindow mPreview;
  private PreviewInfo mPreviewInfo;
  private boolean mIsShowPreview = false;
  /**
   * Position and size of the bubble, filled by updatePreviewInfo; mUpdate marks a pending show for
   * drawCanvas.
   */
  public class PreviewInfo {
      
      protected PreviewInfo()
      {
          mUpdate = false;
      }
      
      int x;
      int y;
      int mWidth;
      int mHeight;
      int mCutIdx;
      boolean mUpdate;
  };
  
  /**
   * Runs delayed dismiss requests on the looper of the thread that creates the view.
   */
  Handler mPreviewHandler = new Handler() {
      
        public void handleMessage(Message msg) 
        {
            switch (msg.what) {
            case DISMISS_PREVIEW:
                doDismissPreview();
                break;
            }
        };
    };
  
    /**
     * Shows the bubble for the candidate at cutidx. x is clamped to the display: a bubble 80 wide
     * at x 430 on a 480 display moves to 400. Afterwards the info is reset with mUpdate false, so
     * later passes do not show it again until a new hit.
     */
    private void displayPreview(int cutidx, PreviewInfo info)
    {
        if ( mPreview != null && mIsShowPreview)
        {
            int mPosWindow[] = new int[2];
            int mPosScreen[] = new int[2];
            int mPosMain[] = new int[2];
            int mPosScreenMain[] = new int[2];

            getLocationInWindow(mPosWindow);
            getLocationOnScreen(mPosScreen);

            mHTCIMMView.getLocationInWindow(mPosMain);
            mHTCIMMView.getLocationOnScreen(mPosScreenMain);

            int ptH = info.mHeight;
            int ptW = info.mWidth;
            
            final int x = info.x;
            final int y = info.y;
            
            int pX = 0;
            int pY = 0;
            
            // keep the bubble inside the display horizontally
            if (x < 0)
            {
                pX = 0;
            }
            else if (x + ptW > HTCIMMData.mDisplayWidth)
            {
                pX = HTCIMMData.mDisplayWidth - ptW;
            }
            else
            {
                pX = x;
            }
            
            // Turns the cell top into the main view's window coordinates: its window y, plus this
            // view's screen offset from it, plus the row top, minus the bubble height, so the
            // bubble sits above the cell.
            pY = mPosMain[1] + (mPosScreen[1]-mPosScreenMain[1]) + y - ptH;
            
            mPreview.setContent(candDraws[cutidx].getStrDraw()).setDimension(ptW, ptH).show(mHTCIMMView,pX,pY);
            updatePreviewInfo(0,0,0,0,OUT_OF_BOUNDS,false,"");
        }
    }

    /**
     * Stops further previews at once and removes the bubble after the shared delay through the
     * handler.
     */
    public void dismissPreview()
    {
        mIsShowPreview = false;
        
        if (null != mPreviewHandler)
        {
            mPreviewHandler.sendEmptyMessageDelayed(DISMISS_PREVIEW, HTCIMMData.PREVIEW_DISMISS_DELAY);
        }
    }
    
    /**
     * Drops other pending dismiss messages first, so one dismissal covers several requests.
     */
    protected void doDismissPreview()
    {
        if (mPreviewHandler.hasMessages(DISMISS_PREVIEW))
        {
            mPreviewHandler.removeMessages(DISMISS_PREVIEW);
        }

        if (HTCIMMData.sFeature_CMCC_Request == true && mPreview!=null )
        {
            mPreview.dismiss();
            updatePreviewInfo(0,0,0,0,OUT_OF_BOUNDS,false,"");
        }
    }
  
    /**
     * Does nothing unless previews are on. Width is the text measured in the preview font plus
     * margins; x centres the bubble on the cell in screen terms: a cell at 100, 120 wide, with an
     * 80-wide bubble on a view at screen x 0 gives 100+60-40 = 120. y stays the cell top in view
     * terms.
     */
    protected void updatePreviewInfo(int x, int y, int width, int height,int indx, boolean update, String str)
    {
        if (mIsShowPreview)
        {
            int []mPosScreen = new int[2] ;
            getLocationOnScreen(mPosScreen);
            
            Paint paint = new Paint();
            paint.setTypeface(mPreview.getTypeFace());
            paint.setTextSize(mPreview.getTextSize());
            
            int ptW = (int)(paint.measureText(str)) + mMarginM*2 +
            mPreview.getMarginLeft()+
            mPreview.getMarginRight();
            
            mPreviewInfo.mWidth = ptW;
            mPreviewInfo.mHeight = height + mMarginM*2;
            mPreviewInfo.x = mPosScreen[0] + x + width/2-ptW/2;
            mPreviewInfo.y = y;
            mPreviewInfo.mCutIdx = indx;
            mPreviewInfo.mUpdate = update;
        }
    }
  // candidate preview bubble    - end

    public Point getCandCenterOfScreenByIdx(int nIdx)
    {
        // Centre from the last layout: start x plus half the stored area width, and the row
        // middle; start 220, width 220, height 60, row 1 give (330, 90). Stays (-1,-1) when no
        // object exists for the index.
        Point ptRet = new Point(-1,-1) ; // default : out of Screen bound
        
        if(nIdx < candDraws.length)
        {
            if(candDraws[nIdx] != null )
            {
                ptRet.x = mCandStart[nIdx] + candDraws[nIdx].candidateAreaWidth / 2 ;
                ptRet.y = (int)(candDraws[nIdx].candidateAreaHeight * (mRowID[nIdx] +0.5));
            }
        }
        
        return ptRet ;
    }
    
    /*
     * get candidate text by index
     */
    public String getCandidateTextByIdx(int nIdx)
    {
        // Empty when no drawing object exists for the index.
        String ret = "" ;
        if(nIdx < candDraws.length )
        {
            if(candDraws[nIdx] != null )
            {
                ret = candDraws[nIdx].mCandStr ;
            }
        }
        
        return ret ;
    }
    
    /**
     * nLine counts from 1: returns the first index whose zero-based row plus one equals it, or -1.
     * Every slot of the array is scanned, whatever the current count.
     */
    public int getLineStartIdx(int nLine)
    {
        int nStIdx = -1 ;
        int start = 0 ;
        int end = candDraws.length ;
        for(int i=start;i<end;i++)
        {
            if(mRowID[i]+1 == nLine)
            {
                nStIdx = i ;
                break;
            }
        }
        
        return nStIdx ;
    }

    /**
     * With touch exploration on, a hover over a candidate passes the event and its text to the
     * accessibility proxy; otherwise the hover is reported as not handled.
     */
    @Override
    public boolean dispatchHoverEvent(MotionEvent event)
    {        
        if(AccessibilityUtils.getInstance().isTouchExplorationEnabled())
        {
            String strTouch = getSelectStr((int)event.getX(), (int) event.getY());
            if(strTouch != null)
            {
                return AccessibleSimpleWCLProxy.getInstance().dispatchHoverEvent(event, strTouch);
            }
        }
        
        return false ;
    }
    
    /**
     * Text of the first candidate under the point, with its first '<' removed and everything from
     * the next '>' cut: 'ab<cd>ef' becomes 'abcd'. Null when no candidate is hit.
     */
    private String getSelectStr(int x, int y)
    {        
        for(int i=0;i<candDraws.length;i++)
        {       
            DrawingObject obj = candDraws[i] ;
            if(obj == null )
            {
                Log.w(TAG, "null candDraw "+i);
            }
            else if(obj.isTouchIn(x, y))
            {
                String strSelect = obj.getCandStr() ;                
                int nBegin = strSelect.indexOf("<");
                if(nBegin >= 0 )
                {
                    strSelect = strSelect.substring(0,nBegin) + strSelect.substring(nBegin+1) ;
                    nBegin = strSelect.indexOf(">") ;
                    if(nBegin >= 0)
                    {
                        strSelect = strSelect.substring(0, nBegin);
                    }
                }
                return strSelect ;
            }
        }
        
        return null ;
    }
    
    /**
     * Takes effect on the next layout pass.
     */
    public void setIgnoreCount(int count)
    {
        mIgnoreCandidateCount = count;
    }
}
