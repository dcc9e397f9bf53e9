/*
 * Lets the user draw a handwriting pattern, type the single character it stands for, and save it.
 * The drawing is stored as a gesture in a library file and also trained into the recognizer from
 * the view's points. onCreate wires the views, the pen settings and a text watcher that cuts the
 * input to one character. onResume reads the "gestureName" extra and, when editing an existing
 * pattern, replays its stored strokes into the view once. Commit, from the footer or Enter, first
 * drops the old name's gestures and record, then records and saves the new ones. Cancel saves
 * nothing.
 */
package com.htc.sense.ime.ui;

import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureStroke;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.NonAndroidSDK;
import com.htc.sense.ime.R;
import com.htc.sense.ime.PPIME.PPConfigProperty;
import com.htc.sense.ime.PPIME.PPRecognize;
import com.htc.sense.ime.util.FileUtil;
import com.htc.sense.ime.util.IMEBroadcastReceiver;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.IMEWithFooterActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Screen state lives in the fields below. mGesPath is set in onCreate and mGestureName in
 * onResume, and both must be set before any submit or removal runs.
 */
public class AddHandwritePatternWord extends IMEWithFooterActivity {
    private static final String TAG = "AddHandwritePatternWord";
    private static final int DEBUG = 2;

    /**
     * Name of the pattern being edited, taken from the intent. An empty string means a new
     * pattern. It stays null until the first onResume runs getExtraValue.
     */
    private String mGestureName = null;  // NEW_WORD_KEY
    PatternStrokeView mStrokeView;
    private Gesture mGes;
    private GestureLibrary mGeslib;
    private String mGesPath;
    private EditText mEtPattern;
    private Button mBtnReDraw;
    ScrollViewNotScroll mScroll;
    private PPRecognize mRecognize = null;
    /**
     * Set on the first replay, so a later resume keeps the user's current drawing and text instead
     * of appending the stored strokes again.
     */
    private boolean mPatternLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (IMELog.isLoggable(DEBUG))
            IMELog.i(false, TAG, "onCreate");

        setContentView(R.layout.add_handwriting_pattern);
        setActionBarText(R.string.add_handwriting_pattern_actionbar_title);
        mScroll = (ScrollViewNotScroll) findViewById(R.id.preference_scroll_container);
        mEtPattern = (EditText) findViewById(R.id.AddHandwritingPattern_et_input);
        mBtnReDraw = (Button) findViewById(R.id.AddHandwritingPattern_redraw);
        mStrokeView = (PatternStrokeView) findViewById(R.id.AddHandwritingPattern_stroke_view);

        // Footer label
        NonAndroidSDK.IMEViewWrapper.setLabelText(findViewById(R.id.imeext_footer_frame), R.string.imeext_hw_insert_pattern);

        // Scrolling of the container is turned off for every touch event except ACTION_UP, so a
        // drag inside the stroke view draws instead of scrolling the page.
        mStrokeView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (mScroll != null) {
                    if (action == MotionEvent.ACTION_UP) {
                        mScroll.setScrollingEnable(true);
                    } else {
                        mScroll.setScrollingEnable(false);
                    }
                }
                // The event is still passed to the view's own handler, and its return value
                // decides whether the touch is consumed.
                return mStrokeView.onTouchEvent(event);
            }
        });

        // Created once per activity and released in onDestroy. buildAIrecord and removeAIrecord
        // initialise it lazily.
        if(null == mRecognize){
            mRecognize = new PPRecognize(this);
        }
        
        // Needs mStrokeView, which is looked up above, to apply the pen color and width.
        initialSetting();

        // Gesture library path
        mGesPath = new File(FileUtil.getDataAppDir(this), "app_hwr/gestures").getAbsolutePath();

        mBtnReDraw.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mStrokeView.clear();
            }
        });

        showFooter();
        setCommitFooterBtnText(getResources().getString(R.string.word_picker_dialog_done_btn));
        // Disabled until the text watcher sees at least one character.
        setCommitFooterBtnEnabled(false);

        mEtPattern.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Styled (CharacterStyle) spans mark text still being composed. A styled span
                // starting at 0 clears the filters so composition can continue. A styled span
                // starting later, in text longer than one, has everything from index 1 to its end
                // deleted and a one-character limit applied.
                boolean bHasCharacterSpan = false;
                int len = s.length();
                Object[] spans = s.getSpans(0, len, Object.class);
                for (Object span : spans) {
                    if (span instanceof CharacterStyle) {
                        int sstart = s.getSpanStart(span);
                        int send = s.getSpanEnd(span);
                        if (send > sstart && sstart == 0) {
                            s.setFilters(new InputFilter[] {});
                        } else if (len > 1 && sstart > 0 && send > 0) {
                            s.delete(1, send);
                            s.setFilters(new InputFilter[] { new InputFilter.LengthFilter(1) });
                        }
                        bHasCharacterSpan = true;
                    }
                }

                // Plain text is cut to its first character, e.g. "ab" with no styled span has len
                // 2, delete(1, 2) leaves "a", and the limit stops further typing.
                if (len > 1 && !bHasCharacterSpan) {
                    s.delete(1, len);
                    s.setFilters(new InputFilter[] { new InputFilter.LengthFilter(1) });
                }

                // len was read before any deletion, but any non-empty text still leaves one
                // character, so enabling on len >= 1 matches what remains.
                if (len >= 1) {
                    setCommitFooterBtnEnabled(true);
                } else {
                    setCommitFooterBtnEnabled(false);
                }
            }
        });

        // The receiver is built for this activity and asked to listen for close-system-dialog
        // broadcasts.
        mIMEBroadcastReceiver = new IMEBroadcastReceiver(this);
        mIMEBroadcastReceiver.listenCloseSystemDialog(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Must run before the check below, since mGestureName is null until it is read here.
        getExtraValue();

        // Only an existing pattern, with a non-empty name, has strokes to load back into the view.
        // They are loaded once, so a later resume keeps the current drawing and text.
        if (!mPatternLoaded && !mGestureName.equals("")) {
            mPatternLoaded = true;
            try {
                File mFile = new File(mGesPath);
                // The library is only loaded if the file exists; a missing file leaves the view
                // empty but still fills in the text.
                mGeslib = GestureLibraries.fromFile(mGesPath);

                if (mFile.exists()) {
                    if (!mGeslib.load()) {
                        Log.w(TAG, "[onResume], Gesture library load fail");
                    } else {
                        // Add the previous stroke to UI
                        if (mGeslib.getGestureEntries().contains(mGestureName)) {
                            // Each stroke's points array is flat x, y pairs, so length 6 gives
                            // three points: (p[0], p[1]), (p[2], p[3]) and (p[4], p[5]).
                            ArrayList<Gesture> tmparray = mGeslib.getGestures(mGestureName);
                            for (int j = 0; j < tmparray.size(); j++) {
                                ArrayList<GestureStroke> tmpstroke = tmparray.get(j).getStrokes();
                                for (int k = 0; k < tmpstroke.size(); k++) {
                                    GestureStroke str = tmpstroke.get(k);
                                    for (int m = 0; m < str.points.length / 2; m++) {
                                        PointF pt = new PointF(str.points[m * 2], str.points[m * 2 + 1]);
                                        mStrokeView.addPoint(pt);
                                    }
                                    // A (-1, -1) point ends each stroke in the view's point list,
                                    // which submitPattern later passes to the recognizer.
                                    PointF pt = new PointF(-1.0f, -1.0f);
                                    mStrokeView.addPoint(pt); // separate strokes
                                    mStrokeView.setPath(str.getPath());
                                    mStrokeView.addGesStroke(str);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure is only logged, and the name is still shown below.
                Log.w(TAG, "Excetion occurred in onResume(): " + e, e);
            }

            // Show the character on UI
            mEtPattern.setText(mGestureName);
        }
    }
    @Override
    protected void onDestroy()
    {
        // The recognizer is finished before the superclass teardown and the field nulled.
        if (null != mRecognize) {
   	         mRecognize.finish();
   	         mRecognize = null;
	     }
        super.onDestroy();   
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (IMELog.isLoggable(DEBUG))
            IMELog.i(TAG, "onKeyDown, keyCode=" + keyCode);

        // The search key is consumed on both down and up, so it does nothing here.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (IMELog.isLoggable(DEBUG))
            IMELog.i(TAG, "onKeyUp, keyCode=" + keyCode);

        // Enter on key up takes the same path as the commit button.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            submitWord();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void commitFooterBtnAction() {
        submitWord();
    }

    @Override
    protected void cancelFooterBtnAction() {
        // Do not save
        mStrokeView.clear();
        // An empty name means the screen was adding, not editing, and picks the matching toast.
        if (mGestureName.equals(""))
            showToast(getResources().getString(R.string.handwriting_toast_cancel_add_pattern));
        else
            showToast(getResources().getString(R.string.handwriting_toast_cancel_edit_pattern));
        finish();
    }

    /**
     * Loads the shared pen properties. Where property 6 or 10 reads -1 it writes a default
     * (yellow, width 2) and saves only if something was filled in. The view's color comes from
     * entry 12 of PPConfigProperty.pen_color, and only the width comes from property 10.
     */
    private void initialSetting() {
        boolean needsave = false;
        
        HTCIMMData.mPPConfigProperty.loadPropertiesEx(this);
        // property 6: pen color, property 10: pen width
        if (HTCIMMData.mPPConfigProperty.getProperty(6) == -1) {
            HTCIMMData.mPPConfigProperty.setProperty(6, PPConfigProperty.PENCOLOR.YELLOW.ordinal());
            needsave = true;
        }
        if (HTCIMMData.mPPConfigProperty.getProperty(10) == -1) {
            HTCIMMData.mPPConfigProperty.setProperty(10, 2);
            needsave = true;
        }
        if (needsave) {
            HTCIMMData.mPPConfigProperty.saveProperties(this);
        }
        
        if (mStrokeView != null) {
            int mCurrentPenColorIndex = PPConfigProperty.pen_color[12];
            mStrokeView.setPenColor(mCurrentPenColorIndex);

            int mCurrentPenWidth = HTCIMMData.mPPConfigProperty.getProperty(10);
            mStrokeView.setPenWidth(mCurrentPenWidth);
        }
    }

    /**
     * Order matters. The old name's gestures and record go first (nothing happens for a new, empty
     * name), then the record for the new character, then the gesture. Editing "a" into "b" removes
     * "a" and adds "b".
     */
    private void submitPattern(String pt) {
        removeGestures(mGestureName);
        // The character's code is passed, e.g. 'a' gives 97.
        buildAIrecord(mStrokeView.getPointArray(), pt.charAt(0));
        addGestures(pt);
    }

    private void submitWord() {
        String pt = mEtPattern.getText().toString();
        // Only exactly one character is saved. Anything else still clears the view and closes the
        // screen without saving.
        if (!pt.equals("") && 1 == pt.length()) {
            submitPattern(pt);
        }

        mStrokeView.clear();
        finish();
    }

    private void getExtraValue() {
        Intent intent = getIntent();
        mGestureName = intent.getStringExtra("gestureName");
        if (mGestureName == null)
            mGestureName = "";
        if (IMELog.isLoggable(DEBUG)) {
            IMELog.i(false, TAG, "[getExtraValue] mGestureName=" + mGestureName);
        }
    }

    /**
     * Replaces every gesture stored under pt with the view's current gesture. With no library
     * file, a new one holding just this gesture is written. The add or edit toast choice is made
     * only in that branch, and the existing-file branch always shows the add toast on success.
     */
    private void addGestures(String pt) {
        mGes = mStrokeView.getGesture();
        try {
            File mFile = new File(mGesPath);
            mGeslib = GestureLibraries.fromFile(mGesPath);

            if (!mFile.exists()) {
                // No gesture file in this path
                mGeslib.addGesture(pt, mGes);
                if (mGeslib.save()) {
                    if (mGestureName.equals("")) // New pattern
                        showToast(getResources().getString(R.string.handwriting_toast_add_pattern));
                    else
                        // Edit previous pattern
                        showToast(getResources().getString(R.string.handwriting_toast_edit_pattern));
                } else // Not success to add pattern
                showToast(getResources().getString(R.string.handwriting_toast_fail_add_pattern));
            } else {
                // gesture file exists
                if (!mGeslib.load()) {
                    Log.w(TAG, "[addGestures], Gesture library load fail");
                } else {
                    // All earlier gestures under the same character are removed so the entry holds
                    // one gesture after the add.
                    if (mGeslib.getGestureEntries().contains(pt)) {
                        ArrayList<Gesture> tmparray = mGeslib.getGestures(pt);
                        for (int j = 0; j < tmparray.size(); j++) {
                            mGeslib.removeGesture(pt, tmparray.get(j));
                        }
                    }
                    mGeslib.addGesture(pt, mGes);
                    if (mGeslib.save()) {
                        showToast(getResources().getString(R.string.handwriting_toast_add_pattern));
                    } else
                        showToast(getResources().getString(R.string.handwriting_toast_fail_add_pattern));
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Excetion occurred in addGestures(): " + e, e);
            // A pattern that can't be added, such as none drawn, is not saved: say so.
            showToast(getResources().getString(R.string.handwriting_toast_fail_add_pattern));
        }
    }

    /**
     * Does nothing for an empty name. Otherwise it removes all gestures under the name and saves.
     * It removes the recognizer record for the name's first character only after that save
     * succeeds, so a failed save or load leaves both unchanged.
     */
    private void removeGestures(String pt) {
        if (!pt.equals("")) {
            try {
                File mFile = new File(mGesPath);
                mGeslib = GestureLibraries.fromFile(mGesPath);

                if (mFile.exists()) {
                    if (!mGeslib.load()) {
                        Log.w(TAG, "[removeGestures], Gesture library load fail");
                    } else {
                        if (mGeslib.getGestureEntries().contains(pt)) {
                            ArrayList<Gesture> tmparray = mGeslib.getGestures(pt);
                            for (int j = 0; j < tmparray.size(); j++) {
                                mGeslib.removeGesture(pt, tmparray.get(j));
                            }
                        }
                        if (mGeslib.save()) {
                            if (IMELog.isLoggable(DEBUG))
                                IMELog.i(false, TAG, "[removeGestures], Gesture library saved");
                            removeAIrecord(pt.charAt(0));
                        } else {
                            Log.e(TAG, "[removeGestures], Gesture library save fail");
                        }
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "Excetion occurred in removeGestures(): " + e, e);
            }
        }
    }

    /**
     * Appends a (-2, -2) end marker to the list it is given, so the caller's list grows by one. If
     * the recognizer still fails to initialise with PPConfigProperty.cur_db, nothing is recorded
     * and no error is reported.
     */
    private void buildAIrecord(ArrayList<PointF> tmpPointArray, int kk) {
        // end-of-input marker
        PointF pt = new PointF(-2.0f, -2.0f);
        tmpPointArray.add(pt);
        if (!mRecognize.isInit()) {
            mRecognize.init(PPConfigProperty.cur_db);
        }
        if (mRecognize.isInit()) {
            mRecognize.buildAIrecord(tmpPointArray, kk);
        }
    }
    /**
     * Uses the same lazy initialisation as buildAIrecord. When initialisation fails, the record is
     * silently left in place.
     */
    private void removeAIrecord(int kk) {
        if (!mRecognize.isInit()) {
            mRecognize.init(PPConfigProperty.cur_db);
        }
        if (mRecognize.isInit()) {
        	mRecognize.removeAIrecord(kk);
        }
    }
}
