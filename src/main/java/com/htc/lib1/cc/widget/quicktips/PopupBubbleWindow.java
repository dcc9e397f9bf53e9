/*
 * Shows a bubble-shaped popup as a window added straight through the WindowManager, either at a
 * fixed spot with no arrow or next to an anchor view with an arrow pointing at it. The view given
 * to setAnchorView is the content; when a background drawable exists, it is wrapped in a
 * PopupBubbleContainer that draws the panel. For anchored display, layoutPopup places and may
 * shrink the bubble, then layoutArrow places the arrow against it. buildCombinedParams merges both
 * into one window and tells the container where to draw the arrow. The last bubble and arrow
 * layouts are kept in fields so update can redo the same steps and push a new window layout only
 * when something differs. Scroll and global-layout listeners go on the anchor's view tree through
 * weak references and are removed on dismiss.
 */
package com.htc.lib1.cc.widget.quicktips;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.IBinder;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.htc.lib1.cc.Attrs;
import com.htc.lib1.cc.Colors;
import com.htc.lib1.cc.Dimens;
import com.htc.lib1.cc.Drawables;
import com.htc.lib1.cc.Styleables;
import com.htc.lib1.cc.Styles;
import com.htc.lib1.cc.util.WindowHelper;

import java.lang.ref.WeakReference;

/**
 * Holds the popup's settings, its two window layouts and the anchor listeners. One instance shows
 * at most one popup at a time, because each show call returns early while showing is true.
 */
public class PopupBubbleWindow {
    /** Arrow directions, named after where the popup is placed relative to the anchor. */
    private static final int DIRECTION_AUTO = 0;
    /**
     * ABOVE and BELOW center the bubble horizontally on the anchor; AUTO, declared just before, is
     * replaced by one of these two the first time layoutPopup runs.
     */
    private static final int DIRECTION_ABOVE = 1;
    private static final int DIRECTION_BELOW = 2;
    /**
     * LEFT and RIGHT center the bubble vertically on the anchor and size the arrow from the
     * quarter-turned arrow bitmaps.
     */
    private static final int DIRECTION_LEFT = 3;
    private static final int DIRECTION_RIGHT = 4;
    /** Popup shown at a fixed location, without arrow. */
    private static final int DIRECTION_NONE = 5;
    
    /**
     * Obtained in the constructor; setAnchorView fetches it again only when it is null. Adding and
     * removing the window are each skipped while it is null.
     */
    private WindowManager windowManager;
    /**
     * Anchor that holds the global layout listener; it is weak so the popup does not keep that
     * view tree alive, and removeLayoutListener clears it.
     */
    protected WeakReference<View> layoutRef;
    /**
     * Built once in loadDrawables: arrowDrawable is the shadowed arrow as loaded, and the flipped,
     * right and left variants are copies of its bitmap turned by 180, 90 and -90 degrees.
     */
    Drawable arrowDrawableRight;
    Drawable arrowDrawableLeft;
    Drawable arrowDrawableFlipped;
    Drawable arrowDrawable;
    /**
     * When non-null it is invoked from the finally block of dismissPopup, so it runs even if
     * removing the window threw.
     */
    private PopupWindow.OnDismissListener dismissListener;
    /** Current width of the popup. */
    private int popupWidth;
   
    /** Current height of the popup. */
    private int popupHeight;
    
    /**
     * Bubble width and height as last set up or resized. layoutPopup places ABOVE and side bubbles
     * with lastHeight rather than the params height, and clipping compares against lastWidth.
     */
    private int lastWidth;
    
    /**
     * Set by setupContentView and by update when a resize passes an explicit height; there,
     * MATCH_PARENT means keep this value.
     */
    private int lastHeight;

    /** Anchor we last attached to. */
    private WeakReference<View> anchorRef;

    /** Content view shown in the popup. */
    View anchorView;
    
    private int unusedGravity = -1;

    /** Input method mode. */
    private int inputMode = 0;
    
    /** Soft input mode of the popup window. */
    private int softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED;
    
    /** Type of window we create. */
    private int windowType = LayoutParams.TYPE_APPLICATION_PANEL;

    /**
     * Whether cheek presses are ignored.
     */
    private boolean extendedFlag=false;

    /** Whether the popup receives touch events. */
    private boolean touchModal = true;

    /** Whether the user asked for watching outside touches. */
    private boolean watchOutside = false;

    /** Whether the user asked to forcibly layout in screen. */
    private boolean layoutInScreen;

    /** Whether the user asked for popup to respect screen edges. */
    private boolean limitsToScreen = true;

    /** Window animation style for enter/exit. */
    private int animationStyle = -1;

    /** Whether the popup was shown as a drop-down of an anchor. */
    private boolean anchored;

    /** Internal flag to track when we've already been dismissed. */
    private boolean dismissed = true;
    
    /** Whether the popup can take focus. */
    private boolean focusable;;

    /** Container for the popup window. */
    private View popupView;

    /** Padding present on the background drawable. */
    Rect backgroundPadding = new Rect();

    /** Upper bound for popup width including padding. */
    private int maxWidthWithPadding = ViewGroup.LayoutParams.WRAP_CONTENT;

    /** Upper bound for popup height including padding. */
    private int maxHeightWithPadding = ViewGroup.LayoutParams.WRAP_CONTENT;

    /** Upper bound for popup width. */
    private int maxWidth = ViewGroup.LayoutParams.WRAP_CONTENT;

    /** Upper bound for popup height. */
    private int maxHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    /** Upper bound for popup height. */
    private int maxHeightFallback = ViewGroup.LayoutParams.WRAP_CONTENT;
    
    /** Default for popup width. */
    private int defaultWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    
    /** Requested width mode. */
    private int requestedWidth;
    
    /** Measured or set width of the content. */
    private int contentWidth;
    
    /** Measured or set height of the content. */
    private int contentHeight;
    
    /** Whether the size bounds are computed from the shorter and longer screen sides. */
    private boolean useScreenRatio=true;

    /** Requested height mode. */
    private int requestedHeight;

    /** Horizontal offset of the last show call. */
    protected int anchorOffsetX=0;
    /** Vertical offset of the last show call. */
    protected int anchorOffsetY=0;

    /** Whether this popup is touchable. */
    protected boolean touchable = true;

    /** Whether the popup is fitted to the screen edges. */
    private boolean clipToScreen;

    /** Whether the direction must be recomputed because the anchor had no height. */
    private boolean needsRecalc = false;

    /** Horizontal offset used when last attached to the anchor. */
    private int anchorX;

    /** Vertical offset used when last attached to the anchor. */
    private int anchorY;

    private final int defaultDurationConst=100;
    
    
    /** Scroll changed listener. */
    private ViewTreeObserver.OnScrollChangedListener scrollListener = new ScrollChangeListener(this);
    /** Global layout changed listener. */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new LayoutChangeListener(this);
    /**
     * Set true before the window is added and false only in dismissPopup's finally block; the show
     * and update calls check it first.
     */
    private boolean showing;
    View.OnTouchListener touchListener;
    private boolean enabled=true;
    /**
     * Comes from the constructor; setAnchorView falls back to the anchor's context only when this
     * is null.
     */
    private Context context;
    /**
     * Results of the last layoutPopup and layoutArrow. layoutArrow reads popupLayoutParams to
     * clamp the arrow, so layoutPopup must run first; update reuses and changes both objects in
     * place.
     */
    private WindowManager.LayoutParams popupLayoutParams = null;
    private WindowManager.LayoutParams arrowLayoutParams = null;

    /**
     * These margins are static, so each construction overwrites them for every instance with the
     * dimensions from the newest context.
     */
    protected static int marginLarge;
    protected static int marginMedium;
    protected static int marginSmall;
    protected static int marginExtraSmall;
    protected static int spacing;
    protected static int bubbleMargin = 0;
    /**
     * Shadowed panel drawable. When non-null, its padding feeds the backgroundPadding fields and
     * the content is wrapped in a PopupBubbleContainer; otherwise the content view itself becomes
     * the window.
     */
    protected Drawable bubbleBackground;
    

    /** Difference between the anchor's y position on screen and in its window. */
    private int anchorYDelta=0;

    protected int extraOffset;
    /**
     * Holds one of the DIRECTION constants and is shared by the layout, animation and merge steps.
     * showAtLocation overwrites it with DIRECTION_NONE, and layoutPopup overwrites it when
     * resolving AUTO.
     */
    protected int arrowDirection;
    /**
     * Gaps between anchor and bubble are arrowMarginTop vertically and arrowMarginSide
     * horizontally, one medium margin each. The minimum distances to the display edges,
     * screenMargin and screenMarginSide, are three extra-small margins each.
     */
    protected int arrowMarginTop;
    protected int screenMargin;
    protected int arrowMarginSide;
    protected int screenMarginSide;
    /**
     * Padding of bubbleBackground, read once in the constructor. The visible panel sits inside
     * this padding, so position formulas subtract it to line the panel edge, not the drawable
     * edge, up with the margins.
     */
    protected int backgroundPaddingLeft;
    protected int backgroundPaddingTop;
    protected int backgroundPaddingRight;
    protected int backgroundPaddingBottom;

    /**
     * Subtracted from the height bounds in updateSizes.
     */
    private int footerWidth;

    /**
     * Multiply color from the theme, used to tint the arrow.
     */
    protected int arrowColor;
    /**
     * Location arrays refilled by layoutPopup and layoutArrow on every layout.
     */
    int[] anchorLocationInWindow = new int[2];
    /**
     * Display size cached by updateSizes; a change in width triggers recomputing the bounds.
     */
    private int screenWidth;
    private int screenHeight;
    private int[] anchorLocationOnScreen = new int[2];
    /**
     * Minimum distance between the arrow and the ends of the bubble's padded edge, enforced in
     * layoutArrow.
     */
    private int triangleEdgeLimit;
    /**
     * Extra shift set by setXOffset. layoutArrow adds it to the arrow's x for ABOVE and BELOW and
     * to its y for LEFT and RIGHT; the bubble itself is not moved by it.
     */
    private int xOffset;
    /**
     * Private and only set to 0 in the constructor, so it currently adds nothing to the arrow
     * position and combined width formulas that use it.
     */
    private int arrowOffset;
    private Rect windowFrame = new Rect();

    protected Drawable shadowDrawable;
    protected PopupWindow.OnDismissListener externalDismissListener;

    
    /**
     * The constructors chain down to the four-argument one, defaulting attrs to null, the style
     * attribute to Attrs.popupBubbleWindowStyle and the style resource to 0.
     */
    public PopupBubbleWindow(Context context) {
        this(context, null);
    }
    
    public PopupBubbleWindow(Context context, AttributeSet attrs) {
        this(context, attrs, Attrs.popupBubbleWindowStyle);
    }
 
    public PopupBubbleWindow(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle,0);
        
    }

    /**
     * Reads theme colors and the animation style, loads and turns the arrow drawables, and caches
     * margins and padding. Size bounds are computed last; the context must supply resources and
     * the window service.
     */
    public PopupBubbleWindow(Context context, AttributeSet attrs, int defStyle, int styleRes) {
        this.context=context;
        Resources r = context.getResources();
        windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        TypedArray arrayMultiplyColor = context.obtainStyledAttributes(new int[] {
            Attrs.multiply_color
        });
        // Uses the theme's multiply color, falling back to the Colors.multiply_color resource when
        // the attribute is absent.
        arrowColor = arrayMultiplyColor.getColor(0, context.getResources().getColor(Colors.multiply_color));
        arrayMultiplyColor.recycle();
        TypedArray dra = context.obtainStyledAttributes(attrs, Styleables.PopupBubbleWindow, defStyle, styleRes);
        int resColor = dra.getResourceId(Styleables.PopupBubbleWindow_popupBubbleAnimationStyle, -1);
        // -1 means no explicit animation. The library's default bubble animation style is mapped
        // to -1 as well, so computeAnimation then picks a direction-based animation.
        animationStyle = (resColor == Styles.HtcAnimation_PopupBubbleWindow) ? -1 : resColor;
        dra.recycle();
        bubbleBackground=r.getDrawable(Drawables.tips_panel_shadow);
        loadDrawables(r);

        // The int casts truncate each dimension to whole pixels.
        marginLarge = (int)context.getResources().getDimension(Dimens.margin_l);
        marginMedium = (int)context.getResources().getDimension(Dimens.margin_m);
        marginSmall = (int)context.getResources().getDimension(Dimens.margin_s);
        marginExtraSmall = (int)context.getResources().getDimension(Dimens.margin_xs);
        spacing = (int)context.getResources().getDimension(Dimens.spacing);
        bubbleMargin = marginMedium * 3;
        arrowOffset = 0;

        arrowMarginTop = marginMedium;
        screenMargin = marginExtraSmall*3;
        arrowMarginSide = marginMedium;
        screenMarginSide = marginExtraSmall*3;

        footerWidth = r.getDimensionPixelSize(Dimens.htc_footer_width);
        triangleEdgeLimit = (int)r.getDimension(Dimens.triangle_edge_limit);
        // Background padding is cached once in the four fields; without a background, every
        // padding is zero.
        Rect bounds = new Rect();
        if(bubbleBackground != null){
            bubbleBackground.getPadding(bounds);
            backgroundPaddingLeft=bounds.left;
            backgroundPaddingTop=bounds.top;
            backgroundPaddingRight=bounds.right;
            backgroundPaddingBottom=bounds.bottom;
        }else{
            backgroundPaddingLeft = backgroundPaddingRight = 0;
            backgroundPaddingBottom = backgroundPaddingTop = 0;
        }
        // Runs last because the bounds depend on marginMedium, footerWidth and the background.
        updateSizes();
    }

    /**
     * Recomputes size bounds from the display metrics, but only when the display width differs
     * from the cached one. With useScreenRatio, maxHeight is 70% of the shorter side minus a
     * medium margin: on a 1080x1920 display with a 30-pixel margin, that is 1080*0.7-30 = 726. The
     * fallback is 60% of the longer side minus the margin and the footer width.
     */
    protected void updateSizes() {
        DisplayMetrics dm=context.getResources().getDisplayMetrics();
        // The first call passes for any nonzero display width because screenWidth starts at 0.
        if((dm!=null)&&(dm.widthPixels!=screenWidth)){
            screenWidth=dm.widthPixels;
            screenHeight=dm.heightPixels;
            // The width bound leaves one medium margin on each side, for example 1080 - 2*30 =
            // 1020 pixels.
            maxWidth = maxWidthWithPadding = screenWidth-marginMedium*2;
            boolean isPortrait = screenWidth<screenHeight;
            if (useScreenRatio) {
                maxHeight = maxHeightWithPadding = (int)(Math.min(dm.widthPixels, dm.heightPixels)*0.7 - marginMedium);
                maxHeightFallback = (int)(Math.max(dm.widthPixels, dm.heightPixels)*0.6 - marginMedium - footerWidth);
            } else {
                // Without the screen ratio, portrait and landscape base the bound on different
                // sides; in landscape the fallback equals the main bound.
                if (isPortrait) {
                    maxHeight = maxHeightWithPadding = (int)(screenWidth*0.7 - marginMedium);
                    maxHeightFallback = (int)(screenHeight*0.6 - marginMedium - footerWidth);
                } else {
                    maxHeight = maxHeightWithPadding = (int)(screenWidth*0.6 - marginMedium - footerWidth);
                    maxHeightFallback = maxHeight;
                }
            }
            // The WithPadding variants add the drawable's padding on top of the bounds.
            Drawable drawable = getBackground();
            if (drawable!=null) {
                drawable.getPadding(backgroundPadding);
                maxHeightWithPadding = maxHeight + backgroundPadding.left + backgroundPadding.right;
                maxWidthWithPadding = maxWidth + backgroundPadding.left + backgroundPadding.right;
            }
        }
    }

    /**
     * Tints the arrow bitmap, stacks it over its shadow in a LayerDrawable, renders the stack into
     * a bitmap and makes turned copies. Both resources must be BitmapDrawables, or the casts throw
     * ClassCastException.
     */
    protected void loadDrawables(Resources r) {

        arrowDrawable=r.getDrawable(Drawables.common_popupmenu_arrow);
        // tintDrawable mutates the drawable first, so the tint does not reach other users of the
        // same resource.
        arrowDrawable=tintDrawable(arrowDrawable, arrowColor);
        Drawable drawable=arrowDrawable;
        BitmapDrawable arrowDrawableTemp=((BitmapDrawable)drawable);
        // Pins the arrow to the bottom center of its bounds inside the layer stack, while the
        // shadow is centered.
        arrowDrawableTemp.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

        Drawable[] layers=new Drawable[2];
        Drawable shadowdrawable=r.getDrawable(Drawables.tips_arrow_shadow);
        BitmapDrawable shadowDrawableTemp=((BitmapDrawable)shadowdrawable);
        shadowDrawableTemp.setGravity(Gravity.CENTER);

        layers[0]=(Drawable)shadowDrawableTemp;
        layers[1]=(Drawable)arrowDrawableTemp;
        // Layer 0 is drawn first, so the shadow lies under the arrow.
        arrowDrawable= new LayerDrawable(layers);
        // The stack is drawn once into a bitmap so Matrix rotation can be applied; the unturned
        // arrowDrawable stays the LayerDrawable.
        Bitmap bitmap = drawableToBitmap(arrowDrawable);
        arrowDrawableFlipped=rotateDrawable(bitmap,180);
        arrowDrawableRight=rotateDrawable(bitmap,90);
        arrowDrawableLeft=rotateDrawable(bitmap,-90);
        // The source bitmap can be recycled because each turned copy was created as a new bitmap.
        bitmap.recycle();
    }
    
    /**
     * Turns the whole bitmap with filtering. For 90 and -90 degrees the result's width and height
     * are swapped, which createArrowParams relies on when sizing side arrows.
     */
    private Drawable rotateDrawable(Bitmap bitmap, float rotateDegree) {
        Matrix matrix=new Matrix();
        matrix.postRotate(rotateDegree);
        Bitmap rotateBitmap
        = Bitmap.createBitmap(bitmap, 0,0,bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return new BitmapDrawable(this.context.getResources(),rotateBitmap);
    }
    
    /**
     * Uses ARGB_8888 unless the drawable reports itself opaque, so the arrow's transparent areas
     * survive. The intrinsic size must be positive, because createBitmap rejects zero or negative
     * sizes. Setting the bounds here also changes the drawable's own bounds.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }
    
    /**
     * SRC_ATOP paints the color only where the drawable already has pixels, keeping its alpha
     * shape. The same object is mutated and returned.
     */
    protected static Drawable tintDrawable(Drawable drawable, int color) {
        drawable.mutate().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        return drawable;
    }

    /**
     * Top of the visible display frame of the view's window; layoutPopup uses it as the upper
     * limit when clipping.
     */
    protected float getVisibleTop(View v) {
        Rect r = new Rect();
        v.getWindowVisibleDisplayFrame(r);
        return r == null ? 0 : r.top;
    }

    /**
     * Also used by updateSizes during construction, before any show call.
     */
    public Drawable getBackground() {
        return bubbleBackground;
    }
    
    public View getAnchorView() {
        return anchorView;
    }

    /**
     * Ignored while the popup is showing, so the content cannot be swapped under a live window.
     * The view given here is the content placed in the bubble, not the view it points at, which
     * showAsDropDown takes separately. Null clears the content and makes later show calls return
     * early.
     */
    public void setAnchorView(View anchor) {
        if(!isShowing()){
            anchorView=anchor;
            if(anchorView!=null){
                if(context==null){
                    context=anchorView.getContext();
                }
                if(windowManager==null){
                    if(context!=null){
                        windowManager=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
                    }
                }
            }
        }
    }

    /**
     * Read by applyPopupFlags at show time and on each update; when false, the window gets
     * FLAG_NOT_FOCUSABLE.
     */
    public void setFocusable(boolean _focusable) {
        focusable=_focusable;
    }

    /**
     * Sets whether the popup watches touches outside of it.
     *
     * @param watch Whether to watch for touches outside the popup.
     */
    public void setWatchOutside(boolean watch) {
        // Read by applyPopupFlags, so a change reaches a showing popup at its next update.
        watchOutside = watch;
    }

    /**
     * Sets whether, when the popup covers the edge of the screen, to forcibly
     * clip it. Note that, depending whether the anchor is on screen, the popup
     * may disregard clipping and be placed partially off-screen.
     *
     * @param clip Whether to clip outside screen bounds.
     */
    public void setClipToScreen(boolean clip) {
        // Turning clipping on also lets layoutPopup shift and shrink the bubble. Turning it off
        // sets limitsToScreen false, so the window gets FLAG_LAYOUT_NO_LIMITS.
        clipToScreen = clip;
        setLimitsToScreen(!clip);
    }

    /**
     * Returns whether the popup window splits touch events.
     *
     * @return Always false.
     */
    public boolean shouldSplitTouch() {
        return false;
    }

    public int getContentHeight() {
        return contentHeight;
    }

    /**
     * createPopupParams copies this into the window height at each show call, so a value set here
     * applies from the next show.
     */
    public void setContentHeight(int _height) {
        contentHeight = _height;
    }
    
    public int getContentWidth() {
        return contentWidth;
    }

    /**
     * Copied into the window width by createPopupParams at the next show.
     */
    public void setContentWidth(int _width) {
        contentWidth=_width;
    }

    /**
     * Test if this popup is showing.
     *
     * @return True if the popup is showing, false otherwise.
     */
    public boolean isShowing() {
        return showing;
    }

    /**
     * Displays the popup at a location, without arrow. Does nothing if the
     * popup is already showing.
     * <p>
     * The default gravity is {@link Gravity#LEFT}{@link Gravity#TOP}.
     * </p>
     *
     * @param isPopupVisible A view to get the window token from.
     * @param gravity The gravity of the popup window, or 0 for the default.
     * @param offsetXDip Horizontal position of the popup.
     * @param offsetYDip Vertical position of the popup.
     */
    public void showAtLocation(View isPopupVisible, int gravity, int offsetXDip, int offsetYDip) {
        // Direction and offsets are stored before the early return, so even a call that shows
        // nothing leaves arrowDirection at DIRECTION_NONE.
        arrowDirection=DIRECTION_NONE;
        anchorOffsetX=offsetXDip;
        anchorOffsetY=offsetYDip;
        // Returns without showing when already shown, when no content was set, or when the given
        // view has no window token because it is not attached yet.
        if(isShowing()||anchorView==null||(isPopupVisible.getWindowToken()==null)){
            return;
        }
        // A fixed-location popup does not follow scrolling, so any scroll listener from an earlier
        // anchored show is dropped; layout changes of the given view are still observed.
        removeScrollListener();
        addLayoutListener(isPopupVisible);
        showing = true;
        anchored = false;
        LayoutParams popupParams=createPopupParams(isPopupVisible.getWindowToken());
        setupContentView(popupParams);
        if(gravity==0){
            gravity = Gravity.LEFT | Gravity.TOP;
        }
        popupParams.gravity=gravity;
        popupParams.x=offsetXDip;
        popupParams.y=offsetYDip;
        // Only negative values are layout constants, so a positive requested size leaves the
        // content size that createPopupParams copied in.
        if(requestedHeight<0){
            popupParams.height=popupHeight=requestedHeight;
        }
        if(requestedWidth<0){
            popupParams.width=popupWidth=requestedWidth;
        }
        
        // a bubble without height is shown 100 pixels high
        if(popupParams!=null){
            if(popupParams.height==0){
                popupParams.height=100;
            }
            // Fixed-location popups use the centered drop-down animation regardless of
            // animationStyle.
            popupParams.windowAnimations = Styles.DropDownCenter;
        }

        // No arrow is drawn for a fixed-location popup, so the container hides its arrow before
        // the window is added.
        PopupBubbleContainer popupBubbleContainer = (PopupBubbleContainer)popupView;
        if(popupBubbleContainer!=null){
            popupBubbleContainer.hideArrow();
        }
        if(popupParams!=null){
            // Only the bubble params are added here; no arrow params are built on this path.
            addPopupToWindow(popupParams);
        }        
    }

    /**
     * Shows the popup next to an anchor view, with an arrow pointing at it.
     * Does nothing if the popup is already showing.
     *
     * @param anchor The view on which to pin the popup window
     * @param xOffset A horizontal offset from the anchor in pixels
     * @param yOffset A vertical offset from the anchor in pixels
     */
    public void showAsDropDown(View anchor, int xOffset, int yOffset) {
        // Same guards as showAtLocation, but here the offsets are recorded only once the call will
        // actually show.
        if(isShowing()||anchorView==null||(anchor.getWindowToken()==null)){
            return;
        }
        anchorOffsetX=xOffset;
        anchorOffsetY=yOffset;
        
        Rect background = new Rect();
        if(bubbleBackground!=null){
            bubbleBackground.getPadding(background);
        }
        if ((requestedWidth == ViewGroup.LayoutParams.WRAP_CONTENT)
            || (requestedHeight == ViewGroup.LayoutParams.WRAP_CONTENT)) {
            anchorView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // When wrapping, the bubble size is the measured content plus background padding: content
        // measured at 200x80 with 10 pixels of padding on each side gives a 220x100 bubble.
        if (requestedWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
            popupWidth=contentWidth=anchorView.getMeasuredWidth()+background.left+background.right;
        }
        if (requestedHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
            popupHeight=contentHeight=anchorView.getMeasuredHeight()+background.top+background.bottom;
        }
        // The scroll listener registration also stores the offsets as anchorX and anchorY, which
        // update reuses when laying out again.
        addScrollListener(anchor, xOffset, yOffset);
        addLayoutListener(anchor);
        showing = true;
        anchored = true;
        // createPopupParams resets popupWidth and popupHeight to the content size, so MATCH_PARENT
        // requests are applied after it.
        WindowManager.LayoutParams popupParams=createPopupParams(anchor.getWindowToken());
        if(requestedWidth==ViewGroup.LayoutParams.MATCH_PARENT){
            popupParams.width=popupWidth=requestedWidth;
        }
        if(requestedHeight==ViewGroup.LayoutParams.MATCH_PARENT){
            popupParams.height=popupHeight=requestedHeight;
        }
        // Must run before layoutPopup because it records lastWidth and lastHeight, which
        // layoutPopup uses for placement.
        setupContentView(popupParams);
        // Resolves AUTO into ABOVE or BELOW, so the arrow params below are created afterwards and
        // layoutArrow sees the final direction.
        layoutPopup(anchor, popupParams, xOffset, yOffset);

        // a bubble without height is shown 100 pixels high
        if(popupParams!=null){
            if(popupParams.height==0){
                popupParams.height=100;
            }
            
        }
        // layoutArrow clamps the arrow against popupLayoutParams, which layoutPopup has just set.
        WindowManager.LayoutParams arrowParams=createArrowParams(anchor.getWindowToken());
        layoutArrow(anchor, arrowParams, xOffset, yOffset);
        LayoutParams combinedParams = null;
        if(popupParams!=null){
            // The animation is chosen from where the arrow sits relative to the bubble; then both
            // layouts are merged into one window that includes the arrow area.
            popupParams.windowAnimations = computeAnimation(popupParams,arrowParams);
            combinedParams = buildCombinedParams(popupParams,arrowParams);
            addPopupToWindow(combinedParams);
        }
    }

    /**
     * Sets the arrow direction: 0 to choose automatically, 1 to place the
     * popup above the anchor, 2 below, 3 on the left and 4 on the right.
     *
     * @param _arrowDirection The direction of the arrow.
     */
    public void setArrowDirection(int _arrowDirection) {
        // Takes effect at the next show or update. AUTO is replaced by a concrete direction on the
        // first layout, and is only chosen again automatically when the anchor had zero height.
        arrowDirection=_arrowDirection;
    }
    /**
     * Wraps the content view in a PopupBubbleContainer when a background is set.
     */
    private void setupContentView(LayoutParams popupParams) {
        ViewGroup.LayoutParams viewParams;
        int anchorHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

        if (anchorView == null || context == null || windowManager == null) {
            throw new IllegalStateException(
                    "You must specify a valid content view by "
                    + "calling setContentView() before attempting to show the popup.");
        }
        if(bubbleBackground!=null){
            viewParams = anchorView.getLayoutParams();
        
            // Content without layout params, or with any height other than WRAP_CONTENT, fills the
            // container's height; only an explicit WRAP_CONTENT keeps its own height.
            if(viewParams==null||viewParams.height!=ViewGroup.LayoutParams.WRAP_CONTENT){
                anchorHeight=ViewGroup.LayoutParams.MATCH_PARENT;
            }else{
                anchorHeight=ViewGroup.LayoutParams.WRAP_CONTENT;
            }
    
            // A new container is created at every show, and the content is added to it.
            // dismissPopup removes the content again so the next show can add it to a fresh
            // container.
            PopupBubbleContainer popupBubbleContainer = new PopupBubbleContainer(this,context);
            LinearLayout.LayoutParams linearParams = null;
            linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, anchorHeight);
                        
            popupBubbleContainer.setBackgroundDrawable(bubbleBackground);
            popupBubbleContainer.addView(anchorView, linearParams);
            popupView=popupBubbleContainer;
        }else{
            popupView=anchorView;
        }
        // The size recorded here, after any MATCH_PARENT override, becomes the baseline that
        // layoutPopup and update work from.
        lastWidth=popupParams.width;
        lastHeight=popupParams.height;
    }
    
    /**
     * Sets the app's package name, adds the view, clears dismissed and then runs the onShow hook,
     * so subclasses see the window already added.
     */
    private void addPopupToWindow(LayoutParams combinedParams) {
        if(context!=null){
            combinedParams.packageName=context.getPackageName();
        }
        if(windowManager!=null){
            windowManager.addView(popupView, combinedParams);
        }
        dismissed = false;
        onShow();

    }

    /**
     * Builds fresh params for the bubble window from the current content size, background opacity,
     * flags, window type and soft input mode. The title includes the instance's hash code in hex.
     */
    private LayoutParams createPopupParams(IBinder token) {
        WindowManager.LayoutParams p = new WindowManager.LayoutParams();
        // These gravity settings put the popup's location at the
        // specified x/y
        // offset without any scaling compensation.
        p.gravity = Gravity.LEFT | Gravity.TOP;
        popupWidth = p.width = contentWidth;
        popupHeight = p.height = contentHeight;
       
        if(bubbleBackground!=null){
            // Drawable opacity values are PixelFormat constants, so they can serve directly as the
            // window format.
            p.format=bubbleBackground.getOpacity();
        }else{
            p.format = PixelFormat.TRANSLUCENT;
        }
        p.flags = applyPopupFlags(p.flags);
        p.type = windowType;
        p.token = token;
        p.softInputMode = softInputMode;
        p.setTitle("PopupWindow:" + Integer.toHexString(hashCode()));
        return p;
    }

    /**
     * Vertical directions take their size from the upright arrow. Side arrows take their width
     * from the left copy and their height from the right copy; both are quarter turns of one
     * bitmap and so have the same size.
     */
    private LayoutParams createArrowParams(IBinder token) {
        LayoutParams arrowParams = new LayoutParams();
        arrowParams.gravity = Gravity.LEFT | Gravity.TOP;
        if((arrowDirection==DIRECTION_ABOVE)||(arrowDirection==DIRECTION_BELOW)||(arrowDirection==DIRECTION_AUTO)){
            arrowParams.width = arrowDrawable.getIntrinsicWidth();
            arrowParams.height = arrowDrawable.getIntrinsicHeight();
        }else{
            if(arrowDrawableLeft!=null){
                arrowParams.width = arrowDrawableLeft.getIntrinsicWidth();
            }
            if(arrowDrawableRight!=null){
                arrowParams.height = arrowDrawableRight.getIntrinsicHeight();
            }
        }
        if(bubbleBackground!=null){
            arrowParams.format=bubbleBackground.getOpacity();
        }else{
            arrowParams.format = PixelFormat.TRANSLUCENT;
        }
        arrowParams.flags = applyArrowFlags(arrowParams.flags);
        arrowParams.type = windowType;
        arrowParams.token = token;
        arrowParams.softInputMode = softInputMode;
        return arrowParams;
    }
    /**
     * Calculate window flags according to whether the popup should be focusable or
     * touchable.
     */
    private int applyPopupFlags(int curFlags) {
        // Clears the masked flags before setting each from the current fields, so a masked setting
        // turned off since the last call is removed. update compares the result with the current
        // flags to detect changes; for example, not focusable with INPUT_METHOD_NEEDED gives
        // FLAG_NOT_FOCUSABLE plus FLAG_ALT_FOCUSABLE_IM.
        curFlags &= ~(WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES |
                          WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                          WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                          WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                          WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                          WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                          WindowManager.LayoutParams.FLAG_SPLIT_TOUCH);
        if (extendedFlag) {
            curFlags |= WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES;
        }
        if (!focusable) {
            curFlags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            if (inputMode == PopupWindow.INPUT_METHOD_NEEDED) {
                curFlags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
            }
        } else if (inputMode == PopupWindow.INPUT_METHOD_NOT_NEEDED) {
            curFlags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        }
        if (!touchModal) {
            curFlags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
        if (watchOutside) {
            curFlags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        }
        if (!limitsToScreen) {
            curFlags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        }
        if (shouldSplitTouch()) {
            curFlags |= WindowManager.LayoutParams.FLAG_SPLIT_TOUCH;
        }
        if (layoutInScreen) {
            curFlags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        }
        return curFlags;
    }
    
    private int applyArrowFlags(int curFlags) {
        // Uses the same mask as applyPopupFlags, but the arrow is always not focusable and not
        // touchable, ignoring the focus, touch-modal and watch-outside settings.
        curFlags &= ~(LayoutParams.FLAG_IGNORE_CHEEK_PRESSES |
                LayoutParams.FLAG_NOT_FOCUSABLE |
                LayoutParams.FLAG_NOT_TOUCHABLE |
                LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                LayoutParams.FLAG_SPLIT_TOUCH);
        if (extendedFlag) {
            curFlags |= LayoutParams.FLAG_IGNORE_CHEEK_PRESSES;
        }

        curFlags |= LayoutParams.FLAG_NOT_FOCUSABLE;
        if (inputMode == PopupWindow.INPUT_METHOD_NEEDED) {
            curFlags |= LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        }
        curFlags |= LayoutParams.FLAG_NOT_TOUCHABLE;

        if (!limitsToScreen) {
            curFlags |= LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        }
        if (shouldSplitTouch()) {
            curFlags |= LayoutParams.FLAG_SPLIT_TOUCH;
        }
        if (layoutInScreen) {
            curFlags |= LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        }
        return curFlags;
    }
    
    private int computeAnimation(WindowManager.LayoutParams popupParams, WindowManager.LayoutParams arrowParams) {
        // Splits the bubble into thirds on each axis and checks where the arrow's center falls.
        // Example: a 300-wide bubble at x=100 has thirds at 200 and 300, so an arrow centered at
        // 320 is east, and a bubble above its anchor gets DropDownUpBottomEast. An explicit
        // animationStyle overrides this, and DIRECTION_NONE gives 0.
        int windowAnimationsStyle=0;
        boolean isEast=false,isWest=false,isNorth=false,isSouth=false;
        float anchorCenterX=arrowParams.x+arrowParams.width/2f;
        float anchorCenterY=arrowParams.y+arrowParams.height/2f;
        float popupLeftBound=popupParams.x+popupParams.width/3f;
        float popupRightBound=popupParams.x+popupParams.width/3f*2f;
        float popupTopBound=popupParams.y+popupParams.height/3f;
        float popupBottomBound=popupParams.y+popupParams.height/3f*2f;
        if(anchorCenterX>popupRightBound){
            isEast=true;
        }
        if(anchorCenterX<popupLeftBound){
            isWest=true;
        }
        if(anchorCenterY<popupTopBound){
            isNorth=true;
        }
        if(anchorCenterY>popupBottomBound){
            isSouth=true;
        }
        if(animationStyle==-1){
            switch (arrowDirection) {
            case DIRECTION_ABOVE:
                if(isEast){
                    windowAnimationsStyle = Styles.DropDownUpBottomEast;
                }else if(isWest){
                    windowAnimationsStyle = Styles.DropDownUpBottomWest;
                }else{
                    windowAnimationsStyle = Styles.DropDownUpBottomCenter;
                }
                break;
            case DIRECTION_BELOW:
                if(isEast){
                    windowAnimationsStyle = Styles.DropDownDownTopEast;
                }else if(isWest){
                    windowAnimationsStyle = Styles.DropDownDownTopWest;
                }else{
                    windowAnimationsStyle = Styles.DropDownDownTopCenter;
                }
                break;
            // For side bubbles the arrow's vertical third decides: the top third reuses a
            // DropDownDownTop style, the bottom third a DropDownUpBottom style, and the middle a
            // sideways style.
            case DIRECTION_LEFT:
                if(isNorth){
                    windowAnimationsStyle = Styles.DropDownDownTopEast;
                }else if(isSouth){
                    windowAnimationsStyle = Styles.DropDownUpBottomEast;
                }else{
                    windowAnimationsStyle = Styles.DropDownLeft;
                }
                break;
            case DIRECTION_RIGHT:
                if(isNorth){
                    windowAnimationsStyle = Styles.DropDownDownTopWest;
                }else if(isSouth){
                    windowAnimationsStyle = Styles.DropDownUpBottomWest;
                }else{
                    windowAnimationsStyle = Styles.DropDownRight;
                }
                break;
            }
        }else{
            windowAnimationsStyle=animationStyle;
        }
        
        return windowAnimationsStyle;
    }

    /**
     * Computes the bubble window's x, y and possibly reduced width and height in window
     * coordinates around the anchor. With clipToScreen it then keeps the bubble within the display
     * frame minus the screen margins, and stores the result for layoutArrow and update.
     */
    private void layoutPopup(View anchor, WindowManager.LayoutParams popupParams, int xOffset, int yOffset) {
        anchor.getLocationOnScreen(anchorLocationOnScreen);
        anchor.getLocationInWindow(anchorLocationInWindow);
        // Converts between screen and window coordinates; the clipping below subtracts it so
        // display-frame limits apply in window coordinates.
        anchorYDelta = anchorLocationOnScreen[1] - anchorLocationInWindow[1];
        int visibleTop = (int)getVisibleTop(anchor);
        Rect displayFrame = new Rect();
        // The display frame is the full display size from the default display, starting at (0,0);
        // it stays empty without a context.
        if(context!=null){
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getRectSize(displayFrame);
        }
        // AUTO picks the side with more room. An anchor at screen y=1500, 100 high, on a
        // 1920-pixel display with no offset has 320 below and 1500 above, so the bubble goes
        // above. A zero-height anchor sets needsRecalc, so the choice is made again on the next
        // layout.
        if((arrowDirection==DIRECTION_AUTO)||needsRecalc){
            int freeSpaceBelow = displayFrame.bottom - anchorLocationOnScreen[1] - anchor.getHeight()- yOffset;
            int freeSpaceAbove = anchorLocationOnScreen[1] -yOffset- displayFrame.top;
            arrowDirection = (freeSpaceBelow < freeSpaceAbove) ? DIRECTION_ABOVE : DIRECTION_BELOW;
            if(anchor.getHeight()==0){
                needsRecalc=true;
            }else{
                needsRecalc=false;
            }
        }
         
        // Centers the bubble on the anchor's horizontal center: an anchor at x=400, 100 wide, with
        // a 300-wide bubble gives x = 400+50-150 = 300.
        if ((arrowDirection == DIRECTION_BELOW)||(arrowDirection == DIRECTION_ABOVE)) {
            popupParams.x = anchorLocationInWindow[0] + anchor.getWidth() / 2
                - popupParams.width / 2 + xOffset;
            if(arrowDirection == DIRECTION_ABOVE){
                // Above: the bubble's bottom sits arrowMarginTop above the anchor, corrected by
                // the bottom padding so the visible panel keeps the gap; lastHeight sets how far
                // up it starts.
                popupParams.y = anchorLocationInWindow[1] + yOffset -(arrowMarginTop-backgroundPaddingBottom)- lastHeight;
            }else{
                popupParams.y = anchorLocationInWindow[1] + yOffset +(arrowMarginTop-backgroundPaddingTop)+ anchor.getHeight();
            }
        } else {
            // Right: the bubble starts arrowMarginSide past the anchor's right edge. Left: it ends
            // that far before the anchor's left edge. Each is corrected by the padding on the
            // facing side.
            if(arrowDirection == DIRECTION_RIGHT){
                popupParams.x = anchorLocationInWindow[0] + anchor.getWidth()
                + (arrowMarginSide-backgroundPaddingLeft)+ xOffset;
            }else{
                popupParams.x = anchorLocationInWindow[0] - popupParams.width 
                - (arrowMarginSide-backgroundPaddingRight)+ xOffset;
            }
            // Side bubbles are centered vertically on the anchor using the recorded lastHeight.
            popupParams.y = anchorLocationInWindow[1]
                    + anchor.getHeight()/2
                    - lastHeight/2
                    + yOffset ;
        }

        if (clipToScreen) {
            // right is the frame width and serves as the right display limit below.
            int right = displayFrame.right - displayFrame.left;
            int top = displayFrame.bottom - displayFrame.top;
            final int displayRight = popupParams.x + popupParams.width;
            final int displayBottom = popupParams.y + popupParams.height;
            if((arrowDirection == DIRECTION_ABOVE)||(arrowDirection == DIRECTION_BELOW)){
                // Pushes the left edge in so the visible panel keeps screenMargin from the
                // display's left.
                if(popupParams.x<screenMargin-backgroundPaddingLeft){
                    popupParams.x=screenMargin-backgroundPaddingLeft+xOffset;
                }
                if(arrowDirection == DIRECTION_ABOVE){
                    // Above: the top may not rise past the visible top plus the margin, converted
                    // to window coordinates with anchorYDelta. Below: the top stays under the
                    // visible top plus the arrow margin.
                    if(popupParams.y<screenMargin-backgroundPaddingBottom+visibleTop-anchorYDelta) {
                        popupParams.y = screenMargin - backgroundPaddingBottom + visibleTop - anchorYDelta;
                    }
                }else if(popupParams.y<arrowMarginTop-backgroundPaddingTop+visibleTop) {
                    popupParams.y = arrowMarginTop - backgroundPaddingTop + visibleTop;
                }

                // If the recorded width does not fit between both margins, the bubble is pinned to
                // the left margin, narrowed to the room available and reported to onSizeChanged.
                // Otherwise, a bubble crossing the right margin is shifted left by the overflow.
                // Example: frame 1080, margin 30 and padding 10 leave 1080-20-20 = 1040.
                if(right-(screenMargin-backgroundPaddingLeft)-(screenMargin-backgroundPaddingRight)<lastWidth){
                    popupParams.x=screenMargin-backgroundPaddingLeft+xOffset;
                    popupParams.width=right-(screenMargin-backgroundPaddingLeft)-(screenMargin-backgroundPaddingRight);
                    onSizeChanged(popupParams);
                }else if(displayRight>right-(screenMargin-backgroundPaddingRight)){
                    popupParams.x-=(displayRight-right+(screenMargin-backgroundPaddingRight)-xOffset);
                }

                // cope with app bounds
                if ((arrowDirection == DIRECTION_ABOVE) &&
                        ((anchorLocationInWindow[1] + anchorYDelta - (arrowMarginTop-backgroundPaddingBottom) - (screenMargin - backgroundPaddingTop) - visibleTop) < lastHeight)) {
                    
                    // Above with too little room between the anchor and the visible top: the
                    // height shrinks to that room, and y is recomputed so the bubble still ends
                    // arrowMarginTop above the anchor.
                    popupParams.height = anchorLocationInWindow[1] + anchorYDelta - displayFrame.top - (arrowMarginTop-backgroundPaddingBottom) - (screenMargin - backgroundPaddingTop) - yOffset - visibleTop;
                    popupParams.y = anchorLocationInWindow[1]+ yOffset - popupParams.height - (arrowMarginTop-backgroundPaddingBottom);
                } else if ((arrowDirection == DIRECTION_BELOW) &&
                    ((popupParams.y + lastHeight) > (displayFrame.bottom - (screenMargin - backgroundPaddingBottom) - anchorYDelta))) {
                    // Below: the height is cut so the bottom stays a margin above the display
                    // bottom.
                    popupParams.height = displayFrame.bottom - (screenMargin - backgroundPaddingBottom) - popupParams.y-anchorYDelta;
                }
            }else{
                // Side bubbles: a top above the visible area is moved down to the margin, and if
                // that pushes the bottom past the display bottom, the height is reduced.
                if( popupParams.y < (screenMarginSide-backgroundPaddingTop) + visibleTop-anchorYDelta) {
                    popupParams.y = (screenMarginSide-backgroundPaddingTop) + visibleTop + yOffset-anchorYDelta;
                    if ((popupParams.y + popupParams.height) > (displayFrame.bottom - (screenMarginSide - backgroundPaddingBottom) - anchorYDelta)) {
                        popupParams.height = displayFrame.bottom - (screenMarginSide - backgroundPaddingBottom) - popupParams.y-anchorYDelta;
                    }
                }
                // A left bubble crossing the left margin is narrowed to the space left of the
                // anchor and pinned to the margin; a right bubble crossing the right margin is
                // narrowed to the space right of the anchor.
                if((arrowDirection == DIRECTION_LEFT)&&(popupParams.x<(displayFrame.left+(screenMarginSide-backgroundPaddingLeft)))){
                        popupParams.width=anchorLocationInWindow[0]-screenMarginSide-arrowMarginSide-xOffset;
                        popupParams.x=displayFrame.left+(screenMarginSide-backgroundPaddingLeft)+xOffset;
                        onSizeChanged(popupParams);
                }else if((arrowDirection == DIRECTION_RIGHT)&&((popupParams.x+popupParams.width-backgroundPaddingRight)>(displayFrame.right-screenMarginSide))){
                    popupParams.width=displayFrame.right-screenMarginSide-arrowMarginSide-anchorLocationInWindow[0]-anchor.getWidth();
                    onSizeChanged(popupParams);
                }
                // cope with app bounds
                if (((popupParams.y + popupParams.height) > (displayFrame.bottom - (screenMarginSide - backgroundPaddingBottom) - anchorYDelta))) {
                    // A bottom overflow is removed by moving the bubble up by that amount; if this
                    // crosses the top limit, the bubble is pinned there and its height is cut to
                    // what remains.
                    int diff = (popupParams.y + popupParams.height) - (displayFrame.bottom - (screenMarginSide - backgroundPaddingBottom)-anchorYDelta);
                    popupParams.y -=(diff+yOffset);
                    /* fix bubble y exceed app top issue */
                    if( popupParams.y < (screenMarginSide-backgroundPaddingTop) + visibleTop-anchorYDelta) {
                        popupParams.y = (screenMarginSide-backgroundPaddingTop) + visibleTop + yOffset-anchorYDelta;
                        popupParams.height = displayFrame.bottom - (screenMarginSide - backgroundPaddingBottom) - popupParams.y-anchorYDelta;
                    }
                }
            }
            
        }

        // The DISPLAY_CLIP gravity flags ask the window manager to clip the window to the display
        // on both axes.
        popupParams.gravity |= (Gravity.DISPLAY_CLIP_VERTICAL | Gravity.DISPLAY_CLIP_HORIZONTAL);
        popupLayoutParams = popupParams;
    }
   
    /**
     * Hook run with the params already changed, after clipping narrows the bubble or update
     * changes its width; empty by default.
     */
    protected void onSizeChanged(LayoutParams popupParams) {
    };

    /**
     * Positions the arrow next to the anchor, kept within the bubble's edges.
     */
    private void layoutArrow(View anchor, WindowManager.LayoutParams arrowParams, int xOffset, int yOffset) {

        // popupLayoutParams must already come from layoutPopup, which runs first in both
        // showAsDropDown and update; the arrays are refilled so the arrow uses the anchor's
        // current location.
        anchor.getLocationInWindow(anchorLocationInWindow);

        Rect background = new Rect();
        if(bubbleBackground!=null){
            bubbleBackground.getPadding(background);
        }

        anchor.getLocationOnScreen(anchorLocationOnScreen);
        Rect displayFrame = new Rect();
        anchor.getWindowVisibleDisplayFrame(displayFrame);
        anchor.getRootView();
        
        if((arrowDirection == DIRECTION_ABOVE)||(arrowDirection == DIRECTION_BELOW)){
            // Vertical arrows are centered on the anchor and shifted by both the call offset and
            // the xOffset field.
            arrowParams.x= anchorLocationInWindow[0] + anchor.getWidth() / 2
                    - arrowDrawable.getIntrinsicWidth() / 2 + xOffset + this.xOffset;
            if(arrowDirection == DIRECTION_BELOW) {
                // The padding terms cancel. Below, the arrow's bottom lands at anchor bottom +
                // arrowMarginTop + yOffset, exactly the top of the bubble's visible panel; above,
                // its top lands at the panel's bottom.
                arrowParams.y = anchorLocationInWindow[1] + anchor.getHeight()
                        - arrowDrawable.getIntrinsicHeight() + (arrowMarginTop - backgroundPaddingTop)
                        - arrowOffset + backgroundPaddingTop + yOffset;
            }else {
                arrowParams.y = anchorLocationInWindow[1] + arrowOffset - backgroundPaddingBottom
                        -(arrowMarginTop-backgroundPaddingBottom)
                        + yOffset;
            }
        }else{
            if(arrowDirection == DIRECTION_LEFT){
                // Left: the arrow starts at anchor x - arrowMarginSide + xOffset, the right edge
                // of the bubble's visible panel. Right: it ends at the panel's left edge.
                arrowParams.x=anchorLocationInWindow[0]+xOffset-(arrowMarginSide-backgroundPaddingRight)+arrowOffset-backgroundPaddingRight;
            }else{
                arrowParams.x=anchorLocationInWindow[0]+anchor.getWidth()+(arrowMarginSide-backgroundPaddingLeft)
                        -arrowDrawableRight.getIntrinsicWidth()+xOffset-arrowOffset+backgroundPaddingLeft;
            }
            // Side arrows are centered vertically on the anchor; the xOffset field is added to y
            // here.
            arrowParams.y = anchorLocationInWindow[1] + anchor.getHeight()/2
                - arrowDrawableLeft.getIntrinsicHeight()/2 + yOffset + this.xOffset;
        }

        // keep the arrow within the triangle edge limits of the bubble
        if ((arrowDirection == DIRECTION_ABOVE) || (arrowDirection == DIRECTION_BELOW)) {
            // Example: a bubble at x=100, 300 wide, with padding 10 and edge limit 20 keeps the
            // arrow within 130..370, so a 40-wide arrow at x=350 moves to 330.
            int edge_min = popupLayoutParams.x + backgroundPaddingLeft + triangleEdgeLimit;
            int edge_max = popupLayoutParams.x + popupLayoutParams.width - backgroundPaddingRight - triangleEdgeLimit;
            if (arrowParams.x < edge_min) {
                arrowParams.x = edge_min;
            } else if ((arrowParams.x + arrowParams.width) > edge_max) {
                arrowParams.x = edge_max - arrowParams.width;
            }
        } else {
            // Side arrows are held within the same limits along the bubble's height.
            int edge_min = popupLayoutParams.y + backgroundPaddingTop + triangleEdgeLimit;
            int edge_max = popupLayoutParams.y + popupLayoutParams.height - backgroundPaddingBottom -triangleEdgeLimit;
            if (arrowParams.y < edge_min) {
                arrowParams.y = edge_min;
            } else if ((arrowParams.y + arrowParams.height) > edge_max) {
                arrowParams.y = edge_max - arrowParams.height;
            }
        }
        
        arrowParams.gravity|=(Gravity.DISPLAY_CLIP_VERTICAL | Gravity.DISPLAY_CLIP_HORIZONTAL);
        // Kept so update can compare the arrow's position and reuse the object.
        arrowLayoutParams = arrowParams;
    }

    /**
     * Merges bubble and arrow into one window: copies the bubble params, grows them by the arrow's
     * size on the arrow's side, and tells the container where to draw the arrow relative to that
     * window. ABOVE and BELOW grow the height; LEFT and RIGHT grow the width.
     */
    private LayoutParams buildCombinedParams(LayoutParams popupParams, LayoutParams arrowParams) {
        WindowHelper.prepareLayoutParams(popupParams);
        LayoutParams extendedParams = new LayoutParams();
        extendedParams.copyFrom(popupParams);
        int triangleDx = 0 ;
        int triangleDy = 0 ;
        switch (arrowDirection) {
        case DIRECTION_ABOVE:
            // triangleDy measures how far the arrow's top lies above the bubble window's bottom.
            triangleDx = arrowParams.x-popupParams.x; 
            triangleDy = popupParams.y+popupParams.height-arrowParams.y;
            extendedParams.height=popupParams.height+arrowParams.height;
                break;
        case DIRECTION_BELOW:
            triangleDx = arrowParams.x-popupParams.x; 
            triangleDy = arrowParams.y+arrowParams.height-popupParams.y;
            extendedParams.height=popupParams.height+arrowParams.height;
            // The window starts one arrow height above the bubble so the arrow fits on top of it.
            extendedParams.y=popupParams.y-arrowParams.height;
                break;
        case DIRECTION_LEFT:
            triangleDx = popupParams.x+popupParams.width-arrowParams.x;
            extendedParams.width=popupParams.width+arrowParams.width+arrowOffset;
            // Side windows shift by half the difference of bottom and top padding: top 8 and
            // bottom 16 shift the window down by 4.
            extendedParams.y=popupParams.y+(backgroundPaddingBottom-backgroundPaddingTop)/2;
            triangleDy = arrowParams.y-extendedParams.y;
                break;
        case DIRECTION_RIGHT:
            triangleDx = arrowParams.x+arrowParams.width-popupParams.x; 
            extendedParams.width=popupParams.width+arrowParams.width+arrowOffset;
            // The window starts one arrow width left of the bubble to hold the arrow.
            extendedParams.x=popupParams.x-arrowParams.width;
            extendedParams.y=popupParams.y+(backgroundPaddingBottom-backgroundPaddingTop)/2;
            triangleDy = arrowParams.y-extendedParams.y;
                break;
        }
        PopupBubbleContainer popupBubbleContainer = (PopupBubbleContainer)popupView;
        if(popupBubbleContainer!=null){
            popupBubbleContainer.showArrow();
            popupBubbleContainer.setArrowPosition(triangleDx,triangleDy);
        }
        return extendedParams;
    }
    
    /**
     * Dismiss the popup window.
     */
    public void dismiss() {
        // Listeners are removed and onDismiss runs before the window goes away, so the hook still
        // sees the popup showing.
        if(isShowing()&&(popupView!=null)){
            removeScrollListener();
            removeLayoutListener();
            onDismiss();
            dismissPopup();
        }
    }

    /**
     * An exception while removing the window is printed and swallowed, and dismissed stays
     * unchanged. The finally block still detaches the content, forgets the container and clears
     * showing, so the popup can be shown again.
     */
    private void dismissPopup() {
        if(isShowing()&&(popupView!=null)){
            try{
                dismissWindow();
                dismissed = true;
            }catch(Exception e) {
                e.printStackTrace();
            }finally{
                // Removing the content from its container lets the same view join a new container
                // on the next show.
                if((popupView!=anchorView)&&(popupView instanceof ViewGroup)){
                    ((ViewGroup)popupView).removeView(anchorView);
                }
                popupView=null;
                showing = false;
                if (dismissListener != null) {
                    Log.i("PopupBubbleWindow", "call onDismissListener");
                    dismissListener.onDismiss();
                }                    
            }
        }
    }
    
    private void dismissWindow() {
            if(windowManager!=null){
                // removeViewImmediate removes the window synchronously, before the finally block
                // detaches the content.
                windowManager.removeViewImmediate(popupView);
            }
    }

    /**
     * Read by layoutArrow at the next show or update.
     */
    public void setXOffset(int xOff){
        xOffset=xOff;
    }
    /**
     * Re-lays out the showing popup and its arrow, optionally with a new size,
     * and updates the window when anything changed.
     */
    final void update(View anchorView, boolean reposition,
                      int xOffset,
                      int yOffset,
                      boolean isOnlyResizeWidthOrHeight,
                      int width,int height) {
        // Returns early when not showing or without content.
        if(!isShowing()||(this.anchorView==null)){
            return;
        }
        
        final WeakReference<View> oldAnchor = anchorRef;
        // A reposition counts only when the offsets differ from the stored ones. A new anchor, or
        // changed offsets on a popup not shown as a drop-down, re-registers the scroll listener,
        // which also stores the offsets.
        final boolean needsUpdate = (reposition &&(this.anchorX!=xOffset||this.anchorY!=yOffset));
        if ((oldAnchor == null) || (oldAnchor.get() != anchorView)
                || (needsUpdate && !anchored)) {
            
            addScrollListener(anchorView, xOffset, yOffset);
        }else if(needsUpdate){
            // Same anchor: only the stored offsets change.
            this.anchorX=xOffset;
            this.anchorY=yOffset;
        }

        LayoutParams popupParams=popupLayoutParams;
        int oldPopupWidth = popupParams.width;
        int oldPopupHeight=popupParams.height;
        boolean update=false;
        // For a resize, MATCH_PARENT keeps the last recorded dimension and any other value becomes
        // the new one. Example: width 400 with height MATCH_PARENT sets lastWidth to 400 and keeps
        // lastHeight.
        if(isOnlyResizeWidthOrHeight){
            if(width==ViewGroup.LayoutParams.MATCH_PARENT){
                width=lastWidth;
            }else{
                lastWidth=width;
            }
            if(height==ViewGroup.LayoutParams.MATCH_PARENT){
                height=lastHeight;
            }else{
                lastHeight=height;
            }
            popupParams.width=width;
            popupParams.height=height;
            if(popupParams.width!=oldPopupWidth){
                onSizeChanged(popupParams);
            }
        }
        // The old position and size are captured so the window is updated only when something
        // differs.
        final int oldX = popupParams.x;
        final int oldY = popupParams.y;
        
        
        // Uses the stored offsets, not the arguments, so an unchanged reposition reuses the last
        // ones.
        layoutPopup(anchorView, popupParams, this.anchorX, this.anchorY);
        update = (popupParams.x != oldX || popupParams.y != oldY)||
                (oldPopupWidth != popupParams.width) || (oldPopupHeight != popupParams.height);
        WindowManager.LayoutParams arrowParams=arrowLayoutParams;
        int oldArrowX=arrowParams.x;
        int oldArrowY=arrowParams.y;
        
        // Arrow size is derived again because layoutPopup may have resolved a new direction.
        if((arrowDirection == DIRECTION_ABOVE)||(arrowDirection == DIRECTION_BELOW)||(arrowDirection == DIRECTION_AUTO)){
            arrowParams.width = arrowDrawable.getIntrinsicWidth();
            arrowParams.height = arrowDrawable.getIntrinsicHeight();
        }else{
            if(arrowDrawableLeft!=null){
                arrowParams.width = arrowDrawableLeft.getIntrinsicWidth();
            }
            if(arrowDrawableRight!=null){
                arrowParams.height = arrowDrawableRight.getIntrinsicHeight();
            }
        }
        layoutArrow(anchorView, arrowParams, this.anchorX, this.anchorY);
        update = update || ((arrowParams.x != oldArrowX) || (arrowParams.y != oldArrowY));
        
        // Animation and flags are recomputed as well, since settings may have changed since the
        // show.
        int newAnim=computeAnimation(popupParams,arrowParams);
        if(newAnim!=popupParams.windowAnimations){
            popupParams.windowAnimations=newAnim;
            update=true;
        }
        int newFlags = applyPopupFlags(popupParams.flags);
        if(newFlags!=popupParams.flags){
            popupParams.flags = newFlags;
            update=true;
        }
        // Only a real change rebuilds the combined params, updates the window and runs onShow
        // again.
        if (update) {
            WindowHelper.updateViewLayout(popupView, buildCombinedParams(popupParams,arrowParams), windowManager);
            onShow();
        }
    }
    
    /**
     * Removes the scroll listener from the last anchor's view tree.
     */
    private void removeScrollListener() {
        // Removes the listener only from an anchor still reachable; anchorRef is cleared either
        // way, so later calls do nothing.
        View anchor =(anchorRef!= null)? anchorRef.get() : null;
        if (anchor != null) {
            ViewTreeObserver vto = anchor.getViewTreeObserver();
            vto.removeOnScrollChangedListener(scrollListener);
        }
        anchorRef = null;
    }
    /**
     * Adds the scroll listener to the anchor's view tree.
     *
     * @param anchor The view for which to monitor scroll changes.
     */
    private void addScrollListener(View anchor, int xOffset, int yOffset) {
        // Removing first keeps at most one scroll registration per popup.
        removeScrollListener();
        anchorRef = new WeakReference<View>(anchor);
        ViewTreeObserver vto = anchor.getViewTreeObserver();
        if (vto != null) {
            vto.addOnScrollChangedListener(scrollListener);
        }
        anchorX=xOffset;
        anchorY=yOffset;
    }

    /**
     * Removes the global layout listener from the anchor's ViewTreeObserver.<p>
     */
    private void removeLayoutListener() {
        // Clears layoutRef even when the anchor is gone.
        View anchor = (layoutRef != null) ? layoutRef.get() : null;
        if (anchor != null) {
            ViewTreeObserver vto = anchor.getViewTreeObserver();
            vto.removeOnGlobalLayoutListener(layoutListener);
        }
        layoutRef = null;
     }

    /**
     * Adds the global layout listener to the anchor's ViewTreeObserver.<p>
     */
    private void addLayoutListener(View anchor) {
        // Removing first keeps at most one layout registration per popup.
        removeLayoutListener();
        layoutRef = new WeakReference<View>(anchor);
        ViewTreeObserver vto = anchor.getViewTreeObserver();
        if (vto != null) {
            vto.addOnGlobalLayoutListener(layoutListener);
        }

     }
    
    /**
     * Hook run after the window is added and after each update that changed it; empty by default.
     */
    protected void onShow() {
    };

    /**
     * Hook run at dismiss before the window is removed; empty by default.
     */
    protected void onDismiss() {
    };

    /**Sets whether the popup stays within the screen limits.*/
    public void setLimitsToScreen(boolean limitsToScreen){
        // Read at the next flag computation; false adds FLAG_LAYOUT_NO_LIMITS to both the bubble
        // and the arrow flags.
        this.limitsToScreen=limitsToScreen;
    }
}
