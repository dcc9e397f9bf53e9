/*
 * Callbacks to show WCL text at a given list index and to dismiss it; an adapter receives them
 * through setWCLOperator.
 */
package com.htc.sense.ime.latinim;

public interface EngineAdapter$WCLOperator
{
    abstract public boolean showWCL( String text, int indexOfWCLList );

    abstract public boolean dismissWCL();
}
