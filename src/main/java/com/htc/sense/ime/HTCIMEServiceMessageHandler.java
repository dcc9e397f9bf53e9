/*
 * Handler that runs deferred work for the owning HTCIMEService on its thread, keyed by msg.what.
 * Other code posts these codes, for example the intent receiver's delayed 10011. arg1, arg2 and
 * obj carry per-code parameters. Cases cover showing and hiding the status icon with usage
 * counting, preloading a dummy candidate view, replaying touch and long-click events, dismissing
 * views, hiding the window, and setting the SIP or updating a package.
 */
package com.htc.sense.ime;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

import com.htc.sense.ime.packageloader.PackageUpdateTools;
import com.htc.sense.ime.util.IMELog;

class HTCIMEServiceMessageHandler extends Handler {
    final HTCIMEService service ;
    HTCIMEServiceMessageHandler(HTCIMEService s) {
        service = s;
    }


    public void handleMessage(final Message msg) {
        boolean isRemember ;
        switch (msg.what) {
        case 10001: // show status icon
            service.showStatusIcon(service.getSIPSwitcher().getStatusIcon());
            service.mStatusIconShow = true;
            // With profiling on, usage is counted only when the current SIP's name differs from
            // the last recorded one, so repeated shows of one SIP count once.
            if (HTCIMMData.sFeature_UserProfilingLog == true) {
                String tiptilecurrSIPName = HTCIMMData.getSIPNameBySIPId(HTCIMMData.mOrientation, HTCIMMData.mCurrSIP.getSIPData().sipID);
                if (HTCIMMData.mPrevSIPName.equals(tiptilecurrSIPName) == false) {
                    HTCIMMData.countSIPUsage();
                    HTCIMMData.mPrevSIPName= tiptilecurrSIPName;
                 }
            }
            break;
        case 10002: // hide status icon
            // Does nothing unless the icon is marked shown; clearing mPrevSIPName to "" makes the
            // next 10001 count usage again.
            if (service.mStatusIconShow == true) {
                service.hideStatusIcon();
                service.mStatusIconShow = false;
                if (HTCIMMData.sFeature_UserProfilingLog == true) {
                    HTCIMMData.countSIPUsage();
                    HTCIMMData.mPrevSIPName= "";
                }
            }
            break;
        case 10003: // preload the word candidate list
            service.execOnceAtBoot();
            // Inflated without a parent and initialised with the static service instance before
            // the word candidate list is requested.
            service.mHTCIMMView_dummy = (HTCIMMView) service.getLayoutInflater().inflate(R.layout.simeview_layout, null);
            service.mHTCIMMView_dummy.init(HTCIMEService.mInstance);
            service.mHTCIMMView_dummy.sendInflateWCLMSG();
            service.mHTCIMMView_dummy.getWCLView();
            break;
        case 10008: // dispatch touch event
            // msg.obj must hold a MotionEvent here.
            MotionEvent ev = (MotionEvent) msg.obj;
            service.getWindow().dispatchTouchEvent(ev);
            break;
        case 10009: // perform long click
            // An arg1 of 1 asks for a touch replay after the long click; obj must then hold the
            // MotionEvent to replay.
            final boolean hasLongClickEvent = (msg.arg1 == 1);
            if (service.mExtractEditText instanceof TextView) {
                try {
                    ((TextView)service.mExtractEditText).performLongClick();
                } catch (Exception e) {
                    Log.w("HTCIMEService", new StringBuffer("exception orrured when performLongClick TextView:")
                    .append(service.mExtractEditText.getClass().getSimpleName()).append(", ")
                    .append(e).toString());
                }
            }            
            if (hasLongClickEvent) {
                // replay the touch event, then send an up at the same position
                final MotionEvent event = (MotionEvent) msg.obj;
                final long currTimestamp = event.getEventTime();
                service.getWindow().dispatchTouchEvent(event);
                // The up event uses the replayed event's time as both its down and event time, the
                // same coordinates, and no meta state.
                final MotionEvent secondEvent = MotionEvent.obtain(currTimestamp, currTimestamp, MotionEvent.ACTION_UP, event.getX(), event.getY(), 0);
                service.getWindow().dispatchTouchEvent(secondEvent);                
            }
            break;
        case 10011: // dismiss candidates view
            // Relies on mHTCIMMView being set; the receiver posts this only after checking it.
            service.mHTCIMMView.dismissPopupWindows();
            service.setCandidatesViewShown(false);
            break;
        case 10013: // delayed language option
            if (IMELog.isLoggable(3)) 
                IMELog.i(false, "HTCIMEService", "MSG_DELAY_DO_LANG_OPT ");
            service.getSIPSwitcher().swicthSIP();
            break;
        case 10006: // refresh fixed WCL symbol
            service.mHTCIMMView.dismissFixedWCLSymbol();
            service.mHTCIMMView.showFixedWCLSymbol();
            break;
        case 10005: // hide window
            // The window is hidden only while mHWKBreadyForInput is false, but a shown status icon
            // is hidden either way.
            if(service.mHWKBreadyForInput == false) {
                service.mDoHideWindow = true;
                service.hideWindow();
            }
            if(service.mStatusIconShow) {
                service.handleIconShow(10002);
            }
            break;
        case 10012: // set SIP
            final int sip = msg.arg1;
            // Any positive arg2 means remember; zero or negative does not.
            isRemember = msg.arg2 > 0 ;
            if (IMELog.isLoggable(3)) 
                IMELog.i(false, "HTCIMEService", "MSG_SET_SIP, sip=" + sip + ",isRemember=" + isRemember);
            service.setSIP(sip, isRemember);
            break;
        case 10010: // update package
            PackageUpdateTools.performPackageUpdate(service, msg.arg1, (String)msg.obj);
            break;
        default:
            // Unknown codes go to Handler's default handling.
            super.handleMessage(msg) ;
        }
    }
};
