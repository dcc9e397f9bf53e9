/*
 * Hosts a CandidateView inside a PopupWindow that is placed over the attached HTCIMMView, and
 * passes candidate text, buttons, selection, drag state and D-pad keys on to that view, with a
 * null check on each call. Callers construct it, then call init to connect the service and
 * listener, set a size, and show it through preShow, showWindow or updateWCL. hide keeps the popup
 * attached but makes it untouchable and hides its content, while dismiss removes it. A failure in
 * dismiss, showWindow or updateWCL sets mException, and from then on dismiss and updateWCL do
 * nothing. Show and dismiss write HTCIMMData.WCL_Show_Time.
 */
package com.htc.sense.ime.ui;

import android.content.Context;
import android.graphics.Point;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.HTCIMMView;
import com.htc.sense.ime.R;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.SmartRecoderUtil;

import java.util.ArrayList;

public class CandidateViewWindow {
    private static final String TAG = "CVW";
    private PopupWindow mWCLWindow = null;
    private LinearLayout mViewRoot = null;
    private CandidateView mWordCandsList = null;
    private Context mContext = null;
    private HTCIMEService mIMEService = null;
    private HTCIMMView mAttached = null;
    /**
     * Only stored and returned here; no method in this class uses it to position the popup.
     */
    private int windowPositionY = 0;
    /**
     * Set when dismiss, showWindow or updateWCL throws. Nothing here clears it, so it stays true
     * for the life of this object.
     */
    private boolean mException = false;

    public CandidateViewWindow(Context context, HTCIMEService iMEService, HTCIMMView attachedView) {
        mContext = context;
        mIMEService = iMEService;
        mAttached = attachedView;
        // After this call both the popup and its CandidateView exist. The view still has no
        // service or listener until init is called.
        inflateLayout();
    }

    private void inflateLayout() {
        mWCLWindow = new PopupWindow(mContext);
        // Clipping is turned off, so the popup may be placed partly outside the screen bounds
        // instead of being pushed back inside.
        mWCLWindow.setBackgroundDrawable(null);
        mWCLWindow.setClippingEnabled(false);

        mWordCandsList = new CandidateView(mContext, null);
        // Gives the view a resource id so a findViewById lookup for R.id.CandidateView can find
        // it.
        mWordCandsList.setId(R.id.CandidateView);

        mViewRoot = new LinearLayout(mContext);
        mViewRoot.addView(mWordCandsList);

        mWCLWindow.setContentView(mViewRoot);
    }

    /**
     * Puts the popup at offset (0, 0) over the attached view, with touch disabled and its content
     * GONE, so that a later showWindow or updateWCL only has to move it and reveal it. Errors are
     * only logged here and do not set mException.
     */
    public void preShow() {
        if (HTCIMMData.bMagnificationEnabled) {
            return;
        }
        if (!HTCIMMView.getIMMViewVisible()) {
            if (IMELog.isLoggable(4)) {
                IMELog.w(false, TAG, IMELog.getCallStack(
                        "preShow", "HTCIMMView not showing!!", 10));
            }
            return;
        }
        // The width stays 0 until setDimension or setWidth stores a positive value, so preShow
        // does nothing before a size has been set.
        int width = (mWCLWindow != null) ? mWCLWindow
                .getWidth() : 0;
        if (width > 0) {
            try {
                if (mWCLWindow != null && mAttached != null) {
                    // Outside magnification mode, hide leaves the popup showing but untouchable
                    // and its candidate view GONE. That is the state the popup has after preShow.
                    hide();
                    mWCLWindow.showAtLocation(mAttached, 0, 0, 0);
                    HTCIMMData.WCL_Show_Time = SystemClock.uptimeMillis();
                }
            } catch (Exception e) {
                Log.w(TAG, "Exception occurred in preShow():" + e);
            }
        }
    }

    /**
     * Must run after construction and before the view is used. It hands the view the service and
     * the attached view, then installs the event listener.
     */
    public void init(CandidateView.CVEventListener listener) {
        if (mWordCandsList != null) {
            mWordCandsList.setService(mIMEService, mAttached);
        }
        setListener(listener);
    }

    /**
     * In magnification mode the popup is removed outright. Otherwise it stays attached: touch is
     * switched off, update() applies that change, and the content and any popup message are
     * hidden. As a result, isShowing can still return true after hide.
     */
    public void hide() {
        if (HTCIMMData.bMagnificationEnabled && mWCLWindow != null) {
            mWCLWindow.dismiss();
        } else {
            if (mWCLWindow != null) {
                mWCLWindow.setTouchable(false);
                mWCLWindow.update();
            }
            if (mWordCandsList != null) {
                mWordCandsList.setVisibility(View.GONE);
                mWordCandsList.dismissWCLPopupMsg();
            }
        }
    }

    /**
     * Does nothing once mException is set. The preview and the popup message close before the
     * window does, and WCL_Show_Time is reset to 0 only if the window dismisses without an
     * exception.
     */
    public void dismiss() {
        if (mWCLWindow != null && !mException) {
            // -1 appears only in the log line and only when there is no candidate view.
            int wclID = -1;
            if (mWordCandsList != null)
                wclID = mWordCandsList.getWCLID();
            if (IMELog.isLoggable(4)) {
                IMELog.i(false, TAG, "Dismiss CandidateViewWindow WCLID:" + wclID);
            }
            try {
                if (mWordCandsList != null) {
                    mWordCandsList.doDismissPreview();
                    mWordCandsList.setVisibility(View.GONE);
                    mWordCandsList.dismissWCLPopupMsg();
                }
                mWCLWindow.dismiss();
                HTCIMMData.WCL_Show_Time = 0;
            } catch (Exception e) {
                mException = true;
                Log.w(TAG, "dismissWCL: " + e);
            }
        }
    }

    /**
     * The checks run in order: no popup, then a zero bar width, then an IMM view that is not
     * showing. Any one of them skips the show. A non-null popup is still shown even when
     * mException is already true. x and y are offsets from the top-left of the attached view's
     * window, because gravity 0 means no gravity.
     */
    public void showWindow(int x, int y) {
        int wclID = -1;
        if (mWordCandsList != null) wclID = mWordCandsList.getWCLID();

        if (mWCLWindow == null) {
            if (mException) {
                // This message is logged only when the popup is null and an earlier exception was
                // recorded. A null popup with no exception skips silently.
                Log.w(TAG, "Skip show Candidate view Window("
                        + wclID + "): popup windowd exception occure");
            }
        } else if (mWordCandsList != null && mWordCandsList.calWCLBarWidth() == 0) {
            Log.w(TAG, "Skip show Candidate view Window("
                    + mWordCandsList.getWCLID() +"): WCL width = 0");
        } else if (!HTCIMMView.getIMMViewVisible()) {
            if (IMELog.isLoggable(4)) {
                IMELog.w(false, TAG, IMELog.getCallStack(
                        "showWindow", "HTCIMMView not showing!!", 10));
            }
        } else {
            try {
                mWCLWindow.setTouchable(true);
                if (IMELog.isLoggable(4)) {
                    IMELog.i(false, TAG, "showWindow(" + x + ", " + y + ") WCLID:" + wclID);
                }
                mWCLWindow.showAtLocation(mAttached, 0, x, y);
                HTCIMMData.WCL_Show_Time = SystemClock.uptimeMillis();
            } catch (Exception e) {
                mException = true;
                Log.w(TAG, "showWindow: " + e);
            }
            // Runs even if showAtLocation threw just above, so the view can be VISIBLE while the
            // window is not showing.
            if (mWordCandsList != null) {
                mWordCandsList.setVisibility(View.VISIBLE);
                if (!mAttached.isPhoneHWR()) {
                    // In fixed-candidate mode, and not for phone handwriting, the first successful
                    // reveal registers the WCL view with the attached view. It then sets the
                    // service flag so this happens again only after something else clears that
                    // flag.
                    if (CandidateView.isFixed() && !mIMEService.isCandidatesViewShown()) {
                        mAttached.setWCLView();
                        mIMEService.setCandidatesViewShown(true);
                    }
                }
            }
        }
    }

    /**
     * Moves and resizes a popup that is already attached, for example one placed by preShow. It
     * applies the same width and visibility checks as showWindow and ends with the same reveal and
     * fixed-mode registration.
     */
    public void updateWCL(int x, int y, int w, int h) {
        if (mWCLWindow == null || mException) {
            return;
        }

        if (mWordCandsList != null && mWordCandsList.calWCLBarWidth() == 0) {
            Log.w(TAG, "Skip update Candidate view Window: WCL width = 0");
        } else if (!HTCIMMView.getIMMViewVisible()) {
            if (IMELog.isLoggable(4)) {
                IMELog.w(false, TAG, IMELog.getCallStack(
                        "updateWCL", "HTCIMMView not showing!!", 10));
            }
        } else {
            try {
                // Records a start time only at log level 3 and only when the list is not yet
                // visible. Later updates therefore do not reset the timestamp.
                if (IMELog.isLoggable(3) && !isShowingAndVisible()) {
                    HTCIMMData.wcl_show_start = SystemClock.uptimeMillis();
                }
                mWCLWindow.setTouchable(true);
                mWCLWindow.update(x, y, w, h);
            } catch (Exception e) {
                mException = true;
                Log.w(TAG, "updateWCL: " + e);
            }
            if (mWordCandsList != null) {
                mWordCandsList.setVisibility(View.VISIBLE);
                if (!mAttached.isPhoneHWR()) {
                    if (CandidateView.isFixed() && !mIMEService.isCandidatesViewShown()) {
                        mAttached.setWCLView();
                        mIMEService.setCandidatesViewShown(true);
                    }
                }
            }
        }
    }

    public boolean isShowing() {
        return (mWCLWindow != null) ? mWCLWindow.isShowing() : false;
    }

    /**
     * Stricter than isShowing: a popup hidden by hide() is still showing, but its view is GONE, so
     * this method returns false.
     */
    public boolean isShowingAndVisible() {
        return mWordCandsList != null
                && mWCLWindow != null
                && mWCLWindow.isShowing()
                && mWordCandsList.getVisibility() == View.VISIBLE;
    }

    public void clearText() {
        if (mWordCandsList != null) {
            mWordCandsList.clear();
        }
    }

    public void setText(String cands, int dlgItemState) {
        if (mWordCandsList != null) {
            mWordCandsList.setSuggestions(cands, dlgItemState);
        }
    }

    /**
     * An empty string clears the list instead of being passed on, and equalsIgnoreCase adds
     * nothing when comparing against "". Any other text goes to setText with the state unchanged.
     */
    public void setSuggestions(String text, int state) {
        if (mWordCandsList != null) {
            if (text.equalsIgnoreCase("")) {
                clearText();
            } else {
                setText(text, state);
            }
        }
    }

    /**
     * Uses the same empty-text rule as setSuggestions, but sends the text to the two-line layout
     * of the view.
     */
    public void setTwoLinesWCLSuggestions(String text, int state) {
        if (mWordCandsList != null) {
            if (text.equalsIgnoreCase("")) {
                clearText();
            } else {
                mWordCandsList.setTwoLinesWCLSuggestions(text, state);
            }
        }
    }

    public void setButton(boolean bSetButton, int[] arrButtonList) {
        if (mWordCandsList != null) {
            mWordCandsList.setButton(bSetButton, arrButtonList);
        }
    }

    public void setButtonState(int[] arrButtonList) {
        if (mWordCandsList != null) {
            mWordCandsList.setButtonState(arrButtonList);
        }
    }

    public void setSelection(int osp) {
        if (mWordCandsList != null) {
            mWordCandsList.setSelection(osp);
        }
    }

    public void clearDragged() {
        if (mWordCandsList != null) {
            mWordCandsList.clearDragged();
        }
    }

    public boolean isDragged() {
        return (mWordCandsList != null) ? mWordCandsList.isDragged() : false;
    }

    /**
     * The key goes to the view only while the popup is showing and the list is VISIBLE. Otherwise
     * it returns false and does not forward the key.
     */
    public boolean onDpadKeyEventUp(int keyCode) {
        if (mWCLWindow != null && mWCLWindow.isShowing() &&
                mWordCandsList != null && mWordCandsList.getVisibility() == View.VISIBLE) {
            return mWordCandsList.onDpadKeyEventUp(keyCode);
        }
        return false;
    }

    public boolean onDpadKeyEventDown(int keyCode) {
        if (mWCLWindow != null && mWCLWindow.isShowing() &&
                mWordCandsList != null && mWordCandsList.getVisibility() == View.VISIBLE) {
            return mWordCandsList.onDpadKeyEventDown(keyCode);
        }
        return false;
    }

    /**
     * Returns false unless the popup is showing and the list is VISIBLE.
     */
    public boolean getWCLSelectionAtButton() {
        return (mWCLWindow.isShowing() && mWordCandsList != null
                && mWordCandsList.getVisibility() == View.VISIBLE) ?
                        mWordCandsList.getWCLSelectionAtButton() : false;
    }

    /**
     * Takes height first, then width. A value of 0 or less leaves that dimension unchanged; for
     * example, setDimension(120, 0) changes only the height.
     */
    public void setDimension(int h, int w) {
        if (mWCLWindow == null) return;
        if (h > 0) {
            mWCLWindow.setHeight(h);
        }
        if (w > 0) {
            mWCLWindow.setWidth(w);
        }
    }

    public int getCandidateCount() {
        return (mWordCandsList != null) ? mWordCandsList.getCandidateCount() : 0;
    }

    /**
     * Unlike setDimension, this applies any value, including 0 or a negative one.
     */
    public void setCandidateHeight(int height) {
        if (mWCLWindow != null) {
            mWCLWindow.setHeight(height);
        }
    }

    public void updateDimension() {
        if (mWordCandsList != null) {
            mWordCandsList.updateDimension();
        }
    }

    /**
     * Once this returns true it stays true, because nothing in this class resets the flag.
     */
    public boolean getException() {
        return mException;
    }

    public void setWindowPositionY(int y) {
        windowPositionY = y;
    }

    public int getWindowPositionY() {
        return windowPositionY;
    }

    public void setDragStatus(boolean drag) {
        if (mWordCandsList != null) {
            mWordCandsList.setDragStatus(drag);
        }
    }

    public boolean getDragStatus() {
        return (mWordCandsList != null) ? mWordCandsList.getDragStatus() : false;
    }

    public void setListener(CandidateView.CVEventListener listener) {
        if (mWordCandsList != null) {
            mWordCandsList.setCallBack(listener);
        }
    }

    public void setWCLID(int wclID) {
        if (mWordCandsList != null) {
            mWordCandsList.setWCLID(wclID);
        }
    }

    public void updatemRSpaceReserve(int cnt) {
        if (mWordCandsList != null) {
            mWordCandsList.updatemRSpaceReserve(cnt);
        }
    }

    /**
     * Values of 0 or less are ignored, so the popup keeps its previous width.
     */
    public void setWidth(int width) {
        if (mWCLWindow != null && width > 0) {
            mWCLWindow.setWidth(width);
        }
    }

    public int calWCLBarWidth() {
        return (mWordCandsList != null) ? mWordCandsList.calWCLBarWidth() : 0;
    }

    public boolean isFoucsAtTop() {
        return (mWordCandsList != null) ? mWordCandsList.isFoucsAtTop() : false;
    }

    public String getCandidateTextByIdx(int rowIndex) {
        return (mWordCandsList != null) ?
                mWordCandsList.getCandidateTextByIdx(rowIndex) : null;
    }

    public Point getCandCenterOfScreenByIdx(int rowIndex) {
        return (mWordCandsList != null) ?
                mWordCandsList.getCandCenterOfScreenByIdx( rowIndex) : null;
    }

    public ArrayList<SmartRecoderUtil.WCLButtonStatus> getWCLButtonStatus() {
        return (mWordCandsList != null) ?
                mWordCandsList.getButtonStatus() : null;
    }

    public String getFocusedWCLString() {
        return (mWordCandsList != null) ?
                mWordCandsList.getFocusedWCLString() : null;
    }

    public Point getCandPosOnScreen() {
        return (mWordCandsList != null) ?
                mWordCandsList.getCandPosOnScreen() : null;
    }

    /**
     * Returns 0 while the popup is hidden or its list is GONE, even though the popup still holds
     * its last set height.
     */
    public int getHeight() {
        return isShowingAndVisible() ? mWCLWindow.getHeight() : 0;
    }

    /**
     * Returns 0 in the same hidden cases as getHeight, even though preShow relies on the stored
     * width being positive.
     */
    public int getWidth() {
        return isShowingAndVisible() ? mWCLWindow.getWidth() : 0;
    }

    public int getVisibleCandidateCount() {
        return mWordCandsList.getVisibleCandidateCount();
    }

    public void dismissWCLPopupMsg() {
        if (mWordCandsList != null) {
            mWordCandsList.dismissWCLPopupMsg();
        }
    }

    public boolean isAddWordMode() {
        return (mWordCandsList != null) ?
                mWordCandsList.isAddWordMode() : false;
    }
}
