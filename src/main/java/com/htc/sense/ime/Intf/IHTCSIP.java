/*
 * Contract for a SIP: init with the service, start, restart and finish input, cursor and notify
 * callbacks, a status icon, and its HTCSIPData.
 */
package com.htc.sense.ime.Intf;

import com.htc.sense.ime.HTCIMEService;

public interface IHTCSIP {
    void finishInput();

    HTCSIPData getSIPData();

    void init(HTCIMEService service);

    void notify(int what, int arg, String info);

    void onCursorChanged();

    void restartInput();

    void setStatusIcon();

    void startInput();
}
