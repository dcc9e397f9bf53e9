/*
 * Caches pixel sizes for list items, read from resources and from the text metrics of list styles.
 * The static half loads margins, the divider width and the left indent in one pass on first use.
 * It also derives side paddings from the shortest screen side, and every static getter triggers
 * that pass if it has not run yet. The instance half holds five per-size tables: top and bottom
 * margins, text ascents and heights, and total heights. It fills a size's entries lazily on the
 * first getter call for that size. Callers obtain the instance through getInstance, which keeps
 * one instance per theme-wrapped context.
 */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.htc.lib1.cc.Dimens;
import com.htc.lib1.cc.Fractions;
import com.htc.lib1.cc.Styles;

/**
 *  Helper class for caching dimens
 */
public final class ListItemMetrics 
{	
	private static ListItemMetrics instance;
    
    private static final Object lock = new Object();
    private static int contextHash;       
    /**
     * Indexed 0..5 as large, medium, small, extra-small margin, spacing and leading, in the order
     * loadDimens fills them.
     */
    private static int[] marginPixels = new int[6];
    private static boolean initialized = false;        
    /**
     * Zero marks an entry not yet computed, so getSidePadding fills each index once and then
     * returns the cached value.
     */
    private static int[] sidePaddings = new int[5];
	private static int shortestScreenSide = 0;	// in pixels
	private static int dividerWidth = 0;
	private static int leftIndent = 0;
    
    private static int getMarginPixels(int level, Context context) 
    {
        if (!initialized)
        {
            // The first call loads every cached dimen, not just margins, from this context; later
            // calls reuse those values whatever context they pass.
            loadDimens(context);
        }
        
        return marginPixels[level];
    }
    
    private static void loadDimens(Context context)
    {
        synchronized (lock) 
        {
            Resources res = context.getResources();
            marginPixels[0] = res.getDimensionPixelOffset(Dimens.margin_l);
            marginPixels[1] = res.getDimensionPixelOffset(Dimens.margin_m);
            marginPixels[2] = res.getDimensionPixelOffset(Dimens.margin_s);
            marginPixels[3] = res.getDimensionPixelOffset(Dimens.margin_xs);
            marginPixels[4] = res.getDimensionPixelOffset(Dimens.spacing);
            marginPixels[5] = res.getDimensionPixelOffset(Dimens.leading);
            
            dividerWidth = res.getDimensionPixelOffset(Dimens.htc_list_item_vertical_divider_width);
            leftIndent =  res.getDimensionPixelOffset(Dimens.htc_list_item_left_indent_space);
            
            // The flag is set only after all fields are written, so a caller that sees it true
            // reads filled values.
            initialized = true;
        }
    }
    
    
    static int getDividerWidth(Context context)
    {
    	  if (!initialized)
          {
              loadDimens(context);
          }
    	  
    	  return dividerWidth;
    }
    
    static int getDefaultMargin(Context context)
    {
        return ListItemMetrics.getMarginMedium(context);
    }
    
    
	static int getShortestScreenSide(Context context) 
	{    	
    	// Computed once; because it is the smaller of width and height, a later rotation would
    	// give the same value.
    	if (shortestScreenSide == 0)
		{
			DisplayMetrics metrics = new DisplayMetrics();
	        metrics = context.getResources().getDisplayMetrics();
	    	int width = metrics.widthPixels;
	    	int height = metrics.heightPixels;
	    	if (width < height)
	    	{
	    		shortestScreenSide = width;
	    	}
	    	else
	    	{
	    		shortestScreenSide = height;  		
	    	}
		}

    	return shortestScreenSide;
    }

    /**
     * Get 14.7% of the shortest screen side (portrait "width" or landscape "height"),
     * or 20% of it for index 3.
     * If it is odd, round it up to the next even.
     * 
     * @param context for accessing the resources
     * @param margin index of the cached side padding
     * @return the side padding in pixels
     */
    /* package */ static int getSidePadding(Context context, int margin) 
    {   	
        if (!initialized)
        {
            loadDimens(context);
        }

        if (sidePaddings[margin] == 0)
        {
        	float percentage = 0.147f;
        	
        	if (margin == 3)
        	{
        		percentage = 0.200f;
        	}
        	
        	// For example, a 720 px shortest side gives 0.147 * 720 = 105.84, which truncates to
        	// 105 and is bumped to 106. At 1080 px the 20% case gives 216, already even.
        	sidePaddings[margin] = roundUpToOdd((int)(percentage * getShortestScreenSide(context))); 	
        }

        return sidePaddings[margin];
    }
    
    /* package */ static boolean isOdd(int num)
    {
    	// Tests the low bit, so negative odd numbers also count as odd under two's complement.
    	return (num & 1) == 1;
    }
    
    // odd values are bumped by one, so the result is always even
    private static int roundUpToOdd(int num)
    {
    	return isOdd(num) ? num + 1 : num;    	
    }
    
    /**
     * Updates the alpha value of a view based on whether it is enabled or disabled.
     */
    /* package */ static void setItemEnabledAlpha(View view, boolean isEnabled )
    {
    	final float enabledAlphaPct       = 1.0f;
        final float disabledAlphaPct      = 0.40f;    
        
    	if (isEnabled == true)
    	{
    		view.setAlpha(enabledAlphaPct);
    	}
    	else
    	{
    		view.setAlpha(disabledAlphaPct);
    	}    	
    }
    
    static int getLeftIndent(Context context)
    {
    	 if (!initialized)
         {
             loadDimens(context);
         }
    	 
    	 return leftIndent;
    }
    
    static int getMarginLarge(Context context)
    {
        return getMarginPixels(0, context);
    }

    static int getMarginMedium(Context context)
    {
        return getMarginPixels(1, context);
    }

    static int getMarginSmall(Context context)
    {
        return getMarginPixels(2, context);
    }

    
    static int getMarginXSmall(Context context) 
    {
        return getMarginPixels(3, context);
    }

        
    static int getSpacing(Context context)
    {
        return getMarginPixels(4, context);        
    }
    
    
	private Context context;
		
	/**
	 * Each table has one slot per size code 0..4, and needsUpdate says whether that size's slots
	 * still need loading.
	 */
	private int[] totalHeights = new int[5];
	private int[] topMargins = new int[5];
	private int[] bottomMargins = new int[5];
	private int[] primaryAscents = new int[5];
	private int[] secondaryAscents = new int[5];
	private int[] primaryHeights = new int[5];
	private boolean[] needsUpdate = new boolean[5];
    /**
     * Shared by all instances; loadTextMetrics reconfigures it for each style before reading its
     * metrics.
     */
    private static TextPaint measurePaint = new TextPaint();        
	
	private ListItemMetrics(Context context)
	{		
		this.context = context;
		for(int i = 0; i < needsUpdate.length; i++)
		{
			needsUpdate[i] = true;
		}
	}
	
	
	public static synchronized ListItemMetrics getInstance(Context context)
	{
		// The cached instance is reused only for a ContextThemeWrapper whose hashCode matches the
		// one stored. Any other context replaces the instance, dropping its loaded tables.
		if (context != null && context instanceof ContextThemeWrapper && contextHash == context.hashCode() && instance != null)
		{
			return instance;
		}
		else
		{
			instance = new ListItemMetrics(context);
			contextHash = context.hashCode();
			return instance;
		}		
	}
	
	
	private void loadMetrics(int size)
	{
		if( size < 0 || size >= needsUpdate.length)
		{
			return;
		}
				
		Resources res = context.getResources();

       	// Secondary heights only feed the bottom margin and total height, so they stay local, and
       	// only the secondary ascent is kept.
       	int[] secondaryHeights = new int[5];	
       		
		// Size 0 uses the medium list styles, 4 the small ones with popup-menu fractions, 3 the
		// automotive dark styles and 2 the fixed medium styles. Size 1 has no branch, so its slots
		// keep their current values.
		if(size == 0)
		{
			loadTextMetrics(this.context, Styles.list_primary_m, primaryAscents, primaryHeights, size);
			loadTextMetrics(this.context, Styles.list_secondary_m, secondaryAscents, secondaryHeights, size);
			// getFraction scales the percentage by the primary line height, and adding 0.5 before
			// the cast rounds to nearest. For example, a 40 px height at 25% gives 10.0 + 0.5,
			// which becomes 10.
			topMargins[size] = (int) (res.getFraction(Fractions.listitem_top_margin_percent, primaryHeights[size], 1) + 0.5f);
			bottomMargins[size] = (int) (res.getFraction(Fractions.listitem_bottom_margin_percent, secondaryHeights[size], 1) + 0.5f);
        } 
		else if(size == 4)
		{
		   loadTextMetrics(this.context, Styles.list_primary_s, primaryAscents, primaryHeights, size);
           loadTextMetrics(this.context, Styles.list_secondary_s, secondaryAscents, secondaryHeights, size);
           topMargins[size] = (int) (res.getFraction(Fractions.listitem_popupmenu_top_margin_percent, primaryHeights[size], 1) + 0.5f);
           bottomMargins[size] = (int) (res.getFraction(Fractions.listitem_popupmenu_bottom_margin_percent, secondaryHeights[size], 1) + 0.5f);  
        } 
		else if(size == 3)
		{
		   loadTextMetrics(this.context, Styles.fixed_automotive_darklist_primary_m, primaryAscents, primaryHeights, size);
           loadTextMetrics(this.context, Styles.fixed_automotive_darklist_secondary_m, secondaryAscents, secondaryHeights, size);
           topMargins[size] = (int) (res.getFraction(Fractions.listitem_automotive_top_margin_percent, primaryHeights[size], 1) + 0.5f);
           bottomMargins[size] = (int) (res.getFraction(Fractions.listitem_automotive_bottom_margin_percent, secondaryHeights[size], 1) + 0.5f);
        } 
		else if(size == 2)
		{
		   loadTextMetrics(this.context, Styles.fixed_list_primary_m, primaryAscents, primaryHeights, size);
           loadTextMetrics(this.context, Styles.fixed_list_secondary_m, secondaryAscents, secondaryHeights, size);
           topMargins[size] = (int) (res.getFraction(Fractions.listitem_top_margin_percent, primaryHeights[size], 1) + 0.5f);
           bottomMargins[size] = (int) (res.getFraction(Fractions.listitem_bottom_margin_percent, secondaryHeights[size], 1) + 0.5f);
        }

		totalHeights[size] = topMargins[size] + bottomMargins[size] + primaryHeights[size] + secondaryHeights[size];
		
		// adjust total height to make it an even value
		if (isOdd(totalHeights[size]))
		{
			totalHeights[size]++;
			bottomMargins[size]++; // add the extra pixel to the bottom margin
		}
		
		// Cleared last, so a size is marked loaded only after every table entry for it is written.
		needsUpdate[size] = false;
	}
		
	public int getTotalHeight(int size)
	{
		if (needsUpdate[size] )
			loadMetrics(size);
		return totalHeights[size];
	}
	
	public int 	getTopMargin(int size)
	{
		if (needsUpdate[size] )
			loadMetrics(size);
		return topMargins[size];
	}
	
	public int getPrimaryTextCenter(int size)
	{
		if (needsUpdate[size] )
			loadMetrics(size);
		// Places the centre halfway down the primary ascent below the top margin; the product is
		// truncated toward zero.
		return (int) ( this.getTopMargin(size) + (float) 0.5 * primaryAscents[size] );
	}
	
	public int getBottomMargin(int size)
	{
		if (needsUpdate[size] )
			loadMetrics(size);
		return bottomMargins[size];
	}
	
	public int getPrimaryBaseline(int size)
	{
		if (needsUpdate[size] )
			loadMetrics(size);
		return this.getTopMargin(size) + primaryAscents[size];
	}
	
	public int getSecondaryBaseline(int size)
	{
		if (needsUpdate[size] )
			loadMetrics(size);
		// The secondary line starts just below the full primary line height, and its baseline sits
		// one secondary ascent further down.
		return this.getTopMargin(size) + primaryHeights[size] + secondaryAscents[size];
	}
	
	public int  getTotalHeightWithDefault(Context context, int size)
	{
		if (needsUpdate[size] )
			loadMetrics(size);
		// Adds the cached medium margin, looked up through the instance's own context.
		return this.getTotalHeight(size) + getMarginMedium(this.context);
	}
	
	
    private void loadTextMetrics(Context context, int styleResId, int[] ascents,
            int[] heights, int index)
    {
        if (measurePaint != null)
        {
            // The style must be applied before the metrics are read, because the shared paint
            // holds whichever style was applied last.
            com.htc.lib1.cc.theme.text.TextAppearanceHelper.applyTextAppearance(context, styleResId, measurePaint, false);
            Paint.FontMetricsInt fmi = measurePaint.getFontMetricsInt();            
            // FontMetricsInt.top is negative above the baseline. With top -38 and bottom 10, the
            // height is 48 and the ascent is 38.
            heights[index] = fmi.bottom - fmi.top;
            ascents[index] = -fmi.top;
            
        }
        else
        {
            heights[index] = ascents[index] = 0;
        }
    }
}
