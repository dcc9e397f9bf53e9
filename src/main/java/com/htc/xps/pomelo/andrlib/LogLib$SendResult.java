/*
 * Integer result codes: 200 and 404 are HTTP statuses, and negative values are library-side
 * outcomes.
 */
package com.htc.xps.pomelo.andrlib;

public enum LogLib$SendResult {
    SUCCESS(200), NOTFOUND(404), CONNECTFAILED(-1), INNEREXCEPTION(-2), INVALIDPARAM(-3);

    private int value;
    LogLib$SendResult(int value){
        this.value = value;
    }
    
    public int getValue(){
        return value;
    }
}
