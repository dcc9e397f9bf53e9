/*
 * Shows one touch-input scoring statistic, chosen by the integer extra "item_key". Type 7 lists
 * the DHA entries from ScoringUtil.mDHA_List with checkboxes. Every other type draws a line chart
 * of the matching ScoringUtil integer list into a bitmap shown in an ImageView. The chart path
 * runs onCreate, getIntScoringList, then brokenlineGraphic, which sizes the bitmap, calls
 * drawScoreValue for the grid and axis labels (this also moves the plot's left edge), then
 * drawUnitBottom, then plots lines and points. The DHA path keeps checkbox state in the adapter's
 * items, and onPause writes it back into the static ScoringUtil.mError_DHA_List and numErrorDHA.
 */
package com.htc.sense.ime.tools;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.htc.sense.ime.R;
import com.htc.sense.ime.tools.Touch_Input_Scoring_Adapter.Touch_Input_Scoring_Data;
import com.htc.sense.ime.util.SIPUtils;
import com.htc.sense.ime.util.ScoringUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class Touch_Input_Scoring_Statistic_Activity extends Activity {
  
  private static final String TAG = "Scoring";
  private static final boolean DEBUG = false;
  /**
   * Created on the first chart draw and reused after that; onDestroy recycles it.
   */
  private Bitmap m_bmp = null;
  private Paint mPaint = null;
  private ImageView iv_brokenLine = null;
  ListView mListView = null;
  Touch_Input_Scoring_Adapter mAdapter = null;
  
  // setting for the broken line graphic
  private int Num_X_Interval= 5;
  private float mScoreFontSize = 18.0f;
  public ArrayList<String> mScoreList = new ArrayList<String>(); 
  /**
   * Width in pixels of the widest value label; it only ever grows, and drawScoreValue adds it to
   * the plot's left margin.
   */
  public float mScoreWidth = 0.0f;
  /**
   * Left edge of the plotting area: set to mBorder when the bitmap is first created, then moved
   * right by drawScoreValue past the value labels.
   */
  public  float mChartView_X_StartPosition = 0.0f;
  private final static String DHA_TIMES_SPLITER = " : ";

  private float mScoreFontMargin = 7.0f;
  public float mChartWidth = 512.0f;
  public float mPaintHeight = 205.0f;
  public float mPaintWidth = 512.0f;
  /**
   * Base margin in pixels; brokenlineGraphic uses one to four multiples of it for the chart
   * geometry.
   */
  private int mBorder = 20;
  private float mX_LeftEndPoint = 0.0f;
  /**
   * Starts from the 512 default and is replaced by the real right edge when the first chart is
   * drawn.
   */
  private float mX_RightEndPoint = mPaintWidth; 
  private float mY_TopEndPoint = 0.0f;
  private float mY_BottomEndPoint = mPaintHeight;
  private float mChartHeight = mPaintHeight;
  /**
   * Never assigned in this class, so it stays zero and takes nothing from the chart height.
   */
  private float mTimeBarHeight = 0.0f;

  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.touch_input_scoring_statistic_activity);
    
    Intent intent = getIntent();
    // A missing extra gives 0, which falls to the default case and uses the "text" extra as the
    // title.
    int type =  intent.getIntExtra("item_key", 0);
    String text = intent.getStringExtra("text");
    switch(type)
    {
      default:
        setTitle(text);
      break;
      case 1:
        setTitle(R.string.LABEL_ACCURACY);
      break;    
      case 2:
        setTitle(R.string.LABEL_PREDICTIVE_ACCURACY);
      break;  
      case 3:
        setTitle(R.string.LABEL_AVG_TIME);
      break;  
      case 4:
        setTitle(R.string.LABEL_BACKSPACE_RATE);
        break; 
      case 5:
        setTitle(R.string.LABEL_BACKSPACE_CORRECTION_RATE);
        break; 
      case 6:
        setTitle(R.string.LABEL_SUBSEQUENT_CORRECTION_RATE);
        break; 
      case 7:
        setTitle("DHA List" );
        break; 
    }
    if( type == 7) {
      mListView = (ListView)findViewById(R.id.touch_input_scoring_dha_list);
      if(mListView != null) {
        ArrayList<Touch_Input_Scoring_Adapter.Touch_Input_Scoring_Data> list = prepareDHAData();
        // With an empty DHA map no adapter is set, so mAdapter stays null and onPause leaves the
        // ScoringUtil state untouched.
        if(list != null && list.size() > 0) {
          mAdapter = new Touch_Input_Scoring_Adapter(this, list, true);     
          mListView.setAdapter(mAdapter); // adapter object will be set here for items display
          mListView.setVisibility(View.VISIBLE);
          mListView.setVerticalScrollBarEnabled(true);
          mListView.setItemsCanFocus(true); 
          mListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
      
            public void onItemClick(AdapterView<?> parent, View view,  int position, long id) {
              Touch_Input_Scoring_Data data = (Touch_Input_Scoring_Data)parent.getItemAtPosition(position);
              CheckBox cb = (CheckBox)view.findViewById(R.id.touch_input_scoring_dha_list_checkbox);
              // A tap anywhere on the row toggles its checkbox and copies the new state into the
              // row's data, which onPause later reads.
              cb.setChecked(!cb.isChecked());
              data.is_checked = cb.isChecked();            
            }
          });
        }
      }
    } else {
      iv_brokenLine = (ImageView)findViewById(R.id.touch_input_scoring_chart);
      if(iv_brokenLine != null) {
        String unit = "";
        if(type == 1 || type == 2 || type == 4 || type == 5 || type == 6 ) {
          unit = "%";
        } else if (type == 3) {
          unit = "ms";
        }
        Integer[] intScoringList = getIntScoringList(type);
        brokenlineGraphic(iv_brokenLine, intScoringList, unit);
        iv_brokenLine.setVisibility(View.VISIBLE);
      }
    }
  }
  
  private ArrayList<Touch_Input_Scoring_Data> prepareDHAData() {
    ArrayList<Touch_Input_Scoring_Data> dhaList = new ArrayList<Touch_Input_Scoring_Data>();
    // The iterator and the size come from the same map, so the loop visits each key once, in the
    // map's own iteration order.
    Iterator<String> it = ScoringUtil.mDHA_List.keySet().iterator();
    int dha_list_size = ScoringUtil.mDHA_List.size();
    
    for(int i = 0; i < dha_list_size; i++) {
      Touch_Input_Scoring_Data data = new Touch_Input_Scoring_Data();
      String key = it.next();
      int times = ScoringUtil.mDHA_List.get(key);
      // A count above 1 is appended, e.g. key "abc" seen 3 times becomes "abc : 3"; onPause strips
      // this suffix again to find the key.
      data.text = times > 1? key + DHA_TIMES_SPLITER + String.valueOf(times): key;
      // Keys already marked as errors start out checked.
      if (ScoringUtil.mError_DHA_List.contains(key)) {
        data.is_checked = true;
      }
      if(data.text != null) {
        dhaList.add(data);
      }
    }
    return dhaList;
  }
  
  /**
   * Returns an array snapshot of the ScoringUtil list that matches the type; a type with no case
   * here returns null.
   */
  private Integer[] getIntScoringList(int type) {
    Integer[] intScoringList = null;
    switch(type)
    {
      case 1:     
        intScoringList = ScoringUtil.v1.toArray(new Integer[0]);
      break;
      case 2:
        intScoringList = ScoringUtil.v2.toArray(new Integer[0]);
      break;    
      case 3:
        intScoringList = ScoringUtil.v3.toArray(new Integer[0]);
      break;  
      case 4:
        intScoringList = ScoringUtil.v4.toArray(new Integer[0]);
        break; 
      case 5:
        intScoringList = ScoringUtil.v5.toArray(new Integer[0]);
        break; 
      case 6:
        intScoringList = ScoringUtil.v6.toArray(new Integer[0]);
        break; 
        
      case 8:
        intScoringList = ScoringUtil.total_key.toArray(new Integer[0]);
        break; 
      case 9:
        intScoringList = ScoringUtil.total_word.toArray(new Integer[0]);
        break; 
      case 10:
        intScoringList = ScoringUtil.BS_key.toArray(new Integer[0]);
        break; 
      case 11:
        intScoringList = ScoringUtil.BS_word.toArray(new Integer[0]);
        break; 
      case 12:
        intScoringList = ScoringUtil.total_corrected_word.toArray(new Integer[0]);
        break; 
      case 13:
        intScoringList = ScoringUtil.reg_corrected_word.toArray(new Integer[0]);
        break; 
      case 14:
        intScoringList = ScoringUtil.word_on_wcl.toArray(new Integer[0]);
        break; 
    }
    return intScoringList;
  }
  
  @Override
  public void onDestroy() {    
    super.onDestroy();
    if(m_bmp != null) {
      m_bmp.recycle();
      m_bmp = null;      
    }
  }
  
  @Override
  public void onPause() {
    if(mAdapter != null) {
      
      // The error count is rebuilt from the checked rows on every pause, not adjusted step by
      // step.
      ScoringUtil.numErrorDHA = 0;
      ArrayList<Touch_Input_Scoring_Data> al = mAdapter.getList();
      int al_size = al.size();
      for(int i = 0; i < al_size; i++) {
        Touch_Input_Scoring_Data data = al.get(i); 
        String key = data.text;
        
        // strip the " : <times>" suffix to get back the DHA key
        String[] keys = key.split(DHA_TIMES_SPLITER);
        if(keys.length >= 2) {
          // Removes the last split piece and the separator: "abc : 3" has length 7, minus 1 for
          // "3" and 3 for " : ", which leaves "abc".
          key = key.substring(0, key.length() - keys[keys.length - 1].length() - DHA_TIMES_SPLITER.length());
        } 
        
        
        if(data.is_checked) {
          // Only keys still present in mDHA_List add their count, and the contains check keeps
          // mError_DHA_List free of duplicates.
          if(ScoringUtil.mDHA_List.containsKey(key)) {
            ScoringUtil.numErrorDHA += ScoringUtil.mDHA_List.get(key).intValue();
            if (!ScoringUtil.mError_DHA_List.contains(key)) {
              ScoringUtil.mError_DHA_List.add(key);
            }
          }
        } else {
          if (ScoringUtil.mError_DHA_List.contains(key)) {
            ScoringUtil.mError_DHA_List.remove(key);
          }
        }
      }
    }
    super.onPause();
  }
  
  private void brokenlineGraphic(ImageView broken_line, Integer[] intScoringList, String unit) {
    Canvas canvas;
    int setY = 0;
    
    // init m_bmp and the chart geometry
    if (m_bmp == null) {
      mPaintHeight = SIPUtils.getDisplaySize(this, false)/3; 
      mPaintWidth = SIPUtils.getDisplaySize(this, true);
      mChartWidth = mPaintWidth - mBorder*3;
      mChartHeight = mPaintHeight - mTimeBarHeight - mBorder*4;
      
      mX_LeftEndPoint = mBorder;
      mY_TopEndPoint = mBorder*2;
      mX_RightEndPoint = mX_LeftEndPoint + mChartWidth;
      mY_BottomEndPoint = mY_TopEndPoint + mChartHeight;
      mChartView_X_StartPosition = mX_LeftEndPoint;

      m_bmp = Bitmap.createBitmap((int)mPaintWidth, (int)mPaintHeight, Bitmap.Config.ARGB_8888);
  
      if (m_bmp == null) {
          return;
      }
    }

    canvas = new Canvas(m_bmp);
    
    // fill the canvas with color
    int color = 0xFFF2F2F2;
    canvas.drawColor(color);
    
    // mPaint must exist before drawScoreValue, which sets its text size and colour and draws the
    // value labels with it.
    mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // set common rect paint. We need to re-use this many times later
    mPaint.setStyle(Paint.Style.FILL);
      
    // draw score value and bottom string
    drawScoreValue(canvas, intScoringList);
    if (!unit.equals("")) {
      drawUnitBottom(canvas, unit);
    }
    
    // The maximum starts at 0, so it is never below 0; for [40, 60, 55] the minimum is 40 and the
    // maximum is 60.
    int max_data = 0;
    int min_data = Integer.MAX_VALUE;

    for (int idx = 0, len = intScoringList.length; idx < len; idx++) {
      if (max_data <= intScoringList[idx])
        max_data = intScoringList[idx];
      if (min_data >= intScoringList[idx])
        min_data = intScoringList[idx];
    }
    
    int d = max_data - min_data;
    // Depends on the left shift drawScoreValue made just above; both ends are inset 10 px from the
    // plot edges.
    int x_startp = (int) mChartView_X_StartPosition + 10;
    int x_endp = (int) mX_RightEndPoint - 10;
    float inteval = 0; 
    if(intScoringList.length > 1) {
      // Integer division: with x_startp 64, x_endp 670 and three values, the interval is 606 / 2 =
      // 303.
      inteval = (x_endp - x_startp) / (intScoringList.length - 1);
    }
    float d1 = 0;
    // Pixels per unit: d = 20 on a 320 px chart gives 16, so 60 lands at bottom - 320 = top and 40
    // at the bottom. d is negative only for an empty list, where no point is drawn; with d = 0
    // every point sits on the bottom line.
    if (d != 0)
      d1 = d < 0 ? mChartHeight / (d * 100) : mChartHeight / (d);
    float x_org, y_org;
    if (intScoringList.length >=2) {
      // drawLines reads x0, y0, x1, y1 for each segment, so n values need n-1 segments of 4
      // floats. An inner point j is written as the end of segment j-1 (4j-2, 4j-1) and as the
      // start of segment j (4j, 4j+1). For 3 values: point 0 goes to 0-1, point 1 to 2-3 and 4-5,
      // point 2 to 6-7.
      float[] pts = new float[(intScoringList.length - 1) * 4];
      for (int j = 0; j < intScoringList.length; j++) {
        setY = intScoringList[j];
        x_org = x_startp + j * (inteval);
        y_org = mY_BottomEndPoint - (setY - min_data) * (d1);
        if(j == 0) {
          pts[0] = x_org; 
          pts[1] = y_org; 
        } else if(j == intScoringList.length -1) {
          pts[j*4- 2] = x_org; 
          pts[j*4- 1] = y_org; 
        } else {
          pts[j*4] = x_org; 
          pts[j*4- 2] = x_org; 
          pts[j*4 + 1] = y_org; 
          pts[j*4 - 1] = y_org; 
        }
      }
 
      mPaint.setColor(0xFF2797D9);
      mPaint.setStrokeWidth(4);
    
      canvas.drawLines(pts, mPaint);
    }
    
    // draw points text
    Paint mPoint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mPoint.setColor(0xFF000000);
    mPoint.setTextSize(16);
    mPoint.setTypeface(Typeface.DEFAULT_BOLD);

    float startX, startY;
    float radius = (float) 7;
    mPaint.setColor(0xFF2285BF);

    // Recomputes the same coordinates as the line loop, so each dot and its value label sit on the
    // line's vertices.
    for (int j = 0; j < intScoringList.length; j++) {
      setY = intScoringList[j];
      x_org = x_startp + j * (inteval);
      y_org = mY_BottomEndPoint - (setY - min_data) * (d1);
    
      canvas.drawCircle(x_org, y_org, radius, mPaint);

      String score = String.valueOf(setY);
      
      // Labels longer than five characters start further left; every label sits 10 px above its
      // dot.
      if (score.length() > 5 ) {
        startX = x_org - 12;
        startY = y_org - 10;      
      } else {
        startX = x_org - 2;
        startY = y_org - 10;      
      }

      canvas.drawText(score, startX, startY, mPoint);
    }
    // Switches to stroke style for the frame drawn around the whole bitmap.
    mPaint.setColor(0xFF4A5159);
    mPaint.setStyle(Paint.Style.STROKE);            
    mPaint.setStrokeWidth(3);       

    // draw rectangle
    canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight() , mPaint);
    broken_line.setImageBitmap(m_bmp);
  }

  /**
   * Draws horizontal grid lines with value labels at the left margin and widens that margin by the
   * widest label; it relies on mPaint being created by brokenlineGraphic first.
   */
  private void drawScoreValue(Canvas canvas, Integer[] intScoringList) {
    int max_score_value = 0;
    int min_score_value = Integer.MAX_VALUE;
    int set_score_value = 0;
    
    // set score values
    String score_str;
    
    mPaint.setTextSize(mScoreFontSize);
    mPaint.setColor(0xFF808080);
    mPaint.setStrokeWidth(1);
    mPaint.setTypeface(Typeface.DEFAULT_BOLD);

    float width = 0.0f;
    for(int i = 0; i < intScoringList.length; i++){
      set_score_value = intScoringList[i];
      width = mPaint.measureText(String.valueOf(set_score_value));
      
      if(width > mScoreWidth){
        mScoreWidth = width;
      }
      min_score_value = min_score_value < set_score_value? min_score_value : set_score_value;
      max_score_value = max_score_value > set_score_value? max_score_value : set_score_value;
    }

    // With a 20 px label width: 20 + 20 + 2 * 7 = 54.
    mChartView_X_StartPosition = mChartView_X_StartPosition + mScoreWidth + mScoreFontMargin*2;

    // draw horizontal grid lines for each interval
    Paint mPaint0 = new Paint(Paint.ANTI_ALIAS_FLAG);
    mPaint0.setColor(0xFF000000);
    mPaint0.setStrokeWidth(0.5f);
    
    int value = max_score_value - min_score_value;
    // Only an empty list makes the minimum exceed the maximum (MAX_VALUE against 0); then no grid
    // or labels are drawn.
    if(value < 0){ /*Exception Handling*/
      return;
    }
    float perHeight = 0.0f;
    perHeight = value == 0 ? 0 : mChartHeight / value;
    // Step is range / 5 rounded up, so there are at most six lines: range 20 gives step 4 (0 to
    // 20), range 3 gives step 1 (0 to 3), range 23 gives step 5 (0 to 20).
    int per_value = value % Num_X_Interval == 0 ? value / Num_X_Interval: value / Num_X_Interval + 1;
        
    float startX, startY;
    startX = mBorder;
    
    value = 0;
    // The do-while draws the minimum line even when the range is zero; perHeight 0 puts it on the
    // bottom line, and the loop condition then stops.
    do {
      set_score_value = value;

      startY = mY_BottomEndPoint - set_score_value * perHeight ;
      score_str = String.valueOf(value + min_score_value);

      // Offset of 5 px lowers the text so it sits roughly level with its grid line.
      canvas.drawText(score_str, startX, (startY + 5), mPaint);

      // draw horizontal broken line
      canvas.drawLine(mChartView_X_StartPosition, startY, mX_RightEndPoint, startY, mPaint0);
      value += per_value;
    } while (value <= max_score_value - min_score_value && (max_score_value - min_score_value) > 0);
  }
  
  /**
   * Draws the unit at the left margin, 30 px below the chart bottom; since the bottom is paint
   * height minus 40, this is 10 px above the bitmap's lower edge.
   */
  private void drawUnitBottom(Canvas canvas, String unit) {
    Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mPaint.setColor(0xFF808080);
    mPaint.setTextSize(mScoreFontSize);
    mPaint.setStyle(Paint.Style.FILL);
    mPaint.setStrokeWidth(1);
    mPaint.setTypeface(Typeface.DEFAULT_BOLD);
    
    canvas.drawText(unit, mBorder, mY_BottomEndPoint + 30, mPaint);      
  }
}
