/*
 * Settings screen that lists every handwriting gesture saved in a gesture file under the app data
 * directory, drawing each as a square thumbnail. Adding an entry or tapping one starts
 * AddHandwritePatternWord with the gesture name, and the list is rebuilt in onStart so changes
 * made there show on return. In delete mode, entries checked into the inherited mDeleteList are
 * removed from the file on commit, and the recognizer's learned record for the name's first
 * character is dropped too.
 */
package com.htc.sense.ime.ui;

import android.content.Context;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.BaseAdapter;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.NonAndroidSDK;
import com.htc.sense.ime.R;
import com.htc.sense.ime.PPIME.PPConfigProperty;
import com.htc.sense.ime.PPIME.PPRecognize;
import com.htc.sense.ime.util.FileUtil;
import com.htc.sense.ime.util.IMEWithListViewActivity;

import java.io.File;
import java.util.ArrayList;

public class HandwritePatternToWord extends IMEWithListViewActivity {
    private static final String TAG = "HandwritePatternToWord";
    private File gesFile;
    private GestureLibrary lib;
    private final Paint mPaint = new Paint();
    private PPRecognize mRecognize = null;
    private GesturesAdapter gesAdapter = null;
    private Rect gesPicBG = null;
    private final int GES_PATH_COLOR = Color.YELLOW;
    /**
     * Thumbnail fill color painted under each gesture path.
     */
    private final int GES_PIC_BG_COLOR = 0xff333436;

    public static final String GES_FILE_PATH = "app_hwr/gestures";

    /**
     * Default thumbnail edge in pixels; onCreate replaces it with the kHWGesturePicEdge dimension
     * before any thumbnail is drawn.
     */
    private int GES_PIC_EDGE = 64;

    private class GestureMeta {
        String mPatternName = null;
        Bitmap mPatternPic = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPaint.setColor(GES_PIC_BG_COLOR);
        mPaint.setAntiAlias(true);
        // Mode 1 is the add screen and selects its title; other modes use the settings title.
        if(1 == mCurrMode) {
            setActionBarText(R.string.input_method_handwrite_add_pattern2word);
        } else {
            setActionBarText(R.string.input_method_handwrite_settings_pattern2word);
        }

        gesFile = new File(FileUtil.getDataAppDir(this), GES_FILE_PATH);

        GES_PIC_EDGE = (int)this.getResources().getDimension(R.dimen.kHWGesturePicEdge);
        gesPicBG = new Rect(0, 0, GES_PIC_EDGE, GES_PIC_EDGE);

        // loadGestures returns without work while the adapter does not exist yet, and onStart
        // loads again and refreshes the list.
        loadGestures();
        if(mRecognize == null) {
            mRecognize = new PPRecognize(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        loadGestures();
        gesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // The recognizer is released here and the field cleared, so a later removeAIrecord call in
        // this instance would fail.
        if(mRecognize != null) {
            mRecognize.finish();
            mRecognize = null;
        }

        super.onDestroy();
    }

    @Override
    protected BaseAdapter createAdapter() {
        if(gesAdapter == null) {
            gesAdapter = new GesturesAdapter();
        }
        return gesAdapter;
    }

    @Override
    protected void addNewAction() {
        // An empty gesture name opens the editor for a new pattern.
        editPattern("");
    }

    @Override
    protected void commitFooterBtnAction() {
        // Removal runs before finish so the deleted gestures are saved to the file first.
        removePatternsCommit();
        finish();
    }

    @Override
    protected void cancelFooterBtnAction() {
        finish();
    }

    @Override
    protected void listItemClick(View parent, View v, int position, long id) {
        if(gesAdapter != null) {
            editPattern((String) gesAdapter.getItem(position));
        }
    }

    private class GesturesAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        /**
         * Holds one entry per stored gesture, so a name saved with several gestures appears
         * several times.
         */
        ArrayList<GestureMeta> mPatternList = new ArrayList<GestureMeta>();

        public GesturesAdapter() {
            mInflater = getLayoutInflater();
            mPatternList = new ArrayList<GestureMeta>();
        }

        @Override
        public int getCount() {
            return mPatternList == null ? 0 : mPatternList.size();
        }

        @Override
        public Object getItem(final int position) {
            // Returns the pattern name, not the entry, which listItemClick and
            // removePatternsCommit cast to String.
            return mPatternList == null ? null : mPatternList.get(position).mPatternName;
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int pos, final View convertview,
                final ViewGroup parent) {
            View v = convertview;
            final int position = pos;
            if (v == null) {
                v = mInflater.inflate(R.layout.list_item_with_cb2, null);
            }
            final GestureMeta petten = mPatternList.get(position);
            final View patternTitle = v.findViewById(R.id.text);
            NonAndroidSDK.IMEViewWrapper.setPrimaryText(patternTitle, petten.mPatternName);
            NonAndroidSDK.IMEViewWrapper.setSecondaryTextVisibility(patternTitle, View.GONE);
            final View patternPic = v.findViewById(R.id.icon);
            NonAndroidSDK.IMEViewWrapper.setTileImageBitmap(patternPic, petten.mPatternPic);

            final View box = v.findViewById(R.id.checkbox1);
            if (box != null) {
                // The checkbox state comes from the inherited mDeleteList, keyed by list position.
                NonAndroidSDK.IMEViewWrapper.setChecked(box, mDeleteList.indexOf(position) != -1 );
                box.setFocusable(false);
                box.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The position is captured per bind, so a recycled row reports the
                        // position it was last bound to.
                        removeWordCommit(NonAndroidSDK.IMEViewWrapper.isChecked(v), position);
                    }
                });
                // Checkboxes are hidden on the add screen (mode 1).
                box.setVisibility(mCurrMode == 1 ? View.GONE : View.VISIBLE);
            }
            return v;
        }
    }

    private void removePatternsCommit() {
        if(mDeleteList.size() == 0) { return; }
        // Positions index the adapter list, which is rebuilt only after the loop, so they stay
        // valid while the file changes.
        for(int i : mDeleteList) {
            final String pattern = (String) gesAdapter.getItem(i);
            // An empty name stops the whole pass, and the list is not reloaded.
            if(pattern.equals("")) { return; }
            try {
                // The library is reloaded from the file for each entry, so earlier removals in
                // this pass are seen.
                lib = GestureLibraries.fromFile(gesFile);
                if(gesFile.exists()) {
                    if(!lib.load()) {
                        Log.e(TAG, "[removePatternsCommit], Gesture library load fail");
                        return ;
                    }

                    if(!lib.getGestureEntries().contains(pattern)) {
                        // A name already removed through an earlier position sharing that name is
                        // skipped.
                        continue;
                    }

                    final ArrayList<Gesture> list = lib.getGestures(pattern);
                    // Every gesture stored under the name is removed, not only the one shown at
                    // that position.
                    for(int j = 0; j < list.size(); j++) {
                        lib.removeGesture(pattern, list.get(j));
                    }

                    if(lib.save()) {
                        showToast(getResources().getString(R.string.pattern_removed));
                        // The learned recognizer record is keyed by the name's first character.
                        removeAIrecord(pattern.charAt(0));
                    } else {
                        Log.w(TAG, "[removePatternsCommit], Gesture library save fail");
                    }
                }
            } catch(Exception e){
                Log.w(TAG, "Excetion occurred in removePatternsCommit(): "+e,e);
            }
        }

        //renew patterns
        loadGestures();
    }

    private void editPattern(final String pattern) {
        final Intent intent = new Intent();
        intent.setClassName(HTCIMMData.HTC_IME_PACKAGENAME,
                "com.htc.sense.ime.ui.AddHandwritePatternWord");
        intent.putExtra("gestureName", pattern);
        startActivity(intent);
    }


    private void loadGestures() {
        if(gesAdapter == null) {
            return;
        }

        // The list is cleared first, so a missing or unreadable file leaves it empty.
        gesAdapter.mPatternList.clear();
        try {
            lib = GestureLibraries.fromFile(gesFile);
            if(gesFile.exists()) {
                if(!lib.load()) {
                    Log.e(TAG, "[loadGestures], Gesture library load fail");
                } else {
                    final Object[] entries = lib.getGestureEntries().toArray();
                    for(int i = 0; i < entries.length; i++) {
                        final ArrayList<Gesture> list = lib.getGestures(entries[i].toString());
                        for(int j = 0; j < list.size(); j++) {
                            final GestureMeta petten = new GestureMeta();
                            petten.mPatternName = entries[i].toString();

                            // create pattern related bitmap from the original gesture
                            Gesture gs = list.get(j);
                            final Bitmap bm = Bitmap.createBitmap(GES_PIC_EDGE, GES_PIC_EDGE, HTCIMMData.mBitmapConfig);
                            final Canvas mBmBuffer = new Canvas(bm);
                            mBmBuffer.drawRect(new RectF(gesPicBG), mPaint);
                            // The gesture path is drawn over the filled square with a 12-pixel
                            // inset in GES_PATH_COLOR.
                            mBmBuffer.drawBitmap(gs.toBitmap(GES_PIC_EDGE, GES_PIC_EDGE, 12, GES_PATH_COLOR), 0, 0, null);
                            petten.mPatternPic = bm;

                            gesAdapter.mPatternList.add(petten);
                        }
                    }
                }
            }
        } catch(Exception e){
            Log.w(TAG, "Excetion occurred in loadGestures(): "+e,e);
        }

        // Runs whether loading succeeded or not, so the view always matches the rebuilt list.
        gesAdapter.notifyDataSetChanged();
    }

    private void removeAIrecord(final int charCode) {
        // The recognizer is initialized with the current database on first use, and the record is
        // removed only if that succeeds.
        if(!mRecognize.isInit()) {
            mRecognize.init(PPConfigProperty.cur_db);
        }

        if(mRecognize.isInit()) {
            mRecognize.removeAIrecord(charCode);
        }
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        Context context = getApplicationContext();
        // The event always carries the add-pattern title regardless of mode, and returning true
        // marks it as filled.
        event.setClassName(getClass().getName());
        event.setPackageName(context.getPackageName());
        String titlePt2W = getResources().getString(R.string.input_method_handwrite_add_pattern2word);
        event.getText().add(titlePt2W);
        return true;
    }
}
