/*
 * Builds and drives the voice-input panel. The constructor inflates a layout, routes touches from
 * its child views to one listener, tints the icons and dividers, and pre-renders one theme-tinted
 * sound-wave bitmap per volume level. Callers move the panel through showInitializing,
 * showReadyForSpeech, showBeginningOfSpeech, showWorking, showError and finish. mState is shared
 * by these methods and decides whether the volume-polling runnable keeps rescheduling itself. Many
 * visibility changes are posted to the Handler created in the constructor, so they run after the
 * caller returns and in posting order. The progress ring either shows a stroked oval while
 * listening or spins a repeating rotation while working, and hiding it waits for that rotation to
 * stop.
 */
package com.htc.sense.ime.voice;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.NonAndroidSDK.HtcThemeUtilForService;
import com.htc.sense.ime.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class RecognitionView {
    /**
     * Interval between volume polls, and also the delay before the first poll.
     */
    private final int UI_RUNNABLE_DELAY_TIME = 100; // ms
    /**
     * Length of one turn of the progress ring; the turns repeat until cancelled.
     */
    private final int UI_PROGRESS_ANIM_DURATION = 400;
    /**
     * MIN_VAL and MAX_VAL bound the volume range that maps onto levels: 50 or below shows no wave,
     * 90 or above shows the top level, and the 40.0f divisor in the poller is their difference.
     */
    private final float MIN_VAL = 50;
    private final float MAX_VAL = 90;
    ImageView mSoundWaveView = null;
    private ImageView mBackToKeyboardView = null;
    private ImageView mBackSpaceView = null;
    ImageView mProgressView = null;
    private ImageView mMicView = null;
    private ImageView mMicBkgView = null;
    private int mIconAlpha = 0;
    private int mDividerColor = 0;
    private int mPressedAlpha = 0;
    /**
     * Overwritten in initmSoundWaveBitmap with the length of the level-dimension array, so it
     * always equals the number of entries in mSoundWaveBitmap.
     */
    int mMaxLevel = 4;
    /**
     * Level drawn by the last poll; -1 guarantees that the first poll sets an image.
     */
    float lastLevel = -1;
    private Context mContext = null;

    /**
     * Entry level-1 holds the tinted bitmap for that level; closeDialog recycles all of them.
     */
    List<Bitmap> mSoundWaveBitmap;

    enum State {
        START_LISTENING,
        READY_FOR_SPEACH,
        BEGINNING_OF_SPEECH,
        LISTENING,
        WORKING,
        READY
    }

    State mState = State.READY;
    TextView mText;
    private TextView mNoNetworkTxt;
    private TextView mCurLang;
    private ColorStateList mCurLangTxtColor;
    /**
     * Written by the rotation listener: false once mRotateA starts and true once it ends.
     */
    boolean mAnimationFinish_ProgressView = true;
    /**
     * Stop request: when true, the rotation cancels itself at its next repeat.
     */
    boolean mAnimationFinish_StopProgressView = false;
    /**
     * Repeats counted since resetRotateA. Once this is above zero, the hide runnable clears the
     * ring at once instead of waiting.
     */
    int mAnimationFinish_ProgressView_RepeatCnt = 0;
    View mView;
    Handler mUiHandler;

    /**
     * Latest value from updateVoiceMeter; only the poller reads it.
     */
    float mVolume = 0f;
    RotateAnimation mRotateA = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

    /**
     * Maps mVolume to a wave image every 100 ms. It reposts itself only while the state is
     * BEGINNING_OF_SPEECH, so any other state ends the loop at the next tick.
     */
    final Runnable mUpdateVolumeRunnable = new Runnable() {
        @Override
        public void run()
        {
            if (mState == State.BEGINNING_OF_SPEECH) {
                
                int level;
                if (mVolume >= MAX_VAL) {
                    level = mMaxLevel;
                } else if (mVolume <= MIN_VAL) {
                    level = 0;
                } else {
                    // Level is the ceiling of the distance over the step. With 4 levels the step
                    // is 10: volume 65 gives 15/10 = 1 plus 1 for the remainder, so level 2;
                    // volume 70 gives exactly 2, also level 2.
                    float step = 40.0f / mMaxLevel;
                    level = (int) ((mVolume - MIN_VAL) / step);
                    if ((mVolume - MIN_VAL) % step != 0) {
                        level += 1;
                    }
                }
                // Skipping unchanged levels avoids setting the same image on every poll.
                if (level != lastLevel) {
                    lastLevel = level;
                    
                    if (level <= 0) {
                        mSoundWaveView.setImageResource(R.drawable.sound_wave_no_volume);
                    } else if (level > 0 && level <= mSoundWaveBitmap.size()) {
                        mSoundWaveView.setImageBitmap(mSoundWaveBitmap.get(level - 1));
                    }
                }
                mUiHandler.postDelayed(this, UI_RUNNABLE_DELAY_TIME);
            }
        }
    };
    
    private final Runnable mHideSoundWaiveRunnable = new Runnable() {
        @Override
        public void run() {
            if (mSoundWaveView != null) {
                mSoundWaveView.setVisibility(View.INVISIBLE);
            }
        }
    };
    
    /**
     * Hides the progress ring. If the rotation is running and has not yet repeated, it asks the
     * listener to cancel at the next repeat and checks again every 1 ms. Otherwise it clears the
     * animation and hides the view.
     */
    final Runnable mHideProgressRunnable = new Runnable() {
        @Override
        public void run()
        {
            if (mProgressView != null && mProgressView.getVisibility() == View.VISIBLE) {
                // Let the running rotation stop on its next repeat before hiding the view
                if (mAnimationFinish_ProgressView_RepeatCnt <= 0 &&
                        !mAnimationFinish_ProgressView) {
                    mAnimationFinish_StopProgressView = true;
                    mUiHandler.postDelayed(this, 1);
                } else {
                    if (mProgressView != null && mProgressView.getAnimation() != null) {
                        mProgressView.clearAnimation();
                    }
                    mProgressView.setVisibility(View.INVISIBLE);
                }
            }
        }
    };
    
    /**
     * Checks every 1 ms until the rotation has ended or the ring is no longer visible, then shows
     * the tap-to-speak prompt, so the prompt never appears while the ring spins.
     */
    final Runnable mPromptToUser_Tap_To_Speak = new Runnable() {
        @Override
        public void run()
        {
            if (!mAnimationFinish_ProgressView && mProgressView != null
                    && mProgressView.getVisibility() == View.VISIBLE) {
                mUiHandler.postDelayed(this, 1);
            } else {
                mText.setText(R.string.VSTapToSpeak);
            }
        }
    };
    
    /**
     * clickListener receives touches from the back-to-keyboard, progress, wave, text, backspace,
     * mic, mic-background and language views. Each view lookup is checked for null before it is
     * wired.
     */
    public RecognitionView (Context context, View.OnTouchListener clickListener)
    {
        mContext = context;
        mUiHandler = new Handler();
        Resources resources = context.getResources();
        LayoutInflater inflater = LayoutInflater.from(context);
        mView = inflater.inflate(R.layout.ime_voice_recognition_view, null);
        
        mIconAlpha = resources.getInteger(R.integer.text_keys_nomral_alpha);
        mDividerColor = resources.getColor(R.color.divider_color);
        mPressedAlpha = resources.getColor(R.color.hw_divider_pressed_alpha);
        
        // Must run before any poll, because it sets mMaxLevel and fills the bitmap list.
        initmSoundWaveBitmap(context);
        mBackToKeyboardView = (ImageView) mView.findViewById(R.id.back_to_keyboard);
        if (mBackToKeyboardView != null) {
            mBackToKeyboardView.setOnTouchListener(clickListener);
            setDrawableColor(mBackToKeyboardView.getDrawable(), true, false, true);
        }
        // In landscape, the progress view, the wave view and the ring stroke are all drawn at 90
        // percent.
        boolean isLand = Configuration.ORIENTATION_LANDSCAPE == HTCIMMData.mOrientation;
        mProgressView = (ImageView) mView.findViewById(R.id.recognizer_progress);
        if (mProgressView != null) {
            // Relies on mContext, which is assigned above.
            showListeningCircle();
            mProgressView.setOnTouchListener(clickListener);
            mProgressView.setVisibility(View.INVISIBLE);
            Drawable bkg = mProgressView.getBackground();
            // SRC_ATOP tints only the opaque pixels, so the background keeps its shape in the
            // theme color.
            bkg.setColorFilter(HtcThemeUtilForService.sMultiplyColor, PorterDuff.Mode.SRC_ATOP);
            mProgressView.setBackground(bkg);
            if (isLand) {
                // Sizes the view from the given drawable's intrinsic size: for example, 100 x 100
                // px becomes 90 x 90.
                setDrawableScaled(mProgressView, R.drawable.voice_progress_state_pressed, 0.9f);
            }
        }
        mSoundWaveView = (ImageView) mView.findViewById(R.id.recognizer_audio_level);
        if (mSoundWaveView != null) {
            mSoundWaveView.setOnTouchListener(clickListener);
            mSoundWaveView.setVisibility(View.INVISIBLE);
            if (isLand) {
                setDrawableScaled(mSoundWaveView, R.drawable.sound_wave_min_pressed, 0.9f);
            }
        }
        mText = (TextView) mView.findViewById(R.id.text);
        if (mText != null) {
            mText.setOnTouchListener(clickListener);
        }
        mBackSpaceView = (ImageView) mView.findViewById(R.id.backspace);
        if (mBackSpaceView != null) {
            mBackSpaceView.setOnTouchListener(clickListener);
            setDrawableColor(mBackSpaceView.getDrawable(), true, false, true);
        }
        mMicView = (ImageView) mView.findViewById(R.id.mic);
        if (mMicView != null) {
            mMicView.setOnTouchListener(clickListener);
        }
        mMicBkgView = (ImageView) mView.findViewById(R.id.mic_background);
        if (mMicBkgView != null) {
            mMicBkgView.setOnTouchListener(clickListener);
        }
        mNoNetworkTxt = (TextView) mView.findViewById(R.id.no_network_title);
        mCurLang = (TextView) mView.findViewById(R.id.current_language);
        if (mCurLang != null) {
            mCurLang.setOnTouchListener(clickListener);
            mCurLangTxtColor = mCurLang.getTextColors();
        }
        ImageView dividerView = (ImageView) mView.findViewById(R.id.divider1);
        if (dividerView != null) {
            dividerView.setColorFilter(mDividerColor, PorterDuff.Mode.SRC_ATOP);
        }
        dividerView = (ImageView) mView.findViewById(R.id.divider2);
        if (dividerView != null) {
            dividerView.setColorFilter(mDividerColor, PorterDuff.Mode.SRC_ATOP);
        }
        dividerView = (ImageView) mView.findViewById(R.id.divider3);
        if (dividerView != null) {
            dividerView.setColorFilter(mDividerColor, PorterDuff.Mode.SRC_ATOP);
        }
        dividerView = (ImageView) mView.findViewById(R.id.divider4);
        if (dividerView != null) {
            dividerView.setColorFilter(mDividerColor, PorterDuff.Mode.SRC_ATOP);
        }
        // The rotation is configured once here; resetRotateA clears its counters before each
        // start.
        setUpRotateAnim();
        
        // Posted so it runs after construction. It measures the panel and, if the keyboard layout
        // starts below the text's bottom edge, enlarges the layout's bottom margin by half the
        // gap.
        mUiHandler.post(new Runnable() {
            @Override
            public void run()
            {
                mView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                int textBottom = mText != null ? mText.getBottom() : 0;
                View topLayout = mView.findViewById(R.id.layout_keyboard);
                int topTop = topLayout != null ? topLayout.getTop() : 0;
                // If there is a gap between the text and the keyboard layout after measuring,
                // add half of it to the keyboard layout's bottom margin.
                int insufficient = topTop - textBottom;

                if (insufficient > 0) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topLayout
                            .getLayoutParams();
                    // Example: a text bottom of 200 and a layout top of 240 give a gap of 40, so a
                    // margin of 12 becomes 32.
                    int diff = params.bottomMargin + insufficient / 2;
                    params.bottomMargin = diff;
                }
            }
        });
    }

    /**
     * The listener keeps the three flags that the hide and prompt runnables read. Cancelling
     * inside onAnimationRepeat ends the animation, and onAnimationEnd then marks it finished.
     */
    private void setUpRotateAnim ()
    {
        if (mRotateA != null) {
            mRotateA.reset();
            mRotateA.setDuration(UI_PROGRESS_ANIM_DURATION);
            mRotateA.setRepeatCount(Animation.INFINITE);
            mRotateA.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart (Animation animation)
                {
                    mAnimationFinish_ProgressView = false;
                }

                @Override
                public void onAnimationEnd (Animation animation)
                {
                    mAnimationFinish_ProgressView = true;
                }

                @Override
                public void onAnimationRepeat (Animation animation)
                {
                    mAnimationFinish_ProgressView_RepeatCnt ++;
                    if (mAnimationFinish_StopProgressView) {
                        animation.cancel();
                    }
                }
            });
        }
    }

    public void setCurLang (String lang)
    {
        mCurLang.setText(lang);
    }

    /**
     * Builds an unfilled oval stroked in the theme color. The stroke comes from a dimension and is
     * rounded to 90 percent in landscape, for example 10 px becomes 9.
     */
    private void showListeningCircle ()
    {
        if (mContext == null) return;
        Resources resources = mContext.getResources();
        if (resources == null) return;
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.OVAL);
        int width = resources.getDimensionPixelSize(R.dimen.hw_voice_circle_line_width);
        if (Configuration.ORIENTATION_LANDSCAPE == HTCIMMData.mOrientation) {
            width = Math.round(width * 0.9f);
        }
        gd.setStroke(width, HtcThemeUtilForService.sMultiplyColor);
        mProgressView.setImageDrawable(gd);
    }

    /**
     * Removes only the ring image; the tinted background set in the constructor stays.
     */
    private void hideListeningCircle ()
    {
        mProgressView.setImageDrawable(null);
    }

    public View getView ()
    {
        return mView;
    }

    /**
     * Returns to READY, which also stops volume polling. The posted hide runs after any work
     * already queued on the handler, so an earlier queued change cannot leave the wave showing.
     */
    public void showInitializing ()
    {
        hideListeningCircle();
        
        if (mText != null) {
            mText.setVisibility(View.VISIBLE);
        }
        if (mMicBkgView != null) {
            mMicBkgView.setVisibility(View.VISIBLE);
        }
        if (mMicView != null) {
            mMicView.setVisibility(View.VISIBLE);
        }
        if (mSoundWaveView != null) {
            mSoundWaveView.setVisibility(View.INVISIBLE);
        }
        if (mProgressView != null) {
            mProgressView.setVisibility(View.INVISIBLE);
        }
        if (mNoNetworkTxt != null) {
            mNoNetworkTxt.setVisibility(View.GONE);
        }
        mUiHandler.post(new Runnable() {
            @Override
            public void run()
            {
                mSoundWaveView.setVisibility(View.INVISIBLE);
            }
        });
        mState = State.READY;
    }

    /**
     * The ring hide is posted, so it takes effect after this call returns, while the wave appears
     * immediately.
     */
    public void showReadyForSpeech ()
    {
        mState = State.READY_FOR_SPEACH;
        mText.setText(R.string.VSReadyToSpeak);
        // Unpressed with no marks, the mic background gets the full theme tint at alpha 255.
        setColor_MicBkg(false, false);
        hideProgressView();
        mSoundWaveView.setVisibility(View.VISIBLE);
    }

    /**
     * Removing the pending hide keeps a queued mHideProgressRunnable from hiding the ring shown
     * here. Polling starts 100 ms later.
     */
    public void showBeginningOfSpeech ()
    {
        mState = State.BEGINNING_OF_SPEECH;
        mText.setText(R.string.VSListening);
        mUiHandler.removeCallbacks(mHideProgressRunnable);
        showListeningCircle();
        mProgressView.setVisibility(View.VISIBLE);
        mUiHandler.postDelayed(mUpdateVolumeRunnable, UI_RUNNABLE_DELAY_TIME);
    }

    /**
     * Only stores the value; the poller shows it on its next tick.
     */
    public void updateVoiceMeter (float volume)
    {
        mVolume = volume;
    }

    /**
     * Setting READY stops volume polling at its next tick. A pending tap-to-speak prompt is
     * removed so it cannot overwrite msg, and the posted runnable hides the ring and wave before
     * showing the message.
     */
    public void showError (final String msg)
    {
        mState = State.READY;
        
        mUiHandler.removeCallbacks(mPromptToUser_Tap_To_Speak);
        mUiHandler.post(new Runnable() {
            @Override
            public void run()
            {
                exitWorking();
                mText.setText(msg);
            }
        });
    }

    /**
     * GONE, unlike INVISIBLE, frees the layout space of the mic, wave and progress views for the
     * no-network text.
     */
    public void showNoNetworkPage ()
    {
        if (mText != null) {
            mText.setVisibility(View.INVISIBLE);
        }
        if (mMicBkgView != null) {
            mMicBkgView.setVisibility(View.GONE);
        }
        if (mMicView != null) {
            mMicView.setVisibility(View.GONE);
        }
        if (mSoundWaveView != null) {
            mSoundWaveView.setVisibility(View.GONE);
        }
        if (mProgressView != null) {
            mProgressView.setVisibility(View.GONE);
        }
        if (mNoNetworkTxt != null) {
            mNoNetworkTxt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The text is cleared and the rotation started in a post, after the posted hides queued by the
     * calls above.
     */
    public void showWorking (ByteArrayOutputStream speech, int beginDetectionSampleRate,
            int endDetectionSampleRate)
    {
        setColor_MicBkg(true, false);
        hideSoundWaveView();
        hideListeningCircle();
        
        mProgressView.setVisibility(View.VISIBLE);
        mState = State.WORKING;
        mUiHandler.post(new Runnable() {
            @Override
            public void run()
            {
                mText.setText("");
                resetRotateA();
                mProgressView.startAnimation(mRotateA);
            }
        });
    }

    /**
     * Must run before each start. It clears an earlier stop request, which would otherwise cancel
     * the new rotation at its first repeat, and restarts the repeat count.
     */
    final void resetRotateA ()
    {
        mAnimationFinish_StopProgressView = false;
        mAnimationFinish_ProgressView_RepeatCnt = 0;
        mRotateA.reset();
    }

    /**
     * exitDirectly queues the tap-to-speak prompt, which waits for the rotation to end. Otherwise
     * the text is simply cleared.
     */
    public void finish (boolean exitDirectly)
    {
        mState = State.READY;
        mUiHandler.post(new Runnable() {
            @Override
            public void run ()
            {
                exitWorking();
            }
        });
        if (exitDirectly) {
            showTapToSpeakPage();
        } else {
            mText.setText("");
        }
    }

    /**
     * Recycled bitmaps can no longer be drawn, so polling must not select a wave level after this
     * call.
     */
    public void closeDialog ()
    {
        Bitmap bitmap;
        int bitmapNum = mSoundWaveBitmap.size();
        for (int i = 0; i < bitmapNum; i++) {
            bitmap = mSoundWaveBitmap.get(i);
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    public void showTapToSpeakPage ()
    {
        // The prompt runnable reposts itself until the ring stops spinning.
        mUiHandler.postDelayed(mPromptToUser_Tap_To_Speak, 1);
    }

    /**
     * Edits the no-network text's layout params in place, setting the same left and right margin.
     */
    public void setNoNetWorkTxtMarginLayout (int workTxtMarginLayout)
    {
        RelativeLayout.LayoutParams iparams = (RelativeLayout.LayoutParams) mNoNetworkTxt
        .getLayoutParams();
        iparams.leftMargin = workTxtMarginLayout;
        iparams.rightMargin = workTxtMarginLayout;
    }

    /**
     * Both hides are posted, so they take effect after work already queued. The mic background is
     * set to its pressed look.
     */
    final void exitWorking()
    {
        hideSoundWaveView();
        hideProgressView();
        setColor_MicBkg(true, false);
    }

    private void hideSoundWaveView ()
    {
        mUiHandler.post(mHideSoundWaiveRunnable);
    }

    private void hideProgressView ()
    {
        mUiHandler.post(mHideProgressRunnable);
    }

    public void setColor_Mic (boolean pressed, boolean bMarksPressed)
    {
        if (mMicView != null) {
            setDrawableColor(mMicView.getDrawable(), pressed, bMarksPressed, false);
        }
    }

    public void setColor_MicBkg (boolean pressed, boolean bMarksPressed)
    {
        if (mMicBkgView != null) {
            setDrawableColor(mMicBkgView.getDrawable(), pressed, bMarksPressed, false);
        }
    }

    public void setColor_back_to_keyboard (boolean pressed, boolean bMarksPressed)
    {
        if (mBackToKeyboardView != null) {
            setDrawableColor(mBackToKeyboardView.getDrawable(), pressed, bMarksPressed, true);
        }
    }

    public void setColor_backspace (boolean pressed, boolean bMarksPressed)
    {
        if (mBackSpaceView != null) {
            setDrawableColor(mBackSpaceView.getDrawable(), pressed, bMarksPressed, true);
        }
    }

    public void setColor_curLang (boolean pressed)
    {
        if (mCurLang != null) {
            if (pressed) {
                mCurLang.setTextColor(mCurLangTxtColor);
            } else {
                mCurLang.setTextColor(HtcThemeUtilForService.sMultiplyColor);
            }
        }
    }

    /**
     * mutate keeps these tint changes from reaching other drawables that share the same resource
     * state. There are four cases. Pressed and independ gives a black tint at mIconAlpha. Pressed
     * alone gives a fully transparent filter color, which SRC_ATOP leaves invisible, and the alpha
     * is unchanged. Unpressed gives the theme color at alpha 255, masked by mPressedAlpha when
     * bMarksPressed is set.
     */
    private void setDrawableColor (Drawable drawable, boolean pressed, boolean bMarksPressed, boolean independ)
    {
        drawable.mutate();
        if (pressed) {
            if (independ) {
                drawable.setColorFilter(0xff000000, PorterDuff.Mode.SRC_ATOP);
                drawable.setAlpha(mIconAlpha);
            } else {
                drawable.setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
            }
        } else {
            if (bMarksPressed) {
                // A bitwise AND keeps only the bits set in both values: for example, 0x80FFFFFF &
                // 0xFF336699 = 0x80336699, the theme color at half alpha.
                drawable.setColorFilter(mPressedAlpha & HtcThemeUtilForService.sMultiplyColor, PorterDuff.Mode.SRC_ATOP);
            } else {
                drawable.setColorFilter(HtcThemeUtilForService.sMultiplyColor, PorterDuff.Mode.SRC_ATOP);
            }
            drawable.setAlpha(0xFF);
        }
    }

    /**
     * Changes only the view's layout size; the image it shows is not replaced.
     */
    private void setDrawableScaled (ImageView view, int id, float ratio)
    {
        Drawable drawable = mContext.getResources().getDrawable(id);
        if (drawable != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null) {
                params.width = Math.round(drawable.getIntrinsicWidth() * ratio);
                params.height = Math.round(drawable.getIntrinsicHeight() * ratio);
            }
        }
    }

    /**
     * For each dimension, draws the minimum wave drawable into a new ARGB bitmap. It then paints a
     * filled theme-colored circle of that radius at the center using SRC_ATOP, so only pixels the
     * drawable already covers are colored. Larger radii tint more of the wave.
     */
    private void initmSoundWaveBitmap (Context context)
    {
        TypedArray soundWaveLevelDimens = context.getResources().obtainTypedArray(R.array.sound_wave_level_dimens);
        mMaxLevel = soundWaveLevelDimens.length();
        mSoundWaveBitmap = new ArrayList<Bitmap>(mMaxLevel);
        int width, height, dimen;
        Drawable drawable = context.getResources().getDrawable(R.drawable.sound_wave_min_pressed);
        width = drawable.getIntrinsicWidth();
        height = drawable.getIntrinsicHeight();
        drawable.setBounds(0, 0, width, height);
        for (int i = 0; i < mMaxLevel; i++) {
            dimen = soundWaveLevelDimens.getDimensionPixelSize(i, 0);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.draw(canvas);
            Paint tmpPaint = new Paint();
            tmpPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            tmpPaint.setStyle(Paint.Style.FILL);
            tmpPaint.setColor(HtcThemeUtilForService.sMultiplyColor);
            // dimen is the circle radius in pixels; the center uses integer halves of the drawable
            // size.
            canvas.drawCircle(width / 2, height / 2, dimen, tmpPaint);
            mSoundWaveBitmap.add(bitmap);
        }
    }
}
