/*
 * Maps two policy status constants to the fixed protobuf enum numbers 100 and 101, which getValue
 * reports for encoding.
 */
package com.htc.xps.pomelo.log;

import com.squareup.wire.ProtoEnum;

public enum HandsetPolicyResponsePKT$PolicyStatus implements ProtoEnum {
    UPDATE_TO_DATE(100),
    NEW_POLICIES(101);
    
    private final int value;

    private HandsetPolicyResponsePKT$PolicyStatus(int value) {
        this.value = value;
    }

    @Override
    public final int getValue() {
        return this.value;
    }
}
