package com.htc.sense.ime.SR;

import com.htc.sense.ime.NonAndroidSDK.HAISRSpy;

/**
 * The keyboard's spy for the speech command controller, handed out by
 * IMECSRController.getSpyEx(); it keeps the behaviour of the platform spy it extends.
 */
class IMEISRSpy extends HAISRSpy {
}
