/*
 * Records which axis, if any, a drag in WordCandsListEX has locked onto.
 */
package com.htc.sense.ime.ui;

enum TouchState {
    notMoveYet,  // ACTION_DOWN
    moveX,
    moveY
}
