/*
 * Draws a pulsing highlight over a keyboard key inside a PopupWindow: a radial-gradient disc with
 * a ring for ordinary keys, or a stroked rectangle for the space key. init must supply the
 * background view first. setDisplayLocation then works out the popup's size and window position,
 * and show opens or moves the popup and restarts the pulse. Each onDraw posts MSG_UPDATE to
 * mHandler 100 ms ahead, and handling it invalidates again. Redraws therefore repeat until dismiss
 * sends MSG_CANCEL_UPDATE, which drops the pending message.
 */
package com.htc.sense.ime.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.htc.sense.ime.NonAndroidSDK;
import com.htc.sense.ime.R;
import com.htc.sense.ime.ezsip.Keyboard;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.SIPUtils;

public class TutorialTouchZone extends View {

	/**
	 * Popup size in pixels, set by setDisplayLocation: the key's own size for the space key,
	 * otherwise a square of side 2 * mRadius.
	 */
	private int mTouchWidth = 0;
	private int mTouchHeight = 0;
	// [START] parameters for blink effect
	private int mLineWidth = 5;
	/**
	 * Theme highlight colour shared by the gradient fill, the ring and the space-key rectangle
	 * paint.
	 */
	private int mBoarderColor;
	/**
	 * Fraction of the drawn width used as the gradient radius: the resource integer divided by
	 * 100, so 50 gives 0.5.
	 */
	private float mGradientFactor = 0;
	// [END] parameters for blink effect
	private int mRadius = 0;
	/**
	 * circle draws the outlined ring and gCircle the radial fill beneath it; both get new bounds
	 * on every onDraw.
	 */
	private ShapeDrawable circle = new ShapeDrawable(new OvalShape());
	private GradientDrawable gCircle = null;
	private Rect mRect = new Rect();
	private Paint mPaint = null;

	private PopupWindow mTurtorialTouchWindow = null;
	private View mBGView = null;

	/**
	 * Set by setDisplayLocation and read by onDraw to choose between the rectangle and the circle
	 * drawing.
	 */
	private boolean isSpaceKey = false;

	private static final int DEBUG = 2;	// Logcat ctrl: debug
	private static final String TAG = "TutorialTouchZone";
	
	// event for TutorialTouchZone
	private static final int MSG_UPDATE = 0;
	private static final int MSG_CANCEL_UPDATE = 1;

	private static final int INIT_ALPHA = 255;
	/**
	 * alpha is reset to INIT_ALPHA by show and applied to the gradient fill; lx and ly are the
	 * popup's window position from setDisplayLocation.
	 */
	private int alpha = INIT_ALPHA;
	private int lx = 0;	// left
	private int ly = 0;	// top

	/**
	 * Pulse state: interpolationValue moves by colorInterval (+1 or -1) each frame and turns round
	 * at 0 and COLOR_SCALE.
	 */
	private int colorInterval = 1;
	private int interpolationValue = 0;
	private static final int COLOR_SCALE = 5;

	public TutorialTouchZone(Activity ima) {
		super(ima, null);

		final Resources res = ima.getResources();
		final float lengthScale = SIPUtils.getLengthScale(res);

		mBoarderColor = NonAndroidSDK.HtcThemeUtilForService.sIMEColorHighlight;
		// The gradient starts with the highlight colour's alpha byte cleared, so it is transparent
		// at the centre, and reaches the opaque colour at the gradient radius.
		gCircle = new GradientDrawable(
				Orientation.BOTTOM_TOP, new int[] {
						mBoarderColor & 0x00ffffff, mBoarderColor });
		gCircle.setGradientType(GradientDrawable.RADIAL_GRADIENT);

		mLineWidth = SIPUtils.round(res
				.getDimension(R.dimen.tutorial_touch_zone_line_width)
				* lengthScale);

		mRadius = SIPUtils.round(res
				.getDimension(R.dimen.tutorial_touch_zone_radius)
				* lengthScale);

		mGradientFactor = (res
				.getInteger(R.integer.tutorial_touch_zone_gradient_factor)/100.0f);

		mPaint = new Paint();
		mPaint.setColor(mBoarderColor);
		mPaint.setStrokeWidth(mLineWidth * 2);
		mPaint.setStyle(Style.STROKE);

		// The popup hosts this view with no background. Clipping is off, so it may extend past the
		// screen edge. It is not touchable, so touches pass through.
		mTurtorialTouchWindow = new PopupWindow(getContext());
		mTurtorialTouchWindow.setContentView(this);
		mTurtorialTouchWindow.setBackgroundDrawable(null);
		mTurtorialTouchWindow.setClippingEnabled(false);
		mTurtorialTouchWindow.setTouchable(false);
	}

	/**
	 * Must be called before setDisplayLocation, which reads bgView's window position, and before
	 * show, which does nothing while bgView is null.
	 */
	public void init(View bgView) {
		mBGView = bgView;
	}

	public int getRadius() {
		return mRadius;
	}

	/**
	 * Only bgView's vertical window offset is added; key.x is used as is. Example for an ordinary
	 * key: mRadius 40, key.x 100, width 60 gives a side of 80 and cx = 100 - (80 - 60) / 2 = 90,
	 * centring the circle on the key.
	 */
	public void setDisplayLocation(Keyboard.Key key, boolean isSpace) {
		final int[] screenLocation = new int[2];
		mBGView.getLocationInWindow(screenLocation);
		
		int cx = key.x;
		int cy = key.y;
		
		if (isSpace) {
			isSpaceKey = true;
			mTouchWidth = key.width;
			mTouchHeight= key.height;
		} else {
			isSpaceKey = false;
			mTouchWidth = mTouchHeight = (mRadius << 1);
			cx -= (mTouchWidth - key.width)/2;
			cy -= (mTouchHeight - key.height)/2;
		}
		
		lx = cx;
		ly = cy + screenLocation[1];

		if (IMELog.isLoggable(DEBUG))
			IMELog.i(false, TAG, "[setDisplayLocation] lx= " + lx + " ly= " + ly);
	}
	
	/**
	 * If the popup is already showing, it is moved and resized. Otherwise it opens only when
	 * bgView has a window token. Either way the pending update is removed, the pulse restarts from
	 * step 0, and invalidate starts the redraw loop again.
	 */
	public void show() {
		if (null == mTurtorialTouchWindow || null == mBGView) {
			return;
		}

		mHandler.removeMessages(MSG_UPDATE);

		if (IMELog.isLoggable(DEBUG)) {
			IMELog.i(false, TAG, "[show] mBGView= " + mBGView);
		}

		if (mTurtorialTouchWindow.isShowing()) {
			mTurtorialTouchWindow.update(lx, ly, mTouchWidth, mTouchHeight);
		} else {
			if (IMELog.isLoggable(DEBUG)) {
				IMELog.i(false, TAG, "[show] getMeasuredWidth()= " + getMeasuredWidth()
						+ " getWidth()=" + getWidth());
			}
			mTurtorialTouchWindow.setWidth(mTouchWidth);
			mTurtorialTouchWindow.setHeight(mTouchHeight);
			if (mBGView != null && mBGView.getWindowToken() != null) {
				mTurtorialTouchWindow.showAtLocation(mBGView, Gravity.NO_GRAVITY, lx, ly);
			}
		}

		alpha = INIT_ALPHA;
		colorInterval= 1;
		interpolationValue = 0;
		invalidate();
	}
	
	/**
	 * The cancel goes through the handler queue, where it removes the delayed MSG_UPDATE posted by
	 * the last frame.
	 */
	public void dismiss() {
		if (null != mTurtorialTouchWindow) {
			if (mTurtorialTouchWindow.isShowing()) {
				mTurtorialTouchWindow.dismiss();
			}
			// cancel update
			mHandler.sendEmptyMessage(MSG_CANCEL_UPDATE);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		final int t = getTop();
		final int b = getBottom();
		final int l = getLeft();
		final int r = getRight();

		if (!isSpaceKey) {
			// circle with gradient
			gCircle.setShape(GradientDrawable.RADIAL_GRADIENT);
			gCircle.setBounds(l, t, r, b);
			mRect = gCircle.getBounds();
			// For example, a width of 80 with factor 0.5 gives a gradient radius of 40.
			gCircle.setGradientRadius(mRect.width() * mGradientFactor);
			gCircle.setAlpha(alpha);
			gCircle.draw(canvas);

			// circle with border line
			final int lineW = (mLineWidth >> 1);
			circle.setBounds(l + lineW, t + lineW, r - lineW, b - lineW);
			// The ring colour pulses between the full colour at step 0 and the same colour with
			// its alpha masked by 0x88 at step COLOR_SCALE.
			circle.getPaint().setColor(colorInterpolation(
					mBoarderColor, (mBoarderColor & 0x88ffffff), interpolationValue, COLOR_SCALE));
			circle.getPaint().setStyle(Style.STROKE);
			circle.getPaint().setStrokeWidth(mLineWidth);
			circle.draw(canvas);
		} else {
			// space key
			mRect.set(l, t, r, b);
			canvas.drawRect(mRect, mPaint);
		}

		// Each frame schedules the next one 100 ms later, so drawing repeats until
		// MSG_CANCEL_UPDATE removes the pending message.
		mHandler.sendEmptyMessageDelayed(MSG_UPDATE, 100);

		// color interpolation
		if (interpolationValue == COLOR_SCALE) {
			colorInterval = -1;
		} else if (interpolationValue == 0) {
			colorInterval = 1;
		}
		interpolationValue = (interpolationValue + colorInterval) % (COLOR_SCALE+1);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (IMELog.isLoggable(DEBUG)) {
			IMELog.i(false, TAG, "[TutorialTouchZone::onTouchEvent] event= " + e);
		}
		// cancel all touch event in the TutorialTouchZone
		return false;
	}

	/**
	 * MSG_UPDATE triggers the next redraw; MSG_CANCEL_UPDATE drops one that is still pending.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_UPDATE:
					invalidate();
					break;
				case MSG_CANCEL_UPDATE:
					removeMessages(MSG_UPDATE);
					break;
				default:
					super.handleMessage(msg);
			}
		}
	};

	// ARGB_8888
	private int colorInterpolation(
			int iFrom, int iTo, int iCurr, int totalCount) {
		int rst;

		int a1 = iFrom & 0xff000000;
		a1 >>= 24;

		int r1 = iFrom & 0x00ff0000;
		r1 >>= 16;

		int g1 = iFrom & 0x0000ff00;
		g1 >>= 8;

		int b1 = iFrom & 0x000000ff;

		a1 += (((iTo & 0xff000000) >> 24) - a1) * iCurr / totalCount;
		r1 += (((iTo & 0x00ff0000) >> 16) - r1) * iCurr / totalCount;
		g1 += (((iTo & 0x0000ff00) >> 8) - g1) * iCurr / totalCount;
		b1 += ((iTo & 0x000000ff) - b1) * iCurr / totalCount;

		rst = ((a1 << 24) | (r1 << 16) | (g1 << 8) | b1);

		return rst;
	}
}
