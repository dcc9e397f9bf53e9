/*
 * Identifies who sent a packet by a numeric code string, carried in the packetSource HTTP header.
 */
package com.htc.xps.pomelo.common;

public enum PacketCommon$ParamPacketSource {

    PKT_SOURCE_HANDSET("6801"),
    PKT_SOURCE_WEB("6802"),
    PKT_SOURCE_DESKTOP("6803"),
    ;

    String code;
    
    public String getCode(){return code;}
    
    PacketCommon$ParamPacketSource(String code){this.code = code;}
}
