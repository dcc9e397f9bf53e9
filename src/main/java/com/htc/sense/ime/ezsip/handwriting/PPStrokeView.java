/*
 * Turns single-finger touch into handwriting ink. It feeds each sampled point both to a PPStroke
 * recognizer object (m_stroke) and to local lists used for drawing, and it hands candidate
 * requests and raw multi-touch points to a HandwriteBaseSIP (m_SIP). Touch flows from onTouchEvent
 * to onModifiedTouchEvent, which filters points, starts and stops strokes and draws with the
 * selected pen. After a lift, mHandler polls until the stroke reports it is finished, then wipes
 * the ink and asks for recognition or a symbol candidate. setSIP and setPPStroke must be called
 * before the view is touched or drawn, because many paths dereference m_SIP and m_stroke without a
 * check.
 */
package com.htc.sense.ime.ezsip.handwriting;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.Intf.HTCIMData;
import com.htc.sense.ime.PPIME.PPInputMethod;
import com.htc.sense.ime.PPIME.Pphwr;
import com.htc.sense.ime.R;
import com.htc.sense.ime.ui.IMEKeyButton;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.SIPUtils;

import java.util.ArrayList;

/**
 * Ink is kept in parallel lists. m_arrayStrokePoints holds every point, with (-1,-1) between
 * strokes and (-2,-2) where a new character starts. Entry i of m_StrokePointsCount and of
 * m_drawPointsCount is the running size of m_arrayStrokePoints and of m_DrawPoints when stroke i+1
 * was archived. m_StrokePaintPath holds the archived paths, and m_OneStrokePath is the stroke in
 * progress.
 */
public class PPStrokeView  extends View{
	//对外接口
	public void setResolution( int nResolution )
	{
		// Only HVGA and QVGA are tested. HVGA selects the larger move filter in
		// onModifiedTouchEvent, and QVGA selects the smaller tap tolerance in isTouchingOnePos.
		m_nResolution = nResolution;
	}
	public void setSIP( HandwriteBaseSIP sip )
	{
		m_SIP = sip;		
	}
	public void setPPStroke( PPStroke stroke )
	{
		m_stroke = stroke;		
	}	
	
	public void setPenType( int nPenType )
	{
		m_nPenType = nPenType;
		// The shader is cleared first so that a gradient left by the random-colour pen does not
		// carry over to the new pen. Any type other than 0, 1 or 2 falls back to the plain round
		// pen.
		m_paintStroke.setShader(null);
		if ( m_nPenType == 0 )
		{
			//普通笔刷
			m_paintStroke.setMaskFilter(null);
			m_paintStroke.setStrokeCap(Cap.ROUND);
			m_paintStroke.setStyle( Style.STROKE );			
		}
		else if ( m_nPenType == 1 )
		{
			//毛笔笔刷
			BlurMaskFilter blurFilter = new BlurMaskFilter(2, BlurMaskFilter.Blur.NORMAL);
			m_paintStroke.setMaskFilter(blurFilter);			
			m_paintStroke.setStrokeCap(Cap.ROUND);
			m_paintStroke.setStyle( Style.STROKE );			
		}
		else if ( m_nPenType == 2 )
		{
			//马克笔
			m_paintStroke.setMaskFilter(null);
			m_paintStroke.setStrokeCap(Cap.BUTT);
			m_paintStroke.setStyle( Style.FILL_AND_STROKE );			
		}
		else
		{
			//普通笔刷
			m_paintStroke.setMaskFilter(null);
			m_paintStroke.setStrokeCap(Cap.ROUND);
			m_paintStroke.setStyle( Style.STROKE );			
		}
	}
	public void setPenColor( int nColor )
	{
		m_nPenColor = nColor;
		m_paintStroke.setColor(m_nPenColor);		
	}	
	public void setPenWidth( int nWidth )
	{
		// The stored width is one more than the argument and is scaled by HTCIMMData.mDensity only
		// for the paint. For example, 3 becomes 4 and paints at 4 * density. drawMarker uses the
		// unscaled m_nPenWidth.
		m_nPenWidth = nWidth + 1;
		m_paintStroke.setStrokeWidth(m_nPenWidth * HTCIMMData.mDensity);
	}
	
	public void setPenSpeed( int nspeedlevel )
	{
		// The three speed and timing setters do nothing until setPPStroke has supplied a stroke.
		if ( m_stroke != null )
		{
			m_stroke.setSpeedLevel(nspeedlevel);
		}
	}

	public void setDynamicWatingTimeEnable( boolean enable ){
		if ( m_stroke != null )
		{
			m_stroke.setDynamicWatingTimeEnable(enable);
		}
	}
	public void autoSetPenSpeed( int nlength )
	{
		if ( m_stroke != null )
		{
			m_stroke.autoSetSpeedLevel(nlength) ;
		}
	}
	
	public void setAnimation( boolean bEnableAnimation )
	{
		m_bEnableAnimation = bEnableAnimation;
	}
	
	/**
	 * The handler handles three messages: polling for recognition after a lift, animation frames,
	 * and the long-press timer armed in onModifiedTouchEvent.
	 */
	Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
        	switch ( msg.what )
            {
        	case MSG_CHECK_HAND_WRITE_STATE:
	            {           
	            	if (IMELog.isLoggable(DUMP_LOG)){
		            	IMELog.i(false, LOG_TITLE, LOG_CLASS + "handleMessage() : " + m_stroke.getStrokePointSize() + ", " + m_stroke.isAllFinished());
		        	}
		            // When the recognizer reports it is done, the ink is wiped. More than 5 points
		            // gives a full recognition, and 1 to 5 points gives a symbol candidate except
		            // in SIP IDs 7 and 3. Otherwise the check is posted again every
		            // INTERVAL_CHECK_STROKE_FINISH (50 ms) until it finishes.
		            if (m_stroke.isAllFinished())
	            	{
	            		//识别预测结果
		            	mHandler.removeMessages(MSG_CHECK_HAND_WRITE_STATE);
		            	boolean isSymbolsip = false;
		            	// clear only replaces this view's lists, so m_stroke still holds its point
		            	// count when it is read on the next line. m_stroke is reset separately
		            	// afterwards.
		            	clear();
		            	int nStrokePointSize = m_stroke.getStrokePointSize();
		            	if( nStrokePointSize > 5 ) {
		            		recognizeCandidate(false);
		            	}
		            	else if (nStrokePointSize > 0)
		            	{
		            		int handwritingSipID = m_SIP.getHandwritingSipID();
		            		isSymbolsip = (7 == handwritingSipID || 3 == handwritingSipID);
		            		if (m_SIP != null && isSymbolsip == false) 
		            		{
		            			m_SIP.getSymbolCandidate();
		                	}
		            	}
		            	m_stroke.reset();
	            	}
	            	else
	            	{
	            		mHandler.sendMessageDelayed(
	        	        			mHandler.obtainMessage(MSG_CHECK_HAND_WRITE_STATE),
	        	        			INTERVAL_CHECK_STROKE_FINISH);
	            	}        	
	            }// end of MSG_CHECK_HAND_WRITE_STATE
	            break;
	        // Each message advances the clear animation by one frame, and animateClear schedules
	        // the next one.
	        case MSG_UPDATE_ANIMATION:
	            {
	            	//[+++]animation分量增量
	            	m_bFinishAnimation = false;
	            	animateClear();                
	            }// end of MSG_UPDATE_ANIMATION
	            break;
	        // Fires 400 ms after a down on an empty stroke in SIP IDs 7 or 3, unless a move of at
	        // least 3 px or a lift cancels it first. It sends a synthetic down at the last drawn
	        // position. mIslongPressed then makes the matching lift clear the ink and send an up.
	        case MSG_MOTION_LONGPRESS:
	        		m_SIP.dispatchTouchPoint(m_nCurX, m_nCurY, MotionEvent.ACTION_DOWN, true);	
	            	mIslongPressed = true;
	            	if( m_stroke != null){
	            		m_stroke.reset();
	            	}
	            break;
        	default:
        		super.handleMessage(msg);
        		break;
            }//end of switch          
        }// end of handleMessage
    };//end of mHandler
	
	public PPStrokeView(Context context) {
		this( context, null );	
	}
	/**
	 * Pens start black and one pixel wide, without density scaling, until setPenWidth is called.
	 * m_stroke and m_SIP stay null until their setters run. The final clear builds the point lists
	 * and posts the first animation message.
	 */
	public PPStrokeView(Context context, AttributeSet attrs) {
		super( context, attrs );
		
		if (IMELog.isLoggable(DUMP_LOG)){
        	IMELog.i(false, LOG_TITLE, LOG_CLASS + "Constructor(,,)");
    	}
		
		m_context = context;
		
		m_canvasBack = null;
		m_nPenColor = Color.BLACK;				//默认黑色
		m_nPenWidth = 1;		//默认宽度
		m_nPenType = 0;							//默认为普通笔
		
		m_paintBack = new Paint();
		m_paintBack.setAntiAlias(true);
		m_paintBack.setARGB(255, 255, 255, 255);
		m_paintBack.setStyle(Paint.Style.STROKE);
		
		m_paintStroke = new Paint();
		m_paintStroke.setAntiAlias(true);
		m_paintStroke.setStyle( Style.STROKE );		
		m_paintStroke.setColor(m_nPenColor);
		m_paintStroke.setStrokeWidth(m_nPenWidth);
		
		m_paintBound = new Paint();
		m_paintBound.setAntiAlias(true);
		m_paintBound.setStyle( Style.STROKE );		
		m_paintBound.setColor(Color.BLUE);
		m_paintBound.setStrokeWidth(5);
		
		m_stroke = null;
		m_nPreX = UNKNOWN_POS;
		m_nPreY = UNKNOWN_POS;
		m_SIP = null;
		
		m_bEnableAnimation = false;
		m_nAnimateDegree = new int[3];
		m_nAnimateTranslate = new int[3];
		m_nAnimateScale = new float[2];
		m_bFinishAnimation = true;
		m_nCurrentAnimationFrame = 0;
		m_nResolution = HVGA;
	    initVariable();
	    clear();
	}
	
	public void setExtFlag(int flag) {
		mExtendedFlag = flag;
	}
	
	/**
	 * Reads panel dimensions into static fields, so every instance shares the last values loaded.
	 * mLandPanelWidth becomes the width whose midpoint splits characters in continuous input.
	 */
	private void initVariable(){
		Resources res = m_context.getResources();
	    sLAND_HALF_PANEL_HEIGHT = res.getDimensionPixelSize(R.dimen.default_half_panel_height);
	    
	    sHALF_SEPARATOR_LINE_HEIGHT = res.getInteger(
				 R.integer.half_separator_line_height);
	    sFULL_SEPARATOR_LINE_HEIGHT = res.getInteger(
				 R.integer.full_separator_line_height);
	    
	    mLandPanelWidth = SIPUtils.getDisplaySize(m_context, true);
	}
	
	/**
	 * New lists replace the old ones instead of emptying them. Any other code that still holds the
	 * old public m_arrayStrokePoints therefore keeps the old contents. With a background canvas,
	 * the ink is erased at once when animation is off; when it is on, the frame state is reset
	 * instead. An animation message is posted in every case.
	 */
	public void clear(){
		m_StrokePaintPath	= new ArrayList<Path>();
		m_OneStrokePath		= new Path();
		m_DrawPoints 		= new ArrayList<PointF>();		
		m_drawPointsCount	= new ArrayList<Integer>();
		m_arrayStrokePoints	= new ArrayList<PointF>();
		m_StrokePointsCount	= new ArrayList<Integer>();
		
		if ( m_canvasBack != null )
		{
			if ( !m_bEnableAnimation )
			{
				m_paintBack.setARGB(0, 0, 0, 0);
				m_canvasBack.drawPaint(m_paintBack);
				invalidate();
			}
			else
			{			
				//[+++]初始化animation 分量值	    	
		    	m_nCurrentAnimationFrame = 0;	    	
		    	for ( int i = 0; i < 3; i++ )
		    	{
		    		m_nAnimateDegree[i] = 0;
		    		m_nAnimateTranslate[i] = 0;
		    		if ( i < 2 )
		    		{
		    			m_nAnimateScale[i] = 1;
		    		}		    		
		    	}
		    	//[+++]初始化animation 分量值
		    	mHandler.sendMessageDelayed(
	        			mHandler.obtainMessage(MSG_UPDATE_ANIMATION),
	        			INTERVAL_UPDATE_ANIMATION);			
			}
		}
        mHandler.sendMessageDelayed(
			mHandler.obtainMessage(MSG_UPDATE_ANIMATION),
			INTERVAL_UPDATE_ANIMATION);
	}
	
	/**
	 * Drops the first submitStrokeCount archived strokes, those already committed as the first
	 * character, and rebases the remaining counts. Example: counts [5,9] with a stroke in
	 * progress, and 1 is submitted. The first 5 points go, and the counts become [4]. A count of
	 * zero or less, or one larger than what is stored, changes nothing.
	 */
	protected void removeStroke(int submitStrokeCount){
		if (submitStrokeCount >= 1) {
			// Every archived stroke may be dropped, since the stroke in progress is kept apart.
			// Asking to drop more strokes than are stored returns without touching anything.
			if (m_StrokePaintPath.size() < submitStrokeCount
					|| m_StrokePointsCount.size() < submitStrokeCount
					|| m_drawPointsCount.size() < submitStrokeCount) {
				return;
			}
			int removePointCount = m_StrokePointsCount.get(submitStrokeCount - 1);
			int removeDrawPointCount = m_drawPointsCount.get(submitStrokeCount - 1);
			if (m_arrayStrokePoints.size() < removePointCount 
				|| m_DrawPoints.size() < removeDrawPointCount){
				return;
			}
			for (int i = 0; i < removePointCount ; i++){
				m_arrayStrokePoints.remove(0);
			}
			for (int i = 0; i < removeDrawPointCount ; i++){
				m_DrawPoints.remove(0);
			}
			for (int i = 0; i < submitStrokeCount; i++) {
				m_StrokePaintPath.remove(0);
				m_StrokePointsCount.remove(0);
				m_drawPointsCount.remove(0);
			}
			// Each pass removes the head and appends its adjusted value, so the size stays fixed.
			// Every entry is therefore shifted exactly once and their order is kept.
			for (int i = 0; i < m_StrokePointsCount.size(); i++){
				Integer integer = m_StrokePointsCount.get(0);
				m_StrokePointsCount.remove(0);
				m_StrokePointsCount.add(integer.intValue() - removePointCount);
			}
			for (int i = 0; i < m_drawPointsCount.size(); i++){
				Integer integer = m_drawPointsCount.get(0);
				m_drawPointsCount.remove(0);
				m_drawPointsCount.add(integer.intValue() - removeDrawPointCount);
			}
			// The recognizer's points are rebuilt from the trimmed list so that they match the ink
			// still on screen. The overlap cache is then dropped so old strokes do not affect the
			// next recognition.
			m_stroke.resetStroke();
			for (PointF pointF : m_arrayStrokePoints){
				m_stroke.addPoint(pointF);
			}
			Pphwr.getInstance().clearOverlapCache();
		}
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		
		int bmpWidth = m_bmpBack != null ? m_bmpBack.getWidth() : 0;
		int bmpHeight = m_bmpBack != null ? m_bmpBack.getHeight() : 0;
		// Under the memory-optimize feature, a background bitmap smaller than the new size is
		// recycled and dropped instead of being kept at the wrong size.
		if(bmpWidth < w || bmpHeight < h) {
			if(HTCIMMData.sFeature_Memory_Optimize && m_bmpBack!=null) {
				m_bmpBack.recycle();
				m_bmpBack = null;
			}			
		}			
			
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		if(HTCIMMData.sFeature_Memory_Optimize) {
		}
		
		// mLocation[1], the view's screen Y, is added to Y when a short symbol stroke is sent on
		// as a tap after a lift.
		this.getLocationOnScreen(mLocation);
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	protected void selfDrawPath( Canvas canvas )
	{
		Style oldStyle =  m_paintStroke.getStyle();
		// Raw dots are drawn filled, with radius equal to half the stroke width, and the pen style
		// is restored afterwards for the path drawing.
		m_paintStroke.setStyle( Style.FILL );		
		//画原始点
		for(PointF point: m_DrawPoints){
			canvas.drawCircle(point.x, point.y, m_paintStroke.getStrokeWidth()/2,
					m_paintStroke);
		}
		m_paintStroke.setStyle(oldStyle);
		int handwritingSipID = m_SIP.getHandwritingSipID();
		// Hardware acceleration and SIP IDs 9 and 17 draw the smoothed paths. Other cases join
		// consecutive raw points with straight lines.
		if (isHardwareAccelerated() || 9 == handwritingSipID
				|| 17 == handwritingSipID) {   
			for ( Path path: m_StrokePaintPath )
			{
				canvas.drawPath(path,m_paintStroke);
			}
	        canvas.drawPath(m_OneStrokePath, m_paintStroke);  
		}
		else
		{
			//逐点连线绘制，跳过停笔点(-1,-1)
			if (m_arrayStrokePoints != null && m_arrayStrokePoints.size() >= 2){
				// Starting at (-1,-1) means the first point only becomes the start of the next
				// segment. Any segment that touches a (-1,-1) separator is skipped, so strokes are
				// not joined.
				PointF ptPre = new PointF(-1, -1);;
				for(PointF pt: m_arrayStrokePoints){
					if ((ptPre.x != -1 || ptPre.y != -1) && (pt.x != -1 || pt.y != -1))
						canvas.drawLine(ptPre.x, ptPre.y, pt.x, pt.y, m_paintStroke);
					ptPre = pt;
				}
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int handwritingSipID = m_SIP.getHandwritingSipID();
		// SIP ID 21 keeps its background. IDs 7 and 3 get the translucent inset panel, and every
		// other ID gets the panel background colour. Ink is drawn on top of whichever applies.
		if(handwritingSipID != 21){
			if (handwritingSipID == 7
					|| handwritingSipID == 3) {
				drawStrokPanelFull(canvas);
			} else {
				setBackgroundColor(m_context.getResources().getColor(
						R.color.half_panel_bgcolor));
			}
		}
		selfDrawPath( canvas );
		handwritingSipID = m_SIP.getHandwritingSipID();
    	if(1 == HandwriteBaseSIP.mContinuousInputMode){
    		//draw separator line.
     	    if(HTCIMMData.sFeature_Tablet && ( 9 == handwritingSipID
     	        		|| 3 == handwritingSipID)) {
     	        	attachedSeparatorLine(canvas);
     	    }
    	}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// flag is the pointer count. One finger draws ink, and two fingers turn the gesture into
		// raw points sent to m_SIP.
		int flag = event.getPointerCount();
		int action = event.getAction();
		// Batched move samples are replayed one by one as single-pointer moves so that the
		// distance filter and the smoothing see each of them. Every replayed event carries the
		// batch time, and each copy is recycled after use.
		if(action == MotionEvent.ACTION_MOVE) {
			int histroySize = event.getHistorySize();
			if(histroySize > 0) {
				long eventTime = event.getEventTime();
				for(int index = 0; index < histroySize; index++) {
					float x = event.getHistoricalX(index);
					float y = event.getHistoricalY(index);
					MotionEvent item = MotionEvent.obtain(eventTime, eventTime, MotionEvent.ACTION_MOVE,
							x, y, event.getHistoricalPressure(index), event.getHistoricalSize(index), event.getMetaState(), 
							1.0f, 1.0f, 0, 0);
					if(flag == 2) {	
						m_bMultiTouched = true;
						m_SIP.dispatchTouchPoint(x, y, action, false);
					} else {
						if(m_bMultiTouched == true)	{
							m_SIP.dispatchTouchPoint(x, y, action, false);
						} else {
							onModifiedTouchEvent(item);
						}
					}
					item.recycle();
				}
			}
		}
		
		boolean bHandled = false;
		// A one-finger lift that ends a multi-touch gesture clears the view's state and the ink
		// before the lift is forwarded.
		if ( flag == 1 && action == MotionEvent.ACTION_UP && m_bMultiTouched ) {
			m_bMultiTouched = false;
			resetStrokeView();
			bHandled = m_SIP.dispatchTouchPoint(event.getX(), event.getY(), action, false);
		} else {
			if( flag == 2 ) {
	    		// When a second finger arrives mid-stroke, the partial ink is abandoned. m_SIP is
	    		// sent a cancel, and the view and the stroke are cleared.
	    		if (m_stroke.getStrokePointSize() > 0){
					MotionEvent cancelEvent = MotionEvent.obtain(event);
					cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
					sendToSIP(cancelEvent);
					clear();
				
					if( m_stroke != null){
	            		m_stroke.reset();
	            	}
	    		}
	    		
    		    // The masked value equals the pointer-down action, so any extra finger going down
    		    // is sent as a plain down and bypasses the ink path.
    		    if( (action & event.ACTION_MASK) == event.ACTION_POINTER_1_DOWN ){
    		    	// Issue handling ACTION_POINTER_1_DOWN
    		    	return m_SIP.dispatchTouchPoint(event.getX(), event.getY(),MotionEvent.ACTION_DOWN, false);
    		    }else if(action == MotionEvent.ACTION_MOVE) {
    		    	m_bMultiTouched = true;
				}
	    	}
			
			// && binds tighter than ?:, so only moves during multi-touch go to m_SIP. Everything
			// else reaches onModifiedTouchEvent.
			bHandled = m_bMultiTouched && (action == MotionEvent.ACTION_MOVE)?m_SIP.dispatchTouchPoint(event.getX(), event.getY(), action, false):onModifiedTouchEvent(event);
		}
		return bHandled;
	}
	
	/**
	 * Always returns true. While the clear animation is running, events are swallowed. A nonzero
	 * mExtendedFlag shifts y by HWRExtendedTouchArea.TOUCH_AREA_HEIGHT before any use of the
	 * point.
	 */
	public boolean onModifiedTouchEvent(MotionEvent event) {		
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		float pressure = event.getPressure();
		float fCurSize = event.getSize();
		
		if(mExtendedFlag != 0)
			y -= HWRExtendedTouchArea.TOUCH_AREA_HEIGHT;

		//动画播放时屏蔽触屏事件
		if ( !m_bEnableAnimation || m_bFinishAnimation )
		{
			//忽略与上一个笔画点距离过近的移动点
			if(action == MotionEvent.ACTION_MOVE){
				int nStrokePointSize = m_stroke.getStrokePointSize();
				if ( nStrokePointSize > 0) {
					PointF ptPre = m_stroke.getPoint(nStrokePointSize - 1);
					int m_nIgnoreOrigDist2 = 0;
					// Moves closer than 8 px to the stroke's last point are dropped on HVGA, and
					// closer than 5 px elsewhere, comparing squared distances. Example: last point
					// (100,100), new (105,104): 25+16=41, which is dropped on HVGA (<64) and kept
					// elsewhere (≥25).
					if ( m_nResolution == HVGA )
					{
						m_nIgnoreOrigDist2 = 64;
					}
					else
					{
						m_nIgnoreOrigDist2 = 25;									
					}
					if((int)((ptPre.x-x)*(ptPre.x-x) + (ptPre.y-y)*(ptPre.y-y)) < m_nIgnoreOrigDist2 )
						return true;
				}
			}

			//处理触屏事件
			if ( m_stroke == null || m_stroke.isHasStopSign() )
			{
				//发现有停止笔画号时，交给SIP后直接退出
				sendToSIP(event);
				return true;
			}
			
			// drawPoint records dots only while this is true, which means during down and move.
			m_bCurDown = (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE);
			
            boolean bNewStartDown = (action == MotionEvent.ACTION_DOWN);
			if ( bNewStartDown )
			{
                mHandler.removeMessages(MSG_CHECK_HAND_WRITE_STATE);				
                int strokePointSize = m_stroke.getStrokePointSize();
            	int handwritingSipID = m_SIP.getHandwritingSipID();
				// In tablet continuous input with SIP IDs 9 or 3, a down on the other side of the
				// midline from the previous down ends the current character. Example: with a width
				// of 1280, a previous down at x=300 and a new one at 900 cross 640. A down exactly
				// on 640 never counts.
				if ( strokePointSize > 0 && HTCIMMData.sFeature_Tablet
						&& 1 == HandwriteBaseSIP.mContinuousInputMode &&
						(9 == handwritingSipID
							|| 3 == handwritingSipID)){
				    //本笔起点与上一笔起点分处面板两侧时，视为开始输入新字
					if((m_fPreKeyDownX > mLandPanelWidth/2 && x < mLandPanelWidth/2) ||
							(m_fPreKeyDownX < mLandPanelWidth/2 && x > mLandPanelWidth/2)){
						//连字处理
						PointF pt=new PointF(-2,-2);
						m_stroke.addPoint(pt);
						m_arrayStrokePoints.add(pt);
						// A finished character is recognized only with more than 5 points and more
						// than one stroke; otherwise a symbol candidate is requested. The ink and
						// the stroke are then reset before the new stroke begins.
						if (m_stroke.getStrokePointSize() > 5 && m_stroke.getStrokeCount() > 1) {
							recognizeCandidate(true);
						} else if (m_SIP != null) {
							m_SIP.getSymbolCandidate();
						}

						//画布清空
						mHandler.removeMessages(MSG_CHECK_HAND_WRITE_STATE);
						clear();
			            if( m_stroke != null){
			            	m_stroke.reset();
			            	m_stroke.stopStroke();
			            }
					}
				}
				
            	// The first stroke of a character sends m_SIP a cancel copy of the down. In SIP
            	// IDs 7 and 3 it also arms the 400 ms long-press timer.
            	if(m_stroke.getStrokePointSize() == 0){
            		if (IMELog.isLoggable(DUMP_LOG)) {
            			IMELog.i(false, LOG_TITLE, "onTouchEvent(): ACTION_DOWN point size=0");
            		}
            		MotionEvent curDownSimulateEvent = MotionEvent.obtain(event);
            		curDownSimulateEvent.setAction(MotionEvent.ACTION_CANCEL);
            		sendToSIP(curDownSimulateEvent);
                	if (7 == handwritingSipID || 3 == handwritingSipID) {
						mHandler.sendMessageDelayed(mHandler.obtainMessage(
								MSG_MOTION_LONGPRESS), 400);
            			mIslongPressed = false;
                	}
            	}
            	m_stroke.startStroke();
            	
            	if(mExtendedFlag == 0)
                    setSIPVisibility(View.INVISIBLE);
                    
                // The previous stroke is archived only when points exist, so the first stroke gets
                // no leading separator. The separator is added before the counts are recorded, so
                // each count includes it.
                if (m_arrayStrokePoints.size() > 0){
        			PointF pt=new PointF(-1,-1);
        			m_arrayStrokePoints.add(pt);
        			m_StrokePointsCount.add(m_arrayStrokePoints.size());
        			m_drawPointsCount.add(m_DrawPoints.size());
        			m_StrokePaintPath.add( m_OneStrokePath );
            	}
                m_OneStrokePath = new Path();                
                m_OneStrokePath.moveTo( x, y );
                m_rcInvalidPaint.set( (int)x - m_InvalidateExtraBorder, (int)y - m_InvalidateExtraBorder,
                		(int)x + m_InvalidateExtraBorder, (int)y + m_InvalidateExtraBorder);
                
                // 记录本次记录笔画开始的点坐标
                if (IMELog.isLoggable(DUMP_LOG)) {
    				IMELog.i(false, LOG_TITLE,
    						"m_fPreX=" + m_fPreX + ", m_fPreY=" + m_fPreY
    								+ ", m_fPreKeyDownX=" + m_fPreKeyDownX
    								+ ",m_fPreKeyDownY=" + m_fPreKeyDownY);
    			}
                // The smoothing anchors restart at the down point. m_nPreX and m_nPreY go back to
                // UNKNOWN_POS so that the brush and marker pens draw their first sample as a dot.
                m_fPreKeyDownX = x;
                m_fStrokeCurveEndX = x;
                m_fPreX = x;
                m_fPreKeyDownY = y; 
                m_fStrokeCurveEndY = y;
                m_fPreY = y;
                m_nPreX = UNKNOWN_POS;
                m_nPreY = UNKNOWN_POS;
			}
			
			if ( m_stroke.isStroking() )
			{
				// The down event itself also passes the stroking check and is added as a point by
				// the else branch below.
				if (action == MotionEvent.ACTION_UP)
				{
		            // After a long press, the lift ends the synthetic press begun by the handler
		            // instead of finishing a stroke.
		            if(mIslongPressed) {
		            	clear();
	            		m_stroke.reset();
	            		m_SIP.dispatchTouchPoint(m_nCurX, m_nCurY, MotionEvent.ACTION_UP, false);
	            	} else {
	            		setExtFlag(0);
	            	}

					mHandler.removeMessages(MSG_MOTION_LONGPRESS);

					// For a tap-like stroke, this appends the averaged point to the stroke. The
					// returned Point is only logged.
					Point p = isTouchingOnePos((int)x, (int)y);
					if(IMELog.isLoggable(DUMP_LOG)){
						IMELog.i(LOG_TITLE, "onTouchEvent(): action up -> ptOnePos = (" + p.x + ", " + p.y + ")");
					}
					// 更新笔画长度
					PathMeasure m= new PathMeasure( m_OneStrokePath , false );
					m_stroke.setStrokeLength(m.getLength());
					
					//加入了停笔号
					m_stroke.stopStroke();
					
					int handwritingSipID = m_SIP.getHandwritingSipID();
					boolean isSymbolsip = (7 == handwritingSipID || 3 == handwritingSipID);
					// Property 31 decides when a lift triggers recognition. If it is zero, or in
					// continuous mode outside SIP ID 21, recognition runs here. With the property
					// nonzero, 5 or fewer points or a single stroke gives a symbol candidate
					// instead, and only outside SIP IDs 7 and 3.
					boolean isOneStrokeEnable = HTCIMMData.mPPConfigProperty.getProperty(31) != 0;
					if(!isOneStrokeEnable || (1 == HandwriteBaseSIP.mContinuousInputMode 
	            			&& 21 != handwritingSipID)){
						int nStrokePointSize = m_stroke.getStrokePointSize();
						if(isOneStrokeEnable
								&& (nStrokePointSize <= 5 || m_stroke.getStrokeCount() <= 1)){
							if (nStrokePointSize > 0 
	            					&& isSymbolsip == false && m_SIP != null) {
	                			m_SIP.getSymbolCandidate();
							}
						} else if(m_SIP != null){
							//重新识别，提供较准确的结果
							recognizeCandidate(true);
						}
					}
					
					// In SIP IDs 7 and 3, a stroke of 1 to 4 points is treated as a tap: a down
					// and an up are sent at the last drawn position, and polling is cancelled.
					// Example: 4 points gives 5 ≤ 5 and counts as a tap, while 5 points gives 6
					// and goes to recognition instead.
					if( isSymbolsip && m_SIP != null 
							&& m_stroke.getStrokePointSize() > 0
							&& m_stroke.getStrokePointSize() + 1 <= 5){//must be larger than 5
						m_SIP.dispatchTouchPoint(m_nCurX, m_nCurY + mLocation[1], MotionEvent.ACTION_DOWN, false);
				        m_SIP.dispatchTouchPoint(m_nCurX, m_nCurY + mLocation[1], MotionEvent.ACTION_UP, false);
				        mHandler.removeMessages(MSG_CHECK_HAND_WRITE_STATE);

	            		m_StrokePaintPath.clear();
			            if( m_stroke != null){
			            	m_stroke.reset();
	                	}
					}
					else
					{
						//发停止笔画号函数回识别线程
						m_stroke.finishRecognize();
						mHandler.sendEmptyMessageDelayed(MSG_CHECK_HAND_WRITE_STATE, 50);							
					}
				}// end of action up				
				else
				{	
					// When the extended hot area is flagged (2), a move hides m_SIP.
					if(action == MotionEvent.ACTION_MOVE) {
						//扩展热键区被触发标识位已经被设置时，隐藏SIP
						if(mExtendedFlag == 2)
							setSIPVisibility(View.INVISIBLE);
					}
		            // The same PointF object is passed to the recognizer and appended to the
		            // drawing list. Rendering then depends on the pen type, and unknown types use
		            // the plain pen.
		            PointF pt=new PointF(x,y);
					m_stroke.addPoint(pt);					
					//墨迹视图生成模块						
					m_arrayStrokePoints.add(pt);
					
					// 根据不同的笔刷类型进行不同的绘画
					if (m_nPenType == 0) {
						// 普通笔刷类型，连接以前的点生成笔画
						connectPoints(x, y, pressure, fCurSize);
					} else if (m_nPenType == 1) {
						// 毛笔笔刷	
						drawBrush(x, y, pressure, fCurSize);
					} else if (m_nPenType == 2) {
						// 马克笔
						drawMarker(x, y, pressure, fCurSize);
					} else {
						// 默认情况下使用普通笔刷进行绘画
						connectPoints(x, y, pressure, fCurSize);
					}														
				}
			}// end of if ( m_stroke.isStroking() )
		}
		return true;
	}//end of onModifiedTouchEvent
	
	// 画点
	private void drawPoint(float x, float y, float pressure, float fCurSize)
	{
		// The dirty rectangle is 6 px around the point. m_nCurWidth is the touch size times a
		// third of the view width, using integer division on the width, and is at least 1.
		// Example: size 0.1 and width 480 give 0.1 * 160 = 16.
		Rect rect = new Rect();
		
		rect.set((int)x - 3, (int)y - 3, (int)x + 3, (int)y + 3);

		m_nCurX = (int)x;
		m_nCurY = (int)y;				
		m_fCurSize = fCurSize;				
		m_nCurWidth = (int) (m_fCurSize * (this.getWidth() / 3));				
		if (m_nCurWidth < 1) {
			m_nCurWidth = 1;
		}								
		
		if (m_bCurDown) {
			m_paintStroke.setColor(m_nPenColor);
			// 0:随机生成笔刷颜色
			if (m_nPenColor == 0) { 
				int nRandomColor = generateRandomColor();
				m_paintStroke.setColor(nRandomColor);
			}
			m_DrawPoints.add(new PointF(m_nCurX, m_nCurY));
			
			// With hardware acceleration the whole view is invalidated; otherwise only the small
			// rectangle is.
			if (isHardwareAccelerated()) {
				invalidate();
			} else {
				invalidate(rect);
			}
		}
	}
	
	// 连接以前的点生成笔画
	private void connectPoints(float x, float y, float pressure, float fCurSize)
	{
		Rect rect = new Rect();
		m_nCurX = (int)x;
		m_nCurY = (int)y;
		m_fCurSize = fCurSize;
		m_nCurWidth = (int) (m_fCurSize * (this.getWidth() / 3));
		if (m_nCurWidth < 1) {
			m_nCurWidth = 1;
		}
		
    	int handwritingSipID = m_SIP.getHandwritingSipID();
    	boolean isSymbolSip = (7 == handwritingSipID || 3 == handwritingSipID);
		// In symbol SIPs, the first points of a stroke (until the stroke reaches 5 points) only
		// update the position and draw nothing. Strokes that short are later turned into taps.
		if(isSymbolSip && m_stroke.getStrokePointSize() + 2/*next point*/ <= 5) {
			m_nPreX = m_nCurX;
			m_nPreY = m_nCurY;
		} else {
	        float fSamplingXDist = Math.abs(x - m_fPreX);
	        float fSamplingYDist = Math.abs(y - m_fPreY);
	        // x、y分量位移都小于3个像素时只画点
	        if ( fSamplingXDist >= 3.0f || fSamplingYDist >= 3.0f ) {
				mHandler.removeMessages(MSG_MOTION_LONGPRESS);
					
				// 分段线条渐变画线
				if ( m_nPenColor == 0 )
				{
					int nColorFrom = m_paintStroke.getColor();
					int nRandomColor = generateRandomColor();
					m_paintStroke.setColor(nRandomColor);					
					LinearGradient shader = new LinearGradient(m_nPreX, m_nPreY, m_nCurX, m_nCurY, 
							nColorFrom, nRandomColor, TileMode.CLAMP);									
					m_paintStroke.setShader(shader);							
					// 清除缓存的路径
					m_StrokePaintPath.clear();
					m_DrawPoints.clear();
					m_drawPointsCount.clear();

					// 仅仅绘制这个部分路径
					float middleX = (m_fPreX + x) / 2;
					float middleY = (m_fPreY + y) / 2;
					m_OneStrokePath.quadTo( m_fPreX, m_fPreY, middleX, middleY );
					
					// 进行线性绘制
					if ( m_canvasBack != null )
					{
						m_canvasBack.drawLine(m_nPreX, m_nPreY, m_nCurX, m_nCurY, m_paintStroke);							
					}
					// The dirty box spans both points, padded by the width plus 2. Example: pre
					// (10,10), cur (30,20), width 4: left 4, right 36, top 4, bottom 26.
					int nRectLeft = 0, nRectWidth = 0, nRectTop = 0, nRectHeight = 0;
					if ( m_nCurX > m_nPreX )
					{
						nRectLeft = m_nPreX - m_nCurWidth - 2;							
						nRectWidth = (m_nCurX - m_nPreX) + m_nCurWidth * 2 + 4;
					}
					else
					{
						nRectLeft = m_nCurX - m_nCurWidth - 2;
						nRectWidth = (m_nPreX - m_nCurX) + m_nCurWidth * 2 + 4;
					}
					if ( m_nCurY > m_nPreY )
					{
						nRectTop = m_nPreY - m_nCurWidth - 2;
						nRectHeight = (m_nCurY - m_nPreY) + m_nCurWidth * 2 + 4;
					}
					else
					{
						nRectTop = m_nCurY - m_nCurWidth - 2;
						nRectHeight = (m_nPreY - m_nCurY) + m_nCurWidth * 2 + 4;
					}
					rect.set(nRectLeft, nRectTop, nRectLeft + nRectWidth, nRectTop + nRectHeight);							
				}	
				else
				{					    				
					rect = m_rcInvalidPaint;
					rect.set( (int)m_fStrokeCurveEndX- m_InvalidateExtraBorder, (int)m_fStrokeCurveEndY- m_InvalidateExtraBorder,
							(int)m_fStrokeCurveEndX + m_InvalidateExtraBorder, (int)m_fStrokeCurveEndY + m_InvalidateExtraBorder);
					
					// Midpoint smoothing: the previous raw point is the control point and the
					// midpoint is the new end. Example: previous (10,10) and new (20,30) give
					// quadTo((10,10),(15,20)).
					float middleX = (m_fPreX + x) / 2;
					m_fStrokeCurveEndX = middleX;
					float middleY = (m_fPreY + y) / 2;
					m_fStrokeCurveEndY = middleY;
					m_OneStrokePath.quadTo( m_fPreX, m_fPreY, middleX, middleY );
					
					// 刷新区域包含上一点和新的曲线终点
					rect.union((int) m_fPreX - m_InvalidateExtraBorder,
							(int) m_fPreY - m_InvalidateExtraBorder, (int) m_fPreX
									+ m_InvalidateExtraBorder, (int) m_fPreY
									+ m_InvalidateExtraBorder);
					rect.union((int) middleX - m_InvalidateExtraBorder,
							(int) middleY - m_InvalidateExtraBorder, (int) middleX
									+ m_InvalidateExtraBorder, (int) middleY
									+ m_InvalidateExtraBorder);
					
					m_fPreX = x;
					m_fPreY = y;
				}				
					
				if (isHardwareAccelerated()) {
					invalidate();
				} else {
					invalidate(rect);
				}
			} else if (y >= 0) {
				drawPoint(x, y, pressure, fCurSize);
			}
			// The integer previous position always advances, even when no segment was drawn,
			// because the gradient and the dirty box use it.
			m_nPreX = m_nCurX;
			m_nPreY = m_nCurY;				
	    }
	}
	
	// 根据不同的笔刷类型进行不同的绘画,画毛笔笔刷
	private void drawBrush(float x, float y, float pressure, float fCurSize)
	{
		Rect rect = new Rect();
		
		m_nCurX = (int)x;
		m_nCurY = (int)y;
		m_fCurSize = fCurSize;
		m_nCurWidth = (int) (m_fCurSize * (this.getWidth() / 3));
		if (m_nCurWidth < 1) {
			m_nCurWidth = 1;
		}
		if ( m_nPreX == UNKNOWN_POS && m_nPreY == UNKNOWN_POS )
		{
			// 第一次触屏事件，画点
			drawPoint(x, y, pressure, fCurSize);
		}
		else
		{
			// 非第一次触屏事件，连接前后两个点
			if ( m_nPenColor == 0 )
			{
				// 随机颜色笔刷,首先获得当前笔刷颜色
				int nColorFrom = m_paintStroke.getColor();
				// 生成新的颜色
				int nRandomColor = generateRandomColor();
				m_paintStroke.setColor(nRandomColor);
				// 生成线性渐变效果的brush
				LinearGradient shader = new LinearGradient(m_nPreX, m_nPreY, m_nCurX, m_nCurY, 
						nColorFrom, nRandomColor, TileMode.CLAMP);									
				m_paintStroke.setShader(shader);				
			}
			// 进行线性绘制
			if ( m_canvasBack != null )
			{
				m_canvasBack.drawLine(m_nPreX, m_nPreY, m_nCurX, m_nCurY, m_paintStroke);							
			}
			int nRectLeft = 0, nRectWidth = 0, nRectTop = 0, nRectHeight = 0;
			
			if ( m_nCurX > m_nPreX )
			{
				nRectLeft = m_nPreX - m_nCurWidth - 2;							
				nRectWidth = (m_nCurX - m_nPreX) + m_nCurWidth * 2 + 4;
			}
			else
			{
				nRectLeft = m_nCurX - m_nCurWidth - 2;
				nRectWidth = (m_nPreX - m_nCurX) + m_nCurWidth * 2 + 4;
			}
			if ( m_nCurY > m_nPreY )
			{
				nRectTop = m_nPreY - m_nCurWidth - 2;
				nRectHeight = (m_nCurY - m_nPreY) + m_nCurWidth * 2 + 4;
			}
			else
			{
				nRectTop = m_nCurY - m_nCurWidth - 2;
				nRectHeight = (m_nPreY - m_nCurY) + m_nCurWidth * 2 + 4;
			}
			rect.set(nRectLeft, nRectTop, nRectLeft + nRectWidth, nRectTop + nRectHeight);
			
			if (isHardwareAccelerated()) {
				invalidate();
			} else {
				invalidate(rect);
			}
			
		}
		// 保存前一个像素值
		m_nPreX = m_nCurX;
		m_nPreY = m_nCurY;				
	}
	
	// 根据不同的笔刷类型进行不同的绘画,画马克笔刷
	private void drawMarker(float x, float y, float pressure, float fCurSize)
	{
		m_nCurX = (int)x;
		m_nCurY = (int)y;
		m_fCurSize = fCurSize;
		m_nCurWidth = (int) (m_fCurSize * (this.getWidth() / 3));
		
		Path pathTemp = new Path();
		
		if (m_nCurWidth < 1) {
			m_nCurWidth = 1;
		}
		if ( m_nPreX == UNKNOWN_POS && m_nPreY == UNKNOWN_POS )
		{
			// 第一次触屏事件，画点
			drawPoint(x, y, pressure, fCurSize);
		}
		else
		{
			// 非第一次触屏事件，连接前后两个点
			if ( m_nPenColor == 0 )
			{
				// 随机颜色笔刷,首先获得当前笔刷颜色
				int nColorFrom = m_paintStroke.getColor();
				// 生成新的颜色
				int nRandomColor = generateRandomColor();
				m_paintStroke.setColor(nRandomColor);
				// 生成线性渐变效果的brush
				LinearGradient shader = new LinearGradient(m_nPreX, m_nPreY, m_nCurX, m_nCurY, 
						nColorFrom, nRandomColor, TileMode.CLAMP);									
				m_paintStroke.setShader(shader);				
			}
			
			// The endpoints are ordered so the shape always runs left to right; the vertical
			// difference keeps its sign.
			int nPreX, nPreY, nCurX, nCurY;			
			if ( m_nPreX < m_nCurX )
			{
				// 从左到右
				nPreX = m_nPreX;
				nPreY = m_nPreY;
				nCurX = m_nCurX;
				nCurY = m_nCurY;
			}				
			else
			{
				// 从右到左
				nPreX = m_nCurX;
				nPreY = m_nCurY;
				nCurX = m_nPreX;
				nCurY = m_nPreY;
			}
			// dx and dy are compared with dy signed. Example: (0,0)→(10,20) gives 10 ≥ 20, false,
			// so the shape is offset for a steep stroke. (0,20)→(10,0) gives 10 ≥ -20, true, so it
			// is offset for a flat one.
			if ( nCurX - nPreX >= nCurY - nPreY )
			{
				// 偏水平笔画
				pathTemp.moveTo(nPreX - m_nPenWidth / 2, nPreY - m_nPenWidth / 2);
				pathTemp.lineTo(nCurX, nCurY - m_nPenWidth / 2);
				pathTemp.lineTo(nCurX + m_nPenWidth / 2, nCurY + m_nPenWidth / 2);
				pathTemp.lineTo(nPreX, nPreY + m_nPenWidth / 2);
				pathTemp.lineTo(nPreX - m_nPenWidth / 2, nPreY - m_nPenWidth / 2);
				
			}
			else
			{
				// 偏竖笔画
				pathTemp.moveTo(nPreX - m_nPenWidth / 2, nPreY - m_nPenWidth / 2);
				pathTemp.lineTo(nCurX - m_nPenWidth / 2, nCurY - m_nPenWidth / 2);
				pathTemp.lineTo(nCurX, nCurY + m_nPenWidth / 2);
				pathTemp.lineTo(nPreX, nPreY + m_nPenWidth / 2);
				pathTemp.lineTo(nPreX - m_nPenWidth / 2, nPreY - m_nPenWidth / 2);
			}
			
			if ( m_canvasBack != null )
			{
				m_canvasBack.drawPath(pathTemp, m_paintStroke);
			}
			// 需要及时更新视图
			invalidate();
		}
		// 保存前一个像素值
		m_nPreX = m_nCurX;
		m_nPreY = m_nCurY;
	}
	
    /**
     * 检查抬笔位置是否接近当前笔画各点的平均位置
     * 
     * @return 接近时返回平均坐标对应的Point，否则返回（-100， -100）
     * 
     */
    private Point isTouchingOnePos(int nX, int nY) {
		if (IMELog.isLoggable(DUMP_LOG)) {
			IMELog.i(LOG_TITLE, "isTouchingOnePos(): (" + nX + ", "
					+ nY + ")");
		}
		int nLatestCheckIndex = m_stroke.getStrokePointSize();
		boolean bRet = false;
		boolean bContinuousPoint = true;
		int nTouchPosAverageX = 0;
		int nTouchPosAverageY = 0;
		int nTouchPointCount = 0;

		int nErr = (m_nResolution == QVGA) ? 6 : 10;

		if (IMELog.isLoggable(DUMP_LOG)) {
			IMELog.i(false, LOG_TITLE, "isTouchingOnePos(): 1. nLatestCheckIndex = " + nLatestCheckIndex);
		}

		// Only a trailing character mark and then a trailing stop point are skipped. A separator
		// found earlier in the stroke makes the result negative.
		if (nLatestCheckIndex >= 2) {
			// 跳过末尾的连字点（-2,-2）和停笔点（-1,-1）
			if (m_stroke.getPoint(nLatestCheckIndex - 1).x == -2) {
				--nLatestCheckIndex;
			}

			if (m_stroke.getPoint(nLatestCheckIndex - 1).x == -1) {
				nLatestCheckIndex--;
			}
			bContinuousPoint = true;
		} else if (nLatestCheckIndex == 0) {
			bContinuousPoint = false;
		} else // 单独一个点
		{
			bContinuousPoint = true;
		}

		if (IMELog.isLoggable(DUMP_LOG)) {
			IMELog.i(false, LOG_TITLE,
					"isTouchingOnePos(): 2. nLatestCheckIndex = " + nLatestCheckIndex);
		}

		for (int nPointIndex = 0; nPointIndex < nLatestCheckIndex; nPointIndex++) {
			PointF pt = m_stroke.getPoint(nPointIndex);
			if (IMELog.isLoggable(DUMP_LOG)) {
				IMELog.i(LOG_TITLE, "isTouchingOnePos(): pt "
						+ nPointIndex + " -> ( " + pt.x + ", " + pt.y
						+ ")");
			}
			// 其余都应该是连续点
			if (pt.x == -1) {
				bContinuousPoint = false;
				break;
			}

			nTouchPosAverageX += (int) pt.x;
			nTouchPosAverageY += (int) pt.y;
			++nTouchPointCount;
		}

		boolean bComplete = bContinuousPoint;
		if (IMELog.isLoggable(DUMP_LOG)) {
			IMELog.i(false, LOG_TITLE,
					"isTouchingOnePos(): 3. bComplete = " + bComplete);
		}

		// 判断连续点是否在范围内
		if (bComplete) {
			nTouchPosAverageX /= nTouchPointCount;
			nTouchPosAverageY /= nTouchPointCount;
			if (Math.abs(nTouchPosAverageX - nX) < nErr
					&& Math.abs(nTouchPosAverageY - nY) < nErr) {
				bRet = true;// 将平均的坐标进行返回
			}
		}

		if (IMELog.isLoggable(DUMP_LOG)) {
			IMELog.i(false, LOG_TITLE,
					"isTouchingOnePos(): 4. bRet = " + bRet);
		}

		Point ptRet = null;
		// 增加数据到点坐标数组中
		if (bRet) {
			// On a match, the average is appended to both the recognizer and the drawing list. A
			// miss returns (-100,-100) and adds nothing.
			ptRet = new Point(nTouchPosAverageX, nTouchPosAverageY);

			PointF ptPha = new PointF(nTouchPosAverageX, nTouchPosAverageY);
			m_stroke.addPoint(ptPha);
			if (IMELog.isLoggable(DUMP_LOG)) {
				IMELog.i(LOG_TITLE,
						"isTouchingOnePos(): addPoint(" + ptPha.x + ", "
								+ ptPha.y + ")");
			}
			m_arrayStrokePoints.add(ptPha);
		} else {
			ptRet = new Point(-100, -100);
		}

		if (IMELog.isLoggable(DUMP_LOG)) {
			IMELog.i(LOG_TITLE, "[PPStrokeView] isTouchingOnePos() :  ("
					+ nX + ", " + nY + ")(" + nTouchPosAverageX + ", "
					+ nTouchPosAverageY + ")");
		}

		return ptRet;
	}

	private void sendToSIP(MotionEvent event) {
		if (IMELog.isLoggable(DUMP_LOG)) {
			IMELog.i(LOG_TITLE,
					"[PPStrokeView] sendToSIP() -> (" + event.getX() + ", "
							+ event.getY());
		}
		// A copy is made, but only cancel events are forwarded to m_SIP.dispatchTouchEvent. Any
		// other action is dropped.
		MotionEvent curMotionEvent = MotionEvent.obtain(event);
		if (curMotionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
			if (IMELog.isLoggable(DUMP_LOG)) {
				IMELog.i(false, LOG_TITLE, "[PPStrokeView] sendToSIP() -> notify SIP that a new character is begining.");
			}
			if(m_SIP!=null)
				m_SIP.dispatchTouchEvent(curMotionEvent);
		}
	}
	
	/**
	 * Runs TOTAL_ANIMATE_FRAMES (36) frames, one every 20 ms. Each frame sets the rotation to
	 * frame*360/36, which is 10° a step, and the scale to 1 - frame/36. Example: frame 18 gives
	 * 180° and 0.5. After the last frame m_bFinishAnimation is set, which lets touch through
	 * again.
	 */
	final void animateClear(){
		if ( m_nCurrentAnimationFrame < TOTAL_ANIMATE_FRAMES )
		{		
			//清理AnimateView内容 
			m_paintBack.setARGB(0,0,0,0);			
			//准备动画参数
			m_bFinishAnimation = false;	
			
			//[---]计算形状动画参数
			m_nAnimateDegree[2] = m_nCurrentAnimationFrame * MAX_ROTATE_ANGLE_Y /TOTAL_ANIMATE_FRAMES;
			m_nAnimateScale[0] = 1 - (float)m_nCurrentAnimationFrame/TOTAL_ANIMATE_FRAMES;
			m_nAnimateScale[1] = m_nAnimateScale[0];				        
			invalidate();
			m_nCurrentAnimationFrame++;
			//[---]计算动画参数
			
			//[========]调整参数后延迟设置下次调用动画操作
        	mHandler.sendMessageDelayed(
        			mHandler.obtainMessage( MSG_UPDATE_ANIMATION),
        			INTERVAL_UPDATE_ANIMATION);
		}
		else
		{	
			mHandler.removeMessages(MSG_UPDATE_ANIMATION);
			m_bFinishAnimation = true;			
			invalidate();
		}		
	}
	
	/**
	 * Always returns black, so pen colour 0 produces gradients from one black to another.
	 */
	private int generateRandomColor()
	{
		// 固定返回黑色
		return Color.BLACK;
	}
	
	/**
	 * The separator line is drawn this many pixels below the top of the view.
	 */
	static final int sSEPARATOR_LINE_NEAR_BOUNDARY = 15;
	public static int sPORT_HALF_PANEL_HEIGHT = 218;
	public static int sLAND_HALF_PANEL_HEIGHT = 218;
	private static int sHALF_SEPARATOR_LINE_HEIGHT = 0;
	private static int sFULL_SEPARATOR_LINE_HEIGHT = 0;
	 /**
     * Draw the attached separator line Drawable in View
     * 
     * @param c Canvas
     */
    void attachedSeparatorLine(Canvas c) {
    	int handwritingSipID = m_SIP.getHandwritingSipID();
    	boolean bHalfPanel = 9 == handwritingSipID;
    	Drawable d = m_context.getResources().getDrawable(R.drawable.linebetweencandidate);
    	int nX = mLandPanelWidth/2;
    	int nY = (bHalfPanel ? sHALF_SEPARATOR_LINE_HEIGHT : sFULL_SEPARATOR_LINE_HEIGHT);
		if (IMELog.isLoggable(DUMP_LOG))
			IMELog.i(false, LOG_TITLE, "[attachedSeparatorLine] nX = " + nX + " nY = " +  sSEPARATOR_LINE_NEAR_BOUNDARY);

		Rect rSeparatorLine = d.getBounds();
	    if (rSeparatorLine.right != 3 || nY != rSeparatorLine.bottom) {
	    	d.setBounds(0, 0, 3, nY);
	    }
	    c.translate(nX, sSEPARATOR_LINE_NEAR_BOUNDARY);
    	d.draw(c);
    }
    
    
    public void SetStrokeShadow( float nRadius, int nShadowColor )
    {
    	// A radius of 0 removes the shadow; any other radius sets an unoffset shadow in the given
    	// colour.
    	if ( nRadius == 0 )
    	{
    		m_paintStroke.clearShadowLayer();
    	}
    	else
    	{
    		m_paintStroke.setShadowLayer(nRadius, 0, 0, nShadowColor);
    	}
    	
    }
    
    /**
     * Stops polling, wipes the ink, and leaves the stroke empty with a stop sign. Under memory
     * optimize the background bitmap is recycled, but the reference to it is kept.
     */
    public void reset() {
    	mHandler.removeMessages(MSG_CHECK_HAND_WRITE_STATE);
		clear();
		if( m_stroke != null){
    		m_stroke.reset();
    		m_stroke.stopStroke();
    	}
		
		if(HTCIMMData.sFeature_Memory_Optimize) {
			if(m_bmpBack!=null) {
				m_bmpBack.recycle();
			}
		}
    }
    
    /**
     * Like reset, it also cancels a pending long press and shows m_SIP again if drawing had hidden
     * it. It does not touch the background bitmap.
     */
    public void resetStrokeView(){
        mHandler.removeMessages(MSG_CHECK_HAND_WRITE_STATE);
        mHandler.removeMessages(MSG_MOTION_LONGPRESS);
        clear();                    
        if( m_stroke != null){
                m_stroke.reset();
                m_stroke.stopStroke();
        }
        if(m_SIP != null && View.INVISIBLE == m_SIP.getVisibility())
                setSIPVisibility(View.VISIBLE);
    }
	public static void drawStrokPanelFull(Canvas canvas) {
		// Fills a translucent black rectangle inset by twice HTCIMMData.mDivWidth on every side.
		int nBoard = HTCIMMData.mDivWidth*2;
		Paint paint = new Paint();
		paint.setStyle(Style.FILL);
		paint.setColor(0x66000000);
		canvas.drawRect(nBoard,nBoard,canvas.getWidth()-nBoard,canvas.getHeight()-nBoard,paint);
	}
	
	protected void recognizeCandidate(boolean isQbankRecognizeCandidate) {
		if (HTCIMMData.mCurrIM != null) {
			// When the first character was just committed, its strokes are removed before
			// recognizing. The flag is then cleared so they are removed only once.
			if(HTCIMMData.mCurrIM.getInputMethodData().mSubmitFirstCharacter){
				HTCIMData data = HTCIMMData.mCurrIM.getInputMethodData();
				removeStroke(data.firstCandidateStrokeCount);
				data.mSubmitFirstCharacter=false;
				data.firstCandidateStrokeCount = 0;
			}
		} 
		if (m_SIP != null) {
			m_SIP.recognize(isQbankRecognizeCandidate);
		}
	}

	/**
	 * The manual panel is always shown in the opposite state to m_SIP: visible while m_SIP is
	 * hidden during writing, and hidden otherwise.
	 */
	private void setSIPVisibility(int visibility) {
		m_SIP.setSIPVisibility(visibility);
		if (mManualPanel != null) {
			if (visibility == View.VISIBLE) {
				mManualPanel.setVisibility(View.INVISIBLE);
			} else {
				mManualPanel.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	    // Runs on every layout for SIP ID 17 when property 31 is zero. addManualPanel builds the
	    // panel once and attaches it only if it has no parent.
	    if (m_SIP != null && m_SIP.getHandwritingSipID() == 17
	    		&& HTCIMMData.mPPConfigProperty.getProperty(31) == 0) {
			addManualPanel();
		}
	}

	private LinearLayout mManualPanel;
	
	/**
	 * Builds a vertical delete and submit column with equal weights. Delete resets the input
	 * method's stroke and this view; submit asks m_SIP to commit. The panel is placed over the
	 * right edge of this view, pulled up by mHTCIMMViewHeight, and starts hidden.
	 */
	private void addManualPanel() {
		ViewGroup parent = (ViewGroup) getParent();
		if (parent != null) {
			Resources res = m_context.getResources();
			IMEKeyButton deleteButton, submitButton;
			float lengthScale = SIPUtils.getLengthScale(res);
			if (mManualPanel == null) {
				
				mManualPanel = new LinearLayout(m_context);
				mManualPanel.setOrientation(LinearLayout.VERTICAL);
				//For Delete Button
				deleteButton = new IMEKeyButton(m_context);
				deleteButton.setBackgroundResource(R.drawable.handwriting_key);
				deleteButton.setIcon(R.drawable.ic_ime_keyboard_backspace);
				deleteButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (HTCIMMData.mCurrIM != null && HTCIMMData.mCurrIM instanceof PPInputMethod)
							((PPInputMethod)HTCIMMData.mCurrIM).resetPPStroke();
						resetStrokeView();
					}
				});

				//For Submit Button
				submitButton = new IMEKeyButton(m_context);
				submitButton.setBackgroundResource(R.drawable.handwriting_key);
				submitButton.setIcon(R.drawable.ic_ime_keyboard_enter_inv);
				submitButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						m_SIP.submitCandidate();
					}
				});
				mManualPanel.addView(deleteButton, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
				mManualPanel.addView(submitButton, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
				int margin = SIPUtils.round(res
						.getDimension(R.dimen.mp_btn_margin_height)
						* lengthScale);
				((LayoutParams)deleteButton.getLayoutParams()).bottomMargin = margin/2;
				// An odd margin gives the extra pixel to the submit button. Example: 5 gives a
				// delete bottom margin of 2 and a submit top margin of 3.
				if(margin %2 == 0)
					((LayoutParams)submitButton.getLayoutParams()).topMargin = margin/2;
				else
					((LayoutParams)submitButton.getLayoutParams()).topMargin = margin/2 + 1;
				//For setting padding
				int padding = SIPUtils.round(res.getDimension(R.dimen.mp_btn_margin_width) * lengthScale);
				int paddingHeight = SIPUtils.round(res.getDimension(R.dimen.mp_mainview_margin_height) * lengthScale);
				mManualPanel.setPadding(padding, paddingHeight, padding, paddingHeight);
				
			}
			if(mManualPanel.getParent() == null) {
				int panelWidth = SIPUtils.round(res
						.getDimension(R.dimen.mp_panel_width) * lengthScale) + mManualPanel.getPaddingLeft() + mManualPanel.getPaddingRight();//for hit target
				LayoutParams params = new LayoutParams(
						panelWidth, HTCIMMData.mHTCIMMViewHeight, 0.0f);
				params.topMargin = -HTCIMMData.mHTCIMMViewHeight;
				params.leftMargin = getWidth() - panelWidth;
				
				parent.addView(mManualPanel, params);
			}
		}
		mManualPanel.setVisibility(View.INVISIBLE);	
	}
	
	
	//================其他变量跟图片位置记录相关数据=======================================
    private final int DUMP_LOG = 2;
	private final String LOG_TITLE = "PPStrokeView";
	private final String LOG_CLASS = "[PPStrokeView] ";     
        
	private Context m_context;	
	private final int MSG_CHECK_HAND_WRITE_STATE	= 1;
	private final int MSG_UPDATE_ANIMATION = 2;
	private final int MSG_MOTION_LONGPRESS = 4;
	/**
	 * Marks that no previous integer position exists since the last down.
	 */
	private final int UNKNOWN_POS			= -100;	
	private final int MIN_DIFF_FOR_FIRST_STROKE = 10;
	private final int MIN_DIFF_FOR_FIRST_STROKE_QVGA = 6;
    	
	/**
	 * Animation frames are 20 ms apart, so the 36 frames of the clear animation take about 720 ms.
	 */
	private final int INTERVAL_UPDATE_ANIMATION = 20;	
	private final int INTERVAL_CHECK_STROKE_FINISH = 50;
	private final int TOTAL_ANIMATE_FRAMES = 36;
	private final int MAX_ROTATE_ANGLE_Y = 360;
	
	private int m_nPenColor;
	private int m_nPenType;
	private int m_nPenWidth;	
	private int m_nPreX;
	private int m_nPreY;
	int m_nCurX;
	int m_nCurY;
	private int m_nCurWidth;
	private float m_fCurSize;
	private boolean m_bCurDown;
	private float m_fPreKeyDownX;
	private float m_fPreKeyDownY;
	private float m_fStrokeCurveEndX;
	private float m_fStrokeCurveEndY;
	private float m_fPreX;
	private float m_fPreY;
	private boolean m_bMultiTouched;
	
	public PPStroke		m_stroke;
	public ArrayList<PointF>	m_arrayStrokePoints;
	private ArrayList<Integer> m_StrokePointsCount;//计算每个path的点数总和	
	private ArrayList<Path> m_StrokePaintPath;
	private ArrayList<Integer> m_drawPointsCount;//计算每个path的点数总和	
	private ArrayList<PointF>	m_DrawPoints;//画笔划原始点的集合
	HandwriteBaseSIP	m_SIP;
	private int					m_nResolution;	//分辨率号	
	private Path				m_OneStrokePath;
	
	public final int HVGA	= 1;
	public final int QVGA	= 2;
	public final int WVGA	= 3;
		
	//每次暂停时将刷新区域扩大，
	private final float STROKE_TOLERANCE = 3.0f;
	/**
	 * Padding, in pixels, added around each point when building dirty rectangles for the smoothed
	 * path.
	 */
	private int		m_InvalidateExtraBorder = 10;
	private Rect    m_rcInvalidPaint = new Rect();
	/**
	 * Replaced in initVariable, and used to find the midline that splits characters in continuous
	 * input.
	 */
	private int		mLandPanelWidth = 320;
	
		//3个分量储存角速度,依次为x,y,和z方向的角位移量
	private boolean	m_bEnableAnimation;					//是否使用动画
	private int 	m_nCurrentAnimationFrame;
	private int 	m_nAnimateDegree[];
	private int 	m_nAnimateTranslate[];		
	private float	m_nAnimateScale[];		
	boolean			m_bFinishAnimation;	
    private Canvas	m_canvasBack;
    private Bitmap	m_bmpBack	=	null;
	private Paint 	m_paintBack, m_paintStroke;
	
	private Paint 	m_paintBound;

	boolean mIslongPressed;

	private int[]	mLocation = new int[2];
	/**
	 * Nonzero shifts touch Y by the extended area's height. The value 2 also hides m_SIP on move,
	 * and every lift sets it back to 0 unless a long press happened.
	 */
	private int mExtendedFlag = 0;
	
	//================其他变量跟图片位置记录相关数据=======================================
}
