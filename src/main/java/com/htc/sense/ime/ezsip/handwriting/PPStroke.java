/*
 * Collects handwriting points for one character and decides when that character is complete.
 * Points arrive through addPoint; a point of (-1,-1) marks the end of a stroke and (-2,-2) marks
 * the end of a character. Callers bracket each stroke with startStroke and stopStroke, then poll
 * isAllFinished, which reports completion once no stroke is in progress and the idle time reaches
 * m_nMaxInterval. That wait comes from a fixed speed level, an automatic average of pauses between
 * strokes, or a dynamic estimate from the speed of the last stroke.
 */
package com.htc.sense.ime.ezsip.handwriting;

import android.content.Context;
import android.graphics.PointF;
import android.os.SystemClock;
import android.util.Log;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.util.ConfigData;
import com.htc.sense.ime.util.IMELog;

import java.util.ArrayList;

public class PPStroke
{
    private static final String LOG_TITLE = "PPLOG";
    private static final String LOG_CLASS = "[PPStroke] ";
    private static final int DUMP_LOG = 2;

    public static final int END_OF_STROKE = -1;
    public static final int END_OF_CHARACTER = -2;

    /**
     * Speed levels are multiples of this many milliseconds, so level 3 gives a 600 ms wait.
     */
    private static final int INTERVAL_UNIT = 200;
    /**
     * Automatic speed tuning averages this many pauses between strokes.
     */
    private static final int AUTO_SPEED_COUNT = 20;

    private Context m_context = null;
    private ArrayList<PointF> m_arrayStrokePoints = null;
    private ConfigData m_configData = null;
    private ArrayList<Long> m_arrayAutoSpeed = null;

    private boolean m_bIsStroking;
    private long m_lLastStrokeStopTime;
    private long m_lStrokeStartTime;
    /**
     * Counts only the points accepted by addPoint, markers included; markers that stopStroke or
     * isAllFinished add themselves are not counted.
     */
    private int m_nPointCount;
    private int m_nStrokeCount;
    /**
     * Idle time in milliseconds after the last stroke before the character is treated as finished.
     */
    private int m_nMaxInterval;
    private boolean m_bEnableDynamicTime;
    private boolean m_bHasStopSign;
    private boolean m_bAutoSpeed;
    private int m_nStrokePanelW;
    private int m_nStrokePanelH;
    /**
     * Set by the caller through setStrokeLength and used only for the dynamic wait estimate.
     */
    private float m_nStrokelength;

    public PPStroke(Context context)
    {
        if (IMELog.isLoggable(DUMP_LOG))
            IMELog.i(false, LOG_TITLE, LOG_CLASS + "Constructor()");

        m_context = context;
        m_arrayStrokePoints = new ArrayList<PointF>();
        m_arrayAutoSpeed = new ArrayList<Long>();
        m_bIsStroking = false;
        m_lLastStrokeStopTime = 0;
        m_lStrokeStartTime = 0;
        m_nPointCount = 0;
        m_nStrokeCount = 0;
        m_nMaxInterval = INTERVAL_UNIT;
        m_bHasStopSign = false;
        m_bAutoSpeed = false;

        m_configData = new ConfigData();
    }


    /**
     * Copies the point so later changes to the caller's PointF do not affect the stored list.
     */
    public void addPoint(PointF pt)
    {
        // Negative coordinates are only valid as stroke/character end markers
        if ((pt.x < 0 && pt.x != END_OF_CHARACTER && pt.x != END_OF_STROKE) || 
            (pt.y < 0 && pt.y != END_OF_CHARACTER && pt.y != END_OF_STROKE))
        {
            return;
        } 
        
        PointF newPoint = new PointF(pt.x, pt.y);
        m_arrayStrokePoints.add(newPoint);
        m_nPointCount++;
        if (pt.x == END_OF_STROKE && pt.y == END_OF_STROKE)
        {
            // A stroke-end marker passed in from outside counts as a finished stroke, the same as
            // one added by stopStroke.
            m_nStrokeCount++;
        }
    }
    
    public void removeLastPoint()
    {
        // Only the list shrinks; the point and stroke counters stay as they were.
        if (m_arrayStrokePoints.size() > 0)
        {
            m_arrayStrokePoints.remove(m_arrayStrokePoints.size() - 1);
        }
    }

    /**
     * Unlike resetStroke, this also clears the stop sign and both timestamps and replaces the
     * current input method's commit text; a failure there is logged and does not stop the reset.
     */
    public void reset()
    {
        if (IMELog.isLoggable(DUMP_LOG))
            IMELog.i(false, LOG_TITLE, LOG_CLASS + "reset()");

        m_arrayStrokePoints.clear();
        m_nPointCount = 0;
        m_nStrokeCount = 0;
        m_bHasStopSign = false;
        m_lLastStrokeStopTime = 0;
        m_lStrokeStartTime = 0;

        try {
            HTCIMMData.mCurrIM.getInputMethodData().mCommitText = new StringBuilder();
        } catch(Exception e) {
        	Log.w("PPHWR", "reset commited text fail", e);
        }
    }

    public void resetStroke()
    {
        m_arrayStrokePoints.clear();
        m_nPointCount = 0;
        m_nStrokeCount = 0;
    }

    public PointF getPoint(int index)
    {
        return m_arrayStrokePoints.get(index);
    }

    public int getStrokeCount()
    {
        return m_nStrokeCount;
    }

    public ArrayList<PointF> getPointArray()
    {
        // Returns the live list, so changes made by the caller change this object's state.
        return m_arrayStrokePoints;
    }

    public void setSpeedLevel(int level)
    {
        if (IMELog.isLoggable(DUMP_LOG))
            IMELog.i(false, LOG_TITLE, LOG_CLASS + "setSpeedLevel() : " + level);

        // Setting a fixed level also turns off automatic tuning.
        m_nMaxInterval = INTERVAL_UNIT * level;
        m_bAutoSpeed = false;
    }
    
    public void setDynamicWatingTimeEnable(boolean enable)
    {
        m_bEnableDynamicTime = enable;
    }

    public void autoSetSpeedLevel(int level)
    {
        if (IMELog.isLoggable(DUMP_LOG))
            IMELog.i(false, LOG_TITLE, LOG_CLASS + "autoSetSpeedLevel() : " + level);

        // The level given here is only a starting value; stopStroke can lower it once enough
        // pauses have been sampled.
        m_nMaxInterval = INTERVAL_UNIT * level;
        m_bAutoSpeed = true;
    }

    public void startStroke()
    {
        if (IMELog.isLoggable(DUMP_LOG))
            IMELog.i(false, LOG_TITLE, LOG_CLASS + "startStroke(): m_nMaxInterval = " + m_nMaxInterval);

        m_lStrokeStartTime = SystemClock.uptimeMillis();
        
        // A pause is recorded only while tuning is active, only after a previous stroke has
        // stopped (the stop time is 0 right after reset or construction), and only until 20
        // samples exist.
        if (m_bAutoSpeed && 
            m_lLastStrokeStopTime != 0 && 
            m_arrayAutoSpeed.size() < AUTO_SPEED_COUNT) 
        {
            m_arrayAutoSpeed.add(Long.valueOf(SystemClock.uptimeMillis()-m_lLastStrokeStopTime));

            if (IMELog.isLoggable(DUMP_LOG))
            {
                IMELog.i(false, LOG_TITLE, LOG_CLASS + "startStroke(): m_arrayAutoSpeed size = " + m_arrayAutoSpeed.size() + 
                        ", current speed = " + (SystemClock.uptimeMillis()-m_lLastStrokeStopTime));
            }
        }

        m_bIsStroking = true;
    }

    public void stopStroke()
    {
        if (IMELog.isLoggable(DUMP_LOG))
            IMELog.i(false, LOG_TITLE, LOG_CLASS + "stopStroke()");

        // An empty list gets no marker, so stopping without any points does not count as a stroke.
        if (m_arrayStrokePoints.size() > 0)
        {
            PointF newPoint = new PointF(PPStroke.END_OF_STROKE, PPStroke.END_OF_STROKE);
            m_arrayStrokePoints.add(newPoint);

            m_nStrokeCount++;
        }

        if (m_bAutoSpeed && m_arrayAutoSpeed.size() == AUTO_SPEED_COUNT) 
        {
            long sum = 0L;
            for (int i=0 ; i<AUTO_SPEED_COUNT ; i++) {
                sum += m_arrayAutoSpeed.get(i);
            }

            if (IMELog.isLoggable(DUMP_LOG))
                IMELog.i(false, LOG_TITLE, LOG_CLASS + "stopStroke(): sum = " + sum);

            int averageSpeed = (int)(sum/(long)AUTO_SPEED_COUNT);
            // Rounds the average down to a multiple of 200 and adds 400; for example, a sum of
            // 9000 gives an average of 450, which becomes 400 + 400 = 800.
            averageSpeed = averageSpeed - (averageSpeed % INTERVAL_UNIT) + (INTERVAL_UNIT*2);

            // Automatic tuning can only shorten the wait and never lengthens it.
            if (averageSpeed < m_nMaxInterval)
            {
                m_nMaxInterval = averageSpeed;
            }

            // Sync auto speed adjusting back to stroke speed
            m_configData.setStrokeSpeed(m_context, m_nMaxInterval/INTERVAL_UNIT);
            // Tuning runs once: the result is saved as a level (800 / 200 = 4) and the flag is
            // cleared so later strokes skip this block.
            m_configData.setUserAdjustStrokeSpeed(m_context, 1);

            m_bAutoSpeed = false;

            if (IMELog.isLoggable(DUMP_LOG))
                IMELog.i(false, LOG_TITLE, LOG_CLASS + "stopStroke(): auto speed end -> m_nMaxInterval = " + m_nMaxInterval);
        }
        
        if (m_bEnableDynamicTime)
        {
            if (m_nPointCount > 0)
            {
                long thisStrokeTime = SystemClock.uptimeMillis() - m_lStrokeStartTime;
                
                // Skips the estimate for short or very quick strokes, and when no start time has
                // been recorded.
                if (m_nStrokelength > 40 &&
                    m_lStrokeStartTime > 0 && 
                    thisStrokeTime > 90)
                {
                    double dSpeed = (double)m_nStrokelength/thisStrokeTime;
                    // The wait is 60% of the longest distance divided by the stroke speed; for
                    // example, a length of 200 over 400 ms is 0.5 px/ms, and a max distance of 500
                    // gives 300 / 0.5 = 600 ms.
                    int nDynamicWatingTime = (int)(getMaxdistance() * 0.6 / dSpeed);
                    
                    if (nDynamicWatingTime > 1000) nDynamicWatingTime = 1000;
                    else if (nDynamicWatingTime < 400) nDynamicWatingTime = 400;
                    // When dynamic timing applies, it overrides the value from the speed level or
                    // auto tuning, limited to 400 to 1000 ms.
                    m_nMaxInterval = nDynamicWatingTime;
                }
            }
        }

        // This timestamp starts the idle period that isAllFinished measures.
        m_lLastStrokeStopTime = SystemClock.uptimeMillis();
        m_bIsStroking = false;
    }
    
    public void finishRecognize()
    {
        // Restarts the idle timer, so the next completion needs another full interval.
        m_lLastStrokeStopTime = SystemClock.uptimeMillis();
    }

    public void setPanelArea(int x, int y)
    {
        m_nStrokePanelW = x;
        m_nStrokePanelH = y;
    }
    
    public void setStrokeLength(float length)
    {
        m_nStrokelength = length;
    }
    
    /**
     * Measures from a recent point to the panel corner farthest from it; for example, on an
     * 800x400 panel the point (100,300) uses the corner (800,0), giving about 761.6.
     */
    private double getMaxdistance()
    {
        double max_distance = 0;
        // The index comes from m_nPointCount rather than the list size, so it can point somewhere
        // other than the second-to-last list entry; if it falls outside the list, 0 is returned.
        int nLastPointIndex = m_nPointCount-2;
        if (nLastPointIndex >= 0 && 
            nLastPointIndex < m_arrayStrokePoints.size())
        {
            PointF lastPoint = m_arrayStrokePoints.get(nLastPointIndex);
            float start_x = (lastPoint.x >= m_nStrokePanelW/2)? 0 : m_nStrokePanelW;
            float start_y = (lastPoint.y >= m_nStrokePanelH/2)? 0 : m_nStrokePanelH;
            
            max_distance = Math.sqrt(Math.pow(lastPoint.x - start_x,2) + Math.pow(lastPoint.y - start_y,2));
        }
        
        return max_distance;
    }

    public boolean isStroking()
    {
        if (IMELog.isLoggable(DUMP_LOG))
            IMELog.i(false, LOG_TITLE, LOG_CLASS + "isStroking()");

        return m_bIsStroking;
    }

    public int getStrokePointSize()
    {
        return m_arrayStrokePoints.size();
    }

    public boolean isAllFinished()
    {
        if (IMELog.isLoggable(DUMP_LOG))
            IMELog.i(false, LOG_TITLE, LOG_CLASS + "isAllFinished()");

        boolean bRet = false;
        long nCurrentTime = SystemClock.uptimeMillis();

        // Completion is reported only when config property 31 is nonzero; otherwise this always
        // returns false.
        if (HTCIMMData.mPPConfigProperty.getProperty(31) != 0)
        {
            // Don't recognize when stroking is in progress.
            if (!m_bIsStroking && (nCurrentTime - m_lLastStrokeStopTime) >= m_nMaxInterval)
            {
                // Markers are added once per character because of m_bHasStopSign, but later polls
                // keep returning true until reset.
                if (m_arrayStrokePoints.size() > 0 && m_bHasStopSign == false)
                {
                    // Adds a stroke-end marker only when the list does not already end with one,
                    // so the character always ends with (-1,-1) followed by (-2,-2).
                    if (m_arrayStrokePoints.get(m_arrayStrokePoints.size()-1).x != END_OF_STROKE)
                    {
                        PointF newPoint = new PointF(PPStroke.END_OF_STROKE, PPStroke.END_OF_STROKE);
                        m_arrayStrokePoints.add(newPoint);
                    }
                    PointF newPoint = new PointF(PPStroke.END_OF_CHARACTER, PPStroke.END_OF_CHARACTER);
                    m_arrayStrokePoints.add(newPoint);
                    m_bHasStopSign = true;
                }
                // True even when the list is empty, as long as the idle time has passed.
                bRet = true;
                
                if (IMELog.isLoggable(DUMP_LOG))
                {
                    // Dump stroke points
                    for (int i=0 ; i<m_arrayStrokePoints.size() ; i++)  
                    {
                        PointF pt = m_arrayStrokePoints.get(i);
                        IMELog.i(false, LOG_TITLE, LOG_CLASS + "Stroke Point " + i + ": " + (int)pt.x + "," + (int)pt.y);
                    }
                }
            }
        }

        return bRet;
    }

    public boolean isHasStopSign()
    {
        if (IMELog.isLoggable(DUMP_LOG))
            IMELog.i(false, LOG_TITLE, LOG_CLASS + "isHasStopSign() = " + m_bHasStopSign);

        return m_bHasStopSign;
    }

    public void destroy()
    {
        // Nulls the lists and config, so any later call that touches them throws a
        // NullPointerException.
        m_context = null;
        m_arrayStrokePoints = null;
        m_arrayAutoSpeed = null;
        m_configData = null;
    }
}
