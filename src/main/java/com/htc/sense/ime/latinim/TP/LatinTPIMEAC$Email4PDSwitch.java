/*
 * Decides, from the text before the cursor in an email field, whether keys should feed word
 * completion or be typed plainly. noiseFilter trims that text in place so it starts at the first
 * '@', then cuts off any highlighted completion tail. judge reads the trimmed text, the owner's
 * prediction state and a key type, and answers ON or OFF. Both methods read the span colors and
 * prediction info held by the owner, so the owner must have set them first.
 */
package com.htc.sense.ime.latinim.TP;

import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;

import com.htc.sense.ime.latinim.FeaturePDSwitch;
import com.htc.sense.ime.util.IMELog;

public class LatinTPIMEAC$Email4PDSwitch implements FeaturePDSwitch.OnDiagnoseListener {
    // logger utils >>>>>
    static final String INNER_CLASS_NAME = "Email4PDSwitch";
    // logger utils <<<<<

    static final char AT = '@';
    /**
     * Supplies the span colors and prediction state that both methods compare against; it is fixed
     * in the constructor.
     */
    final LatinTPIMEAC owner;
    
    public LatinTPIMEAC$Email4PDSwitch(LatinTPIMEAC owner) {
        this.owner = owner;
    }
    
    @Override
    public void noiseFilter(SpannableStringBuilder befCursorText, SpannableStringBuilder extraText) {
        if (IMELog.isLoggable(2))  IMELog.i(INNER_CLASS_NAME, "[" + INNER_CLASS_NAME + ".noiseFilter] befCursorText="+befCursorText);

        // Remove the chars before '@' (keeping the '@' itself) from the content of befCursorText
        int idxToRemoveText = befCursorText.toString().indexOf((int)'@');
        // Only the first '@' counts, and it is kept: "john@gm" becomes "@gm" and "a@b@c" becomes
        // "@b@c". Text with no '@' is emptied, which makes judge answer OFF.
        if(idxToRemoveText != -1)
        {
            befCursorText.delete(0, idxToRemoveText);
        }
        else
        {
            //if char '@' can't be found in befCursorText, clean the content.
            befCursorText.delete(0, befCursorText.length());
        }
        
        // Remove preinput text in text edit fields.
        if(befCursorText.length() > 0)
        {
            BackgroundColorSpan bg[] = befCursorText.getSpans(0, befCursorText.length(), BackgroundColorSpan.class);
            ForegroundColorSpan fg[] = befCursorText.getSpans(0, befCursorText.length(), ForegroundColorSpan.class);
            
            // Only the first background span in the owner's color that has an owner-colored
            // foreground span over exactly the same range is used. Everything from its start to
            // the end is deleted: "@gmail.com" with "ail.com" highlighted becomes "@gm", so the
            // completion is not counted as typed text.
            outer:
            for( int index = 0; index < bg.length ; index++ )
            {
                // A background span is paired with the foreground span over the same range. A
                // highlighted completion tail is removed so it is not counted as typed text.
                if( bg[index].getBackgroundColor()==owner.mInfo.getSapnBGColor().getBackgroundColor() )
                {
                    int startPos = befCursorText.getSpanStart(bg[index]);
                    int endPos = befCursorText.getSpanEnd(bg[index]);
                    for( int fgIndex = 0; fgIndex < fg.length ; fgIndex++ )
                    {
                        if( (fg[fgIndex].getForegroundColor()==owner.mInfo.getSapnFGColor().getForegroundColor())
                                && (befCursorText.getSpanStart(fg[fgIndex])==startPos) && (befCursorText.getSpanEnd(fg[fgIndex])==endPos) )
                        {
                            befCursorText.delete( startPos, befCursorText.length() );
                            break outer;
                        }
                    }
                }
            }
        }
        
        if (IMELog.isLoggable(2))  IMELog.d(INNER_CLASS_NAME, "[" + INNER_CLASS_NAME + ".noiseFilter] Filtered Text : [" +befCursorText + "]");
    }

    @Override
    public FeaturePDSwitch.State judge(SpannableStringBuilder befCursorText, SpannableStringBuilder extraText, int qwertyKeyType) {
        // Any text in extraText turns prediction off, whatever befCursorText holds.
        if(extraText.length() > 0)
        {
            return FeaturePDSwitch.State.OFF;
        }
        
        if(befCursorText.length() <= 0)
        {
            return FeaturePDSwitch.State.OFF;
        }
        else
        {
            // With no prediction running, only a lone '@' can start one: "@" passes on to the
            // length check, while "@g" or "x" gives OFF.
            if (!owner.mInfo.mPDInfo.isPredicting()) {
                // Only start predicting right after the '@'
                if (befCursorText.length() > 1) return FeaturePDSwitch.State.OFF;
                if (1 == befCursorText.length() && befCursorText.charAt(0) != AT) return FeaturePDSwitch.State.OFF;
            }
            
            int maxLenToDoPD = LatinTPIMEAC.MaxLenToDoPD;
            // Key types 103 and 105 allow one more character. Type 105 during prediction answers
            // ON at once, without the length check.
            switch (qwertyKeyType) {
                case 103:
                    maxLenToDoPD++;
                    break;
                case 105:
                    if (owner.mInfo.mPDInfo.isPredicting()) {
                        return FeaturePDSwitch.State.ON; // Hit a suggestion
                    }
                    maxLenToDoPD++;
                    break;
            }
            
            // With the base limit 5 from LatinTPIMEAC.MaxLenToDoPD, "@gma" (4 chars) gives ON and
            // "@gmai" (5) gives OFF. Key type 103 raises the limit to 6, so "@gmai" stays ON.
            return (befCursorText.length() >= maxLenToDoPD) ? FeaturePDSwitch.State.OFF : FeaturePDSwitch.State.ON; // Hit a suggestion
        }
    }

}
