/*
 * Expires multi-tap sequences on the owning view's keys. KeyDown clears the counter of the
 * previously tapped key when a different key arrives, then restarts a 450 ms timer. If no further
 * key comes, the delayed message runs MultitapDone, which sends a fixed key event and zeroes every
 * entry of the view's mMultiTapIndex. Cancel drops the pending timer and clears the same state
 * without sending anything.
 */
package com.htc.sense.ime.ezsip.cpsip;

import android.os.Handler;
import android.os.Message;

public class CEZSipView$MultiTapHandler
extends Handler {

    private static final int MULTITAP_EXPIRE_TIMEOUT = 450;
    protected int mLastMultitapKeyIndex;
    final CEZSipView mView;

    protected CEZSipView$MultiTapHandler(final CEZSipView view) {
        super();
        this.mView = view;
        // 65535 marks that no key is being multi-tapped, so KeyDown skips the reset of a previous
        // counter.
        this.mLastMultitapKeyIndex = 65535;
    }

    @Override
    public void handleMessage(final Message message) {
        MultitapDone();
    }

    /**
     * Removing message 0 before posting keeps at most one expiry pending, so each tap pushes the
     * deadline out by another 450 ms.
     */
    public void KeyDown(int keyIndex) {
        if (this.mView.mMultiTapIndex != null && this.mView.mMultiTapHandler.mLastMultitapKeyIndex != keyIndex && 65535 != this.mView.mMultiTapHandler.mLastMultitapKeyIndex) {
            this.mView.mMultiTapIndex[this.mView.mMultiTapHandler.mLastMultitapKeyIndex] = 0;
        }
        removeMessages(0);
        sendMessageDelayed(obtainMessage(0), MULTITAP_EXPIRE_TIMEOUT);
    }

    public void MultitapDone() {
        this.mView.sendKeyEvent(119013376);
        this.mLastMultitapKeyIndex = 65535;
        if (this.mView.mMultiTapIndex != null) {
            for (int i = 0; i < this.mView.mMultiTapIndex.length; i++) {
                this.mView.mMultiTapIndex[i] = 0;
            }
        }
    }

    public void Cancel() {
        this.mLastMultitapKeyIndex = 65535;
        removeMessages(0);
        if (this.mView.mMultiTapIndex != null) {
            for (int i = 0; i < this.mView.mMultiTapIndex.length; i++) {
                this.mView.mMultiTapIndex[i] = 0;
            }
        }
    }
}
