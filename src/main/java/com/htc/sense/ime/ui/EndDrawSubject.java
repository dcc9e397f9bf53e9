package com.htc.sense.ime.ui;

import java.util.Observable;

/** 
 * The notification of ending drawing the candidate view.
 */
class EndDrawSubject extends Observable {
    /**
     * To notify the observers whether the drawing should stop.
     * @param endDrawing true if the drawing should stop
     */
    public void doNotify(boolean endDrawing) {
        // setChanged must come first, or notifyObservers returns without calling any observer.
        setChanged();
        notifyObservers(endDrawing); // the passed parameter should be Boolean object here
    }
}
