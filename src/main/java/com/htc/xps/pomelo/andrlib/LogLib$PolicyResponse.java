/*
 * Pairs a status code with the parsed policy packet that LogLib.getLogPolicy returns.
 */
package com.htc.xps.pomelo.andrlib;

import com.htc.xps.pomelo.log.HandsetPolicyResponsePKT;

public class LogLib$PolicyResponse{
    public int statusCode;
    public HandsetPolicyResponsePKT policyResponse;
}
