/*
 * Subclass of the input-method framework's ExtractEditText that adds no behaviour: each of its
 * three constructors only forwards its arguments to the matching superclass constructor.
 */
package android.widget;

import android.content.Context;
import android.inputmethodservice.ExtractEditText;
import android.util.AttributeSet;

public class HtcExtractEditText extends ExtractEditText {
    
    public HtcExtractEditText(Context context) 
    {
        super(context);
    }

    public HtcExtractEditText(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
    }

    public HtcExtractEditText(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
    }
}
