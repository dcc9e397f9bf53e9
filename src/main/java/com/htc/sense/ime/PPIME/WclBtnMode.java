/*
 * Enumerates three button states: NONE, DROP and CLOSE.
 */
package com.htc.sense.ime.PPIME;

enum WclBtnMode { NONE, DROP, CLOSE }
