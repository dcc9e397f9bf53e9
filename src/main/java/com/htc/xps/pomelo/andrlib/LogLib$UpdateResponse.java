/*
 * Mutable holder of a status code, refresh interval, two server strings and raw response text.
 */
package com.htc.xps.pomelo.andrlib;

public class LogLib$UpdateResponse{
    public int statusCode;
    public long refreshInterval;

    public String logServer;
    public String policyServer;

    public String rawData;
}
