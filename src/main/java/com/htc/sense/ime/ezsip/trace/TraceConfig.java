/*
 * Holds the stroke-input settings as one shared instance, created by the first getInstance call.
 * load reads the stored preferences and turns them into runtime values: a density-scaled stroke
 * width, a pen color resolved through two PPConfigProperty tables, and an auto-commit wait of
 * INTERVAL_UNIT times the speed level. saveCurrentConfig writes only the prediction flag and the
 * color back; getColorType reverses the two-table lookup so the color is saved as its setting
 * type. load must run before the fields hold anything but Java defaults.
 */
package com.htc.sense.ime.ezsip.trace;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.PPIME.PPConfigProperty.PENCOLOR;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.SPUtils;

public class TraceConfig
{
    private static final String TAG = TraceConfig.class.getSimpleName();
    /**
     * setAutoCommitWaitTime turns this level into a wait of 3 * 250 = 750.
     */
    public static final int DEFAULT_AUTO_COMMIT_SPEED_LEVEL = 3;
    /**
     * Kept as a string because the color preference is stored as text and parsed with
     * Integer.parseInt. The value is an index into pen_color_used_in_setting.
     */
    public static final String DEFAULT_STROKE_COLOR_TYPE = "1";
    /**
     * Raw width before density scaling: 5 at an HTCIMMData.mDensity of 2.0 gives an mStrokeWidth
     * of 10.0.
     */
    public static final int DEFAULT_RAW_STROKE_WIDTH = 5;
    public static final int MAX_RAW_STROKE_WIDTH = 5;
    /**
     * Step that a speed level is multiplied by; mDisableUICurveWaitTime also uses it.
     */
    public static final int INTERVAL_UNIT = 250;
    /**
     * Set once by getInstance and never cleared in this class.
     */
    private static TraceConfig mInstance = null;

    public static final boolean ENABLE_DELAY_TIMER_OF_AUTO_COMMIT = false;

    // global status variables
    boolean mQwertyKdbReady;
    /**
     * load sets this to true whatever the preferences or DEFAULT_ACTIVE_ON_ALL_FIELD hold.
     */
    boolean mActiveOnAllField;
    boolean mTracePrediction;

    /**
     * Always INTERVAL_UNIT * level, written only by setAutoCommitWaitTime.
     */
    int mAutoCommitWaitTime;
    float mStrokeWidth;
    /**
     * Holds the resolved pen_color entry, not the setting type; saveCurrentConfig maps it back
     * through getColorType.
     */
    int mStrokeColor;

    // for time recording
    final int mDisableUICurveWaitTime = INTERVAL_UNIT;
    final int mDoPredictionWaitTime   = 0;

    /**
     * The top level gives a wait of 6 * 250 = 1500.
     */
    public static final int MAX_AUTO_COMMIT_SPEED_LEVEL = 6;

    public static final boolean DEFAULT_ACTIVE_ON_ALL_FIELD = false;
    public static final boolean DEFAULT_TRACE_PREDICTION    = false;
    public static final boolean ENABLE_STROKE_WIDTH = false;

    private TraceConfig()
    {
    }

    public static TraceConfig getInstance()
    {
        if( mInstance == null )
        {
            mInstance = new TraceConfig();
        }
        return mInstance;
    }

    /**
     * Integer.parseInt throws NumberFormatException if the stored color string is not numeric. A
     * color type outside pen_color_used_in_setting makes getStrokeColor throw
     * ArrayIndexOutOfBoundsException.
     */
    public void load( Resources resources, SharedPreferences preference )
    {
        if( IMELog.isLoggable( Log.DEBUG ) )
        {
            IMELog.d( false, TAG, "[load] load Trace config" );
        }
        // The fallback for this flag comes from a boolean resource rather than a constant in this
        // class.
        mQwertyKdbReady = preference.getBoolean( resources.getString( com.htc.sense.ime.R.string.PP_KEY_EZTRACE_KDB_READY ),
                resources.getBoolean( com.htc.sense.ime.R.bool.enable_EZTrace_kdb_ready ) );
        mActiveOnAllField = true;

        mTracePrediction    = preference.getBoolean( resources.getString( com.htc.sense.ime.R.string.PP_KEY_EZTRACE_TRACE_PREDICTION ), DEFAULT_TRACE_PREDICTION );
        int strokeWidth     = preference.getInt(resources.getString(com.htc.sense.ime.R.string.PP_KEY_EZTRACE_STROKE_WIDTH), DEFAULT_RAW_STROKE_WIDTH);
        int strokeColor     = Integer.parseInt((String)SPUtils.spGet(preference, resources,
                com.htc.sense.ime.R.string.PP_KEY_EZTRACE_STROKE_COLOR, DEFAULT_STROKE_COLOR_TYPE));
        int autoCommitSpeedLevel = preference.getInt(resources.getString(com.htc.sense.ime.R.string.PP_KEY_EZTRACE_AUTO_COMMIT_SPEED_LEVEL),
                DEFAULT_AUTO_COMMIT_SPEED_LEVEL);
        if( IMELog.isLoggable( Log.INFO ) )
        {
            IMELog.i( false, TAG, "[load] mTracePrediction = " + mTracePrediction );
        }
        // update configs immediately
        setPenWidth( strokeWidth );
        // The color is resolved only here, so a later change to the preference takes effect only
        // after another load.
        mStrokeColor = getStrokeColor( strokeColor );
        setAutoCommitWaitTime( autoCommitSpeedLevel );

    }

    private void setPenWidth(int rawStrokeWidth)
    {
        if(IMELog.isLoggable(Log.VERBOSE))
        {
            IMELog.i(false, TAG, "[setPenWidth] rawStrokeWidth = " + rawStrokeWidth);
        }

        // Scales the raw width by the screen density, for example 3 * 1.5 = 4.5.
        mStrokeWidth = rawStrokeWidth * HTCIMMData.mDensity;
    }

    /**
     * No range check: level 0 gives 0, 3 gives 750, and a negative level gives a negative wait.
     */
    public void setAutoCommitWaitTime(int level)
    {
        if(IMELog.isLoggable(Log.VERBOSE))
        {
            IMELog.i(false, TAG, "[setAutoCommitWaitTime] speedLevel = " + level);
        }
        mAutoCommitWaitTime = INTERVAL_UNIT * level;
    }

    /**
     * Stroke width and speed level are not written here. apply() queues the write without waiting
     * for it to finish.
     */
    public void saveCurrentConfig( Resources resources, SharedPreferences preference )
    {
        preference.edit().putBoolean( resources.getString( com.htc.sense.ime.R.string.PP_KEY_EZTRACE_TRACE_PREDICTION ), mTracePrediction ).apply();
        // The resolved color is turned back into its setting type, so a color that matches no
        // table entry is saved as type 1.
        SPUtils.spPut( preference, resources, com.htc.sense.ime.R.string.PP_KEY_EZTRACE_STROKE_COLOR, Integer.toString( getColorType( mStrokeColor ) ) );
        if( IMELog.isLoggable( Log.INFO ) )
        {
            IMELog.i( false, TAG, "saveCurrentConfig(), mTracePrediction=" + mTracePrediction
                    + ", mStrokeColor=0x" + Integer.toHexString( mStrokeColor ) );
        }
    }

    private int getStrokeColor( int color )
    {
        if( IMELog.isLoggable( Log.VERBOSE ) )
        {
            IMELog.i( false, TAG, "[getStrokeColor] colorType = " + color );
        }
        // Two-step lookup: the type picks an entry of pen_color_used_in_setting, and that entry is
        // the index into pen_color.
        return com.htc.sense.ime.PPIME.PPConfigProperty.pen_color[com.htc.sense.ime.PPIME.PPConfigProperty.pen_color_used_in_setting[color]];
    }

    /**
     * Neither loop breaks, so when several entries match, the last match wins. If
     * pen_color_used_in_setting[2] is 4 and pen_color[4] equals color, the result is 2. A color
     * missing from either table gives the default type 1.
     */
    private int getColorType( int color )
    {
        int colorType = Integer.parseInt( DEFAULT_STROKE_COLOR_TYPE );
        int colorIndex = -1;
        for( int i = 0; i < com.htc.sense.ime.PPIME.PPConfigProperty.pen_color.length; ++i )
        {
            if( com.htc.sense.ime.PPIME.PPConfigProperty.pen_color[i] == color )
            {
                colorIndex = i;
            }
        }
        if( colorIndex >= 0 )
        {
            for( int i = 0; i < com.htc.sense.ime.PPIME.PPConfigProperty.pen_color_used_in_setting.length; ++i )
            {
                if( com.htc.sense.ime.PPIME.PPConfigProperty.pen_color_used_in_setting[i] == colorIndex )
                {
                    colorType = i;
                }
            }
        }
        if( IMELog.isLoggable( Log.VERBOSE ) )
        {
            IMELog.i( false, TAG, "[getColorType] color = " + color + ", ret=" + colorType );
        }
        return colorType;
    }

    public static boolean isValidStrokeColorType( int colorType )
    {
        // Valid only when the type is in range and its table entry is not the COLORFUL ordinal.
        if( colorType < com.htc.sense.ime.PPIME.PPConfigProperty.pen_color_used_in_setting.length && colorType >= 0
                && com.htc.sense.ime.PPIME.PPConfigProperty.pen_color_used_in_setting[colorType] != PENCOLOR.COLORFUL.ordinal() )
        {
            return true;
        }
        else
        {
            return false;
        }
    }
}
