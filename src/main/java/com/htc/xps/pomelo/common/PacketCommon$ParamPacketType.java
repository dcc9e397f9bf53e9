/*
 * Codes pair requests with their responses: a request ends in 1 and its response in 2, as with
 * 12011/12012. LogLib sends only the handset log, policy request and acknowledge codes.
 */
package com.htc.xps.pomelo.common;

/**
 * Pomelo PacketType enum
 */
public enum PacketCommon$ParamPacketType {

    HANDSET_LOG_PKT("11001"),
    HANDSET_POLICY_REQUEST_PKT("12011"),
    HANDSET_POLICY_RESOPONSE_PKT("12012"),
    HANDSET_POLICY_ACKNOWLEDGE_PKT("12021"),
    MGMT_POLICY_READ_REQUEST_PKT("12031"),
    MGMT_POLICY_READ_RESPONSE_PKT("12032"),
    MGMT_POLICY_DETAIL_READ_REQUEST_PKT("12041"),
    MGMT_POLICY_DETAIL_READ_RESPONSE_PKT("12042"),
    MGMT_POLICY_WRITE_REQUEST_PKT("12051"),
    MGMT_POLICY_WRITE_RESPONSE_PKT("12052"),
    ;

    String code;
    
    public String getCode(){return code;}
    
    PacketCommon$ParamPacketType(String code){this.code = code;}
}
