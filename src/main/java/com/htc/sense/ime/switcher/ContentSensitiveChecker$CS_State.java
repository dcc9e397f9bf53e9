package com.htc.sense.ime.switcher;

/**
 * Content-sensitive state; CS_UNKONWN holds a position without a full override.
 */
public enum ContentSensitiveChecker$CS_State {
    CS_OFF,
    CS_ON,
    CS_UNKONWN;
}
