package com.htc.sense.ime.ezsip.gesture;

import android.view.GestureDetector;

/**
 * Gesture listener of the keyboard views: every gesture is ignored unless a subclass handles it,
 * as GestureHandler does with flings.
 */
public class KeyboardOnGestureListener extends GestureDetector.SimpleOnGestureListener {
}
