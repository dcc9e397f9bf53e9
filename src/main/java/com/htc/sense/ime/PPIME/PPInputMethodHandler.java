/*
 * Runs delayed work for PPInputMethod, polling every 100 ms until the handwriting panel is down.
 * Message 1 sets HTCIMMData.mCurSelectedWCLIdx to 1 once the panel is down and there are no
 * candidates; message 2 sends the auto-complete candidate text through setWCLText, waiting for the
 * panel only when sipID is 3 in landscape. Other codes are ignored.
 */
package com.htc.sense.ime.PPIME;

import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.util.IMELog;

class PPInputMethodHandler extends Handler {
    final PPInputMethod inputMethod;

    PPInputMethodHandler(PPInputMethod apInputMethod) {
		inputMethod = apInputMethod;
    }

    public void handleMessage(Message apMessage) {
        if (IMELog.isLoggable(2)) {
        	IMELog.d(false, "PPLOG", "[handleMessage]");
        }
    	
        switch (apMessage.what) {
        	case 1:{
        		if (HTCIMMData.bIsHandwritingPanelDown) {
                    if (inputMethod.m_nCandidateCount <= 0) {

                    	HTCIMMData.mCurSelectedWCLIdx= 1;
                    }
        		}
        		else {
        			// Re-posts through the input method's handler until the panel flag is true;
        			// with candidates present, a down panel ends polling without any change.
        			inputMethod.mHandler.sendMessageDelayed(inputMethod.mHandler.obtainMessage(1), 100);
        		}
        		
        		break;
        	}
        	case 2:{        		
        		if (HTCIMMData.mCurrSIP.getSIPData().sipID == 3 && HTCIMMData.mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            		if (HTCIMMData.bIsHandwritingPanelDown) {
            			inputMethod.mHTCIMM.setWCLText(inputMethod.m_strAutoCompleteCandidate, -1, 1);
            		}
            		else {
            			// retry until the handwriting panel is down
            			inputMethod.mHandler.sendEmptyMessageDelayed(2, 100);
            		}
            		
        		}
        		else {
        			inputMethod.mHTCIMM.setWCLText(inputMethod.m_strAutoCompleteCandidate, -1, 1);
        		}
        		
        		break;
        	}
        }
    }

}
