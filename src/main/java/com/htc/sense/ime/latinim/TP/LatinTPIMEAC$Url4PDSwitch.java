package com.htc.sense.ime.latinim.TP;

import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;

import com.htc.sense.ime.latinim.FeaturePDSwitch;
import com.htc.sense.ime.util.IMELog;

public class LatinTPIMEAC$Url4PDSwitch implements FeaturePDSwitch.OnDiagnoseListener {
    // logger utils >>>>>
    static final String INNER_CLASS_NAME = "Url4PDSwitch";
    // logger utils <<<<<

    static final String WWW = "www.";
    static final String HTTP = "http://";
    final LatinTPIMEAC owner;
    
    public LatinTPIMEAC$Url4PDSwitch(LatinTPIMEAC owner) {
        this.owner = owner;
    }
    
    @Override
    public void noiseFilter(SpannableStringBuilder befCursorText, SpannableStringBuilder extraText) {
        if (IMELog.isLoggable(2))  IMELog.i(INNER_CLASS_NAME, "[" + INNER_CLASS_NAME + ".noiseFilter] befCursorText="+befCursorText);

        // Remove the chars up to "www." (or "http://") from the content of befCursorText
            int idxToRemoveText = befCursorText.toString().toLowerCase().indexOf(WWW);
            if(idxToRemoveText != -1)
            {
                befCursorText.delete(0, idxToRemoveText + WWW.length());
            }
            else
            {
                idxToRemoveText = befCursorText.toString().toLowerCase().indexOf(HTTP);
                if(idxToRemoveText != -1)
                {
                    befCursorText.delete(0, idxToRemoveText + HTTP.length());
                }
            }
        
        // Remove preinput text in text edit fields.
        if(befCursorText.length() > 0)
        {
            BackgroundColorSpan bg[] = befCursorText.getSpans(0, befCursorText.length(), BackgroundColorSpan.class);
            ForegroundColorSpan fg[] = befCursorText.getSpans(0, befCursorText.length(), ForegroundColorSpan.class);
            
            // Deletes from the start of the first owner-colored background span that has a
            // same-range owner-colored foreground span, to the end of the text. This drops the
            // highlighted completion tail before judge measures the length.
            outer:
            for( int index = 0; index < bg.length ; index++ )
            {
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
        
        if (IMELog.isLoggable(2))  IMELog.d(INNER_CLASS_NAME, "[" + INNER_CLASS_NAME + ".noiseFilter] Filtered Text : [" + befCursorText + "]");
    }

    @Override
    public FeaturePDSwitch.State judge(SpannableStringBuilder befCursorText, SpannableStringBuilder extraText, int qwertyKeyType) {
        // Text in extraText always means OFF.
        if(extraText.length() > 0)
        {
            return FeaturePDSwitch.State.OFF;
        }
        
        // With no prediction running, a last character that is a letter or digit blocks a start:
        // "exa" gives OFF, while "example." goes on to the length test. Empty text skips this
        // check.
        if (!owner.mInfo.mPDInfo.isPredicting() && (befCursorText.length() > 0)
                && Character.isLetterOrDigit(befCursorText.charAt(befCursorText.length() - 1)))   
        {    // Don't start predicting in the middle of a word
          	return FeaturePDSwitch.State.OFF; 
        
        }

        int maxLenToDoPD = LatinTPIMEAC.MaxLenToDoPD;
        // Key types 103 and 105 add one to the limit. Type 105 during prediction answers ON at
        // once.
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
        
        // With the base limit 5, four remaining characters still allow prediction and five stop
        // it. An empty text always passes, because 0 is below any limit.
        return (befCursorText.length() >= maxLenToDoPD) ? FeaturePDSwitch.State.OFF : FeaturePDSwitch.State.ON; // Hit a suggestion
        
    }

}
