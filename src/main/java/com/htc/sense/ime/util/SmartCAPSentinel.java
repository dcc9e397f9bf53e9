package com.htc.sense.ime.util;

import android.content.Context;

/**
 * Pairs the two callbacks that a tap in the editor causes, the show-input request (SI) and the
 * plain cursor move (US), which arrive in either order: the first one subscribes, the second one
 * finds the subscription, deals with it and runs the text reselection. From a start of input until
 * the user clicks the view (VC), show requests belong to the start and are not paired.
 */
public class SmartCAPSentinel {
    private boolean mOnStartInput = false;
    private boolean mSubscribedSI = false;
    private boolean mSubscribedUS = false;

    /**
     * A new input session drops both subscriptions.
     */
    public void OnStartInput() {
        // Stays set until subscribe_VC clears it.
        mOnStartInput = true;
        mSubscribedSI = false;
        mSubscribedUS = false;
    }

    public boolean isOnStartInput() {
        return mOnStartInput;
    }

    /**
     * The user clicked the editor of the given service: later show requests are the user's.
     */
    public void subscribe_VC(Context context) {
        // Only clears the start flag; both subscriptions are left as they are.
        mOnStartInput = false;
    }

    public void subscribe_SI() {
        mSubscribedSI = true;
    }

    public boolean isSubscribed_SI() {
        return mSubscribedSI;
    }

    /**
     * Clearing the flag means each subscription is dealt with once.
     */
    public void deal_SI() {
        mSubscribedSI = false;
    }

    public void subscribe_US() {
        mSubscribedUS = true;
    }

    public boolean isSubscribed_US() {
        return mSubscribedUS;
    }

    public void deal_US() {
        mSubscribedUS = false;
    }
}
