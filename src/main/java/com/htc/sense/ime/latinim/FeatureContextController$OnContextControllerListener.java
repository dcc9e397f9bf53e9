/*
 * Receiver for FeatureContextController: onContextClear runs before each context reset, and
 * onContextSetup receives the parsed preceding words. The controller passes null for the raw data.
 */
package com.htc.sense.ime.latinim;

import java.util.ArrayList;

public interface FeatureContextController$OnContextControllerListener {
    Boolean onContextClear();
    
    Boolean onContextSetup(ArrayList<String> words, ArrayList<String> wordsRawData);
}
