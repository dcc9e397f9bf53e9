/*
 * Shows the expanded word candidate list: a CandidateView created in onFinishInflate holds the
 * first line, and a SimpleWCL area inside the scrolling WordCandsListEX draws the remaining rows.
 * Many public methods only forward to those two views. Callers wire it with init, size it with
 * setCandidateViewHeight and set its list id with setWCLID before calling showWCL. showWCL reads
 * the shared candidate state in HTCIMMData, fills both parts and calls setWclSpread to switch
 * between full and wrapped height. First-line events become internal key events sent to the
 * service, and clicks on the area commit the list's selected word.
 */
package com.htc.sense.ime.ui;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.HTCIMMView;
import com.htc.sense.ime.R;
import com.htc.sense.ime.Intf.HTCIMData;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.SipReportUtil;
import com.htc.sense.ime.util.SmartRecoderUtil.WCLButtonStatus;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class FullWCL extends FrameLayout implements View.OnClickListener, Observer {
    private static final String TAG = "FullWCL";

    HTCIMEService mHTCIMM = null;
    HTCIMMView mHTCIMMView = null;
    private boolean isNoSIP = false;
    /**
     * Current spread state; setWclSpread compares against it so repeated requests for the same
     * state change no layout.
     */
    private boolean mbWclSpreaded = false;
    private WordCandsListEX mWordCandsList = null;
    SimpleWCL mWcvArea = null;
    private CandidateView mFullWCLFirstLine;
    private Context mContext;
    /**
     * Stays -1, like mWcvWidth, until setCandidateViewHeight runs, and showWCL uses both values
     * for the area size and the list height.
     */
    int mWcvHeight = -1;
    int mWcvWidth = -1;
    int mWCLID = 0;
    private static final int DEBUG = 2;
    public static final int DEFAULT_WCL_LINE = 1;

    /**
     * Routes first-line events by status code; statuses 3, 4, 5 and 8 OR the candidate index into
     * a fixed key code, and an index of -1 is replaced by word_type 0, so status 3 with index 3
     * sends 0x7120003 and with -1 sends 0x7120000.
     */
    CandidateView.CVEventListener mFirstCandidateEventListenr = new CandidateView.CVEventListener() {
        public void eventProcess_I(int status, int index) {
            int word_type = 0;
            switch (status) {
                case 6:
                    mHTCIMMView.handleFullWCLClose();
                    break;
                case 3:
                    mHTCIMM.sendInternalKeyEvent(0x7120000 | (index != -1 ? index : word_type));
                    break;
                case 4:
                    mHTCIMM.sendInternalKeyEvent(0x7230000 | (index != -1 ? index : word_type));
                    break;
                case 5:
                    mHTCIMM.sendInternalKeyEvent(0x7490000 | (index != -1 ? index : word_type));
                    break;
                case 8:
                    mHTCIMM.sendInternalKeyEvent(0x7520000 | (index != -1 ? index : word_type));
                    break;
                // With mWCLID 0, or when the area's id is 2 and the press was at its bottom line,
                // the code is 0x70b0000 | index, so index 5 gives 0x70b0005; mWCLID 1 otherwise
                // gives 0x7490000 | index.
                case 2: {
                    // key code stays 0 when no branch below matches
                    int keyCode = 0;
                    if (mWCLID != 0 && (2 != mWcvArea.getWCLID() || !mWcvArea.getPressAtBottomLine())) {
                        if (mWCLID == 1) {
                            keyCode = 0x7490000 | index;
                        } else if (2 == mWcvArea.getWCLID() && !mWcvArea.getPressAtBottomLine()) {
                            keyCode = 0x7500000 | index;
                        }
                    } else {
                        keyCode = 0x70b0000 | index;
                    }
                    mHTCIMM.sendInternalKeyEvent(keyCode);
                    // The report gets a 1-based position, so index 0 is recorded as 1.
                    SipReportUtil.recordWCL(index + 1);
                    break;
                }
                case 0:
                    // Status 0 only clears the area's bottom-line press flag, which the status 2
                    // branch reads.
                    setPressAtBottomLine(false);
                    break;
                default:
                    break;
            }
        }
    };

    public FullWCL(Context context) {
        this(context, null);
    }

    public FullWCL(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain the inputview_wc, wcv_area1 and first_line_wcl children, or the
        // casts and calls below fail.
        mWordCandsList = (WordCandsListEX) findViewById(R.id.inputview_wc);
        mWordCandsList.setVerticalFadingEdgeEnabled(false);
        mWordCandsList.setOnClickListener(this);
        mWcvArea = (SimpleWCL) findViewById(R.id.wcv_area1);
        mWcvArea.setOnClickListener(this);
        LinearLayout ll_wcl = (LinearLayout) findViewById(R.id.first_line_wcl);
        // The first line is built in code rather than inflated, with list id 4 and no right-side
        // space reserve.
        mFullWCLFirstLine = new CandidateView(mContext, null);
        ll_wcl.addView(mFullWCLFirstLine);
        mFullWCLFirstLine.setWCLID(4);
        mFullWCLFirstLine.updatemRSpaceReserve(0);
        mFullWCLFirstLine.updateDimension();
        mFullWCLFirstLine.setCallBack(mFirstCandidateEventListenr);
    }

    public void setSelection(int pos) {
        mWordCandsList.setSelection(pos);
    }

    public int getPerPageCandNum(int LineNum) {
        return mWordCandsList.getPerPageCandNum(LineNum);
    }

    public int getTotalVisibleCandPage() {
        return mWordCandsList.getTotalVisibleCandPage();
    }

    public int getFirstPageCandNum(int LineNum) {
        return mWordCandsList.getFirstPageCandNum(LineNum);
    }

    public void nextPage() {
        mWordCandsList.nextPage();
    }

    public void prePage() {
        mWordCandsList.prePage();
    }

    public boolean hasNextPrevPage(boolean bForward) {
        return mWordCandsList.hasNextPrevPage(bForward);
    }

    public int findLineSelection(boolean bForward) {
        return mWordCandsList.findLineSelection(bForward);
    }

    /**
     * Must run before showWCL or the listener fires, because both dereference mHTCIMM and
     * mHTCIMMView.
     */
    public void init(HTCIMEService hTCIMM, HTCIMMView hTCIMMView) {
        mHTCIMM = hTCIMM;
        mHTCIMMView = hTCIMMView;

        mWcvArea.init(hTCIMMView);
        mWordCandsList.init(hTCIMM);
        mFullWCLFirstLine.setService(hTCIMM, hTCIMMView);
    }

    public void onClick(View v) {
        if (v == mWcvArea) {
            int mCursorPosition = mWordCandsList.getSelectionIndex();
            // A committed word collapses the list; if nothing was sent, the whole full list is
            // closed instead.
            if (mWordCandsList.sendWordToEditText(mCursorPosition, mWCLID)) {
                setWclSpread(false);
            } else {
                mHTCIMMView.handleFullWCLClose();
            }
        } else {
            mHTCIMMView.handleFullWCLClose();
        }
    }

    public void showWCL(int WCLId) {
        // The id indexes HTCIMMData.mWCLText and mWCLIdx, so ids of 5 or more are ignored
        // entirely.
        if(WCLId < 5) {
            if (IMELog.isLoggable(DEBUG)) {
                IMELog.i(TAG, (new StringBuilder("[WordCandidateList::showWCL] HTCIMMData.mWCLText=[")).append(HTCIMMData.mWCLText[WCLId]).append("]").toString());
            }

            mWcvArea.setFitViewBound(true);
            mWcvArea.setViewWidth(mWcvWidth);
            // The area gets the list height minus the list's vertical padding, so it fits inside
            // the list.
            mWcvArea.setViewHeight(mWcvHeight - mWordCandsList.getPaddingTop() - mWordCandsList.getPaddingBottom());
            mWordCandsList.getLayoutParams().height = mWcvHeight;

            // No soft keyboard is assumed when the view is missing or either the keyboard or the
            // view reports height 0.
            isNoSIP = (mHTCIMMView == null || HTCIMMData.mCurrSIP.getSIPData().sipHeight == 0 || mHTCIMMView.getHeight() == 0);
            if (HTCIMMData.mWCLText[WCLId].length() > 0) {
                HTCIMMData.mCurrIM.expandFullWCL();
                mFullWCLFirstLine.clearDragged();
                HTCIMData imData = HTCIMMData.mCurrIM.getInputMethodData();
                HTCIMMData.mCurrIM.refreshWCLCand(mWCLID, false);
                StringBuilder sb = new StringBuilder();
                if (imData.refFullWclCand.length > 0) {
                    // Candidates are joined with a tab when the input method id is 2 and with '|'
                    // otherwise; every non-null entry is followed by the divider, so "a" and "b"
                    // become "a|b|".
                    char divider = (HTCIMMData.mCurrIM == null ? -1 :
                                    HTCIMMData.mCurrIM.getInputMethodData().imID) == 2 ?
                            '\t' : '|';
                    for(int i = 0; i < imData.refFullWclCand.length; ++i) {
                        if(imData.refFullWclCand[i] != null) {
                            sb.append(imData.refFullWclCand[i].mContent).append(divider);
                        }
                    }
                }
                mFullWCLFirstLine.setSuggestions(sb.toString(), -1);
                mFullWCLFirstLine.setButton(false, View.EMPTY_STATE_SET);
                mFullWCLFirstLine.calWCLBarWidth();
                // The area is told how many candidates the first line already shows.
                mWcvArea.setIgnoreCount(mFullWCLFirstLine.getVisibleCandidateCount());
                // The two-line list, when not dropped down at the bottom, takes its selection
                // index from m2LinesWCLIdx instead of the per-id array.
                if (2 == HTCIMMData.mWCLId && !HTCIMMData.mDropDownBottomWCL) {
                    mWordCandsList.sendCandsStringToWCL("-", HTCIMMData.m2LinesWCLIdx);
                } else {
                    mWordCandsList.sendCandsStringToWCL("-", HTCIMMData.mWCLIdx[WCLId]);                    
                }
                // Spreading can still be refused inside setWclSpread when the list has only one
                // line.
                setWclSpread(true);
            } else if (HTCIMMData.mWCLText[WCLId].length() == 0) {
                // Empty text clears the list with index -1 and collapses it.
                mWordCandsList.sendCandsStringToWCL("", -1);
                setWclSpread(false);
            }
        }
    }

    public boolean setWclSpread(boolean changeToFullWCL) {
        int height = mWcvHeight;
        // A list of at most DEFAULT_WCL_LINE lines never spreads, so a request for full mode with
        // 1 line leaves it collapsed and returns false.
        if (mWordCandsList.getTotalLineCount() <= DEFAULT_WCL_LINE && changeToFullWCL) {
            changeToFullWCL = false;
        }
        if (mbWclSpreaded != changeToFullWCL) {
            mbWclSpreaded = changeToFullWCL;
            if (IMELog.isLoggable(DEBUG)) {
                IMELog.v(false, TAG, new StringBuilder("HTCIMMView [setWclSpread] height=").append(height)
                         .append(", changeToFullWCL=").append(changeToFullWCL).append(", isNoSIP=").append(isNoSIP).toString());
            }
            if (changeToFullWCL) {
                // Spread mode pins the list to the stored height, while collapse lets it wrap its
                // content.
                mWordCandsList.getLayoutParams().height = height;
            } else {
                mWordCandsList.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
            }
            // The list is always redrawn with the stored height, whichever mode was chosen.
            mWordCandsList.updateWCView(mWordCandsList.getLayoutParams().width, height);
            mWcvArea.preDraw();            
            if (IMELog.isLoggable(DEBUG)) {
                IMELog.i(false, TAG, "[setWclSpread] >> mWcvArea height= " +
                        (mWcvArea.getTotalRowNum() * mWcvArea.getLineHeight()) + ", height=" + height);
            }
            // This frame itself keeps the stored height in both modes.
            getLayoutParams().height = height;
        }
        return mbWclSpreaded;
    }

    @Override
    public void update(Observable observable, Object data) {
        if (IMELog.isLoggable(DEBUG)) {
            IMELog.d(TAG, new StringBuilder("[FullWCL::update] >> mWcvArea.getTotalRowNum()= ").append(mWcvArea.getTotalRowNum())
                        .append(", mWcvArea.getVisibleLineNum()= ").append(mWcvArea.getVisibleLineNum()).toString());
        }
        // Called as an Observer; the scroll bar is shown only when rows overflow, e.g. 5 rows with
        // 3 visible lines.
        boolean flag = mWcvArea.getTotalRowNum() > mWcvArea.getVisibleLineNum() ? true : false;
        mWordCandsList.setVerticalScrollBarEnabled(flag);
    }

    public void setCandidateViewHeight(int width, int height) {
        if (IMELog.isLoggable(DEBUG)) {
            IMELog.i(false, TAG, new StringBuilder("[FullWCL::setCandidateViewHeight] >> height= ").append(height).toString());
        }
        // The stored width excludes the list's horizontal padding, matching the space the area can
        // draw in.
        mWcvWidth = width - mWordCandsList.getPaddingLeft() - mWordCandsList.getPaddingRight();
        mWcvHeight = height;
    }

    public void setLastLineWidth(int width) {
        mWcvArea.setLastLineMaskWidth(width);
    }

    public void setWCLID(int mWCLID) {
        this.mWCLID = mWCLID;
        mWcvArea.setWCLID(this.mWCLID);
        mWordCandsList.setWCLID(this.mWCLID);
    }

    public void setPressAtBottomLine(boolean bAtBottomLine) {
        mWcvArea.setPressAtBottomLine(bAtBottomLine);
    }

    public int getLineStartIdx(int lineNum) {
         return mWcvArea.getLineStartIdx(lineNum);
     }

    public int getCurrentLine() {
        return mWordCandsList.getCurrentLine();
    }

    public int getTotalLineCount() {
        return mWordCandsList.getTotalLineCount();
    }

    public int getVisibleLineNum() {
        return mWcvArea.getVisibleLineNum();
    }

    public String getCandidateTextByIdx(int idx) {
        return mWcvArea.getCandidateTextByIdx(idx);
    }

    public Point getCandCenterOfScreenByIdx(int idx) {
        int[] myWCLPos = new int[2];
        getLocationOnScreen(myWCLPos);
        Point point = mWcvArea.getCandCenterOfScreenByIdx(idx);
        int xH = 0;
        int yH = 0;
        xH = myWCLPos[0] + xH;
        yH = (0 - (mWordCandsList.getCurrentLine() - DEFAULT_WCL_LINE) * mWcvArea.getLineHeight()) + myWCLPos[1];
        point.offset(xH, yH);
        return point;
    }

    public ArrayList<WCLButtonStatus> getWCLButtonStatus() {
        // no button status is reported for this list
        return new ArrayList<WCLButtonStatus>();
    }

    public void dismiss() {
        if (mWcvArea != null) {
            mWcvArea.doDismissPreview();
        }
    }
}
