/*
 * Helpers that read the text around the cursor through an InputConnection. getText joins the text
 * before the cursor, any selection and the text after it into one string. The selection end is
 * that string's length minus the text after the cursor, and the selection start is the length of
 * the text before it. Each reader returns null or -1 when the connection is null. Reads stop at
 * 1000 characters on each side, so offsets are exact only within that window.
 */
package com.htc.inputmethod;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputConnection;

public final class InputMethodUtil
{
    /**
     * Covers the flag bits 0x01000000 through 0x08000000 of an input type; the two flags just
     * below fall inside it, but the spell-checker flag does not.
     */
    public static final int TYPE_MASK_HTC_FLAGS = 0x0f000000;
	
    public static final int TYPE_TEXT_HTC_FLAG_ENABLE_ACTION_FOR_ENTER_KEY  = 0x02000000;
    public static final int TYPE_TEXT_HTC_FLAG_HTC_IME_CURSOR_ADAPTER       = 0x01000000;	
    public static final int TYPE_TEXT_FLAG_SPELL_CHECKER                    = 0x00800000;
    
    public static final int TYPE_TEXT_VARIATION_HTC_SHORT_MESSAGE_CONTENT   = 0x980;
    public static final int TYPE_TEXT_VARIATION_HTC_SHORT_MESSAGE_RECIPIENT  = 0x990;
    public static final int TYPE_TEXT_VARIATION_HTC_SMART_DIAL_HANDWRITING   = 0x9a0;	    
    public static final int TYPE_TEXT_VARIATION_HTC_QWERTY_SYMBOL           = 0x9f0;    
    
    public static final int TYPE_PHONE_VARIATION_HTC_PIN_KEYBOARD = 0x900;
    
    public static View getFrameworkView(Context context, int layoutId, View rootView)
    {
    	// Always throws, so callers never get a view back.
    	throw new NoClassDefFoundError();
    }
    
    public static int getSelectionStart(InputConnection ic)
    {
    	if (ic == null)
            return -1;
    	
    	// The start offset is the number of characters before the cursor: in "hello" with "ll"
    	// selected, this gives 2 ("he").
    	return ic.getTextBeforeCursor(1000, 0).length();
    }
    
    public static int getSelectionEnd(InputConnection ic)
    {
    	int start = -1;
        if (ic != null) {
            CharSequence text = getText(ic);
            if (text != null) {
                // Total length minus the text after the cursor: in "hello" with "ll" selected,
                // this gives 5 - 1 ("o") = 4.
                start = text.length() - ic.getTextAfterCursor(1000, 0).length();
            }
        }
        return start;
    }
    
    public static CharSequence getText(InputConnection ic)
    {
    	if (ic == null)
    	{
    		return null;
    	}
    	else
    	{
    		StringBuilder tBuilder = new StringBuilder(ic.getTextBeforeCursor(1000, 0));
    		// Appending the selection between the two sides rebuilds the text in its original
    		// order; when the selection is null, nothing is added.
    		CharSequence csSelect = ic.getSelectedText(0);
    		if(null != csSelect)
    		{
    			tBuilder.append(csSelect);
    		}
    		tBuilder.append(ic.getTextAfterCursor(1000, 0));
    		
	        return tBuilder.toString();        		
    	}
    }
    
    public static CharSequence getTextAfterCursor(InputConnection ic, int length, int type, int apiLevel)
    {
        if (ic == null)
            return null;
        
		// apiLevel is ignored; length and type are passed on to the connection unchanged.
		return ic.getTextAfterCursor(length, type);
    }

    public static CharSequence getTextBeforeCursor(InputConnection ic, int length, int type, int apiLevel)
    {
        if (ic == null)
            return null;
            
    	return ic.getTextBeforeCursor(length, type);
    }            
}
