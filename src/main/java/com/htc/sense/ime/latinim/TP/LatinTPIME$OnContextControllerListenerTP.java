/*
 * Forwards context events from the context controller to the engine: clearing drops the engine's
 * context, and setup passes the context word list to setContext. Both callbacks return true
 * whatever the engine does.
 */
package com.htc.sense.ime.latinim.TP;

import com.htc.sense.ime.latinim.FeatureContextController$OnContextControllerListener;

import java.util.ArrayList;

public class LatinTPIME$OnContextControllerListenerTP implements FeatureContextController$OnContextControllerListener {
    final LatinTPIME tpIme;

    public LatinTPIME$OnContextControllerListenerTP(LatinTPIME tpIme) {
        this.tpIme = tpIme;
    }

    @Override
    public Boolean onContextClear() {
        this.tpIme.mEngine.clearContext();
        return Boolean.valueOf(true);
    }

    @Override
    public Boolean onContextSetup(ArrayList<String> context, ArrayList<String> typedNext) {
        this.tpIme.mEngine.setContext(context);
        return Boolean.valueOf(true);
    }
}
