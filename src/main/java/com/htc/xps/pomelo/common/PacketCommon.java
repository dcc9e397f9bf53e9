/*
 * Holds the HTTP header names that carry the packet source and type codes.
 */
package com.htc.xps.pomelo.common;

public class PacketCommon {

    public static final String PARAM_PACKET_SOURCE = "packetSource";
    public static final String PARAM_PACKET_TYPE = "packetType";
}
