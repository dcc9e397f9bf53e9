/*
 * Collects handwriting strokes from touch input and draws them. Each touch point goes to three
 * places: a list of PointF values, a Gesture made of GestureStrokes, and a Path that onDraw
 * paints. onTouchEvent replays each batched historical sample through onModifiedTouchEvent, which
 * starts, extends or ends a stroke and calls connectPoints to grow the Path and invalidate the
 * changed area. A touch-up posts a delayed message that appends a (-1, -1) marker to the point
 * list, and a touch-down arriving before that message fires continues the previous stroke. A pen
 * color of 0 switches from smoothed single-color curves to random-color gradient segments.
 */
package com.htc.sense.ime.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.gesture.Gesture;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.R;

import java.util.ArrayList;
import java.util.Random;

public class PatternStrokeView extends View
{
    private static final String LOG_TITLE = "PatternLOG";
    private static final String LOG_CLASS = "[PatternStrokeView] ";
    private static final boolean DUMP_LOG = false;

    /**
     * Marks m_nPreX/m_nPreY as having no previous point; set at construction and on each
     * touch-down.
     */
    private static final int UNKNOWN_POS = -100;
    /**
     * Sent 30 ms after a touch-up; its handler appends the end-of-stroke marker.
     */
    private static final int MSG_DELAY_MOTION_UP = 1;

    /**
     * Painted by onDraw; single-color drawing appends curves to it, while multi-color drawing
     * rewinds it to hold only the latest segment.
     */
    private final Path m_StrokePaintPath = new Path();
    private final Rect m_rcInvalidPaint = new Rect();
    /**
     * Minimum move in pixels, on either axis, from the last drawn point before connectPoints draws
     * anything.
     */
    private final float STROKE_TOLERANCE = 3f;
    /**
     * Padding in pixels around each point when building dirty rectangles for single-color drawing
     * and touch-down.
     */
    private int m_InvalidateExtraBorder = 10;
    private Paint m_paintStroke;
    private int m_nPenColor;
    private int m_nPenWidth;

    /**
     * End of the last quadratic curve added to the path.
     */
    private float m_fStrokeCurveEndX;
    private float m_fStrokeCurveEndY;
    /**
     * Last raw point drawn in single-color mode; it is the next curve's control point and the base
     * of the tolerance check.
     */
    private float m_fPreX;
    private float m_fPreY;

    /**
     * Integer previous and current positions; unlike m_fPreX/Y, the previous one is updated for
     * every processed point, including those under the tolerance.
     */
    private int m_nPreX, m_nPreY;
    private int m_nCurX, m_nCurY;
    /**
     * Width estimated from the touch size, used only to pad the multi-color dirty rectangle.
     */
    private int m_nCurWidth;
    private float m_fCurSize;

    private Random m_randomGenerator;
    /**
     * Recorded points in touch order, with (-1, -1) entries separating strokes.
     */
    ArrayList<PointF> m_arrayStrokePoints;
    private Gesture mCurrentGesture;
    /**
     * Points of the stroke in progress; turned into a GestureStroke and cleared on each touch-up.
     */
    private final ArrayList<GesturePoint> mStrokeBuffer = new ArrayList<GesturePoint>(100);

    /**
     * Read from the imeStylableIsSquare attribute; when true onMeasure forces a square.
     */
    private boolean isSquared = false;

    public PatternStrokeView(Context context) {
        this(context, null);
    }

    public PatternStrokeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        m_nPenColor = Color.BLACK;  // draw by black pen by default
        m_nPenWidth = 1;            // draw by thin pen by default

        m_paintStroke = new Paint();
        m_paintStroke.setAntiAlias(true);
        m_paintStroke.setStyle(Paint.Style.STROKE);
        m_paintStroke.setColor(m_nPenColor);
        m_paintStroke.setStrokeWidth(m_nPenWidth);

        m_nPreX = UNKNOWN_POS;
        m_nPreY = UNKNOWN_POS;

        // Seeded with uptime so multi-color strokes differ between instances.
        m_randomGenerator = new Random(SystemClock.uptimeMillis());
        m_arrayStrokePoints = new ArrayList<PointF>();

        TypedArray a2 = context.obtainStyledAttributes(attrs, R.styleable.imeStylable);
        isSquared = a2.getBoolean(R.styleable.imeStylable_imeStylableIsSquare, false);
        a2.recycle();
        setBackgroundColor(context.getResources().getColor(R.color.pattern_bg_color));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDefaultSize(0, widthMeasureSpec);
        int h = getDefaultSize(0, heightMeasureSpec);
        // The smaller side becomes an EXACTLY spec for both dimensions, e.g. 480 by 300 available
        // gives 300 by 300; setMeasuredDimension here only records the defaults so they can be
        // read back before super.onMeasure sets the final size.
        if (isSquared) {
            setMeasuredDimension(w, h);
            w = getMeasuredWidth();
            h = getMeasuredHeight();
            // force a square using the smaller side
            if (w < h) {
                h = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
                w = h;
            } else {
                w = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
                h = w;
            }
            widthMeasureSpec = w;
            heightMeasureSpec = h;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setPenColor(int color)
    {
        m_nPenColor = color;
        m_paintStroke.setColor(m_nPenColor);
    }

    public void setPenWidth(int nWidth)
    {
        // Stored one above the requested value and scaled by HTCIMMData.mDensity for the paint,
        // e.g. 2 becomes 3 times mDensity, so 0 still draws at 1 unit.
        m_nPenWidth = nWidth + 1;
        m_paintStroke.setStrokeWidth(m_nPenWidth * HTCIMMData.mDensity);
    }

    /**
     * Removing the pending message keeps a stale (-1, -1) marker from being appended to the
     * emptied list.
     */
    public void clear() // let strokeview as initialize as restart
    {
        m_StrokePaintPath.rewind();
        m_arrayStrokePoints.clear();
        invalidate();

        mHandler.removeMessages(MSG_DELAY_MOTION_UP);
        mCurrentGesture = null;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        canvas.drawPath(m_StrokePaintPath, m_paintStroke);
    }

    /**
     * Handles only the delayed end-of-stroke message, on the thread that created the view.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DELAY_MOTION_UP:
                    mHandler.removeMessages(MSG_DELAY_MOTION_UP);
                    // Skipped when the list is empty so no marker is added without a point before
                    // it.
                    if (m_arrayStrokePoints.size() > 0) {
                        // (-1, -1) marks the end of a stroke
                        PointF pointF = new PointF(-1, -1);
                        m_arrayStrokePoints.add(pointF);
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A move event batches several samples; each historical one is replayed as its own
        // ACTION_MOVE, in order and before the current sample, so fast strokes keep their
        // intermediate points.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            final int eventSize = event.getHistorySize();
            if (eventSize > 0) {
                long eventTs = event.getEventTime();
                MotionEvent tmpEvent;
                for (int i = 0; i < eventSize; ++i) {
                    // The synthetic event carries the batch's event time as both down and event
                    // time, so GesturePoints from historical samples share the current sample's
                    // timestamp.
                    tmpEvent = MotionEvent.obtain(
                            eventTs, eventTs, // event down time and current time
                            MotionEvent.ACTION_MOVE,
                            event.getHistoricalX(i),
                            event.getHistoricalY(i),
                            event.getHistoricalPressure(i),
                            event.getHistoricalSize(i),
                            event.getMetaState(),
                            1.0f, 1.0f,
                            0, 0);
                    onModifiedTouchEvent(tmpEvent);
                    // Each obtained event is recycled right after use, returning it to the
                    // MotionEvent pool.
                    tmpEvent.recycle();
                }
            }
        }
        // Always true, so the view keeps receiving the rest of the touch sequence.
        return onModifiedTouchEvent(event);
    }

    public boolean onModifiedTouchEvent(MotionEvent event)
    {
        int act = event.getAction();

        float x_pos = event.getX();
        float y_pos = event.getY();
        float pressure = event.getPressure();
        float size = event.getSize();

        // A touch-down while the marker message is still pending (within 30 ms of the last
        // touch-up) is handled as a move: no new subpath and no marker, so the touch continues the
        // previous stroke in the path and point list, though the Gesture still gets a separate
        // stroke.
        if (mHandler.hasMessages(MSG_DELAY_MOTION_UP) && act == MotionEvent.ACTION_DOWN) {
            act = MotionEvent.ACTION_MOVE;
        }

        if (act == MotionEvent.ACTION_MOVE) {
            mHandler.removeMessages(MSG_DELAY_MOTION_UP);
        }

        if (act == MotionEvent.ACTION_DOWN) {
            mHandler.removeMessages(MSG_DELAY_MOTION_UP);
            // Starts a new subpath; below, the float trackers reset to this point and the integer
            // ones to UNKNOWN_POS.
            m_StrokePaintPath.moveTo(x_pos, y_pos);
            m_rcInvalidPaint.set((int) x_pos - m_InvalidateExtraBorder, (int) y_pos - m_InvalidateExtraBorder,
                    (int) x_pos + m_InvalidateExtraBorder, (int) y_pos + m_InvalidateExtraBorder);

            m_fStrokeCurveEndX = x_pos;
            m_fPreX = x_pos;
            m_fStrokeCurveEndY = y_pos;
            m_fPreY = y_pos;

            m_nPreX = UNKNOWN_POS;
            m_nPreY = UNKNOWN_POS;


            // The Gesture persists across touches until clear(), collecting one stroke per
            // touch-up.
            if (mCurrentGesture == null) {
                mCurrentGesture = new Gesture();
            }
        }

        // The up event's own coordinates are not recorded; only the points before it form the
        // stroke.
        if (act == MotionEvent.ACTION_UP) {
            mHandler.sendMessageDelayed(mHandler
                    .obtainMessage(MSG_DELAY_MOTION_UP), 30);

            if (mCurrentGesture != null) {
                mCurrentGesture.addStroke(new GestureStroke(mStrokeBuffer));
            }
            mStrokeBuffer.clear();
        } else {
            // Every action other than ACTION_UP, including touch-down and cancel, is recorded in
            // both lists and drawn.
            PointF pointF = new PointF(x_pos, y_pos);
            m_arrayStrokePoints.add(pointF);
            mStrokeBuffer.add(
                    new GesturePoint(x_pos, y_pos, event.getEventTime()));
            connectPoints(x_pos, y_pos, pressure, size);
        }
        return true;
    }

    /**
     * Only records the current position and width; nothing is drawn, so a move under the tolerance
     * leaves the path unchanged.
     */
    private void drawPoint(float x_pos, float y_pos, float pressure, float size)
    {
        m_nCurX = (int)x_pos;
        m_nCurY = (int)y_pos;
        m_fCurSize = size;
        m_nCurWidth = (int)(m_fCurSize * (getWidth() / 3));
        if (m_nCurWidth < 1) m_nCurWidth = 1;
    }

    private void connectPoints(float xpos, float ypos, float pressure, float size)
    {
        Rect rcPaint = new Rect();
        m_nCurX = (int)xpos;
        m_nCurY = (int)ypos;
        m_fCurSize = size;
        // Touch size times a third of the view width, with the division done first in integers,
        // e.g. size 0.05 on a 720-px view gives 0.05 * 240 = 12; floored at 1.
        m_nCurWidth = (int)(m_fCurSize * (getWidth() / 3));	// strokewidth
        if (m_nCurWidth < 1) m_nCurWidth = 1;

        float fDiffX = Math.abs(xpos - m_fPreX);
        float fDiffY = Math.abs(ypos - m_fPreY);
        // In single-color mode m_fPreX/Y move only when a curve is drawn, so small moves
        // accumulate until the distance from the last drawn point reaches 3 px.
        if (fDiffX >= STROKE_TOLERANCE || fDiffY >= STROKE_TOLERANCE)
        {
            // Each segment becomes a gradient from the paint's current color to a new random
            // color, which then becomes the start color of the next segment.
            if (m_nPenColor == 0) // draw by multi-color
            {
                final int backupColor = m_paintStroke.getColor();
                int nextColor = generateRandomColor();
                m_paintStroke.setColor(nextColor);
                Shader shader = new LinearGradient(m_nPreX, m_nPreY,    // draw from pre-point
                        m_nCurX, m_nCurY, // to current-point
                        backupColor, nextColor, Shader.TileMode.CLAMP);
                m_paintStroke.setShader(shader);

                // The path is emptied and then holds only the segment from the previous point to
                // the current one.
                m_StrokePaintPath.rewind();
                m_StrokePaintPath.moveTo(m_nPreX, m_nPreY);
                m_StrokePaintPath.lineTo(m_nCurX, m_nCurY);
                int nStartX, nStartY;
                int nBoundWidth, nBoundHeight;
                // The dirty rectangle spans the segment padded by width + 2 on each side, e.g.
                // from (10, 20) to (50, 5) with width 3 gives left 5, width 50, top 0, height 25.
                if (m_nCurX > m_nPreX) // left-to-right
                {
                    nStartX = m_nPreX - m_nCurWidth - 2;
                    nBoundWidth = m_nCurX - m_nPreX + m_nCurWidth * 2 + 4;
                }
                else // right-to-left
                {
                    nStartX = m_nCurX - m_nCurWidth - 2;
                    nBoundWidth = m_nPreX - m_nCurX + m_nCurWidth * 2 + 4;
                }

                if (m_nCurY > m_nPreY) // top-to-bottom
                {
                    nStartY = m_nPreY - m_nCurWidth - 2;
                    nBoundHeight = m_nCurY - m_nPreY + m_nCurWidth * 2 + 4;
                }
                else // bottom-to-top
                {
                    nStartY = m_nCurY - m_nCurWidth - 2;
                    nBoundHeight = m_nPreY - m_nCurY + m_nCurWidth * 2 + 4;
                }

                rcPaint.set(nStartX, nStartY, nStartX + nBoundWidth, nStartY + nBoundHeight);
            }
            else	// draw by single-color
            {
                // Reuses the member rectangle, starting as the box around the previous curve end.
                rcPaint = m_rcInvalidPaint;
                rcPaint.set((int)m_fStrokeCurveEndX - m_InvalidateExtraBorder,
                        (int)m_fStrokeCurveEndY - m_InvalidateExtraBorder,
                        (int)m_fStrokeCurveEndX + m_InvalidateExtraBorder,
                        (int)m_fStrokeCurveEndY + m_InvalidateExtraBorder);

                // The curve uses the last drawn raw point as control and ends midway to the new
                // point: after a touch-down at (0, 0), a point (10, 4) ends at (5, 2), and a next
                // point (20, 4) adds a curve with control (10, 4) ending at (15, 4).
                m_fStrokeCurveEndX = (m_fPreX + xpos) / 2;
                m_fStrokeCurveEndY = (m_fPreY + ypos) / 2;

                m_StrokePaintPath.quadTo(m_fPreX, m_fPreY, m_fStrokeCurveEndX, m_fStrokeCurveEndY);

                // The dirty area covers the old end, the control point and the new end, each
                // padded by m_InvalidateExtraBorder.
                rcPaint.union((int)m_fPreX - m_InvalidateExtraBorder,
                        (int)m_fPreY - m_InvalidateExtraBorder,
                        (int)m_fPreX + m_InvalidateExtraBorder,
                        (int)m_fPreY + m_InvalidateExtraBorder);
                rcPaint.union((int)m_fStrokeCurveEndX - m_InvalidateExtraBorder,
                        (int)m_fStrokeCurveEndY - m_InvalidateExtraBorder,
                        (int)m_fStrokeCurveEndX + m_InvalidateExtraBorder,
                        (int)m_fStrokeCurveEndY + m_InvalidateExtraBorder);

                m_fPreX = xpos;
                m_fPreY = ypos;
            }
            invalidate(rcPaint);
        }
        else
        {
            drawPoint(xpos, ypos, pressure, size); // save current point
        }

        // Updated even when nothing was drawn, so the next gradient segment starts from the most
        // recent processed point.
        m_nPreX = m_nCurX; // save pre-position for prepare next connect line
        m_nPreY = m_nCurY;
    }

    /**
     * Builds an opaque color: alpha is fixed at 0xFF, and bits 0-7, 8-15 and 16-23 each get a
     * random byte.
     */
    private int generateRandomColor()
    {
        int nRet = 0xFF000000;
        int nRand;
        for (int i = 0; i < 3; ++i)
        {
            nRand = m_randomGenerator.nextInt(256);
            nRand = nRand << (8 * i);
            nRet |= nRand;
        }

        return nRet;
    }

    /**
     * Returns the live list, not a copy, so later touches and clear() change what the caller
     * holds.
     */
    public ArrayList<PointF> getPointArray()
    {
        return m_arrayStrokePoints;
    }

    /**
     * Appends without drawing or changing the Gesture.
     */
    public void addPoint(PointF point)
    {
        m_arrayStrokePoints.add(point);
    }

    /**
     * Creates the Gesture lazily, as a touch-down does.
     */
    public void addGesStroke(GestureStroke point) {
        if (mCurrentGesture == null) {
            mCurrentGesture = new Gesture();
        }
        mCurrentGesture.addStroke(point);
    }

    /**
     * Null until a touch-down or addGesStroke, and again after clear().
     */
    public Gesture getGesture() {
        return mCurrentGesture;
    }

    /**
     * Adds the given path to the drawn one and repaints the whole view; the point list and Gesture
     * stay unchanged.
     */
    public void setPath(Path path)
    {
        m_StrokePaintPath.addPath(path);
        invalidate();
    }
}
