/*
 * Single hook, held in OperatorInfo, through which an adapter calls buildWCL_QW with a key code.
 */
package com.htc.sense.ime.latinim;

public interface EngineAdapter$OldEngineOperator
{
    abstract public boolean buildWCL_QW( int curKeyCode );
}
